/*
 * Shows non-cancelable confirmation dialogs for an answer sheet and, depending on an operation
 * string, wires their buttons to save, submit or restore answers. Save and submit turn the shared
 * static Paper.answerCard into JSON through getUserAnswerData, show a KXDialog progress dialog and
 * POST the token, that JSON and Paper.ansId. The shared subAnsback callback then closes the
 * progress dialog and, by the server's reply, opens RemarkingActivity or ReportActivity, or just
 * finishes the activity. Sync copies the list given to setUserAnswerList back into
 * Paper.answerCard, and isHasNewAnswer compares answerCard with Paper.userAnswers to decide
 * whether anything needs saving.
 */
package com.dy.ebssdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.dy.ebssdk.R;
import com.dy.ebssdk.activity.RemarkingActivity;
import com.dy.ebssdk.activity.ReportActivity;
import com.dy.ebssdk.bean.AnswerCard;
import com.dy.ebssdk.bean.UserAnswer;
import com.dy.ebssdk.config.ConfigForQP;
import com.dy.ebssdk.util.Paper;
import com.dy.ebssdk.util.Tools;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

public class MyDialog {
    /**
     * Activity used for toasts and for starting the next screen; it is finished after a successful
     * save or submit, or when save or submit is cancelled.
     */
    private Activity context;
    /**
     * Operation keys compared with equals in the builder; any other value, null included, keeps
     * the caller's own buttons.
     */
    public static final String SAVE_USER_ANSWER = "save_user_answer";
    public static final String SUBMIT_USER_ANSWER = "submit_user_answer";
    public static final String SYNC_USER_ANSWER = "sync_user_answer";
    /**
     * Created only when a save or submit button is clicked, so it stays null until then; every
     * dismissal checks for null first.
     */
    private KXDialog progressDialog;
    /**
     * Read only when the sync button is clicked, so it may be set after the dialog is already
     * shown; null at that moment gives a network-error toast instead of a sync.
     */
    private List<UserAnswer> userAnswerList;

