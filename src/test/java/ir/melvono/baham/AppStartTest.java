/*
 * Checks under Robolectric that the manifest declares exactly one launcher activity and that the
 * app runs with the expected package name and application class. It also checks that the launcher
 * screen starts as MainActivity, with its content view and the app name as its action bar title.
 * LaunchApp reuses launcherClass to pick the screen it starts.
 */
package ir.melvono.baham;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /** The launcher entry of the manifest, resolved as a home screen would. */
    static Class<? extends Activity> launcherClass() throws ClassNotFoundException {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app's own activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // Requiring exactly one match means the screen that is started is never a choice among
        // several.
        assertEquals(1, found.size());
        return Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
    }

    @Test
    public void appStartsToItsMainScreen() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        assertEquals("ir.melvono.baham2", app.getPackageName());
        assertTrue(app instanceof ir.melvono.baham.tools.Application);

        // setup() takes the activity through its start-up lifecycle, so its layout and action bar
        // exist when they are checked.
        Activity main = Robolectric.buildActivity(launcherClass()).setup().get();
        assertTrue(main instanceof MainActivity);
        assertNotNull(main.findViewById(R.id.content_main));
        assertEquals(app.getString(R.string.app_name), ((AppCompatActivity) main).getSupportActionBar().getTitle().toString());
    }
}
