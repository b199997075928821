package com.dy.sdk.view.record;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Whether the app may record: asked of the system once, and again after resetRecordPermission (a new recorder
 * screen asks anew).
 */
class RecorderPermissionHelper {
    private static Boolean granted;

    static synchronized boolean hasRecordPermission(Context context) {
        if (granted == null) {
            granted = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return granted;
    }

    static synchronized void resetRecordPermission() {
        granted = null;
    }
}
