/*
 * Drives the student app through a question-bank flow with Robotium: search for a fixed bank, open
 * its details, check prompts while logged out, then register a new account, join the bank and send
 * a chat message. Each test gets a fresh Solo bound to the main activity, and the stored login
 * token is deleted both before and after each test. pubSearch is the shared entry step that both
 * tests call to reach the bank's detail page. Two static helpers build eight-digit strings of
 * distinct digits for unique registration names.
 */
package com.dy.rcp.test;

import android.os.SystemClock;
import android.test.ActivityInstrumentationTestCase2;
import android.view.View;
import android.widget.EditText;

import com.dy.imsa.msl.MslChatAty;
import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.activity.SearchActivity;
import com.dy.rcp.activity.StudentMainActivity;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.robotium.solo.Solo;

import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 题库
 */
public class PoolTest extends ActivityInstrumentationTestCase2<StudentMainActivity> {
	private static final int LENGTH = 8;
	private Logger logger = LoggerFactory.getLogger(PoolTest.class);
	private Solo solo;

	private Dysso sso;
	/**
	 * Keyword typed into the search box by pubSearch; the search must return this bank for both
	 * tests to reach its detail page.
	 */
	private String CN = "测试题库1433251766341";

	public PoolTest() {
		super(StudentMainActivity.class);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		logger.info("开始初始化");
		sso = Dysso.createInstance(getActivity());
		// Deleting the token before the Solo is built makes each test begin logged out, which the
		// not-logged-in prompts in testPool1 and the registration in testPool2 rely on.
		Dysso.createInstance(getActivity()).deleteToken();
		solo = new Solo(getInstrumentation(), getActivity());
	}

	@Override
	public void tearDown() throws Exception {
		// Clears the login made during testPool2 so a following test again starts logged out.
		Dysso.createInstance(getActivity()).deleteToken();
		solo.finishOpenedActivities();
		getActivity().finish();
		logger.info("结束一个测试");
		super.tearDown();
	}

	public void testPool1() throws Exception {
		logger.info("开始学生首页选择题库（未参与）=>进入题库详情页=>查看基本信息" + "=>评价" + "=》发表评价未登录提示登录" + "=》已登录提示参与" + "=》交流区" + "=》发表动态未登录提示登录" + "=》已登录提示参与" + "=》返回" + "=》点击题目进入题目界面" + "=>点试卷查看题库内试卷数目" + "=》点击加参与该题库" + "=>用户未登录，则跳到登录页面" + "=>用户已登录提示参与按钮消失测试");
		pubSearch();
		solo.scrollToTop();
		// The bank must still be in the not-joined state here; the later join and login prompts
		// depend on it.
		solo.waitForText("未参与", 1, 15000);
		assertTrue(solo.searchText("未参与", true));
		solo.scrollToBottom();
		solo.scrollToTop();
		solo.clickOnText("评价");
		solo.waitForText("我要评价", 1, 15000);
		assertTrue(solo.searchText("我要评价", true));
		logger.info("点击我要评价");
		solo.clickOnText("我要评价");
		logger.info("发表评价未登录提示登录=");

		// Only waits for the login prompt and does not assert it, so the test goes on if the
		// prompt never appears.
		solo.waitForText("请先登录", 1, 15000);
		logger.info("去试卷列表 ---》用户未登录，则跳到登录页面");
		View qb_test = solo.getCurrentActivity().findViewById(R.id.qb_test);
		assertNotNull(qb_test);
		solo.clickOnView(qb_test);
		solo.waitForText("参与该题库", 1, 15000);
		assertTrue(solo.searchText("参与该题库", true));
		solo.clickOnText("参与该题库");
		logger.info("退回去登录==>start");
		solo.goBack();
		solo.waitForText("题库详情", 1, 15000);
		assertTrue(solo.searchText("题库详情", true));
		View backImg2 = solo.getCurrentActivity().findViewById(R.id.backImg);
		assertNotNull(backImg2);
		// Two back presses are needed, each returning to a screen titled with the detail text,
		// before the main page with its featured-courses label shows.
		solo.clickOnView(backImg2);
		solo.waitForText("题库详情", 1, 15000);
		assertTrue(solo.searchText("题库详情", true));
		View backImg3 = solo.getCurrentActivity().findViewById(R.id.backImg);
		assertNotNull(backImg3);
		solo.clickOnView(backImg3);
		solo.waitForText("精选课程", 1, 15000);
		assertTrue(solo.searchText("精选课程", true));
		logger.info("退回去登录==>end");
	}

