/*
 * Shows one exam package in a dialog: its title, a count-and-size summary, a horizontal strip of
 * screenshots and one action button whose label and effect depend on whether the exam is bought
 * and what it costs. setData stores the ExamBean that onClick acts on, so a click does nothing
 * until it has been called. A free exam is joined through the API, with ObsJoinFree swapping the
 * button for a progress bar while the request runs; a paid one opens the payment screen. Purchase
 * results arrive as HandleMsg marks, received only while the dialog is bound between onStart and
 * detaching from its window.
 */
package com.dy.aikexue.csdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aldeza.handle.action.HandleMsg;
import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.util.ObjectValueUtil;
import com.aldeza.util.ScreenUtil;
import com.dy.aikexue.csdk.R;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.bean.ExamBean;
import com.dy.aikexue.csdk.bean.JoinExam;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.csdk.util.MemoryUtil;
import com.dy.aikexue.csdk.util.exam.ExamDownloadUrlUtil;
import com.dy.aikexue.csdk.view.dialog.adapter.ExamDetailDialogAdapter;

import java.util.List;

public class ExamDetailDialog extends Dialog implements View.OnClickListener {
    private TextView mTvName;
    private TextView mTvDes;
    private Button mBtBuy;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgress;

    private ExamDetailDialogAdapter mAdapter;

    private ExamBean mExamBean;

    public ExamDetailDialog(@NonNull Context context) {
        this(context, 0);
    }

