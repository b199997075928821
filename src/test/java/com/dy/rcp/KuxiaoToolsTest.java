/*
 * Exercises the home screen's hidden developer tools against the stub server. Five downward swipes
 * open the server settings, whose probes gate the 确定 button; confirming stores the addresses and
 * restarts into MainActivity while a NoExit security manager catches the process exit. A long
 * press on the title lists the log files, and a long press there opens the share demo, whose
 * results come back as local broadcasts. WeChat answers are delivered through WeChatApp to the
 * WeChat callback screen. A lowered versionCode makes the update check offer the server's version.
 * Screen building is shared through app, home and next from KuxiaoAccountTest.
 */
package com.dy.rcp;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dy.kuxiao.wxapi.WXEntryActivity;
import com.dy.rcp.activity.CheckLogActivity;
import com.dy.rcp.activity.CheckLogDetailActivity;
import com.dy.rcp.activity.ConfigSettingActivity;
import com.dy.rcp.activity.MainActivity;
import com.dy.rcp.activity.ShareDemoActivity;
import com.dy.rcp.activity.StudentMainActivity;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sso.share.Share;
import com.dy.sso.share.ShareActivity2;
import com.dy.sso.share.ShareParams;
import com.dy.sso.util.ThirdPartyConstants;
import com.dy.test.NoExit;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;
import com.dy.test.WeChatApp;
import com.dy.test.shadows.RealTabHost;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static com.dy.rcp.KuxiaoAccountTest.app;
import static com.dy.rcp.KuxiaoAccountTest.home;
import static com.dy.rcp.KuxiaoAccountTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * P2's tools from its start: the server switch, the log viewer, sharing, the WeChat callback and the update check.
 */
