package com.quavidor.shakti.ui.misc;

import static com.quavidor.shakti.AppRunner.idle;
import static com.quavidor.shakti.AppRunner.waitUntil;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.AppRunner;
import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.services.PlayerSteps;
import com.quavidor.shakti.ui.fragment.MiniPlayerFragment;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.util.PreferenceUtils;

import org.junit.Test;

/** What was played last is back in the player, paused, on the next start. */
public class RecentTest extends AppTest {

    private static String miniPlayerTitle(HomeActivity home) {
        MiniPlayerFragment player = (MiniPlayerFragment) home.getSupportFragmentManager().findFragmentById(R.id.player_control_mini);
        return ((TextView) player.getView().findViewById(R.id.title_small)).getText().toString();
    }

    @Test
    public void theLastSongIsBackOnTheNextStart() {
        HomeActivity home = AppRunner.startToHome();
        // Playing from a deity's list is for subscribers.
        server.setSubscribed(PreferenceUtils.getUserId(home), true);
        // Ganesha's song list, where the first row is played.
        RecyclerView songs = PlayerSteps.ganeshaSongs(home);
        View row = AppRunner.row(songs, 0);
        row.findViewById(R.id.song_info_container).performClick();
        PlayerSteps.waitForSession("PLAYING s-gan-bhajan");

        // The app is closed, and later started again from the launcher in a new process.
        home.finish();
        // Lets the finish complete before the process is replaced.
        idle();
        // The new process drops what was held in memory, so only what was saved can bring the song
        // back.
        AppRunner.freshProcess();
        // The new process needs the music service bound again before the launch.
        AppRunner.bindMusicService();
        HomeActivity again = AppRunner.follow(AppRunner.launch(), HomeActivity.class);
        // The song comes back paused, not playing.
        PlayerSteps.waitForSession("PAUSED s-gan-bhajan");
        // The title fills in after the session, so it is waited for.
        waitUntil("the player's title", () -> "Jai Ganesh Deva".equals(miniPlayerTitle(again)));
    }
}
