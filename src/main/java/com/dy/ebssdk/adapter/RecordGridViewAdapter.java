/*
 * Drives a grid with one cell per entry of the shared Paper.answerCard list. Each cell shows the
 * 1-based question number and is colored by the card's isAnswered flag. The grid picks up changed
 * flags only when it is redrawn, for example after notifyDataSetChanged or with a fresh adapter.
 */
package com.dy.ebssdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.ebssdk.bean.AnswerCard;
import com.dy.ebssdk.util.Paper;

/**
 * The answer card of the open paper as a grid of question numbers: answered ones on green.
 */
public class RecordGridViewAdapter extends BaseAdapter {
    private final Context context;

    public RecordGridViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return Paper.answerCard.size();
    }

    @Override
    public Object getItem(int position) {
        return Paper.answerCard.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView t = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        AnswerCard card = Paper.answerCard.get(position);
        // Position 0 shows "1", so numbers follow list order, not the card's qSeq.
        t.setText(String.valueOf(position + 1));
        t.setGravity(Gravity.CENTER);
        t.setPadding(0, 16, 0, 16);
        // Answered cells get white text on green; the others get dark gray text on light gray.
        t.setTextColor(card.isAnswered ? Color.WHITE : Color.DKGRAY);
        t.setBackgroundColor(card.isAnswered ? Color.rgb(0x3c, 0xb3, 0x71) : Color.rgb(0xee, 0xee, 0xee));
        return t;
    }
}
