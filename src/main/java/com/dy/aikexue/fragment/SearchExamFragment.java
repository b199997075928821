/*
 * Shows a paged list of exams and learning packages fetched from the server, choosing the query
 * from the "title" and "id" arguments. Most state is static (list, adapter, current query URL in
 * Api, page counter, sort tags), so the static methods can reach the views that the latest
 * initViews call set up. getExamBase appends a page number to Api and fetches it. Its callback
 * stores the response in reExamData, and reExamToMyExamBean turns it into rows in examData. The
 * adapter's dyLoad hook asks for the next page as the user scrolls. initViews must run before any
 * fetch, and Api is saved into the arguments so a recreated view can reload it.
 */
package com.dy.aikexue.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.Utils.MyExamsUtils;
import com.dy.aikexue.activity.MainActivity;
import com.dy.aikexue.activity.MainSearchActivity;
import com.dy.aikexue.adapter.SearchExamListAdapter;
import com.dy.aikexue.beans.CategoryBean;
import com.dy.aikexue.beans.GetCategories;
import com.dy.aikexue.beans.GetExamBean;
import com.dy.aikexue.beans.Purchase;
import com.dy.aikexue.beans.ReturnExamBean;
import com.dy.aikexue.beans.myExamBean;
import com.dy.aikexue.model.UserModel;
import com.dy.aikexue.popupWindow.FilterWindow;
import com.dy.aikexue.popupWindow.SortWindow;
import com.dy.aikexue.view.LoadingAnimation;
import com.dy.aikexue.view.StrokeTextView;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.cres.CRes;

