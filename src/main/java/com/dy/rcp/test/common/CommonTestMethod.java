/*
 * Robotium helpers for instrumentation tests of StudentMainActivity; every method is static and
 * drives the UI only through the Solo passed in. The login and register flows chain downward: the
 * course-tab entry points open the screen, login or register clear the token with deleteTok, and
 * register hands off to register_FailRepeat, which builds a username with generateNumber and
 * stores it in Paper.testUserName. Most steps assert with JUnit, so a missing view or text fails
 * the running test.
 */
package com.dy.rcp.test.common;

import android.content.Context;
import android.os.SystemClock;
import android.test.ActivityInstrumentationTestCase2;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dy.ebssdk.util.Paper;
import com.dy.ebssdk.util.Tools;
import com.dy.rcp.activity.SearchActivity;
import com.dy.rcp.activity.StudentMainActivity;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.robotium.solo.Solo;

import java.util.Random;

public class CommonTestMethod extends ActivityInstrumentationTestCase2<StudentMainActivity> {
	
	public CommonTestMethod() {
		super(StudentMainActivity.class);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	public void tearDown() throws Exception {
		super.tearDown();
	}
	
	/**
	 * 根据当前页面的ID，查找View并点击，最后设置点击后的等待时间
	 * @param solo
	 * @param viewId
	 * @param timeLong
	 */
	public static View getView_ClickView(Solo solo,int viewId,int timeLong) {
		View view = null;
		int time = timeLong;
		// A negative id returns null without touching the UI, and a negative wait is clamped to 0;
		// a view that is not found fails the assert.
		if(viewId<0)
			return view;
		if(time<0)
			time = 0;
		view = solo.getView(viewId);
		assertNotNull(view);
		solo.clickOnView(view);
		solo.sleep(time);
		return view;
	}
	
	/**
	 * 根据非当前页面的ID，查找View并点击，最后设置点击后的等待时间
	 * 有可能该页面不是一个独立的activity
	 * @param solo
	 * @param viewId
	 * @param timeLong
	 */
	public static View findView_ClickView(Solo solo,int viewId,int timeLong) {
		View view = null;
		if(viewId<0)
			return view;
		// Unlike getView_ClickView, a negative wait returns null without clicking, and the lookup
		// goes through the current activity's findViewById.
		if(timeLong<0)
			return view;
		view = solo.getCurrentActivity().findViewById(viewId);
		assertNotNull(view);
		solo.clickOnView(view);
		solo.sleep(timeLong);
		return view;
	}
	
	/**
	 * 显示listview数据之前，先等待，直到ListView数据加载
	 * @param solo
	 * @param listViewId
	 */
	public static void waitListViewData(Solo solo,int listViewId) {
		int time = 0;
		int timeLong = 2000;
		int timeOut = 20000;
		ListView lv = (ListView) solo.getView(listViewId);
		if(lv==null)
			return;
		// Sleeps 2000 ms before each check; after ten empty checks time reaches 20000, a toast is
		// shown and the method returns without failing the test.
		while (true) {
			solo.sleep(timeLong);
			if (lv.getAdapter() != null && lv.getAdapter().getCount() > 0)
				break;
			
			time += timeLong;
			if(time>=timeOut) {
				Tools.toastLong(solo.getCurrentActivity(),"时间超时，还没等到ListView数据");
				return ;
			}
		}
	}
	
	/**
	 * 点击listview下指定位置的item，找不到时返回null
	 * @param solo
	 * @param listViewId
	 * @param position
	 */
	public static ListView clickListViewItem(Solo solo,int listViewId,int position) {
		ListView lv = (ListView) solo.getView(listViewId);
		if(lv==null)
			return null;
		solo.scrollListToLine(lv, position);
		// getChildAt counts only the rows currently laid out, so position is offset by the first
		// visible position after the scroll.
		View item = lv.getChildAt(position - lv.getFirstVisiblePosition());
		// E.g. position 12 with first visible position 9 clicks child 3; a row that is not laid
		// out after the scroll gives null and no click.
		if (item == null)
			return null;
		
		solo.clickOnView(item);
		return lv;
	}
	
	/**
	 * 点击listview下指定位置的item
	 * @param solo
	 * @param lv
	 * @param position
	 */
	public static ListView clickListViewItem(Solo solo,ListView lv,int position) {
		// A missing list or row fails the test here instead of returning null.
		assertNotNull(lv);
		solo.scrollListToLine(lv, position);
		View item = lv.getChildAt(position - lv.getFirstVisiblePosition());
		assertNotNull(item);
		solo.clickOnView(item);
		return lv;
	}
	
	/**
	 * 滚动view，count为滚动次数，sleepTiem为滚动之间的休息等待时间
	 * @param solo
	 * @param direction
	 * @param count
	 * @param sleepTiem
	 */
	public static void scroll(Solo solo,int direction,int count,int sleepTiem) {
		// A count of 0 or less does nothing.
		for (int i = 0; i < count; i++) {
			solo.scrollToSide(direction);
			solo.sleep(sleepTiem);
		}
	}
	
	/**
	 * 删除登录缓存的token
	 * @param context
	 * @param solo
	 */
	public static void deleteTok(Context context,Solo solo) {
		String tokenStr = null;
		//删除上次登录的缓存tok
		while (true) {
			Dysso.createInstance(context);
			tokenStr = Dysso.getToken();
			if (tokenStr == null || "".equals(tokenStr))
				break;

			Dysso.createInstance(context).deleteToken();
			solo.sleep(500);
		}
	}
	
	/**
	 * 从课程模块登录
	 * @param solo
	 * @param user_Name
	 * @param pass_Word
	 */
	public static boolean loginFromFragmentCourse(Solo solo,String user_Name,String pass_Word) {
		boolean isLoginSuccess = false;
	    // The waitForText results are ignored; the searchText assert is what fails the test, and
	    // index 1 picks the second view named activity_main_imageview.
	    solo.waitForText("课程", 1, 15000);
		assertTrue(solo.searchText("课程", true));
		View courseV = solo.getView("activity_main_imageview",1);
		solo.clickOnView(courseV);
		
		solo.waitForText("马上注册", 1, 15000);
		assertTrue(solo.searchText("马上注册", true));
		
		solo.waitForText("立即登录", 1, 15000);
		assertTrue(solo.searchText("立即登录", true));
		// registerFromFragmentCourse runs the same checks but clicks the register text instead.
		solo.clickOnText("立即登录");
		
		isLoginSuccess = login(solo, user_Name, pass_Word);
		return isLoginSuccess;
	}
	
	/**
	 * 登录
	 * @param solo
	 * @param user_Name
	 * @param pass_Word
	 */
	public static boolean login(Solo solo,String user_Name,String pass_Word) {
		boolean isLoginSuccess = false;
		// Any stored token is removed before the form is filled.
		deleteTok(solo.getCurrentActivity(),solo);
		
		solo.waitForText("登录", 1, 10000);
		assertTrue(solo.searchText("登录", true));
		
		EditText userEdit = (EditText) solo.getCurrentActivity().findViewById(R.id.usr);
		EditText pwd = (EditText) solo.getCurrentActivity().findViewById(R.id.pwd);
		assertNotNull(userEdit);
		assertNotNull(pwd);
	
		solo.enterText(userEdit, user_Name);
		solo.enterText(pwd, pass_Word);
		
		View loginView = solo.getCurrentActivity().findViewById(R.id.login);
		assertNotNull(loginView);
		solo.clickOnView(loginView);
		
		// Waits up to 40 s and returns false on timeout instead of asserting, leaving the verdict
		// to the caller.
		isLoginSuccess = solo.waitForText("登录成功", 1, 40000);
		return isLoginSuccess;
	}
	
	/**
	 * 从课程模块注册
	 * @param solo
	 */
	public static void registerFromFragmentCourse(Solo solo) {
		solo.waitForText("课程", 1, 15000);
		assertTrue(solo.searchText("课程", true));
		View courseV = solo.getView("activity_main_imageview",1);
		solo.clickOnView(courseV);
		
		solo.waitForText("马上注册", 1, 15000);
		assertTrue(solo.searchText("马上注册", true));
		
		solo.waitForText("立即登录", 1, 15000);
		assertTrue(solo.searchText("立即登录", true));
		solo.clickOnText("马上注册");
		
		register(solo);
	}
	
	/**
	 * 注册
	 * @param solo
	 */
	public static void register(Solo solo) {
		deleteTok(solo.getCurrentActivity(),solo);
		
		solo.waitForText("注册", 1, 10000);
		assertTrue(solo.searchText("注册", true));
		
		solo.waitForText("注册大洋通行证", 1, 10000);
		assertTrue(solo.searchText("注册大洋通行证", true));
		
		register_FailRepeat(solo);
	}
	
	/**
	 * 输入随机帐号和密码进行注册，注册失败时清空输入并重新注册
	 * @param solo
	 */
	public static void register_FailRepeat(Solo solo) {
		EditText regUsr = (EditText) solo.getCurrentActivity().findViewById(R.id.regUsr);
		EditText regPwd = (EditText) solo.getCurrentActivity().findViewById(R.id.regPwd);
		assertNotNull(regUsr);
		assertNotNull(regPwd);
		
		// The username is "139" plus eight distinct digits, e.g. "13947201856", and is stored in
		// Paper.testUserName before submission.
		String user = "139"+generateNumber();
		Paper.testUserName = user;
		solo.enterText(regUsr, user);
	
		solo.enterText(regPwd, "123456");
		
		View registerUsr = solo.getCurrentActivity().findViewById(R.id.registerUsr);
		assertNotNull(registerUsr);
		solo.clickOnView(registerUsr);
		
		solo.sleep(2000);
		solo.waitForText("注册成功", 1, 15000);
		solo.waitForDialogToClose();
		
		// Success is judged only by a ListView appearing; otherwise both fields are cleared and
		// the method calls itself with a fresh username, with no retry limit.
		boolean isRegSuccess = solo.waitForView(ListView.class);
		if(!isRegSuccess) {
			Tools.toastLong(solo.getCurrentActivity(), "注册失败");
			solo.enterText(regUsr, "");
			solo.enterText(regPwd, "");
			register_FailRepeat(solo);
		}
	}
	
	/**
	 * 生成不重复的数字
	 * @return
	 */
	public static String generateNumber() {
		// Draws 8 of the 10 digits without repeats: each pick is swapped to the end of the
		// shrinking pool. E.g. with canBeUsed 10 and index 3, nums[0] is 3, defaultNums[3] becomes
		// 9 and the pool shrinks to 9. The result is always 8 characters and may start with 0.
		String no = "";

		int LENGTH = 8;
		// 初始化备选数组
		int[] defaultNums = new int[10];

		for (int i = 0 ; i < defaultNums.length; i++) {

			defaultNums[i] = i;
		}
		Random random = new Random();

		int[] nums = new int[LENGTH];

		// 默认数组中可以选择的部分长度

		int canBeUsed = 10;

		// 填充结果数组

		for (int i = 0; i < nums.length; i++) {

			// 在可选的数组范围中，随机获得一个位置

			int index = random .nextInt(canBeUsed);

			// 将选中的值，放入结果中

			nums[i] = defaultNums[index];

			// 将选中的位置数值与可选区域最后一个值交换

			swap(index, canBeUsed - 1, defaultNums);

			// 可选区域减1

			canBeUsed--;

		}

		if (nums.length > 0) {
			for (int i = 0 ; i < nums.length; i++) { 
				no += nums[i];  
		      }
		}

		return no;

	} 

	/**
	 * When i equals j, as when the last slot of the pool is picked, the array is unchanged.
	 */
	private static void swap(int i, int j, int[] nums) {
		int temp =nums[i];

		nums[i] = nums[j];

		nums[j] = temp;
	} 
	
	/**
	 * Asserts that SearchActivity is current, pauses a fixed 2 s, types tag and taps go; the test
	 * fails unless both result texts appear within 10 s each.
	 */
	public static void searchCourse(Solo solo,String tag) {
		
		View view = solo.getView(R.id.searchImg_layout);
		solo.clickOnView(view);
		solo.waitForActivity(SearchActivity.class, 10000);
		solo.assertCurrentActivity("Expected SearchActivity activity","SearchActivity");
		SystemClock.sleep(2000);
		
		EditText searchEdit = (EditText) solo.getCurrentActivity().findViewById(R.id.search_edit);
		solo.waitForView(searchEdit);
		assertNotNull(searchEdit);
		solo.enterText(searchEdit, tag);
		
		View sbtn = solo.getCurrentActivity().findViewById(R.id.search_icon_go);
		solo.clickOnView(sbtn);
		
		solo.waitForText("总共搜索到", 1, 10000);
		assertTrue(solo.searchText("总共搜索到", true));
		
		solo.waitForText("人在学习", 1, 10000);
		assertTrue(solo.searchText("人在学习", true));
	}
	
}
