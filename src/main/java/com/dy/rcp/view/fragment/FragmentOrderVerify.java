/*
 * Confirms payment for one course order and pays it through Alipay or WeChat. onCreateView reads
 * the order from the host activity's intent and shows it as a single list row, with Alipay
 * selected by default. The pay button calls invokePay, which sends a new-order request or a repay
 * request to the server; the reply goes to getPayCallBack and then handlePayCallBack. On the
 * Alipay path, PayTask runs on a worker thread and its result is handled on the main thread. On
 * the WeChat path, a request is sent to the WeChat app and the outcome is read in onResume from
 * the public static isWXPaySuccess flag, which this class only ever clears.
 */
package com.dy.rcp.view.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.activity.CommonFragmentActivity;
import com.dy.rcp.activity.OrderCenterActivity;
import com.dy.rcp.bean.AlipayResult;
import com.dy.rcp.bean.OrderCourse;
import com.dy.rcp.bean.WXPay;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.view.adapter.OrderVerifyAdapter;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.CommonDialog;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.util.ThirdPartyConstants;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// 订单确认支付
public class FragmentOrderVerify extends Fragment implements View.OnClickListener {

	private final static Logger L = LoggerFactory.getLogger (FragmentOrderVerify.class);

	private View mainView;
	private View mBack;

	private ListView mListView;
	private View mPayByWeixin;
	private View mPayByAli;
	private View mSelectWeixin;
	private View mSelectAli;
	private View mPayBtn;

	private TextView mTotalValue;
	private CommonDialog mPayFailDialog;

	/**
	 * Holds exactly one element, mOrderCourse, so the adapter shows a single row.
	 */
	private List<OrderCourse> mData;
	private OrderVerifyAdapter mAdapter;

	private OrderCourse mOrderCourse;

	private final int PAY_TYPE_WEIXIN = 1;
	private final int PAY_TYPE_ALI = 2;
	/**
	 * -1 means nothing is chosen yet; onCreateView sets Alipay right away, and invokePay treats
	 * any value other than PAY_TYPE_ALI as WeChat.
	 */
	private int mPayTypeNow = -1;

	private IWXAPI mIWXAPI;
	private WXPay mTargetWXPay;