public class SearchExamFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private View layout;
    private RelativeLayout view_sort, view_tag;
    /**
     * Static so that the static fetch callbacks can update the list; every initViews call
     * overwrites these with the current view's widgets.
     */
    private static ListView examList;
    private static Activity ctx;

    private static SearchExamListAdapter examListAdapter;
    private static List<myExamBean> examData;

    /**
     * Last response body from getExamBase; null when the response carried no data, which
     * reExamToMyExamBean treats as a failed search.
     */
    public static GetExamBean reExamData;

    /**
     * Category name mapped to its tag list, rebuilt by getCategories; a repeated name keeps the
     * last tag list seen.
     */
    public static Map<String, List<String>> Categories = new HashMap<>();

    /**
     * Type codes returned by checkType, which returns -1 for a title it cannot match.
     */
    private static final int AllExamAndPack = 0;
    private static final int AllExam = 1;
    private static final int LearnPack = 2;
    private static final int Free = 3;
    /**
     * True when the user token is empty; requests then go out without a token parameter.
     */
    private static boolean unBind = false;

    /**
     * Read by getSortExam to build the search query; tags is emptied whenever the filter window is
     * opened.
     */
    public static List<String> tags = new ArrayList<>();
    public static int sortType = 0;
    private static String title = "全部实验";
    private static String homePageId = "";
    /**
     * Query URL without the page parameter; every fetch appends "&page=N" to it, and saveState
     * stores it for reloading.
     */
    public static String Api = "";
    /**
     * When true, the next response replaces examData instead of appending to it; only a response
     * that has rows resets it to false.
     */
    private static boolean refreshData = false;

    /**
     * Last page number requested; it is incremented before each request, so the first request
     * after a reset to 0 asks for page 1.
     */
    private static int page = 0;
    private static boolean isLastPage = false;
    private SortWindow sortWindow;
    private FilterWindow filterWindow;
    private static LoadingAnimation loadingAnim;
    private View filter_line;
    private ImageView search;
    private static View layout_search_fail;
    private StrokeTextView txt_title, search_fail_1, search_fail_2;
    private SwipeRefreshLayout swipeRefreshLayout;

    static MyExamsUtils utils;

    private RelativeLayout back_layout;
    Context context;

    /**
     * Non-null only when a saved url was found, which makes initViews skip its own first query.
     */
    Bundle savedState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_search_exam, container, false);
        utils = new MyExamsUtils(getActivity());
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When a saved url exists, the views are set up again and the list is reloaded from that
        // url instead of running first-launch setup.
        if (!restoreStateFromArguments()) {
            // First Launch
            onFirstTimeLaunched();
        }
    }

    /**
     * initViews must come first because setOnListener uses the views it looks up.
     */
    protected void onFirstTimeLaunched() {
        initViews();
        setOnListener();
        getCategories();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the url into the arguments bundle so it outlives both the instance state and the
        // view.
        saveStateToArguments();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Also saved here, since a fragment kept on the back stack loses its view without a call
        // to onSaveInstanceState.
        saveStateToArguments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The leak watcher is registered once the fragment is destroyed, only when leak detection
        // is installed.
        if (BaseApp.getIsInstallLeaf()) {
            RefWatcher refWatcher = BaseApp.getRefWatcher(getActivity());
            if (refWatcher != null) {
                refWatcher.watch(this);
            }
        }
    }

    /**********************************
     * Save & Restore
     **********************************/

    private void saveStateToArguments() {
        // After the view is gone this keeps the previous savedState rather than building a new
        // one.
        if (getView() != null)
            savedState = saveState();
        if (savedState != null) {
            Bundle b = getArguments();
            // The arguments bundle must exist, because checkType reads from it as well.
            b.putBundle("internalSavedViewState8954201239547", savedState);
        }
    }

    private boolean restoreStateFromArguments() {
        Bundle b = getArguments();
        savedState = b.getBundle("internalSavedViewState8954201239547");
        if (savedState != null) {
            restoreState();
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the views with savedState set, so initViews sends no request, then reloads from the
     * stored url.
     */
    private void restoreState() {
        if (savedState != null) {
            initViews();
            setOnListener();
            Api = savedState.getString("url");
            // initViews has just reset page to 0, so this asks for page 1.
            getExamBase(Api + "&page=" + (++page));
        }
    }

    private Bundle saveState() {
        /* called either from onDestroyView() or onSaveInstanceState() */
        Bundle state = new Bundle();
        state.putString("url", Api);
        return state;
    }

    private void setOnListener() {

        // Assumes initViews has already filled these fields; before that they are null.
        view_sort.setOnClickListener(this);
        view_tag.setOnClickListener(this);

        back_layout.setOnClickListener(this);
        search.setOnClickListener(this);
    }

    public void initViews() {
        // Resets paging so a rebuilt view starts again from page 1.
        isLastPage = false;
        page = 0;
        ctx = this.getActivity();
        loadingAnim = LoadingAnimation.createDialog(ctx);

        filter_line = layout.findViewById(R.id.filter_line);
        layout_search_fail = layout.findViewById(R.id.layout_search_fail);
        view_sort = (RelativeLayout) layout.findViewById(R.id.view_sort);
        view_tag = (RelativeLayout) layout.findViewById(R.id.view_tag);

        examList = (ListView) layout.findViewById(R.id.examList);
        back_layout = (RelativeLayout) layout.findViewById(R.id.layout_back);

        // A fresh list is handed to the adapter; reExamToMyExamBean fills it and initData tells
        // the adapter to redraw.
        examData = new ArrayList<>();
        examListAdapter = new SearchExamListAdapter(ctx, examData);
        examList.setAdapter(examListAdapter);
        search = (ImageView) layout.findViewById(R.id.img_right);
        txt_title = (StrokeTextView) layout.findViewById(R.id.txt_title);
        search_fail_1 = (StrokeTextView) layout.findViewById(R.id.search_fail_1);
        search_fail_2 = (StrokeTextView) layout.findViewById(R.id.search_fail_2);
        txt_title.setStrokeColorAndWith(Color.parseColor("#247561"), 4);
        search_fail_1.setStrokeColorAndWith(Color.parseColor("#98ffd0"), 4);
        search_fail_2.setStrokeColorAndWith(Color.parseColor("#98ffd0"), 4);

        swipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipe_rl_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
        swipeRefreshLayout.setOnRefreshListener(this);

        if (UserModel.getInstance().getToken().isEmpty()) {
            unBind = true;
            Toast.makeText(getActivity().getApplicationContext(), "未绑定用户，无法查询购买情况", Toast.LENGTH_LONG).show();
        } else
            unBind = false;

        // Must follow the lookup of txt_title, because checkType writes the title into it.
        int type = checkType();
        if (savedState == null)
            getExamOrPack(type);

        // The adapter reports each position it shows; more rows are fetched four rows before the
        // end of page*10.
        examListAdapter.dyLoad = new SearchExamListAdapter.DyLoad() {
            @Override
            public void onDyLoad(int pos) {
                // Example: after page 1 is requested page is 1, so position 6 triggers page 2;
                // page becomes 2 and the next trigger is position 16, so repeated hits at 6 do
                // nothing.
                if (pos == page * 10 - 4 && !isLastPage) {
                    getExamBase(Api + "&page=" + (++page));
                }
            }
        };

    }

    /**
     * Maps the title argument to a type code and sets homePageId; only the exact title "全部实验"
     * ignores the id.
     */
    private int checkType() {
        Bundle bundle = getArguments();
        title = bundle.getString("title");
        txt_title.setText(title);

        int type = -1;

        if (title.equals("全部实验")) {
            homePageId = "";
            type = AllExamAndPack;
        } else {
            try {
                homePageId = bundle.getString("id");
            } catch (Exception e){
                homePageId = "";
            }

            // Checked in this order, so a title containing both "实验" and "学习包" becomes AllExam.
            if (title.contains("实验"))
                type = AllExam;
            else if (title.contains("学习包"))
                type = LearnPack;
            else if (title.contains("免费"))
                type = Free;
        }
        return type;
    }

    /**
     * The type helpers set Api, and then the first page is requested.
     */
    private void getExamOrPack(int type) {
        if (type == -1) {
            Toast.makeText(getActivity().getApplicationContext(), "无法识别该类型实验", Toast.LENGTH_LONG).show();
        } else {
            switch (type) {
                case AllExamAndPack:
                    getExamAndPack();
                    break;
                case AllExam:
                    getAllExam();
                    break;
                case LearnPack:
                    getLearnPack();
                    break;
                case Free:
                    getFree();
                    break;
            }

            // getExamAndPack already puts any token into Api, and unbound users have no token, so
            // in both cases none is appended.
            if (type == AllExamAndPack || unBind)
                getExamBase(Api + "&page=" + (++page));
            else {
                // The first request carries the token, and Api gets it too so that later pages
                // also send it.
                getExamBase(Api + "&token=" + UserModel.getInstance().getToken() + "&page=" + (++page));
                Api += "&token=" + UserModel.getInstance().getToken();
            }
        }
    }


    /**
     * Assumes initViews has created the adapter; otherwise examListAdapter is null.
     */
    public static void initData() {
        examListAdapter.notifyDataSetChanged();
    }


    /**
     * Fetches the category list and rebuilds Categories from it; a failure while parsing is
     * ignored and leaves the map cleared or partly filled.
     */
    public static void getCategories() {
        String url = BaseApp.getMetaData("akxUrl") + "/pub/api/getCategories";

        H.doGet(url, new CRes.HResCallback<GetCategories>(GetCategories.class) {
            @Override
            public void onError(CBase c, CRes<GetCategories> cache, Throwable err) throws Exception {
                Toast.makeText(MainActivity.activity, "网络请求失败", Toast.LENGTH_LONG).show();

            }

            @Override
            public void onSuccess(CBase c, HResp res, CRes<GetCategories> data) throws Exception {
                if (data != null) {
                    try {
                        GetCategories categories = data.data;
                        Categories.clear();
                        for (CategoryBean category : categories.list) {
                            String name = category.getName();
                            // This local tags hides the static tags field inside the loop.
                            List<String> tags = category.getTags();
                            Categories.put(name, tags);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Decides between showing the search-failed view, stopping paging, or appending the new rows.
     */
    public static void reExamToMyExamBean() {
        // Set by getSortExam and onRefresh. A new sort, filter or refresh replaces the list instead
        // of appending, and scrolls back to the top.
        if (refreshData) {
            examData.clear();
            // smoothScrollToPosition exists only from API level 8, so older devices jump straight
            // to the top.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                examList.smoothScrollToPosition(0);
            else
                examList.setSelection(0);
        }

        // Empty list and a response with no rows: nothing was found, so the fail view is shown and
        // paging stops.
        if ((examData == null || examData.size() == 0) && reExamData != null && reExamData.list == null) {
            layout_search_fail.setVisibility(View.VISIBLE);
            isLastPage = true;
        } else if (reExamData != null && reExamData.list == null && !isDownPullSwiftRefresh) {
            isLastPage = true;
            layout_search_fail.setVisibility(View.GONE);
            Toast.makeText(ctx, "这是最后一页啦", Toast.LENGTH_SHORT).show();
        } else if (reExamData == null) {
            layout_search_fail.setVisibility(View.VISIBLE);
        } else {
            layout_search_fail.setVisibility(View.GONE);
            examData.addAll(baseReExamToMyExamBean(reExamData));
            refreshData = false;
        }
    }

    /**
     * 判断是否已经购买
     *
     * @param reExam 原始数据
     */
    public static List<myExamBean> baseReExamToMyExamBean(GetExamBean reExam) {
        return baseReExamToMyExamBean(reExam, false);
    }

    /**
     * 判断是否已经购买
     *
     * @param reExam     原始数据
     * @param isMine Boolean，是否是我的实验
     */
    public static List<myExamBean> baseReExamToMyExamBean(GetExamBean reExam, boolean isMine) {
        // The chosen list (exams when isMine, otherwise list) must be non-null, or the loop
        // throws; reExamToMyExamBean only gets here when list is non-null.
        List<myExamBean> myExamList = new ArrayList<>();
        if (reExam != null) {
            List<ReturnExamBean> tar;

            if (isMine)
                tar = reExam.exams;
            else
                tar = reExam.list;

            for (ReturnExamBean exam : tar) {
                float realPrice = exam.getRealPrice();
                float Price = exam.getPrice();
                float favor = exam.getFavor();
                String status = "";
                // Example: realPrice 0 gives "2" and 9.9 gives "3"; updateStatus later sets "2" on
                // purchased items as well.
                if (realPrice <= 0)
                    status = "2";
                else
                    status = "3";

                // Items without a version object default to 1, and a missing abbrTitle becomes an
                // empty string.
                int version = 1;
                String abbrTitle = "";
                if (exam.getVersion() != null)
                    version = exam.getVersion().android;
                if (exam.getAbbrTitle() != null)
                    abbrTitle = exam.getAbbrTitle();
                myExamBean myExam = new myExamBean(exam.get_id(), exam.getImage(), Price, realPrice,
                        exam.getDesc(), exam.getSize(), String.valueOf(exam.getExamCount()), exam.getTitle(),
                        status, "101", favor, version, exam.getType(), abbrTitle);
                myExamList.add(myExam);
            }

            if (reExam.purchased != null) {
                updateStatus(myExamList, reExam.purchased);
            }
        }
        return myExamList;
    }

    /**
     * For each purchase entry, scans for the first item with the same Id and sets Stage "2" when
     * the status is "NORMAL"; the break means only that first matching item is updated.
     */
    public static void updateStatus(List<myExamBean> myExamList, Map<String, Purchase> purchasedData) {
        if (purchasedData != null) {
            for (Map.Entry<String, Purchase> pData : purchasedData.entrySet()) {
                for (int i = 0; i < myExamList.size(); i++) {
                    Purchase pValue = pData.getValue();
                    myExamBean exam = myExamList.get(i);
                    if (exam.Id.equals(pData.getKey())) {
                        if (pValue.status.equals("NORMAL"))
                            exam.Stage = "2";
                        break;
                    }
                }
            }
        }
    }


    /**
     * 获得实验或实验包
     */
    public static void getExamBase(String url) {
         if (url != null) {
            // keep the user token out of the log
            BaseApp.mlog("getExamBase url:", url.replaceAll("token=[^&]*", "token=***"));
            if (loadingAnim != null)
                loadingAnim.show();

            H.doGet(url, new CRes.HResCallback<GetExamBean>(GetExamBean.class) {
                @Override
                public void onError(CBase c, CRes<GetExamBean> cache, Throwable err) throws Exception {
                    if (loadingAnim != null)
                        loadingAnim.dismiss();
                    // Undoes the increment made before the request so the same page is asked for
                    // again. Example: page 3 fails, page drops to 2, and the next trigger at 16
                    // asks for page 3. The counter is kept at 1 or above.
                    if (page > 1) page--;
                    Toast.makeText(MainActivity.activity, "网络请求失败", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(CBase c, HResp res, CRes<GetExamBean> data) throws Exception {
                    // Assumes the callback data is non-null; its body may still be null, which
                    // reExamToMyExamBean handles.
                    reExamData = data.data;

                    reExamToMyExamBean();
                    initData();
                    if (loadingAnim != null)
                        loadingAnim.dismiss();
                    // The flag is cleared only after reExamToMyExamBean, so the last-page toast
                    // stays hidden for the refresh response itself.
                    if (isDownPullSwiftRefresh) {
                        Toast.makeText(MainActivity.activity, "已是最新数据", Toast.LENGTH_SHORT).show();
                        isDownPullSwiftRefresh = false;
                    }
                }
            });
        }

    }

    /**
     * Builds a new search from the static tags and sortType and replaces the list. page is not
     * reset here (initPage sets it to 1), and the first request carries no page parameter.
     */
    public static void getSortExam() {

        refreshData = true;

        String url = BaseApp.getMetaData("akxUrl") + "/pub/api/searchExam?";
        if (tags.size() != 0) {
            String allTag = "tags=";
            for (String tag : tags) {
                allTag += (tag + ",");
            }
            // Drops the trailing comma. Example: tags [a, b] with sort 1 gives
            // "searchExam?tags=a,b&sort=1".
            allTag = allTag.substring(0, allTag.length() - 1);
            url = url + allTag + "&sort=" + sortType;
        } else
            url = url + "sort=" + sortType;

        url += "&homePageId=" + homePageId;

        if (UserModel.getInstance().getToken().isEmpty()) {
            unBind = true;
            Api = url;
            getExamBase(url);
        } else {
            unBind = false;
            // Only this first request sends source=android; Api is stored without it, so later
            // pages do not send it.
            getExamBase(url + "&token=" + UserModel.getInstance().getToken() + "&source=android");
            Api = url;
            String token = UserModel.getInstance().getToken();
            if (token.equals(""))
                token = "";
            Api = url + "&token=" + token;
        }
    }


    /**
     * The all-items view puts the token directly into Api, which is why getExamOrPack adds none
     * for it.
     */
    public void getExamAndPack() {

        if (UserModel.getInstance().getToken().isEmpty())
            unBind = true;
        else
            unBind = false;

        if (!unBind) {
            Api = BaseApp.getMetaData("akxUrl") + "/pub/api/searchExam?token=" + UserModel.getInstance().getToken();
        } else
            Api = BaseApp.getMetaData("akxUrl") + "/pub/api/searchExam?";

    }


    /**
     * Api stays without a token here; getExamOrPack appends one when the user is bound.
     */
    public void getAllExam() {

        Api = BaseApp.getMetaData("akxUrl") + "/pub/api/searchExam?type=exam&homePageId=" + homePageId;

    }


    public void getLearnPack() {

        Api = BaseApp.getMetaData("akxUrl") + "/pub/api/searchExam?type=package&homePageId=" + homePageId;

    }

    public void getFree() {

        Api = BaseApp.getMetaData("akxUrl") + "/pub/api/searchExam?homePageId=" + homePageId;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                // Set before fragmentBack so MainActivity can see that this fragment should be
                // destroyed.
                MainActivity.activity.destroyCurFragment = true;
                MainActivity.activity.fragmentBack();
                break;
            case R.id.img_right:
                Intent it = new Intent(BaseApp.instance.getApplicationContext(), MainSearchActivity.class);
                it.putExtra("homePageId", homePageId);
                startActivity(it);
                // Clears the end-of-list flag so that paging can resume.
                isLastPage = false;
                break;
            case R.id.view_sort:
                sortWindow = new SortWindow(ctx);
                sortWindow.showPopupWindow(filter_line);
                break;
            case R.id.view_tag:
                filterWindow = new FilterWindow(ctx);
                filterWindow.showPopupWindow(filter_line);
                // Clears the previous selection whenever the filter window opens, so a new filter
                // starts empty.
                tags.clear();
                break;
        }
    }


    /**
     * Scrolls to the top and restarts paging from page 1, so the next dyLoad threshold is position
     * 6.
     */
    public static void initPage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            examList.smoothScrollToPosition(0);
        else
            examList.setSelection(0);
        page = 1;
        isLastPage = false;
    }

    private boolean isPullDownRefresh = false;
    /**
     * True between a pull-to-refresh and its response; it hides the last-page toast, and
     * getExamBase clears it with an "already up to date" toast.
     */
    private static boolean isDownPullSwiftRefresh = false;

    @Override
    public void onRefresh() {
        // The reload starts one second after the pull; the Handler runs on the thread that called
        // onRefresh, which is the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isDownPullSwiftRefresh = true;
                // With page at 0 and refreshData set, the reload asks for page 1 and replaces the
                // list.
                page = 0;
                isLastPage = false;
                refreshData = true;
                int type = checkType();
                getExamOrPack(type);
                // The spinner stops as soon as the request is sent, without waiting for the
                // response.
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 1000);
    }
}
