/*
 * Tests the IM service as a student would use it: sign-in storing the user and token, contact
 * sync, logout, messages both ways through the message tab and chat screen, and the service's own
 * rules for incoming and outgoing messages. Before each test the harness simulates a new process;
 * each test then starts the service, logs in, and opens Peer connections that act as other users
 * on the relay. The unreadOnServer helper opens a second connection as the student, to see what
 * the relay still holds as unread.
 */
package com.dy.rcp;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ListView;

import com.dy.imsa.msl.MslChatAty;
import com.dy.imsa.srv.ImDbI;
import com.dy.imsa.srv.ImSrv;
import com.dy.rcp.activity.StudentMainActivity;
import com.dy.rcpsdk.R;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;
import com.dy.test.shadows.RealTabHost;

import org.cny.awf.net.http.f.F;
import org.cny.awf.net.http.f.FInfo;
import org.cny.jwf.im.Msg;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * P2's IM login and messages: P2 starts, 小张 (13800000001) signs in on its login screen, and 王老师 (13900000002)
 * talks to him from a jwf client of their own, through the stand-in's IM relay.
 */
@RunWith(ProgramTestRunner.Kuxiao.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class KuxiaoImTest {

    @Before
    public void newProcess() throws Exception {
        // Runs before every test, so each one starts from a new process in the harness.
        ImHarness.newProcess();
    }

    @Test
    public void loginStoresTheUserSyncsContactsAndLogoutDisconnects() throws Exception {
        final List<Integer> uli = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        // Collects the code of every ON_ULI broadcast; -1 marks a broadcast that had no code
        // extra.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                uli.add(intent.getIntExtra("code", -1));
            }
        }, new IntentFilter("ON_ULI"));
        ImSrv srv = ImHarness.start();
        ImHarness.login(srv, "13800000001", "123456", "U-1001");
        ImDbI db = ImDbI.loadDb_(app);
        assertEquals("小张", db.findMine().alias_g);
        // Only lengths are compared: the stored token must be as long as the one the harness
        // derives for the same credentials.
        assertEquals(ImHarness.token("13800000001", "123456").length(), ImDbI.loadUsrToken_(app).length());
        // Both a person contact and a group id must appear among the stored conversations.
        assertTrue("contacts synced", Screen.settle(5000, () -> ids(db.listMsgGs()).contains("U-2001")
                && ids(db.listMsgGs()).contains("G-101")));
        assertTrue("ON_ULI told the login: " + uli, uli.contains(0));

        ImHarness.Peer teacher = new ImHarness.Peer("13900000002", "123456");
        // Logout goes through the app's own ImSrv in com.dy.rcp.im, not the library service class
        // imported above.
        com.dy.rcp.im.ImSrv.logout(app);
        assertTrue("logout disconnects", Screen.settle(5000, () -> !srv.getImc().isConnected()));
        teacher.send("U-1001", 0, "还在吗");
        // The one-second wait gives a late message time to be stored if the service still received
        // it.
        Screen.settle(1000, null);
        // The list held the synced contacts before logout, so an empty list also shows that logout
        // cleared them.
        assertTrue("nothing arrives after logout", ImDbI.loadDb_(app).listMsgGs().isEmpty());
        teacher.close();
    }

    @Test
    public void messagesGoBothWaysAndShowInTheMessageTab() throws Exception {
        ImSrv srv = ImHarness.start();
        ImHarness.login(srv, "13800000001", "123456", "U-1001");
        ImHarness.Peer teacher = new ImHarness.Peer("13900000002", "123456");
        teacher.send("U-1001", 0, "你好，小明");
        ImDbI db = ImDbI.loadDb_(srv);
        // The peer's message is counted as unread under its conversation id.
        assertTrue("the message arrives", Screen.settle(5000, () -> db.sumNoReadMsg("U-2001") == 1));

        StudentMainActivity home = Robolectric.buildActivity(StudentMainActivity.class).setup().get();
        FragmentTabHost tabs = (FragmentTabHost) home.findViewById(R.id.main_activity_tabhost);
        // Tab index 2 is the one that shows the conversation list in this layout.
        tabs.setCurrentTab(2);
        assertTrue("the 消息 tab lists it with its unread count: " + Screen.texts(home), Screen.settle(5000,
                () -> Screen.texts(home).containsAll(java.util.Arrays.asList("王老师", "你好，小明", "1"))));
        System.out.println("P2 消息 tab: " + Screen.texts(home));

        ListView list = (ListView) home.findViewById(R.id.msl_rview);
        int row = 0;
        // The scan has no upper bound, so it relies on the conversation being among the adapter's
        // rows.
        while (!"U-2001".equals(((ImDbI.MsgG) list.getAdapter().getItem(row)).id_g)) {
            row++;
        }
        // The row's own view, position and id are passed, as a real tap on that row would give.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(MslChatAty.class.getName(), open.getComponent().getClassName());
        MslChatAty chat = Robolectric.buildActivity(MslChatAty.class, open).setup().get();
        assertTrue(Screen.settle(3000, () -> Screen.texts(chat).contains("你好，小明")));
        // Opening the chat brought the unread count from 1 down to 0.
        assertEquals("reading the chat marks it read", 0L, (long) db.sumNoReadMsg("U-2001"));
        ((EditText) chat.findViewById(com.dy.imsa.R.id.msl_chat_input)).setText("老师好");
        chat.findViewById(com.dy.imsa.R.id.msl_chat_send).performClick();
        assertNotNull("the answer reaches 王老师's connection", teacher.await("老师好"));
        assertTrue(Screen.settle(3000, () -> Screen.texts(chat).contains("老师好")));
        System.out.println("P2 chat: " + Screen.texts(chat));
        teacher.close();
    }

    @Test
    public void theServiceDropsSelfAndInvalidMessagesBatchesReadMarksResendsAndUploadsImages() throws Exception {
        ImSrv srv = ImHarness.start();
        ImHarness.login(srv, "13800000001", "123456", "U-1001");
        ImDbI db = ImDbI.loadDb_(srv);
        ImHarness.Peer teacher = new ImHarness.Peer("13900000002", "123456");

        // its own message and one without receivers are dropped
        Msg self = new Msg("U-1001", "U-2001", 0, "回声".getBytes(), 16);
        self.i = "M-self";
        // onMsg is called directly, as if the relay had delivered these messages.
        srv.onMsg(self);
        Msg invalid = new Msg("U-2001", (String) null, 0, "无人".getBytes(), 16);
        // r is cleared on top of the null passed in, so the message has no receivers at all.
        invalid.r = null;
        invalid.i = "M-invalid";
        srv.onMsg(invalid);
        // A null lookup by message id shows that neither message was stored.
        assertNull(db.findByMid("M-self"));
        assertNull(db.findByMid("M-invalid"));

        // read marks go at most once in 5 s: the first at once, the next ones together
        teacher.send("U-1001", 0, "一");
        teacher.send("U-1001", 0, "二");
        teacher.send("U-1001", 0, "三");
        teacher.send("U-1001", 0, "四");
        assertTrue(Screen.settle(5000, () -> db.listMsgGs("U-2001").size() == 4));
        List<String> rest = java.util.Arrays.asList("二", "三", "四");
        // Only the first read mark goes out at once, so the relay still holds the other three, and
        // the helper shows them in the order they were sent.
        assertTrue("marked read on the server: 一 only; the rest come again in the order sent",
                Screen.settle(3000, () -> unreadOnServer().equals(rest)));
        // Waiting past the 5 s window lets the next read mark go out at once, carrying the three
        // held marks with the new one, so nothing stays unread.
        Thread.sleep(5100);
        teacher.send("U-1001", 0, "五");
        assertTrue(Screen.settle(5000, () -> unreadOnServer().isEmpty()));

        // a message sent while disconnected fails; sent again once connected, it goes
        Field retry = com.dy.imsa.srv.ImSrvAbstract.class.getDeclaredField("retry");
        retry.setAccessible(true);
        retry.setLong(srv, 1500);
        // Stopping the client clears the user-login flag, and the message sent next therefore
        // fails.
        srv.getImc().stop();
        assertTrue(Screen.settle(5000, () -> !srv.Srvs().isUsrLi()));
        String id = srv.doSms("U-2001", "断线了");
        // The test reads status 32 as a failed send and status 16 as a sent one.
        assertTrue("failed", Screen.settle(5000, () -> db.findByMid(id).status == 32));
        assertTrue("connected again", Screen.settle(10000, () -> srv.Srvs().isUsrLi()));
        // The resend reuses the same message id, so the same database row moves to the sent
        // status.
        srv.doReSms(id);
        assertTrue("sent", Screen.settle(5000, () -> db.findByMid(id).status == 16));
        assertNotNull(teacher.await("断线了"));

        // an image is uploaded (SRV-U), then sent as its FInfo
        Bitmap img = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        img.eraseColor(0xFF2EB85C);
        // Type 2 with a file part makes the service upload first and then send the upload's FInfo
        // as JSON.
        srv.doSms("U-2001", 2, F.create("file", img));
        // Waits for the first received message whose text contains the JSON key "url".
        Msg got = teacher.await("\"url\"");
        assertNotNull("the image message arrives", got);
        assertEquals(2, got.t);
        FInfo info = FInfo.fromJson(new String(got.c));
        // The part of the URL from "fs/" is fetched through the harness; a non-empty body shows
        // the upload was stored.
        assertTrue(info.getUrl(), ImHarness.get(info.getUrl().substring(info.getUrl().indexOf("fs/"))).length() > 0);
        teacher.close();
    }

    /** The texts of 小张's messages that the relay holds unread, as it sends them again on ur. */
    private static List<String> unreadOnServer() {
        try {
            // A second connection as the same student; it does not touch the service's own
            // connection.
            ImHarness.Peer me = new ImHarness.Peer("13800000001", "123456");
            // ur asks the relay to send the unread messages again; the 300 ms sleep lets them
            // collect in got.
            me.imc.ur();
            Thread.sleep(300);
            List<String> texts = new ArrayList<>();
            for (Msg m : me.got) {
                texts.add(new String(m.c, "UTF-8"));
            }
            me.close();
            return texts;
        } catch (Exception e) {
            // The checked exception is wrapped so the helper can be called inside the settle
            // lambdas.
            throw new IllegalStateException(e);
        }
    }

    // Reduces conversations to their ids so the tests can use a plain contains check.
    private static List<String> ids(List<ImDbI.MsgG> gs) {
        List<String> l = new ArrayList<>();
        for (ImDbI.MsgG g : gs) {
            l.add(g.id_g);
        }
        return l;
    }
}
