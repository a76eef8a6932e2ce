/*
 * onTouchEvent drives one recording per press. DOWN starts it, a MOVE far outside the button or a
 * CANCEL ends it as cancelled, and UP ends it as finished or too short. The recording flag ties
 * these together, so each press reports at most one ending. end resets the flag and reverses the
 * background transition. Sounds and callbacks are optional and are skipped when unset.
 */
package ir.melvono.baham.tools.record;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The hold-to-record microphone button: pressing starts, releasing finishes (or reports a press
 * under a second), and sliding off the button cancels.
 */
public class RecordView extends AppCompatImageView {
    private OnRecordListener listener;
    /**
     * recording is true from DOWN until the first cancel or finish of that press.
     */
    private boolean soundEnabled = true, lessThanSecondAllowed = false, recording;
    private int startSound, finishSound, errorSound;
    private long startTime;

    public RecordView(Context context) {
        super(context);
        init();
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setImageResource(android.R.drawable.ic_btn_speak_now);
        setClickable(true);
    }

    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }

    public void setSmallMicColor(int color) {
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void setRecordButtonColor(int color) {
        if (getBackground() != null) getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /** A TransitionDrawable shown behind the button; it turns on while recording. */
    public void setRecordButtonTransitionBackground(int drawableRes) {
        setBackground(ContextCompat.getDrawable(getContext(), drawableRes));
    }

    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    public void setLessThanSecondAllowed(boolean allowed) {
        lessThanSecondAllowed = allowed;
    }

    /** Raw sounds for start, finish and error; 0 = none. */
    public void setCustomSounds(int startRaw, int finishRaw, int errorRaw) {
        startSound = startRaw;
        finishSound = finishRaw;
        errorSound = errorRaw;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // Returning true claims the gesture, so MOVE, UP and CANCEL arrive here.
            case MotionEvent.ACTION_DOWN:
                recording = true;
                startTime = SystemClock.elapsedRealtime();
                transition(true);
                play(startSound);
                if (listener != null) listener.onStart();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Cancels once the finger is more than one button width past either side, e.g. for
                // width 100, x below -100 or above 200. end clears recording, so later moves and
                // the UP report nothing.
                if (recording && (event.getX() < -getWidth() || event.getX() > 2 * getWidth())) {
                    end();
                    play(errorSound);
                    if (listener != null) listener.onCancel();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // After a slide-off cancel, the press has already ended.
                if (!recording) return true;
                end();
                long time = SystemClock.elapsedRealtime() - startTime;
                // Presses under 1000 ms are reported as too short unless allowed, e.g. 800 ms
                // calls onLessThanSecond, while 1200 ms calls onFinish(1200).
                if (time < 1000 && !lessThanSecondAllowed) {
                    play(errorSound);
                    if (listener != null) listener.onLessThanSecond();
                } else {
                    play(finishSound);
                    if (listener != null) listener.onFinish(time);
                }
                // Reports the press as a click for accessibility, only on presses that ended by
                // lifting the finger.
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (recording) {
                    end();
                    if (listener != null) listener.onCancel();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void end() {
        recording = false;
        transition(false);
    }

    private void transition(boolean on) {
        Drawable bg = getBackground();
        // Only a TransitionDrawable background animates; any other background stays as it is.
        if (bg instanceof TransitionDrawable) {
            if (on) ((TransitionDrawable) bg).startTransition(200);
            else ((TransitionDrawable) bg).reverseTransition(200);
        }
    }

    private void play(int raw) {
        // 0 means no sound; a resource that MediaPlayer can't open gives null and is skipped.
        if (!soundEnabled || raw == 0) return;
        MediaPlayer p = MediaPlayer.create(getContext(), raw);
        if (p == null) return;
        // Each player frees itself when its sound ends.
        p.setOnCompletionListener(MediaPlayer::release);
        p.start();
    }
}
