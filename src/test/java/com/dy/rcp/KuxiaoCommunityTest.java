/*
 * Robolectric tests of a course's community screens, run against a StubServer that is started once
 * for the class. Each step builds the screen named by the intent that the last tap queued, while
 * earlier screens stay alive, so their lists can be checked after a like or a post. started()
 * settles and takes the next queued intent. community() opens the community from the study page on
 * a chosen tab, and login() and dialog() supply a fresh token and a dialog's view. The tests lean
 * on the helpers of KuxiaoStudyTest and KuxiaoAccountTest to open screens, find list rows, deliver
 * results and log in.
 */
package com.dy.rcp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.rcp.activity.AskandAnswerDetailActivity;
import com.dy.rcp.activity.CourseContentActivity;
import com.dy.rcp.activity.CourseDetailExtendActivity;
import com.dy.rcp.activity.CourseDynamicActivity;
import com.dy.rcp.activity.DiscussDetailActivity;
import com.dy.rcp.activity.PublishMsgActivity;
import com.dy.rcp.activity.SendAskActivity;
import com.dy.rcp.activity.StudentMainActivity;
import com.dy.rcp.activity.WeiboNoteDetailActivity;
import com.dy.rcp.view.fragment.FragmentCDMenuDialog;
import com.dy.rcpsdk.R;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;
import com.dy.test.shadows.RealTabHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A course's community (讨论区) from its study page: threads, a thread's replies, a like and a reply, a new question
 * that then shows in the list, a note's like, the course's answer times; the token check before a post or a like
 * (expired: log in again, then go on) and the refusal of a student who neither bought nor wrote the course.
 */
