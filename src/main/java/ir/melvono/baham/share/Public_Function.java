package ir.melvono.baham.share;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings.Secure;
import android.support.media.ExifInterface;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ir.melvono.baham.R;
import ir.melvono.baham.classes.NotificationModel;
import ir.melvono.baham.classes.PV_Message;
import ir.melvono.baham.classes.ServerJson;
import ir.melvono.baham.classes.Settings;
import ir.melvono.baham.enums.NotificationGroup;
import ir.melvono.baham.enums.mSupporterType;

/**
 * Shared helpers of the screens: server-reply dialogs, the signed-in user's stored data, text
 * and number formatting, files and pictures, notifications and the polling alarm.
 */
public class Public_Function {
    // BahamContentProvider's addresses, by their text, so this class does not need the provider.
    private static final String PROVIDER = "content://ir.melvono.ba_ham2.contentprovider.BahamContentProvider/";
    private static final Uri URI_PrivateMessage = Uri.parse(PROVIDER + "PrivateMessage");
    private static final Uri URI_PrivateMessageList = Uri.parse(PROVIDER + "PrivateMessageList");
    private static final String NOTIFICATION_CHANNEL = "baham";
    private static final String NOTIFICATION_CHANNEL_QUIET = "baham_quiet";
    private static final String[] LUCKY_PATCHER_PACKAGES = {
            "com.chelpus.lackypatch",
            "com.dimonvideo.luckypatcher",
            "com.forpda.lp",
            "com.android.vending.billing.InAppBillingService.LUCK",
            "com.android.vending.billing.InAppBillingService.CLON",
            "com.android.vending.billing.InAppBillingService.LOCK",
            "com.android.vending.billing.InAppBillingService.CRAC"};

    // ---------------------------------------------------------------- server replies

