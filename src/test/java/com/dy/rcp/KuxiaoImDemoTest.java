/*
 * Walks the IM demo screen through its buttons in order, against the test relay. The start button
 * only records a service start, so the harness then runs that service until its user-login flag
 * holds. A peer writes to the demo user before the sign-in, so the conversation list later has a
 * received message to show. The help chat, the file sending and the notification each then check
 * one result. All steps share one service, one activity and one peer connection, and every tap
 * after sign-in depends on it, so the steps cannot be reordered.
 */
package com.dy.rcp;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dy.imsa.ImsActivity;
import com.dy.imsa.MslActivity;
import com.dy.imsa.msl.MslChatAty;
import com.dy.imsa.srv.ImDbI;
import com.dy.imsa.srv.ImSrv;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The IM library's demo screen ImsActivity, started by its intent, against the stand-in: each of its buttons.
 */
@RunWith(ProgramTestRunner.Kuxiao.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KuxiaoImDemoTest {

    @Test
    public void theDemoButtonsStartSignInListCallTheWaiterSendFilesAndNotify() throws Exception {
        ImHarness.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        KuxiaoStartTest.pointAtStandIn(app);
        // Earlier service starts are cleared, so the next peek sees only the start caused by the
        // button.
        shadowOf(app).clearStartedServices();
        Intent demo = new Intent(app, ImsActivity.class);
        // This checks that the manifest declares the demo activity, as a real start from its
        // intent would need.
        assertNotNull("registered", app.getPackageManager().resolveActivity(demo, 0));
        ImsActivity ims = Robolectric.buildActivity(ImsActivity.class, demo).setup().get();

        Screen.tap(ims, "启动");
        assertEquals(ImSrv.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        // The tap only records the intent, so the service is created and run here before its
        // connection is polled.
        ImSrv srv = ImHarness.runService();
        assertTrue("connected", Screen.settle(10000, () -> srv.Srvs().isUsrLi()));

        // the waiter 李老师 has written to demo_user
        ImHarness.Peer li = new ImHarness.Peer("13900000003", "123456");
        // The message reaches the relay before sign-in, so the list checked below must show a
        // message received for the signed-in user.
        li.send("U-1005", 0, "有问题找我");
        Screen.tap(ims, "登录");
        assertTrue("登录成功", Screen.settle(10000, () -> ShadowToast.showedToast("登录成功")));
        // The stored own user is the id the peer wrote to, which shows the sign-in used that
        // account.
        assertEquals("U-1005", ImDbI.loadDb_(srv).findMine().id_g);

        Screen.tap(ims, "会话");
        Intent msl = shadowOf(ims).getNextStartedActivity();
        assertEquals(MslActivity.class.getName(), msl.getComponent().getClassName());
        assertNotNull("registered", app.getPackageManager().resolveActivity(msl, 0));
        MslActivity list = Robolectric.buildActivity(MslActivity.class, msl).setup().get();
        assertTrue("the conversations: " + Screen.texts(list), Screen.settle(5000, () -> Screen.texts(list).contains("有问题找我")));
        System.out.println("P2 IM demo conversations: " + Screen.texts(list));

        Screen.tap(ims, "客服");
        assertTrue("sel-help opens the chat with the waiter", Screen.settle(5000, () -> {
            Intent next = shadowOf(ims).peekNextStartedActivity();
            return next != null && MslChatAty.class.getName().equals(next.getComponent().getClassName());
        }));
        // The chat intent carries its conversation as the "MG" extra; its id is a different
        // contact from the one that wrote earlier.
        assertEquals("U-2002", ((ImDbI.MsgG) shadowOf(ims).getNextStartedActivity().getSerializableExtra("MG")).id_g);

        Screen.tap(ims, "发文件");
        // Each of the three file names must show up in a message the peer receives.
        for (int i = 1; i <= 3; i++) {
            assertNotNull("test" + i + ".bin reaches 李老师", li.await("test" + i + ".bin"));
        }
        li.close();

        Screen.tap(ims, "通知");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification must have been posted with tag "IMC" and id 10.
        assertNotNull(shadowOf(nm).getNotification("IMC", 10));
    }
}
