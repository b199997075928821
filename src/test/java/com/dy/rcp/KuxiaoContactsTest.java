/*
 * Robolectric tests that drive the instant-messaging screens the way a user would, with each test
 * first logging in through the harness as one account. A second account, held as an
 * ImHarness.Peer, stands in for the other side of a chat: it sends messages, or waits until a
 * message containing a given fragment reaches it. The helpers work on screen objects. chat builds
 * a chat screen from the logged-in service's conversation store. fromMenu opens a menu entry and
 * returns the screen that entry starts. tapIcon clicks an icon only after checking that it has a
 * picture and a size. findText searches the view tree for a given text.
 */
package com.dy.rcp;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dy.imsa.msl.AddNewEvaluationAty;
import com.dy.imsa.msl.IM;
import com.dy.imsa.msl.MslChatAty;
import com.dy.imsa.msl.MslChatGroupAty;
import com.dy.imsa.msl.MslChatGuideStudyInfoAty;
import com.dy.imsa.msl.MslChatHelpStudyInfoAty;
import com.dy.imsa.srv.ImDbI;
import com.dy.imsa.srv.ImSrv;
import com.dy.rcp.activity.AddFriendActivity;
import com.dy.rcp.activity.AddressListActivity;
import com.dy.rcp.activity.CreateGroupActivity;
import com.dy.rcp.activity.StudentMainActivity;
import com.dy.rcp.activity.StudyGroupActivity;
import com.dy.rcp.activity.TeacherMainActivity;
import com.dy.rcpsdk.R;
import com.dy.sso.util.SpUtil;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;
import com.dy.test.shadows.RealTabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * P2's contacts, groups and study info: finding and asking a friend, the address list, a new discussion group, the
 * study groups and a group's info, the teacher's 消息/通讯录 tabs, and the guide and help teachers' views of a
 * student (with a new impression, and a recommended course sent as a course card), and the waiter.
 */