    /** The reply envelope {error, str, MID, link}; null when the text is not one. */
    private static ServerJson parseReply(String json) {
        try {
            ServerJson reply = new Gson().fromJson(json, ServerJson.class);
            return reply != null && reply.getError() != null ? reply : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** An unshown, uncancellable dialog with the reply's text; reply null = not a reply. */
    private static AlertDialog replyDialog(Activity activity, ServerJson reply) {
        boolean error = reply == null || reply.IsError();
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setTitle(error ? R.string.Error : R.string.Success);
        dialog.setMessage(reply == null ? activity.getString(R.string.http_error) : reply.getStr());
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Shows the reply's text in a dialog whose button runs onOk, or onError when the reply's
     * error is -1 (a null listener just closes the dialog). A reply that is not an envelope shows
     * the connection-error text and runs onError. Returns the reply's MID ("" if none).
     */
    public static String ShowJsonDialog(Activity activity, String json, DialogInterface.OnClickListener onOk, DialogInterface.OnClickListener onError) {
        ServerJson reply = parseReply(json);
        AlertDialog dialog = replyDialog(activity, reply);
        boolean error = reply == null || reply.IsError();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.Ok), error ? onError : onOk);
        dialog.show();
        return reply == null || reply.getStringMID() == null ? "" : reply.getStringMID();
    }

    /** The same dialog for the quiz screens, whose listeners get the clicked button. */
    public static void QuizShowJsonDialog(Activity activity, String json, View.OnClickListener onOk, View.OnClickListener onError) {
        ServerJson reply = parseReply(json);
        AlertDialog dialog = replyDialog(activity, reply);
        View.OnClickListener listener = reply == null || reply.IsError() ? onError : onOk;
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.Ok), (d, which) -> {
            if (listener != null)
                listener.onClick(dialog.getButton(which));
        });
        dialog.show();
    }

    /** True when the reply is an error (error -1) or not a reply at all. Shows nothing. */
    public static boolean ShowJsonDialogISError(String json) {
        ServerJson reply = parseReply(json);
        return reply == null || reply.IsError();
    }

    /** The reply's MID; "" when there is none. */
    public static String ShowJsonDialogGetMID(String json) {
        ServerJson reply = parseReply(json);
        return reply == null || reply.getStringMID() == null ? "" : reply.getStringMID();
    }

    public static Object CreateObjectFromJson(Class<?> type, String json) {
        return new Gson().fromJson(json, type);
    }

    /** An unshown "please wait" dialog the user cannot cancel. */
    public static ProgressDialog DefinePD(Context ctx) {
        ProgressDialog pd = new ProgressDialog(ctx);
        pd.setMessage(ctx.getString(R.string.PleaseWait));
        pd.setCancelable(false);
        return pd;
    }

    // ---------------------------------------------------------------- the signed-in user

    public static String MyUserID(Context ctx) {
        return ShareData.getData(ctx, "MyID", "0");
    }

    public static boolean IsLogin(Context ctx) {
        return ShareData.getData(ctx, "login", "").equals("1");
    }

    /**
     * Stores the account the server returned on login or recovery: id, picture, name, golden
     * flag, coins, privacy flags and confirmation, and marks the user as logged in. The user's
     * sticker list is fetched again by the chat screen.
     */
    public static void SaveSettings(Context ctx, Settings settings) {
        ShareData.saveData(ctx, "login", "1");
        if (settings == null) return;
        ShareData.saveData(ctx, "MyID", settings.getMID());
        ShareData.saveData(ctx, "MyPic", settings.getMPic() == null ? "" : settings.getMPic());
        if (!settings.getMName().isEmpty()) {
            ShareData.saveData(ctx, "MyName", settings.getMName());
            ShareData.saveData(ctx, "uname", settings.getMName());
        }
        if (settings.getMGolden() != null)
            ShareData.saveData(ctx, "g2", settings.getMGolden());
        if (settings.getMConis() != null)
            SetCoin(ctx, settings.getMConis());
        if (settings.getMSPicLock() != null)
            ShareData.saveData(ctx, "myshowgallery", settings.getMSPicLock());
        if (settings.getMSPrivateLock() != null)
            ShareData.saveData(ctx, "myallowpmsg", settings.getMSPrivateLock());
        if (settings.getMConfirm() != null)
            ShareData.saveData(ctx, "ACCheck", settings.getMConfirm());
        if (settings.getMS_Visibility() != null)
            android.preference.PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                    .putString("MyVisibility", settings.getMS_Visibility()).apply();
        new AppSettings(ctx).SetContactVisibility(settings.getContactAccess());
        ShareData.saveData(ctx, "sync_stickers", "0");
    }

    public static void SetCoin(Context ctx, String coins) {
        ShareData.saveData(ctx, "coins", coins.trim());
    }

    public static void SetCoin(Context ctx, int coins) {
        ShareData.saveData(ctx, "coins", coins);
    }

    public static int GetCoins(Context ctx) {
        return ShareData.getData(ctx, "coins", 0);
    }

    public static String getMyPhoneNumber(Context ctx) {
        return ShareData.getData(ctx, "phone", "");
    }

    public static void setMyPhoneNumber(Context ctx, String phone) {
        ShareData.saveData(ctx, "phone", phone);
    }

    /** The role saved from the ticket list; Normal when none was saved. */
    public static mSupporterType getSupporterType(Context ctx) {
        try {
            return mSupporterType.valueOf(ShareData.getData(ctx, "SupporterType", mSupporterType.Normal.name()));
        } catch (IllegalArgumentException e) {
            return mSupporterType.Normal;
        }
    }

    /** At least one letter and one digit (the length is checked by the callers). */
    public static boolean PasswordIsSecure(String password) {
        boolean letter = false, digit = false;
        for (char c : password.toCharArray()) {
            if (Character.isDigit(c)) digit = true;
            else if (Character.isLetter(c)) letter = true;
        }
        return letter && digit;
    }

    /**
     * False when the text holds a word of R.array.bad_words, after the characters of
     * R.array.bad_chars are taken out (as the sign-up name check does).
     */
    public static boolean CheckWordIsGod(Context ctx, String text) {
        String t = text.toLowerCase(Locale.US);
        for (String c : ctx.getResources().getStringArray(R.array.bad_chars))
            t = t.replace(c, "");
        for (String word : ctx.getResources().getStringArray(R.array.bad_words))
            if (!word.isEmpty() && t.contains(word.toLowerCase(Locale.US)))
                return false;
        return true;
    }

    /** True when a known in-app-purchase cracking tool is installed. */
    public static boolean checkLuckyPatcher(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        for (String pkg : LUCKY_PATCHER_PACKAGES) {
            try {
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    /** The device's Android id; "" when there is none. */
    public static String getDeviceID(Context ctx) {
        String id = Secure.getString(ctx.getContentResolver(), Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    // ---------------------------------------------------------------- text and numbers

    /** Latin digits to Persian digits; "+999" gives "+۹۹۹". */
    public static String convertEngNumToFa(String text) {
        if (text == null) return "";
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
            if (chars[i] >= '0' && chars[i] <= '9')
                chars[i] = (char) ('\u06F0' + (chars[i] - '0'));
        return new String(chars);
    }

    /** Lower-case extension without the dot ("" if none); a URL's query is ignored. */
    public static String GetExtention(String path) {
        if (path == null) return "";
        int q = path.indexOf('?');
        if (q >= 0) path = path.substring(0, q);
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) return "";
        return path.substring(dot + 1).toLowerCase(Locale.US);
    }

    /** The thumbnail's address: "tn_" before the file name, e.g. ".../a.jpg" gives ".../tn_a.jpg". */
    public static String ADDtn_(String url) {
        int slash = url.lastIndexOf('/');
        String name = url.substring(slash + 1);
        if (name.startsWith("tn_")) return url;
        return url.substring(0, slash + 1) + "tn_" + name;
    }

    /** 1500 gives "1.5K", 2000000 "2M"; below 1000 the number itself. */
    public static String ConvertNumToK(int number) {
        if (number < 1000) return String.valueOf(number);
        double value = number < 1000000 ? number / 1000.0 : number / 1000000.0;
        String text = String.format(Locale.US, "%.1f", value);
        if (text.endsWith(".0")) text = text.substring(0, text.length() - 2);
        return text + (number < 1000000 ? "K" : "M");
    }

    /** "532 B", "1.2 KB", "3.4 MB", "1.1 GB". */
    public static String ReadibleFileSize(long size) {
        if (size < 1024) return size + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /** A clip's length (ms) as "m:ss", or "h:mm:ss" from an hour up. */
    public static String GetClipTime(int lengthMs) {
        long s = Math.max(0, lengthMs) / 1000;
        if (s >= 3600)
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    /** Time left (ms) as "hh:mm:ss"; "00:00:00" once it has run out. */
    public static String ParseTime(long ms) {
        long s = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }

    public static Date currentDate() {
        return new Date();
    }

    /**
     * How long ago a moment (ms) was, in Persian with Persian digits: "just now", minutes,
     * hours, days, then the date.
     */
    public static String PrettyTime(long timeMs) {
        long minutes = (System.currentTimeMillis() - timeMs) / 60000;
        String text;
        if (minutes < 1) text = "لحظاتی پیش";
        else if (minutes < 60) text = minutes + " دقیقه پیش";
        else if (minutes < 24 * 60) text = minutes / 60 + " ساعت پیش";
        else if (minutes < 30 * 24 * 60) text = minutes / (24 * 60) + " روز پیش";
        else text = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date(timeMs));
        return convertEngNumToFa(text);
    }

    public static void CopyText(Context ctx, String text) {
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(ctx.getString(R.string.app_name), text));
        Toast.makeText(ctx, R.string.Copied, Toast.LENGTH_SHORT).show();
    }

    // ---------------------------------------------------------------- device and screens

    /** 0 = no connection, 1 = Wi-Fi, 2 = other (mobile). */
    public static int GetNetworkType(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return 0;
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /** Screen width in pixels, as text. */
    public static String getWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return String.valueOf(metrics.widthPixels);
    }

    /**
     * True when the top activity of a task is the given component, written as
     * ComponentName.toString() ("ComponentInfo{package/class}"), case ignored.
     */
    public static boolean isActivityRunning(Context ctx, String componentString) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
        if (tasks != null)
            for (ActivityManager.RunningTaskInfo task : tasks)
                if (task.topActivity != null && task.topActivity.toString().equalsIgnoreCase(componentString))
                    return true;
        return false;
    }

    /** Polls the server again in the given number of minutes (util.AlarmReceiver). */
    public static void scheduleAlarm(Context ctx, double minutes) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(ctx, ir.melvono.baham.util.AlarmReceiver.class));
        PendingIntent pending = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | immutable());
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (long) (minutes * 60 * 1000), pending);
    }

    private static int immutable() {
        return Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    /** Opens Baham2, or its page in the store when it is not installed. */
    public static void CallBaham2(Activity activity) {
        String pkg = "ir.melvono.baham2";
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null)
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bazaar://details?id=" + pkg));
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.http_error, Toast.LENGTH_SHORT).show();
        }
    }

    // ---------------------------------------------------------------- files and pictures

    /** The file as a URI that may leave the app: the FileProvider's from Android 7 on. */
    public static Uri fileUri(Context ctx, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".provider", file);
        return Uri.fromFile(file);
    }

    /** A camera request that writes the photo into file. */
    public static Intent prepareCameraIntent(Activity activity, File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri(activity, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    public static void LoadWithUniversal(Context ctx, String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    /** Appends a dated line to the log file that the About screen opens. */
    public static synchronized void SaveToLogFile(String text) {
        File file = new File(Public_Data.BahamAddress, "Log.txt");
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " : " + text + "\n");
        } catch (IOException ignored) {
        }
    }

    /** Copies src into destDir under newName. */
    public static void CopyFile(String src, String destDir, String newName) throws IOException {
        File dir = new File(destDir);
        dir.mkdirs();
        try (InputStream in = new FileInputStream(src)) {
            copy(in, new File(dir, newName));
        }
    }

    private static void copy(InputStream in, File to) throws IOException {
        try (OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
        }
    }

    /**
     * The file path of a file:// or content:// Uri (gallery, documents, downloads, a cropped
     * picture). Content the provider gives no path for is copied into Public_Data.tmpAddress.
     */
    public static String getPath(Context ctx, Uri uri) {
        if (uri == null) return null;
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(ctx, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    if ("primary".equalsIgnoreCase(split[0]) && split.length > 1)
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    break;
                case "com.android.providers.downloads.documents":
                    if (docId.startsWith("raw:")) return docId.substring(4);
                    try {
                        String path = dataColumn(ctx, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)), null, null);
                        if (path != null) return path;
                    } catch (Exception ignored) {
                    }
                    break;
                case "com.android.providers.media.documents":
                    Uri media = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    String path = split.length > 1 ? dataColumn(ctx, media, "_id=?", new String[]{split[1]}) : null;
                    if (path != null) return path;
                    break;
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            String path = dataColumn(ctx, uri, null, null);
            if (path != null) return path;
        }
        return copyToTemp(ctx, uri);
    }

    private static String dataColumn(Context ctx, Uri uri, String selection, String[] args) {
        try (Cursor c = ctx.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null)) {
            if (c != null && c.moveToFirst()) {
                int index = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) return c.getString(index);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private static String copyToTemp(Context ctx, Uri uri) {
        String name = String.valueOf(System.currentTimeMillis());
        try (Cursor c = ctx.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null) {
                String display = new File(c.getString(0)).getName();
                if (!display.isEmpty() && !display.equals(".") && !display.equals("..")) name = display;
            }
        } catch (Exception ignored) {
        }
        File dir = new File(Public_Data.tmpAddress);
        dir.mkdirs();
        File file = new File(dir, name);
        try (InputStream in = ctx.getContentResolver().openInputStream(uri)) {
            if (in == null) return null;
            copy(in, file);
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A copy of the picture at src, at most 1280 px on its long side, upright and saved as JPEG
     * in destDir. Returns its path, or src when the picture cannot be read or written.
     */
    public static String CompressImage(Context ctx, String src, String destDir) {
        try {
            final int max = 1280;
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(src, bounds);
            int sample = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= max)
                sample *= 2;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(src, options);
            if (bitmap == null) return src;
            float scale = Math.min(1f, (float) max / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            int orientation = new ExifInterface(src).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) matrix.postRotate(90);
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) matrix.postRotate(180);
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) matrix.postRotate(270);
            Bitmap out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            File dir = new File(destDir);
            dir.mkdirs();
            File file = new File(dir, System.currentTimeMillis() + ".jpg");
            try (OutputStream os = new FileOutputStream(file)) {
                out.compress(Bitmap.CompressFormat.JPEG, 80, os);
            }
            return file.getPath();
        } catch (Exception e) {
            return src;
        }
    }

    /** A video's or sound's length in ms; 0 when it cannot be read. */
    public static int get_media_lenght(String path, Context ctx) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Saves a frame of the video as a JPEG in Public_Data.tmpAddress; its path, or "" on failure. */
    public static String get_screenshot(String path, Context ctx) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) return "";
            File dir = new File(Public_Data.tmpAddress);
            dir.mkdirs();
            File file = new File(dir, System.currentTimeMillis() + ".jpg");
            try (OutputStream os = new FileOutputStream(file)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 80, os);
            }
            return file.getPath();
        } catch (Exception e) {
            return "";
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Downloads url with the DownloadManager into BahamAddress/Download as name.ext; the download id. */
    public static long Download(Context ctx, String url, String name, boolean visibleInDownloads) {
        File dir = new File(Public_Data.BahamAddress, "Download");
        dir.mkdirs();
        String ext = GetExtention(url);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(name);
        request.setDestinationUri(Uri.fromFile(new File(dir, ext.isEmpty() ? name : name + "." + ext)));
        request.setVisibleInDownloadsUi(visibleInDownloads);
        return ((DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    /** Shares the text, with the picture from Fresco's disk cache when it is there. */
    public static void ShareFrescoMessage(Context ctx, String picUrl, String text) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, text);
        if (picUrl != null && !picUrl.isEmpty()) {
            try {
                BinaryResource cached = ImagePipelineFactory.getInstance().getMainFileCache().getResource(
                        DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(picUrl), null));
                if (cached instanceof FileBinaryResource) {
                    File dir = new File(Public_Data.tmpAddress);
                    dir.mkdirs();
                    File file = new File(dir, "share_" + System.currentTimeMillis() + ".jpg");
                    try (InputStream in = cached.openStream()) {
                        copy(in, file);
                    }
                    share.setType("image/*");
                    share.putExtra(Intent.EXTRA_STREAM, fileUri(ctx, file));
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } catch (Exception ignored) {
            }
        }
        Intent chooser = Intent.createChooser(share, ctx.getString(R.string.Share));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(chooser);
    }

    // ---------------------------------------------------------------- private messages

    /**
     * Stores an incoming private message (its MID as the row id, so one delivered twice is
     * stored once) and, unless told not to or that chat is open, notifies the user.
     */
    public static void InsertPVMessage(Context ctx, PV_Message m, boolean showNotification) {
        long time;
        try {
            time = Long.parseLong(m.getMTime());
        } catch (NumberFormatException e) {
            time = 0;
        }
        if (time == 0) time = System.currentTimeMillis();
        ContentValues cv = new ContentValues();
        if (!m.getMID().isEmpty()) cv.put("_id", m.getMID());
        cv.put("MessageOwnerID", m.getUID());
        cv.put("MessageOwnerName", m.getUName());
        cv.put("MessageOwnerPic", m.getUPic());
        cv.put("MessageText", m.getMessage());
        cv.put("MessagePic", m.getMPic());
        cv.put("JokeSticker", m.getSticker());
        cv.put("FSize", m.getFSize());
        cv.put("FTitle", m.getFTitle());
        cv.put("FLenght", m.getFLenght());
        cv.put("Extra_Data", m.getExtra_data());
        cv.put("MessageTime", time);
        cv.put("JokeOrder", System.currentTimeMillis());
        cv.put("Status", m.getStatus());
        cv.put("MessageType", m.getJokeType());
        if (!m.getType().isEmpty()) cv.put("mType", m.getType());
        cv.put("Content", m.getContent());
        if (!m.getStanzaId().isEmpty()) cv.put("StanzaID", m.getStanzaId());
        cv.put("MessageDeliver", 0);
        Uri row = ctx.getContentResolver().insert(URI_PrivateMessage, cv);
        ctx.getContentResolver().notifyChange(URI_PrivateMessage, null);
        ctx.getContentResolver().notifyChange(URI_PrivateMessageList, null);
        boolean stored = row != null && !"-1".equals(row.getLastPathSegment());
        if (!stored || !showNotification) return;
        String chat = new ComponentName(ctx, ir.melvono.baham.PrivateMessage_Activity.class).toString();
        if (String.valueOf(Public_Data.ChatUserID).equals(m.getUID()) && isActivityRunning(ctx, chat)) return;
        Intent open = new Intent(ctx, ir.melvono.baham.PrivateMessage_Activity.class)
                .putExtra("userid", m.getUID())
                .putExtra("User_Name", m.getUName())
                .putExtra("ProfilePic", m.getUPic());
        String text = m.getMessage().isEmpty() ? ctx.getString(R.string.NewMessage) : m.getMessage();
        notify(ctx, NotificationGroup.PV.getValue(), requestCode(m.getUID()), new NotificationModel(m.getUName(), text, time), open, null);
    }

    /** Incoming private messages not seen yet (Status 1). */
    public static int getUnReadedMessagesCount(Context ctx) {
        try (Cursor c = ctx.getContentResolver().query(URI_PrivateMessage, new String[]{"_id"}, "Status=?", new String[]{"1"}, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    // ---------------------------------------------------------------- notifications

    public static void showNotification(Context ctx, NotificationModel model, Intent intent) {
        int id = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        notify(ctx, id, id, model, intent, null);
    }

    /**
     * A group's message (the model's id is the group id), as the group's notification mode in its
     * profile says (ShareData "Alert_Group<id>"): "2" shows nothing, "3" shows it without a sound.
     */
    public static void showNotificationForGroups(Context ctx, NotificationModel model, Intent intent) {
        String mode = ShareData.getData(ctx, "Alert_Group" + model.getId(), "0");
        if (mode.equals("2"))
            return;
        notify(ctx, NotificationGroup.Group.getValue(), requestCode(model.getId()), model, intent, null, !mode.equals("3"));
    }

    /** A channel's post, as the channel's notification mode says (ShareData "Alert_Channel<id>"), like a group's. */
    public static void showNotificationForChanel(Context ctx, NotificationModel model, Intent intent) {
        String mode = ShareData.getData(ctx, "Alert_Channel" + model.getId(), "0");
        if (mode.equals("2"))
            return;
        notify(ctx, NotificationGroup.Channel.getValue(), requestCode(model.getId()), model, intent, null, !mode.equals("3"));
    }

    /** The likes-and-comments summary. */
    public static void showNotificationFroNotifyManager(Context ctx, NotificationModel model, Intent intent) {
        notify(ctx, NotificationGroup.Post.getValue(), NotificationGroup.Post.getValue(), model, intent, null);
    }

    /** A notification with a picture (adverts, support); runs off the main thread. */
    public static void showADVINNotification(String text, String picUrl, Intent intent, Context ctx) {
        Bitmap picture = null;
        try {
            if (picUrl != null && !picUrl.isEmpty() && ImageLoader.getInstance().isInited())
                picture = ImageLoader.getInstance().loadImageSync(picUrl);
        } catch (Exception ignored) {
        }
        int id = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        notify(ctx, id, id, new NotificationModel(ctx.getString(R.string.app_name), text, 0L), intent, picture);
    }

    private static int requestCode(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void notify(Context ctx, int id, int requestCode, NotificationModel model, Intent intent, Bitmap picture) {
        notify(ctx, id, requestCode, model, intent, picture, true);
    }

    /** Without sound, it goes to a quiet channel (Android 8 takes the sound from the channel). */
    private static void notify(Context ctx, int id, int requestCode, NotificationModel model, Intent intent, Bitmap picture, boolean sound) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        String channel = sound ? NOTIFICATION_CHANNEL : NOTIFICATION_CHANNEL_QUIET;
        if (Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel(channel) == null)
            nm.createNotificationChannel(new NotificationChannel(channel, ctx.getString(R.string.app_name),
                    sound ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(ctx, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | immutable());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, channel)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(model.getTitle())
                .setContentText(model.getText())
                .setAutoCancel(true)
                .setDefaults(sound ? NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS : NotificationCompat.DEFAULT_LIGHTS)
                .setContentIntent(pending);
        if (picture != null)
            builder.setLargeIcon(picture).setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(model.getText()));
        else
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(model.getText()));
        if (model.getTime() > 0)
            builder.setWhen(model.getTime()).setShowWhen(true);
        nm.notify(id, builder.build());
    }
}
