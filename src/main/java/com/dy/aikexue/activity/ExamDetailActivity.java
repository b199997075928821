/*
 * Shows one experiment's details loaded from the server's loadExam endpoint and offers buy, open
 * or update depending on price, purchase state and a locally stored version. onCreate binds the
 * views and calls getData, which reads the exam id and two flags from the intent and sends the
 * request. On code 0, getData keeps the response in respdata and initData fills in title, size,
 * description, cover and screenshots and chooses the buttons. Button clicks go through onClick,
 * which checks respdata before paying via Utils.TurnToPay or launching CocosActivity.
 * onActivityResult handles a payment result arriving with request code 100. While alive, the
 * activity is registered in BaseApp.examDetailActivity.
 */
package com.dy.aikexue.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.Utils.Utils;
import com.dy.aikexue.beans.ExamAndExamPgBean;
import com.dy.aikexue.beans.VersionType;
import com.dy.aikexue.beans.myExamBean;
import com.dy.aikexue.model.UserModel;
import com.dy.aikexue.view.StrokeTextView;
import com.dy.sdk.cocos.CocosActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.cres.CRes;

public class ExamDetailActivity extends Activity {

    public final static int REQUEST_CODE = 200;
    /**
     * Result code set on this activity after a purchase succeeds, telling the caller a new exam
     * was bought.
     */
    public final static int PurChaseNewExam = 201;

    private TextView tv_title_back;
    private StrokeTextView tv_title_center;
    private ImageView iv_title_right;
    private TextView tv_exam_name;
    private SimpleDraweeView iv_exam_cover;
    private LinearLayout mExamGallery;//实验截图
    private LayoutInflater mInflater;
    private TextView tv_exam_size;
    private TextView tv_exam_intro;
    private StrokeTextView tv_exam_price;
    private Button btn_buy;
    private Button btn_open;
    private Button btn_update;

    /**
     * Null until loadExam answers with code 0; onClick does nothing while it is null.
     */
    private ExamAndExamPgBean respdata;
    ExamDetailActivity examDetailActivity;
    String examId;
    /**
     * Passed to CocosActivity to launch the exam; an empty value marks the exam as no longer
     * valid.
     */
    String abbrTitle;
    private float price;

    /**
     * 判断当前实验是否是免费实验
     */
    boolean isFreeExam = false;

