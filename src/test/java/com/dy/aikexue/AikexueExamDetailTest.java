package com.dy.aikexue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.aldeza.util.GsonUtil;
import com.dy.aikexue.csdk.bean.ExamBean;
import com.dy.aikexue.csdk.bean.LoginBean;
import com.dy.aikexue.csdk.sso.impl.db.LIDB;
import com.dy.aikexue.csdk.sso.impl.db.LUDB;
import com.dy.aikexue.csdk.util.exam.ExamFileUtil;
import com.dy.aikexue.csdk.util.exam.common.CommonVersionUtil;
import com.dy.aikexue.csdk.view.AKXExamDownloadView;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.cocos.AbsCocosActivity;
import com.dy.aikexue.src.module.detail.activity.ExamDetailActivity;
import com.dy.aikexue.src.module.search.activity.AKXExamBrowseActivity;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;
import com.dy.test.shadows.ShadowSoLoader;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An exam's detail screen as the seeded user u100 (who owns 磁铁的秘密 and 点亮小灯泡) sees it on wifi: the price and
 * bought state, a package's exams, joining a free exam, and an exam package's download, MD5 check, unzip and opening.
 */
@RunWith(ProgramTestRunner.Aikexue.class)
@Config(application = LocalApp.class, shadows = ShadowSoLoader.class, qualifiers = "w400dp-h2000dp")
public class AikexueExamDetailTest {

    private Context app;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** u100 is the device's stored user, and the device is on wifi. */
    @Before
    public void seededUserOnWifi() {
        app = RuntimeEnvironment.getApplication();
        LoginBean.Data stored = GsonUtil.fromJson("{\"token\":\"seed-token-u100\",\"usr\":{\"id\":\"u100\","
                + "\"account\":\"13800000001\",\"attrs\":{\"basic\":{\"nickName\":\"小明妈妈\"}}}}", LoginBean.Data.class);
        LUDB.getDB(app, "local").setLoginUid("u100");
        LIDB.getDB(app, "local").setUsrInfo(stored);
        onWifi(app);
    }

