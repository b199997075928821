/*
 * Shows one exam package, a bundle of experiments, whose id comes in the intent extra "id".
 * onCreate binds the views, then getData fetches the package with the user's token; its success
 * callback stores the payload in respdata and calls initData. initData works out the price and
 * purchase state, rebuilds the experiment list, fills the header, and shows or hides the buy
 * button. The fields respdata and ExamPgRealPrice are set there and read later by the buy click,
 * which starts payment. Results from the detail and payment screens cause a reload, either at once
 * or on the next onResume.
 */
package com.dy.aikexue.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.Utils.MyExamsUtils;
import com.dy.aikexue.Utils.Utils;
import com.dy.aikexue.adapter.ExpPackageAdapter;
import com.dy.aikexue.adapter.Experiment;
import com.dy.aikexue.beans.ExamAndExamPgBean;
import com.dy.aikexue.beans.ExamDetailBean;
import com.dy.aikexue.beans.FreeExamBean;
import com.dy.aikexue.beans.PackPayObject;
import com.dy.aikexue.beans.Purchase;
import com.dy.aikexue.beans.myExamBean;
import com.dy.aikexue.model.UserModel;
import com.dy.aikexue.view.PullListview;
import com.dy.aikexue.view.StrokeTextView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.cres.CRes;

public class ExamPackageActivity extends Activity {
    private TextView tv_title_back;
    private StrokeTextView tv_title_center;
    private ImageView iv_title_right;
    private StrokeTextView tv_exam_price;
    private Button btn_buy;

    private List<Experiment> expList = new ArrayList<Experiment>();
    private ExpPackageAdapter expPackageAdapter;
    private PullListview expListView;

    private TextView tv_exam_title;
    private TextView tv_exam_size;
    private SimpleDraweeView iv_exam_cover;
    private TextView tv_exam_intro;
    private TextView tv_exampg_count;
    private TextView tv_more;
    /**
     * Intro expand state for the "more" toggle: 1 means collapsed to three lines, 0 means
     * expanded. Only the tv_more click handler flips it.
     */
    int flag = 1;

    /**
     * Payload of the last loadExam response with code 0. It stays null until then, and
     * getRealPrice and the buy click both check for that.
     */
    private ExamAndExamPgBean respdata;
    /**
     * Set to true in initData only when every per-experiment purchase has status NORMAL and their
     * count matches examInfo.
     */
    Boolean refresh = false;
    /**
     * Stays -1 until initData stores the result of getRealPrice. A negative value makes initData
     * stop early, and the buy click sends this price to payment only when it is above zero.
     */
    private float ExamPgRealPrice = -1;
    /**
     * Set by onActivityResult for request 200 with result 201. When true, onResume reloads the
     * data.
     */
    boolean refreshData = false;

    /**
     * onCreate生命周期
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep the normal status
        // bar.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_exam_packagelist);
        // Static handle to the live instance, cleared again in onDestroy.
        BaseApp.examPackageActivity = this;
        initView();
        // Must run after initView, because the network callback writes into the views bound there.
        getData();
    }


    /**
     * 初始化页面
     */
    private void initView() {
        tv_title_back = (TextView) findViewById(R.id.txt_left);
        tv_title_center = (StrokeTextView) findViewById(R.id.txt_title);
        iv_title_right = (ImageView) findViewById(R.id.img_right);
        // Each early return below stops setup at that point, so the fields after it stay unbound.
        if (tv_title_back == null || tv_title_center == null || iv_title_right == null) {
            return;
        }
        tv_exam_price = (StrokeTextView) findViewById(R.id.tv_price);
        btn_buy = (Button) findViewById(R.id.btn_buy);
        if (tv_exam_price == null || btn_buy == null) {
            return;
        }
        // The adapter wraps the same expList instance. Later clearing and adding on that list,
        // followed by notifyDataSetChanged, is what refreshes the rows.
        expPackageAdapter = new ExpPackageAdapter(this, R.layout.item_exam_package, expList);
        expListView = (PullListview) findViewById(R.id.lv_exp_content);
        if (expPackageAdapter == null || expListView == null) {
            return;
        }
        //初始化添加ListView头部
        View examIntroView = LayoutInflater.from(this).inflate(R.layout.layout_exam_head, null);
        // The header is added before setAdapter, which older platform versions require. It takes
        // list position 0, which the item click handler skips.
        expListView.addHeaderView(examIntroView);
        if (examIntroView == null || expListView == null) {
            return;
        }
        expListView.setAdapter(expPackageAdapter);

        tv_exam_title = (TextView) examIntroView.findViewById(R.id.tv_expName);
        tv_exam_size = (TextView) examIntroView.findViewById(R.id.tv_exp_pg_size);
        iv_exam_cover = (SimpleDraweeView) examIntroView.findViewById(R.id.iv_exam_cover);
        tv_exam_intro = (TextView) examIntroView.findViewById(R.id.tv_exp_intro);
        tv_exampg_count = (TextView) examIntroView.findViewById(R.id.tv_exam_pg_sum);
        tv_more = (TextView) examIntroView.findViewById(R.id.tv_more);
        if (tv_exam_title == null || tv_exam_size == null || iv_exam_cover == null || tv_exam_intro == null || tv_exampg_count == null || tv_more == null) {
            return;
        }

        iv_title_right.setVisibility(View.INVISIBLE);
        tv_title_back.setText("返回");
        tv_title_center.setText("集合包");
        BaseApp.setFont(tv_title_back);
        BaseApp.setFont(tv_exam_title);
        tv_exam_price.setStrokeColorAndWith(Color.parseColor("#4B3422"), 3);
        BaseApp.setFont(tv_exam_price);
        tv_title_center.setStrokeColorAndWith(Color.parseColor("#345F16"), 3);
        BaseApp.setFont(tv_title_center);
    }

