/*
 * Shows the details of one chat group: the title, an optional course card and member portrait
 * grids. The group comes from an intent extra, and its id is posted to the study-group URL. Each
 * cached or network JSON reply is parsed into a Group and passed as a Message to a main-thread
 * Handler, which fills the views in initData. The loading dialog is created before the request and
 * hidden when a network result arrives or parsing fails. Tapping a member portrait starts a
 * one-to-one chat unless the member is the current user, with repeat taps within two seconds
 * ignored.
 */
package com.dy.imsa.msl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.imsa.R;
import com.dy.imsa.bean.Course;
import com.dy.imsa.bean.Extra;
import com.dy.imsa.bean.Group;
import com.dy.imsa.bean.GroupMember;
import com.dy.imsa.srv.ImDbI;
import com.dy.imsa.util.NetworkUtil;
import com.dy.imsa.util.UrlConfig;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.base.BaseAty;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * State is filled in a fixed order: onCreate, then initViews, getGroupInfo, loadCourseInfo, the
 * HTTP callback, handleData, the handler and finally initData; views must exist before any of the
 * later steps touch them.
 */
public class MslChatGroupAty extends BaseAty {
    private static final Logger L = LoggerFactory
            .getLogger(MslChatGroupAty.class);
    private View.OnClickListener mComeBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    private View.OnClickListener mNewsNotifyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only flips the button's selected state; nothing else in this class reads it.
            if (v.isSelected())
                v.setSelected(false);
            else
                v.setSelected(true);
        }
    };

//    constant
    private static final String ONSELL = "ONSELL";
//    UI
    private ImageView mComeBackIV;
    private ImageView mNewsNotifyBtn;
    private TextView mTitleTV;

    private LinearLayout mCourseNowTitle;
    private LinearLayout mCourseNowLayout;
    private LinearLayout mTeacherTitle;
    private org.cny.awf.view.ImageView mCourseNowIV;
    private TextView mCourseNowNameTV;
    private TextView mCourseNowStudyCountTV;
    private TextView mCourseNowTeacherTV;
    private TextView mCourseNowPriceTV;
    private TextView mCourseNowLabel;
    private TextView mStudentTitleTV;

    private GridView mStudentPortraitGridView;
    private GridView mTeacherPortraitGridView;

//    progress dialog
    private LoadingDialog loadingDialog;

