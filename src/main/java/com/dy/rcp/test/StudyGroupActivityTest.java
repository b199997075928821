package com.dy.rcp.test;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.test.ActivityInstrumentationTestCase2;
import android.widget.TextView;

import com.dy.imsa.ImsApp;
import com.dy.imsa.srv.ImDbI;
import com.dy.imsa.srv.ImSrv;
import com.dy.imsa.srv.cb.UsrLiCBack;
import com.dy.rcp.activity.StudentMainActivity;
import com.dy.rcp.activity.StudyGroupActivity;
import com.robotium.solo.Solo;

import java.util.List;
import java.util.concurrent.TimeoutException;

import org.cny.jwf.im.c.RC;

/**
 * 测试学习组聊天信息
 *
 */
public class StudyGroupActivityTest extends ActivityInstrumentationTestCase2<StudentMainActivity> {

    private Solo solo;

    private Context ctx;

    private Instrumentation instrumentation;

    public StudyGroupActivityTest() {
        super(StudentMainActivity.class);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        instrumentation = getInstrumentation();
        ctx = getInstrumentation().getContext();
        solo = new Solo(getInstrumentation(), getActivity());
    }

    /**
     * 测试学习组未读消息数
     */
    public void testStudyGroupCount() throws Throwable {
        Thread.sleep(2 * 1000);
        MslChatHelpStudyInfoAtyTest.login(this.ctx, solo, "demo_user", "123456");
        final Intent intent = new Intent(ctx, StudyGroupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
        Thread.sleep(2 * 1000);
        //测试空间必须是该测试用户
        solo.waitForText("123-交流群", 1, 15000);
        TextView view = null;
        while ((view = solo.getText("123-交流群")) == null) {
        }
        solo.clickOnView(view);
        Thread.sleep(5000);
        //进入成功
        solo.waitForText("123-交流群", 1, 15000);
        solo.getCurrentActivity().finish();
        if (ImSrv.SRV != null) {
            ImSrv ims = ImSrv.SRV;
            // Injected messages are sent only when the IM service is running; otherwise the final
            // check relies on whatever unread count already exists.
            final UsrLiCBack ulc = ImsApp.login2(ims.getAnmli_api(), "", "");
            RC rc = new RC(ims.getHost(), ims.getPort());
            rc.li("20", ulc.token);
            // Must equal the count passed to waitac and the "5" text checked at the end.
            final int c = 5;
            String gr = "G-18278";
            for (int i = 1; i <= c; i++) {
                rc.sms(gr, 0, "ssdd->G->" + i);
            }
            waitac(ims, gr, 5);
        }
        Thread.sleep(2000);

        solo.waitForText("5", 1, 15000);
        TextView sendBtn = solo.getText("5");
        assertNotNull(sendBtn);
    }

    public static void checkUnRead() {

    }

    /**
     * Polls the local message store until the group holds exactly c messages. Fewer or more keeps
     * it waiting. Any failure, including the timeout, is rethrown unchecked.
     */
    public static void waitac(ImSrv ims, String gr, int c) {
        long time = 30000;
        long all = 0;
        int per = 300;
        List<ImDbI.MsgG> mg = null;
        try {
            // Checks every 300 ms up to 30000 ms, about 101 attempts.
            for (all = 0; all <= time; all += per) {
                {
                    mg = ims.Db().listMsgGs(gr);
                    if (mg == null || mg.size() != c) {
                        Thread.sleep(per);
                        continue;
                    } else {
                        return;
                    }
                }
            }
            throw new TimeoutException("expect:" + c + ",but:" + mg.size());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
