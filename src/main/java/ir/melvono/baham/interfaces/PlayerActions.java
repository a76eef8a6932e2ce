package ir.melvono.baham.interfaces;

/** State changes of the audio player. */
public interface PlayerActions {
    void onPlaying();

    void onStopPlaying();

    void onPausePlaying();
}
