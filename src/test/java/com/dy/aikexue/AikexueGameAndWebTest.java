/*
 * Each test launches P1 with the start test's helper once the @Before step has put the device on
 * wifi, then waits with Screen.settle for background work before it asserts. The game test checks
 * the stored common version and files, then drives the game tab's button and reads its word with
 * the detail test's label reader. The web test gets the URL a WebViewActivity loaded through
 * loaded, then fetches that URL itself with fetch to check the page the server sends back.
 */
package com.dy.aikexue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.csdk.util.exam.ExamFileUtil;
import com.dy.aikexue.csdk.util.exam.common.CommonPackageHelper;
import com.dy.aikexue.csdk.util.exam.common.CommonVersionUtil;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.cocos.AbsCocosActivity;
import com.dy.aikexue.src.module.common.activity.WebViewActivity;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;
import com.dy.test.shadows.ShadowSoLoader;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What P1's start fetches by itself on wifi (the common game environment), the mini game tab, and the web pages
 * the home tab opens, from the stand-in server.
 */
@RunWith(ProgramTestRunner.Aikexue.class)
@Config(application = LocalApp.class, shadows = ShadowSoLoader.class, qualifiers = "w400dp-h2000dp")
public class AikexueGameAndWebTest {

    /**
     * The application context, set again before each test.
     */
    private Context app;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * Runs before each test, so the launch already sees a connected wifi network.
     */
    @Before
    public void onWifi() {
        app = RuntimeEnvironment.getApplication();
        AikexueExamDetailTest.onWifi(app);
    }

    @Test
    public void theCommonEnvironmentIsFetchedOnceAndTheMiniGameDownloadsAndOpens() throws Exception {
        AppCompatActivity main = AikexueStartTest.launch();
        // The common package arrives in the background after launch, and getVersionBean stays null
        // until it has been stored.
        Screen.settle(15000, () -> CommonVersionUtil.getVersionBean(app) != null);
        assertEquals(1, CommonVersionUtil.getVersionBean(app).getVersion());
        assertTrue(new File(ExamFileUtil.getCommonPath(app), "common/config.json").isFile());
        // unchanged on the server: asked again, nothing is fetched (no download notification)
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the notices from the first fetch, so that a count of zero afterwards means the
        // second check posted none.
        notices.cancelAll();
        CommonPackageHelper.getInstance().authLocal(true, false);
        // A null condition just lets pending work run for one second.
        Screen.settle(1000, null);
        assertEquals(0, shadowOf(notices).size());

        // Waits until the tab shows the size, so the game row's views are filled in before they
        // are read.
        AikexueStartTest.showTab(main, R.id.tab3, "game", "0.38MB");
        TextView size = main.findViewById(R.id.tvSize);
        assertEquals("0.38MB", size.getText().toString());
        android.view.View game = main.findViewById(R.id.gameView);
        assertEquals("立即下载", AikexueExamDetailTest.label(game));
        game.performClick();
        // The download runs in the background, so waitFor polls the drawn word for up to 15 s.
        assertEquals("进入游戏", AikexueExamDetailTest.waitFor(game, "进入游戏"));
        assertTrue(new File(ExamFileUtil.getExamDirPath(app), "HappyGameRes/HappyGameRes/main.js").isFile());
        game.performClick();
        // With the game now on disk, the second click starts the engine activity instead of
        // downloading again.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AbsCocosActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("HappyGameRes", opened.getStringExtra("ExperimentId"));
    }

    @Test
    public void homeEssaysAndTheCmsLinkOpenWithTheUsersToken() throws Exception {
        AppCompatActivity main = AikexueStartTest.launch();
        Screen.settle(10000, () -> AikexueStartTest.page(main).contains("孩子为什么爱问为什么"));
        main.findViewById(R.id.titlePhotoViewOne).performClick();
        WebViewActivity essayScreen = AikexueFindExamsTest.opened(WebViewActivity.class);
        assertEquals("网页", AikexueNoticesTest.title(essayScreen));
        String essay = loaded(essayScreen);
        // Only the prefix is checked, so anything the URL carries after the token is ignored.
        assertTrue(essay, essay.startsWith(StubServer.BASE + "akxres/cms/essays/1?token=" + SSO.getToken()));
        String page = fetch(essay);
        assertTrue(page, page.contains("孩子为什么爱问为什么") && page.contains("读者：" + SSO.getNickName()));

        main.findViewById(R.id.titleTwoLayout).performClick();
        String cms = loaded(AikexueFindExamsTest.opened(WebViewActivity.class));
        assertEquals(StubServer.BASE + "akxres/cms/essays?token=" + SSO.getToken(), cms);
        assertTrue(fetch(cms).contains("在家做的五个安全小实验"));
    }

    /** The URL the web screen's page loaded. */
    private static String loaded(WebViewActivity screen) {
        // Gives the activity's fragment time to add its WebView and load; the cast assumes the
        // WebView is the container's first child.
        Screen.settle(2000, null);
        WebView web = (WebView) ((android.view.ViewGroup) screen.findViewById(R.id.fragmentContent)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }

    private static String fetch(String url) throws Exception {
        // The \A delimiter makes Scanner return the whole stream as one token; an empty body would
        // throw NoSuchElementException.
        try (InputStream in = new URL(url).openStream()) {
            return new java.util.Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }
}
