package com.dy.aikexue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldeza.handle.action.HandleMsg;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.csdk.sso.impl.db.LIDB;
import com.dy.aikexue.csdk.sso.impl.db.LUDB;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.home.activity.AKXMainActivity;
import com.dy.aikexue.src.module.user.activity.AccountAuthActivity;
import com.dy.aikexue.src.module.user.activity.AccountSecurityActivity;
import com.dy.aikexue.src.module.user.activity.ChangeAccountActivity;
import com.dy.aikexue.src.module.user.activity.ModifyAccountActivity;
import com.dy.aikexue.src.module.user.activity.UserInfoActivity;
import com.dy.aikexue.wxapi.WXEntryActivity;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;
import com.dy.test.WeChatApp;
import com.dy.test.shadows.ShadowSoLoader;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * P1's accounts from the user tab of a new install (a device user from createAuto): SMS login, password login and
 * password change, binding a phone, WeChat login, and what the account security screen shows. The
 * stand-in server holds u100 (phone 13800000001) and u103 (account xiaohong, password abc123, phone 13800000002).
 */
@RunWith(ProgramTestRunner.Aikexue.class)
@Config(application = LocalApp.class, shadows = ShadowSoLoader.class, qualifiers = "w400dp-h1200dp")
public class AikexueAccountTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * Each test ends as its process would: the singletons of the sign-in (its databases too), of the snackbars and of the
     * message bus (the screens still bound to it) go, so the next test starts as a new install; each signs a different
     * user in.
     */
    @After
    public void processEnds() throws Exception {
        endProcess();
    }

    static void endProcess() throws Exception {
        String[][] singletons = {{SSO.class.getName(), "mSSO"}, {LUDB.class.getName(), "mDB"}, {LIDB.class.getName(), "mDB"},
                {"android.support.design.widget.SnackbarManager", "snackbarManager"}};
        for (String[] s : singletons) {
            java.lang.reflect.Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        java.lang.reflect.Field bound = HandleMsg.class.getDeclaredField("sBound");
        bound.setAccessible(true);
        ((List<?>) bound.get(null)).clear();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The shown user tab's page. */
    static View userTab(AppCompatActivity main) {
        AikexueStartTest.showTab(main, R.id.tab4, "user", SSO.getNickName());
        ViewPager pager = main.findViewById(R.id.viewPager);
        Fragment user = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return user.getView();
    }

    /** The screen P1 opened last, set up. */
    static <T extends Activity> ActivityController<T> next(Class<T> type) {
        android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Waits until the screen shows text (a snackbar's too). */
    static boolean shows(Activity screen, String text) {
        return Screen.settle(10000, () -> Screen.texts(screen).contains(text));
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The user tab's 更换账号 as a user with nothing bound taps it: a warning first, then the SMS login screen. */
    static ActivityController<ChangeAccountActivity> changeAccount(AppCompatActivity main) {
        View tab = userTab(main);
        tab.findViewById(R.id.btn_user_replace_account).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(Screen.texts(warning.getWindow().getDecorView()).contains("当前账号未绑定微信或手机,更换账号会使当前游戏数据丢失。"));
        warning.dismiss();
        tab.findViewById(R.id.btn_user_replace_account).performClick();
        return next(ChangeAccountActivity.class);
    }

    /** Sends a code to phone from the screen; returns the code the phone got. */
    static String sendCode(Activity screen, String phone) {
        type(screen, R.id.edUsr, phone);
        StubServer.SMS_CODES.remove(phone);
        screen.findViewById(R.id.tvGet).performClick();
        assertTrue(Screen.texts(screen).toString(), shows(screen, "验证码发送成功"));
        return StubServer.SMS_CODES.get(phone);
    }

    /** The next main screen (the login opens it) shows the user's name on its user tab. */
    static void mainShows(String nickName) {
        Screen.settle(10000, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        AppCompatActivity main = next(AKXMainActivity.class).get();
        List<String> user = Screen.texts(userTab(main));
        assertTrue(user.toString(), user.contains(nickName));
    }

    @Test
    public void smsLoginSwitchesTheDeviceToThePhonesUser() {
        AppCompatActivity main = AikexueStartTest.launch();
        Screen.settle(10000, SSO::isLogin);
        ChangeAccountActivity login = changeAccount(main).get();

        // the phone number is checked before any code is sent
        login.findViewById(R.id.tvGet).performClick();
        assertTrue(shows(login, "手机号不能为空"));
        type(login, R.id.edUsr, "1380000");
        login.findViewById(R.id.tvGet).performClick();
        assertTrue(shows(login, "请输入正确的手机号"));

        // a code is sent: the send time is kept and the button counts down
        long before = System.currentTimeMillis();
        String code = sendCode(login, "13800000001");
        assertTrue(app().getSharedPreferences("phoneCode", 0).getLong("code", 0) >= before);
        assertFalse(login.findViewById(R.id.tvGet).isEnabled());
        Screen.settle(3000, () -> text(login, R.id.tvGet).matches("5\\d"));
        assertTrue(text(login, R.id.tvGet), text(login, R.id.tvGet).matches("5\\d"));

        // a code of another length, then a wrong code, are refused
        type(login, R.id.edCode, "12345");
        login.findViewById(R.id.imgSwitch).performClick();
        assertTrue(shows(login, "请输入6位数验证码"));
        type(login, R.id.edCode, code.startsWith("0") ? "1" + code.substring(1) : "0" + code.substring(1));
        login.findViewById(R.id.imgSwitch).performClick();
        assertTrue(shows(login, "验证码错误"));
        assertTrue(SSO.getUid().startsWith("auto"));

        // the right code: u100 is the device's user now, stored for the next start
        type(login, R.id.edCode, code);
        login.findViewById(R.id.imgSwitch).performClick();
        Screen.settle(10000, () -> "u100".equals(SSO.getUid()));
        assertEquals("u100", SSO.getUid());
        assertEquals("u100", LUDB.getDB(app(), "local").getLoginUID());
        assertEquals("小明妈妈", LIDB.getDB(app(), "local").getUsrInfo("u100").getUsr().getAttrs().getBasic().getNickName());
        mainShows("小明妈妈");
    }

    @Test
    public void aTurnedLoginScreenShowsOneForm() {
        ActivityController<ChangeAccountActivity> turned = Robolectric.buildActivity(ChangeAccountActivity.class,
                ChangeAccountActivity.getJumpIntent(app(), "login", true)).setup();
        turned.recreate();
        Screen.settle(1000, null);
        List<String> texts = Screen.texts(turned.get());
        assertEquals(texts.toString(), 1, java.util.Collections.frequency(texts, "获取验证码"));
    }

    @Test
    public void theCountdownGoesOnWithinAMinuteOfASend() {
        app().getSharedPreferences("phoneCode", 0).edit().putLong("code", System.currentTimeMillis() - 30_000).commit();
        ChangeAccountActivity login = Robolectric.buildActivity(ChangeAccountActivity.class,
                ChangeAccountActivity.getJumpIntent(app(), "login", true)).setup().get();
        Screen.settle(3000, () -> text(login, R.id.tvGet).matches("[23]\\d"));
        assertTrue(text(login, R.id.tvGet), text(login, R.id.tvGet).matches("[23]\\d"));
        assertFalse(login.findViewById(R.id.tvGet).isEnabled());

        app().getSharedPreferences("phoneCode", 0).edit().putLong("code", System.currentTimeMillis() - 61_000).commit();
        ChangeAccountActivity later = Robolectric.buildActivity(ChangeAccountActivity.class,
                ChangeAccountActivity.getJumpIntent(app(), "login", true)).setup().get();
        assertEquals("获取验证码", text(later, R.id.tvGet));
        assertTrue(later.findViewById(R.id.tvGet).isEnabled());
    }

    @Test
    public void aCodeIsSentToAVirtualCarriersNumber() {
        ChangeAccountActivity login = Robolectric.buildActivity(ChangeAccountActivity.class,
                ChangeAccountActivity.getJumpIntent(app(), "login", true)).setup().get();
        // a number of China Telecom's virtual carriers (170) is a right number: its code is sent
        assertEquals(6, sendCode(login, "17000000001").length());
    }

    @Test
    public void passwordLoginThenANewPasswordFromAccountSecurity() {
        AppCompatActivity main = AikexueStartTest.launch();
        Screen.settle(10000, SSO::isLogin);
        ChangeAccountActivity sms = changeAccount(main).get();
        sms.findViewById(R.id.tvType).performClick();
        ChangeAccountActivity login = next(ChangeAccountActivity.class).get();
        assertEquals("密码", text(login, R.id.tvCode));

        type(login, R.id.edUsr, "xiaohong");
        type(login, R.id.edCode, "abc");
        login.findViewById(R.id.imgSwitch).performClick();
        assertTrue(shows(login, "密码不能少于6个字符"));
        type(login, R.id.edCode, "abcdefghijklmnopq");
        login.findViewById(R.id.imgSwitch).performClick();
        assertTrue(shows(login, "密码不能多于16个字符"));
        type(login, R.id.edCode, "abc999");
        login.findViewById(R.id.imgSwitch).performClick();
        assertTrue(shows(login, "账号或密码错误"));
        type(login, R.id.edCode, "abc123");
        login.findViewById(R.id.imgSwitch).performClick();
        Screen.settle(10000, () -> "u103".equals(SSO.getUid()));
        assertEquals("u103", SSO.getUid());
        AppCompatActivity home = next(AKXMainActivity.class).get();

        // account security shows u103's phone, and changes the password: the old one must be right (code 10)
        userTab(home).findViewById(R.id.rl_user_phone).performClick();
        AccountSecurityActivity security = next(AccountSecurityActivity.class).get();
        assertEquals("13800000002", text(security, R.id.tvPhone));
        assertFalse(security.findViewById(R.id.rlPhone).isEnabled());
        security.findViewById(R.id.rlPwd).performClick();
        ModifyAccountActivity modify = next(ModifyAccountActivity.class).get();
        type(modify, R.id.edOldPwd, "abc999");
        type(modify, R.id.edNewPwd, "xyz7890");
        type(modify, R.id.edNewPwdConfirm, "xyz7891");
        modify.findViewById(R.id.btSubmit).performClick();
        assertTrue(shows(modify, "确认密码和新密码不相同"));
        type(modify, R.id.edNewPwdConfirm, "xyz7890");
        modify.findViewById(R.id.btSubmit).performClick();
        assertTrue(shows(modify, "旧密码错误"));
        type(modify, R.id.edOldPwd, "abc123");
        modify.findViewById(R.id.btSubmit).performClick();
        assertTrue(shows(modify, "修改密码成功"));
        Screen.advance(1000);
        assertTrue(modify.isFinishing());
        assertEquals("xyz7890", LIDB.getDB(app(), "local").getUsrInfo("u103").getUsr().getPwd());

        // afterwards the old password is refused and the new one logs in
        ChangeAccountActivity again = Robolectric.buildActivity(ChangeAccountActivity.class,
                ChangeAccountActivity.getJumpIntent(app(), "accountLogin", true)).setup().get();
        type(again, R.id.edUsr, "13800000002");
        type(again, R.id.edCode, "abc123");
        again.findViewById(R.id.imgSwitch).performClick();
        assertTrue(shows(again, "账号或密码错误"));
        type(again, R.id.edCode, "xyz7890");
        again.findViewById(R.id.imgSwitch).performClick();
        mainShows("小红爸爸");
    }

    @Test
    public void theDeviceUserBindsAPhoneFromTheUserTab() {
        AppCompatActivity main = AikexueStartTest.launch();
        Screen.settle(10000, SSO::isLogin);
        String uid = SSO.getUid();
        userTab(main).findViewById(R.id.ll_pay_bind_phone_tip).performClick();
        ChangeAccountActivity bind = next(ChangeAccountActivity.class).get();
        assertEquals(View.GONE, bind.findViewById(R.id.tvSwitch).getVisibility());

        // a phone another user has is refused (code 3) and the button can be tapped again
        type(bind, R.id.edUsr, "13800000002");
        bind.findViewById(R.id.tvGet).performClick();
        assertTrue(shows(bind, "手机已注册或被绑定"));
        assertTrue(bind.findViewById(R.id.tvGet).isEnabled());

        String code = sendCode(bind, "13900000009");
        type(bind, R.id.edCode, code.startsWith("0") ? "1" + code.substring(1) : "0" + code.substring(1));
        bind.findViewById(R.id.imgSwitch).performClick();
        assertTrue(shows(bind, "验证码错误"));
        type(bind, R.id.edCode, code);
        bind.findViewById(R.id.imgSwitch).performClick();
        assertTrue(shows(bind, "绑定手机成功"));
        assertTrue(bind.isFinishing());
        assertEquals(uid, SSO.getUid());
        assertTrue(SSO.getUsrData().isBindPhone());
        assertEquals("13900000009", LIDB.getDB(app(), "local").getUsrInfo(uid).getUsr().getAttrs().getPrivated().getPhone());

        // the user tab no longer warns before changing account, and account security shows the phone
        ShadowDialog.reset();
        View tab = userTab(main);
        tab.findViewById(R.id.btn_user_replace_account).performClick();
        assertEquals(null, ShadowDialog.getLatestDialog());
        next(ChangeAccountActivity.class);
        tab.findViewById(R.id.rl_user_phone).performClick();
        assertEquals("13900000009", text(next(AccountSecurityActivity.class).get(), R.id.tvPhone));
    }

    /** Hands resp to P1's WeChat callback as the WeChat app does: an intent the WeChat SDK's channel builds. */
    static void fromWeChat(BaseResp resp) {
        WeChatApp.answer(app(), WXEntryActivity.class, resp);
        WXEntryActivity entry = next(WXEntryActivity.class).get();
        Screen.settle(5000, entry::isFinishing);
    }

    static SendAuth.Resp authorized(String code) {
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = code;
        return auth;
    }

    @Test
    public void weChatSignsInItsUser() {
        AppCompatActivity main = AikexueStartTest.launch();
        Screen.settle(10000, SSO::isLogin);
        ActivityController<ChangeAccountActivity> sms = changeAccount(main);
        ChangeAccountActivity login = sms.get();
        // WeChat is not installed here
        login.findViewById(R.id.imgWX).performClick();
        assertTrue(Screen.texts(login).toString(), shows(login, "请先安装微信客户端"));
        // WeChat answers the sign-in: the code gives an openid (the stand-in's OAuth), which no user has yet
        fromWeChat(authorized("wxcode-1"));
        Screen.settle(10000, () -> SSO.getUsrData().isBindWx());
        assertTrue(SSO.getUsrData().isBindWx());
        assertEquals("微信用户", SSO.getNickName());
        String weChatUser = SSO.getUid();
        mainShows("微信用户");
        sms.pause().stop().destroy();

        // a user bound to WeChat only: account security shows no phone and changes account without a warning
        AccountSecurityActivity security = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        assertEquals("未绑定", text(security, R.id.tvPhone));
        security.findViewById(R.id.rlSwitch).performClick();
        ChangeAccountActivity again = next(ChangeAccountActivity.class).get();

        // the user info's phone row opens the bind screen, where a phone is bound with the code sent to it
        ActivityController<UserInfoActivity> infoScreen = Robolectric.buildActivity(UserInfoActivity.class).setup();
        UserInfoActivity info = infoScreen.get();
        assertEquals("未绑定", text(info, R.id.tvPhone));
        info.findViewById(R.id.phoneLayout).performClick();
        AccountAuthActivity auth = next(AccountAuthActivity.class).get();
        type(auth, R.id.edCode, sendCode(auth, "13900000010"));
        auth.findViewById(R.id.imgSwitch).performClick();
        assertTrue(shows(auth, "绑定手机成功"));
        infoScreen.pause().resume();
        assertEquals("13900000010", text(info, R.id.tvPhone));
        // its other tab logs in, by code or, switched in place, by password
        AccountAuthActivity change = Robolectric.buildActivity(AccountAuthActivity.class,
                AccountAuthActivity.getJumpIntent(app(), AccountAuthActivity.TYPE_SELECT_LOGIN, true)).setup().get();
        assertEquals("验证码", text(change, R.id.tvCode));
        change.findViewById(R.id.tvType).performClick();
        Screen.advance(0);
        assertEquals("密码", text(change, R.id.tvCode));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // the same WeChat signs in to the same user again
        again.findViewById(R.id.imgWX).performClick();
        fromWeChat(authorized("wxcode-1"));
        mainShows("微信用户");
        assertEquals(weChatUser, SSO.getUid());
    }
}
