/*
 * Shows the number and time of one order, read from the host activity's intent under "orderlist".
 * The host activity is closed when that extra is missing. The views are built only once and
 * reused, and only the back button acts on clicks.
 */
package com.dy.rcp.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dy.rcp.bean.OrderList;
import com.dy.rcpsdk.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentOrderDetail extends Fragment implements View.OnClickListener {
    private static final Logger L= LoggerFactory.getLogger(FragmentOrderDetail.class);
	
	private View mainView;
	private View mBack;
	private TextView mOrderNumber;
	private TextView mOrderName;
	private TextView mOrderDate;
	private org.cny.awf.view.ImageView mOrderCover;
	private Button mEnterStudy;
	private OrderList mOrderList;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // The view is built once; on later calls it is detached from its previous parent before
	    // being returned.
	    if (mainView == null) {
	        mainView =  inflater.inflate(R.layout.activity_order_detail, container, false);
	        mBack = mainView.findViewById(R.id.titlebar_menu_bt_layout);
	        mOrderNumber = (TextView) mainView.findViewById(R.id.tv_order_number);
	        mOrderName = (TextView) mainView.findViewById(R.id.tv_order_name);
	        mOrderDate = (TextView) mainView.findViewById(R.id.tv_order_date);
	        mOrderCover = (org.cny.awf.view.ImageView) mainView.findViewById(R.id.iv_order_cover);
	        mEnterStudy = (Button) mainView.findViewById(R.id.btn_enter_study);
	        
	        initClick();
	        getExtraData();
	        if (mOrderList != null) {
	            initData();
	        }
	        
	    }else{
	        ViewGroup parent = (ViewGroup) mainView.getParent();  
            if (parent != null) {  
                parent.removeView(mainView);  
            }  
	    }
	    
		return mainView;
	}
	
	/**
	 * Finishes the host activity when there is no intent or no order extra. onCreateView then
	 * skips initData because mOrderList stays null.
	 */
	private void getExtraData() {
		if(getActivity().getIntent() != null) {
		    mOrderList = (OrderList) getActivity().getIntent().getSerializableExtra("orderlist");
		    if (mOrderList == null) {
			    getActivity().finish();
		    }
		} else {
			getActivity().finish();
		}
	}
	
	/**
	 * Only the number and time are filled in; the name and cover views keep their layout defaults.
	 */
	private void initData() {
		mOrderNumber.setText(mOrderList.getOrderNo());
		mOrderDate.setText(mOrderList.getTime());
	}
	
	private void initClick() {
		mBack.setOnClickListener(this);
		mEnterStudy.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	    int viewId = v.getId();
        if(viewId == R.id.titlebar_menu_bt_layout) {
            getActivity().finish();
        } else if(viewId == R.id.btn_enter_study) {
        }
	}
}
