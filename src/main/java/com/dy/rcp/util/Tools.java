/*
 * Static Android helpers. They cover device checks (64-bit ABI, top activity, brand, installed
 * package), toasts, and conversions between epoch-millisecond strings and two date patterns. They
 * also control the soft keyboard, clear cookies and read a web view's user agent. The only shared
 * state is the static toast: every toast overload, toastShort and toastLong reuse it, while
 * showToast makes a fresh Toast each time.
 */
package com.dy.rcp.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xwalk.core.XWalkView;

/**
 * 公共方法类
 */
public class Tools {
	/**
	 * Created with the context of the first toast call and kept; later calls change only text,
	 * duration and gravity.
	 */
	private static Toast toast;
	
	//判断系统是否支持64位ABI
	public static boolean isSupport64ABIS() {

		boolean isSupport64Abis = false;
		// 如果系统版本低于5.0默认全部为32位
		if (Build.VERSION.SDK_INT >= 21) {
			// The array is read only on API 21 or later, where this field exists; any entry means
			// 64-bit support.
			String[] temp64 = Build.SUPPORTED_64_BIT_ABIS;
			if (temp64 != null && temp64.length > 0)
				isSupport64Abis = true;
		}

		return isSupport64Abis;
	}
	
	public static boolean getCacheValue(Object obj){
		boolean result = false;
		// Null or any non-Boolean, e.g. the String "true", gives false.
		if(obj instanceof Boolean){
			result = (Boolean) obj;
		}
		return result;
	}

