package com.dy.rcp.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dy.rcp.activity.TeacherMainActivity;

/**
 * Base for fragments hosted by TeacherMainActivity: subclasses supply a layout id, a view lookup
 * and data setup, and the base calls them in a fixed order.
 */
public abstract class FragmentTeacherBase extends Fragment {
    protected TeacherMainActivity activity;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (TeacherMainActivity) getActivity();
        findView();
        initData(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        // A layout id of 0 skips inflation and falls back to Fragment's default view.
        if (setLayout() == 0) {
            view = super.onCreateView(inflater, container, savedInstanceState);
        } else {
            super.onCreateView(inflater, container, savedInstanceState);
            // The container supplies layout params only; attachToRoot is false because the
            // fragment manager attaches the view itself.
            view = inflater.inflate(setLayout(), container, false);

        }
        return view;
    }

    protected <T extends View> T findViewByID(int id) {
        return getView().findViewById(id);
    }

    /**
     * push and pop rely on activity, which is set only once onActivityCreated has run.
     */
    protected void push(final Fragment fragment) {
        activity.push(fragment);
    }

    protected void pop() {
        activity.pop();
    }

    protected TeacherMainActivity getActivityOfFragments() {
        return activity;
    }

    protected abstract void findView();

    protected abstract int setLayout();

    protected abstract void initData(Bundle savedInstanceState);
}
