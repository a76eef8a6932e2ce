package ir.melvono.baham.share;

import android.os.Environment;

import java.net.URI;
import java.util.ArrayList;

import ir.melvono.baham.classes.Picture;

/**
 * Addresses, paths and the state that the screens share while the app runs.
 * <p>
 * Every server address comes from one setting: the system property {@code baham.server}
 * (for example {@code http://127.0.0.1:8080}) points the web API, the upload and media
 * addresses and the XMPP host at that machine. Without it the app's own addresses apply.
 */
public class Public_Data {
    /** The setting that points every server address at one host; null keeps the app's own. */
    public static final String Server = System.getProperty("baham.server");

    public static String BaseURL = Server != null ? Server + "/joke_city/v29/index.php" : "http://api.example/joke_city/v29/index.php";
    public static String UploadBaseURL = Server != null ? Server + "/upload/" : "http://s4.upload.example/";
    public static String MediaBaseURL = Server != null ? Server + "/media/" : "http://media.example/";
    public static String ChanelPicURL = MediaBaseURL + "channels/";
    public static String GroupPicURL = MediaBaseURL + "groups/";
    public static String Sticker_BaseURL = MediaBaseURL + "stickers/";
    public static String MessagePictureBaseURL = MediaBaseURL + "posts/";
    public static String TicketBaseURL = MediaBaseURL + "tickets/";
    public static String HelpPagesURL = MediaBaseURL + "help/";
    public static String GroupLinkPreURL = (Server != null ? Server : "http://app.example") + "/grouplink/";
    /** The XMPP server's address: the host property {@code baham.xmpp.host}, else the host of {@code baham.server}, else the domain itself. */
    public static String XMPPHost = System.getProperty("baham.xmpp.host", Server != null ? URI.create(Server).getHost() : null);
    /** Its client port (property {@code baham.xmpp.port}); 5222 is the XMPP default. */
    public static int XMPPPort = Integer.getInteger("baham.xmpp.port", 5222);

    // Folders on the external storage; created at start-up.
    public static String BahamAddress = Environment.getExternalStorageDirectory() + "/Baham";
    public static String BackupDir = "/Baham/Backup";
    public static String VideoPath = "/Baham/Video/";
    public static String tmpAddress = BahamAddress + "/tmp";
    public static String VideoScreenshotTemp = BahamAddress + "/VideoScreenshots";
    public static String PVImages = BahamAddress + "/PVImages";
    public static String GroupImages = BahamAddress + "/GroupImages";
    public static String ChannelImages = BahamAddress + "/ChannelImages";

    public static String[] AudioExtention = {"mp3", "m4a", "aac", "ogg", "wav", "amr", "3gp"};
    public static String[] VideoExtention = {"mp4", "mkv", "avi", "webm", "mov"};

    // AES key (32 characters) and IV (16) for the local sticker flag column.
    public static String Key = "Baham_local_sticker_flag_key_256";
    public static String IV = "Baham_sticker_iv";

    public static ArrayList<Integer> MyGroupIDs = new ArrayList<>();
    public static ArrayList<Integer> MyChanelIDs = new ArrayList<>();
    public static ArrayList<Picture> MyPictures = new ArrayList<>();

    public static int ChatGroupID = 0;
    public static int ChatChanelID = 0;
    public static int ChatUserID = 0;
    public static long thisMessageOwnerID = 0;
    public static long MOwnerID = 0;
    public static String MessageID = "";
    public static String VideoUrl = "";
    public static long DownloadID = 0;
    public static long DownloadID2 = 0;
    public static int GroupPopupCounter = 0;
    public static int sticker_size = 0;
    public static String mPhoneNumber = "";
    public static int ADVID = 0;
    public static String TapsellBannerZoneID = "";

    public static boolean IsDeveloper = false;
    public static boolean ISDeveloper2 = false;
    public static boolean ISTicketSupervisor = false;
    public static boolean ISGroupSupervisor = false;

    /** What CropActivity is asked to crop (the "ImageType" extra). */
    public enum ImageType {
        Cover, Post
    }
}
