package com.google.android.gms.cast;

/**
 * Stand-in for the Cast SDK's media status constants: player states, idle reasons and repeat
 * modes. With no cast device the remote player stays in PLAYER_STATE_IDLE.
 */
public final class MediaStatus {

    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    public static final int IDLE_REASON_NONE = 0;
    public static final int IDLE_REASON_FINISHED = 1;
    public static final int IDLE_REASON_ERROR = 4;

    public static final int REPEAT_OFF = 0;

    private MediaStatus() {
    }
}
