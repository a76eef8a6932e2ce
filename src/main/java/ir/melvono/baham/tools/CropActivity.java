/*
 * onCreate reads the type, then either loads the given picture or starts a picker whose answer
 * returns through onActivityResult to load. load decodes a down-sampled bitmap into source and
 * takes the starting turn from EXIF. cropped rebuilds the shown and the saved picture from source
 * and the current rotation each time, so repeated turns don't degrade it. Any load failure shows
 * an error toast and ends the screen with RESULT_CANCELED.
 */
package ir.melvono.baham.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.media.ExifInterface;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.share.Public_Data;

/**
 * Crops a picture: the one in the intent's data, or one the user picks. Extra "ImageType"
 * (Public_Data.ImageType): Cover is cut to the middle square (logos), Post keeps the whole picture.
 * The user may turn it by quarters; Done returns RESULT_OK with the data = the Uri of the cropped
 * JPEG file (at most 1024 px on a side).
 */
public class CropActivity extends AppCompatActivity {
    private static final int PICK_IMAGE = 1;
    private static final int MAX_SIDE = 1024;

    /**
     * Stays Cover when the extra is missing or is not an ImageType.
     */
    Public_Data.ImageType imageType = Public_Data.ImageType.Cover;
    Bitmap source;
    /**
     * Clockwise degrees, only ever 0, 90, 180 or 270: set from EXIF on load, then stepped by the
     * rotate button, e.g. 270 + 90 wraps to 0.
     */
    int rotation;
    ImageView preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.CropImage);
        if (getIntent().getSerializableExtra("ImageType") instanceof Public_Data.ImageType)
            imageType = (Public_Data.ImageType) getIntent().getSerializableExtra("ImageType");
        preview = findViewById(R.id.imgCrop);
        findViewById(R.id.img_done).setOnClickListener(v -> done());
        findViewById(R.id.img_Back).setOnClickListener(v -> cancel());
        findViewById(R.id.imgRotate).setOnClickListener(v -> {
            rotation = (rotation + 90) % 360;
            showPreview();
        });
        if (getIntent().getData() != null)
            load(getIntent().getData());
        else
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored; a cancelled pick or an empty answer closes
        // the crop screen.
        if (requestCode != PICK_IMAGE) return;
        if (resultCode == RESULT_OK && data != null && data.getData() != null)
            load(data.getData());
        else
            cancel();
    }

    private void load(Uri uri) {
        try {
            // The first pass reads only the dimensions, so the full-size picture is never decoded.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size while halving again would still leave the longer side at
            // least 1024. For a 4000 px side, 4000/2 = 2000 ≥ 1024 gives 2, and 4000/4 = 1000
            // stops, so the decoded side is 2000. The decoded side stays under 2048, and cropped
            // scales the rest. If the bounds can't be read, the loop doesn't run and the decode
            // below returns null.
            while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE)
                options.inSampleSize *= 2;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                source = BitmapFactory.decodeStream(in, null, options);
            }
            // Sends an undecodable stream down the same error path as an unreadable one.
            if (source == null) throw new IOException("not a picture");
            rotation = exifRotation(uri);
            showPreview();
        } catch (Exception ex) {
            mToast.ShowToast(this, android.R.drawable.ic_dialog_alert, getString(R.string.CropError));
            cancel();
        }
    }

    private int exifRotation(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // Only the three plain rotations map to degrees; mirrored orientations, a missing tag
            // or a read failure give 0.
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /** The picture as it will be saved: turned, cut (Cover) and scaled down. */
    Bitmap cropped() {
        int x = 0, y = 0, w = source.getWidth(), h = source.getHeight();
        // Cover keeps the centred square of the shorter side, e.g. 2000×1500 gives side 1500 at x
        // 250, y 0.
        if (imageType == Public_Data.ImageType.Cover) {
            int side = Math.min(w, h);
            x = (w - side) / 2;
            y = (h - side) / 2;
            w = h = side;
        }
        // Only ever shrinks: the longer kept side becomes at most 1024, e.g. 1500 scales by
        // 1024/1500 ≈ 0.68, while 800 keeps scale 1.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(w, h));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Rotation is applied after scaling. createBitmap sizes the result to the turned area, so
        // a 90 or 270 turn swaps width and height.
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(source, x, y, w, h, matrix, true);
    }

    private void showPreview() {
        preview.setImageBitmap(cropped());
    }

    private void done() {
        // Nothing is saved until a picture has been loaded.
        if (source == null) return;
        File dir = new File(getCacheDir(), "crop");
        dir.mkdirs();
        // The millisecond time in the name gives each save its own file in the cache's crop
        // folder.
        File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropped().compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            mToast.ShowToast(this, android.R.drawable.ic_dialog_alert, getString(R.string.CropError));
            return;
        }
        setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }

    private void cancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
