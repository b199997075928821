/*
 * Sets up process-wide services when the application starts, and handles the result of a user
 * photo upload. onCreate stores the instance in the static app field and binds it with HandleMsg.
 * It then initialises CommonPackageHelper, Fresco (through frescoInit) and D, in that order. The
 * @Mark method $upload$ receives upload progress Info objects. When an upload completes with a
 * zero result code, it writes the returned avatar into the logged-in user's data held by SSO and
 * saves it.
 */
package com.dy.aikexue.csdk.base.app;

import android.app.Application;

import com.aldeza.file.bean.Info;
import com.aldeza.file.helper.D;
import com.aldeza.handle.action.HandleMsg;
import com.aldeza.handle.anno.Mark;
import com.aldeza.util.GsonUtil;
import com.aldeza.util.OkHttpHelper;
import com.dy.aikexue.csdk.bean.LoginBean;
import com.dy.aikexue.csdk.bean.ULoadBean;
import com.dy.aikexue.csdk.bean.UsrBean;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.csdk.util.L;
import com.dy.aikexue.csdk.util.exam.common.CommonPackageHelper;
import com.facebook.common.internal.Supplier;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

public class BaseApp extends Application {
    /**
     * Set first thing in onCreate, so it stays null until the application object has been created.
     */
    public static BaseApp app;

    /** The older version's Application helpers that its classes built here still use (README). */
    public static String cocosDir;
    public static String temPhotoDir;

    public static void mlog(String msg) {
        L.i(msg);
    }

    public static void mlog(String tag, String msg) {
        L.i(tag, msg);
    }



    @Override
    public void onCreate() {
        // Assigned before any other setup so that code run by the later init calls can already
        // reach BaseApp.app.
        app = this;
        HandleMsg.bind(this);
        super.onCreate();
        CommonPackageHelper.getInstance().init(this);
        frescoInit();
        D.init(this);
    }

    /**
     * 初始化Fresco图片引擎
     */
    private void frescoInit() {
        //设置缓存数量
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8);
        // Both the total cache size and the eviction queue size are capped at an eighth of the
        // maximum heap, while entry counts and the single-entry size are left at
        // Integer.MAX_VALUE; a 192 MB heap limit gives 24 MB for each cap.
        final MemoryCacheParams bitmapCacheParams = new MemoryCacheParams(maxMemory, Integer.MAX_VALUE, maxMemory, Integer.MAX_VALUE, Integer.MAX_VALUE);
        Supplier<MemoryCacheParams> mSupplierMemoryCacheParams = new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                return bitmapCacheParams;
            }
        };


        // Images are fetched through the shared OkHttp client, and downsampling lets Fresco decode
        // large images at a reduced size so they fit within the cache cap.
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory.newBuilder(this, OkHttpHelper.getClient())
                .setDownsampleEnabled(true)

                .setBitmapMemoryCacheParamsSupplier(mSupplierMemoryCacheParams)
                .build();
        // Fresco must be initialised before any drawee view is inflated, which is why this runs
        // from onCreate.
        Fresco.initialize(this, config);
    }

    /**
     * Only a completed upload is acted on; other statuses are just logged. Missing user, attrs and
     * basic objects are created one level at a time so setAvatar never runs on a null holder.
     * Nothing changes when the user is not logged in. Any exception, such as bad JSON, is printed
     * and swallowed.
     */
    @Mark("uploadUsrPhoto2017.12.4")
    public void $upload$(Info info) {
        L.d("$upload$", "status:" + info.getStatus() + " progress:" + info.getProgress() + "msg:" + info.getInfo());
        try {
            // upload finished
            if (info.getStatus() == Info.STATUS_COMPLETE) {
                String json = info.getData();
                if (json != null) {
                    ULoadBean bean = GsonUtil.fromJson(json, ULoadBean.class);
                    if (bean.getCode() == 0) {
                        if (SSO.isLogin()) {
                            if (SSO.getUsrData().getUsr() == null) {
                                SSO.getUsrData().setUsr(new LoginBean.Data.LoginUserBean());
                            }
                            if (SSO.getUsrData().getUsr().getAttrs() == null) {
                                SSO.getUsrData().getUsr().setAttrs(new LoginBean.Data.LoginUserBean.AttrsBean());
                            }
                            if (SSO.getUsrData().getUsr().getAttrs().getBasic() == null) {
                                SSO.getUsrData().getUsr().getAttrs().setBasic(new UsrBean.BasicBean());
                            }
                            SSO.getUsrData().getUsr().getAttrs().getBasic().setAvatar(bean.getData());
                            SSO.updateUsrInfo(SSO.getUsrData());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
