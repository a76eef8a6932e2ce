package ir.melvono.baham;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import ir.melvono.baham.classes.mShareData;
import ir.melvono.baham.enums.MediaTypes;
import ir.melvono.baham.share.Public_Function;

/**
 * The app in the system's share sheet (ACTION_SEND of text, or of one picture, video or sound):
 * the user picks groups or channels, and that list opens in ActivityWithFragment with the content
 * as its "SData" extra (classes.mShareData). The list hands it to the chat the user taps, which
 * puts the text in its input or sends the file through MediaSelectorActivity.
 */
public class ShareReceiverActivity extends AppCompatActivity {
    static final String[] FRAGMENTS = {"Group_List_Fragment", "MyChannels_List_Fragment"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final mShareData data = sharedData(this, getIntent());
        if (data == null) {
            finish();
            return;
        }
        final String[] titles = {getString(R.string.MyGroups), getString(R.string.MyChannels)};
        new AlertDialog.Builder(this).setTitle(R.string.ShareTo).setItems(titles, (dialog, which) -> {
            startActivity(new Intent(this, ActivityWithFragment.class).putExtra("Title", titles[which])
                    .putExtra("Fragment", FRAGMENTS[which]).putExtra("SData", data));
            finish();
        }).setOnCancelListener(dialog -> finish()).show();
    }

    /** The shared content as the chat screens read it; null when it is none of the four kinds. */
    static mShareData sharedData(Context ctx, Intent intent) {
        String type = intent.getType();
        if (!Intent.ACTION_SEND.equals(intent.getAction()) || type == null)
            return null;
        mShareData data = new mShareData();
        data.setText(intent.getStringExtra(Intent.EXTRA_TEXT));
        if (type.startsWith("text/")) {
            data.setType(MediaTypes.Text);
            return data;
        }
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        String path = Public_Function.getPath(ctx, stream);
        if (path == null)
            return null;
        data.setURL(path);
        if (type.startsWith("image/"))
            data.setType(MediaTypes.Image);
        else if (type.startsWith("video/"))
            data.setType(MediaTypes.Video);
        else if (type.startsWith("audio/"))
            data.setType(MediaTypes.Sound);
        else
            return null;
        return data;
    }
}
