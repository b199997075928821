/*
 * Acts as an Html.TagHandler that runs only on the closing html tag. It then wraps every ImageSpan
 * already in the output with a ClickableSpan over the same range. A tap starts an ACTION_VIEW
 * intent on the image's source URI, using the handler's context.
 */
package com.dy.ebssdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import org.xml.sax.XMLReader;

/**
 * Makes the images of a question's text tappable: once the text is parsed, a tap on an image opens it.
 */
public class MyTagHandler implements Html.TagHandler {
    private final Context context;

    public MyTagHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Opening tags and all other tags return at once, so images become tappable only when the
        // text is wrapped in an html element.
        if (opening || !"html".equalsIgnoreCase(tag)) {
            return;
        }
        for (ImageSpan image : output.getSpans(0, output.length(), ImageSpan.class)) {
            final String src = image.getSource();
            // Images without a source get no tap action.
            if (src == null) {
                continue;
            }
            output.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(src)));
                }
            }, output.getSpanStart(image), output.getSpanEnd(image), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