	/**
	 * 继续从上面的执行
	 */
	public void testPool2() throws Exception {
		logger.info("继续上一个测试");
		// Takes the second view with this id, the entry that leads to the my-courses screen.
		View courseV = solo.getView("activity_main_imageview", 1);

		solo.clickOnView(courseV);
		solo.waitForText("我的课程", 1, 15000);

		assertTrue(solo.searchText("我的课程", true));
		solo.clickOnText("马上注册");
		logger.info("注册一个新用户购买题库");
		solo.waitForText("注册大洋通行证", 1, 10000);
		assertTrue(solo.searchText("注册大洋通行证", true));
		EditText regUsr = (EditText) solo.getCurrentActivity().findViewById(R.id.regUsr);
		EditText regPwd = (EditText) solo.getCurrentActivity().findViewById(R.id.regPwd);
		assertNotNull(regUsr);
		assertNotNull(regPwd);
		// Eight distinct digits after a three-digit prefix give an eleven-character name, which
		// makes each run register a new account.
		solo.enterText(regUsr, "134" + generateNumber());
		solo.enterText(regPwd, "123456");
		View registerUsr = solo.getCurrentActivity().findViewById(R.id.registerUsr);
		assertNotNull(registerUsr);
		solo.clickOnView(registerUsr);
		solo.waitForText("注册成功", 1, 10000);
		assertTrue(solo.searchText("注册成功", true));

		// Allows up to 20 seconds because the screen reloads after registration; the new account
		// has joined no course yet.
		solo.waitForText("当前你还没参与任何课程", 1, 20000);
		assertTrue(solo.searchText("当前你还没参与任何课程", true));
		pubSearch();
		solo.scrollToTop();
		solo.waitForText("题目", 1, 15000);
		assertTrue(solo.searchText("题目", true));
		solo.scrollToTop();
		solo.clickOnText("评价");
		solo.waitForText("我要评价", 1, 15000);
		assertTrue(solo.searchText("我要评价", true));
		logger.info("点击我要评价");
		solo.clickOnText("我要评价");
		logger.info("已登录提示还未参与题库");
		// A fixed pause lets the prompt for a logged-in, not-joined user pass before the detail
		// page is checked again.
		solo.sleep(3000);
		solo.waitForText("题库详情", 1, 15000);
		assertTrue(solo.searchText("题库详情", true));
		solo.scrollToBottom();
		solo.waitForText("不能进行购买", 1, 15000);
		assertTrue(solo.searchText("不能进行购买", true));
		View qb_test2 = solo.getCurrentActivity().findViewById(R.id.qb_test);
		assertNotNull(qb_test2);
		solo.clickOnView(qb_test2);
		solo.waitForText("参与该题库", 1, 15000);
		assertTrue(solo.searchText("参与该题库", true));
		solo.clickOnText("参与该题库");
		solo.waitForText("参与题库成功", 1, 15000);

		assertTrue(solo.searchText("参与题库成功", true));
		// Once joining succeeds, the join button's text must be gone from the screen.
		assertFalse(solo.searchText("参与该题库", true));
		solo.clickOnText("答疑");
		solo.waitForText("每人限制次数", 1, 15000);

		assertTrue(solo.searchText("每人限制次数", true));
		logger.info("启动聊天 IM");
		// Opens the first row of the Q&A list, which is expected to start the chat activity.
		solo.clickInList(1);
		solo.waitForActivity(MslChatAty.class, 10000);
		solo.sleep(1000);
		EditText msl_chat_input = (EditText) solo.getCurrentActivity().findViewById(R.id.msl_chat_input);
		assertNotNull(msl_chat_input);
		solo.enterText(msl_chat_input, "kkkk");
		View sendBtn = solo.getCurrentActivity().findViewById(R.id.msl_chat_send);
		assertNotNull(sendBtn);
		solo.clickOnView(sendBtn);
		solo.goBack();
		logger.info("退出聊天IM ");
	}

