// Stand-in for vn.tungdx.mediapicker.MediaItem (the MediaPicker library), which no package
// registry serves: one picked image or video, given by its content or file Uri.
package vn.tungdx.mediapicker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaItem {
    private final Uri uri;

    public MediaItem(Uri uri) {
        this.uri = uri;
    }

    /**
     * A readable file path of the item: the file itself for a file Uri, the media store's DATA
     * column where it names a readable file, otherwise a copy in the cache folder. Null if the
     * content cannot be read.
     */
    public String getPathOrigin(Context context) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead())
                    return path;
            }
        } catch (Exception ignored) {
            // providers without a DATA column: copy the content below
        }
        File copy = new File(context.getCacheDir(), "picked_" + System.nanoTime());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            return copy.getPath();
        } catch (Exception e) {
            copy.delete();
            return null;
        }
    }
}
