/*
 * Detail page for a single exam or a package. It shows a header image, a shortened title, a
 * count/size line, the description with screenshots, the exams a package contains, and a
 * download/buy action view. onCreate first draws the ExamBean passed in the intent, then requests
 * LoadExam from the server with that exam's id and the SSO token. ObsLoadExam redraws from the
 * response and drives the refresh spinner. Pulling to refresh repeats the same request.
 * $buySuccess$ marks the item purchased locally after a payment and, for packages, may reload.
 */
package com.dy.aikexue.src.module.detail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.util.ScreenUtil;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.csdk.bean.DetailDescriptionBean;
import com.dy.aikexue.csdk.bean.ExamBean;
import com.dy.aikexue.csdk.bean.LoadExam;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.csdk.util.MemoryUtil;
import com.dy.aikexue.csdk.view.AKXExamDownloadView;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.adapter.ExamDetailAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class ExamDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String VALUE_EXAM = "exam";
    private Toolbar mToolbar;
    private View mActionLayout;
    private AKXExamDownloadView mActionView;
    private RecyclerView mRecyclerView;
    private AppBarLayout mAppBarLayout;
    private TextView mTvDes;
    private SwipeRefreshLayout mRefreshLayout;
    private SimpleDraweeView mImgPost;
    private ExamDetailAdapter mAdapter;
    private HttpDataGet mDataGet;
    private String mEid;
    private LoadExam.DataBean mDataBeam;

    public static Intent getJumpIntent(Context context, ExamBean bean) {
        Intent intent = new Intent(context, ExamDetailActivity.class);
        intent.putExtra(VALUE_EXAM, bean);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcp_activity_exam_detail);
        initView();
        initListener();
        init();
        // mDataGet is created in init, so execute must follow it.
        mDataGet.execute();
    }

    private void initView() {
        mActionView = (AKXExamDownloadView) findViewById(R.id.actionView);
        mToolbar = (Toolbar) findViewById(R.id.toolBar);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        mTvDes = (TextView) findViewById(R.id.tvDes);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mImgPost = (SimpleDraweeView) findViewById(R.id.imgPost);
        mActionLayout = findViewById(R.id.actionLayout);
        // 初始化设置状态
        mActionView.setIsShowDetail(false);
    }

    private void initListener() {
        mAppBarLayout.addOnOffsetChangedListener(new MOnOffsetChangedListener());
        mRefreshLayout.setOnRefreshListener(this);
    }

    private void init() {
        mActionLayout.setBackgroundColor(getResources().getColor(R.color.common_colorPrimary));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ExamDetailAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        // Must run before the request is built: setData(ExamBean) sets mEid, which loadExam uses.
        getJumpData();
        mDataGet = AKXApiServer.api().loadExam(mEid, SSO.getToken());
        mDataGet.register(new ObsLoadExam());
        setStatusBarMargin();
        // Paired with unBind in onDestroy.
        mActionView.bind();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mActionView.unBind();
        if (mAdapter != null) {
            mAdapter.unBindView();
        }
    }

    private void getJumpData() {
        ExamBean bean = (ExamBean) getIntent().getSerializableExtra("exam");
        setData(bean);
    }

    @Override
    protected boolean isSetSupportActionBar() {
        return false;
    }

    @Override
    public void onRefresh() {
        // Re-executes the request built in init, with the id and token captured at that time.
        mDataGet.execute();
    }

    class MOnOffsetChangedListener implements AppBarLayout.OnOffsetChangedListener {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // An offset of 0 means the app bar is fully expanded. Any negative value, such as -40
            // while collapsing, turns swipe-refresh off, so a pull refreshes only from the top.
            if (verticalOffset >= 0) {
                mRefreshLayout.setEnabled(true);
            } else {
                mRefreshLayout.setEnabled(false);
            }
        }
    }

    class ObsLoadExam extends ObserverAdapter<LoadExam> {
        @Override
        public void onNext(LoadExam exam) {
            super.onNext(exam);
            // A response without data or exam is ignored, and the intent's data stays on screen.
            // mDataBeam is set only here and in $buySuccess$.
            if (exam != null && exam.getData() != null && exam.getData().getExam() != null) {
                mDataBeam = exam.getData();
                setData(mDataBeam);
            }
        }

        @Override
        public void onComplete() {
            super.onComplete();
            // The spinner turned on in onBegin is turned off here, and the checks skip redundant
            // calls.
            if (mRefreshLayout.isRefreshing()) {
                mRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            showSnackBarShort("" + msg);
        }

        @Override
        public void onBegin() {
            super.onBegin();
            if (!mRefreshLayout.isRefreshing()) {
                mRefreshLayout.setRefreshing(true);
            }
        }
    }

    /**
     * Redraws the whole page from server data. resetExamStatus runs before the exam's flags are
     * read below.
     */
    private void setData(LoadExam.DataBean data) {
        if (data != null) {
            ExamBean exam = data.getExam();
            data.resetExamStatus();
            // The action view shows for an unbought package or for a single exam. A bought
            // package, or an item that is neither, hides it.
            if ((exam.isPackage() && !exam.isBuy()) || exam.isExam()) {
                mActionView.setVisibility(View.VISIBLE);
            } else {
                mActionView.setVisibility(View.GONE);
            }
            ExamBean examBean = data.getExam();
            if (examBean == null) {
                examBean = new ExamBean();
            }
            setData(examBean);
            DetailDescriptionBean desBean = new DetailDescriptionBean(examBean.getDesc(), exam.getScreenshots());
            List<ExamBean> list = new ArrayList<>();
            // Builds the list in examIds order and skips ids that have no examInfo entry. Ids
            // [a,b,c] with info only for a and c give [a,c].
            if (examBean.getExamIds() != null && data.getExamInfo() != null) {
                for (String id : examBean.getExamIds()) {
                    ExamBean e = data.getExamInfo().get(id);
                    if (e != null) {
                        list.add(e);
                    }
                }
            }
            mAdapter.refresh(desBean, list, data.getExam().isBuy());
            mActionView.setData(examBean);
        }
    }

    /**
     * Fills the header from one exam and records its id in mEid.
     */
    private void setData(ExamBean bean) {
        mEid = bean.get_id();
        String name = bean.getTitle();
        long size = (long) bean.getSize();
        String url = bean.getImage();
        int size1 = 0;
        if (bean.getExamIds() != null) {
            size1 = bean.getExamIds().size();
        }
        String content = bean.getDesc();
        String des = "";
        // With 3 exam ids, the line is the rcp_total_exam text for 3, then "|", then the formatted
        // size. With no ids it is just the size.
        if (size1 > 0) {
            des = String.format(getString(R.string.rcp_total_exam), size1);
            des += "|";
        }
        des += MemoryUtil.formatSize(size);
        // Refreshes only the description, with no list and an unbought flag. It is skipped when
        // the description is empty.
        if (!TextUtils.isEmpty(content)) {
            mAdapter.refresh(new DetailDescriptionBean(content, bean.getScreenshots()), null, false);
        }
        mTvDes.setText(des == null ? "" : des);
        mToolbar.setTitle(formatName(name));
        mImgPost.setImageURI(url == null ? "" : url);
    }

    /**
     * Names longer than 8 characters keep their first 8 plus "...", so a 10-character name becomes
     * 11 characters. Shorter names pass unchanged, and null becomes "".
     */
    private String formatName(String name) {
        String s;
        if (name == null) {
            s = "";
        } else {
            if (name.length() > 8) {
                name = name.substring(0, 8);
                name += "...";
            }
            s = name;
        }
        return s;
    }

    private void setStatusBarMargin() {
        // The page is full-screen (isFullscreen returns true), so on API 20 and above the toolbar
        // gets a top margin equal to the status bar height.
        if (Build.VERSION.SDK_INT >= 20) {
            CollapsingToolbarLayout.LayoutParams par = (CollapsingToolbarLayout.LayoutParams) mToolbar.getLayoutParams();
            par.setMargins(0, ScreenUtil.getStatusHeight(this), 0, 0);
        }
    }

    @Override
    protected boolean isFullscreen() {
        return true;
    }


    /**
     * Called through HandleMsg for this mark on the main thread. It does nothing until server data
     * is loaded into mDataBeam.
     */
    @Mark("PaySuccess2017.7.26")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $buySuccess$(String eid, boolean isSuccess) {
        if (mDataBeam != null && mDataBeam.getExam() != null) {
            // On success the purchase record, created if missing, gets the exam's id and status
            // "NORMAL". The page is then recomputed and redrawn without a network call.
            if (isSuccess) {
                ExamBean examBean = mDataBeam.getExam();
                LoadExam.DataBean.Purchased pur = mDataBeam.getPurchased();
                if (pur == null) {
                    pur = new LoadExam.DataBean.Purchased();
                    mDataBeam.setPurchased(pur);
                }
                pur.setEid(examBean.get_id());
                pur.setStatus("NORMAL");
                mDataBeam.resetExamStatus();
                setData(mDataBeam);
            }
            if (mDataBeam.getExam().isPackage()) {
                // For a package, a paid id that differs from the package's own id, or a missing
                // package id, triggers a reload from the server, whether or not the payment
                // succeeded.
                if (mDataBeam.getExam().get_id() == null || !mDataBeam.getExam().get_id().equals(eid)) {
                    mDataGet.execute();
                }
            }
        }
    }

}
