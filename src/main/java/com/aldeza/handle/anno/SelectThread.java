package com.aldeza.handle.anno;

import com.aldeza.handle.bean.ThreadMode;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The thread a @Mark method runs on. Without it the method runs on the poster's thread.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SelectThread {
    ThreadMode value();
}
