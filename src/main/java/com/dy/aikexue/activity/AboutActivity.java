/*
 * An About screen that sets up a translucent status bar, custom fonts and an outlined title, then
 * on each resume shows the installed version name from Utils.getAppVersionName and the version
 * offered by Bugly Beta's upgrade info. It also holds helpers that label environment buttons,
 * compare a version record with values cached in the "ver" preferences, and show an update dialog.
 * Data is the Gson-mapped version record that those helpers take.
 */
package com.dy.aikexue.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.view.StrokeTextView;
import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

import java.util.List;

import org.cny.awf.net.http.cres.CRes;

public class AboutActivity extends LeakBaseActivity {
    Button btnDev;
    Button btnPlay;
    Button chk2Dev;
    Button chkDev;
    Button normalDev;

    private TextView tvVerTip;
    private TextView tvVer;
    private TextView tvUpdateTip;
    private TextView tvUpdate;
    private TextView tvProto;

    private SharedPreferences sp;

    /**
     * Preferences file holding the cached "vcode" and "ver" values that showData reads and seeds.
     */
    private final String spName = "ver";
    private RelativeLayout rl_update_version;
    private StrokeTextView titile;//页面标题

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features can't be requested once the
        // decor is installed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // API 19 is the first level that has FLAG_TRANSLUCENT_STATUS.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_about);

        sp = getSharedPreferences(spName, MODE_PRIVATE);

        tvVerTip = (TextView) findViewById(R.id.tv_ver_tip);
        tvVer = (TextView) findViewById(R.id.tv_cur_ver);

        tvUpdateTip = (TextView) findViewById(R.id.tv_update_tip);
        tvUpdate = (TextView) findViewById(R.id.tv_update);
        tvProto = (TextView) findViewById(R.id.tv_proto);
        rl_update_version = (RelativeLayout) findViewById(R.id.rl_update_version);

        BaseApp.setFont(tvVerTip);
        BaseApp.setFont(tvVer);

        BaseApp.setFont(tvUpdateTip);
        BaseApp.setFont(tvUpdate);

        BaseApp.setFont(tvProto);

        titile = (StrokeTextView) findViewById(R.id.txt_title_q);
        // Outline colour for the title text, with a stroke width of 5.
        titile.setStrokeColorAndWith(Color.parseColor("#377506"),5);

        // This text stays visible only if onResume's version lookup returns an empty name.
        tvVer.setText("V1.0.2.148");
    }

    /**
     * 给版本栏设置点击监听（无操作）
     */
    private void initJpushTest() {
        // Even an empty listener makes the row clickable, so it reacts to touches.
        rl_update_version.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * 选择测试用button
     *
     * @param domain
     */
    public void selectTestBtn(String domain) {
        // All four labels are reset first, so only the button matching domain shows brackets; an
        // unknown domain leaves none bracketed.
        btnDev.setText("DEV");
        chkDev.setText("CHK");
        chk2Dev.setText("CHK2");
        normalDev.setText("正式");

        switch (domain) {
            case "dev_":
                btnDev.setText("[DEV]");
                break;
            case "chk_":
                chkDev.setText("[CHK]");
                break;
            case "chk2_":
                chk2Dev.setText("[CHK2]");
                break;
            case "normal_":
                normalDev.setText("[正式]");
                break;
            default:
                break;
        }
    }

    private void showData(Data data) {
        // update current version
        if (data != null) {
            tvVer.setText(data.version);

            String dbCode = sp.getString("vcode", "");
            String dbVer = sp.getString("ver", "");

            // With both codes present, the two values are only parsed, a parse failure is logged,
            // and nothing is written.
            if (!TextUtils.isEmpty(dbCode) && !TextUtils.isEmpty(data.versionCode)) {
                try {
                    long vcode = Long.parseLong(data.versionCode);
                    long dBVcode = Long.parseLong(dbCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The first record seen seeds the cache; commit writes synchronously, before
                // showData returns.
                sp.edit().putString("vcode", data.versionCode)
                        .putString("ver", data.version)
                        .commit();
            }
        }
    }

    private void showDlg(String[] arr) {
        // A null or empty array shows no dialog.
        if (arr != null && arr.length > 0) {
            StringBuilder sb = new StringBuilder();
            // Joins the lines with newlines and none at the end, e.g. {"a","b"} becomes "a\nb".
            for (int i = 0; i < arr.length - 1; i++) {
                sb.append(arr[i]).append("\n");
            }
            sb.append(arr[arr.length - 1]);


            new AlertDialog.Builder(this)
                    .setTitle("更新")
                    .setMessage(sb.toString())
                    .setPositiveButton("下载更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The download button only shows a toast here.
                            Toast.makeText(AboutActivity.this, "downloading", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
    }

    public void onBackBtnClick(View view) {
        this.finish();
    }


    private void loadUpgradeInfo() {
        if(tvUpdate==null)
            return;
        // Bugly Beta returns null when it has no upgrade strategy, and the row then shows the
        // no-new-version text.
        UpgradeInfo info = Beta.getUpgradeInfo();
        if(info== null){
            tvUpdate.setText("无新版本");
            return;
        }
        // An empty versionName leaves the row's previous text in place.
        if (!TextUtils.isEmpty(info.versionName)) {
            tvUpdate.setText(info.versionName);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tvVer == null)
            return;
        // Runs on every resume, so the label reflects the installed version each time the screen
        // returns.
        String myVersionName = com.dy.aikexue.Utils.Utils.getAppVersionName(this);
        if (!TextUtils.isEmpty(myVersionName)) {
            tvVer.setText(myVersionName);
        }
        loadUpgradeInfo();
    }

    /**
     * Fields map the JSON version record by name; the two TypeTokens let the response parser read
     * a single Data or a list of them.
     */
    public static class Data extends CRes.BaseRes<Data> {
        public String _id;
        public String version;
        public String versionCode;
        public String content;
        public String title;
        public String type;
        public String targetVersionCode;
        public String url;

        @Override
        public TypeToken<CRes<Data>> createToken() {
            // The anonymous subclass keeps the generic type CRes<Data> at runtime despite erasure.
            return new TypeToken<CRes<Data>>() {
            };
        }

        @Override
        public TypeToken<CRes<List<Data>>> createTokenL() {
            return new TypeToken<CRes<List<Data>>>() {
            };
        }
    }
}
