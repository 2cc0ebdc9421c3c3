package com.quavidor.shakti.ui.fragment;

import static com.quavidor.shakti.AppRunner.clickText;
import static com.quavidor.shakti.AppRunner.find;
import static com.quavidor.shakti.AppRunner.idle;
import static com.quavidor.shakti.AppRunner.row;
import static com.quavidor.shakti.AppRunner.shown;
import static com.quavidor.shakti.AppRunner.startToHome;
import static com.quavidor.shakti.AppRunner.waitUntil;
import static com.quavidor.shakti.services.PlayerSteps.openDeity;
import static com.quavidor.shakti.services.PlayerSteps.tapSong;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.services.PlayerSteps;
import com.quavidor.shakti.ui.deities.DeityAudioFragment;
import com.quavidor.shakti.ui.deities.DeityFragment;
import com.quavidor.shakti.ui.deities.TVFragment;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.login.LoginActivity;
import com.quavidor.shakti.ui.videos.VideoListFragment;

import org.junit.Test;

/** The subscription gate of a deity's songs, radio, TV and videos. */
public class PlayerGatesTest extends AppTest {

    private HomeActivity mHome;

    @Test
    public void anUnsubscribedUserIsSentToSignInInsteadOfSongRadioTvOrVideo() {
        mHome = startToHome();
        DeityFragment shiva = openDeity(mHome, 1);
        View audios = shown(mHome, DeityAudioFragment.class).getView();
        // The deity's pages load as it opens, Videos after its transition delay. A gate signs the
        // guest out (a new guest session follows), and a page loading in that moment finds no
        // session and sends to sign in instead of loading: the gates are tried on the loaded pages.
        RecyclerView videos = find(mHome.getSupportFragmentManager(), VideoListFragment.class, false).getView().findViewById(R.id.video_list);
        waitUntil("the deity's videos", () -> videos.getAdapter() != null && videos.getAdapter().getItemCount() > 0);

        tapSong(audios.findViewById(R.id.songs_listview), 0);
        assertSentToSignIn();
        audios.findViewById(R.id.listen_radio_btn_container).performClick();
        assertSentToSignIn();

        clickText(shiva.getView(), "TV");
        shown(mHome, TVFragment.class).getView().findViewById(R.id.play_tv).performClick();
        assertSentToSignIn();

        clickText(shiva.getView(), "Videos");
        shown(mHome, VideoListFragment.class);
        row(videos, 0).findViewById(R.id.video_detail_container).performClick();
        assertSentToSignIn();

        assertTrue(PlayerSteps.sessionLog().stream().noneMatch(entry -> entry.startsWith("BUFFERING") || entry.startsWith("PLAYING")));
        assertNull(find(mHome.getSupportFragmentManager(), TextureVideoFragment.class, false));
    }

    private void assertSentToSignIn() {
        idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(mHome).getNextStartedActivity().getComponent().getClassName());
    }
}
