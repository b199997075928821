/*
 * Robolectric tests that log a seeded account in as a teacher, walk the teacher home's tabs and
 * the fragments it pushes, and then build the rcp and ebs test activities straight from explicit
 * intents to check what they show or start. StubServer is started once, before any test in the
 * class, and its BASE address is where the photo test reads its picture from. Screen.settle serves
 * as a bounded wait, for up to the given milliseconds, and returns whether its condition came
 * true. Screen.texts gives the visible strings that most assertions search.
 */
package com.dy.rcp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.dy.ebssdk.activity.EbsMainActivity;
import com.dy.ebssdk.activity.HtmlPhotoLookActivity;
import com.dy.ebssdk.activity.RemarkingActivity;
import com.dy.rcp.activity.CommonFragmentActivity;
import com.dy.rcp.activity.TestActivity;
import com.dy.rcp.activity.TeacherMainActivity;
import com.dy.rcp.view.TeacherTitleBar;
import com.dy.rcp.view.TitleBarCustom;
import com.dy.rcp.view.TitleBarMain;
import com.dy.rcp.view.fragment.FragmentOnlineAnswer;
import com.dy.rcp.view.fragment.FragmentTeacherMainGuide;
import com.dy.rcp.view.fragment.FragmentTest;
import com.dy.rcpsdk.R;
import com.dy.test.ProgramTestRunner;
import com.dy.sso.util.SpUtil;
import com.dy.test.Screen;
import com.dy.test.shadows.RealTabHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The teacher's workspace, from P2's start as the seeded teacher; and P2's test screens, which nothing in P2 opens:
 * each is started by the intent its own code builds.
 */
