/*
 * Drives the home screen from start: the test server marks the user subscribed, a deity's Videos
 * tab is opened, and its first video is tapped. Each step then waits until the activity's video
 * meta, the player fragment's state and the player itself agree, and checks pausing, picking from
 * the list below the player, minimizing, closing by swipe, replaying an ended video and opening a
 * pravachan video while the player is open. The player and list fragments are looked up by
 * VideoMiniPlayer's tags, so a closed player reads as null.
 */
package com.quavidor.shakti.ui.fragment;

import static com.quavidor.shakti.AppRunner.clickText;
import static com.quavidor.shakti.AppRunner.idle;
import static com.quavidor.shakti.AppRunner.row;
import static com.quavidor.shakti.AppRunner.shown;
import static com.quavidor.shakti.AppRunner.startToHome;
import static com.quavidor.shakti.AppRunner.tapTile;
import static com.quavidor.shakti.AppRunner.views;
import static com.quavidor.shakti.AppRunner.waitTexts;
import static com.quavidor.shakti.AppRunner.waitUntil;
import static com.quavidor.shakti.services.PlayerSteps.openDeity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.R;
import com.quavidor.shakti.draggablepanel.DraggableView;
import com.quavidor.shakti.ui.deities.DeityFragment;
import com.quavidor.shakti.ui.home.HomeActivity;
import com.quavidor.shakti.ui.videos.VideoListFragment;
import com.quavidor.shakti.ui.widget.VideoControllerView;
import com.quavidor.shakti.util.PreferenceUtils;

import org.junit.Test;

/** A video from a deity's Videos tab in the video player (VideoMiniPlayer, TextureVideoFragment). */
public class VideoPlayerTest extends AppTest {

    /**
     * Set at the start of each test; every helper reads it.
     */
    private HomeActivity mHome;

    /**
     * Looked up afresh on each call, so it is null once the player has been removed.
     */
    private TextureVideoFragment player() {
        return (TextureVideoFragment) mHome.getSupportFragmentManager()
                .findFragmentByTag(VideoMiniPlayer.class.getName() + ".player");
    }

    private void waitPlaying(String videoId) {
        // All three must hold: the activity reports this video, the fragment's state is playing,
        // and the player itself plays.
        waitUntil(videoId + " playing", () -> mHome.getVideoMeta() != null && videoId.equals(mHome.getVideoMeta().getId())
                && player() != null && player().getState() == PlaybackStateCompat.STATE_PLAYING && player().isPlayerPlaying());
    }

    @Test
    public void aTappedVideoPlaysPausesGoesOnToTheNextAndCloses() {
        mHome = startToHome();
        // Subscribed on the server before any video is tapped.
        server.setSubscribed(PreferenceUtils.getUserId(mHome), true);
        playDeityVideo(0, "v-gan-1");

        VideoControllerView controls = controls();
        // The controls' buttons: minimize, then play/pause.
        controls.getChildAt(1).performClick();
        idle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, player().getState());
        // The pause shows in the fragment, in the activity's playback state and in the player.
        assertEquals(PlaybackStateCompat.STATE_PAUSED, mHome.getPlaybackState().getState());
        assertFalse(player().isPlayerPlaying());

        // A deity's video was picked, so the list below is a VideoListFragment.
        VideoListFragment below = (VideoListFragment) mHome.getSupportFragmentManager()
                .findFragmentByTag(VideoMiniPlayer.class.getName() + ".list");
        RecyclerView inPlayer = below.getView().findViewById(R.id.video_list);
        // The second row, picked inside the player, plays in the same player.
        row(inPlayer, 1).findViewById(R.id.video_detail_container).performClick();
        waitPlaying("v-pooja-gc");

