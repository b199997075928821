package com.dy.test.shadows;

import com.facebook.imagepipeline.core.ImagePipelineExperiments;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Fresco under Robolectric has no native libraries (see {@link ShadowSoLoader}): its pipeline runs with native code
 * disabled, keeping fetched pictures in Java memory instead of native memory chunks.
 */
@Implements(value = ImagePipelineExperiments.class, isInAndroidSdk = false)
public class ShadowImagePipelineExperiments {

    @Implementation
    public boolean isNativeCodeDisabled() {
        return true;
    }
}
