package com.dy.test;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the start runners and tests do with a screen: let it run, read its texts, take its picture. */
public final class Screen {
    private Screen() {
    }

    /**
     * Runs the main looper for {@code millis} of real time, so that what the programs' background threads (HTTP
     * replies, downloads) post to it is handled, until {@code done} holds or the time is up.
     */
    public static boolean settle(long millis, java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done != null && done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return done == null;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Advances the program's clock, running the timers that fall due. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts of the shown TextViews (buttons and edit fields included), in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the shown TextViews under {@code root}, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /** The shown TextView (or button) under the activity's window whose text is {@code text}. */
    public static TextView viewWithText(Activity activity, String text) {
        return viewWithText(activity.getWindow().getDecorView(), text);
    }

    /** The shown TextView (or button) under {@code root} whose text is {@code text}. */
    public static TextView viewWithText(View root, String text) {
        List<TextView> found = new ArrayList<>();
        find(root, text, found);
        if (found.isEmpty()) {
            throw new AssertionError("no view shows " + text + ": " + texts(root));
        }
        return found.get(0);
    }

    /** Taps the view that shows {@code text}: the nearest of it and its parents that reacts to a tap. */
    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /**
     * Taps the view under {@code root} that shows {@code text}, as {@link #tap(Activity, String)} does; a view that a
     * user can't see, 0 px wide or high on the way to what reacts, can't be tapped. The screen is laid out first, as
     * it is when a user sees it.
     */
    public static void tap(View root, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View v = viewWithText(root, text);
        while (true) {
            if (v.getWidth() == 0 || v.getHeight() == 0) {
                throw new AssertionError(text + ": " + v + " is " + v.getWidth() + "x" + v.getHeight() + " px");
            }
            if (v.hasOnClickListeners() || !(v.getParent() instanceof View)) break;
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The text of the TextView {@code id}. */
    public static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    private static void find(View view, String text, List<TextView> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) find(group.getChildAt(i), text, found);
        }
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.toString().trim().length() > 0) texts.add(t.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Writes the window's picture, as laid out, to target/&lt;name&gt;.png (needs GraphicsMode NATIVE). */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
