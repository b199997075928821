/*
 * Backs the blank rows of one fill-in question with the caller's answers list, which is written in
 * place as the user types. In read-only mode each row is a plain TextView with a "(n) " label.
 * Otherwise each row is an EditText carrying the label as its hint. Every edit updates the list,
 * recomputes the question's isAnswered flag in Paper.answerCard, and broadcasts the changed card
 * index on Paper.RecordItemBroadcastReceiver.
 */
package com.dy.ebssdk.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.dy.ebssdk.util.Paper;

import java.util.List;

/**
 * The blanks of a fill-in question: one row per blank. Read only it shows the answers; otherwise each row edits
 * its blank of the answer card (question index, from 1), which counts as answered once every blank is filled.
 */
public class QuestionBlankAdapter extends BaseAdapter {
    private final Context context;
    /**
     * 1-based question number; the card lookup and the broadcast extra both use index - 1.
     */
    private final int index;
    private final List<String> answers;
    private final boolean readOnly;

    public QuestionBlankAdapter(Context context, int index, List<String> answers, boolean readOnly) {
        this.context = context;
        this.index = index;
        this.answers = answers;
        this.readOnly = readOnly;
    }

    @Override
    public int getCount() {
        return answers.size();
    }

    @Override
    public Object getItem(int position) {
        return answers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String label = "(" + (position + 1) + ") ";
        if (readOnly) {
            TextView t = new TextView(context);
            t.setText(label + answers.get(position));
            return t;
        }
        // A new EditText is built on every call and convertView is ignored, so a watcher is never
        // attached twice to one view.
        EditText e = new EditText(context);
        e.setHint(label);
        e.setText(answers.get(position));
        e.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed text is stored, so a blank holding only spaces counts as empty.
                answers.set(position, s.toString().trim());
                // The question counts as answered only if every blank is non-empty: answers ["a",
                // ""] make the flag false.
                boolean all = true;
                for (String a : answers) {
                    all &= a != null && a.length() > 0;
                }
                Paper.answerCard.get(index - 1).isAnswered = all;
                Intent intent = new Intent(Paper.RecordItemBroadcastReceiver);
                // The 0-based card index is sent as a string.
                intent.putExtra("answerIndex", String.valueOf(index - 1));
                context.sendBroadcast(intent);
            }
        });
        return e;
    }
}
