/*
 * Shows a custom toast built from the custom_toast layout. Each method inflates the layout, picks
 * an icon and background colour from a type, sets the text, and shows the toast near the bottom
 * with a duration based on text length. The two ShowToast overloads take the type as either a
 * platform drawable id or a ToastType. ShowQuizToast uses a single background colour and white
 * text for every type, and the two error helpers show the http_error string as an Alert.
 */
package ir.melvono.baham.classes;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ir.melvono.baham.R;
import ir.melvono.baham.enums.ToastType;

public class mToast {

    /**
     * Type is compared against platform drawable ids used as codes: ic_dialog_alert gives the
     * block icon on my_red, ic_dialog_info gives the notification icon on colorPrimary, and any
     * other value gives the check icon on green.
     */
    public static void ShowToast(Activity activity, int Type, String Text) {
        // Null text becomes empty so the length check below cannot throw; an empty message still
        // shows, with the short duration.
        if (Text == null)
            Text = "";
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root found in the activity, the inflated views are attached to it and
        // the root is returned; when the activity has no toast_layout_root view, the layout is
        // returned on its own.
        View layout = inflater.inflate(R.layout.custom_toast,
                (ViewGroup) activity.findViewById(R.id.toast_layout_root));
        View p = layout.findViewById(R.id.parent);
        TextView toastTextview = layout
                .findViewById(R.id.txt_toast);
        ImageView toastImage = layout
                .findViewById(R.id.img_toast);

        int Icon;
        switch (Type) {
            case android.R.drawable.ic_dialog_alert: {
                Icon = R.drawable.block;
                p.setBackgroundColor(activity.getResources().getColor(R.color.my_red));
            }
            break;
            case android.R.drawable.ic_dialog_info: {
                Icon = R.drawable.ic_notification;
                p.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
            }
            break;
            default: {
                Icon = R.drawable.ic_check;
                p.setBackgroundColor(activity.getResources().getColor(R.color.MaterialGreen));
            }
            break;
        }
        toastImage.setImageResource(Icon);
        toastTextview.setText(Text);

        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.BOTTOM, 0, 50);
        // More than 20 characters selects the long duration, so a 21-character message shows long
        // and one of exactly 20 shows short.
        toast.setDuration(Text.length() > 20 ? Toast.LENGTH_LONG
                : Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    public static void ShowToast(Activity activity, ToastType ToastType, String Text) {
        if (Text == null)
            Text = "";
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_toast,
                (ViewGroup) activity.findViewById(R.id.toast_layout_root));
        View p = layout.findViewById(R.id.parent);
        TextView toastTextview = layout
                .findViewById(R.id.txt_toast);
        ImageView toastImage = layout
                .findViewById(R.id.img_toast);

        int Icon;
        // Uses the same mapping as the int overload, except that Alert uses MaterialRed instead of
        // my_red.
        switch (ToastType) {
            case Alert: {
                Icon = R.drawable.block;
                p.setBackgroundColor(activity.getResources().getColor(R.color.MaterialRed));
            }
            break;
            case Info: {
                Icon = R.drawable.ic_notification;
                p.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
            }
            break;
            default: {
                Icon = R.drawable.ic_check;
                p.setBackgroundColor(activity.getResources().getColor(R.color.MaterialGreen));
            }
            break;
        }
        toastImage.setImageResource(Icon);
        toastTextview.setText(Text);

        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.BOTTOM, 0, 50);
        toast.setDuration(Text.length() > 20 ? Toast.LENGTH_LONG
                : Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    public static void ShowHttpError(Activity activity) {
        ShowToast(activity, ToastType.Alert, activity.getString(R.string.http_error));
    }

    /**
     * Quiz-styled version of the HTTP error toast, shown through ShowQuizToast.
     */
    public static void ShowQuizHttpError(Activity activity) {
        ShowQuizToast(activity, ToastType.Alert, activity.getString(R.string.http_error));
    }

    public static void ShowQuizToast(Activity activity, ToastType ToastType, String Text) {
        if (Text == null)
            Text = "";
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_toast,
                (ViewGroup) activity.findViewById(R.id.toast_layout_root));
        View p = layout.findViewById(R.id.parent);
        TextView toastTextview = layout
                .findViewById(R.id.txt_toast);
        ImageView toastImage = layout
                .findViewById(R.id.img_toast);
        // Text is forced white here, and only the icon varies by type, because every case sets the
        // same q_txtLevelShadowColor background.
        toastTextview.setTextColor(activity.getResources().getColor(R.color.White));

        int Icon;
        switch (ToastType) {
            case Info: {
                Icon = R.drawable.ic_notification;
                p.setBackgroundColor(activity.getResources().getColor(R.color.q_txtLevelShadowColor));
            }
            break;
            case Alert: {
                Icon = R.drawable.block;
                p.setBackgroundColor(activity.getResources().getColor(R.color.q_txtLevelShadowColor));
            }
            break;
            default: {
                Icon = R.drawable.ic_check;
                p.setBackgroundColor(activity.getResources().getColor(R.color.q_txtLevelShadowColor));
            }
            break;
        }
        toastImage.setImageResource(Icon);
        toastTextview.setText(Text);

        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.BOTTOM, 0, 50);
        toast.setDuration(Text.length() > 20 ? Toast.LENGTH_LONG
                : Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
