/*
 * Feeds a ViewPager from a mixed item list. Entries that are already Fragments are returned as
 * they are. Each Question is wrapped in a new QuestionFragment, which gets the pager and the
 * question as the serializable "question" argument. Page titles come from the parallel types list,
 * which must be at least as long as items. setPrimaryItem records the shown page so callers can
 * reach it through getCurrentFragment.
 */
package com.dy.ebssdk.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.dy.ebssdk.bean.Question;
import com.dy.ebssdk.view.QuestionFragment;

import java.io.Serializable;
import java.util.List;

/**
 * The pages of a paper: a QuestionFragment per question (argument "question"), and the answer cards placed
 * between the groups; each page's title is its group name.
 */
public class QuestionListAdapter extends FragmentStatePagerAdapter {
    private final List<Object> items;
    private final ViewPager pager;
    private final List<String> types;
    /**
     * Null until the pager first sets a primary item.
     */
    private Fragment current;

    public QuestionListAdapter(FragmentManager fm, List<Object> items, ViewPager pager, List<String> types) {
        super(fm);
        this.items = items;
        this.pager = pager;
        this.types = types;
    }

    @Override
    public Fragment getItem(int position) {
        Object item = items.get(position);
        if (item instanceof Fragment) {
            return (Fragment) item;
        }
        QuestionFragment f = new QuestionFragment(pager);
        Bundle args = new Bundle();
        // An item that is neither a Fragment nor a Question fails this cast with
        // ClassCastException.
        args.putSerializable("question", (Serializable) (Question) item);
        f.setArguments(args);
        return f;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return types.get(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        current = (Fragment) object;
    }

    /** The page shown. */
    public Fragment getCurrentFragment() {
        return current;
    }
}
