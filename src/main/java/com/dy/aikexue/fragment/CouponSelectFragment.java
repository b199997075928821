/*
 * Lists the user's unused coupons from the shared CouponModel singleton so one can be chosen for a
 * payment. The list is refilled from the model in onResume, and showCouponList then switches
 * between the list and an empty-state view. Tapping an expired coupon only shows a toast.
 * Otherwise the tapped coupon is stored as the selection in CouponModel, and the fragment goes
 * back. The selection lives in CouponModel rather than in this fragment. The exchange button
 * clears it and opens CouponExchangeActivity.
 */
package com.dy.aikexue.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.activity.CouponExchangeActivity;
import com.dy.aikexue.adapter.CouponSelectAdapter;
import com.dy.aikexue.beans.CouponDetail;
import com.dy.aikexue.model.CouponModel;
import com.dy.aikexue.view.StrokeTextView;

import java.util.ArrayList;
import java.util.List;

public class CouponSelectFragment extends LeakBaseFragment implements AdapterView.OnItemClickListener,View.OnClickListener {
	private ListView mCouponListView;
	private View mErrorView;
	private TextView mErrorTip;
	private LinearLayout mGoBackBt;
	private StrokeTextView mTitleTv;
	private Button mCouponExchangeBt;
	private LinearLayout mNotUseTipLLayout;
	private TextView mNeverUseTip;

	private CouponSelectAdapter adapter = null;
	/**
	 * Cleared and refilled in place, never reassigned, because this list object is the one handed
	 * to the adapter in initValue.
	 */
	private List<CouponDetail> adapterData = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_coupon_select,container, false);
		initView(view);
		// initValue runs before the first onResume, so the first showCouponList sees an empty list
		// and shows the empty view until onResume fills the list.
		initValue();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateAdapterData();

	}


	private void initView(View view){
		mCouponListView= (ListView) view.findViewById(R.id.lv_coupon_list);
		mGoBackBt = (LinearLayout) view.findViewById(R.id.bt_pay_goback);
        mTitleTv = (StrokeTextView) view.findViewById(R.id.tv_pay_title);
		mCouponExchangeBt= (Button) view.findViewById(R.id.bt_pay_coupon_exchange);
		mNeverUseTip = (TextView) view.findViewById(R.id.never_use_tip);
		mNotUseTipLLayout = (LinearLayout) view.findViewById(R.id.llayout_coupon_selected_not_used);
		mErrorView = (View) view.findViewById(R.id.rl_coupon_error_layout);
		mErrorTip = (TextView)view.findViewById(R.id.tv_coupon_error_tip);
		mCouponListView.setOnItemClickListener(this);
		mGoBackBt.setOnClickListener(this);
		mCouponExchangeBt.setOnClickListener(this);
        mTitleTv.setStrokeColorAndWith(Color.parseColor("#345F16"),3);
		BaseApp.setFont(mNeverUseTip);
	}

	private void initValue(){
		adapter = new CouponSelectAdapter(getActivity().getApplicationContext(),adapterData);
		mCouponListView.setAdapter(adapter);
		showCouponList();
	}

	private void updateAdapterData() {
		adapterData.clear();
		// Runs on every resume, including the return from the exchange screen, so newly exchanged
		// coupons show up without any other refresh.
		adapterData.addAll(CouponModel.getInstance().getUnuseCouponList());
		showCouponList();
	}

	private void showCouponList() {
		if(adapterData.size() == 0){
			showNoData();
		}else{
			mNotUseTipLLayout.setVisibility(View.VISIBLE);
			mCouponListView.setVisibility(View.VISIBLE);
			mErrorView.setVisibility(View.GONE);
		}
		// Called in both branches so the adapter always redraws after the data or the visibility
		// changes.
		adapter.notifyDataSetChanged();
	}

	private void showNoData(){
		// INVISIBLE keeps the tip's space in the layout, while the list is removed with GONE.
		mNotUseTipLLayout.setVisibility(View.INVISIBLE);
		mCouponListView.setVisibility(View.GONE);
		mErrorView.setVisibility(View.VISIBLE);
		mErrorTip.setText("您尚未兑换优惠券");
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		BaseApp.mlog("select coupon pos: {},price: {}",position+" "+adapterData.get(position).price);
		// The expiry check comes first, so an expired coupon can never become the selection.
		if(adapterData.get(position).isOverdue()){
			showToast("该优惠券已过期");
		}else {
			CouponDetail d = CouponModel.getInstance().getmSelectedCoupon();
			if (d == null) {
				CouponModel.getInstance().setmSelectedCoupon(adapterData.get(position));
				// Going back leaves the chosen coupon in CouponModel for the screen that comes
				// next.
				getActivity().onBackPressed();
			}else {
				// Tapping the already selected coupon deselects it
				if(d._id.equals(adapterData.get(position)._id)) {
					// After deselecting, the fragment stays open and only the list is redrawn.
					CouponModel.getInstance().setmSelectedCoupon(null);
					adapter.notifyDataSetChanged();
				}else {
					CouponModel.getInstance().setmSelectedCoupon(adapterData.get(position));
					getActivity().onBackPressed();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
			case R.id.bt_pay_goback:
				getActivity().onBackPressed();
				break;
			case R.id.bt_pay_coupon_exchange:
				// The selection is cleared before the exchange screen opens, so no earlier choice
				// survives the trip.
				CouponModel.getInstance().setmSelectedCoupon(null);
				adapter.notifyDataSetChanged();
				// The flag is set on the class, not passed in the intent, so it has to be set
				// before the activity starts.
				CouponExchangeActivity.FROM_PAY_ACTIVITY = true;
				Intent intent = new Intent(getActivity(),CouponExchangeActivity.class);
				// The list is refreshed on return through onResume.
				startActivityForResult(intent,200);
				break;
		}
	}

	private void showToast(String text){
		// The application context is used so the toast does not depend on the fragment's activity
		// once it is shown.
		Toast.makeText(getActivity().getApplicationContext(),text,Toast.LENGTH_SHORT).show();
	}
}
