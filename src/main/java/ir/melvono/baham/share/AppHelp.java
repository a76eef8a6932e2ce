package ir.melvono.baham.share;

import android.app.Activity;
import android.view.View;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

/**
 * One-time help overlays and the help-related flags of a screen.
 */
public class AppHelp {
    private final Activity activity;

    public AppHelp(Activity activity) {
        this.activity = activity;
    }

    /**
     * True only the first time: marks ShareData "ChattingShopHelp" as shown. ChattingActivity
     * shows no adverts until this has happened.
     */
    public boolean CanShowChattingShopHelp() {
        if (ShareData.getData(activity, "ChattingShopHelp", 0) != 0)
            return false;
        ShareData.saveData(activity, "ChattingShopHelp", 1);
        return true;
    }

    /** Points at target with a title and a description until the user taps. */
    public void ShowHelp(View target, String title, String desc, TapTargetView.Listener listener) {
        TapTargetView.showFor(activity, TapTarget.forView(target, title, desc), listener);
    }

    /**
     * True hides the Chatting item of the private-chat menu: ShareData "ShowChattingLayout" is
     * "1". Shown unless that is set.
     */
    public boolean getShowChattingLayout() {
        return ShareData.getData(activity, "ShowChattingLayout", 0) == 1;
    }
}
