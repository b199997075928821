/*
 * Builds its form in code: the login button sends the trimmed account and password, and the
 * register button opens RegisterActivity. The static loginActivity points to the newest instance
 * from its onCreate until its onDestroy. On code 0 the token from the Set-Cookie header and the
 * user from data are saved through DataHelper and passed to Dysso.HandleListener, and then the
 * screen finishes. The done flag keeps onDestroy from also reporting a cancel; finishing without a
 * login calls Dysso.HandleCancel. getSubmitAuthInfo is a static helper that turns a user's attrs
 * array into a KXAuthInfo.
 */
package com.dy.sso.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dy.db.DataHelper;
import com.dy.db.UserInfo;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.bean.SsoDataUsr;
import com.dy.sso.config.Config;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The login screen: account and password go to the sso server (sso/api/login: {code, msg, data: user}, the token
 * in the first Set-Cookie); on success the user is stored and the waiting login hears of it. It also leads to
 * registration.
 */
public class LoginActivity extends BaseActivity {
    /** The open login screen, which registration closes once it has logged the user in. */
    public static LoginActivity loginActivity;
    /**
     * True once a login has been handed to Dysso; onDestroy reads it to choose between success and
     * cancel.
     */
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new instance replaces the reference, so it points to the newest login screen.
        loginActivity = this;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText usr = new EditText(this);
        usr.setHint("手机号/邮箱");
        final EditText pwd = new EditText(this);
        pwd.setHint("密码");
        pwd.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button login = new Button(this);
        login.setText("登录");
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(usr.getText().toString().trim(), pwd.getText().toString().trim());
            }
        });
        Button register = new Button(this);
        register.setText("注册");
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
        layout.addView(usr);
        layout.addView(pwd);
        layout.addView(login);
        layout.addView(register);
        setContentView(layout);
    }

    private void login(String usr, String pwd) {
        // Both values are trimmed first, so input of only spaces counts as empty.
        if (usr.length() == 0 || pwd.length() == 0) {
            Toast.makeText(this, "请输入账号和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
        args.add(new BasicNameValuePair("usr", usr));
        args.add(new BasicNameValuePair("pwd", pwd));
        H.doPost(Config.LoginAddr(), args, new HCallback.HCacheCallback() {
            @Override
            public void onSuccess(CBase c, HResp res, String body) throws Exception {
                JSONObject json = new JSONObject(body);
                // A missing code counts as a failure through the -1 default. The server's msg is
                // shown when present, or a fixed fallback text when it isn't.
                if (json.optInt("code", -1) != 0) {
                    Toast.makeText(LoginActivity.this, json.optString("msg", "登录失败"), Toast.LENGTH_SHORT).show();
                    return;
                }
                String cookie = res.getHeaders().get("Set-Cookie");
                // The token is the value of the first cookie, from after the first '=' up to the
                // first ';' or the end: "token=abc123; Path=/" gives "abc123".
                String token = cookie.substring(cookie.indexOf('=') + 1, cookie.contains(";") ? cookie.indexOf(';')
                        : cookie.length());
                SsoDataUsr user = new Gson().fromJson(json.getString("data"), SsoDataUsr.class);
                UserInfo info = new UserInfo();
                info.setUserId(user.getTid());
                info.setToken(token);
                // The whole data JSON is stored as attrs, next to the user id and the token.
                info.setAttrs(json.getString("data"));
                new DataHelper(LoginActivity.this).SaveUserInfo(info);
                SSOHTTP http = new SSOHTTP();
                http.setToken(token);
                http.setUsr(user);
                // Set before HandleListener and finish, so onDestroy sees it and doesn't report a
                // cancel after a success.
                done = true;
                Dysso.HandleListener(http);
                finish();
            }

            @Override
            public void onError(CBase c, String cache, Throwable err) {
                Toast.makeText(LoginActivity.this, "登录失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still points to this instance, so a newer login screen's reference
        // stays.
        if (loginActivity == this) {
            loginActivity = null;
        }
        // isFinishing tells a real exit from a destroy the screen comes back from, such as a
        // rotation; only a real exit without a login cancels.
        if (!done && isFinishing()) {
            Dysso.HandleCancel();
        }
        super.onDestroy();
    }

    /**
     * A teacher's authentication as the user's attrs hold it (types NAME, SUBJECT, GRADE, CONTACT): their values,
     * and the status 1 none, 2 being reviewed (attr status "0"), 3 passed ("1"), 4 refused ("2").
     */
    public static AuthActivity.KXAuthInfo getSubmitAuthInfo(JSONObject usr) {
        AuthActivity.KXAuthInfo info = new AuthActivity.KXAuthInfo();
        List<String> name = new ArrayList<String>(), subject = new ArrayList<String>(),
                grade = new ArrayList<String>(), contact = new ArrayList<String>();
        String status = null;
        JSONArray attrs = usr.optJSONArray("attrs");
        // A missing attrs array skips the loop, which leaves all four lists empty and the status
        // at 1.
        for (int i = 0; attrs != null && i < attrs.length(); i++) {
            JSONObject a = attrs.optJSONObject(i);
            // An entry that isn't an object gets the type "", matches no list and is skipped.
            String type = a == null ? "" : a.optString("type");
            List<String> to = "NAME".equals(type) ? name : "SUBJECT".equals(type) ? subject
                    : "GRADE".equals(type) ? grade : "CONTACT".equals(type) ? contact : null;
            if (to != null) {
                to.add(a.optString("val"));
                // Each matched attr overwrites the status, so the last matched attr decides it.
                status = a.optString("status");
            }
        }
        info.setName(name);
        info.setSubject(subject);
        info.setGrade(grade);
        info.setContact(contact);
        // If the last matched status is "1" the result is 3, if "2" it is 4, and "0", an empty
        // value or any other value gives 2; with no matched attr the result is 1.
        info.setAuthStatus(status == null ? 1 : "1".equals(status) ? 3 : "2".equals(status) ? 4 : 2);
        return info;
    }
}
