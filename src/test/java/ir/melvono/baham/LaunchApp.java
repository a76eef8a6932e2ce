/*
 * Starts the launcher activity found by AppStartTest.launcherClass and lays its window out at a
 * fixed 720 by 1280 pixels. It draws the window into a bitmap saved as a PNG, then prints the
 * activity's class, the file's path and every visible non-empty text in the view tree. Native
 * graphics mode makes the drawing produce real pixels.
 */
package ir.melvono.baham;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (./start.sh): launches the manifest's launcher activity under Robolectric,
 * saves a PNG of its window and prints the texts on the screen. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Activity activity = Robolectric.buildActivity(AppStartTest.launcherClass()).setup().visible().get();
        View decor = activity.getWindow().getDecorView();
        // 720 by 1280 pixels is the configured 360 by 640 dp at xhdpi's factor of 2, so the window
        // is measured exactly at the screen's size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The screenshot system property overrides the output path. A relative path resolves
        // against the working directory, and mkdirs creates any missing folders.
        File out = new File(System.getProperty("screenshot", "target/screenshots/main.png")).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("Started " + activity.getClass().getName());
        System.out.println("Screenshot: " + out);
        System.out.println("Texts on the screen:");
        printTexts(decor);
    }

    static void printTexts(View v) {
        // Walks the tree depth-first, parents before children. A view that is not visible is
        // skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
