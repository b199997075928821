package com.dy.aikexue;

import android.support.v7.app.AppCompatActivity;

import com.aldeza.util.GsonUtil;
import com.dy.aikexue.csdk.bean.LoginBean;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.csdk.sso.impl.db.LIDB;
import com.dy.aikexue.csdk.sso.impl.db.LUDB;
import com.dy.aikexue.src.R;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;
import com.dy.test.shadows.ShadowSoLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The device login at P1's start: a user stored by an earlier start is reused (the start test covers the
 * other branch, a user created by createAuto).
 */
@RunWith(ProgramTestRunner.Aikexue.class)
@Config(application = LocalApp.class, shadows = ShadowSoLoader.class)
public class AikexueLoginTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** P1's start after an earlier start left the last uid and that user's data: a user the server seeded. */
    static AppCompatActivity launchAs(String uid, String nickName) {
        LoginBean.Data stored = GsonUtil.fromJson("{\"token\":\"seed-token-" + uid + "\",\"usr\":{\"id\":\"" + uid + "\","
                + "\"attrs\":{\"basic\":{\"nickName\":\"" + nickName + "\"}}}}", LoginBean.Data.class);
        LUDB.getDB(RuntimeEnvironment.getApplication(), "local").setLoginUid(uid);
        LIDB.getDB(RuntimeEnvironment.getApplication(), "local").setUsrInfo(stored);
        return AikexueStartTest.launch();
    }

    @Test
    public void storedUserIsReusedAndSeesTheirExams() throws Exception {
        AppCompatActivity main = launchAs("u100", "小明妈妈");
        assertEquals("seed-token-u100", SSO.getToken());
        assertEquals("u100", SSO.getUid());

        List<String> exams = AikexueStartTest.showTab(main, R.id.tab2, "my-exams", "点亮小灯泡");
        assertTrue(exams.toString(), exams.contains("磁铁的秘密") && exams.contains("点亮小灯泡"));
        assertTrue(exams.toString(), !exams.contains("火山喷发"));
    }
}
