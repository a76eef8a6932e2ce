package ir.melvono.baham.shop;

import static ir.melvono.baham.Screens.newAccount;
import static ir.melvono.baham.Screens.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import ir.melvono.baham.MainActivity;
import ir.melvono.baham.R;
import ir.melvono.baham.contentprovider.BahamContentProvider;

/** Helpers of the shop tests: log in, tap list rows, read toasts, and the market's test-only paid setting. */
class ShopScreens {
    /** A new account, logged in through the guest prompt and the login screen. */
    static MainActivity member(String name) throws Exception {
        String phone = String.format("0913%07d", ir.melvono.baham.Screens.unique());
        newAccount(name, "secret12", phone);
        return ir.melvono.baham.Screens.logIn(name, "secret12");
    }

    /** Taps row pos of a list, as a finger would. */
    static void tap(RecyclerView rv, int pos) throws InterruptedException {
        until("row " + pos, () -> rv.findViewHolderForAdapterPosition(pos) != null);
        View v = rv.findViewHolderForAdapterPosition(pos).itemView;
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the last toast, plain or the app's own (mToast). */
    static String toast() {
        if (ShadowToast.getLatestToast() == null) return "";
        View v = ShadowToast.getLatestToast().getView();
        if (v != null && v.findViewById(R.id.txt_toast) != null)
            return ((TextView) v.findViewById(R.id.txt_toast)).getText().toString();
        return ShadowToast.getTextOfLatestToast();
    }

    /** SActive of the pack in the local sticker table; null when the pack is not there. */
    static String localPack(Activity a, int sid) {
        try (Cursor c = a.getContentResolver().query(BahamContentProvider.CONTENT_URI_Stickers, new String[]{"SActive"},
                "SID=?", new String[]{String.valueOf(sid)}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The market stand-in's test-only setting: the user pays on the payment page. */
    static void marketPays(boolean paid) throws Exception {
        Field f = ir.cafebazaar.pardakht.InAppBillingService.class.getDeclaredField("paid");
        f.setAccessible(true);
        f.set(null, paid);
    }

    /** Unconsumed purchases the market holds for this device. */
    static Map<?, ?> marketOwned() throws Exception {
        Field f = ir.cafebazaar.pardakht.InAppBillingService.class.getDeclaredField("owned");
        f.setAccessible(true);
        return (Map<?, ?>) f.get(null);
    }
}
