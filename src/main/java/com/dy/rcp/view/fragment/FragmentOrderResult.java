/*
 * Shows the outcome of a payment for the order described by the "order_course" intent extra. After
 * the views are built, requestQueryOrder polls the order endpoint by order number, up to five
 * times at 2 s intervals, through queryOrderCallBack. Polling stops as soon as the server reports
 * the first listed order as paid. handlePayResult then shows success and sends ORDER_RESULT_ACTION
 * locally so FragmentOrderCenter reloads, or shows a pending state once the retries run out. The
 * buttons lead to the order center or to the purchased course or question bank.
 */
package com.dy.rcp.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dy.rcp.activity.CourseContentActivity;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.activity.OrderCenterActivity;
import com.dy.rcp.bean.OrderCourse;
import com.dy.rcp.bean.OrderItem;
import com.dy.rcp.cofig.Config;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentOrderResult extends Fragment implements View.OnClickListener{
    private static final Logger L= LoggerFactory.getLogger(FragmentOrderResult.class);
    
    private View mainView;
    private View mBack;
    private View mIconResult;
    private TextView mResult;
    private TextView mOrderNumber;
    private TextView mOrderName;
    private TextView mOrderNameLabel;
    private Button mEnterOrder;
    private Button mEnterStudy;
    private OrderCourse mOrderCourse;
    private int mPayStatus = -1;
    private LoadingDialog loadingDialog;
    
    /**
     * Retry budget. Each call to requestQueryOrder increments mRetryCount first, so calls 1 to 5
     * each schedule one query and the sixth call shows the result. A request is sent
     * mRetryInterval ms after the previous one finished or failed.
     */
    private int mTotalRetryCount = 5;
    private int mRetryCount = 0;
    private int mRetryInterval = 2000;
    /**
     * Set only when the server reports the order paid. It selects the success branch and stops
     * further polling.
     */
    private boolean mIsPaySuccessFromBackground = false;
    /**
     * Created with the fragment on the thread that constructs it, and used only to delay each
     * query.
     */
    private Handler mHandler = new Handler();
    
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    if (mainView == null) {
	        mainView =  inflater.inflate(R.layout.activity_order_result, container, false);
	        createProgressDialog();
	        getPayResult();
	        // If getPayResult found no order, the activity is already finishing. Returning here
	        // keeps initClick and the polling from running with a null order.
	        if (mOrderCourse == null) {
                return mainView;
            }
	        mBack = mainView.findViewById(R.id.titlebar_menu_bt_layout);
	        mIconResult = mainView.findViewById(R.id.ic_result);
	        mResult = (TextView) mainView.findViewById(R.id.tv_result);
	        mOrderNumber = (TextView) mainView.findViewById(R.id.tv_order_number);
	        mOrderName = (TextView) mainView.findViewById(R.id.tv_order_name);
	        mEnterOrder = (Button) mainView.findViewById(R.id.btn_enter_order);
	        mEnterStudy = (Button) mainView.findViewById(R.id.btn_enter_study);
	        mOrderNameLabel = (TextView) mainView.findViewById(R.id.tv_order_name_label);
	        
	        initClick();
	        initData();
	        requestQueryOrder();
	    }else{
	        ViewGroup parent = (ViewGroup) mainView.getParent();  
            if (parent != null) {  
                parent.removeView(mainView);  
            }  
	    }
	    
		return mainView;
	}
	
	private void initData() {
        if (mOrderCourse != null) {
            mOrderNumber.setText(mOrderCourse.getOrderNumber());
            mOrderName.setText(mOrderCourse.getCourseName());
            // The label follows the course type; other types keep the layout's default label.
            if (mOrderCourse.getCourseType() == OrderCourse.CourseType.course) {
                mOrderNameLabel.setText("课程名称 : ");
            }else if (mOrderCourse.getCourseType() == OrderCourse.CourseType.questionBank) {
                mOrderNameLabel.setText("题库名称 : ");
            }
        }else{
            mOrderNumber.setText("未知");
            mOrderName.setText("未知");
        }
	}
	
	/**
	 * Success shows the icon and both buttons and notifies the order list. Pending hides the icon
	 * and the study button, leaving only the order-center button.
	 */
	private void handlePayResult() {
	    hideProgressDialog();
	    if (mIsPaySuccessFromBackground) {
	        mIconResult.setVisibility(View.VISIBLE);
	        mResult.setText("支付成功");
            mEnterOrder.setVisibility(View.VISIBLE);
            mEnterStudy.setVisibility(View.VISIBLE);
            
            sendOrderSuccessBroadcast();
        }else {
            mIconResult.setVisibility(View.GONE);
            mResult.setText("支付结果待确认");
            mEnterOrder.setVisibility(View.VISIBLE);
            mEnterStudy.setVisibility(View.GONE);
        }
	}
	
	/**
	 * Local broadcast with ORDER_RESULT_KEY set to true; FragmentOrderCenter's receiver reloads on
	 * it.
	 */
	private void sendOrderSuccessBroadcast() {
	    Intent intent = new Intent();
        intent.setAction(ORDER_RESULT_ACTION);
        intent.putExtra(ORDER_RESULT_KEY, true);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}
	
	/**
	 * Reads the pay status, defaulting to PAY_UNKNOWN, and the order; a missing order finishes the
	 * host activity.
	 */
	private void getPayResult() {
		if(getActivity().getIntent() != null) {
		    mPayStatus = getActivity().getIntent().getIntExtra(PAY_STATUS, PAY_UNKNOWN);
		    mOrderCourse = (OrderCourse) getActivity().getIntent().getSerializableExtra("order_course");
		    if (mOrderCourse == null) {
	            getActivity().finish();
            }
		}
	}
	
	private void initClick() {
		mBack.setOnClickListener(this);
		mEnterOrder.setOnClickListener(this);
		mEnterStudy.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	    Intent intent;
		int viewId = v.getId();
        if(viewId == R.id.titlebar_menu_bt_layout) {
            getActivity().finish();
        } else if(viewId == R.id.btn_enter_order) {
            intent = new Intent(getActivity(), OrderCenterActivity.class);
            startActivity(intent);
            getActivity().finish();
        } else if(viewId == R.id.btn_enter_study) {
            // A question bank opens its detail screen. A course opens its content screen with a
            // Bundle nested under "Course_ID". Either way this screen then finishes.
            if (mOrderCourse.getCourseType() == OrderCourse.CourseType.questionBank) {
                intent = NewlyCourseDetailActivity.getIntent(getActivity(),
                        mOrderCourse.getCourseName(), mOrderCourse.getCourseId());
                getActivity().startActivity(intent);
            }else if (mOrderCourse.getCourseType() == OrderCourse.CourseType.course) {
                intent = new Intent(getActivity(), CourseContentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("ID", mOrderCourse.getCourseId());
                bundle.putString("courseName", mOrderCourse.getCourseName());
                bundle.putInt("uid", mOrderCourse.getBuyer());
                bundle.putString("linkId",mOrderCourse.getLinkId());
                intent.putExtra("Course_ID", bundle);
                getActivity().startActivity(intent);
                
            }
            getActivity().finish();
        }
	}
	
	protected HCallback.HCacheCallback queryOrderCallBack = new HCallback.HCacheCallback() {
			
		@Override
		public void onSuccess(CBase call, HResp res, String data) throws Exception {
			// Only code 0 with the first listed order paid ends the polling. A non-zero code, an
			// unpaid order, bad JSON or an empty list (get(0) throws and is caught) all fall
			// through to the next retry.
			try {
			    L.debug("json : {}", data);
				JSONObject resultObj = new JSONObject(data);
				if (resultObj.get("code").toString().equals("0")) {
					
					JSONObject dataObj = new JSONObject(resultObj.getString("data"));
					List<OrderItem> items = new Gson().fromJson(dataObj.getString("list"), new TypeToken<ArrayList<OrderItem>>() {}.getType());
					OrderItem orderItem = items.get(0);
					if (orderItem.isPaid()) {
					    mIsPaySuccessFromBackground = true;
					    handlePayResult();
                        return;
                    }
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			requestQueryOrder();
		}

		@Override
		public void onError(CBase call, String cache, Throwable err) throws Exception {
		    // Network errors use up a retry the same way as unpaid replies.
		    requestQueryOrder();
		}
	};
	
	private void requestQueryOrder() {
	    mRetryCount++;
		if (mRetryCount > mTotalRetryCount) {
		    handlePayResult();
        }else if (!mIsPaySuccessFromBackground) {
            final List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
            args.add(new BasicNameValuePair("token", mOrderCourse.getToken()));
            args.add(new BasicNameValuePair("ono", mOrderCourse.getOrderNumber()));
            L.debug("orderlist url : {}", Config.getOrderItem() + "?token="+mOrderCourse.getToken()+"&ono="+mOrderCourse.getOrderNumber());
            // The request is delayed on mHandler rather than sent at once. args is final so the
            // Runnable can use it.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    H.doGet(Config.getOrderItem(), args, queryOrderCallBack);
                }
            }, mRetryInterval);
        }
	}
	
	private void createProgressDialog(){  
        loadingDialog = new LoadingDialog(getActivity(), " 正在确认支付结果... ", true, true);
    }
	
	private void hideProgressDialog() {
        // Dismisses only a dialog that is showing, and only while the activity exists and is not
        // finishing.
        if (loadingDialog!=null&&loadingDialog.isShowing()&&getActivity()!=null&&!getActivity().isFinishing()) {
            loadingDialog.dismiss();  
        }
    }
	
	/**
	 * Intent key and values for the pay status passed in by the caller.
	 */
	public static final String PAY_STATUS = "pay_status";
	public static final int PAY_SUCCESS = 1;
	public static final int PAY_UNKNOWN = 2;
	public static final int PAY_FAIL = 3;
	/**
	 * Action and extra key shared with FragmentOrderCenter's receiver.
	 */
	public static final String ORDER_RESULT_ACTION = "order_result_action";
    public static final String ORDER_RESULT_KEY = "order_result";

}
