package ir.melvono.baham;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import ir.melvono.baham.tools.Application;

/**
 * The manifest's application class as the JVM host runs it: the backend stand-in on 127.0.0.1
 * (TestBackend), the XMPP server (xmpp.XmppServer) and Fresco without its native code. After
 * each test the web calls still under way are cancelled, so that no reply reaches the next test,
 * and the staff roles, local receivers, file-provider folders and windows of the last test are gone,
 * as in a new process.
 */
public class TestApplication extends Application implements TestLifecycleApplication {
    @Override
    public void onCreate() {
        TestBackend.ensureStarted();
        ir.melvono.baham.xmpp.XmppServer.ensureStarted();
        // The app's folder on this test's external storage, as a new process computes it.
        ir.melvono.baham.share.Public_Data.BahamAddress = android.os.Environment.getExternalStorageDirectory() + "/Baham";
        SoLoader.setInTestMode();
        super.onCreate();
    }

    @Override
    protected ImagePipelineConfig imagePipelineConfig() {
        return ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            Field queue = ir.melvono.baham.network.MainNetwork.class.getDeclaredField("queue");
            queue.setAccessible(true);
            com.android.volley.RequestQueue q = (com.android.volley.RequestQueue) queue.get(null);
            if (q != null) q.cancelAll(request -> true);
            // The next test's app starts as a new process would: with no staff roles and no
            // receivers of this test's screens (they would answer its log-in as their own user).
            ir.melvono.baham.share.Public_Data.IsDeveloper = ir.melvono.baham.share.Public_Data.ISTicketSupervisor = false;
            ir.melvono.baham.share.Public_Data.ISGroupSupervisor = false;
            Field broadcasts = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
            // FileProvider keeps the folders of the first storage it saw; the next test has its own.
            Field paths = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((java.util.Map<?, ?>) paths.get(null)).clear();
            // This test's windows close now: a late post of its threads would otherwise lay them out
            // while the next test's app is not there yet.
            android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
            Field roots = android.view.WindowManagerGlobal.class.getDeclaredField("mRoots");
            roots.setAccessible(true);
            for (Object root : new java.util.ArrayList<>((java.util.List<?>) roots.get(windows)))
                if (((android.view.ViewRootImpl) root).getView() != null) windows.removeView(((android.view.ViewRootImpl) root).getView(), true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
