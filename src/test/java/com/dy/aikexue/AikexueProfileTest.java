/*
 * Robolectric tests for the settings, user info and baby info screens, which are built straight
 * from their classes or from the intents their code returns. signedIn writes u103's uid and stored
 * login data into the local databases before launching the main screen, so SSO reports u103.
 * server reads what the stub server holds for a user through its getHome endpoint, with fetch
 * doing the plain HTTP GET. Dialogs are driven through ShadowDialog's latest dialog. Asynchronous
 * work is waited on with Screen.settle, or moved on with Screen.advance, before each assertion.
 */
package com.dy.aikexue;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.Switch;

import com.aldeza.util.GsonUtil;
import com.dy.aikexue.csdk.activity.SelectImageActivity;
import com.dy.aikexue.csdk.bean.LoginBean;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.csdk.sso.impl.db.LIDB;
import com.dy.aikexue.csdk.sso.impl.db.LUDB;
import com.dy.aikexue.csdk.util.exam.ExamFileUtil;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.user.activity.EditBabyInfoActivity;
import com.dy.aikexue.src.module.user.activity.SettingActivity;
import com.dy.aikexue.src.module.user.activity.UserInfoActivity;
import com.dy.aikexue.src.view.BabyInfoView;
import com.dy.test.ProgramTestRunner;
import com.dy.test.Screen;
import com.dy.test.shadows.ShadowSoLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.StubServer;

import static com.dy.aikexue.AikexueAccountTest.shows;
import static com.dy.aikexue.AikexueAccountTest.text;
import static com.dy.aikexue.AikexueAccountTest.userTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * P1's profile screens that nothing in P1 opens, started by the intents their own code builds: the settings (the
 * wifi-only switch, the exam cache) beside the user tab's own wifi-only switch; the user info with a new avatar through
 * the image picker and uCrop; the baby info. The user is u103 (小红爸爸, 男, phone 13800000002), stored by an earlier
 * start.
 */
