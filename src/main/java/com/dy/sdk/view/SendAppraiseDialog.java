/*
 * Builds its own vertical layout of title, five-star bar, text field and send button. Before
 * showing it, the host may call setText and setUpdateId to load an earlier appraisal. A tap on the
 * button sends a GET to the appraise API, adding id and cid only when an earlier appraisal id was
 * given. A reply with code 0 keeps the text, closes the dialog and sends the local broadcast; any
 * other code or a network error only shows a toast and leaves the dialog open.
 */
package com.dy.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dy.sdk.utils.CToastUtil;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * The appraisal of a live course: a score of 1 to 5 stars and a text, sent to the appraise server (as a new
 * appraisal, or as a change of the user's earlier one). Once it is kept, "sendAppraiseBroadcast" goes out and
 * getContent gives the text.
 */
public class SendAppraiseDialog extends Dialog implements View.OnClickListener {
    public static final String ACTION_SEND_APPRAISE = "sendAppraiseBroadcast";
    private final String liveId;
    private final String address;
    private final String token;
    private final String uid;
    private final RatingBar ratingBar;
    private final EditText editText;
    private final Button sendBtn;
    /**
     * Null means a new appraisal. Once set, the request carries it as id and contentId as cid.
     */
    private String appraiseId;
    private String contentId;
    /**
     * Set only after the server accepts, so a failed send leaves getContent as it was.
     */
    private String content;

    public SendAppraiseDialog(Activity activity, String liveId, String address, String token, String uid) {
        super(activity);
        this.liveId = liveId;
        this.address = address;
        this.token = token;
        this.uid = uid;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        TextView title = new TextView(activity);
        title.setText("评价本次直播");
        layout.addView(title);
        ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        // A step of 1 keeps the rating whole, so the int cast in onClick loses nothing.
        ratingBar.setStepSize(1);
        layout.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        editText = new EditText(activity);
        editText.setHint("说说你的看法");
        layout.addView(editText);
        sendBtn = new Button(activity);
        sendBtn.setText("提交评价");
        sendBtn.setOnClickListener(this);
        layout.addView(sendBtn);
        setContentView(layout);
    }

    /** Shows an earlier appraisal: its score and text; isNew false marks it as one to change. */
    public void setText(int score, String text, boolean isNew) {
        ratingBar.setRating(score);
        editText.setText(text);
        // Only the button text changes here; whether a send changes an earlier appraisal depends
        // on setUpdateId, not on isNew.
        sendBtn.setText(isNew ? "提交评价" : "修改评价");
    }

    /** The ids of the earlier appraisal and of its text, which a send changes. */
    public void setUpdateId(String appraiseId, String contentId) {
        this.appraiseId = appraiseId;
        this.contentId = contentId;
    }

    /** The text of the appraisal kept, or null before one is. */
    public String getContent() {
        return content;
    }

    @Override
    public void onClick(View v) {
        final int vote = (int) ratingBar.getRating();
        final String text = editText.getText().toString().trim();
        // Zero stars means the user hasn't rated yet, so no request is made.
        if (vote < 1) {
            CToastUtil.toastShort(getContext(), "请先打分");
            return;
        }
        try {
            // Only the text is URL-encoded, because it is free input that may hold spaces, '&' or
            // Chinese; "a b" goes out as "a+b". The other values are put in as given.
            String url = address + "usr/api/appraise?token=" + token + "&type=live&tid=" + liveId + "&uid=" + uid
                    + "&vote=" + vote + "&text=" + URLEncoder.encode(text, "UTF-8")
                    + (appraiseId != null ? "&id=" + appraiseId + "&cid=" + contentId : "");
            H.doGet(url, new HCallback.HCacheCallback() {
                @Override
                public void onSuccess(CBase c, HResp res, String data) throws Exception {
                    // A body without a code field counts as a failure through the -1 default.
                    if (new JSONObject(data).optInt("code", -1) == 0) {
                        // This is the trimmed text read at tap time, not whatever the field holds
                        // when the reply arrives.
                        content = text;
                        dismiss();
                        // content is set before the broadcast, so a receiver can already read it
                        // through getContent.
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(ACTION_SEND_APPRAISE));
                        CToastUtil.toastShort(getContext(), "评价成功");
                    } else {
                        CToastUtil.toastShort(getContext(), "评价失败");
                    }
                }

                @Override
                public void onError(CBase c, String cache, Throwable err) throws Exception {
                    CToastUtil.toastShort(getContext(), "评价失败，请检查网络");
                }
            });
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch isn't expected
            // to run; it turns the checked exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
