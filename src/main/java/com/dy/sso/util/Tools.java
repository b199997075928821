package com.dy.sso.util;

import java.util.regex.Pattern;

/**
 * Checks of what a user types when registering or authenticating.
 */
public class Tools {

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isMobileNO(String s) {
        return s != null && Pattern.matches("1\\d{10}", s);
    }

    /** A mobile number of a known carrier range (13x, 14x, 15x, 17x, 18x). */
    public static boolean isRightMobilePhoe(String s) {
        return s != null && Pattern.matches("1[34578]\\d{9}", s);
    }

    public static boolean isValidEmail(String s) {
        return s != null && Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", s);
    }
}
