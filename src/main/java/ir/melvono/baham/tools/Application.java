package ir.melvono.baham.tools;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The manifest's application class: initialises the image libraries the screens use.
 */
public class Application extends android.app.Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this, imagePipelineConfig());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /** null = Fresco's defaults; a host without Fresco's native code overrides it. */
    protected ImagePipelineConfig imagePipelineConfig() {
        return null;
    }
}
