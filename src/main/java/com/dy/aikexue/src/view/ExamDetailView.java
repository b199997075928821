/*
 * Shows the header of an exam detail screen, filling a name, an image, a tag, a formatted size
 * and, for package items only, an experiment count from an ExamBean. The constructor inflates the
 * layout and looks up its child views once, and setData copies bean fields into them. setData
 * needs a non-null bean and must be called before any values appear.
 */
package com.dy.aikexue.src.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dy.aikexue.csdk.bean.ExamBean;
import com.dy.aikexue.csdk.util.MemoryUtil;
import com.dy.aikexue.src.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class ExamDetailView extends FrameLayout{

    private View mContentView;
    private TextView mTvName;
    private TextView mTvPhoneCount;
    private View mCenterView;
    private SimpleDraweeView mSimpleView;
    private TextView mTvPadSize;
    private TextView mTvTag;//标签
    private ExamBean mBean;

    public ExamDetailView(@NonNull Context context) {
        this(context,null);
    }

    /**
     * init must run before initView, because findViewById only searches views already added to
     * this frame and would otherwise return null for every field.
     */
    public ExamDetailView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
        initView();
    }

    private void init(){
        // Inflating with a null root drops the layout root's own layout_ attributes, so addView
        // gives it this FrameLayout's default parameters.
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.rcp_include_experimental_detail_head,null,false);
        addView(mContentView);
    }

    private void initView(){
        mTvName = (TextView) findViewById(R.id.tvName);
        mTvPhoneCount = (TextView) findViewById(R.id.tvPhoneCount);
        mCenterView = findViewById(R.id.centerLayout);
        mSimpleView = (SimpleDraweeView) findViewById(R.id.imgPhoto);
        mTvPadSize = (TextView) findViewById(R.id.tvPadSize);
        mTvTag = (TextView) findViewById(R.id.tvTag);
    }

    public void setData(ExamBean examBean){
        mBean = examBean;
        setViewData(mBean);
    }

    private void setViewData(ExamBean mBean) {

        // Only a type equal to "package" shows the count line, and a null type hides it like any
        // other value.
        String type = mBean.getType();
        if (type == null || !type.equals("package")){
            mTvPhoneCount.setVisibility(GONE);
        } else {
            mTvPhoneCount.setVisibility(VISIBLE);
        }

        String name = mBean.getTitle();
        long size = (long)mBean.getSize();
        String url = mBean.getImage();
        int count = 0;
        // A null id list counts as zero experiments, so the count text still reads as a number.
        if (mBean.getExamIds()==null){
            count = 0;
        }else {
            count = mBean.getExamIds().size();
        }

        mTvName.setText(name == null ? "" : name);
        mSimpleView.setImageURI(url);

        mTvTag.setText(mBean.getShouldTabText() == null ? "" : mBean.getShouldTabText());
        mTvPadSize.setText(MemoryUtil.formatSize(size));
        // The count line is built even when hidden, for example three ids give "共3个实验  | ".
        mTvPhoneCount.setText("共"+count+"个实验"+"  | ");

    }


}
