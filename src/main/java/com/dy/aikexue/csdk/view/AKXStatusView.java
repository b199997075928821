/*
 * A StatusView that supplies the layout and view ids for the loading, no-data, error and
 * no-network states and keeps the text views inside three of them. Each construction picks one of
 * four no-data images at random. showError(String) sets the error text and then switches to the
 * error state.
 */
package com.dy.aikexue.csdk.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.aldeza.view.StatusView;
import com.dy.aikexue.csdk.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Random;

/**
 * 加载View
 */
public class AKXStatusView extends StatusView{

	private TextView mTvError;
	private TextView mTvNoData;
	private TextView mTvNoNet;

	public AKXStatusView(@NonNull Context context) {
		super(context);
		initView();
	}

	public AKXStatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		mTvError = (TextView) getErrorView().findViewById(R.id.tv_text_error);
		mTvNoData = (TextView) getNoDataView().findViewById(R.id.tv_text_no_data);
		mTvNoNet= (TextView) getNoNetView().findViewById(R.id.tv_text_no_net);
		randomNoDataImage();
	}

	private void randomNoDataImage() {
		SimpleDraweeView ivImage = (SimpleDraweeView) getNoDataView().findViewById(R.id.iv_loadding_error);
		Random random = new Random();
		// nextInt(4) gives 0 to 3, and each value has a case, so an image is always set.
		int j = random.nextInt(4);
		switch (j){
			case 0:
				ivImage.setImageResource(R.drawable.common_img_no_data_one);
				break;
			case 1:
				ivImage.setImageResource(R.drawable.common_img_no_data_two);
				break;
			case 2:
				ivImage.setImageResource(R.drawable.common_img_no_data_three);
				break;
			case 3:
				ivImage.setImageResource(R.drawable.common_img_no_data_four);
				break;
		}
	}

	/**
	 * 显示错误的界面
	 * @param error
	 */
	public void showError(String error){
		// Null or empty becomes an empty string, so any earlier message is cleared rather than
		// kept.
		error= TextUtils.isEmpty(error)?"":error;
		mTvError.setText(error);
		showError();
	}


	@Override
	protected int getStatusGroupViewId() {
		// The inflated group layout must contain the four view ids returned below.
		return R.layout.common_view_status_group_layout;
	}

	@Override
	protected int getNoDataViewId() {
		return R.id.noDataLayout;
	}

	@Override
	protected int getErrorViewId() {
		return R.id.errorLayout;
	}

	@Override
	protected int getNoNetViewId() {
		return R.id.noNetLayout;
	}

	@Override
	protected int getLoadingViewId() {
		return R.id.loadingLayout;
	}



}
