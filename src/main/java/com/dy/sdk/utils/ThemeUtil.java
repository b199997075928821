package com.dy.sdk.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.dy.sdk.R;

/**
 * Drawables in the role's colour (blue for a teacher, green otherwise).
 */
public class ThemeUtil {

    /** A solid button: the role's colour, darker while pressed. */
    public static Drawable getButtonSolidSelectDrawable(Context context) {
        boolean teacher = StatusBarTool.isLoginByTeacher(context);
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(context.getResources().getColor(
                teacher ? R.color.color_blue_dark : R.color.color_font_green_dark)));
        d.addState(new int[]{}, new ColorDrawable(context.getResources().getColor(
                teacher ? R.color.color_blue_topBar : R.color.color_green_topBar)));
        return d;
    }
}
