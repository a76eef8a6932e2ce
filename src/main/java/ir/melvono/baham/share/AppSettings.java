package ir.melvono.baham.share;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import ir.melvono.baham.classes.ADV_Info;
import ir.melvono.baham.enums.AdType;
import ir.melvono.baham.enums.ChatMethod;
import ir.melvono.baham.enums.VideoPlayMode;

/**
 * App-wide settings: the advert setup, the chat transport, video-advert consent, the quiz's
 * unlimited-play offer (ShareData) and the user's preferences from the settings screen
 * (default SharedPreferences).
 */
public class AppSettings {
    private final Context ctx;

    public AppSettings(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * The advert setup the server sent (ShareData "AdvInfo", ADV_Info as JSON). With none
     * stored, or an unreadable one, no adverts are shown: Type and Popup are NoAdv.
     */
    public static ADV_Info GetAdvInfo(Context ctx) {
        ADV_Info info = null;
        try {
            info = new Gson().fromJson(ShareData.getData(ctx, "AdvInfo", ""), ADV_Info.class);
        } catch (Exception ignored) {
        }
        if (info == null)
            info = new ADV_Info();
        if (info.getType() == null)
            info.setType(AdType.NoAdv);
        if (info.getPopup() == null)
            info.setPopup(AdType.NoAdv);
        return info;
    }

    /** The source of full-screen adverts in the chat screens. */
    public static AdType GetPopupInfo(Context ctx) {
        return GetAdvInfo(ctx).getPopup();
    }

    /** XMPP unless FCM was chosen (the server's default, as BaseURLs.getChatMethod). */
    public static ChatMethod GetChatMethod(Context ctx) {
        try {
            return ChatMethod.valueOf(ShareData.getData(ctx, "ChatMethod", ChatMethod.XMPP.name()));
        } catch (IllegalArgumentException e) {
            return ChatMethod.XMPP;
        }
    }

    public static void SetChatMethod(ChatMethod method, Context ctx) {
        ShareData.saveData(ctx, "ChatMethod", method.name());
    }

    /** 0 = not asked yet, 1 = always show video adverts, -1 = never. */
    public static void SetShowVideoADV(Context ctx, int value) {
        ShareData.saveData(ctx, "ShowVideoADV", value);
    }

    /** True until the user has answered the video-advert question. */
    public static boolean ShowVideoADVDialog(Context ctx) {
        return ShareData.getData(ctx, "ShowVideoADV", 0) == 0;
    }

    /** False once the user chose never to see video adverts. */
    public static boolean ShowVideoADV(Context ctx) {
        return ShareData.getData(ctx, "ShowVideoADV", 0) != -1;
    }

    /** Price text of 24 h of unlimited quiz games, as the server last sent it. */
    public static String getQuizUnlimitedPrice(Context ctx) {
        return ShareData.getData(ctx, "QuizUnlimitedPrice", "");
    }

    /** When unlimited quiz play ends (ms since the epoch); 0 = never bought. */
    public static long getQuizUnlimitedPlayTime(Context ctx) {
        try {
            return Long.parseLong(ShareData.getData(ctx, "QuizUnlimitedPlayTime", "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void setQuizUnlimitedPlayTime(Context ctx, String expireTimeMs) {
        ShareData.saveData(ctx, "QuizUnlimitedPlayTime", expireTimeMs);
    }

    /** Stores the "contact_visibility" preference (whether people who have my number find me). */
    public void SetContactVisibility(boolean visible) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("contact_visibility", visible).apply();
    }

    /**
     * What a tap on a post's video does: the "VideoPlayMode" preference holding a
     * VideoPlayMode value (1 ask, 2 download and play, 3 stream); asking by default.
     */
    public VideoPlayMode getPlayStatus() {
        String value = PreferenceManager.getDefaultSharedPreferences(ctx).getString("VideoPlayMode", "1");
        for (VideoPlayMode mode : VideoPlayMode.values())
            if (String.valueOf(mode.getValue()).equals(value))
                return mode;
        return VideoPlayMode.ShowDialog;
    }
}
