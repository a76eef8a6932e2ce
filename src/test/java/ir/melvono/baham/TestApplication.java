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
 * each test the web calls still under way are cancelled, so that no reply reaches the next test.
 */
public class TestApplication extends Application implements TestLifecycleApplication {
    @Override
    public void onCreate() {
        TestBackend.ensureStarted();
        ir.melvono.baham.xmpp.XmppServer.ensureStarted();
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
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
