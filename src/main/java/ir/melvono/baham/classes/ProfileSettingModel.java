/*
 * Entry pairing a string resource id and a drawable resource id with a click listener and a flag;
 * the constructor fixes all four, and no setters exist.
 */
package ir.melvono.baham.classes;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.View;

import java.io.Serializable;

public class ProfileSettingModel implements Serializable{
    private int Text;
    private int Pic;
    private View.OnClickListener ClickAction;
    private boolean GoldenNeeded;

    public ProfileSettingModel(@StringRes int text, @DrawableRes int pic, View.OnClickListener listener, boolean goldenneeded) {
        Text = text;
        Pic = pic;
        ClickAction = listener;
        GoldenNeeded = goldenneeded;
    }

    public int getText() {
        return Text;
    }

    public int getPic() {
        return Pic;
    }

    public View.OnClickListener getClickAction() {
        return ClickAction;
    }

    public boolean isGoldenNeeded() {
        return GoldenNeeded;
    }
}
