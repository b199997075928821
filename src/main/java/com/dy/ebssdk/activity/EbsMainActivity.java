/*
 * Shows a paper's question-type groups and loads them in a fixed chain of requests. Ids read from
 * the launch intent go into static Paper fields. After the session check, an answer-record id is
 * requested if none was passed, then the paper, then its explanation data. The paper response
 * fills Paper.questionGrps. The explanation response then either opens the remarking progress
 * screen, or attaches analyses (and, for remarked papers, answers) to each question, builds the
 * answer card and fills the list. A Handler turns messages 0 and 1 into screen changes, but only
 * when the status field agrees.
 */
package com.dy.ebssdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.ebssdk.R;
import com.dy.ebssdk.adapter.QuestionTypeListAdapter;
import com.dy.ebssdk.bean.Analyze;
import com.dy.ebssdk.bean.ChkAnalyze;
import com.dy.ebssdk.bean.PaperInfo;
import com.dy.ebssdk.bean.Question;
import com.dy.ebssdk.bean.QuestionGrps;
import com.dy.ebssdk.bean.UserAnswer;
import com.dy.ebssdk.config.ConfigForQP;
import com.dy.ebssdk.util.Paper;
import com.dy.ebssdk.util.Tools;
import com.dy.ebssdk.view.MyDialog;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.jwf.hook.Hooks;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 *     作用描述  :   试卷详情页面／服务器加载页面
 * </pre>
 *
 */
public class EbsMainActivity extends Activity implements View.OnClickListener{
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    private MyDialog dialog;
    /**
     * Starts empty, is set from the STATUS extra and is overwritten by explainBack; the flow is
     * chosen by comparing it with Paper.StateType values. bundle.getString with a default keeps it
     * non-null.
     */
    private String status = "";
    /**
     * Static handle to the live instance, set in onCreate; onDestroy clears it only while it still
     * points to that instance.
     */
    public static Activity ebsActivity = null;//当前答题页面实例

    /**
     * Intent extra keys read by extraBundle; the paper, bank and p2b ids must be positive or the
     * activity closes.
     */
    public static final String PAPERID = "paperId";       //该试卷对应的id
    public static final String BANKID = "bankId";          //该试卷对应的题库id
    public static final String ANSWERID = "aid";             //答题记录Id
    public static final String STATUS = "status";       //试卷批阅状态
    public static final String ISSHOWEXPLAIN = "isShowExplain";//答案解析
    public static final String P2BID = "p2bId";   //试卷与科目之间关联 id
    public static final String SUBMITTIME = "submitTime";   //试卷提交时间

    private TextView paperTitle; //试卷名称
    private ListView questionGroup;//题型分组控件
    private ImageView paper_return_icon;


    private Bundle bundle = null;
    private LoadingDialog loadingDialog;//加载效果的旋转窗口
    private Gson gson;
    private Dysso sso;
    private String submitTime;
    public int useTest=0;//请求结果标记：成功为1，失败为-1