	public static void showToast(Context context,String text){
        if (context == null || text == null || text.equals("")) {
            return;
        }else{
	        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
	}
	
	public static boolean isNotEmpty(List list) {
		return list != null && list.size() > 0;
	}
	
	public static void toast(Context context, CharSequence text, int duration) {
		if (toast == null) {
			toast = Toast.makeText(context, text, duration);
		} else {
			toast.setText(text);
			toast.setDuration(duration);
		}
		toast.show();
	}
	
	public static void toast(Context context, CharSequence text, int duration, int gravity) {
		if (toast == null) {
			toast = Toast.makeText(context, text, duration);
			// The gravity stays on the shared toast, so later calls through the three-argument
			// toast keep it.
			toast.setGravity(gravity, 0, 0);
		} else {
			toast.setText(text);
			toast.setDuration(duration);
			toast.setGravity(gravity, 0, 0);
		}
		
		toast.show();
	}
	
	public static void toastShort(Context context, CharSequence text) {
		toast(context, text, Toast.LENGTH_SHORT);
	}
	
	public static void toastLong(Context context, CharSequence text) {
		toast(context, text, Toast.LENGTH_LONG);
	}
	
	/**
	 * times must be epoch milliseconds as a decimal string; Long.parseLong throws on null or
	 * non-numeric input, and the output uses the device's default time zone.
	 */
	public static String formatLong2String(String times) {
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日HH时mm分", Locale.CHINA);
		long time = Long.parseLong(times);
		Date date = new Date(time);
		String timeFormat = sdr.format(date);
		return timeFormat;
	}
	
	public static String formatLong2String2(String times) {
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		long time = Long.parseLong(times);
		Date date = new Date(time);
		String timeFormat = sdr.format(date);
		return timeFormat;
	}
	
	public static String formatString2String(String times) {
		String timeFormat = null;
		try {
			SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
			// Input must match yyyy-MM-dd HH:mm; a parse failure or null prints the stack trace
			// and returns null.
			Date date = sdr.parse(times);
			SimpleDateFormat sdr1 = new SimpleDateFormat("yyyy年MM月dd日HH时mm分",Locale.CHINA);
			timeFormat = sdr1.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return timeFormat;
	}
	
	public static long formatString2Long(String times) {
		long time = 0;
		try {
			SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
			// On a parse failure the stack trace is printed and 0 is returned.
			Date date = sdr.parse(times);
			time = date.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}
	
	/**
	 * 判断栈顶activity的类名是否包含activityName
	 * @param context
	 * @param activityName
	 */
	public static boolean isTopActivity(Context context, String activityName) {
		boolean isTop = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task's top activity is checked, and contains lets a partial name such as a
		// simple class name match.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		if (cn.getClassName().contains(activityName)) {
			isTop = true;
		}
		return isTop;
	}
	
	/**
	 * 根据boolean值显示或隐藏键盘
	 * @param isShow
	 * @param view
	 */
	public static void showOrHideSoftInput(boolean isShow,View view){
		if(view != null){
			InputMethodManager imm;
			imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if(isShow){
				view.requestFocus();
				// toggleSoftInput flips the keyboard state, so a call while the keyboard is
				// already up can close it; the hide path runs only when isSoftKeyBoardShowing is
				// true.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}else{
				boolean isSoftKeyBoardShowing = isSoftKeyBoardShowing(view);
				if(isSoftKeyBoardShowing){
					view.clearFocus();
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		}
	}
	
	/**
	 * 隐藏键盘
	 * @param activity
	 */
	public static void hideSoftKeyboard(Activity activity){
		// Skipped when the soft input mode is exactly SOFT_INPUT_STATE_HIDDEN or no view has
		// focus, since the window token comes from the focused view.
		if(activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && activity.getCurrentFocus() != null){
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * 判断键盘是否显示
	 * @param edit
	 * @return
	 */
	public static boolean isSoftKeyBoardShowing(View edit) {
		boolean bool = false;
		InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The answer is only isActive() without a view, true when any view is active in the input
		// method; nothing is measured on screen.
		if(imm.isActive()){
			bool = true;
		}
		return bool;
	}

	/**
	 * 根据包名判断应用是否存在
	 */
	public static boolean existPackage(String packagename, Context context) {
		boolean result = false;
		if (packagename != null && !"".equals(packagename)) {
			try {
				// GET_UNINSTALLED_PACKAGES also finds apps uninstalled with their data kept; null
				// or empty names give false.
				context.getPackageManager().getApplicationInfo(packagename, PackageManager.GET_UNINSTALLED_PACKAGES);
				result = true;
			} catch (PackageManager.NameNotFoundException e) {
				result = false;
			}
		} else {
			result = false;
		}

		return result;
	}
	
	/**
	 * 清除webview的cookie
	 */
	public static void clearCookie(Context context){
		// Older platform versions need a CookieSyncManager before CookieManager is used;
		// removeAllCookie then clears cookies for every site.
		CookieSyncManager.createInstance(context);
		 
		//创建cookie管理器
		CookieManager cookieManager = CookieManager.getInstance();
		 
		//删除所有cookie
		cookieManager.removeAllCookie();
	}
	
	/**
	 * 判断是否为魅族手机，魅族手机必须下载xwalkview
	 * @return
	 */
	public static boolean isMeizu_MustDownXWalk() {
		boolean isMustDown = false;
		String brand = Build.BRAND;
		Log.e("mobile brand ", brand);
		// Exact, case-sensitive match on Build.BRAND, which is also logged at error level.
		if("Meizu".equals(brand)){
			isMustDown = true;
		}
		return isMustDown;
	}
	
	/**
	 * 获取WebView或XWalkView的UserAgent，其他view返回null
	 * @param view
	 * @return
	 */
	public static String getUserAgent(View view) {
		String userAgent = null;
		// WebView is checked first; any other view type returns null, and the found agent is
		// logged at error level.
		if(view instanceof WebView){
			WebView wv = (WebView) view;
			WebSettings settings = wv.getSettings();
			userAgent = settings.getUserAgentString();
			Log.e("webview User-Agent: ",userAgent);
		}else if(view instanceof XWalkView){
			XWalkView xwalkView = (XWalkView) view;
			userAgent = xwalkView.getUserAgentString();
			Log.e("xwalkview User-Agent: ",userAgent);
		}
		return userAgent;
	}
	
}
