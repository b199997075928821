/*
 * Four separate Robolectric tests, each driving one component directly. The first is the exam test
 * player, which walks the exam list from a typed title and opens each game. The others cover the
 * local exam-version table, the phone and code checks that report through alert dialogs, and the
 * receiver matched by a package-added broadcast. The tests share only the stub server, started
 * once for the class. They read results back through Robolectric: started intents, toasts,
 * dialogs, log entries and a file on emulated external storage.
 */
package com.dy.aikexue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.dy.aikexue.Utils.PhoneAndVtfCheck;
import com.dy.aikexue.activity.TestPlayActivity;
import com.dy.aikexue.csdk.bean.ExamBean;
import com.dy.aikexue.db.MyExamDao;
import com.dy.aikexue.src.cocos.AbsCocosActivity;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;
import com.dy.test.shadows.ShadowSoLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older version's parts with no newer counterpart: the exam test player, the exam-version table, the phone
 * checks and the package receiver.
 */
@RunWith(ProgramTestRunner.Aikexue.class)
@Config(application = LocalApp.class, shadows = ShadowSoLoader.class)
public class AikexueOlderVersionTest {

    /**
     * Started once before any test; the player's list shows its four exams only after a load,
     * which the first test waits for.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void testPlayerOpensEachExamFromTheTypedOneOnTheGameStandIn() throws Exception {
        // The player writes its run log to external storage, so write permission is granted and
        // the card reported mounted; the log checks further down read that file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The main screen is launched first and serves as the context of the player's intent.
        Activity main = AikexueStartTest.launch();
        ActivityController<TestPlayActivity> screen = Robolectric.buildActivity(TestPlayActivity.class,
                new Intent(main, TestPlayActivity.class)).setup();
        TestPlayActivity play = screen.get();
        ListView list = play.findViewById(R.id.lv_testpla_exam);
        // The list fills after setup returns; settle runs the looper for up to 10 s until all four
        // rows are there.
        Screen.settle(10000, () -> list.getCount() == 4);
        List<String> rows = Screen.texts(play);
        System.out.println("[test play] " + rows);
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("1: 磁铁的秘密", "4: 种子发芽")));

        ((EditText) play.findViewById(R.id.et_testplay_startexam)).setText("点亮小灯泡");
        // Starting from 点亮小灯泡 makes the run begin at that exam: only e3 and e4 are opened below,
        // and the two exams listed before it are skipped.
        play.findViewById(R.id.btn_testplay_start).performClick();
        List<String> opened = new ArrayList<>();
        // each exam: 7 s of notice, then the game opens and is polled every 4 s until it shows
        boolean done = Screen.settle(40000, () -> {
            // Each game intent is taken and its activity built inside the condition, so the game
            // actually shows; without that the player would keep polling and the run would not
            // reach its closing toast.
            Intent next = shadowOf(play).getNextStartedActivity();
            if (next != null) {
                // While a game is open the static key Testing holds "YES"; the value itself is the
                // failure message, so a wrong state shows what was read.
                assertTrue(AbsCocosActivity.GetKey("Testing"), "YES".equals(AbsCocosActivity.GetKey("Testing")));
                Robolectric.buildActivity(AbsCocosActivity.class, next).setup();
                opened.add(next.getStringExtra("CourseId") + "/" + next.getStringExtra("ExperimentId"));
            }
            return "全部实验测试完毕".equals(ShadowToast.getTextOfLatestToast());
        });
        assertTrue(done);
        assertEquals(Arrays.asList("e3/Circuit1", "e4/Plant1"), opened);
        // isokList is static and indexed by list position: the two skipped exams stay false and
        // the two played exams are true.
        assertEquals(Arrays.asList(false, false, true, true),
                Arrays.asList(TestPlayActivity.isokList[0], TestPlayActivity.isokList[1], TestPlayActivity.isokList[2], TestPlayActivity.isokList[3]));
        assertEquals("NO", AbsCocosActivity.GetKey("Testing"));

        // One run leaves exactly one log whose name starts with this prefix.
        File[] logs = Environment.getExternalStorageDirectory().listFiles((d, n) -> n.startsWith("cocos播放测试文档_"));
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        System.out.println("[test play log] " + log);
        // The log numbers exams from 1, so a run from the third exam starts with 第3实验. Splitting
        // on 播放成功 gives three parts when the phrase occurs twice, once for each exam played.
        assertTrue(log, log.startsWith("第3实验:\t点亮小灯泡\t\tid:e3") && log.contains("第4实验:\t种子发芽"));
        assertTrue(log, log.split("播放成功").length == 3 && log.contains("全部实验测试成功"));

        // a second run from a title that no exam has plays nothing, whatever the first run found
        ((EditText) play.findViewById(R.id.et_testplay_startexam)).setText("没有的实验");
        play.findViewById(R.id.btn_testplay_start).performClick();
        Screen.settle(5000, () -> "不存在实验：没有的实验".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("不存在实验：没有的实验", ShadowToast.getTextOfLatestToast());

        // closing the screen during a run ends it: no later exam opens, and games leave test mode
        ((EditText) play.findViewById(R.id.et_testplay_startexam)).setText("点亮小灯泡");
        play.findViewById(R.id.btn_testplay_start).performClick();
        // peek leaves the intent queued, so the next line can still take it and build the game.
        assertTrue(Screen.settle(10000, () -> shadowOf(play).peekNextStartedActivity() != null));
        Robolectric.buildActivity(AbsCocosActivity.class, shadowOf(play).getNextStartedActivity()).setup();
        // The player is destroyed during the run. 13 s is longer than the 7 s notice plus one 4 s
        // poll, so a continuing run would have started the next exam in that time.
        screen.pause().stop().destroy();
        assertFalse(Screen.settle(13000, () -> shadowOf(play).peekNextStartedActivity() != null));
        assertEquals("NO", AbsCocosActivity.GetKey("Testing"));
    }

    @Test
    public void myExamDaoStoresOneVersionPerExam() {
        MyExamDao dao = new MyExamDao(RuntimeEnvironment.getApplication());
        // e1 is written twice: version 3 replaces version 1, leaving one row per exam.
        dao.setDendExamVersion("e1", 1);
        dao.setDendExamVersion("e3", 2);
        dao.setDendExamVersion("e1", 3);
        List<String> read = new ArrayList<>();
        // A second DAO instance reads the rows, so the check is on what was stored and not on
        // state held by the first DAO.
        for (ExamBean exam : new MyExamDao(RuntimeEnvironment.getApplication()).getAllDwndExamVersion()) {
            read.add(exam.get_id() + ":" + exam.getVersion().getAndroid());
        }
        // The read order is not relied on; sorting with natural order makes the comparison stable.
        read.sort(null);
        assertEquals(Arrays.asList("e1:3", "e3:2"), read);
    }

    @Test
    public void phoneChecksTellWhatIsMissingOrWrong() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(PhoneAndVtfCheck.checkPhone(activity, ""));
        assertEquals("请输入手机号码", latestDialogMessage());
        assertFalse(PhoneAndVtfCheck.checkPhoneAndCode(activity, "2380000000", "1234"));
        assertEquals("请填写正确的手机号码", latestDialogMessage());
        assertFalse(PhoneAndVtfCheck.checkPhoneAndCode(activity, "13800000001", ""));
        assertEquals("请输入验证码", latestDialogMessage());
        // Clearing the recorded dialogs means the null check can only pass if the valid pair
        // raised none.
        ShadowAlertDialog.reset();
        assertTrue(PhoneAndVtfCheck.checkPhoneAndCode(activity, "13800000001", "1234"));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    private static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void packageReceiverLogsAnInstall() throws Exception {
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other"));
        // The receiver is looked up through the package manager by the broadcast's filter, so its
        // registration is checked too. Exactly one receiver must match. It is then built by
        // reflection and called directly, and it logs "app installed " under the tag BootReceiver.
        List<ResolveInfo> receivers = RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(added, 0);
        assertEquals(1, receivers.size());
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance();
        receiver.onReceive(RuntimeEnvironment.getApplication(), added);
        assertTrue(ShadowLog.getLogsForTag("BootReceiver").stream().anyMatch(l -> l.msg.equals("app installed ")));
    }
}
