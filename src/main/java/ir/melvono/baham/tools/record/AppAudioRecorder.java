package ir.melvono.baham.tools.record;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;

import ir.melvono.baham.share.Public_Data;

/**
 * Records one voice message from the microphone into an AAC file (.m4a) under the chat media
 * folder. Without the RECORD_AUDIO permission it asks for it (request 500) and records nothing.
 */
public class AppAudioRecorder {
    private final Activity activity;
    private MediaRecorder recorder;
    private File file;

    public AppAudioRecorder(Activity activity) {
        this.activity = activity;
    }

    public void StartRecording() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 500);
            return;
        }
        File dir = new File(Public_Data.PVImages);
        if (!dir.isDirectory() && !dir.mkdirs()) dir = activity.getCacheDir();
        file = new File(dir, "voice_" + System.currentTimeMillis() + ".m4a");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            release();
            file = null;
        }
    }

    /** Ends the recording; its file path, or "" when nothing was recorded. */
    public String StopRecording() {
        if (recorder == null || file == null) return "";
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() right after start() has no data
            release();
            file.delete();
            return "";
        }
        release();
        return file.getAbsolutePath();
    }

    public void CancelRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException ignored) {
            }
            release();
        }
        if (file != null) file.delete();
        file = null;
    }

    private void release() {
        if (recorder != null) recorder.release();
        recorder = null;
    }
}
