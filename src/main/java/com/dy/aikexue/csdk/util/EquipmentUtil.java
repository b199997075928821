/*
 * Treats a device as a tablet when it reports no phone radio, so any device without telephony
 * counts and a tablet with cellular support does not.
 */
package com.dy.aikexue.csdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class EquipmentUtil {

    /**
     * 判断是否pad
     * @param context
     * @return
     */
    public static boolean isPad(Context context){
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getPhoneType()== TelephonyManager.PHONE_TYPE_NONE){
            return true;
        }
        return false;
    }



}
