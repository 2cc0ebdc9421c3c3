/*
 * Timing runs on two runnables posted to one main-thread handler. mFadeOut hides the controls when
 * the timeout ends, and mShowProgress refreshes the seek bar and the times once a second while the
 * player plays. Each show() call rereads the player's flags, restarts both runnables and resets
 * the countdown, and hide() cancels both. While the seek bar is dragged, mDragging stops progress
 * updates, and the seek happens when the finger lifts. Every use of mPlayer is guarded against
 * null, so the view can be shown and tapped before setMediaPlayer.
 */
package com.quavidor.shakti.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavidor.shakti.R;

import java.util.Locale;

/**
 * Playback controls laid over a video: a minimize button at the top, play/pause in the middle,
 * and at the bottom the elapsed time, a seek bar, the length and a full screen toggle. It is
 * added to the anchor view given in {@link #setAnchorView(FrameLayout)}, shown with
 * {@link #show()} and hides itself after three seconds without use or on a tap. The player it
 * drives is a {@link MediaPlayerControl}, which also decides whether the seek controls and the
 * full screen toggle are offered (not for live TV).
 */
public class VideoControllerView extends FrameLayout {
    /**
     * Times are in milliseconds. The seek bar runs from 0 to 1000, so one step is a thousandth of
     * the duration; on a 100 s video one step is 100 ms.
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    private static final int PROGRESS_UPDATE_INTERVAL = 1000;
    private static final int SEEK_BAR_MAX = 1000;

    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        boolean isFullScreen();

        void toggleFullScreen();

        void minimizePlayer();

        boolean shouldShowProgressControls();

        boolean shouldShowToggleButton();

        /**
         * The player's PlaybackStateCompat state.
         */
        int getState();
    }

    /**
     * The main looper makes the posted runnables touch views on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayerControl mPlayer;
    private FrameLayout mAnchor;
    /**
     * True between show() and hide(). The progress loop and the tap-to-hide check read it.
     */
    private boolean mShowing;
    /**
     * True while a finger is on the seek bar. setProgress does nothing then, so the thumb is not
     * moved out from under the finger.
     */
    private boolean mDragging;
    private ImageButton mMinimizeButton;
    private ImageButton mPauseButton;
    private ImageButton mFullscreenButton;
    private View mProgressContainer;
    private SeekBar mProgress;
    private TextView mCurrentTime;
    private TextView mEndTime;
    private final FullscreenIcon mEnterFullscreenIcon;
    private final FullscreenIcon mExitFullscreenIcon;

    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            setProgress();
            // The loop posts itself again only while the controls are shown, no drag is going on
            // and the player plays. A pause stops it, and the next show() starts it again.
            if (!mDragging && mShowing && mPlayer != null && mPlayer.isPlaying()) {
                mHandler.postDelayed(this, PROGRESS_UPDATE_INTERVAL);
            }
        }
    };

    public VideoControllerView(Context context) {
        this(context, null);
    }

    public VideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both icons are made once; updateFullScreen swaps between them.
        mEnterFullscreenIcon = new FullscreenIcon(dpToPx(24), dpToPx(2), false);
        mExitFullscreenIcon = new FullscreenIcon(dpToPx(24), dpToPx(2), true);
        buildViews(context);
        // Starts hidden to match mShowing being false; only show() makes it visible.
        setVisibility(GONE);
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void buildViews(Context context) {
        int padding = dpToPx(8);

        mMinimizeButton = new ImageButton(context);
        mMinimizeButton.setImageResource(R.drawable.w_arrow_down);
        // A transparent background leaves only the icon over the video.
        mMinimizeButton.setBackgroundColor(0);
        mMinimizeButton.setPadding(padding, padding, padding, padding);
        mMinimizeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    mPlayer.minimizePlayer();
                }
            }
        });
        addView(mMinimizeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START));

        mPauseButton = new ImageButton(context);
        mPauseButton.setBackgroundColor(0);
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPauseResume();
                // Each tap restarts the three second countdown.
                show(DEFAULT_TIMEOUT);
            }
        });
        addView(mPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        LinearLayout bottomBar = new LinearLayout(context);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        // Semi-transparent black, so the bar stays readable over bright video.
        bottomBar.setBackgroundColor(0x99000000);
        bottomBar.setPadding(padding, 0, padding, 0);

        LinearLayout progressContainer = new LinearLayout(context);
        progressContainer.setOrientation(LinearLayout.HORIZONTAL);
        progressContainer.setGravity(Gravity.CENTER_VERTICAL);
        mCurrentTime = newTimeView(context);
        mEndTime = newTimeView(context);
        mProgress = new SeekBar(context);
        mProgress.setMax(SEEK_BAR_MAX);
        mProgress.setOnSeekBarChangeListener(mSeekListener);
        progressContainer.addView(mCurrentTime);
        // Weight 1 with zero width gives the seek bar all the room between the two times.
        progressContainer.addView(mProgress, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        progressContainer.addView(mEndTime);
        mProgressContainer = progressContainer;
        // The progress block takes the remaining width, which keeps the full screen button at the
        // end of the bar.
        bottomBar.addView(progressContainer, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        mFullscreenButton = new ImageButton(context);
        mFullscreenButton.setBackgroundColor(0);
        mFullscreenButton.setPadding(padding, padding, padding, padding);
        mFullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    mPlayer.toggleFullScreen();
                }
                show(DEFAULT_TIMEOUT);
            }
        });
        bottomBar.addView(mFullscreenButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private TextView newTimeView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(0xFFFFFFFF);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setPadding(dpToPx(4), 0, dpToPx(4), 0);
        // Starts at "00:00" until the first setProgress.
        textView.setText(stringForTime(0));
        return textView;
    }

    /**
     * Refreshes both icons at once. The controls still stay hidden until show().
     */
    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
        updateFullScreen();
    }

    /**
     * Puts the controller over the given view, filling it.
     */
    public void setAnchorView(FrameLayout view) {
        // Passing the same anchor again does nothing, instead of removing and re-adding the view.
        if (mAnchor == view) {
            return;
        }
        // A view can have only one parent, and addView throws IllegalStateException for a view
        // that still has one.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        mAnchor = view;
        if (view != null) {
            view.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * Shows the controls, hiding them again after timeout milliseconds (0 keeps them shown).
     */
    private void show(int timeout) {
        // Nothing is shown until both an anchor and a player are set.
        if (mAnchor == null || mPlayer == null) {
            return;
        }
        boolean progressControls = mPlayer.shouldShowProgressControls();
        // INVISIBLE rather than GONE keeps the block's width, so the full screen button stays at
        // the end of the bar.
        mProgressContainer.setVisibility(progressControls ? VISIBLE : INVISIBLE);
        mFullscreenButton.setVisibility(mPlayer.shouldShowToggleButton() ? VISIBLE : GONE);
        // Full screen has no smaller player to go to.
        mMinimizeButton.setVisibility(mPlayer.isFullScreen() ? GONE : VISIBLE);
        if (!mShowing) {
            setVisibility(VISIBLE);
            mShowing = true;
        }
        setProgress();
        updatePausePlay();
        updateFullScreen();
        // Removing before posting keeps a single progress loop running, however often show() is
        // called.
        mHandler.removeCallbacks(mShowProgress);
        mHandler.post(mShowProgress);
        // Each call cancels the pending hide. A timeout of 0 leaves none, so the controls stay
        // until hide().
        mHandler.removeCallbacks(mFadeOut);
        if (timeout != 0) {
            mHandler.postDelayed(mFadeOut, timeout);
        }
    }

    /**
     * Cancelling both runnables first stops a pending progress refresh from running after the
     * controls are hidden.
     */
    public void hide() {
        mHandler.removeCallbacks(mFadeOut);
        mHandler.removeCallbacks(mShowProgress);
        setVisibility(GONE);
        mShowing = false;
    }

    /**
     * Drops any padding given for the full screen layout.
     */
    public void resetPadding() {
        setPadding(0, 0, 0, 0);
    }

    /**
     * Shows play or pause for the player's current state.
     */
    public void updatePausePlay() {
        if (mPlayer == null) {
            return;
        }
        mPauseButton.setImageResource(mPlayer.isPlaying() ? R.drawable.video_pause_button : R.drawable.video_play_button);
        // Nothing to pause or start while the player is still fetching the video.
        int state = mPlayer.getState();
        mPauseButton.setEnabled(state != PlaybackStateCompat.STATE_BUFFERING
                && state != PlaybackStateCompat.STATE_CONNECTING);
    }

    private void updateFullScreen() {
        if (mPlayer == null) {
            return;
        }
        mFullscreenButton.setImageDrawable(mPlayer.isFullScreen() ? mExitFullscreenIcon : mEnterFullscreenIcon);
    }

    private void doPauseResume() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            // A playing player that cannot pause is left playing; only the icon is refreshed.
            if (mPlayer.canPause()) {
                mPlayer.pause();
            }
        } else {
            mPlayer.start();
        }
        // The icon follows the new state at once, without waiting for the next progress tick.
        updatePausePlay();
    }

    private int setProgress() {
        if (mPlayer == null || mDragging) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (duration > 0) {
            // The long cast keeps SEEK_BAR_MAX * position from overflowing an int past about 35.8
            // minutes. For example, 30000 ms of 120000 ms gives 1000 * 30000 / 120000 = 250. A
            // zero or negative duration leaves the bar at 0 and avoids dividing by zero.
            mProgress.setProgress((int) (SEEK_BAR_MAX * (long) position / duration));
        } else {
            mProgress.setProgress(0);
        }
        // The buffer percentage on the same 0 to 1000 scale, so 40 % becomes 400.
        mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * SEEK_BAR_MAX / 100);
        mEndTime.setText(stringForTime(duration));
        mCurrentTime.setText(stringForTime(position));
        return position;
    }

    private static String stringForTime(int timeMs) {
        // Negative times show as zero. For example, 3725000 ms is 3725 s, which is 1 h, 2 min and
        // 5 s, and gives "1:02:05"; 65000 ms gives "01:05".
        int totalSeconds = Math.max(0, timeMs) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Stays shown while the user drags.
            show(0);
            // show(0) runs before mDragging is set, so its setProgress still runs once. The
            // removeCallbacks after it cancels the progress loop that show() just posted.
            mDragging = true;
            mHandler.removeCallbacks(mShowProgress);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // setProgress also changes the bar; those changes come with fromUser false and are
            // skipped here.
            if (!fromUser || mPlayer == null) {
                return;
            }
            // Only the time label follows the drag; the seek itself waits for the release. For
            // example, progress 500 of a 120000 ms video shows "01:00".
            long newPosition = (long) mPlayer.getDuration() * progress / SEEK_BAR_MAX;
            mCurrentTime.setText(stringForTime((int) newPosition));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            if (mPlayer != null) {
                // Same scale as the bar: progress 500 of a 120000 ms duration gives a target of
                // 60000 ms.
                int target = (int) ((long) mPlayer.getDuration() * bar.getProgress() / SEEK_BAR_MAX);
                int position = mPlayer.getCurrentPosition();
                // No seek happens when the target equals the position or its direction is not
                // allowed. The setProgress below then puts the thumb back at the real position.
                if ((target > position && mPlayer.canSeekForward())
                        || (target < position && mPlayer.canSeekBackward())) {
                    mPlayer.seekTo(target);
                }
            }
            setProgress();
            updatePausePlay();
            show(DEFAULT_TIMEOUT);
        }
    };

    /**
     * A tap on the shown controls, away from its buttons, hides them.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a press while the controls are shown hides them; the buttons take their own touches
        // first.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mShowing) {
            hide();
            return true;
        }
        // Other events, and touches while hidden, are not consumed.
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels both runnables so they do not run against a view that is no longer attached.
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(mFadeOut);
        mHandler.removeCallbacks(mShowProgress);
    }

    /**
     * The full screen toggle's icon: four corner marks pointing out (enter) or in (exit).
     */
    private static class FullscreenIcon extends Drawable {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int mSize;
        private final boolean mExit;

        FullscreenIcon(int size, int strokeWidth, boolean exit) {
            mSize = size;
            mExit = exit;
            mPaint.setColor(0xFFFFFFFF);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(strokeWidth);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // For 24 px bounds at the origin, inset is 4 and arm is 6, so the marks sit within 4
            // px of each edge.
            float inset = bounds.width() / 6f;
            float arm = bounds.width() / 4f;
            float left = bounds.left + inset;
            float top = bounds.top + inset;
            float right = bounds.right - inset;
            float bottom = bounds.bottom - inset;
            // Each entry is a corner point followed by the x and y signs that point into the icon
            // from that corner.
            float[][] corners = {{left, top, 1, 1}, {right, top, -1, 1}, {left, bottom, 1, -1}, {right, bottom, -1, -1}};
            for (float[] corner : corners) {
                float x = corner[0];
                float y = corner[1];
                // Exit marks are drawn from the point an arm's length inside the corner.
                if (mExit) {
                    x += corner[2] * arm;
                    y += corner[3] * arm;
                    // Exit marks run from the inner point back toward the corner: the top-left one
                    // joins (10,10) to (4,10) and to (10,4).
                    canvas.drawLine(x, y, x - corner[2] * arm, y, mPaint);
                    canvas.drawLine(x, y, x, y - corner[3] * arm, mPaint);
                } else {
                    // Enter marks start at the corner and run inward: the top-left one joins (4,4)
                    // to (10,4) and to (4,10).
                    canvas.drawLine(x, y, x + corner[2] * arm, y, mPaint);
                    canvas.drawLine(x, y, x, y + corner[3] * arm, mPaint);
                }
            }
        }

        @Override
        public int getIntrinsicWidth() {
            // The intrinsic size lets the ImageButton size itself around the icon.
            return mSize;
        }

        @Override
        public int getIntrinsicHeight() {
            return mSize;
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Only thin strokes are drawn, so most of the bounds stay see-through.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
