/*
 * Tests of u100's coupons against the stub server: the list from the user tab, the pickers that
 * return a coupon to a payment, and sharing a coupon with its receivers. It also holds the static
 * helpers that AikexueCouponClaimTest imports. next turns the activity a screen last started into
 * a live one, waitFor waits for a text and returns all shown texts, prices picks the coupon prices
 * out of them, and rows reaches inside a swipe list. The picker test binds a PayCaller to
 * HandleMsg so the coupon handed back is recorded, and it unbinds in a finally block.
 */
package com.dy.aikexue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aldeza.handle.action.HandleMsg;
import com.aldeza.handle.anno.Mark;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.view.SwipeRecyclerView;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.bean.CouponBean;
import com.dy.aikexue.csdk.bean.CouponBean.DataBean.CouponsBean;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.share.SelectShareActivity;
import com.dy.aikexue.src.module.share.activity.ShareCouponActivity;
import com.dy.aikexue.src.module.user.coupon.activity.AKXCouponActivity;
import com.dy.aikexue.src.module.user.coupon.activity.CouponActivity;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;
import com.dy.test.shadows.ShadowSoLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The seeded user u100's coupons: the list from the user tab, the pick for payment, the share of a coupon and
 * who received it.
 */
@RunWith(ProgramTestRunner.Aikexue.class)
@Config(application = LocalApp.class, shadows = ShadowSoLoader.class)
public class AikexueCouponTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started before the tests of this class. All coupon data and share records come from it.
        StubServer.start();
    }

    /** Builds the activity that {@code from} started last, as the system does. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the queued intent, so calling next twice takes
        // successive screens. The class check fails early when a different screen was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Waits until the screen shows {@code text}, its frames drawn as time goes; returns the screen's texts. */
    static List<String> waitFor(Activity activity, String text) {
        // Each check advances the clock by 20 ms, so delayed posts and frames run between polls,
        // for up to 10000 ms in all.
        Screen.settle(10000, () -> {
            Screen.advance(20);
            return Screen.texts(activity).contains(text);
        });
        List<String> texts = Screen.texts(activity);
        System.out.println("[" + activity.getClass().getSimpleName() + "] " + texts);
        // Asserting after settling makes a timeout fail with the full list of shown texts as the
        // message.
        assertTrue(texts.toString(), texts.contains(text));
        return texts;
    }

    /** The coupon prices a screen shows, in order ("5.0"). */
    static List<String> prices(List<String> texts) {
        List<String> prices = new ArrayList<>();
        // The match needs digits, a dot and exactly one digit, so "5.0" and "12.0" count while
        // "+10.00", "6元" and "2人" do not. Order follows the screen.
        for (String t : texts) if (t.matches("\\d+\\.\\d")) prices.add(t);
        return prices;
    }

    static RecyclerView rows(Activity activity, int listId) {
        View list = activity.findViewById(listId);
        // The id names a SwipeRecyclerView wrapper, and its inner RecyclerView holds the rows. Any
        // other view type makes the cast throw.
        return ((SwipeRecyclerView) list).getRecyclerView();
    }

    /** The payment screen's part: it takes the coupon the select mode hands back. */
    public static class PayCaller {
        /**
         * Holds picks in arrival order, so index 0 is the first picker's choice and index 1 the
         * second's.
         */
        final List<CouponsBean> picked = new ArrayList<>();

        /**
         * The picker's choice reaches this method as a message that HandleMsg delivers by this
         * mark, as the picks below show.
         */
        @Mark("SELECT_COUPON2017.07.25")
        public void select(CouponsBean coupon) {
            picked.add(coupon);
        }
    }

    @Test
    public void userTabListsTheCouponsValidFirstWithoutTheUsedOnes() {
        AppCompatActivity main = AikexueLoginTest.launchAs("u100", "小明妈妈");
        AikexueStartTest.showTab(main, R.id.tab4, "user", "我的优惠券");
        main.findViewById(R.id.rl_user_coupon).performClick();
        AKXCouponActivity coupons = next(main, AKXCouponActivity.class);
        // Waiting for the last price makes sure the whole list has drawn before the order is
        // checked.
        List<String> texts = waitFor(coupons, "8.0");
        // c1 (valid) before c3 (expired, though newer); c2 is used and not shown
        assertEquals(Arrays.asList("5.0", "8.0"), prices(texts));
    }

    @Test
    public void selectModeHandsTheChosenCouponBackToThePayment() {
        AppCompatActivity main = AikexueLoginTest.launchAs("u100", "小明妈妈");
        // what the payment screen holds: all the user's coupons
        List<CouponsBean> mine = new ArrayList<>();
        // The user's whole coupon list is fetched straight from the API with the current token.
        // The picker gets it as input, as a payment screen would pass it.
        HttpDataGet<CouponBean> get = AKXApiServer.api().listMyCoupon("0", "0", SSO.getToken());
        get.register(new ObserverAdapter<CouponBean>() {
            @Override
            public void onNext(CouponBean bean) {
                mine.addAll(bean.getData().getCoupons());
            }
        });
        get.execute();
        // The stub holds three coupons for u100, so the wait ends once all of them are in.
        Screen.settle(10000, () -> mine.size() == 3);
        PayCaller pay = new PayCaller();
        // Binding before the picker opens lets select receive its reply. The finally block unbinds
        // it so later tests get no stale picks.
        HandleMsg.bind(pay);
        try {
            // the payment's coupon picker: only the spendable one is offered
            Activity picker = Robolectric.buildActivity(AKXCouponActivity.class,
                    AKXCouponActivity.getAKXPayCouponIntent(main, AKXCouponActivity.PAY, mine, null)).setup().get();
            List<String> texts = waitFor(picker, "5.0");
            assertTrue(texts.toString(), texts.contains("优惠券选择"));
            assertEquals(Collections.singletonList("5.0"), prices(texts));
            // Tapping the single offered row hands c1 back at once and closes the picker.
            rows(picker, R.id.recyclerview_coupon_list).getChildAt(0).performClick();
            assertEquals("c1", pay.picked.get(0).get_id());
            assertTrue(picker.isFinishing());

            // the newer picker, with c1 already chosen: a tap on it takes the choice back (an empty coupon)
            CouponActivity newer = Robolectric.buildActivity(CouponActivity.class,
                    CouponActivity.getJumpIntent(main, new ArrayList<>(mine.subList(0, 1)), mine.get(0))).setup().get();
            waitFor(newer, "5.0");
            View row = rows(newer, R.id.dataRecyclerView).getChildAt(0);
            assertEquals(View.VISIBLE, row.findViewById(R.id.img_coupon_arrow).getVisibility());
            row.performClick();
            // The deselection arrives as a coupon with a null id, the second entry in picked.
            assertEquals(null, pay.picked.get(1).get_id());
            assertTrue(newer.isFinishing());
        } finally {
            HandleMsg.unbind(pay);
        }
    }

    @Test
    public void aSharedCouponLinksToItsReceivePageAndListsWhoReceivedIt() {
        AppCompatActivity main = AikexueLoginTest.launchAs("u100", "小明妈妈");
        CouponActivity list = Robolectric.buildActivity(CouponActivity.class,
                CouponActivity.getJumpIntent(main, CouponActivity.TYPE_COU_LIST)).setup().get();
        List<String> texts = waitFor(list, "5.0");
        assertEquals(Collections.singletonList("5.0"), prices(texts));
        // The share icon sits inside the row, so the click goes to that view and not to the row.
        rows(list, R.id.dataRecyclerView).getChildAt(0).findViewById(R.id.imgShare).performClick();

        ShareCouponActivity share = next(list, ShareCouponActivity.class);
        // who received u100's shared coupons: u101 used it, u102 not yet; 6 yuan for each use
        texts = waitFor(share, "2人");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("139****002", "已获得", "139****003", "等待下单", "6元")));

        share.findViewById(R.id.btSend).performClick();
        // Peeking leaves the intent queued, so next below still builds the share chooser from it.
        Intent shareIntent = shadowOf(share).peekNextStartedActivity();
        // The link joins the stub's base address, the receive path with coupon c1 and the sharer's
        // id oid=u100.
        String link = StubServer.BASE + "akxm/share/page/receive/c1?oid=u100";
        assertEquals(link, shareIntent.getStringExtra("url"));
        SelectShareActivity select = next(share, SelectShareActivity.class);
        // The chooser needs time to settle before its options respond to clicks.
        Screen.advance(1000);
        select.findViewById(R.id.layout1).performClick();
        waitFor(select, "请先安装微信");
        select.findViewById(R.id.layout3).performClick();
        waitFor(select, "未找到可以分享的应用：SINA");
        // The share attempt is logged under the tag ShareAction, starting with the platform, the
        // link and the share text, and this is how the sent link is checked when no app can
        // receive it.
        assertTrue(ShadowLog.getLogsForTag("ShareAction").stream().anyMatch(l -> l.msg.startsWith("SINA " + link + " 快来领6元优惠券")));
    }
}
