package ir.melvono.baham.media;

import android.net.Uri;

/** What the audio player view asks of a media player. */
public interface PlayerAdapter {
    void loadMedia(Uri uri);

    void release();

    boolean isPlaying();

    void play();

    void pause();
}
