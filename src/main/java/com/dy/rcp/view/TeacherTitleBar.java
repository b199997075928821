/*
 * Keeps a stack of title bar views and shows only the top one as its single child. push adds a
 * view, pop removes the top and shows the one beneath, and refreshStatus swaps the top entry in
 * place. The Status values choose a new main bar, a new custom bar, or a repeat of the current
 * top. Every change clears all children before adding the new top, and the stack starts with one
 * main bar.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;

public class TeacherTitleBar extends FrameLayout {
    private View currentTitleBar;
    private List<View> stackTitleBar;

    public TeacherTitleBar(Context context) {
        super(context);
        init();
    }

    public TeacherTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TeacherTitleBar(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The inflated layout is added here but is dropped by the first refresh, push or pop,
        // since those remove all children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_teacher_title, this);
        stackTitleBar = new ArrayList<View>();
        if (currentTitleBar == null) {
            currentTitleBar = new TitleBarMain(getContext());
            addView(currentTitleBar);
            stackTitleBar.add(currentTitleBar);
        }
    }

    /**
     * 刷新titlebar
     */
    public void refreshStatus(final Status status) {
        // The stack never drops below one entry, so removing its top here always works; REPEAT
        // leaves both the stack and the children unchanged.
        switch (status) {
            case MAIN:
                removeAllViews();
                currentTitleBar = new TitleBarMain(getContext());
                addView(currentTitleBar);
                stackTitleBar.remove(stackTitleBar.size() - 1);
                stackTitleBar.add(currentTitleBar);
                break;
            case CUSTOM:
                removeAllViews();
                currentTitleBar = new TitleBarCustom(getContext());
                addView(currentTitleBar);
                stackTitleBar.remove(stackTitleBar.size() - 1);
                stackTitleBar.add(currentTitleBar);
                break;
            case REPEAT:
                break;
        }
        invalidate();
    }

    /**
     * Makes the given view the top entry; currentTitleBar keeps its earlier value, so
     * getCurrentTitleBar still returns the previous bar.
     */
    public void refreshStatus(final View view) {
        removeAllViews();
        addView(view);
        stackTitleBar.remove(stackTitleBar.size() - 1);
        stackTitleBar.add(view);
        invalidate();
    }

    public View getCurrentTitleBar() {
        return currentTitleBar;
    }


    public void push(final Status status) {
        switch (status) {
            case MAIN:
                removeAllViews();
                currentTitleBar = new TitleBarMain(getContext());
                addView(currentTitleBar);
                stackTitleBar.add(currentTitleBar);
                break;
            case CUSTOM:
                removeAllViews();
                currentTitleBar = new TitleBarCustom(getContext());
                addView(currentTitleBar);
                stackTitleBar.add(currentTitleBar);
                break;
            case REPEAT:
                removeAllViews();
                // Pushes the current top view a second time, so the stack holds the same view
                // twice and one pop leaves it on screen.
                addView(stackTitleBar.get(stackTitleBar.size() - 1));
                stackTitleBar.add(stackTitleBar.get(stackTitleBar.size() - 1));
                break;
        }
        invalidate();
    }


    public void push(final View view) {
        // As in the view overload of refreshStatus, currentTitleBar is not changed here.
        removeAllViews();
        stackTitleBar.add(view);
        addView(view);
        invalidate();
    }

    public void pop() {
        // keep at least one title bar so there is something to show after popping
        if (stackTitleBar.size() > 1) {
            removeAllViews();
            // With a main bar under a custom bar, pop leaves only the main bar and shows it.
            stackTitleBar.remove(stackTitleBar.size() - 1);
            currentTitleBar = stackTitleBar.get(stackTitleBar.size() - 1);
            addView(currentTitleBar);
            invalidate();
        }
    }

    public enum Status {
        MAIN, CUSTOM, REPEAT
    }
}
