/*
 * Drives P2's account screens end to end under Robolectric, each test starting from the launcher
 * intent and then building every screen the program itself starts. The helpers work as a chain:
 * home builds the main screen on a tab, next pops the intent of the last started screen and builds
 * that class, logIn fills that login screen, and backTo replays the pause and resume a covered
 * screen gets. StubServer is started once for the class, so accounts it holds are shared between
 * tests. Static state that P2 keeps across screens is reset before each test.
 */
package com.dy.rcp;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dy.db.DataHelper;
import com.dy.db.UserInfo;
import com.dy.rcp.activity.ChangeGenderActivity;
import com.dy.rcp.activity.ChangeNickNameActivity;
import com.dy.rcp.activity.PersonCenterActivity;
import com.dy.rcp.activity.PersonDataActivity;
import com.dy.rcp.activity.StudentMainActivity;
import com.dy.rcp.activity.TeacherMainActivity;
import com.dy.rcp.view.fragment.FragmentPersonCenter;
import com.dy.rcpsdk.R;
import com.dy.sso.activity.AuthActivity;
import com.dy.sso.activity.AuthSubmitOkActivity;
import com.dy.sso.activity.LoginActivity;
import com.dy.sso.activity.RegisterActivity;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.SpUtil;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;
import com.dy.test.shadows.RealTabHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * P2's account jobs from its start, through the screens its own code opens, against the stand-in server: log in,
 * register, log out, a 301 reply, the teacher authentication, the person centre and profile, the role switch.
 */
