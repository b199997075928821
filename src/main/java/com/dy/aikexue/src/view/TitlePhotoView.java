/*
 * Shows a card with content text, a name and a photo, and opens a web page when the card is
 * tapped. setData adds the current SSO token to the action URL and stores it for onClick. onLayout
 * sizes the photo and the card from the card's own width each time the layout runs.
 */
package com.dy.aikexue.src.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.common.activity.WebViewActivity;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * <p>Title: 带有标题图片的布局</p>
 */
public class TitlePhotoView extends FrameLayout implements View.OnClickListener {

    private TextView mTvContent;
    private TextView mTvName;
    private SimpleDraweeView mImgPhoto;
    private View mChildView;
    private String mJumpUrl;

    public TitlePhotoView(@NonNull Context context) {
        this(context,null);
    }

    /**
     * Only this constructor calls init, which inflates the layout, looks up the child views and
     * registers this view as its own click listener.
     */
    public TitlePhotoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        mChildView = LayoutInflater.from(getContext()).inflate(R.layout.rcp_include_title_photo_layout,null,false);
        addView(mChildView);
        initView();
        return;
    }

    private void initView(){
        mTvContent = (TextView) findViewById(R.id.tvContent);
        mTvName = (TextView) findViewById(R.id.tvName);
        mImgPhoto = (SimpleDraweeView) findViewById(R.id.imgPhoto);
        setOnClickListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // When no parameters have been assigned yet, new ones are made here and applied by the
        // setLayoutParams call below.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams == null){
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ViewGroup.LayoutParams imgParams = mImgPhoto.getLayoutParams();
        if (imgParams == null){
            imgParams= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The photo is one 2.7th of the card width, and the card height follows a 16:9 shape.
        // Integer division truncates before the multiply, so a 1000 px width gives 370 and then
        // 370/16*9 = 207.
        int imgW = (int)(getWidth()/2.7);
        int imgH = imgW / 16 * 9;

        // Returning once the sizes already match stops a loop, since setLayoutParams requests a
        // new layout, which would call onLayout again.
        if (layoutParams.height == imgH && imgParams.width == imgW) {
            return;
        }
        layoutParams.height = imgH;
        imgParams.width = imgW;
        mImgPhoto.setLayoutParams(imgParams);
        setLayoutParams(layoutParams);
        return;
    }

    /**
     * The action must be non-null, because setTokenUrl calls indexOf on it before any null check.
     */
    public void setData(String content,String name,String imgUrl,String action){
        setTokenUrl(action);
        mTvContent.setText(content == null ? "":content);
        mTvName.setText(name == null ? "":name);
        mImgPhoto.setImageURI(imgUrl == null ? "":imgUrl);
    }

    private void setTokenUrl(String url){
        // A '?' after the first character means a query is present, so "a/b?x=1" becomes
        // "a/b?x=1&token=…" and "a/b" becomes "a/b?token=…". A '?' at index 0 takes the else
        // branch.
        if (url.indexOf("?")>0){//有参数的url 参数并没有encode
            url+="&token="+ SSO.getToken();
        }else{
            url+="?token="+ SSO.getToken();
        }
        mJumpUrl = url;
    }

    @Override
    public void onClick(View view) {
        // mJumpUrl stays null until setData has run.
        Intent intent = WebViewActivity.getJumpIntent(getContext(),mJumpUrl,"网页");
        getContext().startActivity(intent);
    }
}