@RunWith(ProgramTestRunner.Kuxiao.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class KuxiaoContactsTest {

    @Before
    public void newProcess() throws Exception {
        // @Before runs this before every test, so each test starts from the harness's new-process
        // step rather than from state left by the previous test.
        ImHarness.newProcess();
    }

    // Starts the service, logs in with the password "123456" under both the phone number and the
    // IM id, and returns the service so tests can read its conversation store through
    // ImDbI.loadDb_.
    private static ImSrv as(String usr, String imId) throws Exception {
        ImSrv srv = ImHarness.start();
        ImHarness.login(srv, usr, "123456", imId);
        return srv;
    }

    /** Opens the chat of the conversation id, as a tap on it in the 消息 tab does. */
    private static MslChatAty chat(ImSrv srv, String id) {
        // The conversation must exist in the store before the screen is built. Otherwise the "MG"
        // extra below would be null, so the wait fails the test with the id in its message.
        assertTrue("the conversation " + id, Screen.settle(5000, () -> ImDbI.loadDb_(srv).find(id, 1) != null));
        Intent it = new Intent(RuntimeEnvironment.getApplication(), MslChatAty.class);
        // "MG" is the same key the tests later read back from started intents to check which
        // conversation a screen was opened on.
        it.putExtra("MG", ImDbI.loadDb_(srv).find(id, 1));
        MslChatAty chat = Robolectric.buildActivity(MslChatAty.class, it).setup().get();
        // A short settle with no condition, so work queued by the new screen's setup runs before
        // callers inspect it.
        Screen.settle(500, null);
        return chat;
    }

    /** Opens the screen behind the 消息 tab's menu entry that shows word: the tab's title button, then the entry. */
    private static <T extends Activity> T fromMenu(Activity home, String word, Class<T> screen) {
        // The 消息 tab's title button carries no text, so it goes through tapIcon, which checks that
        // a user could actually see it.
        tapIcon(home.findViewById(R.id.searchImg));
        // The menu appears as a dialog, so its entry is found by text in the latest dialog's view
        // tree.
        Screen.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), word);
        // getNextStartedActivity consumes the intent. The class check makes a wrong menu entry
        // fail here with both names, instead of later at the cast to T.
        Intent it = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), it.getComponent().getClassName());
        // Building from the started intent itself passes its extras on to the new screen.
        return Robolectric.buildActivity(screen, it).setup().get();
    }

    /** Taps an icon that shows no word, as a user can: it shows its picture, with a size. */
    private static void tapIcon(View icon) {
        // A settle with no wait runs pending work before the size is read.
        Screen.settle(0, null);
        assertNotNull(icon + " shows a picture", ((ImageView) icon).getDrawable());
        // Both sides must be positive: an icon measuring 0x48 is reported as "is 0x48" and fails.
        assertTrue(icon + " is " + icon.getWidth() + "x" + icon.getHeight(), icon.getWidth() > 0 && icon.getHeight() > 0);
        icon.performClick();
    }

    // Depth-first and in order, each view is checked before its children, and the first TextView
    // whose entire text equals text is returned. A partial match, or text with an extra space, is
    // not found, and null comes back when nothing matches.
    private static View findText(View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = findText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    @Test
    public void aFriendIsFoundAndAskedAGroupIsMadeTheListsShowThemAndTheWaiterAnswers() throws Exception {
        // Logs in the student account that the other tests address as U-1001, while the Peer holds
        // a second account that acts as 小李.
        as("13800000001", "U-1001");
        ImHarness.Peer li = new ImHarness.Peer("13800000003", "123456");

        Activity home = Robolectric.buildActivity(StudentMainActivity.class).setup().get();
        Screen.tap(home, "消息");
        Activity add = fromMenu(home, "添加好友", AddFriendActivity.class);
        EditText name = (EditText) add.findViewById(R.id.add_friend_edittext);
        // The name field must show a non-empty hint and be wider than 200, so a field 180 wide
        // fails.
        assertTrue(name.getHint() + ": " + name.getWidth() + "x" + name.getHeight(),
                name.getHint().length() > 0 && name.getWidth() > 200 && name.getHeight() > 0);
        name.setText("小李");
        tapIcon(add.findViewById(R.id.add_friend_search_icon));
        ListView found = (ListView) add.findViewById(R.id.add_friend_listview);
        // The search must settle on exactly one result. The row at position 0 is then clicked
        // through the adapter's own view for it.
        assertTrue("search-usr finds 小李", Screen.settle(5000, () -> found.getAdapter() != null && found.getAdapter().getCount() == 1));
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        // Clicking the result opens a dialog, and its 添加好友 entry sends the request.
        Screen.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "添加好友");
        // The request counts as delivered only when a message carrying the asker's name reaches
        // 小李's connection.
        assertNotNull("req-friend reaches 小李 as a notice", li.await("\"lName\":\"小张\""));
        String token = ImHarness.token("13800000003", "123456");
        // The oid comes from the "req" object inside the first message containing "lName". It is
        // then answered on 小李's side with opt=4 and 小李's own token, which happens before the
        // address list below is checked for 小李.
        String oid = new org.json.JSONObject(new String(li.await("lName").c)).getJSONObject("req").getString("oid");
        ImHarness.get("srvi/usr/del-req-friend?opt=4&oid=" + oid + "&token=" + token);

        Activity list = fromMenu(home, "通讯录", AddressListActivity.class);
        assertTrue("the address list: " + Screen.texts(list), Screen.settle(5000,
                () -> Screen.texts(list).containsAll(Arrays.asList("王老师", "小李"))));

        Activity create = fromMenu(home, "发起群聊", CreateGroupActivity.class);
        ListView people = (ListView) create.findViewById(R.id.address_group_listview);
        assertTrue(Screen.settle(5000, () -> Screen.texts(create).contains("小李")));
        // picked counts the person rows clicked, so two rows give the button label "确定(2)". Rows
        // of any other item type are skipped.
        int picked = 0;
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            Object o = people.getAdapter().getItem(i);
            if (o instanceof com.dy.rcp.bean.AddressGroup.AddressGroupItem) {
                // getChildAt takes a child index, not an adapter position, so the first visible
                // position is subtracted. At first visible 0, position 3 is child 3.
                people.performItemClick(people.getChildAt(i - people.getFirstVisiblePosition()), i, i);
                picked++;
                Screen.settle(0, null);
                // Each row's check mark is looked up by its position as a tag, and it must be
                // shown with a real size after the click.
                View mark = people.findViewWithTag(i);
                assertTrue("the check mark: " + mark.getWidth() + "x" + mark.getHeight(),
                        mark.isShown() && mark.getWidth() > 0 && mark.getHeight() > 0);
            }
        }
        Screen.tap(create, "确定(" + picked + ")");
        assertTrue("add-discuss-grp opens the new group's chat", Screen.settle(5000, () -> {
            // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
            // reads the same one and checks its "MG" conversation is a group.
            Intent next = shadowOf(create).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(MslChatAty.class.getName());
        }));
        assertTrue(((ImDbI.MsgG) shadowOf(create).getNextStartedActivity().getSerializableExtra("MG")).isGrp());

        Activity groups = Robolectric.buildActivity(StudyGroupActivity.class).setup().get();
        // Besides the course's group, the list needs one group whose name starts with "小张、" and
        // contains both 小李 and 王老师.
        assertTrue("the study groups: " + Screen.texts(groups), Screen.settle(5000,
                () -> Screen.texts(groups).contains("Java 编程入门 学习群") && Screen.texts(groups).stream()
                        .anyMatch(t -> t.startsWith("小张、") && t.contains("小李") && t.contains("王老师"))));
        System.out.println("P2 study groups: " + Screen.texts(groups));
        li.close();

        // callWaiter must return an empty string, and the chat it starts must be with U-2002, the
        // account the help-teacher test logs in as.
        assertEquals("", IM.callWaiter(groups));
        assertTrue("sel-help opens the chat with the waiter", Screen.settle(5000, () -> {
            Intent next = shadowOf(groups).peekNextStartedActivity();
            return next != null && MslChatAty.class.getName().equals(next.getComponent().getClassName());
        }));
        assertEquals("U-2002", ((ImDbI.MsgG) shadowOf(groups).getNextStartedActivity().getSerializableExtra("MG")).id_g);
    }

    @Test
    public void aGroupShowsItsCourseAndMembersAndTheTeacherTabsTheirLists() throws Exception {
        // Logs in as the teacher U-2001 and opens group G-101. The chat's group button on this
        // conversation starts MslChatGroupAty.
        ImSrv srv = as("13900000002", "U-2001");
        MslChatAty chat = chat(srv, "G-101");
        chat.findViewById(com.dy.imsa.R.id.msl_chat_group_btn).performClick();
        Intent info = shadowOf(chat).getNextStartedActivity();
        assertEquals(MslChatGroupAty.class.getName(), info.getComponent().getClassName());
        Activity group = Robolectric.buildActivity(MslChatGroupAty.class, info).setup().get();
        assertTrue("get-grp-info: " + Screen.texts(group), Screen.settle(5000,
                () -> Screen.texts(group).containsAll(Arrays.asList("Java 编程入门", "王老师", "小张"))));

        // The teacher flag is set before TeacherMainActivity is built, so the home is created as
        // the teacher's.
        SpUtil.setIsLoginByTeacher(RuntimeEnvironment.getApplication(), true);
        TeacherMainActivity home = Robolectric.buildActivity(TeacherMainActivity.class).setup().get();
        assertTrue("the teacher's 消息 tab: " + Screen.texts(home), Screen.settle(5000,
                () -> Screen.texts(home).contains("Java 编程入门 学习群")));
        FragmentTabHost tabs = (FragmentTabHost) home.findViewById(R.id.tabhost_main);
        // Tab 1 holds 通讯录 and tab 0 holds 消息. The test returns to tab 0 so that img_right opens
        // the 消息 menu.
        tabs.setCurrentTab(1);
        assertTrue("the teacher's 通讯录 tab: " + Screen.texts(home), Screen.settle(5000, () -> Screen.texts(home).contains("小张")));
        System.out.println("P2 teacher 通讯录: " + Screen.texts(home));
        tabs.setCurrentTab(0);
        tapIcon(home.findViewById(R.id.img_right));
        // The teacher's menu must list exactly these two entries, in this order, and nothing else.
        assertEquals("the 消息 tab's menu", Arrays.asList("添加好友", "发起群聊"),
                Screen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    @Test
    public void theGuideTeacherSeesTheStudentAndAddsAnImpression() throws Exception {
        ImSrv srv = as("13900000002", "U-2001");
        MslChatAty chat = chat(srv, "U-1001");
        // On a one-to-one chat, the button only counts once it has turned VISIBLE, which is
        // awaited rather than assumed.
        assertTrue("get-chat-rel shows the guide button", Screen.settle(5000,
                () -> chat.findViewById(com.dy.imsa.R.id.msl_chat_group_btn).getVisibility() == View.VISIBLE));
        chat.findViewById(com.dy.imsa.R.id.msl_chat_group_btn).performClick();
        Intent it = shadowOf(chat).getNextStartedActivity();
        assertEquals(MslChatGuideStudyInfoAty.class.getName(), it.getComponent().getClassName());
        MslChatGuideStudyInfoAty guide = Robolectric.buildActivity(MslChatGuideStudyInfoAty.class, it).setup().get();
        assertTrue("guide-merge: " + Screen.texts(guide), Screen.settle(5000,
                () -> Screen.texts(guide).containsAll(Arrays.asList("小张", "3/10", "认真", "for 循环怎么写？", "讲得清楚"))));
        System.out.println("P2 guide study info: " + Screen.texts(guide));

        // The add chip is found by its text alone.
        View add = findText(guide.getWindow().getDecorView(), "点击添加新评价");
        assertNotNull("the add-impression chip", add);
        add.performClick();
        // The chip starts the evaluation screen for a result. Robolectric does not return that
        // result by itself, so receiveResult below hands the evaluation's result intent back to
        // the guide screen.
        Intent ask = shadowOf(guide).getNextStartedActivityForResult().intent;
        assertEquals(AddNewEvaluationAty.class.getName(), ask.getComponent().getClassName());
        AddNewEvaluationAty evaluation = Robolectric.buildActivity(AddNewEvaluationAty.class, ask).setup().get();
        ((EditText) evaluation.findViewById(com.dy.imsa.R.id.add_evaluation_content)).setText("细心");
        evaluation.findViewById(com.dy.imsa.R.id.add_evaluation_send).performClick();
        assertTrue("create-style", Screen.settle(5000, evaluation::isFinishing));
        shadowOf(guide).receiveResult(ask, Activity.RESULT_OK, shadowOf(evaluation).getResultIntent());
        assertTrue(Screen.texts(guide).contains("细心"));
        // Besides the screen, the new impression must also appear in the server's guide-merge
        // answer for cid=101 and tar=1001, fetched with the teacher's token.
        assertTrue(ImHarness.get("rcp/usr/guide-merge?cid=101&tar=1001&token=" + ImHarness.token("13900000002", "123456"))
                .contains("细心"));
    }

    @Test
    public void theHelpTeacherRecommendsACourseSentAsACourseCard() throws Exception {
        ImSrv srv = as("13900000003", "U-2002");
        ImHarness.Peer zhang = new ImHarness.Peer("13800000001", "123456");
        // The student writes first, which is what puts the U-1001 conversation into the store that
        // chat() waits for.
        zhang.send("U-2002", 0, "李老师好");
        MslChatAty chat = chat(srv, "U-1001");
        assertEquals(View.VISIBLE, chat.findViewById(com.dy.imsa.R.id.msl_chat_group_btn).getVisibility());
        chat.findViewById(com.dy.imsa.R.id.msl_chat_group_btn).performClick();
        // The button opens the help screen for a result. The recommend button finishes it at once,
        // since isFinishing is asserted without any settle.
        Intent it = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MslChatHelpStudyInfoAty.class.getName(), it.getComponent().getClassName());
        MslChatHelpStudyInfoAty help = Robolectric.buildActivity(MslChatHelpStudyInfoAty.class, it).setup().get();
        assertTrue("help-merge: " + Screen.texts(help), Screen.settle(5000,
                () -> Screen.texts(help).containsAll(Arrays.asList("会计", "会计基础", "商务英语口语", "Java 编程入门"))));
        System.out.println("P2 help study info: " + Screen.texts(help));
        View recommend = help.findViewById(com.dy.imsa.R.id.help_study_teacher_guess_interest_item_info_course_introduce_btn);
        recommend.performClick();
        assertTrue(help.isFinishing());
        // Handing the help screen's result to the chat is the step that makes the chat send the
        // course card.
        shadowOf(chat).receiveResult(it, Activity.RESULT_OK, shadowOf(help).getResultIntent());
        org.cny.jwf.im.Msg card = zhang.await("\"name\"");
        assertNotNull("the course card reaches 小张", card);
        // The card must arrive with message type 20, and its content must carry "totalPrice":99.0.
        assertEquals(20, card.t);
        assertTrue("the card carries the price: " + new String(card.c), new String(card.c).contains("\"totalPrice\":99.0"));
        assertTrue("the teacher's chat shows the card's price: " + Screen.texts(chat), Screen.settle(5000,
                () -> Screen.texts(chat).containsAll(Arrays.asList("会计基础", "¥99.0"))));
        zhang.close();
    }
}
