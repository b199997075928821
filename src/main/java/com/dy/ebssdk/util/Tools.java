package com.dy.ebssdk.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helpers of the paper screens: toasts, sizes, times, answers and text lengths.
 */
public class Tools {

    public static void showToast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toastShort(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toastLong(Activity activity, String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    public static int dip2px(Context ctx, float dp) {
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A time in ms as "yyyy-MM-dd HH:mm". */
    public static String formatLong2String(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /** A time in ms given as text, as "yyyy-MM-dd HH:mm"; text that is no number is given back. */
    public static String formatLong2String2(String millis) {
        try {
            return formatLong2String(Long.parseLong(millis.trim()));
        } catch (RuntimeException e) {
            return millis;
        }
    }

    /** The choices of a multiple-choice answer in order, as one string: [C, A] gives "AC". */
    public static String sort(List<String> answers) {
        List<String> l = new ArrayList<String>(answers);
        Collections.sort(l);
        StringBuilder sb = new StringBuilder();
        for (String s : l) {
            sb.append(s);
        }
        return sb.toString();
    }

    public static boolean contains(List<String> list, String s) {
        return list != null && list.contains(s);
    }

    /** How often sub stands in s. */
    public static int getSubCount(String s, String sub) {
        int n = 0;
        for (int at = s.indexOf(sub); at >= 0; at = s.indexOf(sub, at + sub.length())) {
            n++;
        }
        return n;
    }

    /** The length of s counting a Chinese character as 1 and any other character as a half, rounded up. */
    public static long calculateLength(CharSequence s) {
        double len = 0;
        for (int i = 0; i < s.length(); i++) {
            len += s.charAt(i) < 128 ? 0.5 : 1;
        }
        return Math.round(Math.ceil(len));
    }

    /** Sets the list's height to that of all its rows. */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    public static void showOrHideSoftInput(boolean show, View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            imm.showSoftInput(view, 0);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
