/*
 * Sets up the application process when it starts and holds shared state for the rest of the app in
 * static fields. onCreate stores the instance first (instance, H.CTX, context), then loads a font
 * and reads the manifest meta-data into appInfo. After that it starts Bugly upgrade checks and
 * JPush, installs LeakCanary only if the manifest asks for it, reads the debug flag and creates
 * the WeChat API handle. Static helpers such as getMetaData, setFont, dip2px and the mlog
 * overloads read the values that onCreate prepared, so they give fallbacks or no output before it
 * has run.
 */
package com.dy.aikexue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dy.aikexue.Utils.Utils;
import com.dy.aikexue.activity.ExamDetailActivity;
import com.dy.aikexue.activity.ExamPackageActivity;
import com.dy.aikexue.activity.MainActivity;
import com.dy.aikexue.wxapi.WXPayEntryActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.DraweeView;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.beta.Beta;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashSet;
import java.util.Set;

import org.cny.awf.net.http.H;

public class BaseApp extends MultiDexApplication {

	public static BaseApp getInstance() {
		return instance;
	}

	private RefWatcher refWatcher;
	private static ApplicationInfo appInfo;
	public static BaseApp instance;

	private static Typeface fontFace;
	public static String cocosDir;
	public static String temPhotoDir;

	private static boolean JPushDebugMode = false;

	@Override
	public void onCreate() {
		super.onCreate();
		Fresco.initialize(this);
		instance = this;
		H.CTX = this;
		// Must be assigned before initJPush, which passes context to JPushInterface.init and
		// Utils.getJPushTags.
		context = this;

		// Loaded once and reused by every setFont call.
		fontFace = Typeface.createFromAsset(instance.getAssets(), "fonts/FZKATJW.TTF");

		// If the lookup fails, appInfo stays null and the meta-data readers below fall back to "",
		// false or the default JPush mode.
		try {
			appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		initBugly();
		initJPush();

		// When the flag is absent or false, refWatcher stays null, so getRefWatcher returns null.
		if (appInfo!=null && appInfo.metaData!=null && appInfo.metaData.getBoolean("isInstallLeaf")){

			refWatcher= LeakCanary.install(this);

		}

		// Until this runs, isDebug is false and every mlog call is silent.
		getIsDebug();

		api = WXAPIFactory.createWXAPI(this,WXPayEntryActivity.WXAPPID);
	}


	/**
	 * Prepended to every getMetaData key, so key "channel" reads "out_channel"; setTags also
	 * compares it against the "dev_", "chk_" and "chk2_" values.
	 */
	public static String keyPrefix = "out_";

	public static String getMetaData(String key) {
		if (appInfo == null || TextUtils.isEmpty(key)) {
			return "";
		}
		// Bundle.getString gives null when the prefixed key is missing, unlike the "" returned for
		// a null appInfo or an empty key.
		return appInfo.metaData.getString(BaseApp.keyPrefix + key);
	}

	public static boolean getIsInstallLeaf(){

		if(appInfo ==null || appInfo.metaData==null) return false ;
		else return appInfo.metaData.getBoolean("isInstallLeaf");

	}

	/**
	 * 设置字体
	 */
	public static void setFont(TextView tv) {
		if (tv != null) {
			tv.setTypeface(fontFace);
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}



	/**
	 * Rounds to the nearest pixel: at density 2.0, 10.3 dp gives 10.3*2+0.5 = 21.1, which becomes
	 * 21. Before onCreate sets instance, the dp value is only truncated.
	 */
	public static int dip2px(float dpValue) {
		if (instance == null) {
			return (int) dpValue;
		}

		final float scale = instance.getBaseContext().getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	public static void setDImg(DraweeView iv,int id ){
		Uri uri= Uri.parse("res:// /"+id);
		iv.setImageURI(uri);
	}



	/**
	 * Every Beta setting is assigned before Bugly.init is called. The start-up delay is 3000 ms
	 * and the periodic upgrade check runs every 3,600,000 ms, which is one hour.
	 */
	void initBugly(){
		Beta.autoInit = true;
		Beta.initDelay = 3 * 1000;
		Beta.checkUpgrade(false, true); //启动的时候检查更新
		Beta.autoCheckUpgrade = true;
		Beta.upgradeCheckPeriod = 60 * 60 * 1000;
		Beta.storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS); //更新包保存的地方 SDcard/Download
		Beta.showInterruptedStrategy = true; //是否打开中断弹窗
		Beta.largeIconId = R.drawable.icon;
		BuglyStrategy strategy = new BuglyStrategy();
		strategy.setAppChannel("android_phone");
		Bugly.init(this, "YOUR_BUGLY_APP_ID", false,strategy);


	}


	/**
	 * The cast fails with ClassCastException if the application context is not a BaseApp.
	 */
	public static RefWatcher getRefWatcher(Context context) {
		BaseApp application = (BaseApp)context.getApplicationContext();
		return application.refWatcher;
	}

	private static boolean isDebug = false;
	public static MainActivity mainActivity;
	public static ExamDetailActivity examDetailActivity;
	public static ExamPackageActivity examPackageActivity;
	public static boolean showExamPgRealPrice = true;

	public static final String	 Key 	= "YOUR_APP_KEY";

	public static  IWXAPI api;
	/**
	 * Reads the "isDebud" meta key; a missing key yields false, and any exception, such as a null
	 * metaData, also leaves isDebug false.
	 */
	void getIsDebug(){
		if (appInfo == null) {
			isDebug = false;
			return ;
		}else {
			try {
				isDebug = appInfo.metaData.getBoolean("isDebud");
			}catch (Exception e){
				isDebug = false ;
			}
		}
	}
	public static void mlog(){
		if( isDebug )
			Log.e("dev Log","");
	}
	public static void mlog(String value ){
		if( isDebug ) {
			if (value == null) mlog();
			else Log.e("dev Log", value);
		}
	}
	/**
	 * A null key falls back to the "dev Log" tag, and a null value is logged as an empty message.
	 */
	public static void mlog(String key  , String value){
		if( isDebug ) {
			if (key == null) mlog(value);
			else Log.e(key , (value==null) ? "": value);
		}
	}

	/////////////////// 极光相关
	public  Context context;  //这个context是BaseApp的mcontext
	/**
	 * Tags are sent only when Utils.getJPushTags reports none stored, which avoids re-tagging on
	 * each launch.
	 */
	public  void initJPush(){
		if (appInfo!=null && appInfo.metaData!=null) {
			JPushDebugMode = appInfo.metaData.getBoolean("JPushDebugMode");
		}
		JPushInterface.setDebugMode(JPushDebugMode);
		JPushInterface.init(context);

		if (TextUtils.isEmpty(Utils.getJPushTags(context))){
			setTags(context);
		}
	}

	/**
	 * "real_user" is always added; "dev_" adds "test_dev", and "chk_" or "chk2_" adds "test_chk2".
	 * With the default "out_" only "real_user" is sent, using sequence number 2.
	 */
	private void setTags(Context context){
		if (context != null) {
			Set<String> tagsSet = new HashSet<>();
			tagsSet.add("real_user");

			if (!TextUtils.isEmpty(keyPrefix)) {
				if ("dev_".equals(keyPrefix)) {
					tagsSet.add("test_dev");
				}

				if ("chk_".equals(keyPrefix) || "chk2_".equals(keyPrefix)) {
					tagsSet.add("test_chk2");
				}

				JPushInterface.setTags(context, 2, tagsSet);
			}
		}
	}
}
