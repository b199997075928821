package com.dy.sdk.crosswalk;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * The Crosswalk engine's native library: where it is unpacked (app_libs/&lt;ABI&gt;/libxwalkcore.so), whether it is
 * there, and loading it.
 */
public class CrossWalkUtil {

    public static String getSoPath(Context context) {
        File dir = new File(context.getDir("libs", Context.MODE_PRIVATE), Build.CPU_ABI);
        return new File(dir, "libxwalkcore.so").getAbsolutePath();
    }

    public static boolean haveCrossWalk(Context context) {
        return new File(getSoPath(context)).isFile();
    }

    public static void loadSoFile(String path, Context context) {
        System.load(path);
    }
}
