/*
 * Shows a translucent popup of four posting actions for one course and, when an action is tapped,
 * opens SendAskActivity with the course id and an action code. The course id, the course
 * publisher's uid and a purchase flag come from the fragment arguments in onCreate. onCreateView
 * then builds the view once and creates the SSO helper that the click handler needs. A tap records
 * the action code, dismisses the dialog, and forwards only for a logged-in user who is the
 * publisher or has purchased the course. ishasPurchasedCallBack parses a course-detail JSON
 * response, refreshes the purchase flag and applies the same gate.
 */
package com.dy.rcp.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dy.rcp.activity.SendAskActivity;
import com.dy.rcp.bean.CourseDetail;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentCDyAddDialog extends DialogFragment  {

	private static final Logger L = LoggerFactory
			.getLogger(FragmentCDyAddDialog.class);

	private View rootView;
	private Context context;
	private ImageButton close; // 关闭
	private TextView taolun,ask,note,weibo; // 讨论,提问,笔记,微博
	private Button shadow;
	private Dysso sso;
	
	private int courseId;
	private int uid;
	/**
	 * Stays -1 until a send button is tapped; sendIntent forwards whatever value it holds.
	 */
	private int operation = -1;
	private boolean hasPurchased;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
		// Without arguments the fields keep their defaults: 0 for both ids and false for the
		// purchase flag.
		if(getArguments()!= null){
			courseId = getArguments().getInt("courseId");
			uid = getArguments().getInt("uid");
			//是否购买
			hasPurchased = getArguments().getBoolean("hasPurchased", false);
		}
	}
	
	//设置弹出动画并初始化界面
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().getWindow().setWindowAnimations(R.style.animate_cdy_add_dialog);
		// The inflated layout is kept across view rebuilds, so the null checks in initView reuse
		// the same child views.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.pop_course_dynamic_add, container, false);
		}
		// H.CTX is a shared static, so it is pointed at this activity's application each time the view is built.
		H.CTX = getActivity().getApplicationContext();
		if(context == null){
			context = getActivity();
		}
		// One Dysso instance per fragment, built from the activity; SendOnclickListener depends on
		// it being set here.
		if(sso == null){
			sso = Dysso.createInstance(context);
		}
		initView();
		return rootView;
	}
	
	/**
	 * 初始化界面和添加监听
	 * 集成类：
	 * 	CloseOnclickListener(关闭)
	 *	SendOnclickListener(讨论,提问,笔记,微博)
	 */
	private void initView() {
		if(close == null){
			close = (ImageButton) rootView.findViewById(R.id.course_dynamic_close);
		}
		if(note == null){
			note = (TextView) rootView.findViewById(R.id.cd_note);
		}
		if(ask == null){
			ask = (TextView) rootView.findViewById(R.id.cd_ask);
		}
		if(taolun == null){
			taolun = (TextView) rootView.findViewById(R.id.cd_taolun);
		}
		if(weibo == null){
			weibo = (TextView) rootView.findViewById(R.id.cd_weibo);
		}
		if(shadow == null){
			shadow = (Button) rootView.findViewById(R.id.course_dynamic_dialog_shadow);
		}
		// Listeners are reattached on every view build; the shadow button behind the panel
		// dismisses just like the close button.
		close.setOnClickListener(new CloseOnclickListener());
		note.setOnClickListener(new SendOnclickListener());
		ask.setOnClickListener(new SendOnclickListener());
		taolun.setOnClickListener(new SendOnclickListener());
		weibo.setOnClickListener(new SendOnclickListener());	
		shadow.setOnClickListener(new CloseOnclickListener());	
	}

	/**
	 * 关闭监听器
	 * 点击时dialog消失
	 */
	public class CloseOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// dismiss is only called while the dialog is showing.
			if (FragmentCDyAddDialog.this.isVisible()) {
				FragmentCDyAddDialog.this.dismiss();
			}
		}

	}
	/**
	 * 讨论,提问,笔记,微博 监听器
	 * 转入到发送讨论界面
	 */
	public class SendOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {			
			// Maps the tapped view to an action code (note 0, ask 1, taolun 2, weibo 3); an
			// unknown id leaves the previous code in place.
			int vid = v.getId();
			if (vid == R.id.cd_note) {
				operation = 0;
			} else if (vid == R.id.cd_ask) {
				operation = 1;
			} else if (vid == R.id.cd_taolun) {
				operation = 2;
			} else if (vid == R.id.cd_weibo) {
				operation = 3;
			}
			// The dialog closes before the login and purchase checks, so it disappears even when
			// the send is refused with a toast.
			if(isVisible()){
				FragmentCDyAddDialog.this.dismiss();
			}
			if(!sso.isSessionValid()){
				ToastUtil.toastShort("请先登录");
			}else{
				//自己发表动态直接跳转到发送页面
				if(uid == Dysso.getUid()){
					sendIntent();
				}else{
					// The flag holds the argument value unless dealData has since replaced it.
					if(hasPurchased){
						sendIntent();
					}else{
						ToastUtil.toastShort("您未参与该课程");
					}
				}
			}
		}

	}

	 //是否购买课程的回调函数  
    protected HCallback.HCacheCallback ishasPurchasedCallBack= new HCallback.HCacheCallback() {
   	 @Override
        public void onError(CBase req, String data, Throwable err) throws Exception { 
   		 // On error, a non-empty response body is still parsed the same way as a success.
   		 if(data != null && !data.isEmpty()){
   			 dealData(data);
   		 }
        }
   	 @Override
        public void onSuccess(CBase req, HResp resp, String data) throws Exception{
   		 dealData(data);
        }
   	 // Expects a JSON object whose "code" is 0 and whose "data" is a CourseDetail. For example,
   	 // {"code":1} or an unparsable body leaves courseDetail null, logs any exception, and returns
   	 // without changing hasPurchased.
   	 public void dealData(String data){
			CourseDetail courseDetail = null;
			Gson gson = new Gson();
			int status;
			try {
				JSONObject jsonObject = new JSONObject(data);
				status = jsonObject.getInt("code");
				if(status == 0){
					String jsonData = jsonObject.get("data").toString();
					courseDetail = gson.fromJson(jsonData, CourseDetail.class);
				}
			} catch (JSONException e) {
				L.warn("解析课程是否购买数据失败",e);
			} catch (Exception e) {
				L.warn("解析课程是否购买数据失败",e);
			}
			//查看课程数据是否成功返回
			if(courseDetail == null){
				return;
			}
			hasPurchased = courseDetail.isHasUserPurchased();
			//自己发布动态没有限制
			if(uid == Dysso.getUid() || hasPurchased){
				sendIntent();
			}else{
				ToastUtil.toastShort("您未参与该课程，不能发表动态");
			}
   	 }
   };
   /**
    * Uses the context captured in onCreateView, so it must run after the view was created; the
    * extras carry courseId and the current operation code.
    */
   public void sendIntent(){
	   Bundle bundle = new Bundle();
		bundle.putInt("courseId", courseId);
		bundle.putInt("operation", operation);
		Intent send = new Intent();
		send.setClass(context, SendAskActivity.class);
		send.putExtras(bundle);
		context.startActivity(send);
   }
}
