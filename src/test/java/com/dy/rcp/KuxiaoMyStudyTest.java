/*
 * Tests the 我的学习 tab against the stub server, which starts once for the class. The tab is checked
 * logged out, after a login, after the server ends that login, and after another student logs in.
 * It also checks the course and bank lists, the intents their rows start, and the learning-trace
 * and timeline screens for seeded study records. Navigation and login go through helpers in
 * KuxiaoStudyTest, KuxiaoAccountTest and KuxiaoCommunityTest. The result of each Screen.settle is
 * ignored, so the assertions that follow are what fail a test.
 */
package com.dy.rcp;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dy.rcp.activity.CourseContentActivity;
import com.dy.rcp.activity.LearnTimeLineActivity;
import com.dy.rcp.activity.LearningtraceActivity;
import com.dy.rcp.activity.QuestionPoolDetailExtendActivity;
import com.dy.rcp.activity.StudentMainActivity;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;
import com.dy.test.shadows.RealTabHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * 我的学习 from P2's start: logged out it asks for a login; once the student logs in it lists their courses and,
 * on its 题库 side, their question banks, with the counts the server gives; a course opens its study page, a bank
 * its papers. A course's learning trace and its timeline show the seeded study records.
 */
@RunWith(ProgramTestRunner.Kuxiao.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class KuxiaoMyStudyTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class; every test below reads its course and study data.
        StubServer.start();
    }

    @Test
    public void myStudyAsksForALoginThenListsTheStudentsCoursesAndBanks() {
        StudentMainActivity home = KuxiaoStudyTest.myStudy(null);
        List<String> shown = Screen.texts(home);
        System.out.println("P2 我的学习, logged out: " + shown);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("登录后查看你的课程", "登录", "注册")));
        // The course list stays hidden while no one is logged in.
        assertEquals(View.GONE, home.findViewById(R.id.courseHasbuyListView).getVisibility());

        home.findViewById(R.id.goLogin).performClick();
        KuxiaoAccountTest.logIn("13800000001", "123456");
        Screen.settle(5000, () -> Screen.texts(home).contains("Java 编程入门"));
        shown = Screen.texts(home);
        System.out.println("P2 我的学习, courses: " + shown);
        // The course view shows the chapter count, and leaves out the question bank and the
        // removed course.
        assertTrue(shown.toString(), shown.contains("共2章") && !shown.contains("计算机二级题库") && !shown.contains("已下架"));
        ListView list = (ListView) home.findViewById(R.id.courseHasbuyListView);
        // The first row after the header views is the course: 2 of 3 sections gives 66.67, which
        // shows as 66.
        assertEquals("2 of its 3 sections learnt", 66,
                ((ProgressBar) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.coursemine_item_learnProgress)).getProgress());
        Intent study = KuxiaoStudyTest.tapRow(home, R.id.courseHasbuyListView, "Java 编程入门", R.id.coursemine_item_courseMine_layout);
        assertEquals(CourseContentActivity.class.getName(), study.getComponent().getClassName());
        // The Course_ID bundle carries both the course id and the author's user id.
        assertEquals(101, study.getBundleExtra("Course_ID").getInt("ID"));
        assertEquals("the author, for the chat and the rights", 2001, study.getBundleExtra("Course_ID").getInt("uid"));

        // The title's right button switches the list from courses to question banks.
        home.findViewById(R.id.tv_title_right).performClick();
        Screen.settle(5000, () -> Screen.texts(home).contains("计算机二级题库"));
        shown = Screen.texts(home);
        System.out.println("P2 我的学习, banks: " + shown);
        // The bank shows one paper set, and the course no longer appears.
        assertTrue(shown.toString(), shown.contains("共1套") && !shown.contains("Java 编程入门"));
        Intent bank = KuxiaoStudyTest.tapRow(home, R.id.courseHasbuyListView, "计算机二级题库", R.id.coursemine_item_courseMine_layout);
        assertEquals(QuestionPoolDetailExtendActivity.class.getName(), bank.getComponent().getClassName());
        // The bank's id is passed under the courseId extra.
        assertEquals(201, bank.getIntExtra("courseId", 0));
    }

    @Test
    public void aLoginThatEndsTakesItsListAlongAndTheNextLoginListsItsOwn() throws Exception {
        // Logs in with a token obtained from a real login on the server, so the server can end
        // that login below.
        KuxiaoStudyTest.loginAs(1001, "13800000001", KuxiaoCommunityTest.login("13800000001", "123456"));
        ActivityController<StudentMainActivity> home = KuxiaoAccountTest.home(1);
        Screen.settle(10000, () -> Screen.texts(home.get()).contains("Java 编程入门"));
        // the server ends the login: the banks' list hears so, and the app forgets the token
        KuxiaoAccountTest.code("sso/sso/api/logout?token=" + Dysso.getToken());
        // Switching to the banks makes that request, and the wait holds until the app has emptied
        // its token.
        home.get().findViewById(R.id.tv_title_right).performClick();
        Screen.settle(5000, () -> Dysso.getToken().isEmpty());
        // Back on the courses side, the tab shows its logged-out layout again.
        home.get().findViewById(R.id.tv_title_left).performClick();
        Screen.settle(1000, null);
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.unlogin_layout).getVisibility());

        // another student logs in from 我的, and 我的学习 lists their courses
        KuxiaoAccountTest.showTab(home.get(), 3);
        Screen.tap(home.get(), "点击登录");
        KuxiaoAccountTest.logIn("13800000003", "123456");
        // Returns to the home activity after the login screens that were opened on top of it.
        KuxiaoAccountTest.backTo(home);
        KuxiaoAccountTest.showTab(home.get(), 1);
        Screen.settle(5000, () -> Screen.texts(home.get()).contains("会计基础"));
        List<String> shown = Screen.texts(home.get());
        // The second student's course replaces the first student's list.
        assertTrue(shown.toString(), shown.contains("会计基础") && !shown.contains("Java 编程入门"));
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.courseHasbuyListView).getVisibility());
    }

    @Test
    public void learningTraceAndTimelineShowTheSeededStudies() {
        // A fixed seeded token is stored for user 1001 instead of logging in through the server.
        KuxiaoStudyTest.loginAs(1001, "13800000001", "seed-token-1001");
        StudentMainActivity home = KuxiaoStudyTest.myStudy("Java 编程入门");
        LearningtraceActivity trace = KuxiaoStudyTest.open(LearningtraceActivity.class, KuxiaoStudyTest.tapRow(home,
                R.id.courseHasbuyListView, "Java 编程入门", R.id.coursemine_item_button_learntrace));
        Screen.settle(5000, () -> Screen.texts(trace).toString().contains("已学小节：2/3"));
        String pages = Screen.texts(trace).toString();
        ((LinearLayout) trace.findViewById(R.id.point_lin)).getChildAt(2).performClick();
        Screen.settle(1000, null);
        pages += Screen.texts(trace);
        System.out.println("P2 learning trace: " + pages);
        // The 66% matches the progress bar on the course row: 2 of 3 sections.
        assertTrue(pages, pages.contains("完成度：66%") && pages.contains("学习时长：65分钟") && pages.contains("学习天数：2")
                && pages.contains("课后练习：1") && pages.contains("已学练习：0"));

        // nothing in P2 opens the timeline: its own intent, a course id as extra
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearnTimeLineActivity.class).putExtra("courseId", 101);
        LearnTimeLineActivity timeline = Robolectric.buildActivity(LearnTimeLineActivity.class, intent).setup().get();
        Screen.settle(5000, () -> Screen.texts(timeline).contains("2026-09-03 19:30:00"));
        List<String> shown = Screen.texts(timeline);
        System.out.println("P2 timeline: " + shown);
        // Rows come newest first, each with its chapter and section joined by spaces.
        assertEquals("newest first, chapter then section", java.util.Arrays.asList("时间轴", "2026-09-03 19:30:00", "学习了",
                "第一章 Java 简介    1.2 第一个程序", "2026-09-02 20:10:00", "学习了", "第一章 Java 简介    1.1 认识 Java"), shown);

        // The same intent with course 102, which has no seeded records, must show the empty
        // message and no rows.
        LearnTimeLineActivity none = Robolectric.buildActivity(LearnTimeLineActivity.class,
                new Intent(intent).putExtra("courseId", 102)).setup().get();
        Screen.settle(5000, () -> Screen.texts(none).contains("暂无你对该课程的学习记录"));
        assertFalse(Screen.texts(none).contains("学习了"));
    }
}
