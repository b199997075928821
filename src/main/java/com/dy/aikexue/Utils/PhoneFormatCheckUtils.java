package com.dy.aikexue.Utils;

import java.util.regex.Pattern;

/**
 * Checks of a typed phone number.
 */
public class PhoneFormatCheckUtils {

    /** A mainland mobile number: 11 digits, 1 then 3 to 9. */
    public static boolean isPhoneLegal(String phone) {
        return phone != null && Pattern.matches("1[3-9]\\d{9}", phone);
    }
}