@RunWith(ProgramTestRunner.Aikexue.class)
@Config(application = LocalApp.class, shadows = ShadowSoLoader.class, qualifiers = "w400dp-h1200dp")
public class AikexueProfileTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @After
    public void processEnds() throws Exception {
        AikexueAccountTest.endProcess();
    }

    /** u103 as the device's user, as an earlier start left them; the main screen started. */
    static AppCompatActivity signedIn() {
        // The saved login carries a token, an id, nickname 小红爸爸, gender 1 (shown as 男), a birthday
        // in epoch milliseconds and a phone number; the token's form matches what server builds
        // for a uid.
        LoginBean.Data stored = GsonUtil.fromJson("{\"token\":\"seed-token-u103\",\"usr\":{\"id\":\"u103\",\"account\":\"xiaohong\","
                + "\"attrs\":{\"basic\":{\"nickName\":\"小红爸爸\",\"gender\":1},\"extra\":{\"birthday\":946656000000},"
                + "\"privated\":{\"phone\":\"13800000002\"}}}}", LoginBean.Data.class);
        // Both the current login uid and that uid's data are written before the launch; the SSO
        // check afterwards confirms the launch picked them up.
        LUDB.getDB(app(), "local").setLoginUid("u103");
        LIDB.getDB(app(), "local").setUsrInfo(stored);
        AppCompatActivity main = AikexueStartTest.launch();
        assertEquals("u103", SSO.getUid());
        return main;
    }

    /**
     * Builds a fresh settings screen on each call and waits until the cache size row shows. A
     * second call is used to check what the first one persisted.
     */
    static SettingActivity settings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Screen.settle(10000, () -> settings.findViewById(R.id.tvCache).isShown());
        return settings;
    }

    @Test
    public void settingsKeepTheWifiSwitchesAndClearTheExamCache() throws Exception {
        // two downloaded exams and the common environment, which is no cache
        File exams = new File(ExamFileUtil.getExamDirPath(app()));
        // Magnet1 gets 1000 bytes and Circuit1 2048 × 1024 bytes, so the cache shows 2MB. The
        // common main.js is written under its own path and must still exist after the clear.
        File magnet = new File(exams, "Magnet1/main.js"), circuit = new File(exams, "Circuit1/res/a.bin");
        File common = new File(ExamFileUtil.getCommonPath(app()), "main.js");
        for (File f : new File[]{magnet, circuit, common}) {
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), new byte[f == circuit ? 2048 * 1024 : 1000]);
        }

        SettingActivity settings = settings();
        assertEquals("2MB", text(settings, R.id.tvCache));
        Switch wifi = settings.findViewById(R.id.swWifi);
        assertTrue(wifi.isChecked());
        // Turning the switch off is persisted: a newly built settings screen reads it unchecked.
        wifi.performClick();
        assertFalse(settings().<Switch>findViewById(R.id.swWifi).isChecked());

        settings.findViewById(R.id.rlCache).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(Screen.texts(ask.getWindow().getDecorView()).contains("确定清除已下载的实验吗？"));
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(shows(settings, "清除缓存成功"));
        // The size label updates after the files are deleted, so the test waits for 暂无缓存.
        Screen.settle(10000, () -> "暂无缓存".equals(text(settings, R.id.tvCache)));
        assertEquals("暂无缓存", text(settings, R.id.tvCache));
        assertFalse(new File(exams, "Magnet1").exists() || new File(exams, "Circuit1").exists());
        assertTrue(common.exists());
        // nothing left to clear: the row does nothing
        ShadowDialog.reset();
        settings.findViewById(R.id.rlCache).performClick();
        assertEquals(null, ShadowDialog.getLatestDialog());

        // the user tab's own switch keeps its state too
        AppCompatActivity main = AikexueStartTest.launch();
        // The user tab's switch is checked the same way: flipped on one launch and read on the
        // next.
        Switch tabWifi = userTab(main).findViewById(R.id.switch_Wifi);
        assertTrue(tabWifi.isChecked());
        tabWifi.performClick();
        AppCompatActivity again = AikexueStartTest.launch();
        assertFalse(userTab(again).<Switch>findViewById(R.id.switch_Wifi).isChecked());
    }

    @Test
    public void userInfoShowsTheUserAndTakesANewAvatar() throws Exception {
        signedIn();
        ActivityController<UserInfoActivity> screen = Robolectric.buildActivity(UserInfoActivity.class).setup();
        UserInfoActivity info = screen.get();
        assertEquals("小红爸爸", text(info, R.id.tvNickname));
        assertEquals("男", text(info, R.id.tvGender));
        assertEquals("13800000002", text(info, R.id.tvPhone));
        // The expected birthday is formatted with the default time zone, as the screen does, so
        // the date matches on any zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(946656000000L)), text(info, R.id.tvBirthDay));

        // a nickname may not be empty; a new one, the gender and the birthday are stored on the server and the phone
        info.findViewById(R.id.nicknameLayout).performClick();
        // The second click on the nickname row reuses this same dialog, which is why its field and
        // button are found on it again.
        AlertDialog nick = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) nick.findViewById(R.id.baby_input_name_id)).setText("  ");
        nick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.advance(0);
        assertTrue(shows(info, "昵称不能为空"));
        info.findViewById(R.id.nicknameLayout).performClick();
        ((EditText) nick.findViewById(R.id.baby_input_name_id)).setText("红红爸爸");
        nick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.advance(0);
        info.findViewById(R.id.genderLayout).performClick();
        AlertDialog gender = (AlertDialog) ShadowDialog.getLatestDialog();
        // The third list item, position 2, is sent to the server as gender 2, and the local copy
        // then shows 保密.
        gender.getListView().performItemClick(gender.getListView().getChildAt(2), 2, 2);
        info.findViewById(R.id.birthDayLayout).performClick();
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 7 is August and the stored day is 1988-08-08.
        birthday.updateDate(1988, 7, 8);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.advance(0);
        long born = new SimpleDateFormat("yyyy-MM-dd").parse("1988-08-08").getTime();
        // The birthday is the last of the three updates, so waiting for it means all three have
        // reached the server.
        Screen.settle(10000, () -> server("u103").contains("\"birthday\":" + born));
        JsonObject attrs = JsonParser.parseString(server("u103")).getAsJsonObject();
        assertEquals("红红爸爸", attrs.getAsJsonObject("basic").get("nickName").getAsString());
        assertEquals(2, attrs.getAsJsonObject("basic").get("gender").getAsInt());
        assertEquals(born, attrs.getAsJsonObject("extra").get("birthday").getAsLong());
        assertEquals("保密", LIDB.getDB(app(), "local").getUsrInfo("u103").getUsr().getGender());

        // the avatar: the picker's album, uCrop, the upload, and update with the URL the upload gave
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // the app's folder on the card, which its downloads made
        new File(android.os.Environment.getExternalStorageDirectory(), app().getPackageName()).mkdirs();
        info.findViewById(R.id.photoLayout).performClick();
        // The picker is started for a result. Its intent is kept so the picker's result can be
        // handed back to the info screen at the end.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        SelectImageActivity select = Robolectric.buildActivity(SelectImageActivity.class, pick).setup().get();
        Screen.advance(300);
        // tvTwo chooses the album, which the assertion shows is an ACTION_GET_CONTENT request.
        select.findViewById(R.id.tvTwo).performClick();
        Intent album = shadowOf(select).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        File photo = new File(app().getCacheDir(), "photo.png");
        // The photo's bytes are later compared with what the upload stored, so their content only
        // has to round-trip unchanged.
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4});
        shadowOf(select).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(select).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        System.out.println("[uCrop] " + Screen.texts(Robolectric.buildActivity(UCropActivity.class, crop).setup().get()));
        // uCrop's cropping is native code, which does not run here: its result is handed back as uCrop does
        Files.copy(photo.toPath(), new File(cropped.getPath()).toPath());
        // The crop result finishes the picker. The picker's result code and intent are then
        // delivered to the info screen, which uploads the file and updates the user.
        shadowOf(select).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        assertTrue(select.isFinishing());
        shadowOf(info).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // The upload's URL, under /akxfile/pub/, shows up in the server's attrs only after the
        // update that follows the upload.
        Screen.settle(10000, () -> server("u103").contains("/akxfile/pub/"));
        String url = JsonParser.parseString(server("u103")).getAsJsonObject().getAsJsonObject("basic").get("avatar").getAsString();
        assertTrue(url, url.startsWith(StubServer.BASE + "akxfile/pub/"));
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(photo.toPath()), fetch(url)));
        // The local session also holds the new URL, not just the server.
        assertEquals(url, SSO.getUsrData().getUsr().getPhotoUrl());
        // Pausing and resuming makes the screen redraw the avatar from the session; its image
        // controller then refers to the URL.
        screen.pause().resume();
        assertTrue(((SimpleDraweeView) info.findViewById(R.id.imgPhoto)).getController().toString().contains(url));
    }

    /** A baby info view, as a screen would host it, once it loaded the user's baby from the server. */
    static BabyInfoView babyInfo(Activity host, String shows) {
        // The view is registered before loadInfo, and shows is the text that marks the load as
        // done, for example 添加宝宝信息 while the user has no baby.
        BabyInfoView view = new BabyInfoView(host);
        view.register();
        view.loadInfo();
        Screen.settle(10000, () -> Screen.texts(view).contains(shows));
        return view;
    }

    @Test
    public void babyInfoIsSavedAndShownAgain() {
        AppCompatActivity main = signedIn();
        BabyInfoView view = babyInfo(main, "添加宝宝信息");
        view.performClick();
        ActivityController<EditBabyInfoActivity> screen = AikexueAccountTest.next(EditBabyInfoActivity.class);
        EditBabyInfoActivity edit = screen.get();
        // Advancing 2 s lets the editor's load finish. The chosen gender's button is the disabled
        // one: tvMan at first, tvGrid once the girl is saved.
        Screen.advance(2000);
        assertFalse(edit.findViewById(R.id.tvMan).isEnabled());

        // a girl born 2016-03-05, whose nickname is left empty: refused
        edit.findViewById(R.id.tvGrid).performClick();
        edit.findViewById(R.id.tvBirthday).performClick();
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 2 is March, so the saved birthday is 2016-03-05.
        birthday.updateDate(2016, 2, 5);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.advance(0);
        edit.findViewById(R.id.tvNickname).performClick();
        AlertDialog nick = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) nick.findViewById(R.id.baby_input_name_id)).setText("   ");
        nick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.advance(0);
        // Save checks the nickname before anything is sent, so a blank one stops it with 请填写宝宝昵称.
        edit.findViewById(R.id.btSave).performClick();
        assertTrue(shows(edit, "请填写宝宝昵称"));

        edit.findViewById(R.id.tvNickname).performClick();
        ((EditText) nick.findViewById(R.id.baby_input_name_id)).setText("朵朵");
        nick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.advance(0);
        edit.findViewById(R.id.btSave).performClick();
        assertTrue(shows(edit, "保存成功"));
        // The editor finishes shortly after the 保存成功 toast; 700 ms of clock covers that delay.
        Screen.advance(700);
        assertTrue(edit.isFinishing());
        // The hosting view shows the new nickname without being reloaded.
        assertTrue(Screen.texts(view).contains("朵朵"));

        // reopened: the view and the editor show the saved baby
        babyInfo(main, "朵朵").performClick();
        EditBabyInfoActivity again = AikexueAccountTest.next(EditBabyInfoActivity.class).get();
        Screen.advance(2000);
        assertEquals("朵朵", text(again, R.id.tvNickname));
        assertEquals("2016-03-05", text(again, R.id.tvBirthday));
        assertFalse(again.findViewById(R.id.tvGrid).isEnabled());
        assertTrue(again.findViewById(R.id.tvMan).isEnabled());
    }

    /** The attrs the stand-in server holds for a user, as its update endpoint left them (read through getHome's user). */
    static String server(String uid) {
        try {
            // getHome is called with the seed token built from the uid, and the user's attrs
            // object is returned as JSON text.
            JsonObject home = JsonParser.parseString(new String(fetch(StubServer.BASE + "akx/pub/api/getHome?version=2&token=seed-token-" + uid),
                    "UTF-8")).getAsJsonObject();
            return home.getAsJsonObject("data").getAsJsonObject("user").getAsJsonObject("attrs").toString();
        } catch (Exception e) {
            // Checked exceptions are wrapped so server can be called inside settle conditions,
            // which cannot throw them.
            throw new IllegalStateException(e);
        }
    }

    static byte[] fetch(String url) throws Exception {
        // Reads the whole response body; try-with-resources closes the stream even when reading
        // fails.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
