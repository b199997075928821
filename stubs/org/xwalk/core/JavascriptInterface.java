package org.xwalk.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * STAND-IN for the Crosswalk web engine (org.xwalk.core, not served by any registry): a plain stand-in that hands
 * on to android.webkit.WebView; no Crosswalk engine behind it. Marks a method that page scripts may call.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavascriptInterface {
}