    /**
     * The dialog is built and shown at once and ignores back presses and outside touches, so only
     * its two buttons can close it.
     */
    public MyDialog(Activity context, String title, String msg, DialogInterface.OnClickListener posListener, String operation) {
        this.context = context;
        MyDialogBuilder builder = new MyDialogBuilder(context, title, msg, posListener, operation);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * With no recognised operation the two listeners are null, so each button only closes the
     * dialog.
     */
    public MyDialog(Activity context, String title, String msg, String posText,
                    String negText, String operation) {
        this.context = context;
        MyDialogBuilder builder = new MyDialogBuilder(context, title, msg, posText, negText, operation);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void setUserAnswerList(List<UserAnswer> userAnswerList) {
        this.userAnswerList = userAnswerList;
    }

    protected class MyDialogBuilder extends AlertDialog.Builder {

        public MyDialogBuilder(Activity context, String title, String msg, DialogInterface.OnClickListener posListener, String operation) {
            // Default labels are 确定 and 取消; the negative button gets no listener.
            this(context, title, msg, "确定", posListener, "取消", null, operation);
        }

        public MyDialogBuilder(Activity context, String title, String msg, String posText, String negText, String operation) {
            this(context, title, msg, posText, null, negText, null, operation);
        }


        public MyDialogBuilder(final Activity context, String title, String msg, String posiText,
                               DialogInterface.OnClickListener posListener, String negText,
                               DialogInterface.OnClickListener negListener, String operation) {
            super(context);
            // Points the HTTP helper's static context at this activity before any button can post
            // through H.doPost.
            H.CTX = context;
            setTitle(title);
            setMessage(msg);
            // For the three known operations posListener and negListener are ignored and the
            // operation's own listeners are installed.
            if (SAVE_USER_ANSWER.equals(operation)) {
                saveUserAnswerListener(context, posiText, negText);
            } else if (SUBMIT_USER_ANSWER.equals(operation)) {
                submitUserAnswerListener(context, posiText, negText);
            } else if (SYNC_USER_ANSWER.equals(operation)) {
                syncUserAnswerListener(posiText, negText);
            } else {
                this.setPositiveButton(posiText, posListener);
                this.setNegativeButton(negText, negListener);
            }
        }

        /**
         * 答案保存监听器
         *
         * @param context  上下文
         * @param posiText "保存"按钮文字
         * @param negText  "取消"按钮文字
         */
        public void saveUserAnswerListener(final Activity context, String posiText, String negText) {
            this.setPositiveButton(posiText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // false selects save rules, under which a type 35 card keeps its
                            // answers only if at least one entry is non-empty.
                            String data = getUserAnswerData(false);
                            progressDialog = new KXDialog(context, context.getString(R.string.ebs_progress_save_msg), false, false);
                            progressDialog.show();
                            List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
                            pairs.add(new BasicNameValuePair("token", Dysso.getToken()));
                            pairs.add(new BasicNameValuePair("a", data));
                            pairs.add(new BasicNameValuePair("aId", String.valueOf(Paper.ansId)));
                            // The same subAnsback handles both the save and the submit reply.
                            H.doPost(ConfigForQP.saveAnswerUrl(), pairs, subAnsback);
                        }
                    });
            this.setNegativeButton(negText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Cancelling leaves the screen without saving anything.
                            context.finish();
                        }
                    }
            );
        }

        /**
         * 答案提交监听器
         *
         * @param context  上下文
         * @param posiText "确定"按钮文字
         * @param negText  "取消"按钮文字
         */
        public void submitUserAnswerListener(final Activity context, String posiText, String negText) {
            this.setPositiveButton(posiText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // true selects submit rules, under which type 35 answers are sent as
                            // they are, even when every blank is empty.
                            String data = getUserAnswerData(true);
                            progressDialog = new KXDialog(context, context.getString(R.string.ebs_progress_submit_msg), false, false);
                            progressDialog.show();
                            List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
                            pairs.add(new BasicNameValuePair("token", Dysso.getToken()));
                            pairs.add(new BasicNameValuePair("a", data));
                            pairs.add(new BasicNameValuePair("aId", String.valueOf(Paper.ansId)));
                            H.doPost(ConfigForQP.subAnswer(), pairs, subAnsback);
                        }
                    });
            this.setNegativeButton(negText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            context.finish();
                        }
                    }
            );
        }

        /**
         * 同步用户答案监听器
         *
         * @param posiText "确定"按钮文字
         * @param negText  "取消"按钮文字
         */
        public void syncUserAnswerListener(final String posiText, String negText) {
            this.setPositiveButton(posiText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (userAnswerList != null) {
                                // The success toast follows the sync with no further check; an
                                // exception in syncUserAnswer would stop before it.
                                syncUserAnswer(userAnswerList);
                                Tools.toastLong(context, context.getString(R.string.ebs_toast_sync_useranswer_success));
                            } else {
                                Tools.toastLong(context, context.getString(R.string.ebs_error_net));
                            }
                        }
                    });
            this.setNegativeButton(negText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            );
        }
    }

    /**
     * Builds one UserAnswer per card, in answerCard order, with the sequence, question id and
     * trimmed group id, then fills aItem by question type and returns the list as Gson JSON. Type
     * 20 sends the Tools.sort result of the answers as a single element, other non-35 types send
     * the answer list unchanged, and any card whose answer list is empty is marked right = -1.
     */
    public static String getUserAnswerData(boolean isSubmit) {
        List<AnswerCard> answerCard = Paper.answerCard;
        List<UserAnswer> userAnswers = new ArrayList<UserAnswer>();
        for (int k = 0; k < answerCard.size(); k++) {
            AnswerCard card = answerCard.get(k);
            UserAnswer user = new UserAnswer();
            user.setSeq(String.valueOf(card.getqSeq()));
            user.setqId(card.getQid());
            // A null group id throws here and aborts the whole serialisation.
            user.setqGrp(card.getGid().trim());
            userAnswers.add(user);
            if (card.getqType() == 20) {
                List<String> list = new ArrayList<String>();
                String sortStr = Tools.sort(card.getAnswerList());
                Log.e("MyDialog——sortStr", sortStr + "");
                // A null or empty sort result leaves aItem unset, so nothing is sent for that
                // card's answer.
                if (sortStr != null && !"".equals(sortStr)) {
                    list.add(sortStr);
                    user.setaItem(list);
                }
            } else if (card.getqType() == 35) {
                if (isSubmit) {
                    user.setaItem(card.getAnswerList());
                } else {
                    // Sets aItem to the whole list once for each non-empty entry, which gives the
                    // same result as setting it once; for example ["", "x"] is kept, while ["",
                    // ""] leaves aItem unset.
                    for (int i = 0; i < card.getAnswerList().size(); i++) {
                        if (card.getAnswerList().get(i).length() > 0) {
                            user.setaItem(card.getAnswerList());
                        }
                    }
                }

            } else {
                user.setaItem(card.getAnswerList());
            }
            // Applies to every type, so an unanswered card is marked -1 even after its aItem was
            // set to the empty list.
            if (card.getAnswerList().size() < 1) {
                user.setRight(-1);
            }
        }
        Gson gson = new Gson();
        String item = gson.toJson(userAnswers);
        return item;
    }

    /**
     * Parses the reply as JSON; a non-zero code shows the server's msg and leaves the activity
     * open for another try. With code 0, data REMARKING opens RemarkingActivity, REMARKED opens
     * ReportActivity, and any other value toasts 保存成功 and finishes. A missing code or data field
     * throws JSONException out of onSuccess.
     */
    public HCallback.HCacheCallback subAnsback = new HCallback.HCacheCallback() {

        @Override
        public void onSuccess(CBase ca, HResp resp, String s) throws Exception {
            JSONObject json = new JSONObject(s);
            Log.i("AAAAA", "subAnsback:" + s);
            if (json.getInt("code") != 0) {
                Tools.toastLong(context, json.getString("msg").toString());
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } else {
                if (json.getString("data").equals("REMARKING")) {
                    Tools.toastLong(context, context.getString(R.string.ebs_toast_remarking_text));
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Intent intent = new Intent();
                    // The callback's context is the same activity, but these flags start the next
                    // screen in a new task and keep it out of the recents list.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.setClass(context, RemarkingActivity.class);
                    context.startActivity(intent);
                    // Finishing after the start removes the answer screen, so back does not return
                    // to it.
                    context.finish();
                } else if (json.getString("data").equals("REMARKED")) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.setClass(context, ReportActivity.class);
                    context.startActivity(intent);
                    context.finish();

                } else {
                    Tools.toastLong(context, "保存成功");
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    context.finish();
                }


            }
        }


        @Override
        public void onError(CBase ca, String s, Throwable thr) throws Exception {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Tools.toastLong(context, context.getString(R.string.ebs_error_net));
        }
    };

    /**
     * 将用户答案数据重新赋值给AnswerCard
     *
     * @param userAnswerList 用户答案
     */
    public static void syncUserAnswer(List<UserAnswer> userAnswerList) {
        for (int x = 0; x < Paper.answerCard.size(); x++) {
            AnswerCard card = Paper.answerCard.get(x);
            UserAnswer userAnswer = userAnswerList.get(x);
            card.setScore(userAnswerList.get(x).getScore());
            if (card.getqType() == 35 || card.getqType() == 40) {
                card.setAnswerList(userAnswer.getBlankUserAns());
            } else if (card.getqType() == 20) {
                card.setAnswerList(userAnswer.getCheckAns());
            } else {
                card.setAnswerList(userAnswer.getUserAns());
            }
            // isAnswered is only ever set to true here and never cleared; a null aItem throws.
            if (userAnswer.getaItem().size() > 0) {
                card.isAnswered = true;
            }
        }
    }

    /**
     * 将AnswerCard与用户答案比较，若有新答案，返回true
     *
     * @return 是否要保存
     */
    public static boolean isHasNewAnswer() {
        try {
            boolean z;
            if (Paper.Model == Paper.MODEL.ANALYSIS) return false;
            for (int i = 0; i < Paper.answerCard.size(); i++) {
                // This checks whether the saved list is empty, not the entry for card i, so one
                // branch is used for every card.
                if (Paper.userAnswers.size() < 1) {
                    if (Paper.answerCard.get(i).getAnswerList().size() > 0) {
                        for (int x = 0; x < Paper.answerCard.get(i).getAnswerList().size(); x++) {
                            if (Paper.answerCard.get(i).getAnswerList().get(x).trim().length() > 0) {
                                return true;
                            }
                        }
                    }
                } else {
                    // Assumes userAnswers is at least as long as answerCard; a shorter list
                    // throws, and the catch below turns that into false.
                    List<String> aItem = Paper.userAnswers.get(i).getaItem();
                    List<String> answerlist = Paper.answerCard.get(i).getAnswerList();
                    // A saved non-empty answer with an empty current list means the answer was
                    // removed, which counts as a change.
                    if (aItem.size() > 0) {
                        if (answerlist.size() > 0) {
                            if (answerlist.size() != aItem.size()) {
                                return true;
                            } else {
                                for (int j = 0; j < answerlist.size(); j++) {
                                    String oldUserAnswer = aItem.get(j);
                                    String newUserAnswer = answerlist.get(j);
                                    if (!oldUserAnswer.equals(newUserAnswer)) {
                                        return true;
                                    }
                                }
                            }

                        } else {
                            return true;
                        }
                    } else {
                        // With no saved answer, whitespace-only entries are not counted as new.
                        if (answerlist.size() > 0) {
                            for (int a = 0; a < answerlist.size(); a++) {
                                if (answerlist.get(a).trim().length() > 0) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            z = false;
            return z;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