    /**
     * 获取accessToken 和 上一页面传过来的实验(包)ID
     */
    String examId;

    /**
     * Reads the package id, the saved token and the akxUrl meta-data, and returns silently if any
     * is missing. Otherwise it calls loadExam with eid and token as query parameters. Response
     * code 0 with an exam present stores the data and fills the screen; 301 marks the token
     * overdue; any other code is ignored.
     */
    public void getData() {

        examId = getIntent().getStringExtra("id");
        if (examId == null || examId.length() <= 0 || examId.isEmpty()) {
            return;
        }
        //获取accessToken
        if (UserModel.getInstance().getToken() == null || UserModel.getInstance().getToken().length() <= 0 || UserModel.getInstance().getToken().isEmpty()) {
            return;
        }
        String accessToken = UserModel.getInstance().getToken();
        String url = BaseApp.getMetaData("akxUrl");
        if (url == null || url.length() <= 0 || url.isEmpty() || accessToken.isEmpty()) {
            return;
        }
        //组装url
        String mUrl = url + "/pub/api/loadExam?eid=" + examId + "&token=" + accessToken;
        //发起get请求

        H.doGet(mUrl, new CRes.HResCallback<ExamAndExamPgBean>(ExamAndExamPgBean.class) {
            @Override
            public void onError(CBase c, CRes<ExamAndExamPgBean> cache, Throwable err) throws Exception {
                Toast.makeText(ExamPackageActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(CBase c, HResp res, CRes<ExamAndExamPgBean> data) throws Exception {
                //返回成功
                switch (data.code) {
                    case 0:
                        if (data.data == null || data.data.exam == null) {
                            break;
                        }

                        respdata = data.data;
                        // Overwrites the server's exam id with the id this screen was opened with,
                        // so the buy click pays for that id.
                        respdata.exam._id=examId;
                        // In real-price mode, price and favor are replaced by their common
                        // variants before getRealPrice and the buy click read them.
                        if (BaseApp.showExamPgRealPrice){
                            respdata.exam.price=respdata.exam.priceCommon;
                            respdata.exam.favor=respdata.exam.favorCommon;
                        }

                        initData();
                        break;
                    case 301:
                        UserModel.getInstance().markTokenIsOverdue();
                        break;
                }
            }
        });
    }

    /**
     * 初始化数据
     */

    private String exampg_stage;

    /**
     * Rebuilds the whole screen from respdata. A null examInfo aborts before anything is shown.
     */
    private void initData() {
        if (respdata.examInfo == null) {
            return;
        }

        if (respdata.examInfo.size() > 0) {

            // For example, three entries give "共3个实验".
            String examCount = "共" + respdata.examInfo.size() + "个实验";
            tv_exampg_count.setText(examCount);
        }
        //获取实课价格
        ExamPgRealPrice = getRealPrice();
        if (ExamPgRealPrice < 0) {
            return;
        }
        boolean examPgIsBuyed = false;
        boolean isPgPayed = false;
        // && binds tighter than ||, so a computed price of exactly 0 alone marks the package as
        // bought, whatever purchased holds.
        if (respdata.purchased != null && respdata.purchased.status != null && "NORMAL".equals(respdata.purchased.status) || ExamPgRealPrice == 0) {
            examPgIsBuyed = true;
        }

        // The per-experiment path needs one purchase record for each experiment. For example,
        // three experiments and three records where one status is not NORMAL resets both flags to
        // false.
        if (respdata.examPurchased != null && respdata.examPurchased.size() == respdata.examInfo.size() && respdata.examInfo.size() > 0) {
            examPgIsBuyed = true;
            refresh = true;
            for (Purchase p : respdata.examPurchased.values()) {
                if (p.status == null || !"NORMAL".equals(p.status)) {
                    examPgIsBuyed = false;
                    refresh = false;
                }
            }
        }
        // Cleared so a reload through getData does not append duplicates to the rows already
        // shown.
        if (expList != null && expList.size() > 0) {
            expList.clear();
        }
        int price_numExamPg = 0;
        for (ExamDetailBean exam_pg : respdata.examInfo.values()) {
            // An entry without an id aborts the whole method. Rows added so far are not announced
            // to the adapter, and the header is left unfilled.
            if (exam_pg._id == null || exam_pg._id.length() <= 0 || exam_pg._id.isEmpty()) {
                return;
            }

            if (examPgIsBuyed || ExamPgRealPrice == 0) {
                //实验包或实验已经已购买
                int pgversion = Utils.getVersion(this, exam_pg._id);
                BaseApp.mlog("----------pgversion----", pgversion+"");
                if (exam_pg.version != null && pgversion >= 0 && exam_pg.version.android > pgversion) {
                    //本地版本小于发现的版本，自动更新
                    Utils.setVersion(this, exam_pg._id, exam_pg.version.android);
                    exampg_stage = "1";
                } else {
                    //下载完成
                    if (exam_pg.version != null) {
                        Utils.setVersion(this, exam_pg._id, exam_pg.version.android);
                    }
                    exampg_stage = "2";
                }
                // Hidden per bought entry here; the package-level check further down applies the
                // same rule again.
                tv_exam_price.setText("");
                btn_buy.setVisibility(View.INVISIBLE);
                isPgPayed = true;
            } else {
                // exampg_stage is a field shared across iterations, so each branch assigns it
                // before the Experiment is built.
                exampg_stage = "10";
            }
            // A negative size aborts the whole method, in the same way as a missing id.
            if (exam_pg.size < 0) {
                return;
            }
            //组装实验标题和实验状态
            String state_ExamPg = "";
            boolean isValidExamPgId = false;
            if (exam_pg.abbrTitle != null && !exam_pg.abbrTitle.isEmpty() && exam_pg.abbrTitle.length() > 0) {
                isValidExamPgId = true;
            } else {
                //无效的实验
                isValidExamPgId = false;
            }
            // A missing abbrTitle forces stage "10" even for a bought package, and marks the title
            // with the invalid suffix.
            if (!isValidExamPgId) {
                //无效的实验
                state_ExamPg = "(实验失效)";
                exampg_stage = "10";
            }
            if (exam_pg.title == null || exam_pg.title.length() <= 0 || exam_pg.title.isEmpty()) {
                exam_pg.title = "暂无实验标题";
            }
            if (exam_pg.desc == null || exam_pg.desc.length() <= 0 || exam_pg.desc.isEmpty()) {
                exam_pg.desc = "暂无简介";
            }
            // Counts entries that are free on their own. For example, priceCommon 5 and
            // favorCommon 5 give 0, so the count goes up. That suffix replaces any invalid suffix
            // set just above.
            if (exam_pg.priceCommon - exam_pg.favorCommon <= 0) {
                //本身就免费
                price_numExamPg++;
                state_ExamPg = "(限时免费)";
            }
            String title = exam_pg.title + state_ExamPg;
            //获取封面，没有封面的实验不加入列表
            if (exam_pg.image != null && exam_pg.image.length() > 0 && !exam_pg.image.isEmpty()) {
                Uri uri = Uri.parse(exam_pg.image);
                if (uri != null) {
                    Experiment exp = new Experiment(exam_pg.abbrTitle, exam_pg._id, uri, title, exam_pg.desc, exam_pg.size, exampg_stage);
                    expList.add(exp);
                }
            }
        }

        expPackageAdapter.notifyDataSetChanged();

        if (respdata.exam == null) {
            return;
        }
        if (respdata.exam.image != null && respdata.exam.image.length() > 0 && !respdata.exam.image.isEmpty()) {
            Uri uri = Uri.parse(respdata.exam.image);
            if (uri != null) {
                iv_exam_cover.setImageURI(uri);
            }
        }

        // An empty title leaves the header title text unchanged.
        if (respdata.exam.title == null || respdata.exam.title.length() <= 0 || respdata.exam.title.isEmpty()) {
        } else {
            tv_exam_title.setText(respdata.exam.title);
        }
        if (respdata.exam.desc == null || respdata.exam.desc.length() <= 0 || respdata.exam.desc.isEmpty()) {
            tv_exam_intro.setText("暂无实验简介");
        } else {
            tv_exam_intro.setText(respdata.exam.desc);
            showMoreIntro();
        }
        if (respdata.exam.size < 0) {
        } else {
            // Utils.changeSizeToMB formats the byte size. A null or empty result leaves the size
            // label unchanged.
            String size = Utils.changeSizeToMB(respdata.exam.size);
            if (size == null || size.length() <= 0 || size.isEmpty()) {
            } else {
                tv_exam_size.setText("大小 " + size);
            }
        }
        // The button is hidden when the package is bought, the price is not above zero, or every
        // entry is free on its own (for example 4 free out of 4). Otherwise 12.5 shows as
        // "合计:￥12.50   ".
        if (examPgIsBuyed || ExamPgRealPrice <= 0 || price_numExamPg >= respdata.examInfo.size()) {
            tv_exam_price.setText("");
            btn_buy.setVisibility(View.INVISIBLE);
        } else {
            tv_exam_price.setText("合计:￥" + String.format("%.2f", ExamPgRealPrice) + "   ");
            btn_buy.setVisibility(View.VISIBLE);
        }
        //价格为0时自动参加免费实验
        int version = 0;
        if (respdata.exam.version != null && respdata.exam.version.android >= 0) {
            version = respdata.exam.version.android;
        }
        // Only an exact price of 0 joins automatically; joinFreeExam itself skips exams already
        // recorded locally.
        if (ExamPgRealPrice == 0) {
            joinFreeExam(this, examId, version);
        }
        // A final copy, so the listener keeps the purchase state of this particular load.
        final boolean finalIsPgPayed = isPgPayed;
        expListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the intro header, not an experiment.
                if (position < 1) {
                    return;
                }
                // getItemAtPosition goes through the header-aware adapter, so the position maps
                // straight to the Experiment without an offset.
                Experiment exam = (Experiment) expListView.getItemAtPosition(position);

                Intent intent = new Intent();
                if (exam.getId() == null || exam.getId().length() <= 0 || exam.getId().isEmpty()) {
                    return;
                }

                intent.putExtra("id", exam.getId());
                intent.putExtra("isPgPayed", finalIsPgPayed);
                intent.setClass(ExamPackageActivity.this, ExamDetailActivity.class);
                // Request code 200; a result of 201 makes onResume reload the package.
                startActivityForResult(intent, 200);
            }
        });
    }

    /**
     * Shows the toggle only when the intro is longer than three lines. Each click switches between
     * a very large line cap and three lines, using flag to remember the state.
     */
    private void showMoreIntro() {
        if (tv_exam_intro.getLineCount() > 3) {
            tv_more.setVisibility(View.VISIBLE);
            tv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (flag == 1) {
                        tv_exam_intro.setMaxLines(1000);
                        tv_more.setText("收起");
                        flag = 0;
                    } else {
                        tv_exam_intro.setMaxLines(3);
                        tv_more.setText("更多");
                        flag = 1;
                    }
                }
            });
        }
    }

    /**
     * 加入免费实课
     *
     * @param context
     * @param eid     实验id
     */
    public static void joinFreeExam(final Context context, final String eid, final int version) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(eid)) {
            Toast.makeText(context, "实验id为空", Toast.LENGTH_LONG).show();
            return;
        }
        String accessToken = UserModel.getInstance().getToken();
        if (TextUtils.isEmpty(accessToken)) {
            Toast.makeText(context, "数据异常，请返回再试", Toast.LENGTH_LONG).show();
            return;
        }
        final MyExamsUtils myExamsUtils = new MyExamsUtils(context);
        if (myExamsUtils.isExamAtLocal(eid)) {
            //已经参加过该实验
            BaseApp.mlog("----已经参加过该实验-------", "11111111");
            return;
        }
        String url = BaseApp.getMetaData("akxUrl");
        if (url == null || url.length() <= 0 || url.isEmpty()) {
            return;
        }
        //组装URL
        String mUrl = url + "/usr/api/joinExam" + "?token=" + accessToken + "&eid=" + eid;
        //发起get请求
        H.doGet(mUrl, new CRes.HResCallback<FreeExamBean>(FreeExamBean.class) {
            @Override
            public void onError(CBase c, CRes<FreeExamBean> cache, Throwable err) throws Exception {
                Toast.makeText(context, "网络请求失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(CBase c, HResp res, CRes<FreeExamBean> data) throws Exception {
                //返回成功
                switch (data.code) {
                    case 0:
                        Toast.makeText(context, "您已成功参与实验", Toast.LENGTH_LONG).show();
                        myExamBean myExams = new myExamBean(eid, version);
                        // Written only after the server accepts, so a failed join is retried on
                        // the next call.
                        myExamsUtils.setMyexamsToLocal(myExams);
                        break;
                    case 1:
                        Toast.makeText(context, "服务器错误", Toast.LENGTH_LONG).show();
                        break;
                    case 36:
                        Toast.makeText(context, "优惠劵已使用过", Toast.LENGTH_LONG).show();
                        break;
                    case 301:
                        UserModel.getInstance().markTokenIsOverdue();
                        break;
                }
            }
        });
    }

    /**
     * Returns -1 when there is no exam data, otherwise at least 0. The base is price minus favor,
     * kept only when not negative: 20 and 5 give 15, while 20 and 25 stay at 0. In real-price
     * mode, each packPay entry with a non-negative packNeedPayCOmmon replaces the result, so the
     * last one the map yields decides.
     */
    private float getRealPrice() {
        float price = -1;
        if (respdata == null || respdata.exam == null) {
            return price;
        }
        price = 0;
        if (!BaseApp.showExamPgRealPrice) {
            if (respdata.exam.price - respdata.exam.favor >= 0) {
                price = respdata.exam.price - respdata.exam.favor;
            }
        } else {
            if (respdata.exam.price - respdata.exam.favor >= 0) {
                price = respdata.exam.price - respdata.exam.favor;
            }

            if (respdata.packPay != null && respdata.packPay.size() > 0) {
                for (PackPayObject packPayObj : respdata.packPay.values()) {
                    if (packPayObj.packNeedPayCOmmon < 0) {
                        continue;
                    }
                    price = packPayObj.packNeedPayCOmmon;
                }
            }
        }

        return price;
    }

    /**
     * 监听与点击事件
     *
     * @param v
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                ExamPackageActivity.this.finish();
                break;
            case R.id.btn_buy:
                if (respdata == null || respdata.exam == null || respdata.exam._id == null || respdata.exam._id.length() <= 0 || respdata.exam._id.isEmpty() || respdata.exam.image == null || respdata.exam.image.length() <= 0 || respdata.exam.image.isEmpty()) {
                    return;
                }
                if (respdata.exam.title == null || respdata.exam.title.length() <= 0 || respdata.exam.title.isEmpty()) {
                    respdata.exam.title = "暂无实验标题";
                }
                // Negative size, price or favor stops the purchase with a toast before any value
                // is changed.
                if (respdata.exam.size < 0 || respdata.exam.price < 0 || respdata.exam.favor < 0) {
                    Toast.makeText(this, "参数错误", Toast.LENGTH_LONG).show();
                    return;
                }
                // Writes the computed price into respdata, and it stays there until the next
                // reload replaces respdata.
                if (ExamPgRealPrice > 0) {
                    respdata.exam.price = ExamPgRealPrice;
                }
                myExamBean exam = new myExamBean(respdata.exam._id, respdata.exam.image, respdata.exam.title, respdata.exam.size, respdata.exam.price, respdata.exam.favor);
                Utils.TurnToPay(this, exam, respdata.examInfo.size());
                break;
            default:
                break;
        }
    }

    /**
     * 购买页面返回成功后的回调函数
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //购买成功,刷新页数据面
        if (requestCode == 100) {
            switch (resultCode) {
                case 101:
                    getData();
                    break;
            }
        }
        // Request 200 only sets a flag. The reload runs in onResume, which the platform calls
        // after onActivityResult when this screen returns.
        if (requestCode == 200) {
            switch (resultCode) {
                case 201:
                    refreshData = true;
                    break;
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the flag has been set by a returning detail screen.
        if (refreshData) {
            getData();
        }
    }

    /**
     * Activity销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the static handle set in onCreate, so the app object no longer points at this
        // finished activity.
        BaseApp.examPackageActivity = null;
    }

}
