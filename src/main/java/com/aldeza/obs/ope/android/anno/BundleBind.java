package com.aldeza.obs.ope.android.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field filled from the Intent extra (activity) or argument (fragment) of this key by
 * FetchBind.bind; without the key the field keeps its initial value.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BundleBind {
    String value();
}