    static void onWifi(Context app) {
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The detail screen of an exam, as the lists open it (only its id is known), once loaded. */
    static ExamDetailActivity detail(Context context, String eid) {
        ExamBean exam = new ExamBean();
        exam.set_id(eid);
        ExamDetailActivity screen = Robolectric.buildActivity(ExamDetailActivity.class,
                ExamDetailActivity.getJumpIntent(context, exam)).setup().get();
        Screen.settle(10000, () -> Screen.texts(screen).size() > 1 && !label(action(screen)).isEmpty());
        return screen;
    }

    /** The detail screen's own download view (its package's exam rows have theirs). */
    static View action(Activity screen) {
        return screen.findViewById(R.id.actionLayout).findViewById(R.id.actionView);
    }

    /** The word a download view or the game button shows (they draw it, so it is read from the view); "" while loading. */
    static String label(View view) {
        try {
            Object drawn = view instanceof AKXExamDownloadView ? field(view, "mActionView") : view;
            return ((View) drawn).getVisibility() == View.VISIBLE ? String.valueOf(field(drawn, "mText")) : "";
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Waits until the view shows {@code word}; returns what it shows then. */
    static String waitFor(View view, String word) {
        Screen.settle(15000, () -> word.equals(label(view)));
        return label(view);
    }

    @Test
    public void detailShowsPriceBoughtStateAndAPackagesExams() {
        AikexueStartTest.launch();
        // a package: its exams, and its price less the exam u100 already bought (8 - 3)
        ExamDetailActivity pack = detail(app, "p1");
        assertTrue(Screen.texts(pack).toString(), Screen.texts(pack).containsAll(Arrays.asList("磁铁的秘密", "点亮小灯泡")));
        assertEquals("购买 ￥5.00", waitFor(action(pack), "购买 ￥5.00"));

        // an exam not bought: its text, size and price
        ExamDetailActivity paid = detail(app, "e2");
        assertTrue(Screen.texts(paid).toString(), Screen.texts(paid).containsAll(Arrays.asList("2MB", "用小苏打和醋做一座会喷发的火山。")));
        assertEquals("购买 ￥6.00", label(action(paid)));

        // a bought exam (status NORMAL) whose version 1 is on the phone and version 2 on the server: update
        app.getSharedPreferences("sp_cocos_save", 0).edit().putInt("Circuit1", 1).commit();
        new File(ExamFileUtil.getExamPath(app, "Circuit1")).mkdirs();
        assertEquals("更新", label(action(detail(app, "e3"))));
        // the same version on both: open
        app.getSharedPreferences("sp_cocos_save", 0).edit().putInt("Circuit1", 2).commit();
        assertEquals("打开", label(action(detail(app, "e3"))));
    }

    @Test
    public void aFreeExamIsJoinedAndItsPackageWithAWrongMd5IsRefused() {
        AppCompatActivity main = AikexueStartTest.launch();
        // opened from 更多, whose list keeps a download button for each exam
        main.findViewById(R.id.titleOneLayout).performClick();
        AKXExamBrowseActivity browse = AikexueFindExamsTest.opened(AKXExamBrowseActivity.class);
        AikexueFindExamsTest.titles(browse, 4);
        clickText(browse.findViewById(R.id.contentView), "种子发芽");
        ExamDetailActivity seed = AikexueFindExamsTest.opened(ExamDetailActivity.class);
        Screen.settle(10000, () -> "下载".equals(label(action(seed))));

        action(seed).performClick();
        // joined: the exams tab lists it for u100
        java.util.List<String> mine = AikexueStartTest.showTab(main, R.id.tab2, "my-exams", "种子发芽");
        assertTrue(mine.toString(), mine.contains("种子发芽"));
        // its download (which the list's button, over its own copy of the exam, asked for too) fails the MD5 seeded for
        // it: refused (the list, told last, shows it), nothing opened, no version stored; the pressed button offers 下载
        Screen.settle(15000, () -> Screen.texts(browse).contains("文件破损，请重新下载。"));
        assertTrue(Screen.texts(browse).toString(), Screen.texts(browse).contains("文件破损，请重新下载。"));
        assertEquals("下载", label(action(seed)));
        assertEquals(-1, app.getSharedPreferences("sp_cocos_save", 0).getInt("Plant1", -1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aBoughtExamDownloadsChecksUnzipsAndOpensOnTheGameEngine() throws Exception {
        AikexueStartTest.launch();
        // the common environment came with the start, on wifi
        Screen.settle(15000, () -> CommonVersionUtil.getVersionBean(app) != null);
        ExamDetailActivity magnet = detail(app, "e1");
        assertEquals("下载", label(action(magnet)));
        action(magnet).performClick();
        assertEquals("打开", waitFor(action(magnet), "打开"));
        assertEquals(1, app.getSharedPreferences("sp_cocos_save", 0).getInt("Magnet1", -1));
        File main = new File(ExamFileUtil.getExamPath(app, "Magnet1"), "main.js");
        assertEquals("// magnet exam\n", new String(java.nio.file.Files.readAllBytes(main.toPath()), "UTF-8"));

        action(magnet).performClick();
        Intent game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AbsCocosActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("Magnet1", game.getStringExtra("ExperimentId"));
        assertEquals(ExamFileUtil.getExamPath(app, "Magnet1"), game.getStringExtra("ExpFolder"));
        Activity engine = Robolectric.buildActivity(AbsCocosActivity.class, game).setup().get();
        System.out.println("[game engine] " + Screen.texts(engine));
    }

    /** Clicks the nearest clickable ancestor of the text view showing {@code text} under root. */
    static void clickText(View root, String text) {
        View found = find(root, text);
        while (found != null && !found.hasOnClickListeners()) found = (View) found.getParent();
        assertTrue("no clickable " + text, found != null);
        found.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
