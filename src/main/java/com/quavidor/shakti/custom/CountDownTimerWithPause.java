package com.quavidor.shakti.custom;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * A count down on the main thread that can be paused and resumed, used for the preview limit.
 * Build it, then call {@link #create()}: it starts running at once only when runAtStart is set,
 * otherwise it waits for {@link #resume()}. Once finished (counted down, or marked with
 * {@link #setIsFinished(boolean)}) or cancelled it no longer resumes.
 */
public abstract class CountDownTimerWithPause {
    private static final int MSG = 1;

    private final long mMillisOnTimer;
    private final long mCountdownInterval;
    private final boolean mRunAtStart;
    /**
     * Uptime at which the count reaches zero; valid while running.
     */
    private long mStopTimeInFuture;
    /**
     * Time left while paused.
     */
    private long mPauseTimeRemaining;
    private boolean mIsRunning;
    private boolean mIsFinished;
    private boolean mIsCancelled;

    /**
     * Bound to the main looper, so onTick and onFinish run on the main thread whichever thread
     * calls resume.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTimerWithPause.this) {
                // Drops a message that was already being handled when pause, cancel or
                // setIsFinished ran.
                if (!mIsRunning) {
                    return;
                }
                long millisLeft = mStopTimeInFuture - SystemClock.uptimeMillis();
                if (millisLeft <= 0) {
                    mIsRunning = false;
                    mPauseTimeRemaining = 0;
                    // Marked finished before onFinish, so a resume() from inside onFinish does
                    // nothing; only create() restarts it.
                    mIsFinished = true;
                    onFinish();
                } else if (millisLeft < mCountdownInterval) {
                    // No tick for the last part, only the finish.
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                    long lastTickStart = SystemClock.uptimeMillis();
                    onTick(millisLeft);
                    // The time onTick took is taken off the next delay; a tick longer than the
                    // interval skips to the next one.
                    long delay = lastTickStart + mCountdownInterval - SystemClock.uptimeMillis();
                    // E.g. interval 1000 and an onTick of 2300 ms: -1300, then -300, then 700 ms
                    // to the next tick. countDownInterval must be above zero or this loop never
                    // ends.
                    while (delay < 0) {
                        delay += mCountdownInterval;
                    }
                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };

    /**
     * @param millisOnTimer     the length of the count in milliseconds
     * @param countDownInterval the time between {@link #onTick(long)} calls
     * @param runAtStart        true to start counting in {@link #create()}
     */
    public CountDownTimerWithPause(long millisOnTimer, long countDownInterval, boolean runAtStart) {
        mMillisOnTimer = millisOnTimer;
        mCountdownInterval = countDownInterval;
        mRunAtStart = runAtStart;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /**
     * Sets the timer to its full length, starts it when runAtStart was given, and returns it.
     */
    public final synchronized CountDownTimerWithPause create() {
        // Clears finished and cancelled as well, so this is the only way to run the timer again
        // after either.
        mPauseTimeRemaining = mMillisOnTimer;
        mIsFinished = false;
        mIsCancelled = false;
        mIsRunning = false;
        if (mRunAtStart) {
            resume();
        }
        return this;
    }

    /**
     * Stops the timer for good; later resume calls do nothing.
     */
    public final synchronized void cancel() {
        mHandler.removeMessages(MSG);
        mIsRunning = false;
        mIsCancelled = true;
    }

    /**
     * Stops counting and keeps the time left for {@link #resume()}.
     */
    public synchronized void pause() {
        if (mIsRunning) {
            // Read while mIsRunning is still true, since timeLeft() takes the running branch only
            // then.
            mPauseTimeRemaining = timeLeft();
            mHandler.removeMessages(MSG);
            mIsRunning = false;
        }
    }

    /**
     * Goes on counting from the time left, unless running, finished or cancelled.
     */
    public synchronized void resume() {
        if (mIsRunning || mIsFinished || mIsCancelled) {
            return;
        }
        mIsRunning = true;
        mStopTimeInFuture = SystemClock.uptimeMillis() + mPauseTimeRemaining;
        // Handled at once, so the first onTick comes right on resume when at least one interval is
        // left.
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
    }

    /**
     * Counts on from the given time left, e.g. after a seek moved the play position.
     */
    public synchronized void resumeFromPosition(long millisRemaining) {
        // On a finished or cancelled timer the resume below does nothing, so only the stored time
        // changes.
        pause();
        mPauseTimeRemaining = millisRemaining;
        resume();
    }

    /**
     * Marks the timer finished (it stops and no longer resumes) or clears that mark.
     */
    public synchronized void setIsFinished(boolean isFinished) {
        mIsFinished = isFinished;
        if (isFinished) {
            mHandler.removeMessages(MSG);
            mIsRunning = false;
            // Zero, so timeLeft() reports nothing left after the mark.
            mPauseTimeRemaining = 0;
        }
    }

    /**
     * The milliseconds left on the count.
     */
    private synchronized long timeLeft() {
        if (mIsRunning) {
            return Math.max(0, mStopTimeInFuture - SystemClock.uptimeMillis());
        }
        return mPauseTimeRemaining;
    }
}
