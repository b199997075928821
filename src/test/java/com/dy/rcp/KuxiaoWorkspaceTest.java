package com.dy.rcp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.dy.ebssdk.activity.EbsMainActivity;
import com.dy.ebssdk.activity.RemarkingActivity;
import com.dy.rcp.activity.CommonFragmentActivity;
import com.dy.rcp.activity.TestActivity;
import com.dy.rcp.view.fragment.FragmentTest;
import com.dy.rcpsdk.R;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * P2's test screens, which nothing in P2 opens: each is started by the intent its own code builds.
 */
@RunWith(ProgramTestRunner.Kuxiao.class)
public class KuxiaoWorkspaceTest {

    /**
     * Draws the screen once: CustomProcessBar adds its five images on its first pass. (Its second pass starts an
     * endless animation, which the test's looper would play for ever.)
     */
    private static void draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void rcpTestScreensShowTheProcessBarAndThePhotoUpload() {
        Application app = RuntimeEnvironment.getApplication();
        TestActivity test = Robolectric.buildActivity(TestActivity.class, new Intent(app, TestActivity.class)).setup().get();
        draw(test);
        assertEquals(5, ((ViewGroup) test.findViewById(R.id.processbar)).getChildCount());
        List<String> shown = Screen.texts(test);
        System.out.println("P2 rcp TestActivity: " + shown);
        assertTrue(shown.toString(), shown.contains("添加") && shown.contains("上传"));
        // no photo picked: nothing to upload, so the upload is done at once
        test.findViewById(R.id.pick_photo_view_btn).performClick();
        assertEquals("上传完毕", ShadowToast.getTextOfLatestToast());

        Activity host = Robolectric.buildActivity(CommonFragmentActivity.class,
                CommonFragmentActivity.getStartIntent(app, FragmentTest.class)).setup().get();
        draw(host);
        assertEquals(5, ((ViewGroup) host.findViewById(R.id.processbar)).getChildCount());
    }

    @Test
    public void ebsTestScreenStartsThePaperScreensWithItsFixedExtras() {
        Application app = RuntimeEnvironment.getApplication();
        com.dy.ebssdk.test.TestActivity test = Robolectric.buildActivity(com.dy.ebssdk.test.TestActivity.class,
                new Intent(app, com.dy.ebssdk.test.TestActivity.class)).setup().get();
        System.out.println("P2 ebs TestActivity: " + Screen.texts(test));

        test.findViewById(com.dy.ebssdk.R.id.btn_test5_1).performClick();
        Intent remarking = shadowOf(app).getNextStartedActivity();
        assertEquals(RemarkingActivity.class.getName(), remarking.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(RemarkingActivity.class, remarking).setup().get();
        assertTrue(Screen.texts(shown).toString(), Screen.texts(shown).toString().contains("测试数据——直接Remarking"));

        // a paper id of 0: the paper screen says the paper is wrong and closes
        test.findViewById(com.dy.ebssdk.R.id.btn_test6).performClick();
        Intent paper = shadowOf(app).getNextStartedActivity();
        assertEquals(0, paper.getIntExtra(EbsMainActivity.PAPERID, -1));
        EbsMainActivity ebs = Robolectric.buildActivity(EbsMainActivity.class, paper).setup().get();
        assertTrue(ebs.isFinishing());
        assertEquals(app.getString(com.dy.ebssdk.R.string.ebs_error_question_paper), ShadowToast.getTextOfLatestToast());
    }
}
