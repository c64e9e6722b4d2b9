/*
 * Registers, through Glide's generated app module, a loader that turns ImageSource2 models into
 * InputStreams using a processor created from the app configuration.
 */
package se.lanteno.taltetro.imageloader;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;

import app.core.AppConfig;
import app.core.ProcessorFactory;

import app.image.ImageModelLoaderFactory;
import app.image.ImageSource2;

import com.bumptech.glide.module.AppGlideModule;

import java.io.IOException;
import java.io.InputStream;

import app.logging.Logger;

@GlideModule
public class TaltetroGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        ProcessorFactory requestProcessor = null;
        try {
            AppConfig conf = AppConfig.load(context);
            requestProcessor = conf.createProcessor();
        } catch (IOException e) {
            Logger.log(e, "Could not get RequestProcessor, Image loading may not work!");
            return;
        }
        // prepend places this loader ahead of any loader already registered for the same model and
        // data types.
        registry.prepend(ImageSource2.class, InputStream.class, new ImageModelLoaderFactory(context, requestProcessor));

    }
}
