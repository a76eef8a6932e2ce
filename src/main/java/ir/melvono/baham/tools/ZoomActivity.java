/*
 * Shows a swipeable full-screen gallery of images described by a ZoomObject passed in the
 * launching intent under "Data". The activity stores that object in a static field that the pager
 * adapter and every page fragment read, so it must be assigned before the adapter is set. Each
 * page shows a thumbnail and a loading label while Picasso loads the large image into a zoomable
 * view, then hides both on success or failure. The page menu lets the user save the shown bitmap
 * to external storage, share a saved copy or set it as wallpaper, unless the data is marked
 * secure.
 */
package ir.melvono.baham.tools;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.picasso.Picasso;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.ZoomObject;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.enums.ToastType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

public class ZoomActivity extends AppCompatActivity {

    /**
     * Shared by the activity, the adapter and all page fragments; onCreate replaces this default
     * with the intent's object, and because it is static a later ZoomActivity overwrites it for
     * any pages still alive.
     */
    private static ZoomObject ZoomData = new ZoomObject();


    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zoom);


        // Must run before setAdapter below, because getCount and each page read the picture count
        // and paths from this field.
        ZoomData = (ZoomObject) getIntent().getSerializableExtra("Data");
        pager = (ViewPager) findViewById(R.id.pager);

        pager.setAdapter(new ProfilePagerAdapter(getSupportFragmentManager()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Opens the pager at the image the caller chose; this happens after the adapter is set so
        // the index has pages to land on.
        pager.setCurrentItem(ZoomData.getFirstPos());
    }


    /**
     * Creates one ZoomInZoomOut page per picture and passes it only the index; pages read their
     * image paths from the shared static data. As a FragmentStatePagerAdapter it may destroy
     * off-screen pages and rebuild them later through getItem.
     */
    public static class ProfilePagerAdapter extends FragmentStatePagerAdapter {

        ProfilePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new ZoomInZoomOut();
            Bundle b = new Bundle();
            // The fragment uses this index in onCreateView to look up its thumbnail and large
            // image.
            b.putInt("pos", position);
            fragment.setArguments(b);
            return fragment;
        }

        @Override
        public int getCount() {
            return ZoomData.getMyPictures().size();
        }


    }


    /**
     * One gallery page; it implements Picasso's Callback for the load it actually makes, and the
     * Universal Image Loader listener, whose completion and failure map onto the same two
     * handlers.
     */
    public static class ZoomInZoomOut extends android.support.v4.app.Fragment implements ImageLoadingListener, com.squareup.picasso.Callback {


        private PhotoView photoView;
        SimpleDraweeView thumbView;
        TextView loadingText;
        File saveDir;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.activity_zoom_fragment, container, false);


            // Lets this page add its zoom menu to the activity toolbar.
            setHasOptionsMenu(true);
            int pos = getArguments().getInt("pos");

            photoView = (PhotoView) rootView.findViewById(R.id.img);

            thumbView = (SimpleDraweeView) rootView.findViewById(R.id.img_tumb);
            loadingText = (TextView) rootView.findViewById(R.id.txt_Loading);
            // The label and thumbnail stay visible until onSuccess or onError hides them.
            loadingText.setVisibility(View.VISIBLE);
            // The thumbnail goes through Fresco's view while the large image loads through
            // Picasso, so a low-resolution preview appears first.
            thumbView.setImageURI(toUri(ZoomData.getThumbImage(pos)));
            loadImage(photoView, ZoomData.getBigImage(pos));

            pr.Print("Image_Path : " + ZoomData.getThumbImage(pos));

            // Tapping the image shows or hides the toolbar, giving an unobstructed view.
            photoView.setOnClickListener(this::toggleActionBar);
            return rootView;
        }


        private void toggleActionBar(View view) {
            if (((ZoomActivity) getActivity()).getSupportActionBar().isShowing())
                ((ZoomActivity) getActivity()).getSupportActionBar().hide();
            else
                ((ZoomActivity) getActivity()).getSupportActionBar().show();
        }

        private Uri toUri(String url) {
            return ZoomData.isFile() ? Uri.fromFile(new File(url)) : Uri.parse(url);
        }

        /**
         * Every loader choice ends in a Picasso load: from a File when the data is local and from
         * the URL string otherwise, with Fresco and Universal falling through to the Picasso case.
         * Passing this as the callback routes the result to onSuccess or onError.
         */
        private void loadImage(PhotoView img, String url) {
            if (ZoomData.isFile()) {
                switch (ZoomData.getSourceImageLoader()) {
                    case Fresco:
                    case Picasso:
                    case Universal:
                        Picasso.get().load(new File(url)).into(img, this);
                        break;


                }
            } else {
                switch (ZoomData.getSourceImageLoader()) {
                    case Fresco:
                    case Universal:

                    case Picasso:
                        Picasso.get().load(url).into(img, this);
                        break;


                }
            }
        }


        @Override
        public void onSuccess() {
            // Once the full image is displayed, the placeholder thumbnail and label are no longer
            // needed.
            loadingText.setVisibility(View.GONE);
            thumbView.setVisibility(View.GONE);

        }

        @Override
        public void onError(Exception e) {

            // Failure hides them as well, so no loading state is left on screen.
            loadingText.setVisibility(View.GONE);
            thumbView.setVisibility(View.GONE);

        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.zoom_in_zoom_out, menu);
            // Secure data hides every item that would copy the image off the screen: save, share
            // and set as background.
            if (ZoomData.isSecure()) {

                menu.findItem(R.id.action_save).setVisible(false);
                menu.findItem(R.id.action_share).setVisible(false);
                menu.findItem(R.id.action_SetAsBG).setVisible(false);
            }
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {

            switch (item.getItemId()) {
                // The toolbar's up arrow closes the whole gallery, not just this page.
                case android.R.id.home:
                    getActivity().finish();

                    break;

                case R.id.action_SetAsBG:

                    WallpaperManager myWallpaperManager
                            = WallpaperManager.getInstance(getActivity());
                    try {
                        // Uses the drawable currently in the view; it is null until Picasso has
                        // delivered the image, and that case shows the error toast.
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) photoView.getDrawable();
                        if (bitmapDrawable != null) {
                            myWallpaperManager.setBitmap(bitmapDrawable.getBitmap());
                            mToast.ShowToast(getActivity(), android.R.drawable.ic_dialog_info, getString(R.string.BackupIsSuccess));
                        } else
                            mToast.ShowToast(getActivity(), ToastType.Alert, getResources().getString(R.string.err_save_profile));
                    } catch (IOException e) {
                        mToast.ShowToast(getActivity(), ToastType.Alert, getResources().getString(R.string.err_save_profile));
                        e.printStackTrace();
                    }
                    break;
                case R.id.action_save:
                    // A null drawable means loading has not finished, so the user is asked to wait
                    // rather than shown a save failure.
                    if (photoView.getDrawable() != null)
                        Save_Pic();
                    else
                        mToast.ShowToast(getActivity(), ToastType.Info, getString(R.string.PleaseWait));

                    break;

                case R.id.action_share:

                    // Sharing first writes a fresh copy to disk; Save_Pic sets saveDir, which is
                    // read below, and returns 0 on failure so nothing is sent.
                    int id = Save_Pic();
                    if (id > 0) {
                        File mPic = new File(saveDir, String.valueOf(id) + ".png");

                        final Intent intent = new Intent(Intent.ACTION_SEND);
                        // From Android N, file URIs can't be handed to other apps, so a
                        // FileProvider URI is used, with authority package name plus ".provider";
                        // older versions get a plain file URI.
                        Uri screenshotUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", mPic) : Uri.fromFile(mPic);

                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                        intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                        startActivity(intent);
                    }
                    break;

            }
            // Every selected item, handled here or not, still reaches the superclass, whose result
            // is returned.
            return super.onOptionsItemSelected(item);
        }

        // Returns the random number used as the saved file's name, or 0 when nothing was saved.
        public int Save_Pic() {


            try {
                // A drawable that is not a BitmapDrawable throws here; the outer handler catches
                // it, so the method ends in the error toast and returns 0.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) photoView.getDrawable();
                if (bitmapDrawable != null) {
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    // Saves into a folder named by the english_name string at the root of external
                    // storage; mkdir creates only that last folder.
                    String path = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.english_name);
                    saveDir = new File(path);
                    if (!saveDir.exists()) {
                        saveDir.mkdir();
                    }
                    Boolean saved = false;
                    // Random name from 0 to 999999999; for example 48213 gives 48213.png, and an
                    // existing file with that name is overwritten.
                    int id = new Random().nextInt(1000000000);
                    File file = new File(saveDir, String.valueOf(id) + ".png");


                    OutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        fOut.flush();
                        fOut.close();
                        // Set only after compress, flush and close have all returned without
                        // throwing.
                        saved = true;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Closes the stream if an exception skipped the close inside the try.
                        if (fOut != null) try { fOut.close(); } catch (IOException ignored) { }
                    }

                    if (saved) {
                        // Both the scan broadcast and MediaScannerConnection ask the media store
                        // to index the new file so it appears in gallery apps.
                        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        scanFileIntent.setData(Uri.fromFile(file));
                        getActivity().sendBroadcast(scanFileIntent);
                        MediaScannerConnection.scanFile(getActivity(), new String[]{file.toString()}, null,
                                ZoomActivity.ZoomInZoomOut::onScanCompleted);
                        mToast.ShowToast(getActivity(), android.R.drawable.ic_dialog_info, getResources().getString(R.string.save_successfully));
                        return id;
                    } else {
                        mToast.ShowToast(getActivity(), ToastType.Alert, getResources().getString(R.string.err_save_profile));
                        return 0;
                    }
                }
            } catch (Exception ex) {
            }
            // Reached when the drawable is null or when any exception escaped, including from the
            // directory and file steps.
            mToast.ShowToast(getActivity(), ToastType.Alert, getResources().getString(R.string.err_save_profile));
            return 0;
        }


        /**
         * Scan-completed callback that does nothing; the scan result is not used.
         */
        private static void onScanCompleted(String path, Uri uri) {

        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            // Universal Image Loader failures reuse Picasso's error path, which hides the
            // placeholder.
            onError(new Exception());
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            onSuccess();
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }

        @Override
        public void onLoadingStarted(String s, View view) {

        }
    }
}
