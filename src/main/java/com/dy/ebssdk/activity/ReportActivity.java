package com.dy.ebssdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dy.ebssdk.bean.AnswerCard;
import com.dy.ebssdk.util.Paper;

/**
 * The report of a marked paper: its title, how many questions were right, and each question's result (its answer
 * checked against the right answer).
 */
public class ReportActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int right = 0;
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < Paper.answerCard.size(); i++) {
            AnswerCard card = Paper.answerCard.get(i);
            // checked here, as a paper just submitted holds the answers given since its cards were made
            boolean isRight = card.getqType() == Paper.QuestionType.TYPE_FILL || card.getqType() == Paper.QuestionType.TYPE_SHORT
                    ? Paper.RightBlankAnsC(card.getAnswerList(), card.getRanswerList())
                    : Paper.RightNormAnsC(card.getAnswerList(), card.getRanswerList());
            if (isRight) {
                right++;
            }
            rows.append(i + 1).append(". ").append(isRight ? "正确" : card.isAnswered ? "错误" : "未作答")
                    .append('\n');
        }
        TextView text = new TextView(this);
        text.setText(Paper.paperTitle + "\n答对 " + right + " / " + Paper.answerCard.size() + " 题\n\n" + rows);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
