package ir.melvono.baham.fragments;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.io.File;

import io.fabric.sdk.android.services.common.SafeToast;
import ir.melvono.baham.R;
import ir.melvono.baham.VideoPlayer;
import ir.melvono.baham.share.Public_Data;

/**
 * Asks how to play a post's video: stream it now, or download it to Public_Data.VideoUrl (the local
 * path the caller set) and play it when the download completes. Arguments: "url" (the video on the
 * server), "MSGID" (the post's id).
 */
public class PlayVideoDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String url = getArguments().getString("url");
        final String msgId = getArguments().getString("MSGID");
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.PlayVideoTitle)
                .setItems(new String[]{getString(R.string.PlayOnline), getString(R.string.DownloadAndPlay)}, (dialog, which) -> {
                    if (which == 0)
                        PlayNow(getActivity(), url);
                    else
                        DownloadAndPlay(getActivity(), url, msgId);
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }

    /** Streams the video in VideoPlayer. */
    public static void PlayNow(Context ctx, String url) {
        Intent intent = new Intent(ctx, VideoPlayer.class);
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * Downloads the video to Public_Data.VideoUrl; the download's id goes to Public_Data.DownloadID
     * (the hosting screen plays the file when that download completes) and the post is marked as
     * downloading in Public_Data.MessageID.
     */
    public static void DownloadAndPlay(Context ctx, String url, String msgId) {
        File target = new File(Public_Data.VideoUrl);
        if (target.getParentFile() != null)
            target.getParentFile().mkdirs();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationUri(Uri.fromFile(target));
        request.setTitle(ctx.getString(R.string.app_name));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        DownloadManager dm = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        Public_Data.DownloadID = dm.enqueue(request);
        Public_Data.MessageID = msgId;
        SafeToast.makeText(ctx, ctx.getString(R.string.VideoDownloadStarted), Toast.LENGTH_SHORT).show();
    }
}
