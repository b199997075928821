package com.dy.aikexue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Switch;

import com.dy.aikexue.csdk.util.exam.ExamFileUtil;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.user.activity.SettingActivity;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;
import com.dy.test.shadows.ShadowSoLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

import static com.dy.aikexue.AikexueAccountTest.shows;
import static com.dy.aikexue.AikexueAccountTest.text;
import static com.dy.aikexue.AikexueAccountTest.userTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * P1's profile screens that nothing in P1 opens, started by the intents their own code builds: the settings (the
 * wifi-only switch, the exam cache), beside the user tab's own wifi-only switch.
 */
@RunWith(ProgramTestRunner.Aikexue.class)
@Config(application = LocalApp.class, shadows = ShadowSoLoader.class, qualifiers = "w400dp-h1200dp")
public class AikexueProfileTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SettingActivity settings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Screen.settle(10000, () -> settings.findViewById(R.id.tvCache).isShown());
        return settings;
    }

    @Test
    public void settingsKeepTheWifiSwitchesAndClearTheExamCache() throws Exception {
        // two downloaded exams and the common environment, which is no cache
        File exams = new File(ExamFileUtil.getExamDirPath(app()));
        File magnet = new File(exams, "Magnet1/main.js"), circuit = new File(exams, "Circuit1/res/a.bin");
        File common = new File(ExamFileUtil.getCommonPath(app()), "main.js");
        for (File f : new File[]{magnet, circuit, common}) {
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), new byte[f == circuit ? 2048 * 1024 : 1000]);
        }

        SettingActivity settings = settings();
        assertEquals("2MB", text(settings, R.id.tvCache));
        Switch wifi = settings.findViewById(R.id.swWifi);
        assertTrue(wifi.isChecked());
        wifi.performClick();
        assertFalse(settings().<Switch>findViewById(R.id.swWifi).isChecked());

        settings.findViewById(R.id.rlCache).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(Screen.texts(ask.getWindow().getDecorView()).contains("确定清除已下载的实验吗？"));
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(shows(settings, "清除缓存成功"));
        Screen.settle(10000, () -> "暂无缓存".equals(text(settings, R.id.tvCache)));
        assertEquals("暂无缓存", text(settings, R.id.tvCache));
        assertFalse(new File(exams, "Magnet1").exists() || new File(exams, "Circuit1").exists());
        assertTrue(common.exists());
        // nothing left to clear: the row does nothing
        ShadowDialog.reset();
        settings.findViewById(R.id.rlCache).performClick();
        assertEquals(null, ShadowDialog.getLatestDialog());

        // the user tab's own switch keeps its state too
        AppCompatActivity main = AikexueStartTest.launch();
        Switch tabWifi = userTab(main).findViewById(R.id.switch_Wifi);
        assertTrue(tabWifi.isChecked());
        tabWifi.performClick();
        AppCompatActivity again = AikexueStartTest.launch();
        assertFalse(userTab(again).<Switch>findViewById(R.id.switch_Wifi).isChecked());
    }
}
