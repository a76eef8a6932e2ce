/*
 * Plays a video taken from a "uri" extra, or otherwise from a "url" string, using a
 * MediaController. The controller's show and hide also slide the app bar in or out and leave or
 * enter fullscreen. A progress view stays visible until the player is prepared, and then playback
 * starts. Destroying the screen clears Public_Data.MessageID.
 */
package ir.melvono.baham;

import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.MediaController;
import android.widget.VideoView;

import ir.melvono.baham.share.Public_Data;

public class VideoPlayer extends AppCompatActivity {
    VideoView videoView;
    Uri videoUri;
    private MediaController mediaController;
    View progressView;
    View appBarView;
    String videoUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            videoUri = (Uri) extras.get("uri");
            videoUrl = extras.getString("url");
        }

        appBarView = findViewById(R.id.Appbar);
        videoView = (VideoView) findViewById(R.id.videoView);

        findViewById(R.id.img_back).setOnClickListener((view) -> onBackClicked(view));

        progressView = findViewById(R.id.videoprogress);

        mediaController = new MediaController(this) {
            @Override
            public void show() {
                // Every show call uses a 5000 ms timeout, and each show or hide mirrors the
                // controls' visibility onto the app bar and the fullscreen state.
                super.show(5000);
                setControlsVisible(true);
            }

            @Override
            public void hide() {
                super.hide();
                setControlsVisible(false);
            }
        };
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        // A supplied Uri takes priority over the url string. Without extras, videoUrl stays "" and
        // that string is what gets parsed.
        Uri uri = videoUri == null ? Uri.parse(videoUrl) : videoUri;
        videoView.setVideoURI(uri);

        videoView.setOnPreparedListener((player) -> onVideoPrepared(player));
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onVideoPrepared(MediaPlayer player) {
        // The progress view is hidden only once the player reports it is prepared, so it covers
        // the whole loading time before start.
        progressView.setVisibility(View.GONE);
        videoView.start();
    }

    private void setControlsVisible(boolean isVisible) {

        if (isVisible) {
            setFullscreen(false);
            appBarView.animate()
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        } else {
            setFullscreen(true);
            appBarView.animate()
                    .translationY(-appBarView.getBottom())
                    .setInterpolator(new AccelerateInterpolator())
                    .start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // MessageID is cleared on every destroy, whichever way the screen was closed.
        Public_Data.MessageID = "";
        super.onDestroy();
    }

    @TargetApi(14)
    private void setFullscreen(boolean fullscreen) {

        // The system UI visibility flags used here are set only on API 14 and later; on older
        // devices this method does nothing.
        if (Build.VERSION.SDK_INT >= 14) {
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                decorView.setSystemUiVisibility(fullscreen ? getFullscreenUiFlags() : View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    // Low-profile only before API 16; from API 16 on a stable fullscreen layout as well
    @TargetApi(14)
    private int getFullscreenUiFlags() {
        if (Build.VERSION.SDK_INT >= 16) {
            return View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        return View.SYSTEM_UI_FLAG_LOW_PROFILE;
    }
}
