package com.dy.rcp;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;

import com.dy.rcp.activity.MainActivity;
import com.dy.rcp.activity.StudentMainActivity;
import com.dy.rcp.activity.TeacherMainActivity;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sso.util.SpUtil;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;
import com.dy.test.shadows.RealTabHost;
import com.google.gson.JsonElement;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * P2 kuxiao's start, as a tap on its launcher icon: the stand-in server runs, P2's dy_config settings point at it,
 * the IM service that RCPApp starts runs, MainActivity starts from the launcher intent and after its 1 s hands over to the home screen, whose tabs are
 * printed (the home tab's texts, then each tab's) and drawn to target/kuxiao-start.png. Its tests draw natively,
 * so that they share one Robolectric sandbox and with it the one stand-in server.
 */
@RunWith(ProgramTestRunner.Kuxiao.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {RealTabHost.class, RealTabHost.Spec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KuxiaoStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** What P2's server-switch screen writes: every server of P2 on the stand-in, under its own path. */
    static void pointAtStandIn(Context ctx) {
        String base = StubServer.BASE;
        CConfigUtil.setSrrel(ctx, "kuxiao");
        CConfigUtil.setRcp(ctx, base + "rcp/");
        CConfigUtil.setOrder(ctx, base + "rcp/");
        CConfigUtil.setSso(ctx, base + "sso/");
        CConfigUtil.setDms(ctx, base + "dms/");
        CConfigUtil.setFs(ctx, base + "fs/");
        CConfigUtil.setEbs(ctx, base + "ebs/");
        CConfigUtil.setImhs(ctx, base + "srvi/");
        CConfigUtil.setImsd(ctx, base + "imsd/");
        CConfigUtil.setHost(ctx, "127.0.0.1");
        CConfigUtil.setPort(ctx, StubServer.IM_PORT);
    }

    /**
     * Logs a student in on the stand-in's sso and stores the login as P2's login screen does (the user's id, the
     * token of the cookie and the user's data), as an earlier start would have left it.
     */
    static void loginStudent(String usr) throws Exception {
        okhttp3.Response res = org.cny.awf.net.http.H.client().newCall(new okhttp3.Request.Builder()
                .url(StubServer.BASE + "sso/sso/api/login?usr=" + usr + "&pwd=123456").build()).execute();
        String cookie = res.header("Set-Cookie");
        com.google.gson.JsonObject user = com.google.gson.JsonParser.parseString(res.body().string()).getAsJsonObject()
                .getAsJsonObject("data");
        com.dy.db.UserInfo info = new com.dy.db.UserInfo();
        info.setUserId(user.get("tid").getAsInt());
        info.setToken(cookie.substring(cookie.indexOf('=') + 1, cookie.indexOf(';')));
        info.setAttrs(user.toString());
        new com.dy.db.DataHelper(RuntimeEnvironment.getApplication()).SaveUserInfo(info);
    }

    /** Starts P2 from its launcher intent and returns the screen MainActivity hands over to. */
    static Intent launch() {
        Application app = RuntimeEnvironment.getApplication();
        pointAtStandIn(app);
        ImHarness.runService();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("P2 has a launcher activity", launcher);
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, launcher).setup();
        Screen.advance(1000);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("MainActivity hands over after 1 s", next);
        return next;
    }

    @Test
    public void startListsTheSeededCoursesOnTheHomeTab() throws Exception {
        Intent next = launch();
        assertEquals(StudentMainActivity.class.getName(), next.getComponent().getClassName());
        final StudentMainActivity home = Robolectric.buildActivity(StudentMainActivity.class, next).setup().get();
        Screen.settle(15000, () -> Screen.texts(home).contains("Java 编程入门"));
        Screen.screenshot(home, "kuxiao-start");
        List<String> shown = Screen.texts(home);
        System.out.println("P2 home tab: " + shown);
        for (JsonElement c : StubServer.loadData("kuxiao.json").getAsJsonArray("courses")) {
            if (!c.getAsJsonObject().has("section")) {
                continue;
            }
            String name = c.getAsJsonObject().get("name").getAsString();
            assertTrue(name + " is listed on the home tab: " + shown, shown.contains(name));
        }
        FragmentTabHost tabs = (FragmentTabHost) home.findViewById(R.id.main_activity_tabhost);
        for (int i = 1; i < tabs.getTabWidget().getTabCount(); i++) {
            tabs.setCurrentTab(i);
            Screen.settle(3000, null);
            System.out.println("P2 tab " + tabs.getCurrentTabTag() + ": " + Screen.texts(home));
        }
    }

    @Test
    public void theStartHandsOverOnceAndWaitsWhileTheUserIsAway() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // resumed again within its second: one home screen
        Robolectric.buildActivity(MainActivity.class, launcher).setup().pause().resume();
        Screen.advance(1000);
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
        // left within its second: nothing opens until the user is back
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class, launcher).setup().pause().stop();
        Screen.advance(1000);
        assertNull(shadowOf(app).getNextStartedActivity());
        left.restart().resume();
        Screen.advance(1000);
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void teacherLoginOpensTheTeacherHome() {
        SpUtil.setIsLoginByTeacher(RuntimeEnvironment.getApplication(), true);
        Intent next = launch();
        assertEquals(TeacherMainActivity.class.getName(), next.getComponent().getClassName());
        TeacherMainActivity home = Robolectric.buildActivity(TeacherMainActivity.class, next).setup().get();
        Screen.settle(2000, null);
        List<String> shown = Screen.texts(home);
        System.out.println("P2 teacher home: " + shown);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("消息", "通讯录", "课程表", "我")));
    }
}