@RunWith(ProgramTestRunner.Kuxiao.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {RealTabHost.class, RealTabHost.Spec.class})
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class KuxiaoToolsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once before any test, since probes, shares and the update check all reach
        // StubServer.BASE.
        StubServer.start();
    }

    /** A downward swipe on the screen, over the empty part of the 我 tab below its rows. */
    static void swipeDown(Activity a) {
        // The touches go to the decor view so they reach whatever view lies under the coordinates.
        View screen = a.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // Down at (360, 800) and up at (360, 1000) 50 ms later, a 200 px drag with no move events
        // between.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 360, 800, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 360, 1000, 0));
    }

    @Test
    public void fiveSwipesOpenTheServerSwitchWhichWritesTheSettingsAndRestartsP2() {
        ActivityController<StudentMainActivity> home = home(3);
        for (int i = 0; i < 4; i++) swipeDown(home.get());
        // peekNextStartedActivity leaves the queue untouched, so the fifth swipe's screen is still
        // found next.
        assertNull("four swipes open nothing", shadowOf(app()).peekNextStartedActivity());
        swipeDown(home.get());
        ConfigSettingActivity setting = next(ConfigSettingActivity.class).get();

        String base = StubServer.BASE;
        // Paired with values by index, eleven of each.
        int[] fields = {R.id.edt_srrel, R.id.edt_sso, R.id.edt_rcp, R.id.edt_ebs, R.id.edt_dms, R.id.edt_fs, R.id.edt_order,
                R.id.edt_imhs, R.id.edt_imsd, R.id.edt_host, R.id.edt_port};
        String[] values = {"kuxiao2", base + "sso", base + "rcp", base + "ebs", base + "dms", base + "fs", base + "order",
                base + "srvi", base + "imsd", "127.0.0.1", "18182"};
        // a preset fills the fields; its button reads the srrel it sets
        Screen.tap(setting, "aikexue2");
        assertEquals("aikexue2", ((EditText) setting.findViewById(R.id.edt_srrel)).getText().toString());
        for (int i = 0; i < fields.length; i++) ((EditText) setting.findViewById(fields[i])).setText(values[i]);
        // Nine marks, one per probed address; srrel and port have no mark.
        int[] marks = {R.id.img_sso, R.id.img_rcp, R.id.img_ebs, R.id.img_dms, R.id.img_fs, R.id.img_order, R.id.img_imhs,
                R.id.img_imsd, R.id.img_host};
        // a wrong order address: its probe fails, the others succeed, and 确定 stays off
        Screen.tap(setting, "测试");
        // The order field points at BASE + "order", which fails, so 8 of 9 marks show success and
        // the order mark shows ic_warning_red.
        assertTrue(Screen.settle(5000, () -> succeeded(setting, marks) == marks.length - 1
                && mark(setting, R.id.img_order) == R.drawable.ic_warning_red));
        Screen.tap(setting, "确定");
        // With a failed probe 确定 does nothing, and no toast has been shown earlier in this test.
        assertNull("确定 is off", ShadowToast.getLatestToast());
        ((EditText) setting.findViewById(R.id.edt_order)).setText(base + "rcp");
        Screen.tap(setting, "测试");
        assertTrue("every probe succeeds", Screen.settle(5000, () -> succeeded(setting, marks) == marks.length));
        SecurityManager before = System.getSecurityManager();
        // NoExit turns the process exit into a SecurityException, so confirming cannot stop the
        // test JVM.
        System.setSecurityManager(new NoExit());
        try {
            Screen.tap(setting, "确定");
            assertEquals("ok", ShadowToast.getTextOfLatestToast());
            // The exit comes after the "ok" toast; advancing 1000 ms runs it, and the catch checks
            // it was exit code 1.
            Screen.advance(1000);
        } catch (SecurityException exit) {
            assertEquals("exit 1", exit.getMessage());
        } finally {
            // Restores the previous manager even if the assertions failed.
            System.setSecurityManager(before);
        }
        // Entered as BASE + "rcp", the stored address gains a trailing slash.
        assertEquals(base + "rcp/", CConfigUtil.getRcp(app()));
        assertEquals(base + "sso/", CConfigUtil.getSso(app()));
        assertEquals(18182, CConfigUtil.getPort(app()));
        assertEquals("kuxiao2", CConfigUtil.getSrrel(app()));
        Intent restart = shadowOf(app()).getNextStartedActivity();
        // The restart goes to MainActivity.
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }

    /** The picture a mark of the server switch shows. */
    static int mark(Activity a, int id) {
        // getCreatedFromResId gives the drawable resource the mark was loaded from, which is how
        // success and warning are told apart.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** How many of the marks show success. */
    static int succeeded(Activity a, int[] marks) {
        int n = 0;
        // A mark counts as success when it shows ic_pay_selected.
        for (int m : marks) if (mark(a, m) == R.drawable.ic_pay_selected) n++;
        return n;
    }

    @Test
    public void aLongPressOnTheTitleListsTheLogsAndOpensOne() throws Exception {
        // The log folder files/_log_ is placed beside the external cache directory, under the same
        // parent.
        File dir = new File(app().getExternalCacheDir().getParentFile(), "files/_log_");
        dir.mkdirs();
        Files.write(new File(dir, "kuxiao.log").toPath(), "I/StudentMainActivity: start\n".getBytes(StandardCharsets.UTF_8));
        // A second file with another extension sits in the folder; only one entry is listed, and
        // it is the .log file.
        Files.write(new File(dir, "notes.txt").toPath(), "not a log".getBytes(StandardCharsets.UTF_8));
        ActivityController<StudentMainActivity> home = home(0);
        home.get().findViewById(R.id.tittleBarText).performLongClick();
        CheckLogActivity logs = next(CheckLogActivity.class).get();
        // Waits up to 3000 ms for the read-success toast before counting entries.
        Screen.settle(3000, () -> "读取成功！".equals(ShadowToast.getTextOfLatestToast()));
        ListView list = (ListView) logs.findViewById(R.id.check_log_listview);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        CheckLogDetailActivity detail = next(CheckLogDetailActivity.class).get();
        assertTrue(Screen.texts(detail).toString(), Screen.texts(detail).contains("I/StudentMainActivity: start"));
    }

    /** The share results that reach P2 as the local broadcast com.dy.share.action. */
    static List<Integer> shareResults() {
        final List<Integer> results = new ArrayList<>();
        // The receiver is registered with Share's filter, and a missing result extra reads as 0.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getIntExtra(Share.RESULT_KEY, 0));
            }
        }, Share.getBroadCastIntentFilter());
        return results;
    }

    @Test
    public void eachPlatformGoesToItsSdkAndTheResultReachesTheDemo() {
        ActivityController<StudentMainActivity> home = home(0);
        home.get().findViewById(R.id.tittleBarText).performLongClick();
        CheckLogActivity logs = next(CheckLogActivity.class).get();
        // The share demo is reached through a long press on the log screen's title view.
        logs.findViewById(R.id.ic_check_log_tv).performLongClick();
        ShareDemoActivity demo = next(ShareDemoActivity.class).get();
        ((EditText) demo.findViewById(R.id.edit_text)).setText("来酷校学习");
        ((EditText) demo.findViewById(R.id.et_share_webpage_url)).setText("http://localhost/course/101");

        ((RadioButton) demo.findViewById(R.id.radio_weixin)).setChecked(true);
        // Each platform is chosen with its radio button first; WeChat and Weibo report that their
        // clients are missing, and QQ reports the share as failed.
        KuxiaoAccountTest.button(demo, "分享文字").performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        ((RadioButton) demo.findViewById(R.id.radio_weibo)).setChecked(true);
        KuxiaoAccountTest.button(demo, "分享网页").performClick();
        assertEquals("微博客户端未安装", ShadowToast.getTextOfLatestToast());
        ((RadioButton) demo.findViewById(R.id.radio_qq)).setChecked(true);
        KuxiaoAccountTest.button(demo, "分享图片").performClick();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        // WeChat's answer to a share comes back through the callback and reaches the demo as a broadcast
        List<Integer> results = shareResults();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        WXEntryActivity entry = fromWeChat(resp);
        assertTrue(entry.isFinishing());
        // ERR_OK arrives as result 1 and the 分享成功 toast.
        assertEquals("[1]", results.toString());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theShareScreenHandsItsParamsToThePlatform() {
        ShareParams params = new ShareParams();
        params.setPlatformType(Share.PLATFORM_QQ);
        params.setShareType(Share.SHARE_IMAGE);
        params.setBitmapData(android.graphics.BitmapFactory.decodeResource(app().getResources(), R.drawable.default_portrait));
        // A QQ image share with a bitmap still fails here, and the screen finishes after its
        // toast.
        ShareActivity2 share = Robolectric.buildActivity(ShareActivity2.class, ShareActivity2.getShareIntent(app(), params)).setup().get();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
        // a text share without text is refused before any platform is asked
        ShadowToast.reset();
        ShareParams empty = new ShareParams();
        empty.setPlatformType(Share.PLATFORM_QQ);
        empty.setShareType(Share.SHARE_TEXT);
        share = Robolectric.buildActivity(ShareActivity2.class, ShareActivity2.getShareIntent(app(), empty)).setup().get();
        assertTrue(share.isFinishing());
        // A text share with no text finishes without asking a platform or showing a toast.
        assertNull(ShadowToast.getLatestToast());
    }

    /** Hands resp to P2's WeChat callback as the WeChat app does: an intent the WeChat SDK's channel builds. */
    static WXEntryActivity fromWeChat(BaseResp resp) {
        // Delivers resp as the WeChat app would, then builds the callback screen from the intent
        // that started it.
        WeChatApp.answer(app(), WXEntryActivity.class, resp);
        WXEntryActivity entry = next(WXEntryActivity.class).get();
        // Waits up to 5000 ms for the callback screen to finish, since it handles the answer and
        // closes itself.
        Screen.settle(5000, entry::isFinishing);
        return entry;
    }

    @Test
    public void weChatAnswersBecomeTheShareResultOrTheLoginStep() {
        List<Integer> results = shareResults();
        // Cancel arrives as result 2 and a failed send as 3, after ERR_OK's 1.
        int[] codes = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_SENT_FAILED};
        for (int code : codes) {
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = code;
            fromWeChat(resp);
        }
        assertEquals("[2, 3]", results.toString());

        // Points the "wechat" extra at the stub's token endpoint, so the login code is exchanged
        // with the stub server.
        CConfigUtil.setExtra("wechat", StubServer.BASE + "wx/sns/oauth2/access_token");
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = "wxcode1";
        WXEntryActivity entry = fromWeChat(auth);
        assertTrue(entry.isFinishing());
        // After the exchange the login request flag is set and the token data holds an access
        // token and an openid beginning with "o".
        assertTrue(ThirdPartyConstants.isWechatLoginRequest());
        assertNotNull(ThirdPartyConstants.getTpld().access_token);
        assertTrue(ThirdPartyConstants.getTpld().openid.startsWith("o"));
    }

    @Test
    public void theUpdateCheckOffersANewerVersionOnly() {
        home(0);
        Screen.settle(3000, null);
        // With the installed versionCode the server's version is not newer, so no dialog appears.
        assertNull("version 1 is up to date", ShadowDialog.getLatestDialog());

        // The installed versionCode is lowered to 0 on the package manager's shadow, and a new
        // home screen is built to check again.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 0;
        home(0);
        Screen.settle(5000, () -> ShadowDialog.getLatestDialog() != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertNotNull("the server's version 1 is newer than 0", offer);
        List<String> shown = Screen.texts(offer.getWindow().getDecorView());
        // The offer names the server's version, 1.0.
        assertTrue(shown.toString(), shown.contains("发现新版本 1.0"));
    }
}
