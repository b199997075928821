package com.dy.sdk.view;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dy.sdk.R;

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

    public void setTextHtml(String html) {
        setTextHtml(getContext(), html);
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

    /** Shows text, the first occurrence of part underlined ("underline") or in the accent colour ("foreground"). */
    public void setTextSpan(String text, String part, int size, String style) {
        SpannableString s = new SpannableString(text);
        int at = text.indexOf(part);
        if (at >= 0) {
            Object span = "underline".equals(style) ? new UnderlineSpan()
                    : new ForegroundColorSpan(getResources().getColor(R.color.green));
            s.setSpan(span, at, at + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setTextSize(size);
        setText(s);
    }

    /** The tappable part: its colour and underline; a tap does what a subclass's onClick does. */
    public static class SpanClickListener extends ClickableSpan {
        private final int color;
        private final boolean underLine;

        public SpanClickListener(int color, boolean underLine) {
            this.color = color;
            this.underLine = underLine;
        }

        @Override
        public void onClick(View widget) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(underLine);
        }
    }
}
