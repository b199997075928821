/*
 * Robolectric tests of the coin screen against the stub server, as the user u100 whom each test
 * first writes into the app's local login stores. Each test launches the app, then coins() builds
 * the coin activity and waits for a balance and four task rows before anything is clicked. Clicks
 * then go to the stub server, and each check waits for the screen text that the reply produces.
 * Balances are read from the screen as text, so expected values are derived from the balance shown
 * at the start and not from fixed numbers.
 */
package com.dy.aikexue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldeza.util.GsonUtil;
import com.dy.aikexue.csdk.bean.LoginBean;
import com.dy.aikexue.csdk.sso.impl.db.LIDB;
import com.dy.aikexue.csdk.sso.impl.db.LUDB;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.user.activity.IntegralActivity;
import com.dy.aikexue.src.module.user.activity.RechargeActivity;
import com.dy.aikexue.src.module.user.coupon.activity.AKXCouponActivity;
import com.dy.aikexue.src.module.user.fragment.CoinExchangeFragment;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;
import com.dy.test.shadows.ShadowSoLoader;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Coins, as the seeded user u100 (phone bound, 150 coins) has them: balance, sign-in, the bind-phone bonus, records,
 * exchange for a coupon, and recharge, which stays unpaid.
 */
@RunWith(ProgramTestRunner.Aikexue.class)
@Config(application = LocalApp.class, shadows = ShadowSoLoader.class, qualifiers = "w400dp-h2000dp")
public class AikexueCoinsTest {

    /**
     * Started once for the class, before any test, because every balance, task, record and order
     * the tests read comes from this server.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** u100 is the device's stored user, with its phone. */
    @Before
    public void seededUser() {
        // Runs before each test, so each one starts with u100 stored again, whatever an earlier
        // test did to the stores.
        storeSeededUser();
    }

    /**
     * Parses the stored user from JSON into LoginBean.Data and writes the uid and that data to the
     * "local" stores, so the app starts as u100 and shows the nickname and the phone under
     * attrs.privated without a login screen.
     */
    static void storeSeededUser() {
        LoginBean.Data stored = GsonUtil.fromJson("{\"token\":\"seed-token-u100\",\"usr\":{\"id\":\"u100\",\"account\":\"13800000001\","
                + "\"attrs\":{\"basic\":{\"nickName\":\"小明妈妈\"},\"privated\":{\"phone\":\"13800000001\"}}}}", LoginBean.Data.class);
        LUDB.getDB(RuntimeEnvironment.getApplication(), "local").setLoginUid("u100");
        LIDB.getDB(RuntimeEnvironment.getApplication(), "local").setUsrInfo(stored);
    }

    static IntegralActivity coins() {
        IntegralActivity coins = Robolectric.buildActivity(IntegralActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IntegralActivity.class)).setup().get();
        // Waits up to 10000 ms until the balance text is not empty and the task list has exactly
        // four rows. rows() gives -1 while the list or its adapter is missing, so the wait cannot
        // end before the adapter is set.
        Screen.settle(10000, () -> text(coins, R.id.tvCoinCount).length() > 0 && rows(coins, R.id.taskRecyclerView) == 4);
        return coins;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int rows(android.app.Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        // -1 keeps "no list or adapter yet" apart from an empty list, which gives 0.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void dailySignInOnceADay() {
        AikexueStartTest.launch();
        IntegralActivity coins = coins();
        System.out.println("[coins] " + Screen.texts(coins));
        assertEquals("小明妈妈", text(coins, R.id.tvName));
        // The expected balance after sign-in is the shown one plus 5, in two-decimal form:
        // "150.00" becomes 155.0 and then "155.00". The later checks compare strings, so the
        // screen must use this same format.
        String signed = String.format("%.2f", Float.parseFloat(text(coins, R.id.tvCoinCount)) + 5);

        coins.findViewById(R.id.imgSign).performClick();
        // The assert below repeats the wait's condition, so the test fails when settling stops
        // before the balance changes.
        Screen.settle(10000, () -> signed.equals(text(coins, R.id.tvCoinCount)));
        assertEquals(signed, text(coins, R.id.tvCoinCount));
        // a second sign-in today is refused by the server
        coins.findViewById(R.id.imgSign).performClick();
        // The refusal arrives as text on the screen, so the test searches all shown texts for it
        // and not one view.
        Screen.settle(10000, () -> Screen.texts(coins).contains("今天已经签到过了"));
        assertTrue(Screen.texts(coins).toString(), Screen.texts(coins).contains("今天已经签到过了"));
        System.out.println("[coins after sign-in] " + Screen.texts(coins));
    }

