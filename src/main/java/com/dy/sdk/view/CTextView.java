package com.dy.sdk.view;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView for HTML text and for text with a tappable part.
 */
public class CTextView extends TextView {

    public CTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextHtml(Context ctx, String html) {
        setText(html == null ? "" : Html.fromHtml(html));
    }

    /** Shows text, the first occurrence of part styled and tapped through span; size in sp. */
    public void setTextSpan(String text, String part, SpanClickListener span, int size) {
        SpannableString s = new SpannableString(text);
        int at = text.indexOf(part);
        if (at >= 0) {
            s.setSpan(span, at, at + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setTextSize(size);
        setText(s);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** The tappable part: its colour and underline. */
    public abstract static class SpanClickListener extends ClickableSpan {
        private final int color;
        private final boolean underLine;

        public SpanClickListener(int color, boolean underLine) {
            this.color = color;
            this.underLine = underLine;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(underLine);
        }
    }
}