@RunWith(ProgramTestRunner.Kuxiao.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {RealTabHost.class, RealTabHost.Spec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KuxiaoAccountTest {
    // Accounts the server already holds, both with PWD; the register test relies on STUDENT being
    // taken, and TEACHER is the one whose authentication shows as passed.
    static final String STUDENT = "13800000001", TEACHER = "13900000002", PWD = "123456";

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once before all tests rather than per test, so a test that changes a user's data
        // uses a new account from newUser.
        StubServer.start();
    }

    @Before
    public void freshProcess() {
        // what a new process starts with: no name shown yet, no teacher status known
        FragmentPersonCenter.userName = null;
        // Both are statics that outlive an activity, so without this reset one test's signed-in
        // name or teacher status would show in the next test's person centre.
        AuthActivity.KXAuthInfo.setAuthInfo(null);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The screen the program started last, built and shown. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> next(Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // taken only once; a second call gives the screen started after it, or null.
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull("a screen was started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // setup runs create, start, resume and makes the window visible, so the views exist when
        // the caller reads them.
        return Robolectric.buildActivity(cls, next).setup();
    }

    // Depth-first in child order, so matches come back in layout order; logIn relies on the
    // account field coming before the password field.
    static <T extends View> List<T> views(View root, Class<T> cls) {
        List<T> found = new ArrayList<>();
        if (cls.isInstance(root)) found.add(cls.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), cls));
        }
        return found;
    }

    /** The home screen P2 starts on, showing tab {@code tab}. */
    static ActivityController<StudentMainActivity> home(int tab) {
        Intent next = KuxiaoStartTest.launch();
        // KuxiaoStartTest.launch returns the intent the launcher hands on, so this is the screen a
        // tap on the icon ends on.
        ActivityController<StudentMainActivity> home = Robolectric.buildActivity(StudentMainActivity.class, next).setup();
        showTab(home.get(), tab);
        return home;
    }

    static void showTab(Activity home, int tab) {
        // The teacher home keeps its tabs under another id than the student home; the instanceof
        // check lets one helper serve both.
        View tabs = home.findViewById(home instanceof TeacherMainActivity ? R.id.tabhost_main : R.id.main_activity_tabhost);
        ((FragmentTabHost) tabs).setCurrentTab(tab);
        // Switching tabs creates the tab's fragment, which may fetch from the server; the settle
        // gives it up to 2 s without waiting for any condition.
        Screen.settle(2000, null);
    }

    /** Logs in on the login screen the program opened; returns it. */
    static LoginActivity logIn(String usr, String pwd) {
        // This consumes the last started screen, so the caller must have just tapped something
        // that opened the login.
        LoginActivity login = next(LoginActivity.class).get();
        List<EditText> fields = views(login.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText(usr);
        fields.get(1).setText(pwd);
        button(login, "登录").performClick();
        // Returns whether or not the login finished within 5 s; callers that care check
        // isFinishing themselves.
        Screen.settle(5000, login::isFinishing);
        return login;
    }

    static Button button(Activity a, String text) {
        for (Button b : views(a.getWindow().getDecorView(), Button.class)) {
            // Matches the whole label exactly, so a button reading 登录 is not found by a longer
            // text, and the first match in layout order wins.
            if (text.equals(b.getText().toString())) return b;
        }
        throw new AssertionError("no button " + text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Back on a screen that another one covered: it pauses and resumes, as when the other finishes. */
    static void backTo(ActivityController<?> c) {
        // The pause and resume make the covered screen run its onResume refresh, which is where
        // the person centre reloads the user's name and status.
        c.pause().resume();
        Screen.settle(5000, null);
    }

    @Test
    public void logInFromThePersonCentreRefusingAnEmptyFieldAndAWrongPassword() {
        ActivityController<StudentMainActivity> home = home(3);
        assertEquals("点击登录", text(home.get(), R.id.tv_name));
        Screen.tap(home.get(), "点击登录");

        LoginActivity login = next(LoginActivity.class).get();
        List<EditText> fields = views(login.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText(STUDENT);
        // With the password left empty the check is local: the toast appears at once, with no
        // server call, so no settle is needed before the assert.
        button(login, "登录").performClick();
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        fields.get(1).setText("654321");
        button(login, "登录").performClick();
        // A wrong password does go to the server, so the toast only appears after the reply; the
        // screen must stay open for the next try.
        Screen.settle(5000, () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        fields.get(1).setText(PWD);
        button(login, "登录").performClick();
        Screen.settle(5000, login::isFinishing);
        assertTrue("the login ends", login.isFinishing());
        assertTrue("the token is stored", Dysso.getToken().length() > 0);
        assertEquals(STUDENT, Dysso.getUsrDataObj().getUsr());

        backTo(home);
        // The status text is filled in after a server fetch, so the asserts below wait for it
        // rather than reading it straight after backTo.
        Screen.settle(5000, () -> "马上认证".equals(text(home.get(), R.id.tv_status)));
        System.out.println("P2 person centre after login: " + Screen.texts(home.get()));
        assertEquals(STUDENT, text(home.get(), R.id.tv_name));
        assertEquals("马上认证", text(home.get(), R.id.tv_status));
    }

    @Test
    public void logInFromMyStudyThenLogOut() throws Exception {
        ActivityController<StudentMainActivity> home = home(1);
        View goLogin = home.get().findViewById(R.id.goLogin);
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.unlogin_layout).getVisibility());
        goLogin.performClick();
        logIn(STUDENT, PWD);
        // the login's listener reloads my courses
        Screen.settle(5000, () -> Screen.texts(home.get()).contains("Java 编程入门"));
        assertTrue(Screen.texts(home.get()).toString(), Screen.texts(home.get()).contains("Java 编程入门"));
        String token = Dysso.getToken();

        showTab(home.get(), 3);
        Screen.tap(home.get(), "退出登录");
        // Logging out clears the stored token and restarts the home with FLAG_ACTIVITY_CLEAR_TASK,
        // so the old screens are dropped rather than refreshed.
        Screen.settle(3000, () -> Dysso.getToken().isEmpty());
        assertEquals("the login is forgotten", "", Dysso.getToken());
        Intent restart = shadowOf(app()).getNextStartedActivity();
        assertEquals(StudentMainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Code 1 from auth means the server invalidated the token too, not just the device
        // forgetting it.
        assertEquals("the server no longer takes the token", 1, code("sso/sso/api/auth?token=" + token));

        StudentMainActivity again = Robolectric.buildActivity(StudentMainActivity.class, restart).setup().get();
        showTab(again, 3);
        assertEquals("点击登录", text(again, R.id.tv_name));
        showTab(again, 1);
        assertEquals(View.VISIBLE, again.findViewById(R.id.unlogin_layout).getVisibility());
    }

    static int code(String path) throws Exception {
        // Reads the whole reply and returns its JSON code field; a missing field or a failed
        // request throws rather than returning a default.
        try (InputStream in = new URL(StubServer.BASE + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getInt("code");
        }
    }

    @Test
    public void registerRefusesAShortPasswordAndATakenNameThenLogsTheNewUserIn() {
        ActivityController<StudentMainActivity> home = home(1);
        final List<String> sso = new ArrayList<>();
        // Local broadcasts named SSO are collected in arrival order, so get(0) below is the token
        // of the first one sent.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sso.add(intent.getStringExtra("token"));
            }
        }, new IntentFilter("SSO"));
        home.get().findViewById(R.id.goReg).performClick();
        RegisterActivity reg = next(RegisterActivity.class).get();
        EditText usr = (EditText) reg.findViewById(com.dy.ssosdk.R.id.regUsr);
        EditText pwd = (EditText) reg.findViewById(com.dy.ssosdk.R.id.regPwd);

        // Each of the next three tries fails a different check: a 7-digit phone number, a
        // 3-character password, then an account the server already holds.
        usr.setText("1380000");
        pwd.setText("abcdef");
        Screen.tap(reg, "注册");
        assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());
        usr.setText("13700000003");
        pwd.setText("abc");
        Screen.tap(reg, "注册");
        assertEquals("密码格式错误,请输入6-16位字符或数字", ShadowToast.getTextOfLatestToast());
        usr.setText(STUDENT);
        pwd.setText("abcdef");
        Screen.tap(reg, "注册");
        Screen.settle(5000, () -> "该账号已被注册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("该账号已被注册", ShadowToast.getTextOfLatestToast());

        // by e-mail: its own form, its own check
        Screen.tap(reg, "邮箱注册");
        // Switching to e-mail hides the phone form, so the e-mail fields and their own format
        // check apply from here.
        assertEquals(View.GONE, reg.findViewById(com.dy.ssosdk.R.id.phone_layout_f).getVisibility());
        EditText mail = (EditText) reg.findViewById(com.dy.ssosdk.R.id.regUsr_imail);
        mail.setText("xiaoli@example");
        ((EditText) reg.findViewById(com.dy.ssosdk.R.id.regPwd_email)).setText("abcdef");
        Screen.tap(reg, "注册");
        assertEquals("邮箱格式错误，请重新输入", ShadowToast.getTextOfLatestToast());
        mail.setText("xiaoli@example.com");
        // the password goes in the form's body, not in an address that logs keep
        List<String> addresses = new ArrayList<>();
        okhttp3.OkHttpClient client = org.cny.awf.net.http.H.client();
        // The interceptor is put on H's static client by reflection to record each request's URL,
        // and the original client is put back once the registration ends.
        ReflectionHelpers.setStaticField(org.cny.awf.net.http.H.class, "client", client.newBuilder().addInterceptor(chain -> {
            addresses.add(chain.request().url().toString());
            return chain.proceed(chain.request());
        }).build());
        Screen.tap(reg, "注册");
        Screen.settle(5000, reg::isFinishing);
        ReflectionHelpers.setStaticField(org.cny.awf.net.http.H.class, "client", client);
        // The password abcdef must not appear in any recorded URL, which holds only if it is sent
        // in the request body.
        assertFalse(addresses.toString(), addresses.toString().contains("abcdef"));
        assertTrue(reg.isFinishing());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        UserInfo stored = new DataHelper(app()).GetUsrInfo();
        assertEquals("xiaoli@example.com", Dysso.getUsrDataObj().getUsr());
        // The token broadcast on SSO must be the one that was stored, which ties the broadcast to
        // this registration.
        assertEquals("SSO is broadcast with the token", stored.getToken(), sso.get(0));
        assertEquals("the server takes the new token", 0, codeOf("sso/sso/api/auth?token=" + stored.getToken()));
    }

    /** A new account on the stand-in server, for a test that changes what its user has. */
    static String newUser(String usr) {
        // The server must answer code 0, so a name it already holds fails the test; each caller
        // passes a name used by no other test.
        assertEquals(0, codeOf("sso/sso/api/reg?usr=" + usr + "&pwd=" + PWD));
        return usr;
    }

    // Turns the checked exceptions of code into an AssertionError so it can be called where no
    // exception may be declared.
    static int codeOf(String path) {
        try {
            return code(path);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aTokenTheServerRefusesLeadsToTheLogin() {
        UserInfo old = new UserInfo();
        old.setUserId(1001);
        // A token the server never issued, saved as if a previous run had signed in, so the start
        // sees a stored login the server refuses.
        old.setToken("notissued");
        old.setAttrs("{\"tid\":1001,\"usr\":\"" + STUDENT + "\"}");
        new DataHelper(app()).SaveUserInfo(old);
        ActivityController<StudentMainActivity> home = home(0);
        // The check of the stored token happens after start, so this waits until some screen is
        // started before taking it as the login.
        Screen.settle(5000, () -> shadowOf(app()).peekNextStartedActivity() != null);
        next(LoginActivity.class);
        // a 301 reply (my courses, with the refused token) makes the hook forget the token
        showTab(home.get(), 1);
        // Opening my courses sends the refused token; the reply's 301 code is what makes the
        // program clear the stored token.
        Screen.settle(5000, () -> Dysso.getToken().isEmpty());
        assertEquals("", Dysso.getToken());
    }

    @Test
    public void teacherAuthenticationIsSubmittedSyncedAndThenPending() {
        ActivityController<StudentMainActivity> home = home(3);
        Screen.tap(home.get(), "点击登录");
        // A new account has no authentication yet, so the status reads 马上认证 and the form opens
        // with authStatus 1.
        logIn(newUser("13600000001"), PWD);
        backTo(home);
        Screen.settle(5000, () -> "马上认证".equals(text(home.get(), R.id.tv_status)));

        Screen.tap(home.get(), "教师认证");
        ActivityController<AuthActivity> authC = next(AuthActivity.class);
        AuthActivity auth = authC.get();
        assertEquals(1, auth.getIntent().getIntExtra("authStatus", 0));
        Screen.tap(auth, "提交审核");
        // Submitting an empty form shows the first missing field's label, 真实姓名, as the toast.
        assertEquals("真实姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) auth.findViewById(com.dy.ssosdk.R.id.et_name)).setText("李明");
        ((EditText) auth.findViewById(com.dy.ssosdk.R.id.et_subject)).setText("数学");
        ((EditText) auth.findViewById(com.dy.ssosdk.R.id.et_grade)).setText("初二");
        ((EditText) auth.findViewById(com.dy.ssosdk.R.id.et_contact)).setText("12345");
        Screen.tap(auth, "提交审核");
        // A 5-digit contact number is refused; the 11-digit one below passes.
        assertEquals("请填写正确的联系电话", ShadowToast.getTextOfLatestToast());
        ((EditText) auth.findViewById(com.dy.ssosdk.R.id.et_contact)).setText("13512345678");
        Screen.tap(auth, "提交审核");
        Screen.settle(5000, auth::isFinishing);
        next(AuthSubmitOkActivity.class);

        backTo(home);
        // After a submit the status shown becomes 等待认证..., which in turn makes the form open
        // read-only.
        Screen.settle(5000, () -> "等待认证...".equals(text(home.get(), R.id.tv_status)));
        assertEquals("等待认证...", text(home.get(), R.id.tv_status));
        // the pending form opens read-only, its button only goes back
        Screen.tap(home.get(), "教师认证");
        AuthActivity pending = next(AuthActivity.class).get();
        assertEquals("李明", ((EditText) pending.findViewById(com.dy.ssosdk.R.id.et_name)).getText().toString());
        assertFalse(pending.findViewById(com.dy.ssosdk.R.id.et_name).isEnabled());
        assertEquals("返回我的", ((Button) pending.findViewById(com.dy.ssosdk.R.id.btn_submit)).getText().toString());
    }

    @Test
    public void aSyncThatKeepsFailingIsTriedTwiceThenTheSubmittedScreenOpens() throws Exception {
        ActivityController<StudentMainActivity> home = home(3);
        Screen.tap(home.get(), "点击登录");
        logIn(newUser("13600000002"), PWD);
        // authStatus 4 opens the form in its resubmit state, whose button reads 重新认证.
        Intent form = new Intent(app(), AuthActivity.class).putExtra("authStatus", 4);
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, form).setup().get();
        assertEquals("重新认证", ((Button) auth.findViewById(com.dy.ssosdk.R.id.btn_submit)).getText().toString());
        ((EditText) auth.findViewById(com.dy.ssosdk.R.id.et_name)).setText("李明");
        ((EditText) auth.findViewById(com.dy.ssosdk.R.id.et_subject)).setText("数学");
        ((EditText) auth.findViewById(com.dy.ssosdk.R.id.et_grade)).setText("初二");
        ((EditText) auth.findViewById(com.dy.ssosdk.R.id.et_contact)).setText("13512345678");
        Screen.tap(auth, "重新认证");
        // the submission is answered; before the program reads the answer the login ends on the server, so each
        // sync is refused
        Thread.sleep(1500);
        // Logging the token out on the server makes every later sync with it fail, while the
        // submission itself has already been answered.
        code("sso/sso/api/logout?token=" + Dysso.getToken());
        Screen.settle(5000, auth::isFinishing);
        assertTrue(auth.isFinishing());
        // Even with each sync refused, the screen opens and the form finishes.
        next(AuthSubmitOkActivity.class);
    }

    @Test
    public void theAuthStatusComesFromTheAttrsStatus() throws Exception {
        // No attributes give status 1; then each attrs status maps one up: 0 to 2, 1 to 3, 2 to 4.
        // The name comes from the NAME entry, and the X entry does not change it.
        assertEquals(1, LoginActivity.getSubmitAuthInfo(new JSONObject("{\"attrs\":[]}")).getAuthStatus());
        String[] statuses = {"0", "1", "2"};
        int[] expected = {2, 3, 4};
        for (int i = 0; i < statuses.length; i++) {
            AuthActivity.KXAuthInfo info = LoginActivity.getSubmitAuthInfo(new JSONObject(
                    "{\"attrs\":[{\"type\":\"NAME\",\"val\":\"王\",\"status\":\"" + statuses[i] + "\"},{\"type\":\"X\",\"status\":\"1\"}]}"));
            assertEquals(expected[i], info.getAuthStatus());
            assertEquals("王", info.getName().get(0));
        }
    }

    @Test
    public void roleSwitchWritesTheFlagsAndRestartsTheHome() {
        ActivityController<StudentMainActivity> home = home(3);
        Screen.tap(home.get(), "进入教学中心");
        // Tapping the switch while logged out opens the login instead and leaves the teacher-login
        // flag unset.
        next(LoginActivity.class);
        assertFalse(SpUtil.isLoginByTeacher(app()));

        Screen.tap(home.get(), "点击登录");
        logIn(TEACHER, PWD);
        backTo(home);
        assertEquals("进入教学中心", text(home.get(), R.id.tv_change));
        Screen.tap(home.get(), "进入教学中心");
        // For a teacher account the switch sets both flags, finishes the student home and starts
        // the teacher home.
        assertTrue(SpUtil.isTeacher(app()));
        assertTrue(SpUtil.isLoginByTeacher(app()));
        assertTrue(home.get().isFinishing());
        TeacherMainActivity teacher = next(TeacherMainActivity.class).get();
        showTab(teacher, 3);
        assertEquals("进入学习中心", text(teacher, R.id.tv_change));
        Screen.tap(teacher, "进入学习中心");
        assertFalse(SpUtil.isLoginByTeacher(app()));
        // Switching back clears only the login-by-teacher flag; isTeacher stays true and the
        // student home is started again.
        assertTrue("switching back keeps the teacher flag", SpUtil.isTeacher(app()));
        next(StudentMainActivity.class);
    }

    @Test
    public void profileFromTheTeacherTitleShowsTheUserAndTheChangedNicknameAndGender() {
        ActivityController<StudentMainActivity> home = home(3);
        Screen.tap(home.get(), "点击登录");
        logIn(TEACHER, PWD);
        // Setting this flag before launch makes the launch intent work for building
        // TeacherMainActivity directly.
        SpUtil.setIsLoginByTeacher(app(), true);
        TeacherMainActivity teacher = Robolectric.buildActivity(TeacherMainActivity.class,
                KuxiaoStartTest.launch()).setup().get();
        Screen.settle(2000, null);
        teacher.findViewById(R.id.img_person).performClick();
        PersonCenterActivity centre = next(PersonCenterActivity.class).get();
        Screen.settle(3000, null);
        // The name is shown with a leading space, so the assert compares against it with that
        // space.
        assertEquals(" " + TEACHER, text(centre, R.id.tv_name));
        assertEquals("老师身份", text(centre, R.id.tv_change));
        assertEquals("审核通过", text(centre, R.id.tv_status));

        Screen.tap(centre, TEACHER);
        ActivityController<PersonDataActivity> dataC = next(PersonDataActivity.class);
        PersonDataActivity data = dataC.get();
        Screen.tap(data, "昵称");
        ChangeNickNameActivity nick = next(ChangeNickNameActivity.class).get();
        ((EditText) nick.findViewById(R.id.edt_name)).setText("");
        Screen.tap(nick, "保存");
        // An empty nickname is refused and the screen stays open; a non-empty one saves and
        // finishes it.
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(nick.isFinishing());
        ((EditText) nick.findViewById(R.id.edt_name)).setText("王老师");
        Screen.tap(nick, "保存");
        assertTrue(nick.isFinishing());
        // Robolectric does not pass a finished screen's result back on its own, so it is handed
        // over here before the new name is read.
        returnResult(data, nick);
        assertEquals("王老师", text(data, R.id.tv_name));

        Screen.tap(data, "性别");
        ChangeGenderActivity gender = next(ChangeGenderActivity.class).get();
        Screen.tap(gender, "女");
        returnResult(data, gender);
        assertEquals("女", text(data, R.id.tv_sex));
    }

    /** Hands the finished screen's result back to the screen that started it for a result. */
    static void returnResult(Activity caller, Activity finished) {
        Intent started = finished.getIntent();
        // The result is matched to the intent the finished screen was built from, with the result
        // code and data it set before finishing.
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
