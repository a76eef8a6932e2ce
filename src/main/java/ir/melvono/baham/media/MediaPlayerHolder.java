/*
 * Owns one MediaPlayer, which loadMedia creates and prepares synchronously. Completion and error
 * events go to the listener as state changes. While playing, a task on the main thread reports the
 * position every 500 ms. play starts that task; pause needs no removal, since the task stops
 * rescheduling once the player is not playing; release and completion remove it. Calls after a
 * failed load or a release do nothing, because the player field is then null.
 */
package ir.melvono.baham.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/** A {@link PlayerAdapter} over android.media.MediaPlayer; reports to a {@link PlaybackInfoListener}. */
public class MediaPlayerHolder implements PlayerAdapter {
    private static final int POSITION_INTERVAL = 500;
    private final Context context;
    /**
     * Bound to the main looper so position reports reach the listener on the UI thread whatever
     * thread calls play.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private PlaybackInfoListener listener;
    /**
     * Reschedules itself only while the player is playing, so it ends on its own after a pause.
     */
    private final Runnable positionTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                if (listener != null) listener.onPositionChanged(mediaPlayer.getCurrentPosition());
                handler.postDelayed(this, POSITION_INTERVAL);
            }
        }
    };

    public MediaPlayerHolder(Context context) {
        // Only the application context is kept, so the holder does not hold an activity.
        this.context = context.getApplicationContext();
    }

    public void setPlaybackInfoListener(PlaybackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadMedia(Uri uri) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(mp -> {
            handler.removeCallbacks(positionTask);
            if (listener != null) {
                listener.onStateChanged(PlaybackInfoListener.STATE_COMPLETED);
                listener.onPlaybackCompleted();
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            report(PlaybackInfoListener.STATE_ERROR);
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        try {
            mediaPlayer.setDataSource(context, uri);
            // prepare() blocks the calling thread until the source is ready; the duration is only
            // known after it.
            mediaPlayer.prepare();
            if (listener != null) listener.onDurationChanged(mediaPlayer.getDuration());
        } catch (Exception e) {
            if (listener != null) listener.onLogUpdated(String.valueOf(e));
            report(PlaybackInfoListener.STATE_ERROR);
            // On failure the player is released and nulled, so play, pause and isPlaying then find
            // no player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void release() {
        handler.removeCallbacks(positionTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void play() {
        // An already playing player is skipped, so the position task is never posted twice.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            report(PlaybackInfoListener.STATE_PLAYING);
            // post rather than postDelayed: the first position is reported at once, then every 500
            // ms.
            handler.post(positionTask);
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            report(PlaybackInfoListener.STATE_PAUSED);
        }
    }

    private void report(int state) {
        if (listener != null) listener.onStateChanged(state);
    }
}
