package com.dy.photopicker.util.theme;

/** The picker in the program's green. */
public class GreenTheme extends BaseTheme {
}
