/*
 * A collapsible audio bar that plays one media item at a time through a MediaPlayerHolder and
 * reports play, pause and stop to a PlayerActions listener. initiatePlayer must be called before
 * loadAudio or any button tap, because those paths use the activity and the actions listener it
 * stores. loadAudio drops the previous media, starts the new one and sets the title. State codes
 * then arrive in PlaybackListener, which sets the play or pause icon, shows or hides the bar with
 * animations, and keeps the last state for getState. Closing, by button or by state 3, slides the
 * bar out, hides it and releases the player.
 */
package ir.melvono.baham.media;

import android.animation.Animator;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.DataSet;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.enums.ToastType;
import ir.melvono.baham.interfaces.PlayerActions;

import java.io.File;

public class AppAudioPlayer extends LinearLayout implements View.OnClickListener {
    private View rootView = null;
    private PlayerAdapter player;
    private ImageView playButton;
    private TextView titleText;
    private DataSet messageInfo;
    private PlayerActions actions;
    private int state;
    private AppCompatActivity activity;

    public AppAudioPlayer(Context context) {
        super(context);
        initView();
    }

    public AppAudioPlayer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AppAudioPlayer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor calls this; it wires both buttons, creates the player holder with its
     * state listener, and adds the inflated layout as a child at full width and wrapped height.
     */
    private void initView() {
        if (rootView == null)
            rootView = View.inflate(getContext(), R.layout.app_audio_payer_layout, null);

        rootView.findViewById(R.id.btnClose).setOnClickListener(this);
        titleText = rootView.findViewById(R.id.txtTitle);
        playButton = rootView.findViewById(R.id.btnPlay);
        playButton.setOnClickListener(this);
        MediaPlayerHolder holder = new MediaPlayerHolder(getContext());
        holder.setPlaybackInfoListener(new PlaybackListener());
        player = holder;
        addView(rootView, MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose: {
                // The bar is hidden and released only once the 700 ms slide-out ends, so the
                // animation plays on a visible view.
                YoYo.with(Techniques.SlideOutUp).duration(700)
                        .onEnd(animator -> {
                            setVisibility(GONE);
                            onDestroy();
                        })
                        .playOn(this);
            }
            break;
            case R.id.btnPlay: {
                // Pausing flips the button out showing the pause icon and flips it back in ending
                // on the play icon; the play branch mirrors this, ending on pause.
                if (player.isPlaying()) {
                    player.pause();
                    actions.onPausePlaying();
                    YoYo.with(Techniques.FlipOutX).duration(400)
                            .onStart(animator -> playButton.setImageResource(R.drawable.v_pause))
                            .onEnd(animator -> {
                                YoYo.with(Techniques.FlipInX)
                                        .onStart(animator1 -> playButton.setImageResource(R.drawable.v_play))
                                        .onEnd(animator1 -> playButton.setImageResource(R.drawable.v_play))
                                        .duration(400)
                                        .playOn(playButton);
                            })
                            .playOn(playButton);
                } else {
                    // The listener hears onPlaying before playback is asked to start.
                    actions.onPlaying();
                    player.play();
                    YoYo.with(Techniques.FlipOutX).duration(400)
                            .onStart(animator -> playButton.setImageResource(R.drawable.v_play))
                            .onEnd(animator -> {
                                YoYo.with(Techniques.FlipInX)
                                        .onStart(animator1 -> playButton.setImageResource(R.drawable.v_pause))
                                        .onEnd(animator1 -> playButton.setImageResource(R.drawable.v_pause))
                                        .duration(400)
                                        .playOn(playButton);
                            })
                            .playOn(playButton);
                }
            }
            break;
        }
    }

    public void initiatePlayer(AppCompatActivity activity, PlayerActions actions) {
        this.activity = activity;
        this.actions = actions;
    }

    public void loadAudio(Uri uri, DataSet dataSet) {
        // Releasing first drops any earlier media before the new URI is loaded and started.
        player.release();
        player.loadMedia(uri);
        player.play();
        messageInfo = dataSet;
        // An empty file title falls back to the "playing" string.
        titleText.setText(getMessageInfo().getFileTitle().isEmpty() ? activity.getString(R.string.playing) : getMessageInfo().getFileTitle());
    }

    public void loadAudio(File file, DataSet dataSet) {
        Uri uri;
        // From API 24 (N) on, the file is shared as a content URI through a FileProvider whose
        // authority is the package name plus ".provider"; older versions use a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) uri = FileProvider.getUriForFile(activity,
                activity.getApplicationContext().getPackageName() + ".provider", file);
        else uri = Uri.fromFile(file);
        loadAudio(uri, dataSet);
    }

    public void resumeAudio() {
        // This simulates a tap on the play button, so it toggles: if audio is already playing,
        // this pauses it.
        onClick(findViewById(R.id.btnPlay));
    }

    public DataSet getMessageInfo() {
        // Never returns null: with no message set, a new empty DataSet is returned.
        return messageInfo == null ? new DataSet() : messageInfo;
    }

    public int getState() {
        // The last code passed to onStateChanged; it is 0 until the first report.
        return state;
    }

    public void cleareMessageInfo() {
        // Leaves an empty DataSet, not null, unlike onDestroy.
        messageInfo = new DataSet();
    }

    public void onDestroy() {
        // The player is paused and released here; the next loadAudio loads media afresh.
        playButton.setImageResource(R.drawable.v_pause);
        if (player != null) {
            player.pause();
            player.release();
        }
        messageInfo = null;
        actions.onStopPlaying();
    }

    /**
     * Only state changes drive the UI; the log, position, duration and completion callbacks do
     * nothing.
     */
    public class PlaybackListener extends PlaybackInfoListener {

        @Override
        public void onLogUpdated(String message) {

        }

        @Override
        public void onPositionChanged(int position) {

        }

        @Override
        public void onDurationChanged(int duration) {

        }

        @Override
        public void onPlaybackCompleted() {

        }

        // state codes as reported by the player holder: -1 error, 0..3 playback changes
        @Override
        public void onStateChanged(int state) {
            // The code is stored before any UI work, so getState returns it even for codes not
            // handled below.
            AppAudioPlayer.this.state = state;
            switch (state) {
                // Shows the play icon and an alert toast with the try-again message.
                case -1:
                    playButton.setImageResource(R.drawable.v_play);
                    mToast.ShowToast(activity, ToastType.Alert, activity.getString(R.string.ErrorTryAgain));
                    break;
                // Shows the play icon and reports a pause.
                case 1:
                    playButton.setImageResource(R.drawable.v_play);
                    actions.onPausePlaying();
                    break;
                case 0:
                    // If the bar was closed, it is shown again with a drop-in animation before it
                    // reports playing.
                    if (getVisibility() == GONE) {
                        setVisibility(VISIBLE);
                        YoYo.with(Techniques.DropOut).duration(700).playOn(AppAudioPlayer.this);
                    }
                    actions.onPlaying();
                    playButton.setImageResource(R.drawable.v_pause);
                    break;
                // Shows the pause icon and reports a stop.
                case 2:
                    playButton.setImageResource(R.drawable.v_pause);
                    actions.onStopPlaying();
                    break;
                case 3: {
                    // Same slide-out, hide and release as the close button.
                    YoYo.with(Techniques.SlideOutUp).duration(700)
                            .onEnd(animator -> {
                                setVisibility(GONE);
                                onDestroy();
                            })
                            .playOn(AppAudioPlayer.this);
                }
            }
        }
    }
}
