package com.dy.aikexue;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.aldeza.util.GsonUtil;
import com.dy.aikexue.csdk.bean.ExamBean;
import com.aldeza.handle.action.HandleMsg;
import com.dy.aikexue.csdk.bean.CouponBean;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.detail.activity.ExamDetailActivity;
import com.dy.aikexue.src.module.pay.activity.PayActivity;
import com.dy.aikexue.src.module.user.coupon.activity.AKXCouponActivity;
import com.dy.aikexue.src.view.dialog.OrderConfirmDialog;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;
import com.dy.test.shadows.ShadowSoLoader;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        AikexueCoinsTest.storeSeededUser();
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
        CouponBean.DataBean.CouponsBean coupon = new CouponBean.DataBean.CouponsBean();
        coupon.set_id("c1");
        coupon.setPrice(5);
        confirm.show(volcano(), coupon);
        Screen.settle(1000, null);
        List<String> shown = Screen.texts(confirm.getWindow().getDecorView());
        System.out.println("[order confirm] " + shown);
        // (6 - 5) yuan, ten coins a yuan
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("火山喷发", "2MB", "待付款：10.00金币", "确认支付")));

        confirm.findViewById(R.id.btConfirm).performClick();
        // the server makes the order; BuyHelper pays only by Alipay or WeChat
        Screen.settle(10000, () -> Screen.texts(confirm.getWindow().getDecorView()).contains("load data error code:-2"));
        shown = Screen.texts(confirm.getWindow().getDecorView());
        System.out.println("[order confirm, coins] " + shown);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("load data error code:-2", "确认")));
        confirm.findViewById(R.id.btConfirm).performClick();
        assertTrue(!confirm.isShowing());
    }

    /** The pay screen the detail's buy button opens, once its coupons are in. */
    static ActivityController<PayActivity> buy(String eid) {
        ExamDetailActivity detail = AikexueExamDetailTest.detail(RuntimeEnvironment.getApplication(), eid);
        AikexueExamDetailTest.action(detail).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<PayActivity> pay = Robolectric.buildActivity(PayActivity.class, next).setup();
        Screen.settle(10000, () -> pay.get().findViewById(R.id.couponsLayout).getVisibility() == View.VISIBLE);
        return pay;
    }

    static String price(PayActivity pay) {
        return ((TextView) pay.findViewById(R.id.tvPrice)).getText().toString();
    }

    /** Picks the coupon of this price on the coupon screen the pay screen opens. */
    static void pickCoupon(PayActivity pay, String price) {
        pay.findViewById(R.id.layoutPre).performClick();
        AKXCouponActivity coupons = AikexueFindExamsTest.opened(AKXCouponActivity.class);
        Screen.settle(2000, null);
        System.out.println("[coupon select] " + Screen.texts(coupons));
        AikexueExamDetailTest.clickText(coupons.getWindow().getDecorView(), price);
        assertTrue(coupons.isFinishing());
        Screen.settle(1000, null);
    }

    @Test
    public void buyWithCouponsAlipayAndWeChatStaysUnpaidUntilNothingIsLeftToPay() {
        AikexueStartTest.launch();
        // 火山喷发, ¥6: u100's one coupon that may be spent now is offered
        ActivityController<PayActivity> screen = buy("e2");
        PayActivity pay = screen.get();
        List<String> shown = Screen.texts(pay);
        System.out.println("[pay] " + shown);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("火山喷发", "1张优惠劵可用", "微信支付", "支付宝")));
        assertEquals("待支付：￥6.00", price(pay));
        // WeChat, chosen first, is not installed here: no order
        pay.findViewById(R.id.imgBuyPhone).performClick();
        Screen.settle(5000, () -> Screen.texts(pay).contains("请先安装微信客户端"));
        assertTrue(Screen.texts(pay).toString(), Screen.texts(pay).contains("请先安装微信客户端"));

        // the ¥5 coupon lowers the price
        pickCoupon(pay, "5.0");
        assertEquals("待支付：￥1.00 （已优惠：￥5.00）", price(pay));
        assertTrue(Screen.texts(pay).contains("￥5.00优惠劵"));
        // Alipay: the order is made and handed to Alipay's SDK, which can't pay here
        pay.findViewById(R.id.layoutZFB).performClick();
        pay.findViewById(R.id.imgBuyPhone).performClick();
        Screen.settle(30000, () -> Screen.texts(pay).contains("支付失败"));
        System.out.println("[pay after Alipay] " + Screen.texts(pay));
        assertTrue(Screen.texts(pay).toString(), Screen.texts(pay).contains("支付失败"));
        assertTrue(!pay.isFinishing());
        screen.pause().stop().destroy();
        // unpaid: the exam is still to buy
        assertEquals("购买 ￥6.00", label("e2"));

        // the package, ¥5 to pay (u100 owns one of its exams): the ¥5 coupon leaves nothing, so it is joined
        PayActivity pack = buy("p1").get();
        assertEquals("待支付：￥5.00", price(pack));
        pickCoupon(pack, "5.0");
        assertEquals("待支付：￥0.00 （已优惠：￥5.00）", price(pack));
        pack.findViewById(R.id.imgBuyPhone).performClick();
        Screen.settle(10000, pack::isFinishing);
        assertTrue(pack.isFinishing());
        // owned: its detail offers to look at its exams; the coupon is spent
        assertEquals("查看", label("p1"));
        ActivityController<PayActivity> again = buy("e2");
        assertTrue(Screen.texts(again.get()).toString(), Screen.texts(again.get()).contains("0张优惠劵可用"));
        again.pause().stop().destroy();
    }

    /** What the buy button of an exam's detail shows. */
    static String label(String eid) {
        return AikexueExamDetailTest.label(AikexueExamDetailTest.action(AikexueExamDetailTest.detail(RuntimeEnvironment.getApplication(), eid)));
    }

    @Test
    public void aCouponBeyondThePriceLeavesNothingAndNoCouponRestoresIt() {
        AikexueStartTest.launch();
        ActivityController<PayActivity> screen = Robolectric.buildActivity(PayActivity.class,
                PayActivity.getJumpIntent(RuntimeEnvironment.getApplication(), volcano())).setup();
        CouponBean.DataBean.CouponsBean big = new CouponBean.DataBean.CouponsBean();
        big.set_id("c9");
        big.setPrice(10);
        HandleMsg.handleMark("SELECT_COUPON2017.07.25", big);
        assertEquals("待支付：￥0.00 （已优惠：￥10.00）", price(screen.get()));
        HandleMsg.handleMark("SELECT_COUPON2017.07.25", new CouponBean.DataBean.CouponsBean());
        assertEquals("待支付：￥6.00", price(screen.get()));
        screen.pause().stop().destroy();
    }
}
