/*
 * The constructor is private, so dialogs come only from the builders. A builder collects title,
 * content and button settings. Its build creates the dialog, body() puts the title and content
 * into a vertical layout, sets that layout as the dialog's content and returns it, and the buttons
 * are appended below. Every button made by button() runs its listener, if any, and then dismisses
 * the dialog. Only TwoButtonBuilder sets the cancel flags; the one-button build leaves Dialog's
 * defaults.
 */
package com.dy.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.sdk.listener.OnDialogButtonClickListener;

/**
 * A dialog with a title, an optional content view and one (confirm) or two (cancel, right) buttons, made by its
 * builders.
 */
public class CommonDialog extends Dialog {

    private CommonDialog(Context context) {
        super(context);
        // Window features must be requested before content is set, and body() sets the content
        // later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** A dialog with one button that closes it. */
    public static class OneButtonBuilder {
        protected final Context context;
        protected String title;
        protected View content;

        public OneButtonBuilder(Context context) {
            this.context = context;
        }

        public OneButtonBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public OneButtonBuilder setContentView(View content) {
            this.content = content;
            return this;
        }

        public CommonDialog build() {
            final CommonDialog d = new CommonDialog(context);
            LinearLayout layout = body(d);
            // The single button has no listener, so a tap only closes the dialog.
            layout.addView(button(d, "确定", null));
            return d;
        }

        /**
         * The title, when set, comes first at 18 sp, then the content. The layout is returned
         * after it becomes the dialog's content, so buttons the caller adds land last and still
         * show.
         */
        protected LinearLayout body(CommonDialog d) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(32, 32, 32, 16);
            if (title != null) {
                TextView t = new TextView(context);
                t.setText(title);
                t.setTextSize(18);
                layout.addView(t);
            }
            if (content != null) {
                layout.addView(content);
            }
            d.setContentView(layout);
            return layout;
        }

        protected Button button(final CommonDialog d, String text, final OnDialogButtonClickListener l) {
            Button b = new Button(context);
            b.setText(text);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs first, while the dialog is still showing, and the dialog
                    // is dismissed after it returns.
                    if (l != null) {
                        l.onDialogButtonClick(v);
                    }
                    d.dismiss();
                }
            });
            return b;
        }
    }

    /** A dialog with a left (cancel) button, none when its text is null, and a right button. */
    public static class TwoButtonBuilder extends OneButtonBuilder {
        /**
         * Default button texts. Setting the left text to null leaves out the left button; the
         * right button is always added.
         */
        private String leftText = "取消";
        private OnDialogButtonClickListener leftListener;
        private String rightText = "确定";
        private OnDialogButtonClickListener rightListener;
        /**
         * Both flags default to true, so the dialog closes on back and on an outside touch unless
         * a setter turns that off.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public TwoButtonBuilder(Context context) {
            super(context);
        }

        /**
         * These overrides return TwoButtonBuilder, so a chain can go on with the two-button
         * setters after setTitle or setContentView.
         */
        @Override
        public TwoButtonBuilder setTitle(String title) {
            super.setTitle(title);
            return this;
        }

        @Override
        public TwoButtonBuilder setContentView(View content) {
            super.setContentView(content);
            return this;
        }

        /** The content: a text. */
        public TwoButtonBuilder setContentText(String text) {
            // A new TextView is made on each call, and it replaces any content set before.
            TextView t = new TextView(context);
            t.setText(text);
            t.setPadding(0, 24, 0, 24);
            return setContentView(t);
        }

        public TwoButtonBuilder setLeftButtonText(String text) {
            leftText = text;
            return this;
        }

        public TwoButtonBuilder setLeftClickListener(OnDialogButtonClickListener l) {
            leftListener = l;
            return this;
        }

        public TwoButtonBuilder setIsCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public TwoButtonBuilder setIsCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public TwoButtonBuilder setRightButtonText(String text) {
            rightText = text;
            return this;
        }

        public TwoButtonBuilder setRightClickListener(OnDialogButtonClickListener l) {
            rightListener = l;
            return this;
        }

        @Override
        public CommonDialog build() {
            // Doesn't call the parent build, so the single confirm button isn't added; this row
            // takes its place.
            CommonDialog d = new CommonDialog(context);
            // A LinearLayout is horizontal by default, so the left button sits before the right
            // one in a row.
            LinearLayout buttons = new LinearLayout(context);
            if (leftText != null) {
                buttons.addView(button(d, leftText, leftListener));
            }
            buttons.addView(button(d, rightText, rightListener));
            // body() adds the title and content first, so the button row ends up below them.
            body(d).addView(buttons);
            d.setCancelable(cancelable);
            d.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return d;
        }
    }
}
