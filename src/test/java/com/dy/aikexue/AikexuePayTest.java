package com.dy.aikexue;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;

import com.aldeza.util.GsonUtil;
import com.dy.aikexue.csdk.bean.ExamBean;
import com.dy.aikexue.csdk.bean.LoginBean;
import com.dy.aikexue.csdk.sso.impl.db.LIDB;
import com.dy.aikexue.csdk.sso.impl.db.LUDB;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.view.dialog.OrderConfirmDialog;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;
import com.dy.test.shadows.ShadowSoLoader;

import org.junit.Before;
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
 * Buying an exam as the seeded user u100 (phone bound; coupons of ¥5, a used ¥10 and an expired ¥8): the pay screen with
 * its coupons, Alipay and WeChat, which stay unpaid, and the order confirm dialog's coin payment.
 */
@RunWith(ProgramTestRunner.Aikexue.class)
@Config(application = LocalApp.class, shadows = ShadowSoLoader.class, qualifiers = "w400dp-h2000dp")
public class AikexuePayTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void seededUser() {
        LoginBean.Data stored = GsonUtil.fromJson("{\"token\":\"seed-token-u100\",\"usr\":{\"id\":\"u100\",\"account\":\"13800000001\","
                + "\"attrs\":{\"basic\":{\"nickName\":\"小明妈妈\"},\"privated\":{\"phone\":\"13800000001\"}}}}", LoginBean.Data.class);
        LUDB.getDB(RuntimeEnvironment.getApplication(), "local").setLoginUid("u100");
        LIDB.getDB(RuntimeEnvironment.getApplication(), "local").setUsrInfo(stored);
    }

    /** 火山喷发 (¥6), as loadExam gives it. */
    static ExamBean volcano() {
        ExamBean exam = GsonUtil.fromJson("{\"_id\":\"e2\",\"title\":\"火山喷发\",\"type\":\"exam\",\"price\":6,\"priceCommon\":6,"
                + "\"size\":2097152}", ExamBean.class);
        exam.setBuyRealPrice(exam.getPriceCommon());
        return exam;
    }

    @Test
    public void orderConfirmShowsTheOrderInCoinsAndCoinPaymentEndsInAnError() {
        AppCompatActivity main = AikexueStartTest.launch();
        OrderConfirmDialog confirm = new OrderConfirmDialog(main);
        com.dy.aikexue.csdk.bean.CouponBean.DataBean.CouponsBean coupon = new com.dy.aikexue.csdk.bean.CouponBean.DataBean.CouponsBean();
        coupon.set_id("c1");
        coupon.setPrice(5);
        confirm.show(volcano(), coupon);
        Screen.settle(1000, null);
        List<String> shown = Screen.texts(confirm.getWindow().getDecorView());
        System.out.println("[order confirm] " + shown);
        // (6 - 5) yuan, ten coins a yuan
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("火山喷发", "2MB", "待付款：10.00金币", "确认支付")));

        confirm.findViewById(R.id.btConfirm).performClick();
        // the server makes the order; BuyHelper pays only by Alipay or WeChat
        Screen.settle(10000, () -> Screen.texts(confirm.getWindow().getDecorView()).contains("load data error code:-2"));
        shown = Screen.texts(confirm.getWindow().getDecorView());
        System.out.println("[order confirm, coins] " + shown);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("load data error code:-2", "确认")));
        confirm.findViewById(R.id.btConfirm).performClick();
        assertTrue(!confirm.isShowing());
    }
}
