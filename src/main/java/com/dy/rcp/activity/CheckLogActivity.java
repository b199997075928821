/*
 * Lists the app's .log files and opens one in CheckLogDetailActivity when it is tapped. initData
 * runs on a ThreadPoolUtils thread: it scans the _log_ folder under the app's external data area,
 * sorts the matches and stores them in fileList. It then posts MSG_LOAD_SUCCESS or MSG_LOAD_FAIL
 * to handler, which runs on the main thread, hands fileList to the adapter and shows a toast. The
 * adapter starts with an empty list, so the screen stays blank until that message arrives. A long
 * press on the title opens ShareDemoActivity, and the back text closes the screen.
 */
package com.dy.rcp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.rcp.util.ThreadPoolUtils;
import com.dy.rcp.view.adapter.CheckLogAdapter;
import com.dy.rcpsdk.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckLogActivity extends Activity {
    protected static final int MSG_LOAD_FAIL = 0;
    protected static final int MSG_LOAD_SUCCESS = 1;
    private static final Logger L = LoggerFactory
            .getLogger(CheckLogActivity.class);
    private TextView back;
    private View title;
    private ListView listview;
    /**
     * Written by the worker thread and read on the main thread. The handler message sent after the
     * write tells the main thread that the new list is ready.
     */
    private List<File> fileList;
    private CheckLogAdapter mCheckLogAdapter;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_LOAD_FAIL:
                    Toast.makeText(getApplicationContext(), "读取失败！", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_LOAD_SUCCESS:
                    // The adapter gets the sorted list here rather than in the worker, because
                    // views may only be changed on the main thread.
                    mCheckLogAdapter.refresh(fileList);
                    Toast.makeText(getApplicationContext(), "读取成功！", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_log);


        back = (TextView) findViewById(R.id.ic_check_log_back);
        title = findViewById(R.id.ic_check_log_tv);
        listview = (ListView) findViewById(R.id.check_log_listview);

        fileList = new ArrayList<File>();
        mCheckLogAdapter = new CheckLogAdapter(getApplicationContext(), fileList);
        listview.setAdapter(mCheckLogAdapter);
        listview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The tapped item is taken from the adapter by position and passed as the
                // Serializable "file" extra; a null item gets a toast instead.
                if (fileList != null) {
                    try {
                        File file = (File) parent.getItemAtPosition(position);
                        if (file == null) {
                            Toast.makeText(getApplicationContext(), "找不到文件！",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(CheckLogActivity.this,
                                    CheckLogDetailActivity.class);
                            intent.putExtra("file", file);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        title.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(CheckLogActivity.this, ShareDemoActivity.class);
                startActivity(intent);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckLogActivity.this.finish();
            }
        });
        initData();
    }

    private void initData() {
        ThreadPoolUtils.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                try {
                    // The path is the parent of the external cache dir plus files/_log_/.
                    // getExternalCacheDir can return null when storage is unavailable; any
                    // exception thrown before the send ends as MSG_LOAD_FAIL in the catch block
                    // below.
                    String path = getApplicationContext().getExternalCacheDir()
                            .getParentFile() + "/files/_log_/";
                    File file = new File(path);
                    if (file.isDirectory()) {
                        File[] files = file.listFiles(new FilenameFilter() {

                            @Override
                            public boolean accept(File dir, String filename) {
                                return filename.endsWith(".log");
                            }
                        });
                        if (files != null && files.length > 0) {
                            // Arrays.asList gives a fixed-size list backed by the array; it can be
                            // sorted in place but cannot grow or shrink.
                            fileList = Arrays.asList(files);
                            Collections.sort(fileList, new Comparator<File>() {
                                @Override
                                public int compare(File lhs, File rhs) {
                                    Date lhsDate = new Date(lhs.lastModified());
                                    Date rhsDate = new Date(rhs.lastModified());
                                    return lhsDate.compareTo(rhsDate);
                                }
                            });
                            msg.what = MSG_LOAD_SUCCESS;
                        } else {
                            // A folder that exists but holds no .log file also counts as a
                            // failure, so the failure toast appears and the list stays empty.
                            msg.what = MSG_LOAD_FAIL;
                        }
                    } else {
                        msg.what = MSG_LOAD_FAIL;
                    }
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    msg.what = MSG_LOAD_FAIL;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        });
    }
}
