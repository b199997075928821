/*
 * Robolectric tests of the course detail screen, run against a stub HTTP server that is started
 * once before every test in the class. Each test reaches a course the way a user does: open taps
 * its name in the student home list, follows the started intent, and waits for the course data.
 * tab then switches the detail's radio buttons and waits for an expected text. Some tests log in a
 * student first through KuxiaoStartTest, and others stay logged out. Started screens and toasts
 * are read through Robolectric's shadows, and activity results are passed back by hand with
 * receiveResult.
 */
package com.dy.rcp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.dy.rcp.activity.CourseCommentActivity;
import com.dy.rcp.activity.CourseContentActivity;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.activity.OrderVerifyActivity;
import com.dy.rcp.activity.StudentMainActivity;
import com.dy.rcp.bean.CommentList;
import com.dy.rcp.bean.OrderCourse;
import com.dy.rcpsdk.R;
import com.dy.sso.activity.LoginActivity;
import com.dy.sso.util.Dysso;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * P2's course detail from its home list: the introduction, the directory (old and linked), a question bank's
 * papers; enrolment (free, already joined, paid, logged out); and the evaluations with their permission check.
 */
@RunWith(ProgramTestRunner.Kuxiao.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {com.dy.test.shadows.RealTabHost.class,
        com.dy.test.shadows.RealTabHost.Spec.class})
public class KuxiaoCourseDetailTest {