    @Test
    public void bindPhoneBonusExchangeAndCouponList() {
        AikexueStartTest.launch();
        IntegralActivity coins = coins();
        // the bind-phone task offers its bonus to a bound phone; taking it adds 10 coins, once
        RecyclerView tasks = coins.findViewById(R.id.taskRecyclerView);
        // getChildAt counts laid-out rows, not adapter positions, so index 3 is the fourth task
        // only while all rows are on screen. The tall w400dp-h2000dp qualifier in the class config
        // keeps them all on screen.
        Button bonus = tasks.getChildAt(3).findViewById(R.id.btReceive);
        assertEquals("领取", bonus.getText().toString());
        float before = Float.parseFloat(text(coins, R.id.tvCoinCount));
        bonus.performClick();
        // An exact float comparison works here because whole coin counts such as 150 + 10 = 160
        // are exact in a float.
        Screen.settle(10000, () -> Float.parseFloat(text(coins, R.id.tvCoinCount)) == before + 10);
        assertEquals(before + 10, Float.parseFloat(text(coins, R.id.tvCoinCount)), 0.001);
        // taken: the task now reads as done
        Screen.settle(2000, () -> "已完成".equals(((Button) tasks.getChildAt(3).findViewById(R.id.btReceive)).getText().toString()));
        assertEquals("已完成", ((Button) tasks.getChildAt(3).findViewById(R.id.btReceive)).getText().toString());

        // the exchange list (no screen hosts it: here it sits on the coin screen, fed with its person)
        CoinExchangeFragment exchange = new CoinExchangeFragment();
        // commitNow attaches the fragment at once, so its view exists before setData and getView
        // below.
        coins.getSupportFragmentManager().beginTransaction().add(R.id.commonView, exchange).commitNow();
        // The fragment gets the person data that the coin screen already loaded, so its rows can
        // compare each offer's price with the balance.
        exchange.setData(coins.getGetInfoInGame().getData().getPerson());
        Screen.settle(2000, null);
        RecyclerView offers = exchange.getView().findViewById(R.id.recyclerView);
        // The stub offers four exchanges. The checks below use only the first two rows.
        assertEquals(4, offers.getAdapter().getItemCount());
        // 100 coins may be exchanged, 200 may not (u100 has 150 to 165 by now)
        Button for100 = offers.getChildAt(0).findViewById(R.id.btExchangeReceive);
        assertTrue(for100.isEnabled());
        assertTrue(!offers.getChildAt(1).findViewById(R.id.btExchangeReceive).isEnabled());
        for100.performClick();
        // The net change from the start is +10 for the bonus and -100 for the exchange. For
        // example 150 becomes 160 and then 60, which is before - 90.
        Screen.settle(10000, () -> Float.parseFloat(text(coins, R.id.tvCoinCount)) == before - 90);
        assertEquals(before - 90, Float.parseFloat(text(coins, R.id.tvCoinCount)), 0.001);
        assertTrue(Screen.texts(coins).toString(), Screen.texts(coins).contains("优惠劵兑换成功"));
        // once a day: the stale row still offers it, the server refuses
        for100.performClick();
        Screen.settle(10000, () -> Screen.texts(coins).contains("今天已经兑换过了"));
        assertTrue(Screen.texts(coins).toString(), Screen.texts(coins).contains("今天已经兑换过了"));
        // Feeding the person data again rebuilds the rows, and only then does the first row show
        // the daily-used label.
        exchange.setData(coins.getGetInfoInGame().getData().getPerson());
        Screen.settle(2000, null);
        assertEquals("今日已兑换", ((Button) offers.getChildAt(0).findViewById(R.id.btExchangeReceive)).getText().toString());

        // reopened: the records list the bonus and the exchange
        IntegralActivity again = coins();
        Screen.settle(10000, () -> Screen.texts(again).contains("兑换6元优惠券"));
        List<String> texts = Screen.texts(again);
        System.out.println("[coins reopened] " + texts);
        // The reopened screen must show the first screen's current balance, the bonus as "+10.00"
        // and the exchange as "-100.00", the two-decimal signed form the records use.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(text(coins, R.id.tvCoinCount), "绑定手机奖励", "+10.00", "兑换6元优惠券", "-100.00")));

        // the coupon shows in the coupon list
        AKXCouponActivity list = Robolectric.buildActivity(AKXCouponActivity.class,
                AKXCouponActivity.getAKXCouponIntent(again, AKXCouponActivity.NORMAL)).setup().get();
        // The 6-yuan coupon from the exchange shows in the coupon list as the price text "6.0".
        Screen.settle(10000, () -> Screen.texts(list).contains("6.0"));
        System.out.println("[coupons] " + Screen.texts(list));
        assertTrue(Screen.texts(list).toString(), Screen.texts(list).contains("6.0"));
    }