@RunWith(ProgramTestRunner.Kuxiao.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class KuxiaoWorkspaceTest {

    // Runs once for the whole class, so all three tests share one server and no test starts or
    // stops it.
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void teacherHomeShowsItsTabsAndTheFragmentsItPushes() throws Exception {
        // The phone number is logged in first and the teacher flag is set after, so launch()
        // routes to TeacherMainActivity; the next line asserts that route.
        KuxiaoStartTest.loginStudent("13900000002");
        SpUtil.setIsLoginByTeacher(RuntimeEnvironment.getApplication(), true);
        Intent next = KuxiaoStartTest.launch();
        assertEquals(TeacherMainActivity.class.getName(), next.getComponent().getClassName());
        // setup() runs create, start and resume, so the tab host is inflated before findViewById
        // looks for it.
        TeacherMainActivity home = Robolectric.buildActivity(TeacherMainActivity.class, next).setup().get();
        FragmentTabHost tabs = (FragmentTabHost) home.findViewById(R.id.tabhost_main);
        // Each tab is selected and settled for up to 3 s so that its fragment can load; every
        // tab's texts are only printed, and the check after the loop sees the last selected tab.
        for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
            tabs.setCurrentTab(i);
            Screen.settle(3000, null);
            System.out.println("P2 teacher tab " + tabs.getCurrentTabTag() + ": " + Screen.texts(home));
        }
        assertTrue(Screen.texts(home).toString(), Screen.texts(home).containsAll(Arrays.asList("已认证", "进入学习中心")));

        // the fragments the teacher home pushes over its tabs
        home.push(new FragmentTeacherMainGuide());
        Screen.settle(1000, null);
        List<String> guide = Screen.texts(home);
        System.out.println("P2 teacher guide: " + guide);
        assertTrue(guide.toString(), guide.containsAll(Arrays.asList("余额", "收入", "在线答疑", "考试")));
        home.push(new FragmentOnlineAnswer());
        Screen.settle(1000, null);
        assertTrue(Screen.texts(home).contains("在线答疑"));
        // The data rows are the count minus headers and footers; for example, with one header and
        // no footer, 31 items give the 30 that are expected.
        ListView answers = (ListView) home.findViewById(R.id.lv_list);
        int first = answers.getHeaderViewsCount();
        assertEquals(30, answers.getCount() - first - answers.getFooterViewsCount());
        // The child at index first is the first data row: its list position equals the header
        // count, and its id is passed as 0.
        answers.performItemClick(answers.getChildAt(first), first, 0);
        Screen.settle(1000, null);
        assertTrue(Screen.texts(home).toString(), Screen.texts(home).contains("服务对象"));
        // Three entries: the two pushes above add one each, and the item click adds the detail
        // page with the expected label.
        assertEquals(3, home.getSupportFragmentManager().getBackStackEntryCount());
        // a custom title bar's back pops the pushed fragment
        TitleBarCustom top = (TitleBarCustom) home.getSupportFragmentManager().getFragments()
                .get(home.getSupportFragmentManager().getFragments().size() - 1).getView().findViewById(R.id.titlebar);
        top.img_back.performClick();
        Screen.settle(1000, null);
        // One back tap pops exactly one entry, so the stack goes from 3 to 2.
        assertEquals(2, home.getSupportFragmentManager().getBackStackEntryCount());

        // the teacher's stack of title bars: a custom bar over the main one, popped back
        TeacherTitleBar bars = new TeacherTitleBar(home);
        assertTrue(bars.getCurrentTitleBar() instanceof TitleBarMain);
        bars.push(TeacherTitleBar.Status.CUSTOM);
        assertTrue(bars.getChildAt(0) instanceof TitleBarCustom);
        bars.pop();
        assertTrue(bars.getChildAt(0) instanceof TitleBarMain);
    }

    /**
     * Draws the screen once: CustomProcessBar adds its five images on its first pass. (Its second pass starts an
     * endless animation, which the test's looper would play for ever.)
     */
    private static void draw(Activity activity) {
        // The decor view has been laid out by setup() at the configured w360dp-h640dp-xhdpi, so
        // 360 dp by 640 dp at a density of 2 gives 720 by 1280 px; a zero size would make
        // createBitmap throw.
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void rcpTestScreensShowTheProcessBarAndThePhotoUpload() {
        Application app = RuntimeEnvironment.getApplication();
        // The activity is opened by its own explicit intent because no other screen starts it.
        TestActivity test = Robolectric.buildActivity(TestActivity.class, new Intent(app, TestActivity.class)).setup().get();
        draw(test);
        // The count is taken after exactly one draw, which has added the five images.
        assertEquals(5, ((ViewGroup) test.findViewById(R.id.processbar)).getChildCount());
        List<String> shown = Screen.texts(test);
        System.out.println("P2 rcp TestActivity: " + shown);
        assertTrue(shown.toString(), shown.contains("添加") && shown.contains("上传"));
        // no photo picked: nothing to upload, so the upload is done at once
        test.findViewById(R.id.pick_photo_view_btn).performClick();
        // No settling is needed here, because the toast is already recorded when performClick
        // returns.
        assertEquals("上传完毕", ShadowToast.getTextOfLatestToast());

        // The same process bar, this time inside FragmentTest and hosted by
        // CommonFragmentActivity, is checked the same way.
        Activity host = Robolectric.buildActivity(CommonFragmentActivity.class,
                CommonFragmentActivity.getStartIntent(app, FragmentTest.class)).setup().get();
        draw(host);
        assertEquals(5, ((ViewGroup) host.findViewById(R.id.processbar)).getChildCount());
    }

    @Test
    public void ebsTestScreenStartsThePaperScreensWithItsFixedExtras() {
        Application app = RuntimeEnvironment.getApplication();
        // The ebs TestActivity is named in full because the simple name TestActivity is already
        // imported from the rcp package.
        com.dy.ebssdk.test.TestActivity test = Robolectric.buildActivity(com.dy.ebssdk.test.TestActivity.class,
                new Intent(app, com.dy.ebssdk.test.TestActivity.class)).setup().get();
        System.out.println("P2 ebs TestActivity: " + Screen.texts(test));

        test.findViewById(com.dy.ebssdk.R.id.btn_test5_1).performClick();
        // getNextStartedActivity removes the intent it returns, so each button's intent is read
        // right after its own click.
        Intent remarking = shadowOf(app).getNextStartedActivity();
        assertEquals(RemarkingActivity.class.getName(), remarking.getComponent().getClassName());
        // The captured intent is built into the real screen to check that its fixed extras reach
        // what is shown.
        Activity shown = Robolectric.buildActivity(RemarkingActivity.class, remarking).setup().get();
        assertTrue(Screen.texts(shown).toString(), Screen.texts(shown).toString().contains("测试数据——直接Remarking"));

        // a paper id of 0: the paper screen says the paper is wrong and closes
        test.findViewById(com.dy.ebssdk.R.id.btn_test6).performClick();
        Intent paper = shadowOf(app).getNextStartedActivity();
        // A default of -1 tells a missing extra apart from the 0 the button puts in.
        assertEquals(0, paper.getIntExtra(EbsMainActivity.PAPERID, -1));
        EbsMainActivity ebs = Robolectric.buildActivity(EbsMainActivity.class, paper).setup().get();
        // The screen finishes during setup(), so it already reports isFinishing() when setup()
        // returns.
        assertTrue(ebs.isFinishing());
        // The toast is compared with the string resource, not with a literal, so the check follows
        // the resource's text.
        assertEquals(app.getString(com.dy.ebssdk.R.string.ebs_error_question_paper), ShadowToast.getTextOfLatestToast());

        // the picture of a question, by the address its own code reads, from the stand-in's file server
        Intent photo = new Intent(app, HtmlPhotoLookActivity.class)
                .putExtra("HtmlPhotoUrl", StubServer.BASE + "fs/pub/page/5c1a00000000000000000001/1.png");
        HtmlPhotoLookActivity look = Robolectric.buildActivity(HtmlPhotoLookActivity.class, photo).setup().get();
        ImageView picture = (ImageView) look.findViewById(com.dy.ebssdk.R.id.iv_html_photo);
        // Polls for up to 10 s until the image view's drawable has become a decoded bitmap, which
        // happens only once the PNG has been fetched.
        assertTrue(Screen.settle(10000, () -> picture.getDrawable() instanceof BitmapDrawable));
    }
}
