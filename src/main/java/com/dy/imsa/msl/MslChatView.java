/*
 * A custom RelativeLayout that runs one conversation screen of the IM client. It lists stored
 * messages for a chat from ImDbI and sends text, images, files and course recommendations through
 * the bound ImSrv. Local broadcasts keyed by the chat id keep the list up to date. The host calls
 * init for a live chat, or initMsgRecord for a read-only history page; init binds the service and
 * registers receivers through regRec, and unregRec undoes both. MslChatAdapter2 owns the rows,
 * while this view decides which page of messages to fetch and hands the service, db and a callback
 * object to it.
 */
package com.dy.imsa.msl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.imsa.R;
import com.dy.imsa.bean.CourseRecommend;
import com.dy.imsa.bean.SsoDataUsr;
import com.dy.imsa.bean.UserRelationship;
import com.dy.imsa.srv.ImBinder;
import com.dy.imsa.srv.ImDbI;
import com.dy.imsa.srv.ImDbI.MsgG;
import com.dy.imsa.srv.ImSrv;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.IMFileUtils;
import com.dy.imsa.util.IMRequestManager;
import com.dy.imsa.util.IMTestUtils;
import com.dy.imsa.util.ThreadPoolUtils;
import com.dy.imsa.util.UrlConfig;
import com.dy.imsa.view.CustomDialog;
import com.dy.imsa.view.PullToRefreshProLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.ContentType;
import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.f.F;
import org.cny.awf.net.http.f.FInfo;
import org.cny.awf.net.http.f.FPis;
import org.cny.jwf.im.Msg;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as its own text watcher, click listener and service connection, so input edits, button taps
 * and ImSrv binding all land in methods of this class.
 */