    /**
     * 根据批阅状态跳转页面
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0 && status.equals(Paper.StateType.REMARKED)) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.setClass(EbsMainActivity.this,
                        ReportActivity.class);
                startActivity(intent);

            } else if (msg.what == 1
                    && status.equals(Paper.StateType.REMARKING)) {
                Intent intent = new Intent();
                intent.setClass(EbsMainActivity.this,
                        RemarkingActivity.class);
                // Passes the submit time and full title to the remarking screen, since it shows no
                // data of its own from this screen.
                intent.putExtra("submitTime", submitTime);
                intent.putExtra("paperTitle", Paper.paperTitle);
                startActivity(intent);
                finish();
            }
        }

        ;
    };

    /**
     * 生命周期 　创建界面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebs_questiontype);
        ebsActivity = this;
        H.CTX = this;

        gson = new Gson();

        // On failure extraBundle has already shown a toast, so the activity just closes without
        // touching views or the network.
        boolean isSuccess = extraBundle();

        if (!isSuccess){
            finish();
        }else {
            //找控件
            paperTitle = (TextView) findViewById(R.id.paperTitle);
            questionGroup = (ListView) findViewById(R.id.questionGroup);
            paper_return_icon = (ImageView) findViewById(R.id.paper_return_icon);
            paper_return_icon.setOnClickListener(this);

            // Created once and reused by onNewIntent.
            if (sso == null) {
                sso = Dysso.createInstance(this);
            }

            // Registered before the first request so a code 301 reply from any request leads to a
            // new login.
            hook();

            getQuestionGroupHttp();
        }
    }

    /**
     * 解析Bundle
     */
    private boolean extraBundle(){
        // Returns false when the extras are missing or when paperId, bankId or p2bId is not
        // positive; getInt gives 0 for an absent key, so a missing id fails too. Only the first
        // failing check shows a toast. For example, paperId=12 with bankId absent gives one toast
        // and false.
        boolean isSuccess = true ;
        Intent intent = getIntent();
        bundle = intent.getExtras();
        if ( bundle == null ) {
            Tools.toastLong(this, getString(R.string.ebs_error_question_paper));
            isSuccess = false ;
        } else {
            Paper.paperId = bundle.getInt(PAPERID);
            Paper.bankId = bundle.getInt(BANKID);
            Paper.p2bId = bundle.getInt(P2BID);

            // ansId is not validated: 0 or less makes getQuestionGroupHttp ask the server for a
            // new answer record first.
            Paper.ansId = bundle.getInt(ANSWERID);

            Paper.isShowLookExplain = bundle.getBoolean(ISSHOWEXPLAIN,false);
            status = bundle.getString(STATUS, "");//试卷批阅状态
            submitTime = bundle.getString(SUBMITTIME);//传入试卷提交时间

            if ( Paper.paperId <= 0 ) {
                Tools.toastLong(this, getString(R.string.ebs_error_question_paper));
                isSuccess = false ;
            }
            else if ( Paper.bankId <= 0 ) {
                Tools.toastLong(this, getString(R.string.ebs_error_question_paper));
                isSuccess = false ;
            }
            else if ( Paper.p2bId <= 0 ) {
                Tools.toastLong(this, getString(R.string.ebs_error_question_paper));
                isSuccess = false ;
            }

        }

        return isSuccess ;
    }

    @Override
    public void onClick(View view) {
        // Same rule as onBackPressed: unsaved answers bring up the save prompt instead of closing.
        if (view.getId() == R.id.paper_return_icon) {
            if (MyDialog.isHasNewAnswer()) {
                saveUserAnswerRemind();
            }
            else {
                finish();
            }
        }
    }

    /**
     * Token无效，回调登录示例
     */
    private void hook() {
        // Reads the fourth hook argument as JSON text. Code 301 starts an SSO login whose callback
        // finishes this activity. Text that is not JSON, or has no code, is ignored, and the hook
        // always returns 0.
        Hooks.add(HCallback.HDataCallback.class, new Hooks.Hookable() {

            @Override
            public int onCall(Object[] args) {

                // Guards the args[3] access against shorter argument arrays.
                if (args.length >= 4) {
                    try {
                        JSONObject http = new JSONObject(args[3].toString());
                        int code = http.getInt("code");
                        if (code == 301) {
                            logger.info("token 无效，强行重新登录");
                            sso.login(EbsMainActivity.this, new SsoCallBack());
                        }

                    } catch (JSONException ignore) {
                    }
                }
                return 0;
            }

        });

    }

