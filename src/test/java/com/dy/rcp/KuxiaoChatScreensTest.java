/*
 * Robolectric tests of the chat screens: before each test, a fresh IM process is set up, its
 * service is started, user U-1001 is logged in and the service's message store is loaded. Other
 * accounts act through ImHarness peers, or through HTTP calls that send messages or friend
 * requests. Each test waits until the store holds what was sent, then builds a chat from the
 * stored group under the "MG" extra. messages() counts message rows in the chat list, and
 * click()/find() walk the view tree to press a visible button by its text.
 */
package com.dy.rcp;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dy.imsa.msl.MslChatAty;
import com.dy.imsa.msl.MslChatRecordAty;
import com.dy.imsa.msl.MslChatRecordSearchAty;
import com.dy.imsa.msl.MslChatView;
import com.dy.imsa.srv.ImDbI;
import com.dy.imsa.srv.ImSrv;
import com.dy.imsa.view.PullToRefreshProLayout;
import com.dy.rcp.activity.MainActivity;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.activity.StudentMainActivity;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;
import com.dy.test.shadows.RealTabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * P2's chat screens, with 小张 signed in and 王老师 (and 小李) on jwf clients of their own: a chat pages by 15,
 * friend requests are agreed and refused in the notice chat, the history is searched, a course card opens the
 * course, and a notice's "notify" extra on P2's start opens the chat.
 */