        // Child 0 minimizes the panel.
        controls().getChildAt(0).performClick();
        idle();
        DraggableView panel = mHome.findViewById(R.id.draggable_view);
        waitUntil("the player minimized", () -> !panel.isMaximized());
        // Dragging the minimized view off to the left closes the player, which clears the
        // activity's video meta.
        swipeLeft(panel.getChildAt(0));
        waitUntil("the player closed", () -> player() == null);
        assertNull(mHome.getVideoMeta());
    }

    @Test
    public void aSecondDeitysVideoPlaysInTheMinimizedPlayerAndAgainOnceEnded() {
        mHome = startToHome();
        server.setSubscribed(PreferenceUtils.getUserId(mHome), true);
        playDeityVideo(2, "v-kri-1");
        // Minimized so the player stays open while two back presses lead away and another deity is
        // opened.
        controls().getChildAt(0).performClick();
        idle();
        mHome.onBackPressed();
        mHome.onBackPressed();
        // This pick reaches a player that is already open.
        View durga = playDeityVideo(3, "v-dur-1");
        // Waits for the video to end on its own; tapping its row again must start it once more.
        waitUntil("v-dur-1 ended", () -> player().getState() == PlaybackStateCompat.STATE_STOPPED);
        durga.performClick();
        waitPlaying("v-dur-1");

        // A pravachan video picked while the player is open: below it, that story's videos.
        controls().getChildAt(0).performClick();
        idle();
        mHome.onBackPressed();
        mHome.onBackPressed();
        // Opens the pravachan tile, its Videos tab, and its first video.
        tapTile(mHome, "Gita Pravachan");
        DeityFragment story = shown(mHome, DeityFragment.class);
        clickText(story.getView(), "Videos");
        waitTexts(story.getView(), "Gita Saar Discourse");
        row(story.getView().findViewById(R.id.video_list), 0).findViewById(R.id.video_detail_container).performClick();
        waitPlaying("v-prav-1");
        // The list below the player now shows that pravachan's videos.
        waitTexts(mHome.getSupportFragmentManager().findFragmentByTag(VideoMiniPlayer.class.getName() + ".list").getView()
                .findViewById(R.id.video_list), "Gita Saar Discourse");
    }

    /** Deities, the deity in that row, Videos, its first video: playing. Returns that video's row. */
    private View playDeityVideo(int deity, String videoId) {
        // deity is the row index among the deities.
        DeityFragment detail = openDeity(mHome, deity);
        clickText(detail.getView(), "Videos");
        waitUntil("the videos", () -> detail.getView().findViewById(R.id.video_list) != null);
        View video = row(detail.getView().findViewById(R.id.video_list), 0).findViewById(R.id.video_detail_container);
        video.performClick();
        waitPlaying(videoId);
        return video;
    }

    /** The controls over the video, as a tap on the video shows them. */
    private VideoControllerView controls() {
        // A down and an up 50 ms later at (10, 10) make a tap, which shows the controls; the first
        // VideoControllerView under the video is returned.
        View video = player().getView();
        long now = SystemClock.uptimeMillis();
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        return views(video, VideoControllerView.class).get(0);
    }

    /** A finger drags the minimized player off to the left. */
    private static void swipeLeft(View dragView) {
        View panel = (View) dragView.getParent();
        int[] at = new int[2];
        dragView.getLocationInWindow(at);
        int[] panelAt = new int[2];
        panel.getLocationInWindow(panelAt);
        // The drag view's centre relative to the panel, scaled since the minimized view is drawn
        // smaller.
        float x = at[0] - panelAt[0] + dragView.getWidth() * dragView.getScaleX() / 2;
        float y = at[1] - panelAt[1] + dragView.getHeight() * dragView.getScaleY() / 2;
        long now = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, each a tenth of the panel width further left, 20 ms apart; for a panel 1000
        // px wide the finger ends 1000 px left of where it started.
        for (int step = 1; step <= 10; step++) {
            panel.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, x - step * panel.getWidth() / 10f, y, 0));
        }
        // The finger lifts a full panel width to the left, 220 ms after touching down.
        panel.dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, x - panel.getWidth(), y, 0));
        idle();
    }
}
