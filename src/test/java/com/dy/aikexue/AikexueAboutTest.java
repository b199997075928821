/*
 * Robolectric tests that drive the app against a local stub server started once for the class. One
 * test opens the about screen from the user tab and checks its version texts. It then times taps
 * on the icon with the simulated clock to reach the host switch. Choosing a host is caught as a
 * process exit through a security manager, and rerunning the application's onCreate shows the
 * saved host being used. The other test opens the image browser on three server pictures, waits
 * for a page's image to load, and checks that saving writes a real PNG file.
 */
package com.dy.aikexue;

import android.app.Activity;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.image.ImageBrowserActivity;
import com.dy.aikexue.src.module.image.frescosimple.zoomable.ZoomableDraweeView;
import com.dy.aikexue.src.module.test.DevelopTestActivity;
import com.dy.aikexue.src.module.user.activity.AKXAboutActivity;
import com.dy.test.NoExit;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;
import com.dy.test.shadows.ShadowSoLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The about screen of P1's user tab, with its hidden host switch, and the image browser over the stand-in server's
 * pictures (native graphics: there its pictures' drawables become visible and load).
 */
@RunWith(ProgramTestRunner.Aikexue.class)
@Config(application = LocalApp.class, shadows = ShadowSoLoader.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AikexueAboutTest {

    /**
     * Runs once before both tests, so they share the running stub server whose BASE address the
     * picture test builds on.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void aboutShowsTheVersionAndFiveQuickTapsOpenTheHostSwitchWhoseChoiceTheNextStartUses() throws Exception {
        AppCompatActivity main = AikexueStartTest.launch();
        // Switches to the fourth tab, the user page, before tapping its about row.
        AikexueStartTest.showTab(main, R.id.tab4, "user", SSO.getNickName());
        main.findViewById(R.id.rl_user_aikexue).performClick();
        AKXAboutActivity about = AikexueFindExamsTest.opened(AKXAboutActivity.class);
        assertEquals("关于爱科学", AikexueNoticesTest.title(about));
        System.out.println("[about] " + Screen.texts(about));
        // The screen's texts are printed and passed as the failure message, so a mismatch shows
        // what the screen held.
        assertTrue(Screen.texts(about).toString(), Screen.texts(about).containsAll(Arrays.asList("1.0.3.006", "无新版本")));

        // five taps, the last more than a second after the first, open nothing; one more, and the last five were
        // within a second: the host switch
        View icon = about.findViewById(R.id.about_icon);
        // Taps land at 0, 300, 600, 900 and 1200 ms, so these five span 1200 ms, which is over a
        // second.
        for (int i = 0; i < 5; i++) {
            if (i > 0) Screen.advance(300);
            icon.performClick();
        }
        // No screen may have been started by the first five taps.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // This sixth tap also lands at 1200 ms, so the last five taps span 300 to 1200 ms, which
        // is 900 ms and within a second.
        icon.performClick();
        DevelopTestActivity hosts = AikexueFindExamsTest.opened(DevelopTestActivity.class);
        assertTrue(Screen.texts(hosts).contains("当前服务器： local"));

        // choosing a domain set saves it and ends the process
        SecurityManager before = System.getSecurityManager();
        // NoExit turns System.exit into a SecurityException whose message the catch checks, so the
        // test JVM keeps running; the finally block puts back the previous manager.
        System.setSecurityManager(new NoExit());
        try {
            hosts.findViewById(R.id.bt_chk).performClick();
            // Reached only if the click returns normally, meaning no exit was attempted.
            fail("the switch ends the process");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The chosen set is written under the key host in the switchHost preferences before the
        // exit.
        assertEquals("chk", hosts.getSharedPreferences("switchHost", 0).getString("host", ""));
        // the next start of the process (App.onCreate) talks to that domain set
        RuntimeEnvironment.getApplication().onCreate();
        // After onCreate is run again, both the API server and the sign-in hold the saved host.
        assertEquals("chk", AKXApiServer.host);
        assertEquals("chk", SSO.mHost);
    }

    @Test
    public void theImageBrowserPagesThroughTheServersPicturesAndSavesOne() throws Exception {
        // Prints exceptions from background threads, such as image loading, that would otherwise
        // not appear in the test output.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { System.out.println("UNCAUGHT in " + t); e.printStackTrace(System.out); });
        ArrayList<String> images = new ArrayList<>();
        // Three picture URLs on the stub server, under akxres/img/.
        for (String name : new String[]{"e1a.png", "e2a.png", "e3a.png"}) images.add(StubServer.BASE + "akxres/img/" + name);
        // Opens the browser at index 1, the second picture, which the assertions below confirm.
        Activity browser = Robolectric.buildActivity(ImageBrowserActivity.class,
                ImageBrowserActivity.getJumpIntent(RuntimeEnvironment.getApplication(), images, 1)).setup().get();
        ViewPager pager = browser.findViewById(R.id.image_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // Jumps to the third page without animation, so the scroll position is final when current
        // looks for the shown page.
        pager.setCurrentItem(2, false);
        ZoomableDraweeView picture = current(pager).findViewById(R.id.image_SimpleDraweeView);
        // Waits up to 5000 ms for the drawee hierarchy to hold the loaded image.
        assertTrue("the picture came", Screen.settle(5000, () -> picture.getHierarchy().hasImage()));
        assertEquals(2, pager.getCurrentItem());
        // Taps the page's save button; success shows 保存成功 and writes the file under
        // Pictures/aikexue with the URL's file name.
        current(pager).findViewById(R.id.imageButton).performClick();
        assertTrue(Screen.settle(5000, () -> Screen.texts(browser).contains("保存成功")));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "aikexue/e3a.png");
        byte[] png = Files.readAllBytes(saved.toPath());
        // The file must start with the PNG signature bytes 0x89 'P' 'N' 'G', so it holds image
        // data rather than some other body.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
    }

    /** The page the pager shows. */
    static View current(ViewPager pager) {
        // Pages sit side by side, so the shown one is the child whose left edge equals the pager's
        // horizontal scroll; e.g. with 720-pixel pages and no gap, scrollX 1440 picks page 2.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        // Fails the test when no child lines up with the scroll position, e.g. while a scroll is
        // still in progress.
        throw new AssertionError("no page at " + pager.getScrollX());
    }
}
