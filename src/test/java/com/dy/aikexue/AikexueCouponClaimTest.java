/*
 * Tests u100's sibling user u101 claiming coupons by typed code, by a QR result and from coupon
 * notices, all against the stub server. It logs in through AikexueLoginTest.launchAs and borrows
 * next, waitFor, prices and rows from AikexueCouponTest, so each step clicks a control, waits for
 * the server's message text and then checks the list of prices. The first test chains screens:
 * user tab, coupon list, exchange screen, scanner. The second opens the notice screens directly by
 * intent and watches claimed notices leave the lists.
 */
package com.dy.aikexue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.user.coupon.activity.AKXCouponActivity;
import com.dy.aikexue.src.module.user.coupon.activity.AKXCouponExchangeActivity;
import com.dy.aikexue.src.module.user.coupon.activity.CouponActivity;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;
import com.dy.test.shadows.ShadowSoLoader;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static com.dy.aikexue.AikexueCouponTest.next;
import static com.dy.aikexue.AikexueCouponTest.prices;
import static com.dy.aikexue.AikexueCouponTest.rows;
import static com.dy.aikexue.AikexueCouponTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The seeded user u101 claims coupons: by code, by QR scan, from the coupon notices.
 */
@RunWith(ProgramTestRunner.Aikexue.class)
@Config(application = LocalApp.class, shadows = ShadowSoLoader.class)
public class AikexueCouponClaimTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started before the tests of this class, since every claim and list here is answered by
        // the stub server.
        StubServer.start();
    }

    /**
     * Types the code, presses exchange and waits for the expected message. waitFor fails the test
     * if that message never shows, and the screen's texts are returned.
     */
    private static List<String> exchange(Activity exchange, String code, String message) {
        ((EditText) exchange.findViewById(R.id.ed_couponNum)).setText(code);
        exchange.findViewById(R.id.bt_exchCoupon).performClick();
        return waitFor(exchange, message);
    }

    @Test
    public void aCodeTypedOrScannedIsClaimedOnceAndJoinsTheList() {
        AppCompatActivity main = AikexueLoginTest.launchAs("u101", "乐乐爸爸");
        AikexueStartTest.showTab(main, R.id.tab4, "user", "我的优惠券");
        main.findViewById(R.id.rl_user_coupon).performClick();
        AKXCouponActivity list = next(main, AKXCouponActivity.class);
        list.findViewById(R.id.btn_coupon_exchange).performClick();
        AKXCouponExchangeActivity exchange = next(list, AKXCouponExchangeActivity.class);
        // The empty code and an unknown code each produce their own message, while the exchange
        // screen stays open for the next try.
        exchange(exchange, "", "输入的号码不能为空哦");
        exchange(exchange, "NOPE1", "优惠券号码无效");
        // The padded " AKX 2017" claims the coupon that the plain "AKX2017" is later refused as
        // already claimed, so the spaces do not change which code is sent.
        exchange(exchange, " AKX 2017", "兑换优惠券成功");
        // The screen closes itself a short while after a successful claim, so one second of time
        // passes before the check.
        Screen.advance(1000);
        assertTrue(exchange.isFinishing());
        // Back on the list, the newly claimed 12-yuan coupon shows up.
        waitFor(list, "12.0");

        list.findViewById(R.id.btn_coupon_exchange).performClick();
        exchange = next(list, AKXCouponExchangeActivity.class);
        exchange(exchange, "AKX2017", "您已经领取过该优惠券哦");
        exchange.findViewById(R.id.bt_scanQRCode).performClick();
        // peek leaves the intent queued, and its intent is used twice: once to build the scanner
        // and once to route the result back.
        ShadowActivity.IntentForResult scan = shadowOf(exchange).peekNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // the served scanner's screen opens; what it reads goes back as its result
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        waitFor(scanner, "Place a barcode inside the viewfinder rectangle to scan it.");
        // The scanned text goes back as a result under the scanner library's result key, as a real
        // scan would deliver it.
        shadowOf(exchange).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "OLD2016"));
        waitFor(exchange, "您兑换的优惠券已经过期");
        // the claimed coupons join the end of the shown list
        RecyclerView rows = rows(list, R.id.recyclerview_coupon_list);
        // Scrolling to the last position lays out the final rows, so their prices are among the
        // screen's texts.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        List<String> prices = prices(waitFor(list, "3.0"));
        // The last two prices are the two claims of this test, in claim order.
        assertEquals(Arrays.asList("12.0", "3.0"), prices.subList(prices.size() - 2, prices.size()));
    }

    @Test
    public void aCouponNoticeIsClaimedIntoTheList() {
        AppCompatActivity main = AikexueLoginTest.launchAs("u101", "乐乐爸爸");
        // the newer notice list: both unread coupon notices (n3 is a system notice)
        CouponActivity notices = Robolectric.buildActivity(CouponActivity.class,
                CouponActivity.getJumpIntent(main, CouponActivity.TYPE_NOTICE)).setup().get();
        // The list waits on a notice title, and its prices come in shown order.
        List<String> texts = waitFor(notices, "新年8元优惠券");
        assertEquals(Arrays.asList("8.0", "6.0"), prices(texts));
        // Tapping the second row claims the 6-yuan notice, and it leaves the list, so only the
        // 8-yuan one remains.
        rows(notices, R.id.dataRecyclerView).getChildAt(1).performClick();
        texts = waitFor(notices, "领取成功");
        assertEquals(Arrays.asList("8.0"), prices(texts));

        // the coupon notices as the message centre and a push open them: n1 is read now
        Activity fromNotice = Robolectric.buildActivity(AKXCouponActivity.class,
                AKXCouponActivity.getAKXCouponIntent(main, AKXCouponActivity.FROM_NOTICE)).setup().get();
        texts = waitFor(fromNotice, "8.0");
        assertEquals(Arrays.asList("8.0"), prices(texts));
        // Tapping the one remaining row claims the 8-yuan coupon from this entry point too.
        rows(fromNotice, R.id.recyclerview_coupon_list).getChildAt(0).performClick();
        waitFor(fromNotice, "领取优惠券成功，你可以购买实验使用它哦");

        // Built with no extras, this is the plain list of the user's own coupons, which now holds
        // both claimed ones.
        Activity mine = Robolectric.buildActivity(AKXCouponActivity.class).setup().get();
        texts = waitFor(mine, "6.0");
        assertTrue(texts.toString(), prices(texts).containsAll(Arrays.asList("8.0", "6.0")));
        Activity none = Robolectric.buildActivity(CouponActivity.class,
                CouponActivity.getJumpIntent(main, CouponActivity.TYPE_NOTICE)).setup().get();
        // No text can be waited for on an empty list, so a fixed settle of up to 3000 ms comes
        // first and the count of prices must be zero.
        Screen.settle(3000, null);
        assertEquals(0, prices(Screen.texts(none)).size());
    }
}