	private LoadingDialog loadingDialog;
	/**
	 * Blocks repeated taps on the pay button; it is set in onClick and cleared when a request
	 * fails, when an Alipay result arrives, or when onResume ends a WeChat wait.
	 */
	private boolean mIsPaying = false;
	/**
	 * Public and static so that code outside this fragment can report a WeChat result; onResume
	 * reads it and this class only resets it to false.
	 */
	public static boolean isWXPaySuccess = false;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across calls; on later calls the cached view is detached from
		// its old parent so it can be attached again.
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.activity_order_verify, container , false);
			// 接收订单信息
			getExtraData();
			// 没有订单信息
			if (mOrderCourse == null) {
				L.debug("OrderVerify not found OrderCourse");
				// getExtraData has already finished the activity, so the bare layout is returned
				// with no listeners bound.
				return mainView;
			}
			mBack = mainView.findViewById(R.id.titlebar_menu_bt_layout);
			mListView = (ListView) mainView.findViewById(R.id.listview_order);
			mPayByWeixin = mainView.findViewById(R.id.layout_pay_weixin);
			mPayByAli = mainView.findViewById(R.id.layout_pay_ali);
			mSelectWeixin = mainView.findViewById(R.id.ic_pay_selected_weixin);
			mSelectAli = mainView.findViewById(R.id.ic_pay_selected_ali);
			mPayBtn = mainView.findViewById(R.id.btn_verify_pay);
			mTotalValue = (TextView) mainView.findViewById(R.id.tv_pay_sum);
			mPayFailDialog = new CommonDialog.OneButtonBuilder(getActivity()).setTitle("支付失败").build();
			// Every failure dialog ends the flow by opening the order center and closing this
			// screen once the dialog is dismissed.
			mPayFailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					Intent intent = new Intent(getActivity(), OrderCenterActivity.class);
					startActivity(intent);
					getActivity().finish();
				}
			});

			mData = new ArrayList<OrderCourse>();
			mData.add(mOrderCourse);
			mAdapter = new OrderVerifyAdapter(getActivity(), mData);
			mListView.setAdapter(mAdapter);
			// 默认支付类型
			setPayType(PAY_TYPE_ALI);

			initClick();
			initData();
		} else {
			ViewGroup parent = (ViewGroup) mainView.getParent();
			if (parent != null) {
				parent.removeView(mainView);
			}
		}
		return mainView;
	}

	private void initData() {
		mTotalValue.setText(mOrderCourse.getTotalPriceFormat());
	}

	private void getExtraData() {
		if (getActivity().getIntent() != null) {
			// The order must arrive as a Serializable extra under the key "order_course"; a
			// missing extra or an absent intent closes the screen.
			mOrderCourse = (OrderCourse) getActivity().getIntent().getSerializableExtra("order_course");
		}
		if (mOrderCourse == null) { // 不存在
			L.debug("OrderVerify not found OrderCourse");
			getActivity().finish();
		}
	}

	private void initClick() {
		mBack.setOnClickListener(this);
		mPayByWeixin.setOnClickListener(this);
		mPayByAli.setOnClickListener(this);
		mPayBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.titlebar_menu_bt_layout) {
			getActivity().finish();
		} else if (id == R.id.layout_pay_weixin) {
			setPayType(PAY_TYPE_WEIXIN);
		} else if (id == R.id.layout_pay_ali) {
			setPayType(PAY_TYPE_ALI);
		} else if (id == R.id.btn_verify_pay) {
			// A second tap while a request or payment is in progress is ignored.
			if (mIsPaying) return;
			mIsPaying = true;
			invokePay();
		}
	}

	public void setPayType(int type) {
		mPayTypeNow = type;
		// For an unknown type the icons stay unchanged, but mPayTypeNow still records the value.
		switch (type) {
		case PAY_TYPE_WEIXIN:
			mSelectWeixin.setBackgroundResource(R.drawable.ic_pay_selected);
			mSelectAli.setBackgroundResource(R.drawable.ic_pay_normal);
			break;
		case PAY_TYPE_ALI:
			mSelectAli.setBackgroundResource(R.drawable.ic_pay_selected);
			mSelectWeixin.setBackgroundResource(R.drawable.ic_pay_normal);
			break;
		default:
			break;
		}
	}

	private void invokePay() {
		if (mPayTypeNow == PAY_TYPE_ALI) {
			invokeAliPay();
		} else {
			invokeWeixin();
		}
	}

	/**
	 * Builds the new-order parameters. For example, for course id 42 the items value is a JSON
	 * object whose items array holds one object with id 42 and num 1. The token is added after the
	 * log call so it never reaches the log. Any exception returns null.
	 */
	private List<BasicNameValuePair> getRequestParams() {
		List<BasicNameValuePair> args = null;
		try {
			HashMap<String, Object> params = new HashMap<String,Object>();
			params.put("id", mOrderCourse.getCourseId());
			params.put("num", 1);
			JSONObject itemObject = new JSONObject(params); // json对象
			JSONArray jsonArray = new JSONArray(); // 创建json数组
			jsonArray.put(itemObject); // 加入数组

			JSONObject jsonObject = new JSONObject(); // json对象
			jsonObject.put("items", jsonArray); // 加入数组

			L.debug("json : {}", jsonObject.toString());

			args = new ArrayList<BasicNameValuePair>();
			args.add(new BasicNameValuePair("buyer", mOrderCourse.getBuyer() + ""));
			args.add(new BasicNameValuePair("seller", mOrderCourse.getSeller() + ""));
			args.add(new BasicNameValuePair("cname", mOrderCourse.getCourseName()));
			args.add(new BasicNameValuePair("cid", mOrderCourse.getCourseId() + ""));
			args.add(new BasicNameValuePair("items", jsonObject.toString()));
			args.add(new BasicNameValuePair("bid", "0"));
			args.add(new BasicNameValuePair("types", "course"));
			// 日志中不输出 token
			L.debug("args : {}", args.toString());
			args.add(new BasicNameValuePair("token", mOrderCourse.getToken()));
		} catch (Exception e) {
			e.printStackTrace();
			args = null;
		}
		return args;
	}

	private void invokeAliPay() {
		createProgressDialog();
		// An empty order number means a new order is created; otherwise the existing order is paid
		// again by its number.
		if (TextUtils.isEmpty(mOrderCourse.getOrderNumber())) {
			newAliPay();
		} else {
			reAliPay(mOrderCourse.getOrderNumber());
		}
	}

	private void newAliPay() {
		List<BasicNameValuePair> args = getRequestParams();
		// A null list means the parameters could not be built, so no request is sent.
		if (args == null) {
			L.debug("getRequestParams fail");
			return;
		}
		// New-order requests mark the channel with "t", while repay requests use "types"; both
		// carry AM for Alipay and WM for WeChat.
		args.add(new BasicNameValuePair("t", "AM"));
		H.doGet(Config.getOrderPayUrl(), args, getPayCallBack);
	}

	private void reAliPay(String ono) {
		List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
		args.add(new BasicNameValuePair("ono", ono));
		args.add(new BasicNameValuePair("types", "AM"));
		args.add(new BasicNameValuePair("token", mOrderCourse.getToken()));
		H.doGet(Config.getOrderRePayUrl(), args, getPayCallBack);
	}

	private void invokeWeixin() {
		// 判断是否安装了微信客户端
		if (!getIWXAPI().isWXAppInstalled()) {
			Toast.makeText(getActivity(), "请先安装微信客户端", Toast.LENGTH_SHORT).show();
			mIsPaying = false;
		} else {
			createProgressDialog();
			// 发送请求
			if (TextUtils.isEmpty(mOrderCourse.getOrderNumber())) {
				newWXPay();
			} else {
				reWXPay(mOrderCourse.getOrderNumber());
			}
		}
	}
	
	private void newWXPay() {
		List<BasicNameValuePair> args = getRequestParams();
		if (args == null) {
			L.debug("getRequestParams fail");
			return;
		}
		args.add(new BasicNameValuePair("t", "WM"));
		H.doGet(Config.getOrderPayUrl(), args, getPayCallBack);
	}

	private void reWXPay(String ono) {
		List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
		args.add(new BasicNameValuePair("ono", ono));
		args.add(new BasicNameValuePair("types", "WM"));
		args.add(new BasicNameValuePair("token", mOrderCourse.getToken()));
		H.doGet(Config.getOrderRePayUrl(), args, getPayCallBack);
	}

	private IWXAPI getIWXAPI() {
		if (mIWXAPI == null) {
			// The API is created and registered with the app key only once, then reused for the
			// install check and for sendReq.
			mIWXAPI = WXAPIFactory.createWXAPI(getActivity(), ThirdPartyConstants.getKuxiaoAppKeyForWechat());
			mIWXAPI.registerApp(ThirdPartyConstants.getKuxiaoAppKeyForWechat());
		}
		return mIWXAPI;
	}

	/**
	 * Shared by all four pay requests, so handlePayCallBack tells the channels apart only through
	 * mPayTypeNow.
	 */
	protected HCallback.HCacheCallback getPayCallBack = new HCallback.HCacheCallback() {

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			try {
				L.debug("request url : {}", c.toString());
				JSONObject resultObj = new JSONObject(data);
				// Comparing the string form accepts both a numeric 0 and a string "0" for code;
				// any other code, or a parse error below, counts as a failed request.
				if (!resultObj.get("code").toString().equals("0")) {
					hideProgressDialog();
					mIsPaying = false;
					Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
				} else {
					handlePayCallBack(resultObj.get("data").toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				hideProgressDialog();
				mIsPaying = false;
				Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			L.debug("request url : {}", c.toString());
			mIsPaying = false;
			hideProgressDialog();
			Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
		}

	};

	private void handlePayCallBack(final String data) throws Exception {
		// A data value equal to "success", ignoring case, ends here: the dialog is hidden and the
		// busy flag cleared, with no payment SDK call and no navigation.
		if ("success".equalsIgnoreCase(data)) {
			hideProgressDialog();
			mIsPaying = false;
			return;
		}
		
		// 支付宝支付
		if (mPayTypeNow == PAY_TYPE_ALI) {
			L.debug("ALIPAY, signInfo : {}", data);
			// PayTask.pay blocks until Alipay returns, so it runs on a new thread; the result is
			// posted back to the main looper because handleAlipayResult shows dialogs and starts
			// activities.
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					PayTask alipay = new PayTask(getActivity());
					final String result = alipay.pay(data, true);
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						final String r = result;
						@Override
						public void run() {
							hideProgressDialog();
							handleAlipayResult(r);
						}
					});
				}
			};
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} else if (mPayTypeNow == PAY_TYPE_WEIXIN) { // 微信支付
			L.debug("WXPAY, orderInfo : {}", data);
			// data must be JSON that maps to WXPay. The two flags are set before sendReq so that
			// the next onResume, after the user returns from WeChat, knows to check the outcome.
			mTargetWXPay = new Gson().fromJson(data, WXPay.class);
			isWaitingWXPayResult = true;
			isWXPaySuccess = false;
			getIWXAPI().sendReq(mTargetWXPay.getWXPayReq());
		}
	}

	/**
	 * Maps the Alipay status to the result screen: "9000" passes pay_status 1 and "8000" passes
	 * pay_status 2, each with the order number Alipay returned. Any other status shows the failure
	 * dialog.
	 */
	private void handleAlipayResult(String result) {
		if (getActivity() instanceof BaseFragmentActivity) {
			BaseFragmentActivity activity = (BaseFragmentActivity)getActivity();
			activity.setFirstClick(true);
		}
		mIsPaying = false;
		AlipayResult payResult = new AlipayResult(result);
		String resultInfo = payResult.getResult();
		String resultStatus = payResult.getResultStatus();
		L.debug("ALIPAY, resultStatus : {}, resultInfo : {}", resultStatus, resultInfo);
		// resultStatus 为“9000”代表支付成功，“8000”代表结果确认中
		if (TextUtils.equals(resultStatus, "9000")) {
			mOrderCourse.setOrderNumber(payResult.getOrderNumber());
			Bundle bundle = new Bundle();
			bundle.putInt("pay_status", 1); // 支付结果 1:成功 2:确认中
			bundle.putSerializable("order_course", mOrderCourse);
			getActivity().startActivity(CommonFragmentActivity.getStartIntent(getActivity(), FragmentOrderResult.class, bundle));
			getActivity().finish();
		} else if (TextUtils.equals(resultStatus, "8000")) {
			mOrderCourse.setOrderNumber(payResult.getOrderNumber());
			// 结果确认中
			Bundle bundle = new Bundle();
			bundle.putInt("pay_status", 2);
			bundle.putSerializable("order_course", mOrderCourse);
			getActivity().startActivity(CommonFragmentActivity.getStartIntent(getActivity(), FragmentOrderResult.class, bundle));
			getActivity().finish();
		} else {
			mPayFailDialog.show();
		}
	}
	
	private void handleWXPaySuccessResult() {
		// For WeChat, the order number comes from the server's WXPay reply rather than from the
		// payment app.
		mOrderCourse.setOrderNumber(mTargetWXPay.getOno());
		Bundle bundle = new Bundle();
		bundle.putInt("pay_status", 1); // 支付结果 1:成功
		bundle.putSerializable("order_course", mOrderCourse);
		getActivity().startActivity(CommonFragmentActivity.getStartIntent(getActivity(), FragmentOrderResult.class, bundle));
		getActivity().finish();
	}

	private void createProgressDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getActivity(), " 加载中，请稍候... ");
		}
		loadingDialog.show();
	}

	private void hideProgressDialog() {
		// Dismissing is skipped when the fragment is detached or the activity is finishing, since
		// getActivity is null or the window is going away.
		if (loadingDialog != null && loadingDialog.isShowing()
				&& getActivity() != null && !getActivity().isFinishing()) {
			loadingDialog.dismiss();
		}
	}

	// 等待微信支付返回的标识
	boolean isWaitingWXPayResult = false;

	@Override
	public void onResume() {
		super.onResume();
		// Any resume after a WeChat request ends the wait exactly once. If nothing has set
		// isWXPaySuccess to true by then, the attempt is treated as failed and the failure dialog
		// is shown.
		if (isWaitingWXPayResult) {
			isWaitingWXPayResult = false;
			mIsPaying = false;
			hideProgressDialog();
			if (isWXPaySuccess) {
				isWXPaySuccess = false;
				handleWXPaySuccessResult();
			} else {
				mPayFailDialog.show();
			}
		}
	}

}
