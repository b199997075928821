/*
 * Method annotation kept at runtime, so reflection can read it from a method; it carries three
 * string attributes, and each has a default, so none has to be given.
 */
package com.aldeza.obs.retrofit.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Upload {
    String localPath() default "";

    String url() default "";

    String mark() default "";
}
