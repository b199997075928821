/*
 * Shows each question group of the given list as one padded TextView holding its name and question
 * count, such as "单选题（5题）".
 */
package com.dy.ebssdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.ebssdk.bean.QuestionGrps;

import java.util.List;

/**
 * The question groups of a paper: name and number of questions.
 */
public class QuestionTypeListAdapter extends BaseAdapter {
    private final Context context;
    private final List<QuestionGrps> groups;

    public QuestionTypeListAdapter(Context context, List<QuestionGrps> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView; otherwise a new one is made.
        TextView t = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        QuestionGrps g = groups.get(position);
        // A group whose question list is null counts as 0 questions instead of failing.
        t.setText(g.getName() + "（" + (g.getQuestions() == null ? 0 : g.getQuestions().size()) + "题）");
        t.setPadding(24, 24, 24, 24);
        return t;
    }
}
