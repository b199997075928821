/*
 * Robotium instrumentation tests that start from StudentMainActivity, log in through
 * LoginActivity, open MslChatAty for a chat partner, click the switch button and check the text
 * that appears. Each test calls login first, then sends an intent carrying an ImDbI.MsgG under the
 * "MG" extra. It then polls the current activity until the switch button is visible, or fails once
 * Timeout.getLargeTimeout() has passed. login and loginReturnToken are static so they can be
 * called with any Context and Solo, and getJson parses a StudyInfoByHelp from the assets file
 * help_study.json.
 */
package com.dy.rcp.test;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.test.ActivityInstrumentationTestCase2;
import android.view.View;
import android.widget.EditText;

import com.dy.imsa.bean.StudyInfoByHelp;
import com.dy.imsa.msl.MslChatAty;
import com.dy.imsa.msl.MslChatHelpStudyInfoAty;
import com.dy.imsa.srv.ImDbI;
import com.dy.rcp.activity.StudentMainActivity;
import com.dy.rcpsdk.R;
import com.dy.sso.activity.LoginActivity;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.robotium.solo.Solo;
import com.robotium.solo.Timeout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MslChatHelpStudyInfoAtyTest extends ActivityInstrumentationTestCase2<StudentMainActivity> {

	private Instrumentation instrumentation;
	@SuppressWarnings("rawtypes")
	private Solo solo;
	/**
	 * Instrumentation context used to start every activity in these tests.
	 */
	private Context ctx;

	@SuppressWarnings("unchecked")
	public MslChatHelpStudyInfoAtyTest() {
		super(StudentMainActivity.class);
	}

	@SuppressWarnings("rawtypes")
	protected void setUp() throws Exception {
		// super.setUp must run first; getActivity then launches StudentMainActivity, and Solo is
		// bound to it.
		super.setUp();
		instrumentation = getInstrumentation();
		ctx = getInstrumentation().getContext();
		solo = new Solo(getInstrumentation(), getActivity());
	}

	/**
	 * 验证进入聊天界面，切换指导老师，进入帮我学
	 * <br/> 
	 */
	public void testEnterHelpStudy() throws Throwable {
		Thread.sleep(2000);
		// The teacher account logs in and then opens a chat with partner "U-5", which is expected
		// to show the "学习足迹" screen after the switch.
		login(ctx, solo, "demo_teacher", "PASSWORD_PLACEHOLDER");
		ImDbI.MsgG mg = new ImDbI.MsgG("U-5", "guide_user",
				"LOC-0","http://imshs.example/img/women-teacher.png", 1, 1432888829962L, 0);
		Intent intent = new Intent(ctx, MslChatAty.class);
		intent.putExtra("MG", mg);
		// The intent is started from a non-Activity context, and Android requires
		// FLAG_ACTIVITY_NEW_TASK for that.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
		Thread.sleep(2000);
		// 等待切换按钮出现后点击
		long deadline = System.currentTimeMillis() + Timeout.getLargeTimeout();
		// Polls every 2 s. If the deadline is 30 s ahead, at most about 15 checks happen before
		// the assertTrue on the clock fails the test with "switch button not shown".
		while (true) {
			View switchBtn = solo.getCurrentActivity().findViewById(
					R.id.msl_chat_group_btn);
			if (switchBtn != null && switchBtn.getVisibility() == View.VISIBLE) {
				solo.clickOnView(switchBtn);
				Thread.sleep(5000);
				// The boolean returned by waitForText is ignored; the searchText assertion below
				// is what makes the test fail when the text never appears.
				solo.waitForText("学习足迹", 1, 10000);
				assertTrue(solo.searchText("学习足迹", true));
				break;
			} else {
				assertTrue("switch button not shown", System.currentTimeMillis() < deadline);
				Thread.sleep(2000);
			}
		}

	}

	/**
	 * 以游客身份验证进入聊天界面，切换指导老师，进入帮我学
	 * <br/> 
	 */
	public void testEnterHelpStudyWithTourist() throws Throwable {
		Thread.sleep(2000);
		login(ctx, solo, "demo_teacher", "PASSWORD_PLACEHOLDER");
		// Same flow as testEnterHelpStudy, but the partner is the tourist user "U-398584", and the
		// text wait is doubled to 20 s.
		ImDbI.MsgG mg = new ImDbI.MsgG("U-398584", "游客",
				"LOC-0","http://imshs.example/img/women-teacher.png", 1, 1432888829962L, 0);
		Intent intent = new Intent(ctx, MslChatAty.class);
		intent.putExtra("MG", mg);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
		Thread.sleep(2000);
		long deadline = System.currentTimeMillis() + Timeout.getLargeTimeout();
		while (true) {
			View switchBtn = solo.getCurrentActivity().findViewById(
					R.id.msl_chat_group_btn);
			if (switchBtn != null && switchBtn.getVisibility() == View.VISIBLE) {
				solo.clickOnView(switchBtn);
				Thread.sleep(5000);
				solo.waitForText("学习足迹", 1, 20000);
				assertTrue(solo.searchText("学习足迹", true));
				break;
			} else {
				assertTrue("switch button not shown", System.currentTimeMillis() < deadline);
				Thread.sleep(2000);
			}
		}

	}

	/**
	 * 验证进入聊天界面，切换指导老师，进入指导学习
	 * <br/> 
	 */
	public void testEnterGuideStudy() throws Throwable {
		Thread.sleep(2000);
		// Here a student account logs in. After the switch, the partner name "guide_user" is
		// expected on screen instead of "学习足迹".
		login(ctx, solo, "demo_student", "PASSWORD_PLACEHOLDER");
		ImDbI.MsgG mg = new ImDbI.MsgG("U-5", "guide_user",
				"LOC-0","http://imshs.example/img/women-teacher.png", 1, 1432888829962L, 0);
		Intent intent = new Intent(ctx, MslChatAty.class);
		intent.putExtra("MG", mg);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
		Thread.sleep(2000);
		long deadline = System.currentTimeMillis() + Timeout.getLargeTimeout();
		while (true) {
			View switchBtn = solo.getCurrentActivity().findViewById(
					R.id.msl_chat_group_btn);
			if (switchBtn != null && switchBtn.getVisibility() == View.VISIBLE) {
				solo.clickOnView(switchBtn);
				Thread.sleep(5000);
				solo.waitForText("guide_user", 1, 20000);
				assertTrue(solo.searchText("guide_user", true));
				break;
			} else {
				assertTrue("switch button not shown", System.currentTimeMillis() < deadline);
				Thread.sleep(2000);
			}
		}

	}

	public static void startLogin() {

	}

	/**
	 * login:清除已有token后通过登录界面登录<br/>
	 *
	 */
	public static void login(Context ctx, Solo solo, String username,
			String pwd) {
		// Deleting the stored token first means every call starts with no saved session, so the
		// login form is filled in each time.
		Dysso.createInstance(ctx).deleteToken();
		Intent intent = new Intent(ctx, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
		// Waits up to 10 s for the login screen before looking up the usr and pwd fields on
		// whatever activity is current.
		solo.waitForText("登录", 1, 10000);
		assertTrue(solo.searchText("登录", true));
		EditText usr = (EditText) solo.getCurrentActivity().findViewById(
				R.id.usr);
		EditText pwd_ = (EditText) solo.getCurrentActivity().findViewById(
				R.id.pwd);
		assertNotNull(usr);
		assertNotNull(pwd_);
		solo.enterText(usr, username);
		solo.enterText(pwd_, pwd);
		View btn = solo.getCurrentActivity().findViewById(R.id.login);
		assertNotNull(btn);
		solo.clickOnView(btn);
		// Login gets up to 40 s to show "登录成功", the longest wait in this class.
		solo.waitForText("登录成功", 1, (long) (40 * 1000));
		assertTrue(solo.searchText("登录成功", true));
	}

	public static String loginReturnToken(Context ctx, Solo solo, String username,
			String pwd) {
		// Runs the same steps as login and then returns the token that Dysso holds after a
		// successful login.
		Dysso.createInstance(ctx).deleteToken();
		Intent intent = new Intent(ctx, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
		solo.waitForText("登录", 1, 10000);
		assertTrue(solo.searchText("登录", true));
		EditText usr = (EditText) solo.getCurrentActivity().findViewById(
				R.id.usr);
		EditText pwd_ = (EditText) solo.getCurrentActivity().findViewById(
				R.id.pwd);
		assertNotNull(usr);
		assertNotNull(pwd_);
		solo.enterText(usr, username);
		solo.enterText(pwd_, pwd);
		View btn = solo.getCurrentActivity().findViewById(R.id.login);
		assertNotNull(btn);
		solo.clickOnView(btn);
		solo.waitForText("登录成功", 1, (long) (40 * 1000));
		assertTrue(solo.searchText("登录成功", true));
		return Dysso.getToken();
	}

	/**
	 * 
	 * startHelpStudy:直接打开帮我学界面<br/> 
	 *
	 */
	public void startHelpStudy() throws Throwable {
		Intent intent = new Intent(instrumentation.getContext(),
				MslChatHelpStudyInfoAty.class);
		// Opens the help-study screen directly for guide uid "5", skipping the chat and switch
		// steps.
		intent.putExtra("guide_uid", "5");

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
		Thread.sleep(1000);

		final MslChatHelpStudyInfoAty currentActivity = (MslChatHelpStudyInfoAty) solo
				.getCurrentActivity();

		runTestOnUiThread(new Runnable() {

			@Override
			public void run() {
			}
		});
		// Keeps the screen open for 20 s after the activity is cast.
		Thread.sleep(20000);
	}

	/**
	 * getJson:从assets中的help_study.json读取帮我学数据<br/> 
	 */
	private StudyInfoByHelp getJson() {
		Gson gson = new Gson();
		StudyInfoByHelp vi = null;
		AssetManager am = ctx.getResources().getAssets();
		InputStream in = null;
		// A missing or unreadable asset is rethrown unchecked, keeping the original IOException as
		// the cause.
		try {
			in = am.open("help_study.json");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		BufferedReader br = null;
		StringBuffer sb = new StringBuffer();
		try {
			br = new BufferedReader(new InputStreamReader(in));
			String temp;
			while ((temp = br.readLine()) != null) {
				// Lines are joined with no separator. This works for JSON because line breaks
				// there are only whitespace between tokens.
				sb.append(temp);
			}
			// An empty file leaves vi null, so callers must handle a null result.
			if (sb != null && sb.length() > 0) {
				vi = gson.fromJson(sb.toString(),
						new TypeToken<StudyInfoByHelp>() {
						}.getType());
			}
		} catch (Exception e) {
			// Parse errors are rethrown with only the message, so the original stack trace is
			// lost.
			throw new RuntimeException(e.getMessage());
		} finally {
			try {
				// Both the stream and the reader are closed here. An IOException while closing is
				// only printed and does not replace the result.
				if (in != null)
					in.close();
				if (br != null)
					br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return vi;
	}

}
