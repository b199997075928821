/*
 * Starts older course screens straight from intents shaped like the ones the app's own code
 * builds, and checks what each one shows or returns. start points the app at the test server and
 * creates the Dysso instance before building each activity. The tests cover the detail screens and
 * the full course list, the comment input and release screens, the rating star, the photo chooser
 * and how its result comes back.
 */
package com.dy.rcp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dy.rcp.activity.ChoosePhotoActivity;
import com.dy.rcp.activity.CourseAllListAcitivity;
import com.dy.rcp.activity.CourseCommentInputActivity;
import com.dy.rcp.activity.CourseCommentReleaseActivity;
import com.dy.rcp.activity.CourseDetailExtendActivity;
import com.dy.rcp.activity.NewCourseDetailActivity;
import com.dy.rcp.view.RatingStar;
import com.dy.rcpsdk.R;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * P2's older course screens: CourseDetailExtendActivity as the study screen's review button opens it, and those
 * nothing in P2 opens, each started by the intent its own code builds, showing its course from the stand-in server.
 */
@RunWith(ProgramTestRunner.Kuxiao.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KuxiaoOlderCourseScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; the detail and list screens load their courses from it.
        StubServer.start();
    }

    /**
     * Sets the class on the given intent so callers pass only extras; the server setup and Dysso
     * happen before the build, so activity setup already sees them.
     */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        KuxiaoStartTest.pointAtStandIn(RuntimeEnvironment.getApplication());
        com.dy.sso.util.Dysso.createInstance(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    @Test
    public void olderDetailScreensShowTheCourse() throws Exception {
        // Logs in a student, matching the hasPurchased extra sent below.
        KuxiaoStartTest.loginStudent("13800000001");
        // what the study screen's review button sends
        CourseDetailExtendActivity extend = start(CourseDetailExtendActivity.class, new Intent().putExtra("checkedId", 1)
                .putExtra("courseId", 101).putExtra("uid", 2001).putExtra("hasPurchased", true));
        Screen.settle(10000, () -> Screen.texts(extend).contains("第一章测验"));
        // The 目录 tab loads the catalog, so chapter and section titles appear only after this tap.
        Screen.tap(extend, "目录");
        Screen.settle(10000, () -> Screen.texts(extend).contains("第一章 Java 简介"));
        System.out.println("P2 course detail extend: " + Screen.texts(extend));
        assertTrue(Screen.texts(extend).containsAll(Arrays.asList("第一章测验", "第一章 Java 简介", "2.1 变量与类型")));

        NewCourseDetailActivity newer = start(NewCourseDetailActivity.class, new Intent().putExtra("id", 101));
        Screen.settle(10000, () -> Screen.texts(newer).contains("Java 编程入门"));
        List<String> shown = Screen.texts(newer);
        System.out.println("P2 new course detail: " + shown);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("12 人在学习", "老师团队：王老师", "教学", "在线答疑", "评测")));

        CourseAllListAcitivity all = start(CourseAllListAcitivity.class, new Intent().putExtra("topTitle", "全部课程"));
        // Reads the activity's courseList field directly, waiting until the first load has filled
        // it.
        Screen.settle(10000, () -> all.courseList.size() > 0);
        System.out.println("P2 course all list: " + Screen.texts(all));
        // The server has more courses, but one load fills exactly one page of 10.
        assertEquals("a page of the course list", 10, all.courseList.size());
        assertTrue(Screen.texts(all).containsAll(Arrays.asList("全部课程", "Java 编程入门", "会计基础")));
    }

    @Test
    public void cancellingThePhotoChooserKeepsTheWrittenComment() {
        CourseCommentReleaseActivity release = start(CourseCommentReleaseActivity.class, new Intent());
        ((EditText) release.findViewById(R.id.edt_content)).setText("讲得很清楚");
        ((ViewGroup) release.findViewById(R.id.photo_flowlayout)).getChildAt(0).performClick();
        Screen.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        // The activity started for a result is recorded, and its intent is used to send the result
        // back.
        Intent chooser = shadowOf(release).getNextStartedActivityForResult().intent;
        // the chooser's 取消
        shadowOf(release).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertFalse("the comment screen stays open", release.isFinishing());
        assertEquals("讲得很清楚", Screen.text(release, R.id.edt_content));
    }

    @Test
    public void aTapPastTheLastStarGivesFiveStars() {
        CourseCommentReleaseActivity release = start(CourseCommentReleaseActivity.class, new Intent());
        // Running the main looper lets layout finish, so the star bar has a real width for the
        // tap.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RatingStar star = (RatingStar) release.findViewById(R.id.star_profile);
        // the bar is 150dp wide and its five stars 28dp each: a tap at its right edge is on the fifth star
        star.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, star.getWidth() - 1, 1, 0));
        View root = release.getWindow().getDecorView();
        // The window is drawn once before the count is read, so any work done while drawing has
        // run.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(5, star.getStarCount());
    }

    @Test
    public void commentWritingScreens() {
        CourseCommentInputActivity input = start(CourseCommentInputActivity.class,
                new Intent().putExtra("title", "Java 编程入门").putExtra("img", new String[] {""}));
        input.findViewById(R.id.sub_comment).performClick();
        // Submitting with no text shows this toast and sets no result.
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        // The middle choice is what gives the score of 2 checked below.
        input.findViewById(R.id.course_comment_listview_sel_middle).performClick();
        ((EditText) input.findViewById(R.id.comment_content)).setText("例子很多");
        input.findViewById(R.id.sub_comment).performClick();
        // The result intent carries the written text and the chosen score.
        Intent result = shadowOf(input).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        assertEquals("例子很多", result.getStringExtra("content"));
        assertEquals(2, result.getIntExtra("score", 0));
        assertTrue(Screen.texts(input).contains("Java 编程入门"));

        CourseCommentReleaseActivity release = start(CourseCommentReleaseActivity.class, new Intent());
        EditText text = (EditText) release.findViewById(R.id.edt_content);
        text.setText("很好");
        // Two characters typed, three more needed: a comment needs at least 5 characters.
        assertEquals("还需3个字，即可发表", Screen.text(release, R.id.tv_tip));
        text.setText("讲得很清楚");
        // The five characters reach the minimum, so no count-down tip is shown.
        assertTrue(!Screen.texts(release).contains("还需0个字，即可发表"));
        // the plus tile asks for a photo; the album opens the chooser without the tile
        ((ViewGroup) release.findViewById(R.id.photo_flowlayout)).getChildAt(0).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        Screen.tap(choice.getWindow().getDecorView(), "从相册选择");
        Intent chooser = shadowOf(release).getNextStartedActivityForResult().intent;
        assertEquals(ChoosePhotoActivity.class.getName(), chooser.getComponent().getClassName());
        // The chooser gets an empty path list, because the add tile is not a photo.
        assertEquals(new ArrayList<String>(), chooser.getStringArrayListExtra("path"));
        release.findViewById(R.id.tv_commit).performClick();
        assertEquals("commie", ShadowToast.getTextOfLatestToast());

        ChoosePhotoActivity choose = start(ChoosePhotoActivity.class,
                new Intent().putStringArrayListExtra("path", new ArrayList<>(Arrays.asList("/sdcard/DCIM/a.jpg"))));
        choose.findViewById(R.id.tv_finish).performClick();
        // Finishing returns the path list exactly as it came in.
        assertEquals(Arrays.asList("/sdcard/DCIM/a.jpg"), shadowOf(choose).getResultIntent().getStringArrayListExtra("path"));
    }
}