    /**
     * 请求题型分组数据
     */
    public void getQuestionGroupHttp() {

        // Without a valid session only the login starts; SsoCallBack then finishes the activity,
        // so this instance never loads the paper. With a session, ansId picks the chain: 0 or less
        // requests an answer id first, and getAidback then requests the paper; otherwise the paper
        // is requested at once.
        if (!sso.isSessionValid()) {
            sso.login(this, new SsoCallBack());
        } else {
            // initProgress must run before show because loadingDialog is null on the first call.
            initProgress("获取作答列表中，请稍等.....");
            loadingDialog.show();

            if ( Paper.ansId <= 0 ) {
                H.doGet(ConfigForQP.getAidUrl(), getAidback);
            } else {
                H.doGet(ConfigForQP.GetPaperUrl(), getPaperback);
            }

        }
    }

    /**
     * 获取service后台给到的aid
     */
    private HCallback.HCacheCallback getAidback = new HCallback.HCacheCallback() {
        // Reads the new answer-record id, stores it in Paper.ansId and only then requests the
        // paper. The body is parsed outside the try, so a body that is not JSON leaves the
        // callback as an exception.
        @Override
        public void onSuccess(CBase c, HResp res, String info)
                throws Exception {
            hideProgress();
            logger.info("getAidUrl data : {}",info);
            JSONObject http = new JSONObject(info);
            try {
                int code = http.getInt("code");//code：返回码，正确时为0；其它返回码表示错误，错误信息在msg中描述。
                if (code == 0) {
                    // Expects data to be an object, as in {"code":0,"data":{"id":57}}, which gives
                    // ansId 57.
                    Paper.ansId = http.getJSONObject("data").getInt("id");

                    logger.info("Paper.ansId is {}" , Paper.ansId);

                    initProgress(getString(R.string.ebs_progress_get_paper));
                    loadingDialog.show();

                    H.doGet(ConfigForQP.GetPaperUrl(), getPaperback);
                } else {
                    // A non-zero code shows the server message and stops the chain; no paper
                    // request is made.
                    showToast(http.getString("msg"));
                }
            }catch (Exception e){
                e.printStackTrace();
                // Fallback for data sent as a bare number: {"code":0,"data":57} makes
                // getJSONObject throw, and this branch still sets ansId to 57.
                if (http.getInt("code") == 0) {
                    Paper.ansId = http.getInt("data");

                    initProgress(getString(R.string.ebs_progress_get_paper));
                    loadingDialog.show();

                    H.doGet(ConfigForQP.GetPaperUrl(), getPaperback);
                } else {
                    showToast(getString(R.string.ebs_error_net));
                }
            }
        }

        @Override
        public void onError(CBase c, String cache, Throwable err)
                throws Exception {
            hideProgress();
            showToast(getString(R.string.ebs_error_net));
        }
    };