    public ExamDetailDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, R.style.CommonDialogStyle);
        // Order matters: initListener and init use the views that initView looks up.
        initView();
        initListener();
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding here lets $buySuccess$ receive pay-success marks while the dialog is showing; it
        // is unbound on detach.
        HandleMsg.bind(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        HandleMsg.unbind(this);
    }

    private void initListener() {
        mBtBuy.setOnClickListener(this);
    }

    private void initView() {
        final WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        int width = windowParams.width;
        width = ScreenUtil.getScreenWidth(getContext());
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.common_dialog_exam_detail_layout, null, false);
        setContentView(contentView);
        mTvName = (TextView) findViewById(R.id.tvName);
        mTvDes = (TextView) findViewById(R.id.tvDes);
        mBtBuy = (Button) findViewById(R.id.btBuy);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mProgress = (ProgressBar) findViewById(R.id.progress);
    }

    private void init() {
        mAdapter = new ExamDetailDialogAdapter(getContext(), 0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    public void setData(ExamBean examBean) {
        if (examBean != null) {
            mExamBean = examBean;
            List<String> imgs = examBean.getScreenshots();
            String name = examBean.getTitle();
            int examCounts = 0;
            long size = 0;
            if (examBean.getExamIds() != null) {
                examCounts = examBean.getExamIds().size();
            }
            size = (long) examBean.getSize();
            float price = examBean.getBuyRealPrice();
            String totalDes = "";
            // With three exam ids the text is the common_total_exam string filled with 3, a bar,
            // then the size from MemoryUtil; with no ids only the size shows.
            if (examCounts > 0) {
                totalDes = String.format(getContext().getString(R.string.common_total_exam), examCounts);
                totalDes += "|";
            }
            totalDes += MemoryUtil.formatSize(size);

            mTvName.setText(name == null ? "" : name);
            mTvDes.setText(totalDes == null ? "" : totalDes);

            // A missing or empty screenshot list hides the strip rather than showing an empty row.
            if (imgs != null && !imgs.isEmpty()) {
                mRecyclerView.setVisibility(View.VISIBLE);
                mAdapter.refresh(imgs);
            } else {
                mRecyclerView.setVisibility(View.GONE);
            }

            if (examBean.isBuy()) {
                mBtBuy.setText(getContext().getString(R.string.common_open));
            } else {
                if (price <= 0) {
                    mBtBuy.setText(getContext().getString(R.string.common_download));
                } else {
                    // A price of 12.5 is formatted as 12.50 and inserted into common_buy_price;
                    // zero or below shows the download label instead.
                    mBtBuy.setText(String.format(getContext().getString(R.string.common_buy_price), String.format("%.2f", price)));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (mExamBean != null) {
            // A bought exam only closes the dialog here.
            if (mExamBean.isBuy()) {
                dismiss();
            } else {
                // The free path is chosen by getPrice(), while the button label was chosen by
                // getBuyRealPrice().
                if (mExamBean.getPrice() <= 0) {
                    // Joins with the current token and exam id; ObsJoinFree handles progress,
                    // errors and the result.
                    HttpDataGet<JoinExam> httpDataGet = AKXApiServer.api().joinExam(SSO.getToken(), mExamBean.get_id(), "", "1");
                    httpDataGet.register(new ObsJoinFree());
                    httpDataGet.execute();
                } else {
                    // isShowBindDialog is static and shared by every instance for the life of the
                    // process: the first paid click by a user for whom neither isBindPhone nor
                    // isBindWx holds dismisses and posts the bind-dialog mark, and every later
                    // paid click, in any dialog, goes straight to payment.
                    if (SSO.getUsrData().isBindPhone() || SSO.getUsrData().isBindWx() || isShowBindDialog) {
                        try {
                            // PayActivity is loaded by name and receives the exam as the data
                            // extra; if the class is absent the error is printed and the dialog
                            // still closes.
                            Class<?> payActivityCls = Class.forName("com.dy.aikexue.src.module.pay.activity.PayActivity");
                            Intent intent = new Intent(getContext(), payActivityCls);
                            intent.putExtra("data", mExamBean);
                            getContext().startActivity(intent);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        dismiss();
                    } else {
                        isShowBindDialog = true;
                        dismiss();
                        HandleMsg.handleMark("showBindDialog2017.9.22");
                    }
                }
            }
        }
    }

    private void showBt() {
        mBtBuy.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
    }

    private void showProgress() {
        mBtBuy.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
    }

    @Mark("PaySuccess2017.7.26")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $buySuccess$(String eid, boolean isSuccess) {
        // Only a success for the exam this dialog shows marks it bought and re-runs setData,
        // turning the button into the open label; a failure toasts the eid argument as its text.
        if (isSuccess) {
            if (mExamBean != null && !TextUtils.isEmpty(mExamBean.get_id()) && eid.equals(mExamBean.get_id())) {
                mExamBean.setIsBuy(true);
                setData(mExamBean);
            }
        } else {
            Toast.makeText(getContext(), eid, Toast.LENGTH_SHORT).show();
        }

    }

    private static boolean isShowBindDialog;

    /**
     * Observer for the free-join request; onBegin and onComplete bracket the call by hiding the
     * button behind the progress bar and then restoring it.
     */
    class ObsJoinFree extends ObserverAdapter<JoinExam> {
        @Override
        public void onBegin() {
            super.onBegin();
            showProgress();
        }

        @Override
        public void onError(int code, String errMsg) {
            super.onError(code, errMsg);
            Toast.makeText(getContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete() {
            super.onComplete();
            showBt();
        }

        @Override
        public void onNext(JoinExam joinExam) {
            super.onNext(joinExam);
            try {
                // The download URL is read along the path data/resUrl/android and, when present,
                // stored under the exam id.
                Object urlObj = ObjectValueUtil.getInstance().getValueObject(joinExam, "data/resUrl/android");
                if(urlObj != null){
                    ExamDownloadUrlUtil.putExamUrl(joinExam.getData().get_id(),(String) urlObj);
                }
                // Announces the join as a successful purchase, which reaches $buySuccess$ in any
                // bound receiver; any exception here is printed and the dialog still dismisses.
                HandleMsg.handleMark("PaySuccess2017.7.26", joinExam.getData().get_id(), true);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
            dismiss();
        }
    }

}
