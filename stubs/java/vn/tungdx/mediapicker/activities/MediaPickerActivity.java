// Stand-in for vn.tungdx.mediapicker.activities.MediaPickerActivity (the MediaPicker library),
// which no package registry serves. Instead of its own gallery screen it starts the framework's
// ACTION_GET_CONTENT picker for the caller's request code, and reads the picked Uris back from
// the result Intent.
package vn.tungdx.mediapicker.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;

public final class MediaPickerActivity {

    private MediaPickerActivity() {
    }

    public static void open(Activity activity, int requestCode, MediaOptions options) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType(options.getMimeType())
                .addCategory(Intent.CATEGORY_OPENABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, options.canSelectMultiple());
        activity.startActivityForResult(intent, requestCode);
    }

    /** The picked items in order; empty when the result holds none. */
    public static ArrayList<MediaItem> getMediaItemSelected(Intent data) {
        ArrayList<MediaItem> items = new ArrayList<>();
        if (data == null)
            return items;
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++)
                if (clip.getItemAt(i).getUri() != null)
                    items.add(new MediaItem(clip.getItemAt(i).getUri()));
        } else if (data.getData() != null) {
            items.add(new MediaItem(data.getData()));
        }
        return items;
    }
}