public class MslChatView extends RelativeLayout
    implements TextWatcher, View.OnClickListener, ServiceConnection
{

    /**
     * Set once the header button kind is settled or a relationship reply has been parsed; while it
     * stays false, a later login event in on_srv_cg runs doGroupBtn again.
     */
    private boolean hasDoGroupBtn = false;
    /**
     * Holds one of the BTN_TYPE_ values; -1 means no kind has been chosen, and onClick then
     * ignores taps on groupBtn.
     */
    private int groupBtnType = -1;

    protected Context ctx;

    protected ListView cls;

    protected EditText input;
    protected ImageButton ib_face, ib_send, ib_add;
    protected TextView title;
    protected LinearLayout tools, sendPhoto, sendFile;
    protected TextView unReadMsgCount;
    protected ImageView groupBtn, searchBtn;
    protected View cleanUp;
    protected LinearLayout mSendContentTest, mSendTextTestBtn,
        mSendPhotoTestBtn, mSendFileTestBtn;

    protected LocalBroadcastManager lbm;

    /**
     * Only the first page loaded for the adapter; later pages go straight into mca and are not
     * kept here.
     */
    protected List<MsgG> mss;
    /**
     * The conversation shown; its id_g names the per-chat broadcast actions, the db queries and
     * the send target.
     */
    protected MsgG mg;

    protected ImDbI db;

    /**
     * The current user's own row from the db, handed to the adapter and sent as the myId extra to
     * the group screen.
     */
    protected MsgG mine;

    private static final Logger logger = LoggerFactory.getLogger(MslChatView.class);

    /**
     * Null until onServiceConnected and again after onServiceDisconnected; every send path checks
     * it and the login state before use.
     */
    protected ImSrv ims;

    protected LinearLayout bottom;
    /**
     * Guards regRec so the service is bound and the receivers registered at most once until
     * unregRec clears it.
     */
    protected boolean registered;
    protected RelativeLayout topBar;

    private IMRequestManager mIMRequestManager;

    protected PullToRefreshProLayout pullToRefreshLayout;

    /**
     * Page size for every history query: the first screen, each pull-to-refresh and each load-more
     * fetch up to 15 messages.
     */
    public static final int MSG_COUNT_INITIAL = 15;

    private static final int BTN_TYPE_GROUP = 0;
    private static final int BTN_TYPE_HELP = 1;
    private static final int BTN_TYPE_GUIDE = 2;

    /**
     * The chat id with its first two characters dropped, set in doGroupBtn for one-to-one chats
     * and sent as the "u" request parameter and the guide_uid extra.
     */
    private String uid;

    protected MslChatAdapter2 mca;

    /**
     * Created only for notification chats in doCleanUp, the same case in which the cleanup button
     * is made visible.
     */
    protected CustomDialog customDialog;

    public MslChatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MslChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MslChatView(Context context) {
        super(context);
    }

    /**
     * 初始化
     * 
     * @param mg
     * @param aty
     */
    public void init(MsgG mg, Context aty) {
        // Order matters here: the db and own row load before initViews, the views must exist
        // before doTest and doGroupBtn touch them, lbm must be set before regRec registers
        // receivers, and refresh builds mca before the cleanup dialog can use it.
        // mIMRequestManager must already be set through setIMDownloadManager, since refresh hands
        // its current value to the adapter.
        this.mg = mg;
        this.ctx = aty;
        this.db = ImDbI.loadDb_(ctx);
        this.mine = db.findMine();
        initViews();
        doTest(mine);
        doGroupBtn(mg);
        cls.setOnTouchListener(new OnTouchListener() { // 点击时隐藏输入法和工具栏
                    @Override
                    public boolean onTouch(View v, MotionEvent mv) {
                        hideKeyboard();
                        tools.setVisibility(View.GONE);
                        v.performClick();
                        // Returning false leaves the touch unconsumed, so the ListView still
                        // scrolls and handles it.
                        return false;
                    }
                });

        lbm = LocalBroadcastManager.getInstance(getContext());

        input.addTextChangedListener(this);
        input.setOnTouchListener(new OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                tools.setVisibility(View.GONE);
                // Hides the tool panel but returns false so the EditText still takes focus and
                // brings up the keyboard.
                return false;
            }
        });
        searchBtn.setOnClickListener(this);
        ib_send.setOnClickListener(this);
        ib_add.setOnClickListener(this);
        ib_face.setOnClickListener(this);
        unReadMsgCount.setOnClickListener(this);
        sendFile.setOnClickListener(this);
        // Binding completes asynchronously, so ims is usually still null when refresh gives it to
        // the adapter; onServiceConnected passes it in once the service is bound.
        regRec();
        refresh();
        doCleanUp();
    }

    public void initViews() {
        topBar = (RelativeLayout) findViewById(R.id.msl_chat_head);
        cls = (ListView) findViewById(R.id.msl_chat_ls);
        input = (EditText) findViewById(R.id.msl_chat_input);
        ib_add = (ImageButton) findViewById(R.id.msl_chat_add);
        ib_face = (ImageButton) findViewById(R.id.msl_chat_face);
        ib_send = (ImageButton) findViewById(R.id.msl_chat_send);
        bottom = (LinearLayout) findViewById(R.id.msl_chat_bottom);
        title = (TextView) findViewById(R.id.msl_chat_head_t);
        unReadMsgCount = (TextView) findViewById(R.id.msl_chat_unread_msg);
        tools = (LinearLayout) findViewById(R.id.msl_chat_tools);
        sendPhoto = (LinearLayout) findViewById(R.id.msl_chat_tool_send_photo);
        sendFile = (LinearLayout) findViewById(R.id.msl_chat_tool_send_file);
        groupBtn = (ImageView) findViewById(R.id.msl_chat_group_btn);
        searchBtn = (ImageView) findViewById(R.id.msl_chat_search_btn);
        cleanUp = findViewById(R.id.msl_chat_cleanup_btn);

        pullToRefreshLayout = (PullToRefreshProLayout) findViewById(R.id.msl_chat_pull_to_refresh_layout);
    }

    /**
     * 初始化聊天记录
     * 
     * @param mg
     * @param idx
     */
    public void initMsgRecord(MsgG mg, long idx) {
        // Read-only history mode: views and data load as in init, but the input bar, tools and
        // header buttons are hidden and regRec is never called, so no service is bound and no
        // broadcast updates the list. idx is the message id the history page starts from.
        this.mg = mg;
        this.ctx = getContext();
        this.db = ImDbI.loadDb_(ctx);
        this.mine = db.findMine();
        initViews();
        updateTitle("");
        bottom.setVisibility(View.GONE);
        tools.setVisibility(View.GONE);
        groupBtn.setVisibility(View.GONE);
        searchBtn.setVisibility(View.GONE);

        refreshMsgRecord(idx);
    }

    /**
     * The test send tools are looked up and wired only when the current user's alias is in
     * IMTestUtils.users; otherwise the mSend fields stay null.
     */
    private void doTest(MsgG mg) {
        if (mg != null && IMTestUtils.users.contains(mg.alias_g)) {
            mSendContentTest = (LinearLayout) findViewById(R.id.msl_chat_tool_send_content_test);
            mSendTextTestBtn = (LinearLayout) findViewById(R.id.msl_chat_tool_send_text_test);
            mSendPhotoTestBtn = (LinearLayout) findViewById(R.id.msl_chat_tool_send_photo_test);
            mSendFileTestBtn = (LinearLayout) findViewById(R.id.msl_chat_tool_send_file_test);
            mSendContentTest.setVisibility(View.VISIBLE);
            mSendTextTestBtn.setOnClickListener(this);
            mSendPhotoTestBtn.setOnClickListener(this);
            mSendFileTestBtn.setOnClickListener(this);
        }
    }

    /**
     * Only notification chats get the cleanup button; the dialog's positive action deletes this
     * sender's rows from the db and empties the adapter with refresh(null).
     */
    private void doCleanUp() {
        if (ImDbI.isNotifyID(mg.id_g)) {
            customDialog = new CustomDialog(getContext());
            customDialog.setText("确定清空所有通知？");
            customDialog.setPositiveButton("确定",
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 清空数据库中的消息，并清空当前界面
                            db.clearMsgBySender(mg.id_g);
                            mca.refresh(null);
                            customDialog.dismiss();
                        }
                    });
            cleanUp.setVisibility(View.VISIBLE);
            cleanUp.setOnClickListener(this);
        }
    }

    /**
     * 处理按钮显示
     * 
     * @param mg
     */
    private void doGroupBtn(MsgG mg) {
        // Notification chats get no button wiring. Group chats get the group button at once. In a
        // one-to-one chat a help teacher gets the help button directly, and anyone else triggers a
        // relationship request whose reply decides on the guide button. Any exception hides the
        // button.
        if (!ImDbI.isNotifyID(mg.id_g)) {
            groupBtn.setOnClickListener(this);
            if (!mg.isGrp()) {
                // 不是群聊，查询个人数据
                try {
                    SsoDataUsr sdu = AppUserData.getUserData();
                    String token = AppUserData.getToken();
                    // With no user data or an empty token the button is hidden and hasDoGroupBtn
                    // stays false, so on_srv_cg can retry once the user is logged in.
                    if (sdu != null && !TextUtils.isEmpty(token)) {
                        uid = mg.id_g.substring(2);
                        if (sdu.getBAttr() != null) {
                            logger.debug("dev : doGroup help : {}", sdu
                                    .getBAttr().getHELP());
                        }

                        if (sdu.isHelpTeacher()) {
                            // 如果自己是在帮老师
                            groupBtn.setVisibility(View.VISIBLE);
                            groupBtn.setImageResource(R.drawable.msl_chat_help_study_info_btn);
                            hasDoGroupBtn = true;
                            groupBtnType = BTN_TYPE_HELP;
                        } else {
                            // 查询到对应导师的数据，设置btn
                            List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
                            args.add(new BasicNameValuePair("u", "" + uid));
                            args.add(new BasicNameValuePair("token", token));
                            // The reply arrives through loadGuideTeacherCallBack; hasDoGroupBtn is
                            // not set on this path, so until handleData parses a reply a later
                            // login event can send the request again.
                            H.doGet(UrlConfig.getRelationShipUrl(), args,
                                    loadGuideTeacherCallBack);
                            logger.debug(
                                    "dev : url relationship : {}",
                                    UrlConfig.getRelationShipUrl() + "?u="
                                            + uid);

                        }
                    } else {
                        groupBtn.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    groupBtn.setVisibility(View.GONE);
                }
            } else {
                groupBtnType = BTN_TYPE_GROUP;
                hasDoGroupBtn = true;
                groupBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    private ArrayList<UserRelationship> guideRels = null;

    /**
     * Success and cache bodies both go through handleData, while an error only hides the button
     * and leaves hasDoGroupBtn false so a later login can retry.
     */
    private HCallback.HCacheCallback loadGuideTeacherCallBack = new HCallback.HCacheCallback() {

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            if (data != null) {
                handleData(data, false);
            }
        }

        @Override
        public void onError(CBase c, String cache, Throwable err)
                throws Exception {
            groupBtn.setVisibility(View.GONE);
        }

        @Override
        public void onCache(CBase c, HResp res, String cache) throws Exception {
            handleData(cache, true);
        }
    };

    /**
     * hasDoGroupBtn is set as soon as the body parses as JSON, before code is read, so a non-zero
     * code also stops further retries. With code 0, data[0] is itself a JSON string that Gson
     * turns into a list of UserRelationship. getGuideRel reduces it to guideRels, and the guide
     * button shows only if that list is non-empty. Parse errors are printed and leave the button
     * as it was.
     */
    private void handleData(String data, boolean isFromCache) {
        try {
            JSONObject obj = new JSONObject(data);
            hasDoGroupBtn = true;
            if (obj.getInt("code") == 0) {
                JSONArray jsonArray = obj.getJSONArray("data");
                Gson gson = new Gson();
                List<UserRelationship> userRels = gson.fromJson(
                        jsonArray.getString(0),
                        new TypeToken<ArrayList<UserRelationship>>() {
                        }.getType()); // 获取data
                guideRels = UserRelationship.getGuideRel(userRels);
                userRels.clear();
                if (guideRels != null && guideRels.size() > 0) {
                    groupBtnType = BTN_TYPE_GUIDE;
                    groupBtn.setVisibility(View.VISIBLE);
                    groupBtn.setImageResource(R.drawable.msl_chat_guide_study_info_btn);
                } else {
                    groupBtn.setVisibility(View.GONE);
                }
                logger.debug("dev : relationship json : {}",
                        jsonArray.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处于发送中状态的消息，如果服务中已找不到对应的发送任务，则将其状态改为失败
     */
    private void checkMsgStatus(List<MsgG> msgs) {
        // Runs only while the ImSrv.SRV singleton exists; without it stored statuses are left
        // alone. Each status 8 row whose id has no pending task in the service is rewritten to 32
        // in both the db and the object the adapter will show.
        if (ImSrv.SRV != null) {
            for (MsgG msg : msgs) {
                if (msg.status == 8) {
                    if (ImSrv.SRV.findSending(msg.i) == null) {
                        db.update(msg.i, 32);
                        msg.status = 32;
                    }
                }
            }
        }
    }

    /**
     * Must be called before init, because refresh reads this field once when it builds the
     * adapter.
     */
    public void setIMDownloadManager(IMRequestManager mIMRequestManager) {
        this.mIMRequestManager = mIMRequestManager;
    }

    /**
     * update unread Msgs
     */
    public void updateUnReadMsgs() {
        // Fetches every message after the adapter's last id, using Integer.MAX_VALUE as the limit.
        // The rows are appended at the foot and the chat is marked read; when nothing new is
        // found, the read flags are not touched. The lock on this view makes each caller read the
        // last id only after an earlier append has finished.
        synchronized (this) {
            long id = mca.getLastMsgId();
            List<MsgG> msgs = db.listMsgGs(mg.id_g, false, id, Integer.MAX_VALUE);
            if (msgs != null && msgs.size() > 0) {
                mca.addFoot(msgs);
                db.markReaded(mg.id_g);
            }
            logger.debug("dev : add foot unread msg size : {}, id : {}",
                    msgs == null ? 0 : msgs.size(), id);
        }

    }

    private void refresh() {
        // Loads a first page of up to 15 messages from start id 0, rewrites stale sending states
        // and marks the chat read. It then builds a fresh adapter and selects the last row so the
        // conversation opens at its end.
        mss = db.listMsgGs(mg.id_g, true, 0L, MSG_COUNT_INITIAL);
        checkMsgStatus(mss);
        db.markReaded(mg.id_g);
        mca = new MslChatAdapter2(getContext(), cls, mss, mg, mine,
                mIMRequestManager, new MslChatAdapterCallBack());
        mca.setImSrv(ims);
        cls.setAdapter(mca);
        cls.setOnScrollListener(mca);

        pullToRefreshLayout.setOnRefreshListener(refreshListener);
        cls.setSelection(cls.getCount() - 1);
    }

    private void refreshMsgRecord(long idx) {
        // Starts at idx instead of 0 and also turns on the load-more direction, so the user can
        // page away from the chosen message both by pulling (refreshListener) and by scrolling to
        // the end (loadListener).
        mss = db.listMsgGs(mg.id_g, null, true, false, idx,
                MSG_COUNT_INITIAL, false);
        logger.debug("dev : refresh Msg idx : {}, size : {}, id_g : {}", idx,
                mss.size(), mg.id_g);
        checkMsgStatus(mss);
        db.markReaded(mg.id_g);
        mca = new MslChatAdapter2(getContext(), cls, mss, mg, mine,
                mIMRequestManager, new MslChatAdapterCallBack());
        mca.setIsMsgRecord(true);
        mca.setImSrv(ims);
        cls.setAdapter(mca);
        cls.setOnScrollListener(mca);

        pullToRefreshLayout.setLoadEnable(true);
        pullToRefreshLayout.setOnLoadListener(loadListener);
        pullToRefreshLayout.setOnRefreshListener(refreshListener);
        // This listener takes over from mca as the list's single scroll listener; once the last
        // row is on screen it puts the layout into loading state.
        cls.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                if (cls.getLastVisiblePosition() == cls.getCount() - 1) {
                    pullToRefreshLayout.setLoading(true);
                }
            }
        });
    }

    protected PullToRefreshProLayout.OnLoadListener loadListener = new PullToRefreshProLayout.OnLoadListener() {

        @Override
        public void onLoad() {
            // After a 500 ms delay, fetches up to 15 messages from the adapter's last id and
            // appends them. An empty result ends loading and turns load-more off.
            postDelayed(new Runnable() {
                public void run() {
                    List<MsgG> msgs = db.listMsgGs(mg.id_g, null,
                            false, false, mca.getLastMsgId(),
                            MSG_COUNT_INITIAL, false);
                    if (msgs == null || msgs.size() == 0) {
                        pullToRefreshLayout.setLoading(false);
                        pullToRefreshLayout.setLoadEnable(false);
                    } else {
                        checkMsgStatus(msgs);
                        mca.addFoot(msgs, false, false);
                        pullToRefreshLayout.setLoading(false);
                    }
                }
            }, 500);
        }
    };

    protected PullToRefreshProLayout.OnRefreshListener refreshListener = new PullToRefreshProLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Fetches up to 15 messages from the adapter's first id and puts them at the head. An
            // empty result stops the spinner and disables refresh, since there is nothing further
            // to pull.
            post(new Runnable() {
                @Override
                public void run() {
                    List<MsgG> msgs = db.listMsgGs(mg.id_g, true,
                            mca.getFirstMsgId(), MSG_COUNT_INITIAL);
                    if (msgs == null || msgs.size() == 0) {
                        pullToRefreshLayout.setRefreshing(false);
                        pullToRefreshLayout.setRefreshEnable(false);
                    } else {
                        checkMsgStatus(msgs);
                        mca.addHead(msgs);
                        pullToRefreshLayout.setRefreshing(false);
                    }
                }
            });

        }
    };

    /**
     * Download progress actions are shared by all chats, not keyed by id_g; only file messages (t
     * == 3) are passed on, added to the adapter and then given their new progress.
     */
    protected BroadcastReceiver im_download_process = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            MsgG msg = (MsgG) intent
                    .getSerializableExtra("im_download_data");
            if (msg.t == 3) {
                mca.add(msg);
                mca.updateFileUploadRate(msg);
            }
        }
    };

    /**
     * Hands the adapter the file message as reported in the final download broadcast.
     */
    protected BroadcastReceiver im_download_result = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            MsgG msg = (MsgG) intent
                    .getSerializableExtra("im_download_data");
            if (msg.t == 3) {
                mca.add(msg);
            }
        }
    };

    /**
     * 收到消息广播
     */
    protected BroadcastReceiver on_imc_s = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent it) {
            logger.debug("收到消息 ");
            // Triggered by the per-chat "ON_IMC-A-" action; the new rows are read from the db, not
            // from the intent.
            updateUnReadMsgs();
        }
    };

    /**
     * 消息发送成功
     */
    protected BroadcastReceiver on_imc_sme = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent it) {
            // The intent carries the sent Msg; the stored MsgG is looked up by its id so the
            // adapter gets the row as saved.
            Msg m = (Msg) it.getSerializableExtra("msg");
            MsgG mg = db.findByMid(m.i);
            logger.debug("dev : message send success！");
            mca.add(mg);
        }
    };

    /**
     * 服务器状态发生改变
     */
    protected BroadcastReceiver on_srv_cg = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent it) {
            // With no service bound the title shows the not-connected suffix. For "USR" changes, a
            // logged-in user gets a plain title and doGroupBtn runs again if the header button was
            // not settled. A user who is not logged in sees the connecting suffix, and other
            // change types are ignored.
            if (ims == null) {
                updateTitle("(未连接)");
            } else {
                if ("USR".equals(it.getStringExtra("type"))) {
                    if (ims.Srvs().isUsrLi()) {
                        updateTitle("");
                        if (MslChatView.this.mg != null && !MslChatView.this.hasDoGroupBtn) {
                            doGroupBtn(mg);
                        }
                    } else {
                        updateTitle("(正在连接...)");
                    }
                }
            }
        }
    };

    /**
     * 文件或者图片保存服务器成功
     */
    protected BroadcastReceiver on_imc_sfc = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent it) {
            // The content bytes of image (t == 2) and file (t == 3) rows hold FInfo JSON. The
            // status from the broadcast Msg overwrites the stored one before the row goes to the
            // adapter. Rows whose content yields no FInfo are skipped, and any exception is
            // printed.
            try {
                Msg m = (Msg) it.getSerializableExtra("msg");
                MsgG mg = db.findByMid(m.i);
                if (mg.t == 2) {
                    logger.debug("图片本地保存广播 ！");
                    String str = new String(mg.c);
                    FInfo fInfo = FInfo.fromJson(str);
                    if (fInfo != null) {
                        logger.debug("图片本地保存路径 : {}, m status : {}, mg status : {}",
                                fInfo.getPath(), m.status, mg.status);
                        mg.status = m.status;
                        mca.add(mg);
                    }
                } else if (mg.t == 3) {
                    String str = new String(mg.c);
                    FInfo fInfo = FInfo.fromJson(str);
                    if (fInfo != null) {
                        logger.debug("文件本地保存路径 : {}, url : {}", fInfo.getPath(),
                                fInfo.getUrl());
                        mg.status = m.status;
                        mca.add(mg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 发送图片或者文件进度
     */
    protected BroadcastReceiver on_imc_smp = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent it) {
            // Copies rate and status from the broadcast Msg onto the stored row, then calls the
            // adapter's image or file progress method according to the message type; other types
            // are ignored.
            Msg m = (Msg) it.getSerializableExtra("msg");
            MsgG mg = db.findByMid(m.i);
            if (mg.t == 2) {
                mg.rate = m.rate;
                mg.status = m.status;
                mca.updateImageUploadRate(mg);
            } else if (mg.t == 3) {
                mg.rate = m.rate;
                mg.status = m.status;
                mca.updateFileUploadRate(mg);
            }
        }
    };

    public void updateTitle(String msg) {
        // The title is the chat alias with a state suffix appended, for example alias + "(未连接)";
        // an empty suffix shows the alias alone.
        title.setText(mg.alias_g + msg);
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Shows the send button while there is text and the add button when the box is empty;
        // INVISIBLE keeps each button's space so the bar does not shift.
        if (input.getText().length() > 0) {
            ib_add.setVisibility(View.INVISIBLE);
            ib_send.setVisibility(View.VISIBLE);
        } else {
            ib_send.setVisibility(View.INVISIBLE);
            ib_add.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence cs, int start, int count,
            int after) {
        // Any edit closes the tool panel.
        tools.setVisibility(View.GONE);
    }

    @Override
    public void onTextChanged(CharSequence cs, int start, int before, int count) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Only non-empty input is sent, and only while the user is logged in on the service. doSms
     * returns the new message id, and the stored row is fetched by it and added to the list.
     * Clearing the input then swaps the add button back through afterTextChanged. Otherwise the
     * text stays in the box and the title shows the connecting state.
     */
    public void sendText() {
        if (input.getText().length() >= 1) {
            if (ims != null && ims.Srvs().isUsrLi()) {
                final String text = input.getText().toString();
                final String id = ims.doSms(this.mg.id_g, text);
                MsgG mg = db.findByMid(id);
                mca.add(mg);
                input.setText("");
            } else {
                Toast.makeText(getContext(), "正在连接服务器...", Toast.LENGTH_SHORT)
                        .show();
                updateTitle("(正在连线...)");
            }
        }
    }

    /**
     * A blank path or a path to a missing file is ignored without a message; the tool panel closes
     * either way.
     */
    public void sendImg(String picPath) {
        tools.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(picPath) && new File(picPath).exists()) {
            sendImgAsync(picPath);
        }
    }

    public void sendImgAsync(final String picPath) {
        // Decoding runs on the pool thread, scaled to the adapter's maximum image size. The send
        // is posted back to the UI thread because sendImgByBitmap touches views. A decode error is
        // printed and nothing is sent.
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ImageLoader.BitmapData bd = ImageLoader.decodeSampledBitmapFromPath(
                            picPath, mca.getMaxWidth(), mca.getMaxHeight());
                    final Bitmap bitmap = bd.getBitmap();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            sendImgByBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unlike sendImgAsync, this decodes from the content URI on the calling thread, and picPath is
     * not read.
     */
    public void sendImg(Uri uri, String picPath) {
        if (uri != null) {
            if (ims != null && ims.Srvs().isUsrLi()) {
                try {
                    ImageLoader.BitmapData bd = ImageLoader.decodeSampledBitmapFromUri(ctx
                            .getContentResolver(), uri, mca.getMaxWidth(), mca
                            .getMaxHeight());
                    sendImgByBitmap(bd.getBitmap());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getContext(), "正在连接服务器...", Toast.LENGTH_SHORT)
                        .show();
                updateTitle("(正在连线...)");
            }
        }
    }

    public void sendImgByBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            if (ims != null && ims.Srvs().isUsrLi()) {
                try {
                    // Images are wrapped as a cached FPis part named "file" and sent as message
                    // type 2. This call adds no row itself; image rows are updated by the progress
                    // and file-saved receivers.
                    FPis fPis = F.create("file", bitmap);
                    fPis.setCached(true);
                    ims.doSms(mg.id_g, 2, fPis);
                    tools.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getContext(), "正在连接服务器...", Toast.LENGTH_SHORT)
                        .show();
                updateTitle("(正在连线...)");
            }
        }
    }

    public void sendFile(Uri uri, String picPath) {
        if (uri != null) {
            if (ims != null && ims.Srvs().isUsrLi()) {
                try {
                    String fileName;
                    ContentType ct;
                    // The file name is the text after the last "/". For "/sdcard/a/b.pdf",
                    // lastIndexOf gives 9 and substring(10) gives "b.pdf"; with no "/",
                    // lastIndexOf is -1 and the whole path is kept. A null picPath gives a generic
                    // name and a binary type.
                    if (picPath == null) {
                        fileName = "unFound";
                        ct = ContentType.DEFAULT_BINARY;
                    } else {
                        int nameIndex = picPath.lastIndexOf("/");
                        fileName = picPath.substring(nameIndex + 1);
                        logger.debug("fileName : {}", fileName);
                        ct = ContentType.create(IMFileUtils.getMimeType(picPath));
                    }
                    logger.debug("file uri get path: {}", uri.getPath());
                    // Existence and size are checked on the URI's path as a plain file, while the
                    // data itself is streamed through the content resolver.
                    File file = new File(uri.getPath());
                    if (file.exists()) {
                        long size = file.length();
                        logger.debug("file size: {}", size);
                        // The limit is 100 * 1024 * 1024 = 104857600 bytes; a file of exactly that
                        // size is still sent.
                        if (size > 100 * 1024 * 1024) {
                            Toast.makeText(getContext(), "文件大小不能超过100M",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            InputStream is = ctx.getContentResolver()
                                    .openInputStream(uri);
                            // Files go out as message type 3 with caching off and the URI path
                            // stored on the part; as with images, no row is added here.
                            FPis fPis = F.create("file", fileName, ct,
                                    true, is);
                            fPis.setCt(ct);
                            fPis.setPath(uri.getPath());
                            fPis.setCached(false);
                            ims.doSms(mg.id_g, 3, fPis);
                            tools.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(getContext(), "文件不存在", Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getContext(), "正在连接服务器...", Toast.LENGTH_SHORT)
                        .show();
                updateTitle("(正在连线...)");
            }
        }
    }

    /**
     * Sends a local path as a file message with no size limit and no toast when the file is
     * missing; the stream is opened directly with FileInputStream.
     */
    public void sendFileWithoutCheck(String path) {
        if (ims != null && ims.Srvs().isUsrLi()) {
            try {
                String fileName;
                ContentType ct;
                if (path == null) {
                    fileName = "unFound";
                    ct = ContentType.DEFAULT_BINARY;
                } else {
                    int nameIndex = path.lastIndexOf("/");
                    fileName = path.substring(nameIndex + 1);
                    logger.debug("fileName : {}", fileName);
                    ct = ContentType.create(IMFileUtils.getMimeType(path));
                }
                File file = new File(path);
                if (file.exists()) {
                    InputStream is = new FileInputStream(file);
                    FPis fPis = F.create("file", fileName, ct, true, is);
                    fPis.setCt(ct);
                    fPis.setPath(path);
                    fPis.setCached(false);
                    ims.doSms(mg.id_g, 3, fPis);
                    tools.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getContext(), "正在连接服务器...", Toast.LENGTH_SHORT)
                    .show();
            updateTitle("(正在连线...)");
        }
    }

    /**
     * The recommendation is serialized with Gson and sent as type 20. Unlike images and files, the
     * stored row is added to the list at once.
     */
    public void sendCourseRecommend(CourseRecommend cr) {
        if (cr != null) {
            if (ims != null && ims.Srvs().isUsrLi()) {
                Gson gson = new Gson();
                String c = gson.toJson(cr);
                String id = ims.doSms(this.mg.id_g, 20, c);
                MsgG mg = db.findByMid(id);
                mca.add(mg);
            } else {
                Toast.makeText(getContext(), "正在连接服务器...", Toast.LENGTH_SHORT)
                        .show();
                updateTitle("(正在连线...)");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The first branches compare view identity and the rest compare ids. A groupBtnType of -1
        // matches no case, so the tap does nothing. Any registered view left unmatched, such as
        // sendFile, shows the "in development" toast.
        if (v == ib_send) {
            sendText();
        } else if (v == input) {
            tools.setVisibility(View.GONE);
        } else if (v == ib_add) {
            // The add button toggles the tool panel: opening it hides the keyboard first, and
            // closing it returns focus to the input.
            if (!tools.isShown()) {
                hideKeyboard();
                tools.setVisibility(View.VISIBLE);
            } else {
                input.requestFocus();
                tools.setVisibility(View.GONE);
            }
        } else if (v == groupBtn) {
            switch (groupBtnType) {
                case BTN_TYPE_GROUP:
                    startMslChatGroupAty();
                    break;
                case BTN_TYPE_HELP:
                    startMslChatHelpStudyAty();
                    break;
                case BTN_TYPE_GUIDE:
                    startMslChatGuideStudyAty();
                    break;
            }
        } else if (v.getId() == R.id.msl_chat_unread_msg) {
            if (mca != null) {
                mca.toBottom();
            }
        } else if (v.getId() == R.id.msl_chat_cleanup_btn) {
            // customDialog is non-null here because doCleanUp creates it in the only case where
            // the cleanup button is made visible and clickable.
            customDialog.show();
        } else if (v.getId() == R.id.msl_chat_tool_send_text_test) {
            testSendText();
        } else if (v.getId() == R.id.msl_chat_tool_send_photo_test) {
            testSendPhoto();
        } else if (v.getId() == R.id.msl_chat_tool_send_file_test) {
            testSendFile();
        } else if (v.getId() == R.id.msl_chat_search_btn) {
            startMslChatRecordSearchAty();
        } else {
            Toast.makeText(getContext(), "正努力研发中...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes ten cache files and posts a send for each. File i is a block of i * 100 zero bytes
     * written 10000 times, so i = 1 gives 1,000,000 bytes and i = 10 gives 10,000,000.
     * FileOutputStream truncates any existing file, and each send runs on the UI thread.
     */
    private void testSendFile() {
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 文件大小约1M-10M
                for (int i = 1; i <= 10; i++) {
                    int length = i * 100;
                    final byte[] temp = new byte[length];
                    try {
                        final File file = IMTestUtils.getDiskCacheDir(
                                getContext(), "test" + i);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        FileOutputStream fos = new FileOutputStream(file);
                        for (int j = 0; j < 10000; j++) {
                            fos.write(temp);
                        }
                        fos.flush();
                        fos.close();

                        post(new Runnable() {
                            @Override
                            public void run() {
                                sendFileWithoutCheck(file.getPath());
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Decodes the first ten images from IMTestUtils.imgs off the UI thread. Each send is posted
     * with the same 1000 ms delay from its own queueing, so they go out close together about a
     * second after decoding.
     */
    private void testSendPhoto() {
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 10; i++) {
                    int id = IMTestUtils.imgs.get(i);
                    final Bitmap bitmap = BitmapFactory.decodeResource(
                            getResources(), id);
                    if (bitmap != null) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendImgByBitmap(bitmap);
                            }
                        }, 1000);
                    }
                }
            }
        });
    }

    /**
     * Sends ten numbered texts on the calling thread. Each setText fills the box so sendText
     * passes its length check, and each send clears it again.
     */
    private void testSendText() {
        for (int i = 0; i < 10; i++) {
            input.setText("这是一条测试数据" + (i + 1));
            sendText();
        }
    }

    /**
     * The cast needs the context to be an Activity so the transition animation can be overridden.
     */
    private void startMslChatRecordSearchAty() {
        Intent intent = new Intent(getContext(), MslChatRecordSearchAty.class);
        intent.putExtra("target_msg", mg);
        getContext().startActivity(intent);
        ((Activity) getContext()).overridePendingTransition(
                R.anim.alpa_show, R.anim.anim_bottom_to_top);
    }

    /**
     * The context must be an Activity to start this screen for a result with
     * MslChatAty.COURSE_RECOMMEND; a failed cast or start is caught and printed.
     */
    private void startMslChatHelpStudyAty() {
        try {
            Intent intent = new Intent(ctx, MslChatHelpStudyInfoAty.class);
            intent.putExtra("guide_uid", uid);
            intent.putExtra("guide_portrait",
                    mg.img_g);
            ((Activity) ctx).startActivityForResult(intent, MslChatAty.COURSE_RECOMMEND);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes guideRels, as filled by handleData, along with the uid and the chat portrait.
     */
    private void startMslChatGuideStudyAty() {
        Intent intent = new Intent(getContext(), MslChatGuideStudyInfoAty.class);
        intent.putExtra("guide_course", guideRels);
        intent.putExtra("guide_uid", uid);
        intent.putExtra("guide_portrait", mg.img_g);
        getContext().startActivity(intent);
    }

    /**
     * Needs mine to be non-null for the myId extra.
     */
    private void startMslChatGroupAty() {
        Intent intent = new Intent(getContext(), MslChatGroupAty.class);
        intent.putExtra("mg", mg);
        intent.putExtra("myId", mine.id_g);
        getContext().startActivity(intent);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder is cast to ImBinder to reach the service. The adapter gets the service if it
        // is already built, the title drops any suffix, and the service is asked to check for
        // unread messages.
        this.ims = ((ImBinder) binder).im();
        if (mca != null) {
            mca.setImSrv(ims);
        }
        logger.debug("on service connected->current server status is {}",
                ims.Srvs());
        updateTitle("");
        ims.checkUnread();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // With ims cleared, every send path falls back to the connecting toast until the service
        // reconnects.
        this.ims = null;
        updateTitle("(未连接)");
    }

    public void regRec() {
        // Per-chat actions are suffixed with mg.id_g so only this conversation's events arrive,
        // while SRVS_CHANGE and the two download actions are shared by all chats. The title shows
        // the connecting state until onServiceConnected clears it.
        if (!registered) {
            updateTitle("(正在连线...)");
            ctx.bindService(new Intent(ctx, ImSrv.CLS), this,
                    Context.BIND_AUTO_CREATE);
            lbm.registerReceiver(on_imc_s, new IntentFilter("ON_IMC-A-"
                    + mg.id_g));
            lbm.registerReceiver(on_imc_sme, new IntentFilter("ON_SME-"
                    + mg.id_g));
            lbm.registerReceiver(on_srv_cg, new IntentFilter("SRVS_CHANGE"));
            lbm.registerReceiver(on_imc_sfc, new IntentFilter("ON_SFC-"
                    + mg.id_g));
            lbm.registerReceiver(on_imc_smp, new IntentFilter("ON_SMP-"
                    + mg.id_g));
            lbm.registerReceiver(im_download_process, new IntentFilter(
                    "im_download_process_action"));
            lbm.registerReceiver(im_download_result, new IntentFilter(
                    "im_download_result_action"));
            registered = true;
        }
    }

    public void unregRec() {
        // Reverses every binding and registration made in regRec and clears the flag so regRec can
        // run again.
        ctx.unbindService(this);
        lbm.unregisterReceiver(on_imc_s);
        lbm.unregisterReceiver(on_imc_sme);
        lbm.unregisterReceiver(on_srv_cg);
        lbm.unregisterReceiver(on_imc_sfc);
        lbm.unregisterReceiver(on_imc_smp);
        lbm.unregisterReceiver(im_download_process);
        lbm.unregisterReceiver(im_download_result);
        registered = false;
    }

    public void hideBottom() {
        bottom.setVisibility(View.GONE);
    }

    public void setTopBarColorBlue() {
        topBar.setBackgroundColor(getResources().getColor(R.color.msl_head_bg2));
    }

    /**
     * Handed to the adapter so it can reach the unread-count view and write a message's content
     * and status back to the db.
     */
    public class MslChatAdapterCallBack {

        public TextView getUnReadMsgCountView() {
            return unReadMsgCount;
        }

        public void updateMsgC(String i, byte[] c, int status) {
            db.update(i, c, status);
        }

    }
}
