/*
 * An Android settings screen where the user edits the base addresses of several backend services,
 * plus a host and a port, checks each one and then saves them. Pressing Test starts one
 * `TestThread` per service. Each thread sends an HTTP GET, records the result in the shared
 * `statusMap` and posts the service's `Type` to `handler`. On the main thread, `handler` updates
 * that row's icon and enables Commit only when every map entry is true. Any text edit or preset
 * button resets the map and disables Commit again. Commit stores the values through `CConfigUtil`,
 * clears login state and restarts the app.
 */
package com.dy.rcp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.im.ImSrv;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.SpUtil;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Every row of the screen is an icon/field pair, and Commit is clickable only while it holds this
 * activity as its click listener.
 */
public class ConfigSettingActivity extends BaseActivity implements View.OnClickListener{

    private ImageView imgSrrel;
    private EditText edtSrrel;

    private ImageView imgSso;
    private EditText edtSso;

    private ImageView imgRcp;
    private EditText edtRcp;

    private ImageView imgEbs;
    private EditText edtEbs;

    private ImageView imgDms;
    private EditText edtDms;

    private ImageView imgFs;
    private EditText edtFs;

    private ImageView imgOrder;
    private EditText edtOrder;

    private ImageView imgImhs;
    private EditText edtImhs;

    private ImageView imgImsd;
    private EditText edtImsd;

    private ImageView imgHost;
    private EditText edtHost;

    private ImageView imgPort;
    private EditText  edtPort;

    private Button btnTest;
    private Button btnCancel;
    private Button btnCommit;
    private Button btnDev;
    private Button btnChk;
    private Button btnKuxiao;
    private Button btnAikexue;
    private Button btnGzmooc;
    private Button btn_chk2_kx;
    private Button btn_chk2_akx;

    /**
     * One constant per checked row, eleven in all; each is a key of `statusMap` and is carried as
     * `Message.obj` to `handler`.
     */
    private enum Type{
        srrel,sso,rcp,ebs,dms,fs,order,imhs,imsd,host,port;
    }