    // @BeforeClass runs once, so every test in this class talks to the same stub server.
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }


    /** From P2's start, taps a course of the home list and returns its detail screen, loaded. */
    static NewlyCourseDetailActivity open(String course) {
        // The course is chosen by tapping its visible name in the home list, so the name must
        // match a row's text exactly.
        StudentMainActivity home = KuxiaoCatalogueTest.home();
        Screen.tap(home, course);
        NewlyCourseDetailActivity detail = KuxiaoCatalogueTest.follow(NewlyCourseDetailActivity.class);
        // The wait's result is ignored. A course that never loads is not caught here but by the
        // caller's later assertions.
        Screen.settle(10000, () -> detail.getCourseNewlyBean() != null);
        return detail;
    }

    /** Shows one tab of the detail and waits for what it loads. */
    static List<String> tab(NewlyCourseDetailActivity detail, int radio, String expected) {
        // As in open, the wait's outcome is dropped and the texts are returned either way, so
        // callers still assert on the list.
        detail.findViewById(radio).performClick();
        Screen.settle(10000, () -> Screen.texts(detail).contains(expected));
        return Screen.texts(detail);
    }

    @Test
    public void detailShowsIntroductionDirectoryAndPapers() {
        NewlyCourseDetailActivity javaCourse = open("Java 编程入门");
        Screen.settle(10000, () -> ((ViewGroup) javaCourse.findViewById(R.id.detail_linear)).getChildCount() > 0);
        // The introduction is the first child of detail_linear, a WebView. The check reads the
        // data last loaded into it.
        WebView intro = (WebView) ((ViewGroup) javaCourse.findViewById(R.id.detail_linear)).getChildAt(0);
        assertTrue(shadowOf(intro).getLastLoadData().data.contains("从零开始学习 Java"));
        // newly_course_r2 shows the directory. The wait ends once 第一章测验 appears, so the later
        // entries are expected to be on screen by then.
        List<String> shown = tab(javaCourse, R.id.newly_course_r2, "第一章测验");
        System.out.println("P2 course directory: " + shown);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Java 编程入门", "免 费 学 习", "目录",
                "第一章 Java 简介", "第二章 基本语法", "评测", "第一章测验", "答疑", "在线答疑")));
    }

    @Test
    public void linkedCourseAndQuestionBankLoadTheirOwnContents() throws Exception {
        KuxiaoStartTest.loginStudent("13800000001");
        NewlyCourseDetailActivity accounting = open("会计基础");
        List<String> shown = tab(accounting, R.id.newly_course_r2, "第二章 会计科目");
        System.out.println("P2 linked directory: " + shown);
        // For the linked paid course, the directory shows the price button together with chapters
        // from the linked contents.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("￥99.0 | 立即购买", "第一章 会计要素")));

        NewlyCourseDetailActivity bank = open("计算机二级题库");
        shown = tab(bank, R.id.newly_course_r2, "模拟卷一");
        System.out.println("P2 question bank: " + shown);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("试卷", "2026 年 3 月真题", "已 经 参 与")));
    }

    @Test
    public void freeCourseEnrolsAndShowsInMyStudy() throws Exception {
        KuxiaoStartTest.loginStudent("13800000003");
        NewlyCourseDetailActivity javaCourse = open("Java 编程入门");
        // The buy button's label is spaced, "免 费 学 习", and equals() needs exactly that text.
        Screen.settle(2000, () -> "免 费 学 习".equals(Screen.text(javaCourse, R.id.newly_course_buy)));
        javaCourse.findViewById(R.id.newly_course_buy).performClick();
        Screen.settle(10000, () -> "参与课程成功".equals(ShadowToast.getTextOfLatestToast()));
        // The study screen is read from the application's started intents, and its bundle
        // "Course_ID" must carry ID 101.
        Intent study = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CourseContentActivity.class.getName(), study.getComponent().getClassName());
        assertEquals(101, study.getBundleExtra("Course_ID").getInt("ID"));

        StudentMainActivity home = KuxiaoCatalogueTest.home();
        ((FragmentTabHost) home.findViewById(R.id.main_activity_tabhost)).setCurrentTab(1);
        Screen.settle(10000, () -> Screen.texts(home).contains("Java 编程入门"));
        System.out.println("P2 my study after enrolling: " + Screen.texts(home));
        assertTrue(Screen.texts(home).contains("Java 编程入门"));
    }

    @Test
    public void enrolmentBranches() throws Exception {
        // logged out: the login screen opens
        NewlyCourseDetailActivity stale = open("Java 编程入门");
        // Logged out, the click shows the toast and starts LoginActivity synchronously, with no
        // settle needed.
        stale.findViewById(R.id.newly_course_buy).performClick();
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // the student logged in meanwhile on another screen and had joined before: the server's
        // "already joined" counts as joining, and the course opens
        KuxiaoStartTest.loginStudent("13800000001");
        // The same screen, built while logged out, is clicked again after logging in. The server's
        // answer arrives later, hence the wait on peek before the intent is consumed.
        stale.findViewById(R.id.newly_course_buy).performClick();
        Screen.settle(10000, () -> shadowOf(stale).peekNextStartedActivity() != null);
        assertEquals(CourseContentActivity.class.getName(), shadowOf(stale).getNextStartedActivity().getComponent().getClassName());

        // a paid course goes to the order
        NewlyCourseDetailActivity english = open("商务英语口语");
        // A paid course starts OrderVerifyActivity straight away, and the OrderCourse passed in
        // "order_course" must name course 103.
        english.findViewById(R.id.newly_course_buy).performClick();
        Intent order = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OrderVerifyActivity.class.getName(), order.getComponent().getClassName());
        OrderCourse bought = (OrderCourse) order.getSerializableExtra("order_course");
        assertEquals(103, bought.getCourseId());
    }

    @Test
    public void boughtStudentEvaluatesAndTheEvaluationIsListed() throws Exception {
        KuxiaoStartTest.loginStudent("13800000001");
        NewlyCourseDetailActivity javaCourse = open("Java 编程入门");
        // newly_course_r3 shows the evaluations. The wait targets the teacher's reply, which is
        // listed below its evaluation.
        List<String> shown = tab(javaCourse, R.id.newly_course_r3, "王老师：谢谢支持");
        System.out.println("P2 evaluations: " + shown);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("李同学", "评分：3", "讲得很清楚，例子好懂",
                "王老师：谢谢支持", "赵同学", "评分：2")));
        // The middle filter must drop 李同学's evaluation and keep the one reading 进度有点快.
        javaCourse.findViewById(R.id.course_comment_listview_middle).performClick();
        Screen.settle(10000, () -> !Screen.texts(javaCourse).contains("李同学"));
        assertTrue("the filter keeps the middle scores only", Screen.texts(javaCourse).contains("进度有点快"));

        Screen.tap(javaCourse, "写评价");
        CourseCommentActivity comment = KuxiaoCatalogueTest.follow(CourseCommentActivity.class);
        ((EditText) comment.findViewById(R.id.comment_content)).setText("例子很多，适合入门");
        comment.findViewById(R.id.sub_comment).performClick();
        // The evaluation screen finishes once the server accepts the evaluation, and only then is
        // its result passed back using the screen's own starting intent.
        Screen.settle(10000, comment::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        shadowOf(javaCourse).receiveResult(comment.getIntent(), Activity.RESULT_OK, shadowOf(comment).getResultIntent());
        // The all filter then has to show the new evaluation. The evaluate bar is expected to be
        // GONE on the 商务英语口语 screen too, even before any evaluation is written there.
        javaCourse.findViewById(R.id.course_comment_listview_all).performClick();
        Screen.settle(10000, () -> Screen.texts(javaCourse).contains("例子很多，适合入门"));
        assertEquals(View.GONE, javaCourse.findViewById(R.id.course_comment_listview_comment_enable_bar).getVisibility());

        // a chapter of the directory opens the course's study page
        tab(javaCourse, R.id.newly_course_r2, "第一章 Java 简介");
        Screen.tap(javaCourse, "第一章 Java 简介");
        assertEquals(CourseContentActivity.class.getName(), shadowOf(javaCourse).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void evaluatingIsRefusedWithoutBuyingOrLogin() throws Exception {
        NewlyCourseDetailActivity loggedOut = open("Java 编程入门");
        tab(loggedOut, R.id.newly_course_r3, "赵同学");
        loggedOut.findViewById(R.id.comment_input_start_aty).performClick();
        // Logged out, asking to evaluate only shows 请先登录.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        KuxiaoStartTest.loginStudent("13800000001");
        NewlyCourseDetailActivity english = open("商务英语口语");
        tab(english, R.id.newly_course_r3, "暂无评价");
        assertEquals(View.GONE, english.findViewById(R.id.course_comment_listview_comment_enable_bar).getVisibility());
        english.findViewById(R.id.comment_input_start_aty).performClick();
        // Logged in without buying, the refusal toast appears and no screen is started, which the
        // null next intent confirms.
        assertEquals("请先购买该课程/题库", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // past a page of evaluations (ten): the end of the first page loads the next
        for (int i = 1; i <= 11; i++) {
            // Eleven evaluations are added straight to the stub server on topic 512, each with
            // score 3. Before this the course shows 暂无评价, so with ten to a page the list holds 11
            // = 10 + 1 and spans two pages.
            SdkTestSupport.fetch(StubServer.BASE + "dms/usr/addComment?topicId=512&msg=" + Uri.encode("评价" + i)
                    + "&attrs=" + Uri.encode("{\"SCORE\":\"3\",\"IMG\":\"\"}") + "&token=" + Dysso.getToken());
        }
        NewlyCourseDetailActivity again = open("商务英语口语");
        tab(again, R.id.newly_course_r3, "评价11");
        ListView list = again.findViewById(R.id.course_comment_listview_list);
        List<String> listed = new ArrayList<>(), pages = Arrays.asList("评价11", "评价2", "评价1");
        // listed is rebuilt on each poll so repeated passes do not pile up duplicates. Only
        // CommentList items count, and 评价11, 评价2 and 评价1 together are expected only once the list
        // has gone past its first ten.
        Screen.settle(10000, () -> {
            listed.clear();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof CommentList) listed.add(((CommentList) list.getAdapter().getItem(i)).getMsg());
            }
            return listed.containsAll(pages);
        });
        // The settle's result is not checked, so this assertion is what fails, printing the
        // messages actually listed.
        assertTrue(listed.toString(), listed.containsAll(pages));
    }
}
