package com.dy.rcp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dy.imsa.msl.IM;
import com.dy.imsa.msl.MslChatAtyStarter;
import com.dy.imsa.util.DefaultCheckUpdate;
import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.TitleBarMain;
import com.dy.rcp.view.fragment.FragmentAddressList2;
import com.dy.rcp.view.fragment.FragmentIM;
import com.dy.rcp.view.fragment.FragmentPersonCenter;
import com.dy.rcp.view.fragment.FragmentSchedule;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.SpUtil;
import com.dy.sso.view.SSOListener;
import com.dy.sso.view.TokenValidListener;

import org.cny.awf.net.http.HCallback;
import org.cny.jwf.hook.Hooks;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Teacher home screen. It has four tabs, fragments pushed over the tabs, and opens a chat when
 * launched with a "notify" extra.
 */
public class TeacherMainActivity extends BaseFragmentActivity {

	private FragmentTabHost mTabHost;
	private LayoutInflater layoutInflater;
	private Class[] fragmentArray;
	private View[] mTabViews;
	private int[] mImageViewArray;
	private String[] mTextviewArray;
	private UnReadMsgReceiver unReadMsgReceiver = new UnReadMsgReceiver();
	private NewMsgReceiver newMsgReceiver = new NewMsgReceiver();
	private View messageSpot;
	private Dysso sso;
	private TitleBarMain titleBarMain;
	private LoadingDialog loadingDialog;
	private Logger L = LoggerFactory.getLogger(getClass()); 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_main);
		// The three arrays are read by the same index and must have equal length. Each label is
		// also the tab id, and "消息" must remain a label because the IM fragment and the title bar
		// logic look that tab up by name.
		if (SpUtil.isHelpTeacher(this)) {
			fragmentArray = new Class[] { FragmentIM.class,
					FragmentAddressList2.class, FragmentSchedule.class,
					FragmentPersonCenter.class };
			mImageViewArray = new int[] { R.drawable.main_aty_im,
					R.drawable.tab_selector_addresslist,
					R.drawable.tab_selector_syllabus,
					R.drawable.tab_selector_myself };
			mTextviewArray = new String[] { "消息", "通讯录", "课程表",
					"我" };
		} else {
			fragmentArray = new Class[] { FragmentIM.class,
					FragmentAddressList2.class, FragmentSchedule.class,
					FragmentPersonCenter.class };
			mImageViewArray = new int[] { R.drawable.main_aty_im,
					R.drawable.tab_selector_addresslist,
					R.drawable.tab_selector_syllabus,
					R.drawable.tab_selector_myself };
			mTextviewArray = new String[] { "消息", "通讯录", "课程表",
					"我" };
		}
		initView();
		initViewHost();
		initMessageSpot();
		handleIntent();
		DefaultCheckUpdate.getInstance(this).checkKuxiaoUpdate();
		initHook();
		
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			
			@Override
			public void onBackStackChanged() {
				// hide the main title bar while pushed fragments are shown
				if (getSupportFragmentManager().getBackStackEntryCount() > 0 ) {
					titleBarMain.hide();
				}else {
					titleBarMain.show();
				}
			}
		});
	}

	private void initView() {
		titleBarMain = (TitleBarMain) findViewById(R.id.titlebar_teacher);
		
	}

	/**
	 * FragmentTabHost tags each tab's fragment with its tab id. This returns null until the
	 * messages tab has created its fragment.
	 */
	private FragmentIM getFragmentIM() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("消息");
		FragmentIM fragmentIM = null;
		if (fragment != null && fragment instanceof FragmentIM) {
			fragmentIM = (FragmentIM) fragment;
		}
		return fragmentIM;
	}

	/**
	 * Does nothing if the IM fragment does not exist yet.
	 */
	public void invokeFragmentIMBroadCast(boolean isRegister) {
		FragmentIM fragmentIM = getFragmentIM();
		if (fragmentIM != null) {
			if (isRegister) {
				fragmentIM.regRec();
			}else {
				fragmentIM.unregRec();
			}
		}
	}

	@Override
	protected void onResume() {
		// newMsgReceiver is removed in onPause, but unReadMsgReceiver is only removed in
		// onDestroy, so the unread spot keeps updating while the activity is paused.
		invokeFragmentIMBroadCast(true);
		LocalBroadcastManager.getInstance(this).registerReceiver(
				unReadMsgReceiver, new IntentFilter("ON_GUR"));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				newMsgReceiver, new IntentFilter("ON_IMC"));

		IM.chkUnread();

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				unReadMsgReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		invokeFragmentIMBroadCast(false);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				newMsgReceiver);
		super.onPause();
	}

	private class UnReadMsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "unread" extra counts as 0 and hides the spot.
			int message = intent.getIntExtra("unread", 0);
			if (message > 0) {
				messageSpot.setVisibility(View.VISIBLE);
			} else {
				messageSpot.setVisibility(View.GONE);
			}
		}
	}

	private class NewMsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			L.debug("new msg receiver receive invoke");
		}
	}

	private void initViewHost() {
		L.info("init initViewHost");
		layoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(R.id.tabhost_main);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.flt_panel);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {

				L.info("change to tab :"+tabId);
				// Switching tabs closes every pushed fragment, which lets the back-stack listener
				// show the title bar again.
				changeTab(mTabHost.getCurrentTab());
				popAll();
				if ("消息".equals(tabId)) {
					titleBarMain.showRightAdd();
					titleBarMain.showTitleText();
				} else {
					titleBarMain.hideRightAdd();
					titleBarMain.showTitleText();
				}
			}
		});
		// The loop is bounded by fragmentArray, but the view array is sized from mTextviewArray.
		// If the two lengths differ, this throws.
		int count = fragmentArray.length;
		mTabViews = new View[mTextviewArray.length];
		for (int i = 0; i < count; i++) {
			mTabViews[i] = getTabItemView(i);
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i])
					.setIndicator(mTabViews[i]);
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
		// The tab host already makes the first added tab current, so the change listener may not
		// fire here. The first tab's style is therefore set directly.
		mTabHost.setCurrentTab(0);
		changeTabStyle(mTabViews[0], true);
	}

	/**
	 * An index outside the tab range leaves all styles unchanged.
	 */
	private void changeTab(int index) {
		if (index >= 0 && index < mTabViews.length) {
			for (int i = 0; i < mTabViews.length; i++) {
				if (i == index) {
					changeTabStyle(mTabViews[i], true);
				} else {
					changeTabStyle(mTabViews[i], false);
				}
			}
		}
	}

	private void changeTabStyle(View view, boolean isPress) {
		if (view != null) {
			TextView textView = (TextView) view
					.findViewById(R.id.activity_main_textview);
			if (textView != null) {
				if (isPress) {
					textView.setTextColor(getResources().getColor(
							R.color.tab_icon_font_green));
				} else {
					textView.setTextColor(getResources().getColor(
							R.color.tab_icon_font_gary));
				}
			}

		}
	}

	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.activity_main_item, null);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.activity_main_imageview);
		imageView.setImageResource(mImageViewArray[index]);
		TextView textView = (TextView) view
				.findViewById(R.id.activity_main_textview);
		textView.setText(mTextviewArray[index]);

		return view;

	}

	private void initHook() {
		if (sso == null) {
			sso = Dysso.createInstance(this);
		}
		Hooks.add(HCallback.HDataCallback.class, new Hook());
		if (Dysso.getToken().length() > 1) {
			sso.checkToken(new TokenValidListener() {

				@Override
				public void notOk() {
					sso.login(TeacherMainActivity.this, new SSOListener() {

						@Override
						public void onComplete(SSOHTTP data) {
						}

						@Override
						public void onCancel() {
						}
					});
				}

				@Override
				public void isOk() {
				}
			});
		}
	}

	private class Hook implements Hooks.Hookable {

		@Override
		public int onCall(Object[] args) {
			if (args.length >= 4) {
				try {
					JSONObject json = new JSONObject(args[3].toString());
					if (json.getInt("code") == 301) {
						L.info("token 过期，强行要求登录");
						sso.deleteToken();
						Intent mIntent = new Intent("DYTIMEOUT");
						LocalBroadcastManager
								.getInstance(getApplicationContext())
								.sendBroadcast(mIntent);
					}
				} catch (JSONException e) {
				}
			}

			return 0;
		}

	}

	/**
	 * Must run after initViewHost, which builds mTabViews. The spot lives in the first (messages)
	 * tab's view.
	 */
	private void initMessageSpot() {
		messageSpot = mTabViews[0].findViewById(R.id.messageSpot);
	}

	/**
	 * The back-stack entry is what hides the main title bar. The same animations are used for
	 * entering and for popping.
	 */
	public void push(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.in_righttoleft_fast, R.anim.out_righttoleft_fast,R.anim.in_righttoleft_fast, R.anim.out_righttoleft_fast)
				.add(R.id.rlt_parent, fragment).addToBackStack(null).commit();
	}

	public void pop() {
		getSupportFragmentManager().popBackStack();
	}

	/**
	 * popBackStack is asynchronous, so the count does not fall during the loop. With 3 entries,
	 * three pops are queued and the stack ends empty.
	 */
	private void popAll() {
		for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
			pop();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the task to the background instead of closing this screen, and the event is
		// still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(false);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * onNewIntent stores the new intent with setIntent first, so doNotify always reads the latest
	 * extras.
	 */
	private void handleIntent() {
		doNotify();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		L.debug("onNewIntent invoke!");
		doNotify();
	}

	/**
	 * "notify" holds the chat id. If it is present, the messages tab is selected and a loading
	 * dialog covers the chat start. A missing "isHide" extra counts as false.
	 */
	private void doNotify() {
		L.debug("doNotify invoke!");
		if (getIntent() != null) {
			String id = getIntent().getStringExtra("notify");
			boolean isHide = getIntent().getBooleanExtra("isHide", false);
			L.debug("uid main : {}", id);
			if (id != null) {
				mTabHost.setCurrentTab(0);
				// The dialog must exist before startChat, because onDone reads loadingDialog
				// without a null check.
				createProgressDialog();
				IM.startChat(
						this,
						id,
						new MslChatAtyStarterWithCheckLogin(this, isHide,
								"green"));
			}
		}
	}

	private void createProgressDialog() {
		hideProgressDialog();
		loadingDialog = new LoadingDialog(this, "加载中，请稍候... ");
		loadingDialog.show();
	}

	private void hideProgressDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	class MslChatAtyStarterWithCheckLogin extends MslChatAtyStarter {

		public MslChatAtyStarterWithCheckLogin(Context ctx) {
			super(ctx);
		}

		public MslChatAtyStarterWithCheckLogin(Context ctx, boolean isHide,
				String bg) {
			super(ctx, isHide, bg);
		}

		/**
		 * The chat is opened only while the loading dialog is still showing. Code 301 asks for a
		 * new login whether or not the dialog is showing, and any other non-zero code shows a
		 * failure toast.
		 */
		@Override
		public void onDone(int code, Object obj) {
			if (loadingDialog.isShowing()) {
				super.onDone(code, obj);
				hideProgressDialog();
			}
			if (code == 301) {
				L.debug("code == 301 and request login!");
				ToastUtil.toastShort("请重新登录！");
				Dysso sso = Dysso.createInstance(TeacherMainActivity.this);
				sso.login(TeacherMainActivity.this, new SSOListener() {

					@Override
					public void onComplete(SSOHTTP data) {

					}

					@Override
					public void onCancel() {

					}
				});
			} else if (code != 0) {
				ToastUtil.toastShort("获取用户信息失败");
			}
		}

	}
}