    /**
     * Handles the paper response: builds the question groups and picks the next step from status.
     * Any exception, such as a missing field, shows a format-error toast and closes the screen.
     */
    protected HCallback.HCacheCallback getPaperback = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase c, HResp res, String info)
                throws Exception {
            hideProgress();
            logger.info("请求试卷成功");

            logger.info("getPaperUrl data : {}",info);
            try {
                List<QuestionGrps> questionGrps = null;
                JSONObject http = new JSONObject(info);
                int code = http.getInt("code");
                if (code == 0) {
                    // The full name is kept in Paper.paperTitle, while the header shows at most 8
                    // characters plus "..."; a 10-character name shows its first 8 characters
                    // followed by "...".
                    PaperInfo paperInfo = gson.fromJson(http.getString("data"), PaperInfo.class);
                    // The ANSWER model adds one slot per group in convertStartIndex; explainBack
                    // switches remarked papers to ANALYSIS.
                    Paper.Model = Paper.MODEL.ANSWER;
                    //暴露试卷名称
                    Paper.paperTitle = paperInfo.getName();
                    //超长显示 ，替换成。。。

                    if (Paper.paperTitle.length()>8){
                        //超长的话改为点点
                        paperTitle.setText(Paper.paperTitle.substring(0,8)+"...");

                    }else {
                        paperTitle.setText(Paper.paperTitle);
                    }

                    // A null or empty group list shows a toast and closes the screen.
                    questionGrps = Paper.processQuestion(paperInfo.getqParse());
                    if (questionGrps != null && questionGrps.size()>=1) {
                        // Stored before the explanation request because explainBack matches
                        // analyses and answers against Paper.questionGrps.
                        Paper.questionGrps = questionGrps;
                        //如果是正在批阅的试卷跳转到批阅进度界面
                        if (status.equals(Paper.StateType.REMARKING)) {
                            // A paper under remarking skips the explanation request; status
                            // already matches, so the handler opens the remarking screen.
                            handler.sendEmptyMessage(1);
                        } else if (status.equals(Paper.StateType.REMARKED)) {
                            initProgress(getString(R.string.ebs_progress_get_explain));
                            loadingDialog.show();
                            H.doGet(ConfigForQP.getExplainUrl(), explainBack);
                        } else {

                            //查询是否有解析
                            H.doGet(ConfigForQP.getExplainUrl(), explainBack);
                        }

                    } else {
                        showToast(getString(R.string.ebs_error_null_paper));
                        finish();
                    }

                } else {
                    showToast(http.getString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e.getMessage());
                showToast(getString(R.string.ebs_error_server_data_format));
                finish();
            }
        }

        @Override
        public void onError(CBase c, String cache, Throwable err)
                throws Exception {
            hideProgress();
            showToast(getString(R.string.ebs_error_net));
        }
    };


    /**
     * 同步之前做过的答案
     */
    private void syncUserAnswer() {
        // Called only from explainBack, for papers that are neither remarking nor remarked; it
        // runs alongside the rest of explainBack's work.
        H.doGet(ConfigForQP.getUserAnswerUrl(), userAnswerBack);
    }

    /**
     * 加载同步原来答题答案
     */

    private HCallback.HCacheCallback userAnswerBack = new HCallback.HCacheCallback() {
        // Failure only marks -1 and hides the spinner; no toast is shown.
        @Override
        public void onError(CBase cBase, String info, Throwable throwable) throws Exception {
            useTest = -1;
            hideProgress();
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String info) throws Exception {
            useTest = 1;

            hideProgress();

            logger.info("syncUserAnswer data : {}",info);
            // Parsed outside the try, so a body that is not JSON leaves the callback as an
            // exception.
            JSONObject http = new JSONObject(info);
            try {
                int code = http.getInt("code");
                if (code == 0) {
                    String useAnswer =http.getString("data");
                    // Skips an empty data value or the text "null"; in that case no dialog is
                    // built and Paper.userAnswers keeps its old value.
                    if (useAnswer!=null&&!"".equals(useAnswer)&&!"null".equals(useAnswer)) {
                        Paper.userAnswers = gson.fromJson(http.getString("data"), new TypeToken<List<UserAnswer>>() {
                        }.getType());
                        // The dialog is tagged "sync_user_answer" and is given the parsed answers.
                        dialog = new MyDialog(EbsMainActivity.this, getString(R.string.ebs_dialog_title), getString(R.string.ebs_dialog_sync_useranswer_msg), getString(R.string.ebs_dialog_pos_text), getString(R.string.ebs_dialog_neg_text), "sync_user_answer");
                        dialog.setUserAnswerList(Paper.userAnswers);
                    }
                } else {
                    showToast(http.getString("msg"));
                }
            }catch (Exception e){
                e.printStackTrace();
                Log.e("EbsMain",getString(R.string.ebs_error_server_data_format));
            }
        }
    };

    /**
     * 请求试卷解析
     */
    public HCallback.HCacheCallback  explainBack = new HCallback.HCacheCallback (){
        // The data.status field decides the path. REMARKING updates status and submitTime and
        // sends message 1. Otherwise REMARKED switches to analysis mode, while any other status
        // starts the saved-answer sync. Then analyses are attached to questions, answers too when
        // the paper is remarked, the answer card is built and the list is filled, and message 0 is
        // sent.
        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            useTest = 1;

            hideProgress();
            logger.info("getExplainUrl data : {}",data);
            try {
                JSONObject http = new JSONObject(data);
                int code = http.getInt("code");
                if (code == 0) {
                    JSONObject json = http.getJSONObject("data");

                    String status_explain = json.getString("status");
                    //判断状态是正在批阅还是已阅
                    if (Paper.StateType.REMARKING.equals(status_explain)) {
                        status = Paper.StateType.REMARKING;
                        submitTime = Tools.formatLong2String2(json.getString("submitTime2"));

                        handler.sendEmptyMessage(1);

                    } else {
                        if (Paper.StateType.REMARKED.equals(status_explain)) {
                            status = Paper.StateType.REMARKED;
                            Paper.Model = Paper.MODEL.ANALYSIS;
                            // A remarked paper turns off the explain-view flag that came from the
                            // ISSHOWEXPLAIN extra.
                            Paper.isShowLookExplain = false;

                        }else {
                            //同步之前做过的答案
                            syncUserAnswer();
                        }
                        // Parses the same data object again, this time as ChkAnalyze, to get the
                        // analyses, answers and submit time.
                        ChkAnalyze chkAnalyze = gson.fromJson(http.getString("data"), new TypeToken<ChkAnalyze>(){}.getType());
                        submitTime = Tools.formatLong2String(chkAnalyze.getSubmitTime2());
                        //查看解析

                        List<QuestionGrps> questionGrps = Paper.questionGrps;
                        // Each analysis is matched by id against every question in every group. A
                        // question with no matching analysis is left unchanged; analysis id 7 over
                        // questions 5 and 7 sets only question 7.
                        for (int i=0;i<chkAnalyze.getAnalyze().size();i++){
                            Analyze analyze = chkAnalyze.getAnalyze().get(i);

                            for (int k=0; k<questionGrps.size();k++){
                                for (int j=0;j<questionGrps.get(k).getQuestions().size();j++){
                                    Question question = questionGrps.get(k).getQuestions().get(j);

                                    if (analyze.getId() == question.getId()){
                                        question.setAnalyze(analyze);
                                    }
                                }
                            }

                        }

                        //查看答案
                        if (Paper.StateType.REMARKED.equals(status)){
                            // Answers are attached only for remarked papers and only when the list
                            // is non-null and non-empty; each answer goes to questions whose id
                            // equals its qId.
                            if (chkAnalyze.getAnswer()!=null && chkAnalyze.getAnswer().size()>=1) {
                                for (int i=0;i<chkAnalyze.getAnswer().size();i++) {
                                    UserAnswer userAnswer = chkAnalyze.getAnswer().get(i);

                                    for (int k = 0; k < questionGrps.size(); k++) {
                                        for (int j = 0; j < questionGrps.get(k).getQuestions().size(); j++) {
                                            Question question = questionGrps.get(k).getQuestions().get(j);

                                            if (userAnswer.getqId() == question.getId()) {
                                                question.setAnswers(userAnswer);
                                            }
                                        }
                                    }
                                }
                            }

                        }

                        //确定答案卡
                        Paper.answerCard = Paper.makeAnswerCard(questionGrps);

                        // The list is filled only on this branch, so a remarking or failed
                        // response leaves it empty.
                        QuestionTypeListAdapter questionTypeListAdapter = new QuestionTypeListAdapter(EbsMainActivity.this, questionGrps);
                        questionGroup.setAdapter(questionTypeListAdapter);
                        questionGroup.setOnItemClickListener(new StartDoingPaper());
                        // Always sent here, but the handler acts only when status is REMARKED.
                        handler.sendEmptyMessage(0);

                    }
                } else {
                    // An empty server message shows no toast.
                    if (!http.getString("msg").equals("")) {
                        showToast(http.getString("msg"));
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                logger.error(e.getMessage());
                showToast("服务器返回试卷数据格式错误");
            }
        }
        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            // Marks failure, hides the spinner and shows the network-error toast.
            useTest = -1;
            hideProgress();
            showToast(getString(R.string.ebs_error_net));
        }
    };

    /**
     * 开始答题
     *
     */
    private class StartDoingPaper implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                long l) {

            // Turns the tapped group position into the flat index of that group's first question,
            // passed as "startAt".
            i = convertStartIndex(Paper.questionGrps, i);
            logger.info("开始答题位置:" + i);
            //点击item跳转界面
            Intent intent = new Intent();
            intent.setClass(EbsMainActivity.this, QuestionListActivity.class);
            intent.putExtra("startAt", i);
            startActivity(intent);
        }

    }

    /**
     * 计算某题型第一题在题目列表中的索引位置，
     * 作答模式下每个题型前多占一个位置
     *
     * @param position   题型所在位置
     * @return index
     */
    private int convertStartIndex(List<QuestionGrps> grps, int position) {
        logger.info("" + position);
        // Adds the question counts of the groups before position, plus one per earlier group in
        // ANSWER mode. With group sizes 3, 5 and 2 and position 2, ANSWER gives (3+1)+(5+1)=10 and
        // ANALYSIS gives 8. Position 0 gives 0.
        int beginAt = 0;
        for (int i = 0; i < grps.size(); i++) {
            if (position == i) {
                break;
            } else {
                beginAt += grps.get(i).getQuestions().size();
                if (Paper.Model == Paper.MODEL.ANSWER) {
                    beginAt = beginAt + 1;
                }
            }
        }
        return beginAt;
    }

    /**
     * 初始化加载状态窗口
     *
     * @param msg
     */
    private void initProgress(String msg) {
        // One dialog is created with the first message; later calls only change its text.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, msg);
        } else {
            loadingDialog.setMessage(msg);
        }
    }

    /**
     * 隐藏等待界面
     */

    private void hideProgress() {
        // Safe to call before any dialog exists or after it was dismissed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * toast 提示
     */

    private void showToast(String s) {
        Tools.showToast(this, s);
    }

    /**
     * sso登录回调
     *
     */
    private class SsoCallBack implements SSOListener {

        @Override
        public void onCancel() {
        }

        /**
         * A successful login closes this screen with result code 110 instead of retrying the
         * request; onCancel does nothing, so the screen stays without data.
         */
        @Override
        public void onComplete(SSOHTTP data) {
            logger.info("login success");
            setResult(110);
            finish();
        }

    }

    /**
     * 保存用户答题信息
     */
    private void saveUserAnswerRemind() {
        // The prompt is tagged "save_user_answer" and has null for one of its button texts.
        new MyDialog(EbsMainActivity.this, getString(R.string.ebs_dialog_title), getString(R.string.ebs_dialog_save_msg), null, "save_user_answer");
    }

    @Override
    public void onBackPressed() {
        // Unsaved answers bring up the save prompt instead of the default back action.
        if (MyDialog.isHasNewAnswer()) {
            saveUserAnswerRemind();
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * 需要处理多次调用启动逻辑
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Must come before extraBundle, which reads getIntent().
        setIntent(intent);

        // Views and the token hook from onCreate are kept; only the ids and the request chain are
        // redone.
        boolean isSuccess = extraBundle();

        if (!isSuccess){
            finish();
        }else {
            if (sso == null) {
                sso = Dysso.createInstance(this);
            }
            getQuestionGroupHttp();
            Log.e("onNewIntent", "onNewIntent");
        }
    }

    @Override
    public void finish() {
        // Dismisses the spinner and drops the dialog so it does not outlive the finishing screen;
        // onDestroy does the same clean-up again.
        super.finish();
        hideProgress();
        loadingDialog = null;
        System.gc();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced the static reference, so it is cleared only
        // when it still points here.
        if (ebsActivity == this) {
            ebsActivity = null;
        }
        hideProgress();
        loadingDialog = null;
        System.gc();
    }
}
