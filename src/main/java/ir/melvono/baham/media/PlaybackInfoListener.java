package ir.melvono.baham.media;

/** Playback reports of a {@link PlayerAdapter}. States: -1 error, 0 playing, 1 paused, 2 reset, 3 completed. */
public abstract class PlaybackInfoListener {
    public static final int STATE_ERROR = -1, STATE_PLAYING = 0, STATE_PAUSED = 1, STATE_RESET = 2, STATE_COMPLETED = 3;

    public abstract void onLogUpdated(String message);

    public abstract void onPositionChanged(int position);

    public abstract void onDurationChanged(int duration);

    public abstract void onPlaybackCompleted();

    public abstract void onStateChanged(int state);
}
