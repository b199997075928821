/*
 * Lists the question groups of the shared Paper state, one TextView row per group. Each row shows
 * the group's name, then the 1-based numbers of that group's questions in Paper.answerCard, with ✓
 * after each answered one. Rows are matched to cards by comparing the group name with each card's
 * gType, so both static lists must be filled before the list is shown.
 */
package com.dy.ebssdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.ebssdk.bean.AnswerCard;
import com.dy.ebssdk.bean.QuestionGrps;
import com.dy.ebssdk.util.Paper;

/**
 * The answer card by group: each group's name and its question numbers, answered ones marked ✓.
 */
public class AnswerCardListAdapter extends BaseAdapter {
    private final Context context;

    public AnswerCardListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return Paper.questionGrps.size();
    }

    @Override
    public Object getItem(int position) {
        return Paper.questionGrps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView t = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        QuestionGrps g = Paper.questionGrps.get(position);
        StringBuilder sb = new StringBuilder(g.getName()).append('\n');
        for (int i = 0; i < Paper.answerCard.size(); i++) {
            AnswerCard card = Paper.answerCard.get(i);
            // Cards are scanned in list order. If cards 3 and 4 belong to 单选题 and only 3 is
            // answered, the text builds as "单选题\n3✓ 4 ", and the trim below drops the trailing
            // space.
            if (g.getName() != null && g.getName().equals(card.gType)) {
                sb.append(i + 1).append(card.isAnswered ? "✓ " : " ");
            }
        }
        t.setText(sb.toString().trim());
        t.setPadding(24, 16, 24, 16);
        return t;
    }
}