    /**
     * 判断实验包是否已购买
     */
    boolean isPgPayed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_exam_detail);
        // The static reference set here is cleared again in onDestroy.
        BaseApp.examDetailActivity = this;
        // The inflater is kept for screenshot rows in initData. If it were null, onCreate would
        // return before binding views or loading data.
        if ((mInflater = LayoutInflater.from(this)) == null) {
            return;
        }
        examDetailActivity = this;
        initView();
        getData();
    }

    private void initView() {
        tv_title_back = (TextView) findViewById(R.id.txt_left);
        tv_title_center = (StrokeTextView) findViewById(R.id.txt_title);
        iv_title_right = (ImageView) findViewById(R.id.img_right);
        RelativeLayout layoutBack = (RelativeLayout) findViewById(R.id.layout_back);
        // Each null check returns early, so the views after it stay unset and the back handler is
        // not installed.
        if (tv_title_back == null || tv_title_center == null || iv_title_right == null || layoutBack == null) {
            return;
        }
        tv_exam_name = (TextView) findViewById(R.id.tv_expName);
        iv_exam_cover = (SimpleDraweeView) findViewById(R.id.iv_exam_cover);
        tv_exam_size = (TextView) findViewById(R.id.tv_exam_pg_sum);
        tv_exam_intro = (TextView) findViewById(R.id.tv_exp_intro);
        if (tv_exam_name == null || iv_exam_cover == null || tv_exam_size == null || tv_exam_intro == null) {
            return;
        }
        tv_exam_price = (StrokeTextView) findViewById(R.id.tv_price);
        btn_buy = (Button) findViewById(R.id.btn_buy);
        btn_open = (Button) findViewById(R.id.btn_open);
        btn_update = (Button) findViewById(R.id.btn_update);
        if (tv_exam_price == null || btn_buy == null || btn_open == null || btn_update == null) {
            return;
        }
        mExamGallery = (LinearLayout) findViewById(R.id.ll_exp_picture);
        if (mExamGallery == null) {
            return;
        }
        if (iv_title_right != null) {
            iv_title_right.setVisibility(View.INVISIBLE);
        }
        if (tv_title_center != null) {
            tv_title_center.setText("实验详情");
        }

        TextView tv_tip_screenshots = (TextView) findViewById(R.id.tv_exp_tip);
        TextView tv_tip_content = (TextView) findViewById(R.id.tv_content_title);

        if (tv_tip_screenshots == null || tv_tip_content == null) {
            return;
        }
        BaseApp.setFont(tv_tip_screenshots);
        BaseApp.setFont(tv_tip_content);
        BaseApp.setFont(tv_title_back);
        BaseApp.setFont(tv_exam_name);

        tv_exam_price.setStrokeColorAndWith(Color.parseColor("#4B3422"), 3);
        BaseApp.setFont(tv_exam_price);

        tv_title_center.setStrokeColorAndWith(Color.parseColor("#345F16"), 3);
        BaseApp.setFont(tv_title_center);
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExamDetailActivity.this.finish();
            }
        });
    }

    public void getData() {
        Intent intent = getIntent();
        examId = intent.getStringExtra("id");
        isPgPayed = intent.getBooleanExtra("isPgPayed", false);
        isFreeExam = intent.getBooleanExtra("isFreeExam", false);
        // With no stored token no request is sent, and the screen keeps its layout defaults.
        if (UserModel.getInstance().getToken() == null || UserModel.getInstance().getToken().length() <= 0 || UserModel.getInstance().getToken().isEmpty()) {
            return;
        }
        final String token = UserModel.getInstance().getToken();
        if (examId == null || examId.length() <= 0 || examId.isEmpty() || token.isEmpty()) {
            return;
        }
        String akxUrl = BaseApp.getMetaData("akxUrl");
        if (akxUrl == null || akxUrl.length() <= 0 || akxUrl.isEmpty()) {
            return;
        }
        // The response is parsed into a CRes holding a numeric code and an ExamAndExamPgBean as
        // data.
        H.doGet(BaseApp.getMetaData("akxUrl") + "/pub/api/loadExam?eid=" + examId + "&token=" + token, new CRes.HResCallback<ExamAndExamPgBean>(ExamAndExamPgBean.class) {
            @Override
            public void onError(CBase c, CRes<ExamAndExamPgBean> cache, Throwable error) throws Exception {
                Toast.makeText(ExamDetailActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onSuccess(CBase c, HResp raw, final CRes<ExamAndExamPgBean> data) throws Exception {
                switch (data.code) {
                    case 0:
                        if (data.data == null || data.data.exam == null) {
                            return;
                        }
                        respdata = data.data;
                        // The bean is stamped with the id from the intent, so later steps use the
                        // id the screen was opened with.
                        respdata.exam._id = examId;

                        // When this app-wide flag is on, the common price and discount replace
                        // price and favor. Every later price check and the payment bean then use
                        // them.
                        if (BaseApp.showExamPgRealPrice) {
                            respdata.exam.price = respdata.exam.priceCommon;
                            respdata.exam.favor = respdata.exam.favorCommon;
                        }

                        abbrTitle = respdata.exam.abbrTitle;
                        initData();
                        break;
                    // Code 301 marks the stored token as overdue and leaves the screen unfilled.
                    case 301:
                        // token验证失败
                        UserModel.getInstance().markTokenIsOverdue();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initData() {
        if (respdata.exam != null) {
            if (respdata.exam.title != null && respdata.exam.title.length() > 0 && !respdata.exam.title.isEmpty()) {
                tv_exam_name.setText(respdata.exam.title);
            }
            // A size of 0 is still formatted; a negative size is not shown.
            if (respdata.exam.size >= 0) {
                String examSize = Utils.changeSizeToMB(respdata.exam.size);
                if (examSize != null && examSize.length() > 0 && !examSize.isEmpty()) {
                    tv_exam_size.setText(examSize);
                }
            }
            if (respdata.exam.desc != null && respdata.exam.desc.length() > 0 && !respdata.exam.desc.isEmpty()) {
                tv_exam_intro.setText(respdata.exam.desc);
            }
            if (respdata.exam.image != null && respdata.exam.image.length() > 0 && !respdata.exam.image.isEmpty()) {
                Uri coverUri = Uri.parse(respdata.exam.image);
                if (coverUri != null) {
                    iv_exam_cover.setImageURI(coverUri);
                }
            }
            if (respdata.exam.screenshots != null) {
                //实验截图
                for (String item : respdata.exam.screenshots) {
                    if (item != null && item.length() > 0 && !item.isEmpty()) {
                        Uri uri = Uri.parse(item);
                        // Inflating with the gallery as parent but attachToRoot false gives the
                        // row the gallery's layout params, and addView then appends rows in list
                        // order. A row without an image view ends the whole method, skipping the
                        // price and button logic below.
                        View view = mInflater.inflate(R.layout.item_exam_screenshots, mExamGallery, false);
                        SimpleDraweeView iv_exam_picture = (SimpleDraweeView) view.findViewById(R.id.iv_product);
                        if (iv_exam_picture == null) {
                            return;
                        }
                        iv_exam_picture.setImageURI(uri);
                        mExamGallery.addView(view);
                    }
                }
            }
            if (respdata.exam.abbrTitle != null && respdata.exam.abbrTitle.length() > 0 && !respdata.exam.abbrTitle.isEmpty()) {
                // Buy is hidden when the price after discount is at most 0, when the purchase
                // status is "NORMAL", or when the intent said the package is paid. For example,
                // price 9.9 with favor 9.9 gives 0, so open or update is shown.
                if ((respdata.exam.price - respdata.exam.favor <= 0f) || (respdata.purchased != null && respdata.purchased.status != null && "NORMAL".equals(respdata.purchased.status)) || isPgPayed) {
                    btn_buy.setVisibility(View.INVISIBLE);
                    // 已经购买过这个实验或者是免费实验
                    showOpenOrUpdateBtn(respdata.exam.version, examId);
                } else {
                    // Example: price 19.9 and favor 5 give "合计:￥14.90" followed by three spaces.
                    tv_exam_price.setText("合计:￥" + String.format("%.2f", (respdata.exam.price - respdata.exam.favor)) + "   ");
                    btn_buy.setVisibility(View.VISIBLE);
                    btn_open.setVisibility(View.INVISIBLE);
                }
            } else {
                // Without an abbreviated title the exam cannot be launched, so all three buttons
                // are hidden.
                tv_exam_price.setText("该实验已经失效");
                btn_buy.setVisibility(View.INVISIBLE);
                btn_open.setVisibility(View.INVISIBLE);
                btn_update.setVisibility(View.INVISIBLE);
            }
        }

    }

    //判断是否需要更新，显示相应的按钮
    void showOpenOrUpdateBtn(VersionType version, String examId) {
        // The stored version is read per exam id and stays 0 when the id is empty.
        int localversion = 0;
        if (examId != null && !examId.isEmpty() && examId.length() > 0) {
            localversion = Utils.getVersion(this, examId);
            BaseApp.mlog("----localversion----", "" + localversion);
        }

        // Update is offered only when the server's android version is above the stored local one.
        // The open branch stores the server's version with Utils.setVersion; pressing update stores it too.
        if (version != null && localversion >= 0 && version.android > localversion) {
            //显示更新按钮
            btn_open.setVisibility(View.INVISIBLE);
            // Example: server version 3 with stored 2 shows update. Server 2 with stored 2 shows
            // open and stores 2 again.
            btn_update.setVisibility(View.VISIBLE);
        } else {
            // A missing server version leaves the stored value untouched.
            if (version != null) {
                //保存当前实验版本
                Utils.setVersion(this, examId, version.android);
            }
            //显示打开按钮
            btn_open.setVisibility(View.VISIBLE);
            btn_update.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The checks run in order, and the first one that fails shows its toast and returns, so no
     * button acts on incomplete or negative data. The version sent onward defaults to 0 when the
     * server gave none or a negative one.
     */
    public void onClick(View v) {
        if (respdata == null || respdata.exam == null) {
            return;
        }
        if (examId == null || examId.length() <= 0 || examId.isEmpty()) {
            Toast.makeText(this, "实验id为空", Toast.LENGTH_LONG).show();
            return;
        }
        if (abbrTitle == null || abbrTitle.length() <= 0 || abbrTitle.isEmpty()) {
            Toast.makeText(this, "实验标题缩写为空", Toast.LENGTH_LONG).show();
            return;
        }
        if (respdata.exam.image == null || respdata.exam.image.isEmpty() || respdata.exam.image.length() <= 0) {
            Toast.makeText(this, "实验封面为空", Toast.LENGTH_LONG).show();
            return;
        }
        if (respdata.exam.title == null || respdata.exam.title.isEmpty() || respdata.exam.title.length() <= 0) {
            Toast.makeText(this, "实验标题为空", Toast.LENGTH_LONG).show();
            return;
        }
        if (respdata.exam.size < 0 || respdata.exam.price < 0f || respdata.exam.favor < 0f) {
            Toast.makeText(this, "参数错误", Toast.LENGTH_LONG).show();
            return;
        }
        int version = 0;
        if (respdata.exam.version != null && respdata.exam.version.android >= 0) {
            version = respdata.exam.version.android;
        }

        switch (v.getId()) {
            case R.id.btn_buy:
                //付款
                myExamBean exam = new myExamBean(examId, respdata.exam.image, respdata.exam.title, respdata.exam.size, respdata.exam.price, respdata.exam.favor);
                Utils.TurnToPay(this, exam, 0);
                break;
            case R.id.btn_update:
                //升级
                Utils.setVersion(this, examId, version);
                Intent intentUpdate = CocosActivity.getIntent(this, examId, abbrTitle);
                startActivity(intentUpdate);
                break;
            case R.id.btn_open:
                // 当免费实验时，加入我的实验包
                if (isFreeExam || (respdata.exam.price - respdata.exam.favor) == 0) {
                    ExamPackageActivity.joinFreeExam(this, examId, version);
                }
                //打开实验
                Intent intentOpen = CocosActivity.getIntent(this, examId, abbrTitle);
                startActivity(intentOpen);

                break;
            default:
                break;
        }
    }

    //处理支付结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 is handled, and within it only result code 101 changes anything.
        if (requestCode != 100) {
            return;
        }
        switch (resultCode) {
            case 101://购买成功
                Toast.makeText(this, "购买成功", Toast.LENGTH_LONG).show();
                // update UI
                if (respdata.exam.abbrTitle != null && respdata.exam.abbrTitle.length() > 0 && !respdata.exam.abbrTitle.isEmpty()) {
                    // After a purchase the price text is cleared and open is shown; the update
                    // button is left as it was. PurChaseNewExam lets the caller know a purchase
                    // happened.
                    tv_exam_price.setText("");
                    btn_buy.setVisibility(View.INVISIBLE);
                    btn_open.setVisibility(View.VISIBLE);
                    Intent intent = new Intent();
                    setResult(PurChaseNewExam, intent);
                } else {
                    tv_exam_price.setText("该实验已经失效");
                    btn_buy.setVisibility(View.INVISIBLE);
                    btn_open.setVisibility(View.INVISIBLE);
                }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static reference keeps BaseApp from holding on to a destroyed activity.
        BaseApp.examDetailActivity = null;
    }
}