    /**
     * Holds the latest check result for every `Type`. Worker threads write to it and the
     * main-thread handler reads it to decide whether Commit is enabled.
     */
    private HashMap<Type,Boolean> statusMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_setting);

        assignViews();
        statusMap = new HashMap<>();
        // The map must be filled before any text watcher or handler message reads it, because
        // `handleMessage` unboxes `statusMap.get` and the loop treats a missing key as a failed
        // check.
        resetMap();
    }

    /**
     * Marks every row unchecked except `port`. No `TestThread` is ever started for `port`, so it
     * starts true and never blocks Commit.
     */
    private void resetMap(){
        statusMap.put(Type.srrel,false);
        statusMap.put(Type.sso,false);
        statusMap.put(Type.rcp,false);
        statusMap.put(Type.ebs,false);
        statusMap.put(Type.dms,false);
        statusMap.put(Type.fs,false);
        statusMap.put(Type.order,false);
        statusMap.put(Type.imhs,false);
        statusMap.put(Type.imsd,false);
        statusMap.put(Type.host,false);
        statusMap.put(Type.port,true);
    }

    /**
     * Binds views and listeners. Commit is left out here on purpose: it only gets this activity as
     * its listener once `handler` sees all checks pass.
     */
    private void assignViews(){

        imgSrrel = (ImageView) findViewById(R.id.img_srrel);
        edtSrrel = (EditText) findViewById(R.id.edt_srrel);

        imgSso = (ImageView) findViewById(R.id.img_sso);
        edtSso = (EditText) findViewById(R.id.edt_sso);

        imgRcp = (ImageView) findViewById(R.id.img_rcp);
        edtRcp = (EditText) findViewById(R.id.edt_rcp);

        imgEbs = (ImageView) findViewById(R.id.img_ebs);
        edtEbs = (EditText) findViewById(R.id.edt_ebs);

        imgDms = (ImageView) findViewById(R.id.img_dms);
        edtDms = (EditText) findViewById(R.id.edt_dms);

        imgFs = (ImageView) findViewById(R.id.img_fs);
        edtFs = (EditText) findViewById(R.id.edt_fs);

        imgOrder = (ImageView) findViewById(R.id.img_order);
        edtOrder = (EditText) findViewById(R.id.edt_order);

        imgImhs = (ImageView) findViewById(R.id.img_imhs);
        edtImhs = (EditText) findViewById(R.id.edt_imhs);

        imgImsd = (ImageView) findViewById(R.id.img_imsd);
        edtImsd = (EditText) findViewById(R.id.edt_imsd);

        imgHost = (ImageView) findViewById(R.id.img_host);
        edtHost = (EditText) findViewById(R.id.edt_host);

        imgPort = (ImageView) findViewById(R.id.img_port);
        edtPort = (EditText) findViewById(R.id.edt_port);

        btnTest = (Button) findViewById(R.id.btn_test);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCommit = (Button) findViewById(R.id.btn_commit);

        btnDev = (Button) findViewById(R.id.btn_dev);
        btnChk = (Button) findViewById(R.id.btn_chk);
        btnKuxiao = (Button) findViewById(R.id.btn_kuxiao);
        btnAikexue = (Button) findViewById(R.id.btn_aikexue);
        btnGzmooc = (Button) findViewById(R.id.btn_gzmooc);
        btn_chk2_kx = (Button) findViewById(R.id.btn_chk2_kx);
        btn_chk2_akx = (Button) findViewById(R.id.btn_chk2_akx);

        btnCancel.setOnClickListener(this);
        btnTest.setOnClickListener(this);
        btnDev.setOnClickListener(this);
        btnChk.setOnClickListener(this);
        btnKuxiao.setOnClickListener(this);
        btnAikexue.setOnClickListener(this);
        btnGzmooc.setOnClickListener(this);
        btn_chk2_kx.setOnClickListener(this);
        btn_chk2_akx.setOnClickListener(this);

        btnCommit.setBackgroundColor(Color.GRAY);

        // A single watcher instance is shared by all eleven fields, since its reaction does not
        // depend on which field changed.
        EditTextWatcher editTextWatcher = new EditTextWatcher();
        edtSrrel.addTextChangedListener(editTextWatcher);
        edtDms.addTextChangedListener(editTextWatcher);
        edtEbs.addTextChangedListener(editTextWatcher);
        edtFs.addTextChangedListener(editTextWatcher);
        edtHost.addTextChangedListener(editTextWatcher);
        edtImhs.addTextChangedListener(editTextWatcher);
        edtImsd.addTextChangedListener(editTextWatcher);
        edtOrder.addTextChangedListener(editTextWatcher);
        edtRcp.addTextChangedListener(editTextWatcher);
        edtSso.addTextChangedListener(editTextWatcher);
        edtPort.addTextChangedListener(editTextWatcher);
    }

    /**
     * Any change to any field makes earlier check results stale.
     */
    private class EditTextWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Resetting the map alone is not enough; Commit must also lose its listener. Otherwise
            // an edit made after a successful test could be saved without being checked. The icons
            // are left as they were until the next test or preset.
            resetMap();

            btnCommit.setOnClickListener(null);
            btnCommit.setBackgroundColor(Color.GRAY);
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * The no-argument `Handler` binds to the thread that creates it. This activity is built on the
     * main thread, so `handleMessage` runs there. Worker threads post here rather than touching
     * views themselves.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // `msg.obj` is always a `Type` in this class. The map value is read after the worker's
            // `put`, so the icon shows the recorded result.
            Type type = (Type) msg.obj;
            switch (type){
                case srrel:
                    imgSrrel.setImageResource(statusMap.get(type) ? R.drawable.ic_pay_selected : R.drawable.ic_warning_red );
                    break;
                case sso:
                    imgSso.setImageResource(statusMap.get(type) ? R.drawable.ic_pay_selected : R.drawable.ic_warning_red );
                    break;
                case rcp:
                    imgRcp.setImageResource(statusMap.get(type) ? R.drawable.ic_pay_selected : R.drawable.ic_warning_red );
                    break;
                case ebs:
                    imgEbs.setImageResource(statusMap.get(type) ? R.drawable.ic_pay_selected : R.drawable.ic_warning_red );
                    break;
                case dms:
                    imgDms.setImageResource(statusMap.get(type) ? R.drawable.ic_pay_selected : R.drawable.ic_warning_red );
                    break;
                case fs:
                    imgFs.setImageResource(statusMap.get(type) ? R.drawable.ic_pay_selected : R.drawable.ic_warning_red );
                    break;
                case order:
                    imgOrder.setImageResource(statusMap.get(type) ? R.drawable.ic_pay_selected : R.drawable.ic_warning_red );
                    break;
                case imhs:
                    imgImhs.setImageResource(statusMap.get(type) ? R.drawable.ic_pay_selected : R.drawable.ic_warning_red );
                    break;
                case imsd:
                    imgImsd.setImageResource(statusMap.get(type) ? R.drawable.ic_pay_selected : R.drawable.ic_warning_red );
                    break;
                case host:
                    imgHost.setImageResource(statusMap.get(type) ? R.drawable.ic_pay_selected : R.drawable.ic_warning_red );
                    break;
                case port:
                    imgPort.setImageResource(statusMap.get(type) ? R.drawable.ic_pay_selected : R.drawable.ic_warning_red );
                    break;
            }

            // Commit is enabled only if all eleven entries are true. For example, with `srrel` and
            // `port` true and all nine probes returning 200, every entry is true and Commit turns
            // green. A single 404 leaves one false entry, so it stays gray with no listener.
            boolean isAllSuccess = true;
            for (Type key : statusMap.keySet()) {
                //得到value
                boolean status = statusMap.get(key);
                if (!status) {
                    isAllSuccess = false;
                    break;
                }
            }
            if (isAllSuccess){
                btnCommit.setOnClickListener(ConfigSettingActivity.this);
                btnCommit.setBackgroundResource(R.drawable.selector_btn_green_con);
            }else {
                btnCommit.setOnClickListener(null);
                btnCommit.setBackgroundColor(Color.GRAY);
            }
        }
    };
    
    /**
     * Runs on the main thread. The `srrel` message is queued before `setImageLoading` runs, but it
     * is handled only after this method returns. So the `srrel` icon ends up showing success
     * instead of the progress image.
     */
    private void test(){

        // `srrel` is not a URL and has no request; it is marked successful directly.
        statusMap.put(Type.srrel,true);
        Message msg = new Message();
        msg.obj = Type.srrel;
        handler.sendMessage(msg);

        new TestThread(Type.sso,edtSso.getText().toString()+"/sso/api/auth?&token=TOKEN_PLACEHOLDER_1").start();
        new TestThread(Type.rcp,edtRcp.getText().toString()+"/get-course-intro?id=40001").start();
        new TestThread(Type.ebs,edtEbs.getText().toString()+"/auth/list-bank-question?bankId=2").start();
        new TestThread(Type.dms,edtDms.getText().toString()+"/listTopic?type=LIST&commenets=5&pageNo=1&pageSize=4&searchKey=40001&topic=DISCUSS,QUESTION,NOTE&token=0").start();
        new TestThread(Type.fs,edtFs.getText().toString()+"/Fsrv/srv/api/uload?m=C&picType=2&pub=1&token=TOKEN_PLACEHOLDER_1").start();
        new TestThread(Type.order,edtOrder.getText().toString()+"/usr/list-order").start();
        new TestThread(Type.imhs,edtImhs.getText().toString()+"/usr/search-usr?token=TOKEN_PLACEHOLDER_2&uuid=qq.com&name=qq.com&pn=1&ps=1").start();
        new TestThread(Type.imsd,edtImsd.getText().toString()+"/usr/api/listRinfo?token=TOKEN_PLACEHOLDER_3&self=1").start();
        // The host field holds a bare address, so a scheme is added to form a URL. The port is not
        // part of this request.
        new TestThread(Type.host,"http://"+edtHost.getText().toString()).start();

        setImageLoading();

    }

    /**
     * Shows the progress image on every row. The presets also call this, so icons can show
     * progress even before any thread is running.
     */
    private void setImageLoading(){
        imgSrrel.setImageResource(R.drawable.iv_progress_full_small);
        imgSso.setImageResource(R.drawable.iv_progress_full_small);
        imgRcp.setImageResource(R.drawable.iv_progress_full_small);
        imgEbs.setImageResource(R.drawable.iv_progress_full_small);
        imgDms.setImageResource(R.drawable.iv_progress_full_small);
        imgFs.setImageResource(R.drawable.iv_progress_full_small);
        imgOrder.setImageResource(R.drawable.iv_progress_full_small);
        imgImhs.setImageResource(R.drawable.iv_progress_full_small);
        imgImsd.setImageResource(R.drawable.iv_progress_full_small);
        imgHost.setImageResource(R.drawable.iv_progress_full_small);
        imgPort.setImageResource(R.drawable.iv_progress_full_small);
    }

    /**
     * Checks one service and reports the outcome through `statusMap` and `handler`. Each instance
     * creates its own client, so the threads share no connection state.
     */
    private class TestThread extends Thread{

        private Type flag;
        private String url;

        public TestThread(Type flag,String url) {
            this.flag = flag;
            this.url = url;
        }

        @Override
        public void run() {
            super.run();

            HttpGet getMethod = new HttpGet(url); //创建httpGet
            HttpClient httpClient = new DefaultHttpClient(); //创建HttpClient客户端

            try {
                HttpResponse response = httpClient.execute(getMethod);//客户端使用GET方法执行，象服务器发起GET请求
                // Only status 200 counts as success. A redirect, 404 or 500 records false.
                if(response.getStatusLine().getStatusCode() == 200){
                    statusMap.put(flag,true);
                    Message msg = new Message();
                    msg.obj = flag;
                    handler.sendMessage(msg);
                }else {
                    statusMap.put(flag,false);
                    Message msg = new Message();
                    msg.obj = flag;
                    handler.sendMessage(msg);
                }

                // The body is read after the result has already been posted. If reading it throws,
                // the catch block records false and posts again, so the icon switches from success
                // to warning.
                Log.e(flag.toString(),url+"    resCode = "+String.valueOf(response.getStatusLine().getStatusCode()));//打印服务器返回的状态码
                String result = EntityUtils.toString(response.getEntity(), "utf-8");
                Log.e(flag.toString(),url+"    result = "+result);

            } catch (Exception e) {
                e.printStackTrace();
                statusMap.put(flag,false);
                Message msg = new Message();
                msg.obj = flag;
                handler.sendMessage(msg);
            } finally {
                // Runs on every path so the client's connections are released whether the request
                // succeeded, failed or threw.
                httpClient.getConnectionManager().shutdown();
            }

        }
    }

    /**
     * Dispatches by comparing the clicked view with each stored button reference.
     */
    @Override
    public void onClick(View view) {

        if (view == btnCancel){
            finish();
        }
        else if (view == btnTest){
            // Commit is disabled before the probes start. Only `handler`'s all-true check can
            // re-enable it.
            btnCommit.setOnClickListener(null);
            btnCommit.setBackgroundColor(Color.GRAY);
            test();
        }
        else if (view == btnCommit){

            CConfigUtil.setSrrel(this,edtSrrel.getText().toString());
            CConfigUtil.setDms(this,edtDms.getText().toString()+"/");
            CConfigUtil.setEbs(this,edtEbs.getText().toString()+"/");
            CConfigUtil.setFs(this,edtFs.getText().toString()+"/");
            CConfigUtil.setHost(this,edtHost.getText().toString());
            CConfigUtil.setImhs(this,edtImhs.getText().toString()+"/");
            CConfigUtil.setImsd(this,edtImsd.getText().toString()+"/");
            CConfigUtil.setOrder(this,edtOrder.getText().toString()+"/");
            CConfigUtil.setRcp(this,edtRcp.getText().toString()+"/");
            CConfigUtil.setSso(this,edtSso.getText().toString()+"/");

            String srrel = edtSrrel.getText().toString();
            // `commit()` writes synchronously, so these values are on disk before the process is
            // killed below.
            SharedPreferences shr = getSharedPreferences("urlStatus",MODE_PRIVATE);
            SharedPreferences.Editor ed = shr.edit();
            ed.putString("name", "else");
            ed.putBoolean("first", true);
            ed.commit();

            // An empty or non-numeric port field leaves `port` at 0, and 0 is stored. For example,
            // "19990" gives 19990, but "" or "19990x" gives 0.
            int port = 0;
            try {
                port = Integer.parseInt(edtPort.getText().toString());
            } catch (Exception e){}

            CConfigUtil.setPort(this,port);

            ToastUtil.toastShort("ok");

            // These calls reset the login flag, delete the stored token and log out of the IM
            // service, all before the restart.
            SpUtil.setIsLoginByTeacher(this, false);
            Dysso.createInstance(this).deleteToken();
            ImSrv.logoutAndChangeServer(this);
            // The one-second delay lets the "ok" toast show. Then `MainActivity` is started in a
            // fresh task and the process is ended, so no in-memory state from this process
            // survives.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent welcomeIntent = new Intent(ConfigSettingActivity.this, MainActivity.class);
                    welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(welcomeIntent);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }
            },1000);
        }
        else if (view == btnDev){

            // Each `setText` fires the shared watcher, which already resets the map and disables
            // Commit. The explicit calls below repeat this and also set the progress icons.
            edtSrrel.setText("dev");

            edtDms.setText("http://dms.dev.alpha.example");
            edtEbs.setText("http://ebs2.dev.alpha.example");
            edtFs.setText("http://fs.dev.alpha.example");
            edtHost.setText("203.0.113.10");
            edtImhs.setText("http://imshs.dev.alpha.example");
            edtImsd.setText("http://imsd.dev.alpha.example");
            edtOrder.setText("http://order.dev.alpha.example");
            edtRcp.setText("http://rcp.dev.alpha.example");
            edtSso.setText("http://sso.dev.alpha.example");
            edtPort.setText("19990");

            resetMap();
            setImageLoading();

            btnCommit.setOnClickListener(null);
            btnCommit.setBackgroundColor(Color.GRAY);
        }
        else if (view == btnChk){

            // Same steps as the preset above with a different set of addresses and port. The user
            // still has to press Test before Commit is available.
            edtSrrel.setText("chk");

            edtDms.setText("http://dms.chk.alpha.example");
            edtEbs.setText("http://ebs.chk.alpha.example");
            edtFs.setText("http://fs.chk.alpha.example");
            edtHost.setText("203.0.113.10");
            edtImhs.setText("http://imshs.chk.alpha.example");
            edtImsd.setText("http://imsd.chk.alpha.example");
            edtOrder.setText("http://order.chk.alpha.example");
            edtRcp.setText("http://rcp.chk.alpha.example");
            edtSso.setText("http://sso.chk.alpha.example");
            edtPort.setText("29990");

            resetMap();
            setImageLoading();

            btnCommit.setOnClickListener(null);
            btnCommit.setBackgroundColor(Color.GRAY);
        }
        else if (view == btnKuxiao){

            // Same preset steps as above. This set shares its host and port with the next two
            // presets and differs from them only in some addresses.
            edtSrrel.setText("kuxiao");

            edtDms.setText("http://dms.beta.example");
            edtEbs.setText("http://ebs.beta.example");
            edtFs.setText("http://fs.beta.example");
            edtHost.setText("203.0.113.20");
            edtImhs.setText("http://imhs.beta.example");
            edtImsd.setText("http://imsd.beta.example");
            edtOrder.setText("http://order.beta.example"); 
            edtRcp.setText("http://www.beta.example");
            edtSso.setText("http://sso.beta.example");
            edtPort.setText("39990");

            resetMap();
            setImageLoading();

            btnCommit.setOnClickListener(null);
            btnCommit.setBackgroundColor(Color.GRAY);
        }
        else if (view == btnAikexue){

            // Differs from the preceding preset only in the rcp address.
            edtSrrel.setText("aikexue");

            edtDms.setText("http://dms.beta.example");
            edtEbs.setText("http://ebs.beta.example");
            edtFs.setText("http://fs.beta.example");
            edtHost.setText("203.0.113.20");
            edtImhs.setText("http://imhs.beta.example");
            edtImsd.setText("http://imsd.beta.example");
            edtOrder.setText("http://order.beta.example");
            edtRcp.setText("http://www.gamma.example");
            edtSso.setText("http://sso.beta.example");
            edtPort.setText("39990");

            resetMap();
            setImageLoading();

            btnCommit.setOnClickListener(null);
            btnCommit.setBackgroundColor(Color.GRAY);
        }
        else if (view == btnGzmooc){

            // Uses its own addresses except for the order address, which is the same as in the two
            // presets above.
            edtSrrel.setText("gzmooc");

            edtDms.setText("http://dms.delta.example");
            edtEbs.setText("http://ebs.delta.example");
            edtFs.setText("http://fs.delta.example");
            edtHost.setText("203.0.113.20");
            edtImhs.setText("http://imhs.delta.example");
            edtImsd.setText("http://imsd.delta.example");
            edtOrder.setText("http://order.beta.example");
            edtRcp.setText("http://www.delta.example");
            edtSso.setText("http://sso.delta.example");
            edtPort.setText("39990");

            resetMap();
            setImageLoading();

            btnCommit.setOnClickListener(null);
            btnCommit.setBackgroundColor(Color.GRAY);
        }
        else if (view == btn_chk2_kx){

            // Sets the same port as the second preset but a different host and addresses, all with
            // the same leading label.
            edtSrrel.setText("chk2");

            edtDms.setText("http://chk2.dms.beta.example");
            edtEbs.setText("http://chk2.ebs.beta.example");
            edtFs.setText("http://chk2.fs.beta.example");
            edtHost.setText("203.0.113.20");
            edtImhs.setText("http://chk2.imhs.beta.example");
            edtImsd.setText("http://chk2.imsd.beta.example");
            edtOrder.setText("http://chk2.order.beta.example");
            edtRcp.setText("http://chk2.beta.example");
            edtSso.setText("http://chk2.sso.beta.example");
            edtPort.setText("29990");

            resetMap();
            setImageLoading();

            btnCommit.setOnClickListener(null);
            btnCommit.setBackgroundColor(Color.GRAY);
        }
        else if (view == btn_chk2_akx){

            // Differs from the preceding preset in the `srrel` text and the rcp address only.
            edtSrrel.setText("aikexue2");

            edtDms.setText("http://chk2.dms.beta.example");
            edtEbs.setText("http://chk2.ebs.beta.example");
            edtFs.setText("http://chk2.fs.beta.example");
            edtHost.setText("203.0.113.20");
            edtImhs.setText("http://chk2.imhs.beta.example");
            edtImsd.setText("http://chk2.imsd.beta.example");
            edtOrder.setText("http://chk2.order.beta.example");
            edtRcp.setText("http://chk2.gamma.example");
            edtSso.setText("http://chk2.sso.beta.example");
            edtPort.setText("29990");

            resetMap();
            setImageLoading();

            btnCommit.setOnClickListener(null);
            btnCommit.setBackgroundColor(Color.GRAY);
        }
    }
}
