/*
 * Loads a network picture into a Fresco view and applies a box blur to it after decoding.
 */
package com.dy.aikexue.csdk.util;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Fresco图片工具
 */
public class FrescoUtil {

    /**
     * 显示模糊的网络图片
     *
     * @param iterations 模糊次数
     * @param blurRadius 模糊半径
     */
    public static void showUrlBlur(SimpleDraweeView view, String url, int iterations, int blurRadius) {
        // A null url becomes an empty Uri, because Uri.parse(null) would throw. The blur makes
        // iterations passes of radius blurRadius over the decoded bitmap.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url == null ? "" : url))
                .setPostprocessor(new IterativeBoxBlurPostProcessor(iterations, blurRadius))
                .build();
        // Passing the old controller lets Fresco reuse it rather than build a new one, for example
        // when the view is recycled.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(request)
                .build());
    }
}
