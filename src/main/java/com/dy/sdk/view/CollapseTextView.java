/*
 * Wraps one TextView in the layout. A click anywhere on the layout flips the open flag and
 * switches the text's line limit between three and unlimited, so the shown height follows the
 * flag.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A description shown in three lines; a tap shows it whole, another folds it again.
 */
public class CollapseTextView extends LinearLayout {
    private static final int LINES = 3;
    private final TextView text;
    /**
     * Starts false, so the text first shows folded.
     */
    private boolean open;

    public CollapseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = new TextView(context);
        text.setMaxLines(LINES);
        addView(text);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                open = !open;
                // Integer.MAX_VALUE serves as no line limit.
                text.setMaxLines(open ? Integer.MAX_VALUE : LINES);
            }
        });
    }

    public void setHtmlDesc(String html) {
        text.setText(html == null ? "" : Html.fromHtml(html));
    }
}
