/*
 * Application subclass that sets up shared services once per process. In order, it initialises
 * CommonPackageHelper, publishes itself in the static app field, configures Fresco to fetch images
 * through the shared OkHttp client with a bounded bitmap cache, and finally initialises D.
 */
package com.dy.aikexue.csdk.base;

import android.app.Application;

import com.aldeza.file.helper.D;
import com.aldeza.util.OkHttpHelper;
import com.dy.aikexue.csdk.util.exam.common.CommonPackageHelper;
import com.facebook.common.internal.Supplier;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import okhttp3.OkHttpClient;

public class BaseApp extends Application {


    /**
     * Set in onCreate, so it is null until the application has been created.
     */
    public static BaseApp app;


    @Override
    public void onCreate() {
        super.onCreate();
        CommonPackageHelper.getInstance().init(this);
        app = this;
        forscoInit();
        D.init(this);
    }

    private void forscoInit() {
        // One eighth of the heap limit is used both as the maximum cache size and as the
        // eviction-queue size, and entry counts are left unbounded; with a 256 MB heap limit that
        // gives 33,554,432 bytes for each.
        int memory = (int) (Runtime.getRuntime().maxMemory() / 8);
        final MemoryCacheParams bitmapCacheParams = new MemoryCacheParams(memory, Integer.MAX_VALUE,
                memory, Integer.MAX_VALUE, Integer.MAX_VALUE);
        // The supplier returns the same params object on every call, so the cache limits stay
        // fixed for the life of the process.
        Supplier<MemoryCacheParams> mSupplierMemoryCacheParams = new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                return bitmapCacheParams;
            }
        };
        OkHttpClient okHttp = OkHttpHelper.getClient();
        // Downsampling is enabled, so decoded images can be smaller than their source resolution.
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory.newBuilder(this, okHttp).setDownsampleEnabled(true).setBitmapMemoryCacheParamsSupplier(mSupplierMemoryCacheParams).build();
        Fresco.initialize(this, config);
    }

}
