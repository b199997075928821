package com.dy.sso.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login's role flags, kept in the preferences "dy_sso": whether the user is a teacher, a help teacher, and
 * whether the app runs as the teacher's.
 */
public class SpUtil {
    private static final String SP = "dy_sso";

    private static SharedPreferences sp(Context ctx) {
        return ctx.getSharedPreferences(SP, Context.MODE_PRIVATE);
    }

    private static void put(Context ctx, String key, boolean value) {
        sp(ctx).edit().putBoolean(key, value).commit();
    }

    public static boolean isLoginByTeacher(Context ctx) {
        return sp(ctx).getBoolean("IsLoginByTeacher", false);
    }

    public static void setIsLoginByTeacher(Context ctx, boolean value) {
        put(ctx, "IsLoginByTeacher", value);
    }

    public static boolean isTeacher(Context ctx) {
        return sp(ctx).getBoolean("IsTeacher", false);
    }

    public static void setIsTeacher(Context ctx, boolean value) {
        put(ctx, "IsTeacher", value);
    }

    public static boolean isHelpTeacher(Context ctx) {
        return sp(ctx).getBoolean("IsHelpTeacher", false);
    }

    public static void setIsHelpTeacher(Context ctx, boolean value) {
        put(ctx, "IsHelpTeacher", value);
    }
}
