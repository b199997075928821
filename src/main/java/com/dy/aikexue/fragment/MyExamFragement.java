/*
 * Shows the signed-in user's exams as a list and refreshes it from the listMyExam endpoint,
 * sending the user's token. Each successful response is cached in the static myExamBeanList.
 * initData turns each cached UserExamBean into a myExamBean, compares its version with the one
 * stored in shared preferences, and fills the static lv_Exams list that the adapter displays.
 * Three paths fetch data: onResume, reloadContent (the retry button) and the static getData (pull
 * to refresh). The static allexam view lets getData re-render by clicking the "all" tab, which
 * rebuilds the list from the cache inside onClick. Response code 301 leads to a re-login or to the
 * account-switch screen.
 */
package com.dy.aikexue.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.Utils.MyExamsUtils;
import com.dy.aikexue.activity.ChangeUserActivity;
import com.dy.aikexue.activity.ExamDetailActivity;
import com.dy.aikexue.activity.ExamPackageActivity;
import com.dy.aikexue.activity.MainActivity;
import com.dy.aikexue.activity.MainSearchActivity;
import com.dy.aikexue.adapter.MyExamAdapter;
import com.dy.aikexue.beans.AllExamsOfUserBean;
import com.dy.aikexue.beans.UserExamBean;
import com.dy.aikexue.beans.myExamBean;
import com.dy.aikexue.model.UserModel;
import com.dy.aikexue.view.LoadingAnimation;
import com.dy.aikexue.view.PullListview;
import com.dy.aikexue.view.StrokeTextView;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.cres.CRes;
import org.json.JSONException;

/**
 * One instance handles the tab clicks, the search button, the retry button and swipe refreshes
 * through the two listener interfaces.
 */
