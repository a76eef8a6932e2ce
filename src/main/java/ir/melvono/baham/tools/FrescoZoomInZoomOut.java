/*
 * A full-screen image viewer that loads a file path or URL from the intent with Picasso into a
 * zoomable PhotoView while a Fresco thumbnail of the same URI is shown. The Picasso callback then
 * hides the thumbnail and the loading text. The "Type" extra picks the menu, whose actions save
 * the shown bitmap as a PNG, share a saved copy, delete the image from the group message table and
 * from disk, or set it as the wallpaper. Save_Pic returns the random file number that share needs,
 * and it also sets saveDir, which share reads right after.
 */
package ir.melvono.baham.tools;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.contentprovider.BahamContentProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class FrescoZoomInZoomOut extends AppCompatActivity {
    Toolbar toolbar;
    /**
     * Holds a local path when fromFile is true and a URL otherwise; deleteImage also uses it as
     * the key for the Pic column.
     */
    String imageUrl = "";
    boolean fromFile = false;
    private PhotoView photoView;
    private SimpleDraweeView thumbView;
    /**
     * Set only inside Save_Pic; the share action reads it right after its own Save_Pic call, which
     * is what makes it non-null there.
     */
    File saveDir;
    /**
     * Both outcomes hide the loading text and the thumbnail, so on a failed load the thumbnail
     * disappears as well.
     */
    com.squareup.picasso.Callback picassoCallback = new com.squareup.picasso.Callback() {
        @Override
        public void onSuccess() {
            findViewById(R.id.txt_Loading).setVisibility(View.GONE);
            thumbView.setVisibility(View.GONE);
        }

        @Override
        public void onError(Exception e) {
            findViewById(R.id.txt_Loading).setVisibility(View.GONE);
            thumbView.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FLAG_SECURE keeps screenshots and non-secure displays from showing this window; it is
        // set before the content view is created.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fresco_touchimageview);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            imageUrl = extras.getString("ImgURL");
            fromFile = extras.getBoolean("FromFile");
        }

        photoView = (PhotoView) findViewById(R.id.img);
        thumbView = (SimpleDraweeView) findViewById(R.id.img_tumb);

        Uri uri;
        if (fromFile) {
            File newFile = new File(imageUrl);
            uri = Uri.fromFile(newFile);
            Picasso.get().load(newFile).into(photoView, picassoCallback);
        } else {
            uri = Uri.parse(imageUrl);
            Picasso.get().load(imageUrl).into(photoView, picassoCallback);
        }
        // Fresco draws this from the same URI while Picasso fetches the full image;
        // picassoCallback hides it when Picasso finishes.
        thumbView.setImageURI(uri);
        photoView.setOnClickListener(this::toggleActionBar);

    }

    private void toggleActionBar(View v) {
        if (getSupportActionBar().isShowing()) getSupportActionBar().hide();
        else getSupportActionBar().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Type 1 gets the group menu, type 2 inflates nothing so the bar has no actions, and 0 or
        // any other value gets the standard menu.
        switch (getIntent().getExtras().getInt("Type")) {
            case 0:
                inflater.inflate(R.menu.zoom_in_zoom_out, menu);
                break;
            case 1://زمانی که عضو گروه هستیم
                inflater.inflate(R.menu.zoom_in_zoom_out_on_group, menu);
                break;
            case 2:
                break;
            default:
                inflater.inflate(R.menu.zoom_in_zoom_out, menu);
                break;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_save:
                Save_Pic();
                break;
            case R.id.action_share: {
                // Save_Pic returns 0 when there is no bitmap or the write failed, so share only
                // goes ahead after a real save; the file name is rebuilt from the same id and
                // saveDir.
                int id = Save_Pic();
                if (id > 0) {
                    File file = new File(saveDir, String.valueOf(id) + ".png");
                    Uri uri = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ? android.support.v4.content.FileProvider.getUriForFile(this, getPackageName() + ".provider", file) : Uri.fromFile(file);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_fullname));
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(intent);
                }
                break;
            }
            case R.id.action_Delete:
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setMessage(getResources().getString(R.string.DeleteImageText));
                alertDialog.setTitle(getResources().getString(R.string.DeleteImage));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes),
                        this::deleteImage);
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.Cancel),
                        FrescoZoomInZoomOut::dismissDialog);
                alertDialog.show();
                break;
            case R.id.action_SetAsBG:
                WallpaperManager m = WallpaperManager.getInstance(getApplicationContext());
                // The cast assumes Picasso left a BitmapDrawable; before any image has loaded the
                // drawable is null and the action does nothing.
                BitmapDrawable bgDrawable = (BitmapDrawable) photoView.getDrawable();
                if (bgDrawable == null) break;
                try {
                    m.setBitmap(bgDrawable.getBitmap());
                    mToast.ShowToast(this, android.R.drawable.ic_dialog_info, getString(R.string.BackupIsSuccess));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes every group-message row whose Pic equals imageUrl, then the file if the path exists;
     * for a URL no file exists, so only the rows go, and the viewer closes either way.
     */
    private void deleteImage(DialogInterface dialog, int which) {
        getContentResolver().delete(BahamContentProvider.CONTENT_URI_GroupMSG, "Pic=?", new String[]{imageUrl});
        File file = new File(imageUrl);
        if (file.exists()) file.delete();
        finish();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Writes the shown bitmap to a PNG named by a random number below 1,000,000,000 and returns
     * that number, for example 123 for "123.png", or returns 0 when there is nothing to save or
     * writing fails.
     */
    public int Save_Pic() {
        boolean Get_Data_IsSuccess = false;
        BitmapDrawable bitmapDrawable = ((BitmapDrawable) photoView.getDrawable());
        if (bitmapDrawable != null) {
            Bitmap bitmap = bitmapDrawable.getBitmap();
            // The folder is named by the english_name string at the external storage root; mkdir
            // creates only this last level.
            saveDir = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.english_name));
            if (!saveDir.exists()) {
                saveDir.mkdir();
            }
            Random rand = new Random();
            int id = rand.nextInt(1000000000);
            File file = new File(saveDir, String.valueOf(id) + ".png");
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(file);
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();
                Get_Data_IsSuccess = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closes the stream when an exception skipped the close in the try block; closing
                // it a second time after success does no harm.
                if (fOut != null) try { fOut.close(); } catch (IOException ignored) { }
            }
            //قسمت اسکن فایل گرفته شده و نمایش آن در گالری
            if (Get_Data_IsSuccess) {
                // Both the broadcast and scanFile ask the media scanner to index the new file so
                // it shows up in the gallery.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(android.net.Uri.fromFile(file));
                getBaseContext().sendBroadcast(intent);
                MediaScannerConnection.scanFile(getBaseContext(),
                        new String[]{file.toString()}, null,
                        FrescoZoomInZoomOut::onMediaScanned);
                mToast.ShowToast(this, android.R.drawable.ic_dialog_info, getResources().getString(R.string.save_successfully));
                return id;
            } else {
                mToast.ShowToast(this, android.R.drawable.ic_dialog_alert, getString(R.string.ImageSavingError));
            }
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * A scan-complete callback that does nothing.
     */
    private static void onMediaScanned(String s, Uri uri) {

    }


}