    @Test
    public void rechargeStaysUnpaid() {
        AikexueStartTest.launch();
        IntegralActivity coins = coins();
        // The recharge screen writes the balance inside a longer text, so the expected text is
        // built from the coin screen's value.
        String balance = "剩余" + text(coins, R.id.tvCoinCount) + "金币";
        coins.findViewById(R.id.btRec).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue. It is the one the
        // recharge button started.
        Intent next = shadowOf(coins).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), next.getComponent().getClassName());
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, next).setup().get();
        Screen.settle(10000, () -> Screen.texts(recharge).contains(balance));
        List<String> offers = Screen.texts(recharge);
        System.out.println("[recharge] " + offers);
        assertTrue(offers.toString(), offers.containsAll(java.util.Arrays.asList("60.00金币", "￥6", "6000.00金币", "￥600")));

        RecyclerView list = recharge.findViewById(R.id.recyclerView);
        // The first offer is the 6-yuan one. Its buy button opens the payment dialog fetched
        // below.
        list.getChildAt(0).findViewById(R.id.btBuy).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("[buy coins] " + Screen.texts(dialog.getWindow().getDecorView()));
        assertTrue(Screen.texts(dialog.getWindow().getDecorView()).contains("￥ 6.00"));
        // WeChat, chosen first, is not installed here
        dialog.findViewById(R.id.btConfirm).performClick();
        Screen.settle(10000, () -> Screen.texts(recharge).contains("请先安装微信客户端"));
        assertTrue(Screen.texts(recharge).toString(), Screen.texts(recharge).contains("请先安装微信客户端"));
        // Alipay: an order is made and goes to Alipay's SDK, which can't pay here
        list.getChildAt(0).findViewById(R.id.btBuy).performClick();
        dialog.findViewById(R.id.layoutZFB).performClick();
        dialog.findViewById(R.id.btConfirm).performClick();
        // The Alipay path first creates an order on the server and then hands it to the SDK, so it
        // gets a longer 30000 ms wait.
        Screen.settle(30000, () -> Screen.texts(recharge).contains("支付未完成"));
        System.out.println("[recharge after Alipay] " + Screen.texts(recharge));
        assertTrue(Screen.texts(recharge).toString(), Screen.texts(recharge).contains("支付未完成"));
        recharge.onRefresh();
        // onRefresh starts a reload. The wait ends once the refresh layout stops spinning, so the
        // check below sees fresh data.
        Screen.settle(10000, () -> !((android.support.v4.widget.SwipeRefreshLayout) recharge.findViewById(R.id.refreshLayout)).isRefreshing());
        // The balance text is unchanged after the reload, which shows that the unfinished order
        // added no coins.
        assertTrue(Screen.texts(recharge).toString(), Screen.texts(recharge).contains(balance));
    }
}