public class MyExamFragement extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    public String TAG = "in Listmyexam";
    /**
     * Counts the exams whose stored version differs from the server's. initData only increments
     * it, so every caller resets it to 0 first.
     */
    public static int updateNum = 0;
    /**
     * Holds the last successful response. It is static so that getData and the "all" tab can
     * rebuild the list without sending a new request.
     */
    static AllExamsOfUserBean myExamBeanList;
    /**
     * Backs the adapter. It is cleared and refilled in place and then notifyDataSetChanged is
     * called, because the adapter keeps this same reference. Item clicks index into it by list
     * position.
     */
    public static List<myExamBean> lv_Exams = null;
    List<myExamBean> mexams = null;
    List<myExamBean> notInPadExams = null;
    static RelativeLayout allexamBtn;
    MyExamsUtils utils;
    /**
     * Static, so the loading dialog is shown only on the first onResume in the process, not on the
     * first onResume of each new fragment.
     */
    private static boolean isFirst = true;
    /**
     * Set by onRefresh so that getData's success path shows the "already up to date" toast once
     * and then clears the flag.
     */
    private static boolean isDownPullRefresh = false;
    View view;
    PullListview myexam_lv;
    MyExamAdapter myexamadpater;
    RelativeLayout title;
    private LoadingAnimation ani;
    ImageButton searchBtn;
    StrokeTextView allexamstv,notInthistv;
    RelativeLayout examInthis,relativeLayout;
    /**
     * Points at the same view as allexamBtn. getData clicks it to send a re-render to whichever
     * fragment set this view's listener.
     */
    static RelativeLayout allexam;
    Button loadErrbtn;
    StrokeTextView bigTip,smallTip;
    TextView errTip;
    SwipeRefreshLayout swipeRefreshLayout;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        utils = new MyExamsUtils(getActivity());
        view = inflater.inflate(R.layout.fragement_myexam, container, false);

        // Must be created before initVew, which hands this list to MyExamAdapter. Later code
        // relies on the adapter and the field sharing this one object.
        lv_Exams = new ArrayList<>();
        initVew();
        if (getActivity() != null) {
            ani = LoadingAnimation.createDialog(getActivity());
        }

        // Learn packages open ExamPackageActivity and all other exams open ExamDetailActivity.
        // Both pass the exam id and isBuy=true. Entries with a null Id do nothing when clicked.
        myexam_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
                if (lv_Exams == null)
                    Log.i("lv_Exams 为空","------");
                else if(lv_Exams.get(position) != null && lv_Exams.get(position).Id != null ) {
                    if (lv_Exams.get(position).IsLearnPack){
                        Intent intent = new Intent();
                        intent.putExtra("id", lv_Exams.get(position).Id);
                        intent.putExtra("isBuy",true);
                        intent.setClass(getActivity(), ExamPackageActivity.class);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent();
                        intent.putExtra("id", lv_Exams.get(position).Id);
                        intent.putExtra("isBuy",true);
                        intent.setClass(getActivity(), ExamDetailActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        return view;
    }

    /**
     * Binds the error layout's children. Both tip texts get the same green stroke, and the retry
     * button goes through onClick to reloadContent.
     */
    private void initErrView(){
        loadErrbtn = (Button) view.findViewById(R.id.loadErr_btn);
        bigTip = (StrokeTextView) view.findViewById(R.id.bigText);
        smallTip = (StrokeTextView) view.findViewById(R.id.smallText);
        BaseApp.setFont(bigTip);
        BaseApp.setFont(smallTip);
        bigTip.setStrokeColorAndWith(Color.parseColor("#89d19b"),4);
        smallTip.setStrokeColorAndWith(Color.parseColor("#89d19b"),4);
        loadErrbtn.setOnClickListener(this);
        errTip = (TextView) view.findViewById(R.id.textView2);
    }
    /**
     * Binds the header, the list, the two tabs and the swipe layout. It sets the initial tab
     * styling, wires the listeners and attaches the adapter to lv_Exams. It must run after the
     * layout is inflated and after lv_Exams exists.
     */
    void initVew() {
        title = (RelativeLayout) view.findViewById(R.id.title);
        myexam_lv = (PullListview)view.findViewById(R.id.lv_myexam);
        allexamBtn = (RelativeLayout) view.findViewById(R.id.allexam);
        allexamBtn.performClick();
        relativeLayout = (RelativeLayout) view.findViewById(R.id.loading_error_layout);
        allexam = (RelativeLayout) view.findViewById(R.id.allexam);
        examInthis = (RelativeLayout) view.findViewById(R.id.examInthis);
        searchBtn = (ImageButton) view.findViewById(R.id.ivbtn_exam_fragment_search);
        allexamstv = (StrokeTextView) view.findViewById(R.id.tv_all_exams);
        notInthistv = (StrokeTextView) view.findViewById(R.id.tv_notInPad);
        swipeRefreshLayout =(SwipeRefreshLayout)view.findViewById(R.id.swipe_rl_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The "all" tab starts selected, with a dark stroke and white text, while the other tab
        // has a transparent stroke and green text. onClick swaps these two styles.
        allexamstv.setStrokeColorAndWith(Color.parseColor("#247561"),4);
        notInthistv.setStrokeColorAndWith(Color.parseColor("#00000000"),4);
        searchBtn.setOnClickListener(this);
        // The search button is wired to a listener but hidden, so its click case in onClick runs
        // only if something makes the button visible.
        searchBtn.setVisibility(View.GONE);
        allexam.setOnClickListener(this);
        examInthis.setOnClickListener(this);
        allexamstv.setTextColor(Color.rgb(255,255,255));
        notInthistv.setTextColor(Color.argb(255,52,169,122));
        initErrView();
        myexamadpater = new MyExamAdapter(this,lv_Exams);
        myexam_lv.setAdapter(myexamadpater);
    }

    /**
     * Shows the error layout as an empty-list message, with the retry button and both tips hidden.
     * The layout is changed only when all five views are bound.
     */
    private void showNoData(){
        if (title != null) {
            title.setVisibility(View.VISIBLE);
        }
        if (relativeLayout != null && loadErrbtn!= null && bigTip != null && smallTip != null && errTip != null){
            relativeLayout.setVisibility(View.VISIBLE);
            loadErrbtn.setVisibility(View.GONE);
            bigTip.setVisibility(View.GONE);
            smallTip.setVisibility(View.GONE);
            errTip.setText("您的实验列表为空");
        }
    }

    /**
     * Uses the same layout as showNoData, but shows the retry button and tips and a network hint
     * as the message.
     */
    private void showErr(){
        if (title != null) {
            title.setVisibility(View.VISIBLE);
        }
        if (relativeLayout != null && loadErrbtn!= null && bigTip != null && smallTip != null && errTip != null){
            relativeLayout.setVisibility(View.VISIBLE);
            loadErrbtn.setVisibility(View.VISIBLE);
            bigTip.setVisibility(View.VISIBLE);
            smallTip.setVisibility(View.VISIBLE);
            errTip.setText("请检查网络情况");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("onResume",lv_Exams.toString()+ myexamadpater.toString());
        // The list is emptied on every resume, so an empty token leaves the screen blank instead
        // of showing stale entries.
        if (lv_Exams != null && myexamadpater != null){
            lv_Exams.clear();
            myexamadpater.notifyDataSetChanged();
        }
        final String Token = UserModel.getInstance().getToken();
        // With no token, no request is sent and the loading and error views keep their current
        // state.
        if(Token == null || Token.isEmpty() || Token.length() == 0){
            return;
        }

        // The error layout and the list are hidden while loading, but only when the loading dialog
        // also exists. Without the dialog they keep their current visibility.
        if (relativeLayout != null && myexam_lv != null && ani != null){
            relativeLayout.setVisibility(View.GONE);
            myexam_lv.setVisibility(View.GONE);
        }
        // Because isFirst is static, later resumes and later fragment instances load without the
        // dialog.
        if (isFirst) {
            if (ani != null) {
                ani.show();
            }
            isFirst = false;
        }

        H.doGet(BaseApp.getMetaData("akxUrl") + "/usr/api/listMyExam?token=" + Token, new CRes.HResCallback<AllExamsOfUserBean>(AllExamsOfUserBean.class) {
            @Override
            public void onError(CBase req, CRes<AllExamsOfUserBean> res, Throwable e) throws Exception {
                Log.e("网络请求失败","--------------");
                if (relativeLayout != null && myexam_lv != null && ani != null) {
                    ani.dismiss();
                    relativeLayout.setVisibility(View.VISIBLE);
                    myexam_lv.setVisibility(View.GONE);
                }
                showErr();
                if (getActivity() != null) {
                    Toast.makeText(getActivity().getApplicationContext(), "请检查网络设置", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(CBase req, HResp hResp, CRes<AllExamsOfUserBean> res) throws Exception {
                if (relativeLayout != null && myexam_lv != null && ani != null) {
                    relativeLayout.setVisibility(View.GONE);
                    myexam_lv.setVisibility(View.VISIBLE);
                    ani.dismiss();
                }
                // codes 1 and 2 (parameter / server errors) are ignored here
                if (res != null && res.code != 1 && res.code != 2) {
                    // A logged-in user whose session was replaced on another device is sent to
                    // ChangeUserActivity. An anonymous user is re-logged in silently, and
                    // mLoginResult then calls onResume again to repeat this request.
                    if (res.code == 301) {
                        if (!UserModel.getInstance().getAnonymous()) {
                            showToast("您的账号已在其它设备登录，请重新登录");
                            Intent intent = new Intent(getActivity(), ChangeUserActivity.class);
                            startActivity(intent);
                        } else if (getActivity() != null) {
                            if (ani != null) {
                                ani.show();
                            }
                            UserModel.getInstance().reLogin(getActivity().getApplicationContext(), mLoginResult);
                        }
                    } else if (res.data != null) {
                        // Cached before it is checked, so the "all" tab later shows the empty
                        // message for this same response when the list is null or empty.
                        myExamBeanList = res.data;

                        if (myExamBeanList.exams == null) {
                            Log.i("实验列表的数据为空","--------------------");
                            showNoData();
                        }else if (myExamBeanList.exams.isEmpty()) {
                            Log.i("exam为空集合哦","--------------------");
                            showNoData();
                        }
                        else {
                                // Reset here because initData only adds to updateNum. Without the
                                // reset, each refresh would add to the old count.
                                updateNum = 0;
                                try {
                                    initData();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                        }
                    }
                }
            }
        });
    }

    /**
     * Rebuilds lv_Exams from myExamBeanList. The stored map holds one version string per exam id,
     * and each exam gets stage "1" when an update is available or "2" otherwise. When the list is
     * non-empty, the update count is then passed to MainActivity.imgPoint.
     */
    void initData() throws JSONException {

        if (lv_Exams != null && myexamadpater != null) {
            lv_Exams.clear();
            myexamadpater.notifyDataSetChanged();
        }

        if(myExamBeanList == null){
            Log.e("获得的数据为空","----------------");
            return;
        }
        // Returns after the list has already been cleared, so an empty cache leaves an empty list.
        if(myExamBeanList.exams == null || myExamBeanList.exams.isEmpty())
            return;

        List<UserExamBean> exams = myExamBeanList.exams;

        mexams = new ArrayList<myExamBean>();
        notInPadExams = new ArrayList<>();
        String userExamsjson ="";
        HashMap<String, String> map;
        if (utils != null && utils.sp!= null){
            userExamsjson = utils.sp.getString("userExamsJson", "");
        }
        // If utils is missing or the stored JSON does not parse, the map is empty, so every exam
        // gets stage "2" and none adds to updateNum.
        if (utils != null && utils.ParseMap(userExamsjson) != null) {
            map = utils.ParseMap(userExamsjson);
        }else {
            map = new HashMap<>();
        }
        if (exams != null){
            for (int i = 0; i < exams.size(); i++) {

                String _id;
                String type;
                int version;
                String btnstage;

                // Exams without an id all share the default id "1", so they also share one stored
                // version entry and one click target.
                if (exams.get(i)._id == null){
                    Log.e("这个实验的id为空","-------");
                    _id ="1";
                }else {
                    _id = exams.get(i)._id;
                }
                if (exams.get(i).type == null){
                    type = "exam";
                }else {
                    type = exams.get(i).type;
                }
                // Only the Android version number is compared. A missing version object counts as
                // version 1.
                if (exams.get(i).version == null){
                    version =1;
                }else {
                    version = exams.get(i).version.android;
                }
                // a stored version that differs from the server's means an update is available
                if (map.get(_id) == null){
                    // An exam with no stored version has no earlier copy to update. For example,
                    // with the stored map {"a":"3"}, an exam "a" at version 4 gets stage "1" and
                    // updateNum becomes 1, an exam "a" at version 3 gets stage "2", and an exam
                    // "b" gets stage "2".
                    btnstage = "2";
                }else if (!map.get(_id).equals(String.valueOf(version))){
                    btnstage = "1";
                    updateNum++;
                }
                else {
                    btnstage = "2";
                }

                boolean IsLearnPack;
                // Only the exact type "package" counts as a learn pack, and this flag decides
                // which activity an item click opens.
                if (type.equals("package")){
                    IsLearnPack = true;
                }else {
                    IsLearnPack = false;
                }
                String abbrTitle = "";
                String title = "";
                String desc = "";
                String image = "";
                if (exams.get(i).abbrTitle != null){
                    abbrTitle = exams.get(i).abbrTitle;
                }
                if (exams.get(i).title != null){
                     title = exams.get(i).title;
                }
                if (exams.get(i).desc != null){
                     desc = exams.get(i).desc;
                }
                if (exams.get(i).image != null){
                    image = exams.get(i).image;
                }
                // examCount is passed as text through String.valueOf. Price and size are passed
                // exactly as the response holds them.
                myExamBean tmp = new myExamBean(_id,title, desc,
                        exams.get(i).price, exams.get(i).size,
                        image,btnstage,type,version,IsLearnPack,String.valueOf(exams.get(i).examCount),abbrTitle);

                mexams.add(tmp);
            }

            // Each exam adds one entry and an empty list returned earlier, so this branch runs
            // whenever the loop has run.
            if (!mexams.isEmpty()) {
                if (lv_Exams != null) {
                    lv_Exams.addAll(mexams);
                }
                if (myexamadpater != null){
                    myexamadpater.notifyDataSetChanged();
                }
                // A positive count is written to imgPoint and shown. A count of zero hides it, so
                // a stale count from an earlier refresh does not stay visible.
                if (MainActivity.imgPoint != null) {
                    if (updateNum > 0) {
                        MainActivity.imgPoint.setContent(updateNum);
                        MainActivity.imgPoint.show();
                    } else {
                        MainActivity.imgPoint.hide();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Selecting this tab swaps the two tab styles and empties the list. Nothing in this
            // case adds entries back.
            case R.id.examInthis:

                if (allexamstv != null){
                    allexamstv.setStrokeColorAndWith(Color.parseColor("#00000000"),4);
                    allexamstv.setTextColor(Color.argb(255,52,169,122));
                }
                if (notInthistv !=null){
                    notInthistv.setStrokeColorAndWith(Color.parseColor("#247561"),4);
                    notInthistv.setTextColor(Color.rgb(255,255,255));
                }
                if (lv_Exams != null && myexamadpater != null){
                    lv_Exams.clear();
                    myexamadpater.notifyDataSetChanged();
                }

                break;
            // Selecting "all" restores the tab styles and rebuilds the list from the cached
            // response without a request. reloadContent and getData also use this case to
            // re-render.
            case R.id.allexam:

                if (allexamstv != null){
                    allexamstv.setStrokeColorAndWith(Color.parseColor("#247561"),4);
                    allexamstv.setTextColor(Color.rgb(255,255,255));
                }
                if (notInthistv !=null){
                    notInthistv.setStrokeColorAndWith(Color.parseColor("#00000000"),4);
                    notInthistv.setTextColor(Color.argb(255,52,169,122));
                }

                // With nothing cached, or an empty exam list, the empty message is shown and the
                // list keeps whatever it held before.
                if (myExamBeanList == null){
                    showNoData();
                    Log.e("获得的数据为空","----------------");
                    return;
                }
                if (myExamBeanList.exams == null){
                    showNoData();
                    Log.i("实验列表的数据为空","--------------------");
                    return;
                }else if (myExamBeanList.exams.isEmpty()) {
                    showNoData();
                    Log.i("exams 为空集合","--------------------");
                    return;

                }
                updateNum = 0;
                if (lv_Exams != null && myexamadpater != null) {
                    lv_Exams.clear();
                    myexamadpater.notifyDataSetChanged();
                }
                try {
                    initData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            // The retry button on the error layout.
            case R.id.loadErr_btn:
                reloadContent();
                break;
            case R.id.ivbtn_exam_fragment_search:
                Intent intent = new Intent(getActivity(), MainSearchActivity.class);
                // Tells MainSearchActivity to search the user's own exams.
                intent.putExtra("listMine", true);
                startActivity(intent);
                break;

            default:
                break;
        }
    }
    /**
     * Refetches after a load error. Unlike onResume, it shows no loading dialog first, and codes 1
     * and 2 are only logged. It also re-renders straight away from the cache through the "all"
     * tab.
     */
    public void reloadContent() {

        if (lv_Exams != null && myexamadpater != null){
            lv_Exams.clear();
            myexamadpater.notifyDataSetChanged();
        }

        final String Token = UserModel.getInstance().getToken();
        if(Token == null || Token.isEmpty()){
            return;
        }
        H.doGet(BaseApp.getMetaData("akxUrl") + "/usr/api/listMyExam?token=" + Token, new CRes.HResCallback<AllExamsOfUserBean>(AllExamsOfUserBean.class) {
            @Override
            public void onError(CBase req, CRes<AllExamsOfUserBean> res, Throwable e) throws Exception {

                Log.e("网络请求失败","--------------");
                if (relativeLayout != null && myexam_lv != null) {
                    relativeLayout.setVisibility(View.VISIBLE);
                    myexam_lv.setVisibility(View.GONE);
                }
                showErr();
                if (BaseApp.mainActivity != null) {
                    Toast.makeText(BaseApp.mainActivity, "网络不太好哦，请检查网络设置", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onSuccess(CBase req, HResp hResp, CRes<AllExamsOfUserBean> res) throws Exception {
                if (relativeLayout != null && myexam_lv != null) {
                    relativeLayout.setVisibility(View.GONE);
                    myexam_lv.setVisibility(View.VISIBLE);
                }
                // A null response, or code 1 or 2, leaves the list as the synchronous rebuild
                // below left it.
                if (res != null) {
                    if (res.code == 1) {
                        Log.e("参数错误","--------------------");
                    } else if (res.code == 2) {
                        Log.e("服务端操作失败","--------------------");
                    } else if (res.code == 301) {
                        if (!UserModel.getInstance().getAnonymous()) {

                            showToast("您的账号已在其它设备登录，请重新登录");
                            Intent intent = new Intent(getActivity(), ChangeUserActivity.class);
                            startActivity(intent);
                        } else {
                            if (ani != null) {
                                ani.show();
                            }
                            UserModel.getInstance().reLogin(getActivity().getApplicationContext(), mLoginResult);
                        }
                    } else if (res.data != null) {
                        myExamBeanList = res.data;

                        if (myExamBeanList.exams == null){
                            Log.i("实验列表的数据为空","--------------------");
                            showNoData();
                        }else if (myExamBeanList.exams.isEmpty()) {
                            showNoData();
                        } else {
                            updateNum = 0;
                            try {
                                initData();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        // This rebuild reads whatever myExamBeanList already holds. The callback above stores a
        // new myExamBeanList and rebuilds the list again when it arrives. initData clears the list first, so
        // running it and then the click below leaves no duplicates.
        updateNum = 0;
        try {
            initData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The click goes to onClick's allexam case, which resets updateNum, rebuilds the list
        // again and re-selects the "all" tab style.
        if (allexam != null) {
            allexam.performClick();
        }

    }

    /**
     * Used when an anonymous session expires. On success it dismisses the dialog and runs onResume
     * again, which refetches with the new token. On failure it only shows a toast.
     */
    private UserModel.OnLoginResult mLoginResult = new UserModel.OnLoginResult() {
        @Override
        public void onSuccess() {
            if (ani != null) {
                ani.dismiss();
            }
            MyExamFragement.this.onResume();
        }

        @Override
        public void onError() {
            showToast("请检查网络设置");
        }
    };
    /**
     * Static so that onRefresh can call it without a fragment reference. Its toasts use
     * MainActivity.activity, and code 301 only marks the token as overdue instead of logging in
     * again. The list is cleared here without notifying the adapter; the allexam click below
     * re-renders it.
     */
    public static void getData() {
        if(lv_Exams != null){
            lv_Exams.clear();
        }
        final String Token = UserModel.getInstance().getToken();
        if(Token == null || Token.isEmpty()){
            return;
        }
        H.doGet(BaseApp.getMetaData("akxUrl") + "/usr/api/listMyExam?token=" + Token, new CRes.HResCallback<AllExamsOfUserBean>(AllExamsOfUserBean.class) {
            @Override
            public void onError(CBase req, CRes<AllExamsOfUserBean> res, Throwable e) throws Exception {
                Log.e("网络请求失败","--------------");
                if (MainActivity.activity != null) {
                    Toast.makeText(MainActivity.activity, "网络不太好哦，请检查网络设置", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(CBase req, HResp hResp, CRes<AllExamsOfUserBean> res) throws Exception {
                if (res != null) {
                    if (res.code == 1) {
                        Toast.makeText(MainActivity.activity, "参数错误", Toast.LENGTH_SHORT).show();
                    } else if (res.code == 2) {
                        Toast.makeText(MainActivity.activity, "服务器操作错误", Toast.LENGTH_SHORT).show();
                    } else if (res.code == 301) {
                        UserModel.getInstance().markTokenIsOverdue();
                    } else if (res.data != null) {
                        // After caching, clicking the "all" tab re-renders the list through the
                        // fragment that owns that view's listener.
                        myExamBeanList = res.data;
                        if (allexam != null) {
                            allexam.performClick();
                        }
                        // Shown only for a swipe refresh, and the flag is cleared so later fetches
                        // stay silent.
                        if (isDownPullRefresh){
                            Toast.makeText(MainActivity.activity,"已是最新数据" ,Toast.LENGTH_SHORT).show();
                            isDownPullRefresh = false;
                        }
                    }
                }
            }
        });
        // This re-renders through the static tab view, whose listener is the fragment that ran
        // initVew. The list shows whatever is cached when this line runs, and the callback above
        // re-renders it once the new myExamBeanList arrives.
        if (allexam!= null){
            allexam.performClick();
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static views are cleared only while they still belong to this fragment's view, so a
        // newer fragment that has already replaced them keeps its references.
        if (view != null && allexam == view.findViewById(R.id.allexam)) {
            allexam = null;
            allexamBtn = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leak watching runs only when the leak detector is installed. It watches this fragment
        // once it is destroyed.
        if (BaseApp.getIsInstallLeaf()) {
            RefWatcher refWatcher = BaseApp.getRefWatcher(getActivity());
            if (refWatcher != null) {
                refWatcher.watch(this);
            }
        }
    }

    /**
     * Uses the application context and does nothing once the fragment is detached.
     */
    private void showToast(String text){
        if (getActivity() != null && getActivity().getApplicationContext() !=null){
            Toast.makeText(getActivity().getApplicationContext(),
                    text, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRefresh() {
        // Waits one second on a Handler bound to the calling thread's looper, then starts getData.
        // The spinner stops at once, without waiting for the response, which arrives later through
        // getData's callback.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                isDownPullRefresh = true;
                getData();
                swipeRefreshLayout.setRefreshing(false);
            }

        }, 1000);
    }
}
