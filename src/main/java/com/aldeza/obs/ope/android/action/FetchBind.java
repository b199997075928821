/*
 * Copies values from a Bundle into the annotated fields of an activity (its Intent extras) or a
 * fragment (its arguments) by reflection. Each @BundleBind field takes the value stored under its
 * key, starting at the object's class and walking up its superclasses until one whose name starts
 * with "android.".
 */
package com.aldeza.obs.ope.android.action;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.aldeza.obs.ope.android.anno.BundleBind;

import java.lang.reflect.Field;

/**
 * Fills the @BundleBind fields of an activity from its Intent extras, or of a fragment from its
 * arguments.
 */
public class FetchBind {

    public static void bind(Object obj) {
        Bundle bundle = null;
        if (obj instanceof Activity) {
            bundle = ((Activity) obj).getIntent() != null ? ((Activity) obj).getIntent().getExtras() : null;
        } else if (obj instanceof Fragment) {
            bundle = ((Fragment) obj).getArguments();
        }
        // Any other object type, a missing Intent or absent extras leave every field untouched.
        if (bundle == null) {
            return;
        }
        // the fields of the object's own classes, up to the framework's
        for (Class<?> c = obj.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                BundleBind bind = field.getAnnotation(BundleBind.class);
                if (bind == null) {
                    continue;
                }
                Object value = bundle.get(bind.value());
                // A missing key and a stored null both give null, so the field keeps its current
                // value.
                if (value == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(obj, value);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    Log.e("FetchBind", "cannot set " + field + " from " + bind.value() + ": " + e);
                }
            }
        }
    }
}
