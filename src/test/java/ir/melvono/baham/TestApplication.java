package ir.melvono.baham;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

import ir.melvono.baham.tools.Application;

/**
 * The manifest's application class as the JVM host runs it: the backend stand-in on 127.0.0.1
 * (TestBackend), the XMPP server (xmpp.XmppServer) and Fresco without its native code.
 */
public class TestApplication extends Application {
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
}