//    data
    private Group mGroup;
    private int mGridImageWidth;
    /**
     * Read from the "myId" extra and compared with each member uid to block chatting with oneself.
     */
    private String mMyId;
    /**
     * Taken from the group message's id_g and sent as the "r" request parameter; the request is
     * skipped when it is empty.
     */
    private String mGroupID;
    private ImDbI.MsgG mMsg;

    /**
     * Opens the course detail screen by class name, passing the course id under "id". If the group
     * has not loaded yet, or it has no ext or course, the resulting exception is caught and the
     * tap does nothing.
     */
    private View.OnClickListener mCourseDetailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent();
                intent.setClassName(MslChatGroupAty.this, "com.dy.rcp.activity.NewlyCourseDetailActivity");
                Bundle bundle = new Bundle();
                bundle.putInt("id", mGroup.getExt().getCourse().getId());
                intent.putExtras(bundle);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.msl_chat_group_view);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int margin1DP = getResources().getDimensionPixelSize(R.dimen.margin_1_dp);
        // For example, with a width of 1080 px and margin_1_dp = 3 px, this gives (1080 - 300) / 4
        // = 195.
        mGridImageWidth = (dm.widthPixels - margin1DP * 10 * 10) / 4;
        // initViews must run first because getGroupInfo writes to mTitleTV and loadCourseInfo's
        // results are shown in these views.
        initViews();
        getGroupInfo();
    }

    /**
     * 初始化视图
     * */
    private void initViews() {
        mComeBackIV = (ImageView) this.findViewById(R.id.msl_chat_group_back_iv);
        mComeBackIV.setOnClickListener(mComeBackListener);
        mCourseNowTitle = (LinearLayout) this.findViewById(R.id.msl_chat_group_course_now_title);
        mCourseNowLayout = (LinearLayout) this.findViewById(R.id.msl_chat_group_course_now_layout);
        mTeacherTitle = (LinearLayout) this.findViewById(R.id.msl_chat_group_teacher_title);
        mCourseNowLayout.setOnClickListener(mCourseDetailListener);
        mCourseNowIV = (org.cny.awf.view.ImageView) this.findViewById(R.id.msl_chat_group_course_now_iv);
        mCourseNowLabel = (TextView) this.findViewById(R.id.msl_chat_group_course_now_label);
        mTitleTV = (TextView) this.findViewById(R.id.msl_chat_group_title_tv);
        mCourseNowNameTV = (TextView) this.findViewById(R.id.msl_chat_group_course_now_name_tv);
        mCourseNowStudyCountTV = (TextView) this.findViewById(R.id.msl_chat_group_course_now_study_count_tv);
        mCourseNowTeacherTV = (TextView) this.findViewById(R.id.msl_chat_group_course_now_teacher_tv);
        mCourseNowPriceTV = (TextView) this.findViewById(R.id.msl_chat_group_course_now_price_tv);
        mStudentTitleTV = (TextView) this.findViewById(R.id.msl_chat_group_student_title_tv);
        mTeacherPortraitGridView = (GridView) this.findViewById(R.id.msl_chat_group_course_teacher_gridview);
        mStudentPortraitGridView = (GridView) this.findViewById(R.id.msl_chat_group_course_student_gridview);
        mNewsNotifyBtn = (ImageView) this.findViewById(R.id.msl_chat_group_course_news_notify_btn);
        mNewsNotifyBtn.setOnClickListener(mNewsNotifyListener);
    }

    /**
     * Each call builds a new listener with its own lastClickTime, so the two-second debounce
     * applies per listener instance; a rebind in getView gets a fresh one.
     */
    private View.OnClickListener getCourseMemberListener(String uid) {
        View.OnClickListener mCourseMemberListener = new View.OnClickListener() {
            public static final int MIN_CLICK_DELAY_TIME = 2000;
            private long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                // Because lastClickTime starts at 0, the first click always passes; later clicks
                // within 2000 ms of the last accepted one are dropped.
                if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                    lastClickTime = currentTime;
                    try {
                        L.debug("click uid : {}, mine uid : {}", uid, mMyId);
                        // A null uid also falls into the else branch and shows the "can't chat
                        // with yourself" toast.
                        if (uid != null && !uid.equals(mMyId)) {
                            // 去掉 uid 的两位前缀
                            String str = uid.substring(2);
                            // For example "ab42" becomes "42" and then 42. A uid shorter than two
                            // characters, or a non-numeric rest, throws, and the catch below
                            // swallows it; an id of 0 starts nothing.
                            int id = Integer.valueOf(str);
                            if (id != 0)
                                IM.startChat(MslChatGroupAty.this, id, new MslChatAtyStarter(MslChatGroupAty.this));
                        } else {
                            Toast.makeText(MslChatGroupAty.this, "不可以和自己聊天",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        return mCourseMemberListener;
    }

    private void getGroupInfo() {
        try {
            // If the "mg" extra is missing, mMsg is null and reading id_g throws. The empty catch
            // then leaves the default title, shows no dialog and sends no request.
            mMsg = (ImDbI.MsgG) getIntent().getSerializableExtra("mg");
            mGroupID = mMsg.id_g;
            String groupName = mMsg.alias_g;
            mMyId = getIntent().getStringExtra("myId");

            if (!TextUtils.isEmpty(groupName))
                mTitleTV.setText(groupName);
            if (!TextUtils.isEmpty(mGroupID))
                loadCourseInfo();
        } catch (Exception e) {

        }
    }

    /**
     * 加载课程信息
     * */
    private void loadCourseInfo() {
        // The dialog is created before the post so that the handler or handleData can hide it when
        // the reply comes back.
        createProgressDialog(" 加载中，请稍候... ");
        List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
        // The request sends the group id as "r" and a fixed "1" as "c".
        args.add(new BasicNameValuePair("r", mGroupID));
        args.add(new BasicNameValuePair("c", "1"));
        H.doPost(UrlConfig.getStudyGroupUrl(), args, loadCourseInfoCallBack);
        L.debug("chat group request url : {}", UrlConfig.getStudyGroupUrl() + "?r=" + mGroupID + "&c=1");
    }

    // ==========================================
    // callback
    // ==========================================
    private HCallback.HCacheCallback loadCourseInfoCallBack = new HCallback.HCacheCallback() {

        @Override
        public void onError(CBase c, String cache, Throwable err)
                throws Exception {
            // Leaves msg.obj unset, unlike handleData, which always stores the cache flag in obj.
            Message msg = new Message();
            msg.what = MSG_LOAD_FAIL_NO_INTERNET;
            handler.sendMessage(msg);
        }

        @Override
        public void onCache(CBase c, HResp res, String cache) throws Exception {
            // A cached reply is marked as cached, so the handler keeps the dialog up and
            // suppresses the generic failure toast while waiting for the network reply.
            handleData(cache, true);
        }

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            // A null network body sends no message, so the dialog stays showing.
            if (null != data) {
                handleData(data, false);
            }
        }
    };
    /**
     * 加载成功
     */
    protected static final int MSG_LOAD_SUCCESS = 1;
    /**
     * 加载失败
     */
    protected static final int MSG_LOAD_FAIL = 2;
    /**
     * Its value 0 also equals the default what of a new Message.
     */
    protected static final int MSG_LOAD_FAIL_NO_INTERNET = 0;

    /**
     * 对获取到的课程信息数据进行处理
     */
    private void handleData(String data, boolean isFromCache) {
        Message msg = Message.obtain();
        // The Boolean cache flag travels in obj and is read back in handleMessage.
        msg.obj = isFromCache;
        try {
            JSONObject obj = new JSONObject(data);
            // Only code 0 counts as success. The "data" field is parsed into mGroup, so a later
            // network reply overwrites a group parsed from cache, and initData runs again for each
            // one.
            if (obj.getInt("code") == 0) {
                Gson gson = new Gson();
                mGroup = gson.fromJson(obj.getString("data"), Group.class);
                L.debug("yuhy : group : {}", mGroup.toString());
                msg.what = MSG_LOAD_SUCCESS;
                handler.sendMessage(msg);
            } else {
                // 1、返回的JSON错误
                msg.what = MSG_LOAD_FAIL;
                handler.sendMessage(msg);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            // A parse error hides the dialog directly, with no message and no toast, even for a
            // cached reply.
            hideProgressDialog();
        }
    }

    /**
     * Created while the activity is being constructed, so messages are handled on the main thread,
     * where views may be updated.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            boolean isFromCache = NetworkUtil.getCacheValue(msg.obj);
            // Only network results close the dialog; a cache hit leaves it up until the network
            // reply arrives.
            if (!isFromCache) {
                hideProgressDialog();
            }
            switch (msg.what) {
                case MSG_LOAD_SUCCESS:
                    // 加载成功则显示群组信息
                    initData();
                    break;
                case MSG_LOAD_FAIL:
                    // The generic failure toast is shown only for network replies, so a bad cached
                    // reply fails silently.
                    if (!isFromCache)
                        Toast.makeText(getApplicationContext(), "请求失败！", Toast.LENGTH_SHORT)
                                .show();
                    break;
                case MSG_LOAD_FAIL_NO_INTERNET:
                    // The no-network toast is shown whatever the cache flag says.
                    Toast.makeText(getApplicationContext(), "请求失败，请检查网络！", Toast.LENGTH_SHORT).show();

                    break;
            }
        };
    };

    /**
     * Fills the course card and member grids from mGroup. The course part and the member part sit
     * in separate try blocks, so a failure in the first does not stop the second.
     */
    private void initData() {
        boolean isChatGrp = false;
        try {
            //课程内容
            Extra extra = mGroup.getExt();
            // Groups of type CHAT_GRP skip the course card and the teacher/student split.
            if ("CHAT_GRP".equals(mGroup.getgType())) {
                isChatGrp = true;
            }
            if (extra != null && !isChatGrp) {
                Course course = extra.getCourse();
                if (course != null) {
                    mCourseNowLayout.setVisibility(View.VISIBLE);
                    mCourseNowTitle.setVisibility(View.VISIBLE);
                    mCourseNowNameTV.setText(course.getName());
                    mCourseNowStudyCountTV.setText(course.getJoinCnt() + "");
                    float price = course.getTeachPrice();
                    // Truncates to two decimals rather than rounding: 12.999 becomes 1299.9, then
                    // 1299, then 12.99.
                    float realPrice = ((int) (price * 100)) / 100f;
                    String str = String.format(getString(R.string.msl_chat_group_course_study_value), String.valueOf(realPrice));
                    mCourseNowPriceTV.setText(str);
                    mCourseNowTeacherTV.setText(course.getUserName());
                    mCourseNowIV.setUrl(course.getFirstImageUrl());
                    L.debug("yuhy : groupAty, coursenow urls : {}", course.getImgs());
                    L.debug("yuhy : groupAty, coursenow url : {}", course.getFirstImageUrl());
                    // The label is shown for any status other than an exact "ONSELL", null
                    // included.
                    if (!isOnSell(course.getStatus())) {
                        mCourseNowLabel.setVisibility(View.VISIBLE);
                    } else {
                        mCourseNowLabel.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (!isChatGrp) {
                // 区分老师助教和学生
                List<GroupMember> gmTeacher = new ArrayList<GroupMember>();
                List<GroupMember> gmStudent = new ArrayList<GroupMember>();
                // GUIDE and ANSWER go to the teacher grid and MEMBER goes to the student grid,
                // ignoring case; any other role is left out of both. A null role throws, which
                // aborts the whole member section.
                for (GroupMember gm : mGroup.getUsers()) {
                    if (gm.getRole().equalsIgnoreCase("GUIDE") || gm.getRole().equalsIgnoreCase("ANSWER"))
                        gmTeacher.add(gm);
                    else if (gm.getRole().equalsIgnoreCase("MEMBER"))
                        gmStudent.add(gm);
                }
                // The teacher header and grid are made visible only here, so chat groups keep
                // whatever visibility the layout sets.
                mTeacherTitle.setVisibility(View.VISIBLE);
                mTeacherPortraitGridView.setVisibility(View.VISIBLE);
                UserPortraitAdapter teacherUPA = new UserPortraitAdapter(getBaseContext(), gmTeacher);
                UserPortraitAdapter studentUPA = new UserPortraitAdapter(getBaseContext(), gmStudent);
                mTeacherPortraitGridView.setAdapter(teacherUPA);
                mStudentPortraitGridView.setAdapter(studentUPA);
            } else {
                // In a chat group every user, whatever the role, is listed in the student grid.
                UserPortraitAdapter studentUPA = new UserPortraitAdapter(getBaseContext(), mGroup.getUsers());
                mStudentPortraitGridView.setAdapter(studentUPA);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isOnSell(String status) {
        // The match is exact and case-sensitive, unlike the role checks, which ignore case.
        return status != null && status.equals(ONSELL);
    }
    
    /**
     * Lists group members as portrait cells. It holds the list it is given and adds no copy of its
     * own.
     */
    class UserPortraitAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private Context context;
        private List<GroupMember> groupMembers;

        public UserPortraitAdapter(Context context, List<GroupMember> groupMembers) {
            this.context = context;
            this.groupMembers = groupMembers;
        }

        @Override
        public int getCount() {
            return groupMembers.size();
        }

        @Override
        public Object getItem(int position) {
            return groupMembers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position itself serves as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // New cells are inflated and tagged with a ViewHolder; recycled cells reuse the holder
            // from their tag.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.msl_chat_group_course_teacher_grid_item, null);
                vh.iv = (org.cny.awf.view.ImageView) convertView.findViewById(R.id.msl_chat_group_teacher_grid_item_portrait);
                vh.imgType = convertView.findViewById(R.id.msl_chat_group_teacher_grid_item_type);
                vh.nameTV = (TextView) convertView.findViewById(R.id.msl_chat_group_teacher_grid_item_tv);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            try {
                GroupMember gm = groupMembers.get(position);
                vh.iv.setUrl(gm.getImg());
                // Guides and answerers each get their own badge drawable; every other role hides
                // the badge, so a recycled cell does not keep an old one.
                if (gm.getRole().equalsIgnoreCase("GUIDE")) {
                    vh.imgType.setVisibility(View.VISIBLE);
                    vh.imgType.setBackgroundResource(R.drawable.ic_msl_chat_group_course_guide);
                } else if (gm.getRole().equalsIgnoreCase("ANSWER")) {
                    vh.imgType.setVisibility(View.VISIBLE);
                    vh.imgType.setBackgroundResource(R.drawable.ic_msl_chat_group_course_answer);
                } else {
                    vh.imgType.setVisibility(View.GONE);
                }
                vh.nameTV.setText(gm.getName());

                // A fresh debounced listener is attached on each bind, replacing the one set for
                // the cell's previous member.
                convertView.setOnClickListener(getCourseMemberListener(gm.getUuid()));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
            try {
                String uid = groupMembers.get(position).getUuid();
                L.debug("click uid : {}, mine uid : {}", uid, mMyId);
                if (uid != null && !uid.equals(mMyId)) {
                    // 去掉 uid 的两位前缀
                    String str = uid.substring(2);
                    int id = Integer.valueOf(str);
                    if (id != 0)
                        IM.startChat(MslChatGroupAty.this, id, new MslChatAtyStarter(MslChatGroupAty.this));
                } else {
                    Toast.makeText(MslChatGroupAty.this, "不可以和自己聊天",
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Caches a cell's child views in its tag so that recycled cells skip findViewById.
     */
    static class ViewHolder {
        org.cny.awf.view.ImageView iv;
        View imgType;
        TextView nameTV;
    }

    /**
     * 创建加载时用户的提示信息
     *
     * @param message 需要显示的加载信息
     */
    private void createProgressDialog(String message) {
        // Each call replaces the stored reference, so hideProgressDialog can dismiss only the most
        // recently created dialog.
        loadingDialog = new LoadingDialog(this, message, true);
    }
    /**
     * 隐藏加载对话框
     */
    private void hideProgressDialog() {
        // Does nothing when no dialog was created or it is already closed, so repeated calls, from
        // cache and then network, are harmless.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * A chat starter that also hides this screen's loading dialog once the base starter reports it
     * is done.
     */
    class MslChatAtyStarterWithCheckLogin extends MslChatAtyStarter {

        public MslChatAtyStarterWithCheckLogin(Context ctx)
        {
            super(ctx);
        }

        public MslChatAtyStarterWithCheckLogin(Context ctx, boolean isHide, String color)
        {
            super(ctx, isHide, color);
        }

        @Override
        public void onDone(int code, Object args)
        {
            // The base handling runs first and the dialog is hidden afterwards.
            super.onDone(code, args);
            // 隐藏进度条
            hideProgressDialog();
        }
    }
}