@RunWith(ProgramTestRunner.Kuxiao.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class KuxiaoCommunityTest {

    // Runs once before any test in the class.
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    static Intent started() {
        // The 200 ms settle gives screens started from asynchronous callbacks time to queue their
        // intent; the result is null when nothing was started.
        Screen.settle(200, null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String text(android.app.Activity a, int id) {
        // Throws ClassCastException if the view with this id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The community of the course the study page shows, on the page of the given tab (0 when null). */
    static CourseDynamicActivity community(CourseContentActivity study, int tab, String listed) {
        study.findViewById(R.id.rela_dynamic).performClick();
        CourseDynamicActivity c = KuxiaoStudyTest.open(CourseDynamicActivity.class, started());
        // A tab of 0 keeps the default page; any other value is a view id that gets clicked.
        if (tab != 0) c.findViewById(tab).performClick();
        // The wait for the listed title is not asserted; if the title never shows, the later
        // assertions fail instead.
        Screen.settle(5000, () -> Screen.texts(c).contains(listed));
        return c;
    }

    @Test
    public void threadsRepliesLikesAndANewQuestionInTheCourseCommunity() {
        // The study page of the Java course, opened with a seeded token.
        CourseContentActivity study = KuxiaoStudyTest.studyJava("seed-token-1001");
        CourseDynamicActivity c = community(study, 0, "Java 和 C 有什么不同？");
        System.out.println("P2 community, discussions: " + Screen.texts(c));

        // a thread and its replies
        DiscussDetailActivity thread = KuxiaoStudyTest.open(DiscussDetailActivity.class,
                KuxiaoStudyTest.tapRow(c, R.id.course_dynamic_index_discuss_list, "Java 和 C 有什么不同？", 0));
        Screen.settle(5000, () -> Screen.texts(thread).contains("Java 运行在虚拟机上，不用手动管理内存。"));
        List<String> shown = Screen.texts(thread);
        System.out.println("P2 thread: " + shown);
        assertTrue(shown.toString(), shown.contains("评论（1）") && shown.contains("赞（1）") && shown.contains("2楼 王老师"));

        // a like: the sso token is checked, then the like counts, on the thread and in the list
        thread.findViewById(R.id.discuss_detail_activity_love_layout).performClick();
        // The like passes the sso token check first, so success is waited for through its toast.
        Screen.settle(5000, () -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Screen.texts(thread).contains("赞（2）"));
        // The extra settle lets the community list catch up; its row's count goes from 1 to 2.
        Screen.settle(200, null);
        assertEquals("2", ((TextView) KuxiaoStudyTest.row(c, R.id.course_dynamic_index_discuss_list, "Java 和 C 有什么不同？")
                .findViewById(R.id.fragment_cdy_index_loveCount)).getText().toString());

        // a reply, written on the publish screen
        thread.findViewById(R.id.discuss_detail_activity_comment_layout).performClick();
        // The comment button starts the publish screen for a result; the wait lasts until that
        // launch is queued, and started() then takes it from the application's queue.
        Screen.settle(5000, () -> shadowOf(thread).peekNextStartedActivityForResult() != null);
        PublishMsgActivity publish = KuxiaoStudyTest.open(PublishMsgActivity.class, started());
        publish.findViewById(R.id.publish_titlebar_publish_text).performClick();
        // Publishing with an empty box only shows a toast.
        assertEquals("您未输入任何内容~", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.publish_msg_activity_edittext)).setText("我也这么觉得");
        publish.findViewById(R.id.publish_titlebar_publish_text).performClick();
        // Delivers the publish screen's result to the thread, which then reports success and shows
        // 2 replies instead of 1.
        KuxiaoAccountTest.returnResult(thread, publish);
        Screen.settle(5000, () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Screen.texts(thread).contains("评论（2）"));
        // Reopening from the list shows the server's copy of the reply.
        DiscussDetailActivity again = KuxiaoStudyTest.open(DiscussDetailActivity.class,
                KuxiaoStudyTest.tapRow(c, R.id.course_dynamic_index_discuss_list, "Java 和 C 有什么不同？", 0));
        Screen.settle(5000, () -> Screen.texts(again).contains("我也这么觉得"));
        assertTrue("the reply is the server's now, with its writer", Screen.texts(again).contains("小张"));

        // a new question, posted from "+"
        Screen.tap(c, "＋");
        Screen.settle(500, null);
        Screen.tap(dialog(c, "send"), "提问");
        SendAskActivity ask = KuxiaoStudyTest.open(SendAskActivity.class, started());
        // The title confirms that the question compose screen opened.
        assertEquals("发问答", text(ask, R.id.publish_titlebar_toptext));
        ((EditText) ask.findViewById(R.id.send_ask_activity_discuss_sendTitle)).setText("接口和抽象类怎么选？");
        ask.findViewById(R.id.publish_titlebar_publish_text).performClick();
        // A title with no body is refused.
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.send_ask_activity_discuss_sendContent)).setText("什么时候用哪个？");
        ask.findViewById(R.id.publish_titlebar_publish_text).performClick();
        // The compose screen finishes once the question is sent.
        Screen.settle(5000, ask::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // A new community screen on the questions tab must list the new question.
        CourseDynamicActivity questions = community(study, R.id.cdy_ask, "接口和抽象类怎么选？");
        shown = Screen.texts(questions);
        System.out.println("P2 community, questions: " + shown);
        assertTrue("the new question comes first", shown.indexOf("接口和抽象类怎么选？") < shown.indexOf("main 方法为什么是 static？"));

        // a note's like, from the note list
        questions.findViewById(R.id.cdy_note).performClick();
        Screen.settle(5000, () -> Screen.texts(questions).contains("System.out.println 打印一行文字。"));
        WeiboNoteDetailActivity note = KuxiaoStudyTest.open(WeiboNoteDetailActivity.class, KuxiaoStudyTest.tapRow(questions,
                R.id.course_dynamic_index_discuss_list, "System.out.println 打印一行文字。", R.id.fragment_course_weibo_main_layout));
        // Gives the note's detail time to load before the like is tapped.
        Screen.settle(3000, null);
        note.findViewById(R.id.weibo_detail_activity_love_layout).performClick();
        Screen.settle(5000, () -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));

        // the course's answer times, on the review screen's 答疑 page
        study.findViewById(R.id.rel_course_study_review).performClick();
        CourseDetailExtendActivity review = KuxiaoStudyTest.open(CourseDetailExtendActivity.class, started());
        review.findViewById(R.id.cd_ask).performClick();
        Screen.settle(5000, () -> Screen.texts(review).contains("实时答疑"));
        shown = Screen.texts(review);
        System.out.println("P2 answer times: " + shown);
        assertTrue(shown.toString(), shown.contains("在线答疑") && shown.contains("老师：王老师") && shown.contains("时间：上课时间"));
    }

    @Test
    public void anExpiredTokenLogsInAgainAndANonMemberIsRefused() throws Exception {
        // A real login token instead of a seeded one, so logging out at the server below expires
        // it.
        CourseContentActivity study = KuxiaoStudyTest.studyJava(login("13800000001", "123456"));
        CourseDynamicActivity c = community(study, R.id.cdy_ask, "main 方法为什么是 static？");
        AskandAnswerDetailActivity question = KuxiaoStudyTest.open(AskandAnswerDetailActivity.class,
                KuxiaoStudyTest.tapRow(c, R.id.course_dynamic_index_discuss_list, "main 方法为什么是 static？", 0));
        Screen.settle(2000, null);

        // the token expires and sso/api/auth answers 1: the question's screen asks for a login and likes nothing
        HttpURLConnection expire = (HttpURLConnection) new URL(StubServer.BASE + "sso/sso/api/logout?token="
                + com.dy.sso.util.Dysso.getToken()).openConnection();
        assertEquals(200, expire.getResponseCode());
        question.findViewById(R.id.ra_detail_activity_love_layout).performClick();
        Screen.settle(5000, () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // The count stays at 0 because the like was never sent.
        assertTrue(Screen.texts(question).contains("赞（0）"));
        // a thread's screen opens the login, and once logged in goes on to the reply
        c.findViewById(R.id.cdy_taolun).performClick();
        Screen.settle(500, null);
        DiscussDetailActivity thread = KuxiaoStudyTest.open(DiscussDetailActivity.class,
                KuxiaoStudyTest.tapRow(c, R.id.course_dynamic_index_discuss_list, "Java 和 C 有什么不同？", 0));
        thread.findViewById(R.id.discuss_detail_activity_comment_layout).performClick();
        // With the expired token, the comment tap queues the login screen first.
        Screen.settle(5000, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        KuxiaoAccountTest.logIn("13800000001", "123456");
        // After the login, the flow goes on and queues the publish screen.
        Screen.settle(5000, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        KuxiaoStudyTest.open(PublishMsgActivity.class, started());

        // 小李 neither bought the course nor wrote it: the course's menu opens its community, where he may only read
        KuxiaoStudyTest.loginAs(1002, "13800000003", "seed-token-1002");
        StudentMainActivity home = KuxiaoStudyTest.myStudy(null);
        // The menu is built directly with arguments for course 101: not purchased, and an author
        // id other than this user's, so the user is not a member.
        Bundle args = new Bundle();
        args.putInt("courseId", 101);
        args.putBoolean("hasPurchased", false);
        args.putInt("courseAuthorId", 2001);
        FragmentCDMenuDialog menu = new FragmentCDMenuDialog();
        menu.setArguments(args);
        menu.show(home.getSupportFragmentManager(), "menu");
        Screen.settle(500, null);
        ListView items = (ListView) menu.getView().findViewById(R.id.rightPopList);
        // Clicks the row that shows this text, at position 1 with id 1.
        items.performItemClick(KuxiaoStudyTest.withText(items, "课程问答"), 1, 1);
        CourseDynamicActivity theirs = KuxiaoStudyTest.open(CourseDynamicActivity.class, started());
        Screen.settle(5000, () -> Screen.texts(theirs).contains("main 方法为什么是 static？"));
        System.out.println("P2 community of a non-member: " + Screen.texts(theirs));

        Screen.tap(theirs, "＋");
        Screen.settle(500, null);
        Screen.tap(dialog(theirs, "send"), "讨论");
        assertEquals("您未参与该课程", ShadowToast.getTextOfLatestToast());
        // Nothing was started after the refusal, so started() returns null.
        assertNull("no compose screen", started());
        KuxiaoStudyTest.row(theirs, R.id.course_dynamic_index_discuss_list, "main 方法为什么是 static？")
                .findViewById(R.id.fragment_cdy_index_loveCount_linear).performClick();
        assertEquals("未参与,不能赞", ShadowToast.getTextOfLatestToast());
        AskandAnswerDetailActivity read = KuxiaoStudyTest.open(AskandAnswerDetailActivity.class,
                KuxiaoStudyTest.tapRow(theirs, R.id.course_dynamic_index_discuss_list, "main 方法为什么是 static？", 0));
        Screen.settle(2000, null);
        // Clears earlier toasts, because the same refusal text is already the latest one and would
        // end the wait below at once.
        ShadowToast.reset();
        read.findViewById(R.id.ra_detail_activity_love_layout).performClick();
        Screen.settle(5000, () -> "您未参与该课程".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Screen.texts(read).contains("赞（0）"));
    }

    /** What the login screen's request gives: a fresh token of the user. */
    static String login(String usr, String pwd) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.BASE + "sso/sso/api/login").openConnection();
        // setDoOutput makes the connection send the form as a POST body.
        c.setDoOutput(true);
        c.getOutputStream().write(("usr=" + usr + "&pwd=" + pwd).getBytes(StandardCharsets.UTF_8));
        String cookie = c.getHeaderField("Set-Cookie");
        // Takes the cookie's value from after its first '=' up to its first ';', so "k=abc;
        // Path=/" gives "abc"; it throws if the header is missing or has no ';'.
        return cookie.substring(cookie.indexOf('=') + 1, cookie.indexOf(';'));
    }

    /** The view of the dialog fragment shown under tag. */
    static View dialog(FragmentActivity on, String tag) {
        // Throws a NullPointerException if no fragment is shown under that tag.
        return ((DialogFragment) on.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }
}
