/*
 * Loads a list of exams from a search endpoint into a list view, then plays them one after another
 * in the cocos screen and records which ones show success. Data flow: initView builds the URL and
 * calls getExamBase. onSuccess hands the response to reExamToMyExamBean, which appends it to
 * examData and sets isPrepare. Pressing start checks permission and launches TestPlayThread. That
 * thread opens each exam and polls AbsCocosActivity for success. It writes results into isokList
 * and an optional log file, and posts messages to myHandler so the dialog, list and toasts are
 * updated on the main thread.
 */
package com.dy.aikexue.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.dy.aikexue.R;
import com.dy.aikexue.Utils.FileUtils;
import com.dy.aikexue.adapter.TestPlayAdapter;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.base.app.BaseApp;
import com.dy.aikexue.csdk.bean.ExamBean;
import com.dy.aikexue.csdk.bean.SearchExamBean;
import com.dy.aikexue.src.cocos.AbsCocosActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.cres.CRes;

public class TestPlayActivity extends Activity implements View.OnClickListener {
    public static TestPlayActivity activity; //实现全局可用
    /**
     * Message codes sent from TestPlayThread to myHandler, and dispatched in its switch.
     */
    static final int MSG_FLUSH = 1;
    static final int MSG_SHOW = 2;
    static final int MSG_DISMISS = 3;
    static final int MSG_EXAM_NOT_EXIST = 4;
    static final int MSG_TEST_COMPELETE = 5;
    /**
     * Last parsed response payload, overwritten by every successful request.
     */
    public static SearchExamBean.DataBean reExamData;
    /**
     * GetNext pre-increments this, so starting from 0 its first request asks for page=1.
     */
    public int page = 0;
    private static boolean refreshData = false;
    public static List<ExamBean> examData;
    /**
     * One success flag per exam index, written by the worker thread and read by the adapter, which
     * holds the same array.
     */
    public static boolean[] isokList;
    TestPlayAdapter testPlayAdapter;
    Button btn_open;
    EditText et_start_exam;
    ListView examList;
    ImageButton ib_back;
    public static String baseApi = "";
    public String path = "";
    ProgressDialog waitingDialog;
    public final static int REQUEST_CODE_ASK_WRITE_STORGE = 123;
    private final String TAG = "TestPlayActivity";
    private int isok[] = {R.drawable.fail, R.drawable.succeed};
    boolean isTesting = false; //是否正在测试当中
    boolean isPrepare = false; //是否数据准备完毕
    /**
     * Index of the next exam to play, shared by the worker thread and the MSG_FLUSH handler.
     */
    int position;
    /**
     * Title typed by the user; an empty value means start from the first exam.
     */
    String beginExam = "";
    boolean isPlay = false; //是否 可以开始测试
    TestPlayThread testPlayThread; //正在进行的测试
    /**
     * Checked once per run; every log write in the thread depends on it.
     */
    boolean haveStorage = false;
    String fileName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Set before initView so the worker thread can pass this activity to
        // AbsCocosActivity.getIntent and startActivity.
        activity = this;
        setContentView(R.layout.activity_test_play);
        initView();
    }

    void initView() {
        baseApi = AKXApiServer.getDomain("akx") + "pub/api/searchExam?type=exam";
        btn_open = (Button) findViewById(R.id.btn_testplay_start);
        ib_back = (ImageButton) findViewById(R.id.ib_testpaly_back);
        et_start_exam = (EditText) findViewById(R.id.et_testplay_startexam);
        examList = (ListView) findViewById(R.id.lv_testpla_exam);

        examData = new ArrayList<>();
        // Fixed at 200 entries, matching the pageCount of the first request; the adapter gets this
        // array reference, not a copy.
        isokList = new boolean[200];
        testPlayAdapter = new TestPlayAdapter(this, examData, isokList);

        examList.setAdapter(testPlayAdapter);
        btn_open.setOnClickListener(this);
        ib_back.setOnClickListener(this);

        // The first request asks for up to 200 exams in one page.
        getExamBase(baseApi + "&pageCount=200");
    }

    public void GetNext() {
        // The request has no pageCount parameter, and its results are appended to examData rather
        // than replacing it.
        getExamBase(baseApi + "&page=" + (++page));
    }

    public List<ExamBean> GetExamData() {
        return examData;
    }

    /**
     * Returns true only when the permission is already granted or the device is below API 23. When
     * a request dialog is shown it returns false at once, so the user must press start again after
     * granting.
     */
    public boolean GetWritePession() {
        boolean isPassPermission = false;
        if (Build.VERSION.SDK_INT >= 23) {
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_WRITE_STORGE);
            } else {
                isPassPermission = true;
            }
        } else {
            isPassPermission = true;
        }
        return isPassPermission;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_testpaly_back:
                // to home page
                AbsCocosActivity.setIsTestAikexue("NO");
                finish();
                break;
            case R.id.btn_testplay_start:
                // isPrepare becomes true only after a response whose list is non-null.
                if (!isPrepare) {
                    Toast.makeText(this, "数据未准备好，请稍后开始", Toast.LENGTH_SHORT).show();
                    break;
                }
                // A press during a running test does nothing, so only one TestPlayThread runs at a
                // time.
                if (!isTesting) {
                    boolean canWrite = GetWritePession();
                    if (!canWrite) {
                        Toast.makeText(this, "不给权限不给于操作", Toast.LENGTH_SHORT).show();
                    } else {
                        // hh is a 12-hour clock with no AM/PM marker.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 hh:mm:ss");
                        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                        String str = formatter.format(curDate);
                        haveStorage = FileUtils.isSdCardExist();
                        fileName = "cocos播放测试文档_" + str + ".txt";
                        // The typed start title is captured and the field cleared before the
                        // thread reads beginExam.
                        beginExam = et_start_exam.getText().toString();
                        et_start_exam.setText("");
                        isTesting = true;
                        AbsCocosActivity.setIsTestAikexue("YES");
                        // Only builds the dialog; it is shown later when the thread posts
                        // MSG_SHOW.
                        showWaitingDialog();
                        testPlayThread = new TestPlayThread();
                        testPlayThread.start();
                    }

                }
                break;
        }
    }

    /**
     * Closing the screen ends a run that is still going, and later exams open as usual again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isTesting is true only between a start press and the thread's end, so testPlayThread is
        // non-null here.
        if (isTesting) {
            testPlayThread.interrupt();
            AbsCocosActivity.setIsTestAikexue("NO");
        }
    }

    public class TestPlayThread extends Thread {
        public TestPlayThread() {
            super("TestPlayThread");
        }

        /**
         * Finds the starting index. Title matching is exact. With no match, position ends equal to
         * examData.size() and isPlay stays false.
         */
        public void run() {
            // Reset on every run so a previous run's values don't carry over.
            position = 0;
            isPlay = false;
            Message msg = new Message();
            Bundle bundle = new Bundle();
            for (ExamBean examBean : examData) {
                // Checked inside the loop, so with an empty examData even an empty start title
                // leaves isPlay false and reports MSG_EXAM_NOT_EXIST.
                if (beginExam.isEmpty()) {
                    isPlay = true;
                    break;
                }
                if (examBean.getTitle().equals(beginExam)) {
                    isPlay = true;
                    break;
                }
                position++;
            }
            if (isPlay) {
                while (position < examData.size()) {
                    final ExamBean examBean = examData.get(position);

                    msg = new Message();
                    msg.what = MSG_SHOW;
                    // The same Bundle is reused and its title key overwritten for each MSG_SHOW.
                    bundle.putString("title", "准备播放：" + examBean.getTitle());
                    msg.setData(bundle);
                    myHandler.sendMessage(msg);
                    try {
                        // The dialog stays visible for 7 seconds before the exam opens.
                        Thread.sleep(7000);
                    } catch (InterruptedException e) {
                        // interrupted when the screen is closed: the run ends here
                        e.printStackTrace();
                        return;
                    }
                    // Incremented before launching, so the current exam is at position - 1 and log
                    // numbering is 1-based: the exam at index 0 is logged as 第1.
                    position++;
                    BaseApp.mlog("TestPlayActicity", "开始播放\t" + examBean.getTitle() + "\t\t\tid:" + examBean.get_id() + "\t\t\tabbrtitle+" + examBean.getAbbrTitle());
                    msg = new Message();
                    msg.what = MSG_DISMISS;
                    myHandler.sendMessage(msg);
                    if (haveStorage) {
                        FileUtils.WriteFileSdcardFile(fileName, "第" + position + "实验:\t" + examBean.getTitle() + "\t\tid:" + examBean.get_id() + "\t\t\tabbrtitle:" + examBean.getAbbrTitle() + "\t\t\t");
                    }
                    //这里测试方式代码为 测aikexue 成功跳转cocos界面， 不需要执行测试则 setIsTestAikexue 中参数为NO
                    AbsCocosActivity.setIsTestAikexue("YES");
                    Intent intent2 = AbsCocosActivity.getIntent(activity, examBean.get_id(), examBean.getAbbrTitle());
                    startActivity(intent2);
                    // Polls at most 100 times, 4 seconds apart, so one exam waits up to 400
                    // seconds. Without success its isokList entry stays false and the loop moves
                    // to the next exam.
                    for (int i = 0; i < 100; i++) {
                        try {
                            Thread.sleep(4000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                        if (AbsCocosActivity.isShowExpSuccess()) {
                            if (haveStorage) {
                                FileUtils.WriteFileSdcardFile(fileName, "播放成功 \n");
                            }
                            isokList[position - 1] = true;

                            msg = new Message();
                            msg.what = MSG_FLUSH;
                            bundle = new Bundle();
                            // The handler uses the shared position field rather than this bundle
                            // value.
                            bundle.putInt("position", position - 1);
                            msg.setData(bundle);
                            myHandler.sendMessage(msg);
                            break;
                        }
                    }
                }
                // This final line and MSG_TEST_COMPELETE are sent whether or not each exam
                // reported success.
                if (haveStorage) {
                    FileUtils.WriteFileSdcardFile(fileName, "\n 全部实验测试成功,完结撒花！！！！！！！\n");
                }
                msg = new Message();
                msg.what = MSG_TEST_COMPELETE;
                myHandler.sendMessage(msg);
                // Cleared from the worker thread, which lets a later start press begin a new run.
                isTesting = false;
                AbsCocosActivity.setIsTestAikexue("NO");
            } else {
                msg = new Message();
                msg.what = MSG_EXAM_NOT_EXIST;
                myHandler.sendMessage(msg);
                isTesting = false;
            }
        }
    }

    /**
     * Indeterminate and not cancelable, so only MSG_DISMISS closes it.
     */
    private void showWaitingDialog() {
        waitingDialog = new ProgressDialog(this);
        waitingDialog.setTitle("我是一个等待Dialog");
        waitingDialog.setMessage("等待中...");
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(false);
    }

    /**
     * Created during activity construction on the main thread, so its messages are handled there.
     */
    final Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FLUSH:
                    // Scrolls to the exam just marked, reading the shared position field.
                    examList.setSelection(position - 1);
                    // Invalidating makes the list redraw its rows from the updated isokList.
                    testPlayAdapter.notifyDataSetInvalidated();
                    break;

                case MSG_SHOW:
                    Bundle bundle = msg.getData();
                    String title = bundle.getString("title");
                    waitingDialog.setTitle(title);
                    waitingDialog.show();
                    break;

                case MSG_DISMISS:
                    waitingDialog.dismiss();
                    break;

                case MSG_EXAM_NOT_EXIST:
                    Toast.makeText(activity, "不存在实验：" + beginExam, Toast.LENGTH_SHORT).show();
                    break;

                case MSG_TEST_COMPELETE:
                    Toast.makeText(activity, "全部实验测试完毕", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public void getExamBase(final String baseURL) {
        BaseApp.mlog("getExamBase", baseURL);
        H.doGet(baseURL, new CRes.HResCallback<SearchExamBean.DataBean>(SearchExamBean.DataBean.class) {
            @Override
            public void onError(CBase c, CRes<SearchExamBean.DataBean> cache, Throwable err) throws Exception {
                BaseApp.mlog("网络请求失败", "--------------");
                Toast.makeText(getApplicationContext(), "网络请求失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(CBase c, HResp res, CRes<SearchExamBean.DataBean> data) throws Exception {
                //在这个回调中更新主界面的列表（并判断）

                reExamData = data.data;
                BaseApp.mlog("getExam", "获取到实验数据:" + data.data.toString());
                // Appends the new items, then the adapter redraws.
                reExamToMyExamBean();
                testPlayAdapter.notifyDataSetChanged();
            }
        });
    }

    public void reExamToMyExamBean() {
        // A response with a null list means no more exams, and isPrepare is left as it was. A null
        // payload does nothing.
        if (reExamData != null && reExamData.getList() == null) {
            Toast.makeText(this, "没有更多实验了", Toast.LENGTH_SHORT).show();
        } else if (reExamData != null && reExamData.getList() != null) {
            examData.addAll(baseReExamToMyExamBean(reExamData));
            isPrepare = true;
        }
    }

    //将reExamData转换成myExamBean列表
    static public List<ExamBean> baseReExamToMyExamBean(SearchExamBean.DataBean reExam) {
        List<ExamBean> myExamList = new ArrayList<>();
        for (ExamBean exam : reExam.getList()) {
            if (exam.getAbbrTitle() == null) {
                exam.setAbbrTitle("");
            }
            myExamList.add(exam);
        }
        return myExamList;
    }
}
