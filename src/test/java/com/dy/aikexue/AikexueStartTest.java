package com.dy.aikexue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.csdk.sso.impl.db.LUDB;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.home.activity.AKXMainActivity;
import com.dy.aikexue.src.module.home.activity.WelcomeActivity;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;
import com.dy.test.shadows.ShadowSoLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * P1's start, as a tap on its launcher icon: README's start command runs this test. It prints what the main
 * screen and each tab show and writes target/aikexue-start*.png.
 */
@RunWith(ProgramTestRunner.Aikexue.class)
@Config(application = LocalApp.class, shadows = ShadowSoLoader.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AikexueStartTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** Opens the launcher, lets its 2 s pass, and returns the main screen it hands over to. */
    static AppCompatActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        Screen.advance(2000);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(AKXMainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AKXMainActivity.class, next).setup().get();
    }

    /** Taps a tab, waits until its page shows {@code waitFor}, prints and returns the page's texts. */
    static List<String> showTab(AppCompatActivity main, int tabId, String name, String waitFor) {
        main.findViewById(tabId).performClick();
        Screen.advance(1000);
        Screen.settle(10000, () -> waitFor == null || page(main).contains(waitFor));
        List<String> texts = page(main);
        System.out.println("[" + name + "] " + texts);
        return texts;
    }

    /** The texts of the main screen's current page. */
    static List<String> page(AppCompatActivity main) {
        ViewPager pager = main.findViewById(R.id.viewPager);
        Fragment current = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return current.getView() == null ? java.util.Collections.<String>emptyList() : Screen.texts(current.getView());
    }

    @Test
    public void startLogsTheDeviceInAndFillsTheTabsFromTheServer() throws Exception {
        AppCompatActivity main = launch();
        Screen.settle(10000, () -> page(main).contains("磁铁的秘密"));
        List<String> home = page(main);
        System.out.println("[home] " + home);
        Screen.screenshot(main, "aikexue-start");
        // the seeded home: extra exams and CMS essays
        assertTrue(home.toString(), home.containsAll(java.util.Arrays.asList("磁铁的秘密", "火山喷发", "点亮小灯泡", "种子发芽")));
        assertTrue(home.toString(), home.contains("孩子为什么爱问为什么"));

        // no stored user: the device got one from createAuto, and it is stored for the next start
        assertTrue(SSO.isLogin());
        assertEquals(SSO.getUid(), LUDB.getDB(main, "local").getLoginUID());

        showTab(main, R.id.tab2, "exams", null);
        Screen.screenshot(main, "aikexue-start-exams");
        showTab(main, R.id.tab3, "game", null);
        Screen.screenshot(main, "aikexue-start-game");
        List<String> user = showTab(main, R.id.tab4, "user", SSO.getNickName());
        Screen.screenshot(main, "aikexue-start-user");
        assertTrue(user.toString(), user.contains(SSO.getNickName()));
    }
}