	/**
	 * 搜索题库
	 */
	public void pubSearch() {
		// Looks the search button up on the activity the test was launched with, so this step
		// assumes the main page is showing.
		View view = getActivity().findViewById(R.id.searchImg_layout);
		solo.clickOnView(view);
		solo.waitForActivity(SearchActivity.class);

		solo.assertCurrentActivity("Expected SearchActivity activity", "SearchActivity");
		logger.info("点击搜索、搜索课程");
		// Fixed two-second pause before reading the search field, on top of the activity wait
		// above.
		SystemClock.sleep(2000);
		EditText searchEdit = (EditText) solo.getCurrentActivity().findViewById(R.id.search_edit);
		solo.waitForView(searchEdit);
		assertNotNull(searchEdit);
		solo.enterText(searchEdit, CN);

		View sbtn = solo.getCurrentActivity().findViewById(R.id.search_icon_go);
		solo.clickOnView(sbtn);

		logger.info("等待网络返回搜索结果");
		// The results' learner-count text is taken as the sign that the network search has
		// returned.
		solo.waitForText("人在学习", 1, 10000);
		assertTrue(solo.searchText("人在学习", true));
		logger.info("点击进入详情面，需要确保题库是未参与状态才进入下一步操作");
		Pull2RefreshListView practiceTypeList = (Pull2RefreshListView) solo.getCurrentActivity().findViewById(R.id.search_list);
		solo.waitForView(practiceTypeList, 1000, true);
		solo.scrollListToLine(practiceTypeList, 1);
		View itemView = practiceTypeList.getChildAt(1);
		assertNotNull(itemView);
		solo.clickOnView(itemView);
	}

	public static String generateNumber() {
		String no = "";

		int[] defaultNums = new int[10];
		for (int i = 0; i < defaultNums.length; i++) {
			defaultNums[i] = i;
		}

		Random random = new Random();
		int[] nums = new int[8];
		int canBeUsed = 10;
		// Partial Fisher-Yates shuffle: each draw picks from the unused front part of the array,
		// then moves the chosen digit past its end. Example: index 3 of 10 takes 3 and swaps it
		// with the 9 at slot 9, so the next draw from 9 slots can no longer return 3.
		for (int i = 0; i < nums.length; i++) {
			int index = random.nextInt(canBeUsed);

			nums[i] = defaultNums[index];
			swap(index, canBeUsed - 1, defaultNums);
			canBeUsed--;
		}

		// The result holds eight distinct digits, and a leading zero is kept because the digits
		// are joined as text.
		if (nums.length > 0) {
			for (int i = 0; i < nums.length; i++) {
				no += nums[i];
			}
		}
		return no;
	}

	/** 交换结点的值 */
	private static void swap(int i, int j, int[] nums) {
		int temp = nums[i];
		nums[i] = nums[j];
		nums[j] = temp;
	}

	/**
	 * 生成R为长度的随机号
	 */
	public static String generateNumber2() {
		final int R = 8;

		String no = "";

		int[] num = new int[R];
		for (int i = 0; i < R; i++) {
			// Draws a new random digit each time; a repeat sends i back one step, so the loop
			// keeps drawing until all eight digits differ.
			num[i] = new Random().nextInt(10);
			int c = num[i];
			// j = 0 循环 i 次是否重复
			for (int j = 0; j < i; j++) {
				if (num[j] == c) {
					// 如果找到与num[i]相等的数。则，i--,相当于本次没有找到不与上面重复的数
					i--;
					break;
				}
			}
		}

		if (num.length > 0) {
			for (int i = 0; i < num.length; i++) {
				no += num[i];
			}
		}

		return no;
	}

}
