/*
 * Shows one course's content in an expandable list: either a list of test papers, or directory
 * chapters, Q&A items and review items grouped under the ML, PC and DY header strings.
 * onCreateView builds the views and, when a network is available, calls loadUrl. loadUrl waits on
 * a background thread for the host activity's course bean, then fires HTTP requests whose
 * callbacks parse the JSON and pass the results to the add*Data methods. Those methods edit the
 * shared list on the UI thread and refresh the adapter. The is_add_ML, is_add_DY and is_add_PC
 * flags make each section's writer wait in 200 ms steps until the previous edit of that section
 * has run. A timeout thread and load_hava_count choose between the list, an empty view and a
 * network-error view, and child clicks either open a paper in the exam activity or first join the
 * course.
 */
package com.dy.rcp.view.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.ebssdk.activity.EbsMainActivity;
import com.dy.ebssdk.util.Tools;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.bean.AskItem;
import com.dy.rcp.bean.ContentsBean;
import com.dy.rcp.bean.CourseDirectory;
import com.dy.rcp.bean.CourseDirectoryData;
import com.dy.rcp.bean.QBTestItem;
import com.dy.rcp.bean.ReviewsItem;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.CExpandableList;
import com.dy.rcp.view.adapter.CourseDirectoryPopExpAdapter;
import com.dy.rcp.view.adapter.NewlyCourseDetailAdapter;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.LoadingView;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback.HCacheCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentNewlyCourseOrTestContents extends Fragment implements NewlyCourseDetailActivity.CZ, CExpandableList.OnScollFirst, ExpandableListView.OnChildClickListener, View.OnClickListener {
    /**
     * Host activity, taken from getActivity in onCreateView; it supplies the course bean, the
     * network check and runOnUiThread for every view change here.
     */
    NewlyCourseDetailActivity activity;
    View root_view;
    CExpandableList expandableList;
    NewlyCourseDetailAdapter adapter;
    /**
     * Single backing list shared with the adapter. It holds header strings (ML, DY, PC) mixed with
     * their item objects, or QBTestItem papers for course type "20", so positions in it are the
     * adapter's group positions.
     */
    List<Object> list;
    /**
     * Keeps loadUrl's wait-for-bean loop running; onDestroy clears it so that thread stops
     * polling.
     */
    private boolean is_true = true;
    /**
     * Header markers stored directly in the list; the add*Data methods find a section by looking
     * up these exact string objects with contains and indexOf.
     */
    public static final String ML = "目录";
    public static final String DY = "答疑";
    public static final String PC = "评测";
    private View no_net;
    private ImageView img;
    private TextView tv;
    private LoadingView loadView;
    /**
     * Shared start time, written both by loadUrl's thread and by each OutTimeRunnables, and read
     * by isOutTime and the 15 s timeout check.
     */
    private long start_time;
    private long data_start_time;
    /**
     * Per-section busy flags: a waiting thread sets one to true before posting its add*Data call,
     * and that call sets it back to false after the UI edit, so two results for the same section
     * are applied one after the other.
     */
    private boolean is_add_ML;
    private boolean is_add_DY;
    public boolean is_add_PC;
    private boolean is_add;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout params are not applied against
        // the container.
        View view = inflater.inflate(R.layout.fragment_course_comment, null);
        activity = (NewlyCourseDetailActivity) getActivity();
        root_view = view;
        // initView must run before initData because the adapter needs the expandableList found
        // there.
        initView();
        initData();
        // With no network the error view is shown at once and nothing is requested; tapping that
        // view later retries through onClick.
        if (!activity.isNetworkAvailable(getContext())) {
            showNet();
        } else {
            loadUrl();
        }
        return view;
    }

    private void initView() {
        expandableList = (CExpandableList) root_view.findViewById(R.id.cexpanable);
        // Scroll callbacks go to onScoll, which keeps isTop up to date for getIsTouch.
        expandableList.setOnScollFirst(this);
        no_net = root_view.findViewById(R.id.no_net);
        no_net.setBackgroundColor(Color.WHITE);
        img = (ImageView) root_view.findViewById(R.id.imageView);
        tv = (TextView) root_view.findViewById(R.id.tv_tx);
        loadView = (LoadingView) root_view.findViewById(R.id.loadView);

        // The no-network view doubles as a retry button handled in onClick.
        no_net.setOnClickListener(this);

        // The child listener registered on the list does nothing and returns false, so the list's
        // default child-click handling still takes place.
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                return false;
            }
        });

        // Returning true marks every group click as handled, so tapping a header never expands or
        // collapses it.
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initData() {
        list = new ArrayList<>();
        // The adapter keeps this same list instance, so later clear, add and remove calls on list
        // followed by notifyDataSetChanged update what is shown.
        adapter = new NewlyCourseDetailAdapter(list, getContext(), expandableList);
        expandableList.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing these flags makes the background loops in loadUrl and OutTimeRunnables exit
        // after the fragment is destroyed.
        is_true = false;
        is_add = false;
        is_out_time_ex = false;
        is_load_data =false;
    }

    /**
     * Timeout watcher started after each batch of requests. It resets start_time, then checks the
     * clock without pausing until 15 s have passed or is_out_time_ex is cleared. At that point, if
     * nothing has reached the list, it shows the empty view when some response was already parsed
     * (is_have_data), otherwise the network-error view. Example: started at time T, no data
     * parsed, list still empty at T+15001 ms, so showNet runs and load_hava_count goes back to 0.
     */
    private class OutTimeRunnables implements Runnable {
        @Override
        public void run() {
            start_time = System.currentTimeMillis();
            while (is_out_time_ex) {
                boolean is_true = System.currentTimeMillis() - start_time > 15 * 1000;
                if (is_true) {
                    // A non-empty list means some section was already shown, so the watcher just
                    // ends without changing the view.
                    if (list.size() == 0) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("listlistlist", list.toString());
                                if (is_have_data) {
                                    showNull();
                                } else {
                                    showNet();
                                }
                                load_hava_count = 0;
                            }
                        });
                    }
                    break;
                }
            }
        }
    }

    /**
     * Keeps OutTimeRunnables looping; onDestroy clears it so a pending watcher stops.
     */
    private boolean is_out_time_ex = true;

    /**
     * Starts the loading view, then on a new thread polls every 200 ms for the activity's course
     * bean, giving up after 10 s through isOutTime. Once the bean exists it picks the requests by
     * course type. Type "20" loads only the paper list. Any other type loads the directory (new or
     * old endpoint chosen by linkId), Q&A reviews (type=20) and evaluation reviews (type=30). A
     * timeout watcher is started in both branches.
     */
    public void loadUrl() {
        showLoad();
        new Thread(new Runnable() {
            @Override
            public void run() {
                start_time = System.currentTimeMillis();
                // The loop also exits when is_true is cleared by onDestroy; the null check after
                // the loop then ends the thread without sending requests.
                while (is_true) {
                    if (activity.getCourseNewlyBean() != null) {
                        break;
                    } else {
                        try {
                            Thread.sleep(200);
                            // isOutTime has already posted showNet when it returns true, so
                            // returning here leaves the error view up.
                            boolean is_true = isOutTime(System.currentTimeMillis());
                            if (is_true) {
                                return;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (activity.getCourseNewlyBean() == null) {
                    return;
                }
                showLoad();
                // Clearing here means a retry from onClick starts from an empty list, and each
                // section is rebuilt by its own callback.
                list.clear();
                String link = activity.getCourseNewlyBean().getLinkId();
                String courseType = activity.getCourseNewlyBean().getCourseType();
                if ("20".equals(courseType)) {
                    H.doGet(Config.getQBTestURL() + activity.getCourseNewlyBean().getId() + "&token=" + Dysso.getToken(), qbTestListCallBack);
                    new Thread(new OutTimeRunnables()).start();
                } else {
                    // The same linkId rule (not empty and not "0" means new format) is applied
                    // again in HCall to choose the parser, so the two checks must stay in step.
                    if (!"".equals(link) && !"0".equals(link)) {// 新版目录
                        Log.i("showversion", "new version");
                        Config.getCourseDirectoryURLNew(link, Dysso.getUid());
                        H.doGet(Config.getCourseDirectoryURLNew(link, Dysso.getUid()), new HCall());
                    } else { //老版
                        Log.i("showversion", "old version");
                        H.doGet(Config.getCourseDirectoryURL() + activity.getCourseNewlyBean().getId(), new HCall());
                        String s = Config.getCourseDirectoryURL() + activity.getCourseNewlyBean().getId();
                    }

                    // Both review requests go to the same URL and differ only in the type
                    // parameter: type=20 results go to HAnswer (DY section), type=30 to
                    // HEvaluatingCall (PC section).
                    H.doGet(Config.getCourseReviewsURL() + activity.getCourseNewlyBean().getId() + "&type=20&t=r" + "&token=" + Dysso.getToken(), new HAnswer());
                    H.doGet(Config.getCourseReviewsURL() + activity.getCourseNewlyBean().getId() + "&type=30&t=r&token=" + Dysso.getToken(), new HEvaluatingCall());
                    new Thread(new OutTimeRunnables()).start();
                }
            }
        }).start();

    }

    /**
     * The argument is not used; the method compares the current clock with start_time. Example:
     * start_time 1000, now 11001 gives 10001 > 10000, so it posts showNet and returns true.
     */
    private boolean isOutTime(long time) {
        boolean is_out_time = false;
        if (System.currentTimeMillis() - start_time > 10000) {
            is_out_time = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showNet();
                }
            });
        }
        return is_out_time;
    }


    /**
     * Set by every response parser as soon as it starts on a body; OutTimeRunnables uses it to
     * choose the empty view over the network-error view.
     */
    boolean is_have_data;

    @Override
    public boolean getIsTouch() {
        return isTop;
    }

    @Override
    public void setListTouch(boolean touch) {
        // Can be called before onCreateView has run, when expandableList is still null; the call
        // is then ignored.
        if (expandableList != null) {
            expandableList.isTouch = touch;
        }
    }

    @Override
    public void serLoad() {

    }

    /**
     * Starts true so the list counts as idle before any scroll event arrives.
     */
    private boolean isTop = true;

    @Override
    public void onScoll(int scrollState) {
        if (scrollState == 0) {
            isTop = true;
            if (activity.isTop) {
                activity.setDownXY(expandableList.getMoveX(), expandableList.getMoveY());
            }
        } else {
            isTop = false;
        }
    }


    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        if (activity.getCourseNewlyBean().isHasUserPurchased()) {
            doPaperTest(groupPosition);
        } else {
            joinCourse(groupPosition);
        }
        return false;
    }


    /**
     * Cleared in onDestroy together with the other loop flags.
     */
    private boolean is_load_data=true;

    /**
     * 参与题库
     */
    private void joinCourse(final int groupPosition) {
        if (!Dysso.createInstance(getContext()).isSessionValid()) {
            Dysso.createInstance(getContext()).login(getContext(), new Token());
        } else if (activity.getCourseNewlyBean().getUser() == Dysso.getUid()) {
            ToastUtil.toastShort("不允许参与自己的题库");
        } else {
            boolean isFree;
            if (activity.getCourseNewlyBean().getTotalPrice() == 0.0f) {
                isFree = true;
            } else {
                isFree = false;
            }
            if (isFree) {
                H.doGet(Config.getJoinCourseDirectoryURL() + activity.getCourseNewlyBean().getId() + "&token=" + Dysso.getToken(), purchaseCallBack);
                doPaperTest(groupPosition);
            } else {
                ToastUtil.toastShort("请先购买题库！");
            }
        }

    }

    /**
     * Login listener. After a successful login it repeats the owner check and sends the join
     * request, which purchaseCallBack handles; it does not open a paper. A cancelled login does
     * nothing.
     */
    public class Token implements SSOListener {

        @Override
        public void onComplete(SSOHTTP data) {
            if (activity.getCourseNewlyBean().getUser() == Dysso.getUid()) {
                ToastUtil.toastShort("不允许参与自己的题库");
            } else {
                H.doGet(Config.getJoinCourseDirectoryURL() + activity.getCourseNewlyBean().getId() + "&token=" + Dysso.getToken(), purchaseCallBack);
            }
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * 参与题库接口回掉
     */
    protected HCacheCallback purchaseCallBack = new HCacheCallback() {
        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            dealData(data);
        }

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            ToastUtil.toastShort("参与课程失败");
        }

        // A body that is not JSON is ignored. A non-zero code still marks the user as joined when
        // msg equals the exact already-joined text, and as not joined otherwise. Code 0 marks the
        // user as joined, so later child clicks go straight to doPaperTest.
        public void dealData(String data) {
            JSONObject jsonObject_al;
            try {
                jsonObject_al = new JSONObject(data);
            } catch (JSONException e) {
                return;
            }
            try {
                if (jsonObject_al.getInt("code") != 0) {
                    String msg = jsonObject_al.get("msg").toString();
                    activity.getCourseNewlyBean().setHasUserPurchased(msg.equals("你已经参与过这门课程") ? true : false);
                } else {
                    ToastUtil.toastShort("参与题库成功");
                    activity.getCourseNewlyBean().setHasUserPurchased(true);

                }
            } catch (JSONException e) {
            }
        }
    };

    /**
     * Opens the paper at the given list position in EbsMainActivity unless the user owns the
     * course or the paper's begin time, read from the ext JSON and compared with the clock in
     * milliseconds, is still ahead. Any failure, such as a non-paper entry at that position or a
     * bad ext string, is caught and only logged.
     */
    private void doPaperTest(int position) {
        try {
            QBTestItem qbTestItem = (QBTestItem) list.get(position);
            if (qbTestItem != null) {
                Gson gson = new Gson();
                QBTestItem.QBTestExtra extra = gson.fromJson(qbTestItem.getExt(), QBTestItem.QBTestExtra.class);
                long beginTime = extra.getBegin();
                if (activity.getCourseNewlyBean().getUser() == Dysso.getUid()) {
                    ToastUtil.toastShort("不允许参加自己的题库！");
                    return;
                }
                if (beginTime > System.currentTimeMillis()) {
                    Tools.toastShort(getActivity(), getString(R.string.toast_course_paper_no_start));
                } else {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), EbsMainActivity.class);
                    bundle.putInt("paperId", qbTestItem.getId());
                    bundle.putInt("bankId", qbTestItem.getBankId());
                    bundle.putString("status", qbTestItem.getA_status());
                    bundle.putInt("p2bId", qbTestItem.getP2bId());
                    // Only the last id of the comma-separated answer list is sent as aid. Example:
                    // "12,34,56" splits into three parts, so aid is 56. An empty string sends no
                    // aid.
                    if (!qbTestItem.getAnswerIds().equals("")) {
                        String[] answerIds = qbTestItem.getAnswerIds().split(",");
                        bundle.putInt("aid", Integer.parseInt(answerIds[qbTestItem.getAnswerIds().split(",").length - 1]));
                    }
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 题库详情试卷加载数据回调
     */

    protected HCacheCallback qbTestListCallBack = new HCacheCallback() {
        @Override
        public void onCache(CBase c, HResp res, String cache) throws Exception {
            // readCahce is called on the response before the cached body is parsed, so a cached
            // paper list is shown before the network reply arrives.
            super.onCache(c, res, cache);
            c.readCahce(res);
            if (cache != null)
                dealData(cache);
        }

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            if (data != null)
                dealData(data);
        }

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            // Any request failure shows the empty view instead of the network-error view.
            showNull();
            LogUtil.e("加载题库题目总数数据失败", "加载题库题目总数数据失败");
        }

        // Synchronized so that the cache and network replies cannot interleave their list edits.
        // Code 0 yields the data array, and code 301 asks the user to log in again and stops. Only
        // a non-empty paper list replaces the list contents; an empty or failed result leaves the
        // view alone for OutTimeRunnables to resolve after 15 s.
        public synchronized void dealData(String data) {
            is_have_data = true;
            String data_list = null;
            Gson gson = new Gson();
            try {
                JSONObject jsonObject_al = new JSONObject(data);
                if (jsonObject_al.getInt("code") == 0) {
                    data_list = jsonObject_al.get("data").toString();
                } else if (jsonObject_al.getInt("code") == 301) {
                    ToastUtil.toastShort("请重新登陆！");
                    Dysso.createInstance(getContext()).login(getContext(), new Token());
                    return;
                } else {
                    String msg = jsonObject_al.get("msg").toString();
                    LogUtil.e("获取题库数据失败：", msg + "");
                }
                if (data_list != null) {
                    is_have_data = true;
                    List<QBTestItem> testItemList = gson.fromJson(data_list, new TypeToken<ArrayList<QBTestItem>>() {
                    }.getType());
                    if (testItemList != null) {
                        if (testItemList.size() != 0) {
                            list.clear();
                            list.addAll(testItemList);
                            adapter.notifyDataSetChanged();
                            showList();
                        }
                    }

                }
            } catch (Exception e) {
                LogUtil.e("解析题库详情试卷数据失败", "解析题库详情试卷数据失败");
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.no_net) {
            // Without a network the tap does nothing and the error view stays; with one, the
            // loading view is shown and loadUrl runs again.
            if (activity.isNetworkAvailable(getContext())) {
                expandableList.setVisibility(View.GONE);
                img.setVisibility(View.GONE);
                tv.setVisibility(View.GONE);
                no_net.setVisibility(View.GONE);
                loadView.setVisibility(View.VISIBLE);
                loadUrl();
            }
        }
    }

    /**
     * Counts finished section inserts across all add*Data calls; once it reaches 6 and the list is
     * still empty, the empty view is shown. OutTimeRunnables resets it when it times out.
     */
    int load_hava_count = 0;

    /**
     * Replaces the DY section in place. If the header exists, AskItem entries right after it are
     * removed until a non-AskItem entry or the end of the list, and the new items go right after
     * the header; otherwise the header and items are appended. Example: [ML, c1, DY, a1, a2, PC,
     * r1] removes a1 and a2, stops at PC, and inserts the new items at index 3.
     */
    private void addDYData(final ArrayList<AskItem> finalResultList) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isexts = list.contains(DY);
                if (isexts) {
                    int index = list.indexOf(DY);
                    boolean b = true;
                    while (b) {
                        // The two tests together mean index + 1 < size, so list.get never reads
                        // past the end.
                        if (index + 1 != list.size() && index + 1 <= list.size()) {
                            Object obj = list.get(index + 1);
                            if (obj instanceof AskItem) {
                                list.remove(index + 1);
                            } else {
                                b = false;
                            }
                        } else {
                            break;
                        }
                    }
                    list.addAll(index + 1, finalResultList);
                    adapter.notifyDataSetChanged();
                } else {
                    list.add(DY);
                    list.addAll(finalResultList);
                    adapter.notifyDataSetChanged();
                }
                showList();
                // Releases the DY slot only after the UI edit has run, so the next waiting HAnswer
                // thread can post its own update.
                is_add_DY = false;
                load_hava_count++;
                if (load_hava_count >= 6) {
                    if (list.size() == 0) {
                        showNull();
                    }

                }
            }
        });
    }


    // 目录方法
    public void showExlist() {
        if (expandableList != null) {
            if (expandableList.getVisibility() == View.GONE) {
                expandableList.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 处理新版目录
     */
    private synchronized void dealDirectoryDatas(String data) {
        try {
            is_have_data = true;
            JSONObject object = new JSONObject(data);
            if (object.optInt("code") == 0) {
                JSONObject json = object.getJSONObject("data");
                if (json != null) {
                    Gson gson = new Gson();
                    List<CourseDirectoryData.CourseItem> itemList = gson.fromJson(json.get("items").toString(), new TypeToken<ArrayList<CourseDirectoryData.CourseItem>>() {
                    }.getType());
                    final List<ContentsBean> list_Content = new ArrayList<>();
                    ContentsBean bean = null;
                    for (int i = 0; i < itemList.size(); i++) {
                        CourseDirectoryData.CourseItem item = itemList.get(i);
                        if (item.getT().equals("T1")) {
                            bean = new ContentsBean();
                            bean.setChapter(item);
                            list_Content.add(bean);
                        } else {
                            if (bean != null) {
                                bean.addSections(item);
                            }
                        }
                    }
                    // Waits in 200 ms steps until no other ML update is pending, then claims the
                    // slot. An empty chapter list skips the update but still ends the loop.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (true) {
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (!is_add_ML) {
                                    if (list_Content != null) {
                                        if (list_Content.size() != 0) {
                                            is_add_ML = true;
                                            addNewMlData(list_Content);
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }).start();

                }

            } else if (object.optInt("code") == 301) {
                ToastUtil.toastShort("请重新登陆！");
                // The empty anonymous subclass behaves like Token: after login it sends a join
                // request and does not reload the directory.
                Dysso.createInstance(getContext()).login(getContext(), new Token() {
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The lock only covers posting the runnable; the list edit itself runs later on the UI thread
     * and relies on is_add_ML for ordering. ML is always kept at index 0: if present, the
     * ContentsBean entries from index 1 on are replaced; otherwise the header goes to 0 and the
     * chapters to 1, ahead of any DY or PC sections.
     */
    private synchronized void addNewMlData(final List<ContentsBean> list_content) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isexts = list.contains(ML);
                if (isexts) {
                    boolean b = true;
                    while (b && list.size() > 1) {
                        Object obj = list.get(1);
                        if (obj instanceof ContentsBean) {
                            list.remove(1);
                        } else {
                            break;
                        }
                    }
                    list.addAll(1, list_content);
                    adapter.notifyDataSetChanged();
                } else {
                    list.add(0, ML);
                    list.addAll(1, list_content);
                    adapter.notifyDataSetChanged();
                }
                showList();
                is_add_ML = false;
                load_hava_count++;
                if (load_hava_count >= 6) {
                    if (list.size() == 0) {
                        showNull();
                    }
                }
            }
        });
    }

    /**
     * Directory response handler for both formats. It picks the parser by the same linkId rule
     * used in loadUrl and ignores null or empty bodies. Errors are only logged.
     */
    class HCall extends HCacheCallback {

        @Override
        public void onCache(CBase c, HResp res, String cache) throws Exception {
            super.onCache(c, res, cache);
            if (cache != null && !"".equals(cache)) {
                if ("".equals(activity.getCourseNewlyBean().getLinkId()) || "0".equals(activity.getCourseNewlyBean().getLinkId())) {
                    doDirectoryCallBreakResult(cache);
                } else {
                    dealDirectoryDatas(cache);
                }
            }
            Log.i("datajson", cache + "");
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            if (s == null || "".equals(s)) {
            } else {
                if ("".equals(activity.getCourseNewlyBean().getLinkId()) || "0".equals(activity.getCourseNewlyBean().getLinkId())) {
                    doDirectoryCallBreakResult(s);
                } else {
                    dealDirectoryDatas(s);
                }
            }
        }

        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            Log.i("datajson", s + "");
        }
    }

    /**
     * 处理旧课程目录的方法
     */
    private synchronized void doDirectoryCallBreakResult(String t) {
        try {
            is_have_data = true;
            Gson gson = new Gson();
            CourseDirectory directoryContent = gson.fromJson(t, CourseDirectory.class);
            List<CourseDirectoryPopExpAdapter.CourseSection> list_ml = parOldMl(directoryContent);

            final List<OldMl> list = new ArrayList<>();
            OldMl oldMl = null;
            for (int i = 0; i < list_ml.size(); i++) {
                CourseDirectoryPopExpAdapter.CourseSection c = list_ml.get(i);
                if (c.ischapter) {
                    oldMl = new OldMl();
                    oldMl.setCourseSection(c);
                    list.add(oldMl);
                } else {
                    oldMl.addChild(c);
                }
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (!is_add_ML) {
                            is_add_ML = true;
                            addOldMlData(list);
                            break;
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same placement rule as addNewMlData: ML stays at index 0, existing OldMl entries after it
     * are replaced, and the flag and counter are updated the same way.
     */
    private synchronized void addOldMlData(final List<OldMl> list_content) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isexts = list.contains(ML);
                if (isexts) {
                    boolean b = true;
                    while (b && list.size() > 1) {
                        Object obj = list.get(1);
                        if (obj instanceof OldMl) {
                            list.remove(1);
                        } else {
                            break;
                        }
                    }
                    list.addAll(1, list_content);
                    adapter.notifyDataSetChanged();
                } else {
                    list.add(0, ML);
                    list.addAll(1, list_content);
                    adapter.notifyDataSetChanged();
                }
                showList();
                is_add_ML = false;
                load_hava_count++;
                if (load_hava_count >= 6) {
                    if (list.size() == 0) {
                        showNull();
                    }
                }
            }
        });
    }


    //解析旧版课程目录
    public List<CourseDirectoryPopExpAdapter.CourseSection> parOldMl(CourseDirectory directoryContent) {
        List<CourseDirectoryPopExpAdapter.CourseSection> list_section = new ArrayList<>();
        List<CourseDirectory.DirectoryItem> items = directoryContent.data.items;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                CourseDirectoryPopExpAdapter.CourseSection group = new CourseDirectoryPopExpAdapter.CourseSection();
                CourseDirectory.DirectoryItem item = items.get(i);
                group.tid = item.tid;
                group.name = item.name;
                group.ischapter = true;
                if (i == 0) {
                    group.Timeconsuming = 1;
                }
                if (i == 1) {
                    group.Timeconsuming = 4;
                }
                for (int j = 0; j < item.childItems.size(); j++) {
                    CourseDirectoryPopExpAdapter.CourseSection child = new CourseDirectoryPopExpAdapter.CourseSection();
                    CourseDirectory.DirectoryItem citem = item.childItems.get(j);
                    child.tid = citem.tid;
                    child.name = citem.name;
                    child.ischapter = false;
                    if (j == 0) {
                        child.Timeconsuming = 1;
                        child.noted = true;
                    }
                    if (j == 1) {
                        child.Timeconsuming = 4;
                        child.maded = true;
                    }
                    group.childsection.add(child);
                }
                list_section.add(group);
            }
        }
        return list_section;
    }

    /**
     * Groups one old-format chapter section with its child sections for the adapter; instances
     * live in list right after the ML header.
     */
    public class OldMl {
        CourseDirectoryPopExpAdapter.CourseSection courseSection;
        List<CourseDirectoryPopExpAdapter.CourseSection> list_ms = new ArrayList<>();

        public void addChild(CourseDirectoryPopExpAdapter.CourseSection c) {
            list_ms.add(c);
        }

        public List<CourseDirectoryPopExpAdapter.CourseSection> getList_ms() {
            return list_ms;
        }

        public void setList_ms(List<CourseDirectoryPopExpAdapter.CourseSection> list_ms) {
            this.list_ms = list_ms;
        }

        public CourseDirectoryPopExpAdapter.CourseSection getCourseSection() {
            return courseSection;
        }

        public void setCourseSection(CourseDirectoryPopExpAdapter.CourseSection courseSection) {
            this.courseSection = courseSection;
        }
    }

    //评测方法

    class HEvaluatingCall extends HCacheCallback {
        public boolean is_DY = false;

        @Override
        public void onCache(CBase c, HResp res, String cache) throws Exception {
            super.onCache(c, res, cache);
            dealData(cache);
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            Log.i("loaddataonSuccess", s + "");
            dealData(s);
        }

        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
        }

        /**
         * Code 0 reads data.items, 301 starts a login through an anonymous Token, and any other
         * code logs msg. A parsed review list is handed to a waiting thread that applies it only
         * when non-empty, once the PC slot is free. Any parse failure, including a null cached
         * body from onCache, is caught and logged.
         */
        public void dealData(String data) {
            is_have_data = true;
            String item_list = null;
            Gson gson = new Gson();
            try {
                JSONObject jsonObject_al = new JSONObject(data);
                if (jsonObject_al.getInt("code") == 0) {
                    JSONObject jsonobg_data = new JSONObject(jsonObject_al.get("data").toString());
                    item_list = jsonobg_data.get("items").toString();
                } else if (jsonObject_al.getInt("code") == 301) {
                    Dysso.createInstance(getContext()).login(getContext(), new Token() {
                    });
                } else {
                    String msg = jsonObject_al.get("msg").toString();
                    LogUtil.e("评测数据获取失败:", msg + "");
                }
                if (item_list != null) {
                    final ArrayList<ReviewsItem> resultList = gson.fromJson(item_list, new TypeToken<ArrayList<ReviewsItem>>() {
                    }.getType());
                    if (resultList != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                while (true) {
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    if (!is_add_PC) {
                                        if (resultList != null) {
                                            if (resultList.size() != 0) {
                                                is_add_PC = true;
                                                addPCData(resultList);
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }).start();
                    }
                }
            } catch (Exception e) {
                Log.i("解析课程详情评测数据失败", "解析课程详情评测数据失败");
            }

        }
    }

    /**
     * 评测
     */

    public void addPCData(final ArrayList<ReviewsItem> resultList) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (list.size() != 0) {
                    boolean is_extsis = list.contains(PC);
                    if (is_extsis) {
                        int start = list.indexOf(PC);
                        boolean b = true;
                        while (b) {
                            if (start + 1 != list.size() && start + 1 <= list.size()) {
                                Object obj = list.get(start + 1);
                                if (obj instanceof ReviewsItem) {
                                    list.remove(start + 1);
                                } else {
                                    b = false;
                                }
                            } else {
                                break;
                            }
                        }
                        list.addAll(start + 1, resultList);
                        adapter.notifyDataSetChanged();
                    } else {
                        boolean s = list.contains(DY);//是否包含答疑
                        if (s) {
                            int start_dy = list.indexOf(DY);
                            list.add(start_dy, PC);
                            // indexOf is read again after the header insert because DY has moved
                            // one place to the right; the reviews therefore sit between PC and DY.
                            list.addAll(list.indexOf(DY), resultList);
                            adapter.notifyDataSetChanged();
                        } else {
                            list.add(PC);
                            list.addAll(resultList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    list.add(PC);
                    list.addAll(resultList);
                    adapter.notifyDataSetChanged();
                }
                showList();
                is_add_PC = false;
                load_hava_count++;
                if (load_hava_count >= 6) {
                    if (list.size() == 0) {
                        showNull();
                    }
                }
            }
        });
    }

    //答疑
    class HAnswer extends HCacheCallback {

        @Override
        public void onCache(CBase c, HResp res, String cache) throws Exception {
            super.onCache(c, res, cache);
            if (cache != null) {
                dealData(cache);
            }
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            if (s != null) {
                dealData(s);
            }
        }

        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
        }

        /**
         * Same flow as the evaluation parser, but for AskItem results: code 0 reads data.items,
         * 301 starts a login and any other code logs msg. Non-empty results are applied through
         * addDYData once is_add_DY is free.
         */
        public void dealData(String data) {
            is_have_data = true;
            String items = null;
            Gson gson = new Gson();
            try {
                JSONObject jsonObject_al = new JSONObject(data);
                if (jsonObject_al.getInt("code") == 0) {
                    items = jsonObject_al.getJSONObject("data").get("items").toString();
                } else if (jsonObject_al.getInt("code") == 301) {
                    Dysso.createInstance(getContext()).login(getContext(), new Token() {
                    });
                } else {
                    String msg = jsonObject_al.get("msg").toString();
                    LogUtil.e("获取答疑数据失败：", msg);
                }
                if (items != null) {
                    ArrayList<AskItem> resultList = gson.fromJson(items, new TypeToken<ArrayList<AskItem>>() {
                    }.getType());
                    if (resultList != null) {
                        final ArrayList<AskItem> finalResultList = resultList;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                while (true) {
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    if (!is_add_DY) {
                                        if (finalResultList != null) {
                                            if (finalResultList.size() != 0) {
                                                is_add_DY = true;
                                                addDYData(finalResultList);
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }).start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The four view-state helpers each post to the UI thread, so they can be called from the
     * request and timer threads, and each leaves exactly one of list, empty view (image plus
     * text), network-error view and loading view visible.
     */
    private void showList() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                expandableList.setVisibility(View.VISIBLE);
                img.setVisibility(View.GONE);
                tv.setVisibility(View.GONE);
                no_net.setVisibility(View.GONE);
                loadView.setVisibility(View.GONE);
            }
        });
    }

    private void showNet() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                expandableList.setVisibility(View.GONE);
                img.setVisibility(View.GONE);
                tv.setVisibility(View.GONE);
                no_net.setVisibility(View.VISIBLE);
                loadView.setVisibility(View.GONE);
            }
        });
    }

    private void showLoad() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                expandableList.setVisibility(View.GONE);
                img.setVisibility(View.GONE);
                tv.setVisibility(View.GONE);
                no_net.setVisibility(View.GONE);
                loadView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Empty state: the image and text are shown together and the other views are hidden.
     */
    private void showNull() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                expandableList.setVisibility(View.GONE);
                img.setVisibility(View.VISIBLE);
                tv.setVisibility(View.VISIBLE);
                no_net.setVisibility(View.GONE);
                loadView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reloads only the PC section; the result replaces the existing review entries through
     * addPCData, and no timeout watcher is started.
     */
    public void upPCData() {
        H.doGet(Config.getCourseReviewsURL() + activity.getCourseNewlyBean().getId() + "&type=30&t=r&token=" + Dysso.getToken(), new HEvaluatingCall());
    }

    /**
     * Reloads the paper list and starts a new 15 s timeout watcher, which resets start_time.
     */
    public void upTestData() {
        H.doGet(Config.getQBTestURL() + activity.getCourseNewlyBean().getId() + "&token=" + Dysso.getToken(), qbTestListCallBack);
        new Thread(new OutTimeRunnables()).start();
    }
}
