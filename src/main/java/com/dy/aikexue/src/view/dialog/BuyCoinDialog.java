/*
 * Dialog for buying coins. The user picks WeChat or Alipay and sees the price, and confirming
 * hands the coin count and pay type to BuyCoinHelp while a progress bar replaces the content. The
 * constructor binds to HandleMsg, and the marked success and error methods reset the layout and
 * dismiss. show(float) must be used to set the amount, and release must be called to unbind and
 * free the helper.
 */
package com.dy.aikexue.src.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldeza.handle.action.HandleMsg;
import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.common.help.BuyCoinHelp;

public class BuyCoinDialog extends Dialog implements View.OnClickListener{
    private View mRootView, mImgClose, mLayoutWX, mLayoutZFB, mBtConfirm, mProgress, mContentLayout;
    private TextView mTvPrice, mTvTitle, mItemZFBName;
    private CheckBox mWXBox, mZFBBox;
    /**
     * Holds 8 or 2; set at construction and by row taps, then passed to BuyCoinHelp.run.
     */
    private int mPayType;
    private BuyCoinHelp mBuyHelp;
    private ImageView itemZFBIcon;
    /**
     * Coin count from show(float). The displayed price is one tenth of it.
     */
    private float mCoinCount;
    private Activity mActivity;

    public BuyCoinDialog(@NonNull Context context) {
        this(context, 0);
    }

    /**
     * The context is cast to Activity, so any other context type throws ClassCastException.
     * initView has to run before initListener and init, which use its views.
     */
    public BuyCoinDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.CommonDialogStyle);
        getWindow().setWindowAnimations(R.style.RCPDialogAnimation);
        // Binding here, not on show, keeps the dialog receiving messages across dismissals until
        // release is called.
        HandleMsg.bind(this);
        this.mActivity = (Activity) context;
        // WeChat pay
        mPayType = 8;
        initView();
        initListener();
        init();
        // The dialog starts non-cancelable by outside touch. defaultStatus enables this and
        // loadingStatus disables it again.
        setCanceledOnTouchOutside(false);
    }

    private void initView(){
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.rcp_dialog_recharge_coin_layout,null);
        setContentView(mRootView);
        mProgress = mRootView.findViewById(R.id.bottomProgress);
        mLayoutWX = mRootView.findViewById(R.id.layoutWX);
        mLayoutZFB = mRootView.findViewById(R.id.layoutZFB);
        mImgClose = mRootView.findViewById(R.id.imgCloseLayout);
        mTvPrice = (TextView) mRootView.findViewById(R.id.tvPrice);
        mTvTitle = (TextView) mRootView.findViewById(R.id.tvTitle);
        mContentLayout = mRootView.findViewById(R.id.contentLayout);
        mBtConfirm = mRootView.findViewById(R.id.btConfirm);
        mItemZFBName = (TextView) mLayoutZFB.findViewById(R.id.tvName);
        itemZFBIcon = (ImageView) mLayoutZFB.findViewById(R.id.imgIcon);
        mWXBox = (CheckBox) mLayoutWX.findViewById(R.id.ckBox);
        mZFBBox = (CheckBox) mLayoutZFB.findViewById(R.id.ckBox);
        // The checkboxes ignore taps, so only the row handlers change them and exactly one stays
        // checked.
        mWXBox.setEnabled(false);
        mZFBBox.setEnabled(false);
    }

    private void initListener(){
        mLayoutWX.setOnClickListener(this);
        mLayoutZFB.setOnClickListener(this);
        mImgClose.setOnClickListener(this);
        mBtConfirm.setOnClickListener(this);
    }

    public void release(){
        HandleMsg.unbind(this);
        // mBuyHelp is created in init during construction, so it exists before release can be
        // called.
        mBuyHelp.release();
    }


    private void init(){
        mBuyHelp = new BuyCoinHelp(mActivity);
        mWXBox.setChecked(true);
        itemZFBIcon.setImageResource(R.drawable.rcp_img_alipay_icon);
        mItemZFBName.setText(getContext().getString(R.string.rcp_zfb));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId == R.id.layoutWX){
            mWXBox.setChecked(true);
            mZFBBox.setChecked(false);
            mPayType = 8;
            // Disabling the selected row makes a second tap on it do nothing, while the other row
            // stays clickable.
            mLayoutWX.setEnabled(false);
            mLayoutZFB.setEnabled(true);
        }else if(viewId == R.id.layoutZFB){
            mWXBox.setChecked(false);
            mZFBBox.setChecked(true);
            // Alipay
            mPayType = 2;
            mLayoutWX.setEnabled(true);
            mLayoutZFB.setEnabled(false);
        }else if(viewId == R.id.imgCloseLayout){
            dismiss();
        }else if(viewId == R.id.btConfirm){
            // The loading layout is shown before the helper starts, hiding the close button and
            // the pay choices.
            loadingStatus();
            mBuyHelp.run(mCoinCount,mPayType);
        }
    }


    /**
     * For example, a coinCount of 25 gives 25 / 10 = 2.5, shown as "￥ 2.50". defaultStatus first
     * clears any loading layout left from an earlier purchase.
     */
    private void setPrice(float coinCount){
        defaultStatus();
        mCoinCount = coinCount;
        mTvPrice.setText("￥ " + String.format("%.2f", coinCount / 10f));
    }

    /**
     * The dialog is shown first and then filled with the price and default layout.
     */
    public final void show(float coinCount) {
        show();
        setPrice(coinCount);
    }

    /**
     * Runs on the main thread when the marked message arrives. Success and error both restore the
     * selection layout and dismiss the dialog.
     */
    @Mark("buyCoinSuccess2017.11.20")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $buySuccess$(float coin){
        defaultStatus();
        dismiss();
    }

    @Mark("buyCoinError2017.11.20")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $buyError$(String type){
        defaultStatus();
        dismiss();
    }

    private void loadingStatus(){
        mTvTitle.setText(getContext().getString(R.string.rcp_pay_in));
        mImgClose.setVisibility(View.GONE);
        mContentLayout.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        // Outside touches cannot cancel the dialog while a payment is in progress.
        setCanceledOnTouchOutside(false);
    }

    private void defaultStatus(){
        mTvTitle.setText(getContext().getString(R.string.rcp_rec_select_pay));
        mImgClose.setVisibility(View.VISIBLE);
        mContentLayout.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
        setCanceledOnTouchOutside(true);
    }
}
