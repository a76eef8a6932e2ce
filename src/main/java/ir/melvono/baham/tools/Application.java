package ir.melvono.baham.tools;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.resana.Resana;

/**
 * The manifest's application class: initialises the image libraries the screens use and the
 * Resana ad client.
 */
public class Application extends android.app.Application {
    private static Resana resana;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this, imagePipelineConfig());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        resana = Resana.create(this);
    }

    /** The app's ad client, made in onCreate; after destroyResana it is released. */
    public static Resana getResana() {
        return resana;
    }

    public static void destroyResana() {
        if (resana != null)
            resana.release();
    }

    /** null = Fresco's defaults; a host without Fresco's native code overrides it. */
    protected ImagePipelineConfig imagePipelineConfig() {
        return null;
    }
}