@RunWith(ProgramTestRunner.Kuxiao.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class KuxiaoChatScreensTest {
    // The IM service started for this test; db is the store loaded from it after login, and it is
    // what the waits poll.
    private ImSrv srv;
    private ImDbI db;

    @Before
    public void signedIn() throws Exception {
        // Resets the IM state before the service starts, so no service or store carries over from
        // an earlier test.
        ImHarness.newProcess();
        srv = ImHarness.start();
        ImHarness.login(srv, "13800000001", "123456", "U-1001");
        db = ImDbI.loadDb_(srv);
    }

    private MslChatAty open(String id) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), MslChatAty.class);
        // The group must already be in the store, so callers wait for its messages before opening.
        it.putExtra("MG", db.find(id, 1));
        MslChatAty chat = Robolectric.buildActivity(MslChatAty.class, it).setup().get();
        // Half a second lets the chat load its rows before they are counted.
        Screen.settle(500, null);
        return chat;
    }

    // Only adapter items of type MsgG are counted, so any other kind of row in the list does not
    // change the number.
    private static int messages(MslChatAty chat) {
        ListView ls = (ListView) chat.findViewById(com.dy.imsa.R.id.msl_chat_ls);
        int n = 0;
        for (int i = 0; i < ls.getAdapter().getCount(); i++) {
            n += ls.getAdapter().getItem(i) instanceof ImDbI.MsgG ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aChatShowsTheLatest15AndPullingShowsTheEarlierOnes() throws Exception {
        ImHarness.Peer teacher = new ImHarness.Peer("13900000002", "123456");
        for (int i = 1; i <= 20; i++) {
            // Sends 20 messages of type 0 to the signed-in user, numbered so that the newest is
            // easy to find.
            teacher.send("U-1001", 0, "第" + i + "条");
        }
        // Opening before all 20 are stored could show fewer than 15 rows.
        assertTrue(Screen.settle(10000, () -> db.listMsgGs("U-2001").size() == 20));
        MslChatAty chat = open("U-2001");
        assertEquals(15, messages(chat));
        assertTrue(Screen.texts(chat).contains("第20条"));
        // The pull-to-refresh listener is a private field of MslChatView; it is read by reflection
        // and called directly instead of simulating a drag.
        Field f = MslChatView.class.getDeclaredField("refreshListener");
        f.setAccessible(true);
        ((PullToRefreshProLayout.OnRefreshListener) f.get(chat.findViewById(com.dy.imsa.R.id.msl_chat_rview))).onRefresh();
        Screen.settle(500, null);
        // The first page of 15 plus the 5 earlier messages makes 20.
        assertEquals(20, messages(chat));
        teacher.close();
    }

    @Test
    public void friendRequestsAreAgreedAndRefusedInTheNoticeChat() throws Exception {
        // Server tokens of two other accounts, used to send requests as them.
        String teacher = ImHarness.token("13900000002", "123456"), other = ImHarness.token("13800000003", "123456");
        ImHarness.get("srvi/usr/req-friend?uuid=U-1001&msg=%E4%BD%A0%E5%A5%BD&token=" + teacher);
        // The request arrives as the notice group N-1, which open() then needs from the store.
        assertTrue("the request arrives", Screen.settle(5000, () -> db.find("N-1", 1) != null));
        MslChatAty chat = open("N-1");
        assertTrue(Screen.texts(chat).toString(), Screen.texts(chat).containsAll(java.util.Arrays.asList("王老师", "对方向您请求好友", "同意", "拒绝")));
        click(chat, "同意");
        assertTrue("agreed (4): " + Screen.texts(chat), Screen.settle(5000, () -> Screen.texts(chat).contains("已经成为好友")));
        // After agreeing, the server's info for the student lists user 2001 in the DEFAULT group.
        assertTrue(ImHarness.get("srvi/get-usr-info?t=w&token=" + ImHarness.token("13800000001", "123456")).contains("\"gType\":\"DEFAULT\",\"users\":[{\"id\":\"2001\""));

        // The second request reaches the chat that is already open, without opening it again.
        ImHarness.get("srvi/usr/req-friend?uuid=U-1001&msg=hi&token=" + other);
        assertTrue(Screen.settle(5000, () -> Screen.texts(chat).contains("小李")));
        // click() presses the first visible button with this text in view-tree order.
        click(chat, "拒绝");
        assertTrue("refused (2): " + Screen.texts(chat), Screen.settle(5000, () -> Screen.texts(chat).contains("已拒绝")));
        System.out.println("P2 notice chat: " + Screen.texts(chat));
    }

    @Test
    public void theHistoryIsSearchedAndOpensAtTheFoundMessage() throws Exception {
        ImHarness.Peer teacher = new ImHarness.Peer("13900000002", "123456");
        // Three messages, of which only the middle one holds the search word.
        for (String t : new String[] {"第一课", "作业在哪里", "第二课"}) {
            teacher.send("U-1001", 0, t);
        }
        assertTrue(Screen.settle(5000, () -> db.listMsgGs("U-2001").size() == 3));
        MslChatAty chat = open("U-2001");
        chat.findViewById(com.dy.imsa.R.id.msl_chat_search_btn).performClick();
        Intent search = shadowOf(chat).getNextStartedActivity();
        assertEquals(MslChatRecordSearchAty.class.getName(), search.getComponent().getClassName());
        MslChatRecordSearchAty find = Robolectric.buildActivity(MslChatRecordSearchAty.class, search).setup().get();
        ((EditText) find.findViewById(com.dy.imsa.R.id.msl_chat_record_search_input)).setText("作业");
        ListView found = (ListView) find.findViewById(com.dy.imsa.R.id.msl_chat_record_search_ls);
        assertEquals(1, found.getAdapter().getCount());
        // A real row view is passed, so the click handler sees the view it would get from a tap.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        Intent record = shadowOf(find).getNextStartedActivity();
        assertEquals(MslChatRecordAty.class.getName(), record.getComponent().getClassName());
        MslChatRecordAty history = Robolectric.buildActivity(MslChatRecordAty.class, record).setup().get();
        Screen.settle(300, null);
        assertTrue(Screen.texts(history).toString(), Screen.texts(history).containsAll(java.util.Arrays.asList("作业在哪里", "第二课")));
        // The history must start at the found message, so the message sent before it is absent.
        assertTrue("the history starts at the found message", !Screen.texts(history).contains("第一课"));
        teacher.close();
    }

    @Test
    public void aCourseCardOpensTheCourseAndANoticeOnStartOpensTheChat() throws Exception {
        ImHarness.Peer teacher = new ImHarness.Peer("13900000002", "123456");
        // A type-20 message whose body is a course card in JSON, with course id 101.
        teacher.send("U-1001", 20, "{\"id\":\"101\",\"name\":\"Java 编程入门\",\"userName\":\"王老师\",\"totalPrice\":0}");
        assertTrue(Screen.settle(5000, () -> db.listMsgGs("U-2001").size() == 1));

        Intent notice = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // A "notify" extra naming the chat group, as a notice would carry.
        notice.putExtra("notify", "U-2001");
        Robolectric.buildActivity(MainActivity.class, notice).setup();
        // Advances one second so the start screen moves on to the student home.
        Screen.advance(1000);
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StudentMainActivity.class.getName(), home.getComponent().getClassName());
        StudentMainActivity main = Robolectric.buildActivity(StudentMainActivity.class, home).setup().get();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // takes it.
        assertTrue("the notice opens the chat", Screen.settle(5000, () -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && MslChatAty.class.getName().equals(next.getComponent().getClassName());
        }));
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals("U-2001", ((ImDbI.MsgG) it.getSerializableExtra("MG")).id_g);

        MslChatAty chat = Robolectric.buildActivity(MslChatAty.class, it).setup().get();
        Screen.settle(300, null);
        assertTrue(Screen.texts(chat).contains("Java 编程入门"));
        // Tapping the card must open the course detail with the card's id, 101.
        chat.findViewById(com.dy.imsa.R.id.msl_chat_item_msg_course_recommend_layout).performClick();
        Intent course = shadowOf(chat).getNextStartedActivity();
        assertNotNull(course);
        assertEquals(NewlyCourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(101, course.getIntExtra("id", 0));
        teacher.close();
    }

    // Fails with the button's text if no visible match exists.
    static void click(android.app.Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        assertNotNull("a button " + text, v);
        v.performClick();
    }

    // Depth-first search that returns the first Button whose text equals the given text and whose
    // own visibility is VISIBLE; it returns null when nothing matches.
    private static View find(View v, String text) {
        if (v instanceof android.widget.Button && text.equals(((android.widget.Button) v).getText().toString())
                && v.getVisibility() == View.VISIBLE) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
