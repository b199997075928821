/*
 * Card view for the baby's profile. loadInfo requests the profile with the SSO token and an
 * ObsInfo observer, which shows a loading text, then the name with a gender head image, or an
 * error text. mIsLoading and mIsLoadInfoError are shared between the observer and the click
 * handler: after an error a tap retries, otherwise it opens the edit screen with the last known
 * bean. Once register has bound the view to HandleMsg, a marked message carrying edited values
 * updates the card; unRegister undoes the binding.
 */
package com.dy.aikexue.src.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldeza.handle.action.HandleMsg;
import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.bean.GetInfoInGame;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.user.activity.EditBabyInfoActivity;

public class BabyInfoView extends FrameLayout implements View.OnClickListener{
    private View mRootView;
    private TextView mTvInfo;
    private ImageView mImgIcon, mImgGenderHead;
    private View mBabyInfoLayout;
    /**
     * Set by onError and cleared by onNext, so it reflects the most recent finished request.
     */
    private boolean mIsLoadInfoError;
    /**
     * Set in onBegin and cleared in onComplete; loadInfo sends nothing while it is true.
     */
    private boolean mIsLoading;
    /**
     * Stays null until a response carries a person or $call$ creates one. onClick passes it to the
     * edit screen as it stands, null included.
     */
    private GetInfoInGame.DataBean.PersonBean mBean;

    public BabyInfoView(@NonNull Context context) {
        this(context, null);
    }

    public BabyInfoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        // The layout is inflated without a parent and added as the only child, so findViewById on
        // this view reaches its widgets.
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.rcp_view_baby_info, null, false);
        addView(mRootView);
        mBabyInfoLayout = findViewById(R.id.babyInfoLayout);
        mTvInfo = (TextView) findViewById(R.id.tvInfo);
        mImgIcon = (ImageView) findViewById(R.id.imgIcon);
        mImgGenderHead = (ImageView) findViewById(R.id.imgGenderHead);
        setOnClickListener(this);
    }

    /**
     * Each call that passes the guard builds a fresh request and a fresh ObsInfo observer.
     */
    public void loadInfo(){
        if(!mIsLoading){
            HttpDataGet<GetInfoInGame> mDataGet = AKXApiServer.api().getInfoInGame(SSO.getToken());
            mDataGet.register(new ObsInfo());
            mDataGet.execute();
        }
    }

    @Override
    public void onClick(View v) {
        // After a failed load the card works as a retry button instead of opening the edit screen.
        if(mIsLoadInfoError){
            loadInfo();
        }else{
            getContext().startActivity(EditBabyInfoActivity.getJumpIntent(getContext(),mBean));
        }
    }

    /**
     * Only a bean with a non-empty baby name gets the data style. A null bean or an empty name
     * falls back to the add-info prompt.
     */
    private void setBabyData(GetInfoInGame.DataBean.PersonBean bean) {
        if (bean != null) {
            String name = bean.getBabyName();
            if (!TextUtils.isEmpty(name)) {
                setDataStyle(bean);
                return;
            }
        }
        setDefaultStatus();
    }

    private void setDefaultStatus() {
        mTvInfo.setText(getContext().getString(R.string.rcp_baby_add_baby_info));
        mImgIcon.setImageResource(R.drawable.rcp_img_orange_edit);
        mImgGenderHead.setImageResource(R.drawable.rcp_img_head_all);
    }

    /**
     * An empty gender shows the neutral head, and "GIRL" or "BOY" pick their images. Any other
     * value leaves the head image as it was.
     */
    private void setDataStyle(GetInfoInGame.DataBean.PersonBean bean) {
        String name = bean.getBabyName(), gender = bean.getGender();
        if (TextUtils.isEmpty(gender)) {
            mImgGenderHead.setImageResource(R.drawable.rcp_img_head_all);
        } else if (gender.equals("GIRL")) {
            mImgGenderHead.setImageResource(R.drawable.rcp_img_head_girl);
        } else if (gender.equals("BOY")) {
            mImgGenderHead.setImageResource(R.drawable.rcp_img_head_man);
        }
        mTvInfo.setText(name);
    }

    class ObsInfo extends ObserverAdapter<GetInfoInGame>{
        @Override
        public void onBegin() {
            super.onBegin();
            mIsLoading = true;
            mTvInfo.setText(getContext().getString(R.string.rcp_baby_loading_info));
        }

        @Override
        public void onComplete() {
            super.onComplete();
            mIsLoading = false;
        }

        @Override
        public void onNext(GetInfoInGame getInfoInGame) {
            super.onNext(getInfoInGame);
            mIsLoadInfoError = false;
            // Missing data or person shows the add-info prompt.
            if(getInfoInGame.getData() != null && getInfoInGame.getData().getPerson() != null){
                // mBean is replaced only when a person is present. In the else branch the previous
                // bean is kept, even though the card shows the prompt.
                mBean = getInfoInGame.getData().getPerson();
                setBabyData(mBean);
            }else{
                setBabyData(null);
            }
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            mIsLoadInfoError = true;
            mTvInfo.setText(getContext().getString(R.string.rcp_baby_loading_info_error));
        }
    }

    /**
     * Runs on the main thread when the marked message arrives, which needs register to have been
     * called. The birthday string must parse as a long; otherwise NumberFormatException is thrown
     * after name and gender are already set on the bean.
     */
    @Mark("saveInfoSuccess2017.11.3")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $call$(String name, String gender, String birthday){
        if(mBean == null){
            // Creating a bean here means a later tap opens the edit screen with these values, even
            // if no load ever succeeded.
            mBean = new GetInfoInGame.DataBean.PersonBean();
        }
        mBean.setBabyName(name);
        mBean.setGender(gender);
        mBean.setBirthday(Long.parseLong(birthday));
        setBabyData(mBean);
    }

    /**
     * Binds this view to HandleMsg so $call$ can receive messages; pair it with unRegister.
     */
    public void register() {
        HandleMsg.bind(this);
    }

    public void unRegister() {
        HandleMsg.unbind(this);
    }


}
