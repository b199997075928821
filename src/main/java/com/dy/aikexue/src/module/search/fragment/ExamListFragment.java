/*
 * A fragment that shows a paged list of exams, either the signed-in user's own exams or the
 * results of exam search and filter requests, chosen by the "fragment" argument. init builds the
 * views, then hands off to setDataForListMyExam or setDataForSearchExam, each of which binds an
 * ExamListAdapter and an HttpDataGet request to the DataSwipeRecyclerView. The public filter
 * methods all rebuild the shared curRequestParam map, push it into mDataGet and start a refresh
 * unless one is already running. Methods marked with @Mark react to user switch, login, payment
 * and exam-join events, and a scroll listener pauses Fresco image loading while the list moves.
 */
package com.dy.aikexue.src.module.search.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.ope.android.anno.BundleBind;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.util.ScreenUtil;
import com.aldeza.view.DataSwipeRecyclerView;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.base.fragment.BaseFragment;
import com.dy.aikexue.csdk.bean.SearchExamBean;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.csdk.util.EquipmentUtil;
import com.dy.aikexue.csdk.view.AKXStatusView;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.search.adapter.ExamListAdapter;
import com.dy.aikexue.src.module.search.view.GridSpacingItemDecoration;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索 考试 列表
 */

public class ExamListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Mode values compared with equals against mFragmentType; they are mutable statics, so code
     * must not reassign them.
     */
    public static String TYPE_FRAGMENT_SEARCH_EXAM = "search_exam";
    /**
     * With an empty key this mode lists all exams and packages instead of showing nothing.
     */
    public static String TYPE_FRAGMENT_SEARCH_EXAM_DO = "search_exam_do";//在搜索考试分类里面进行的搜索
    public static String TYPE_FRAGMENT_MY_EXAM = "list_my_exam";
    public static String TYPE_FRAGMENT_LIST_EXAM_ALL = "list_exam_all";
    public static String TYPE_FRAGMENT_LIST_EXAM_ARG = "list_exam_arg";

    /**
     * Used both as the field's initial value and by getJumpFragment when an empty mode is passed.
     */
    public static String TYPE_FRAGMENT_DEFAULT = TYPE_FRAGMENT_SEARCH_EXAM;

    /**
     * The keys in these annotations match the argument keys that getJumpFragment writes into the
     * Bundle.
     */
    @BundleBind("fragment")
    private String mFragmentType = TYPE_FRAGMENT_DEFAULT;
    @BundleBind("p_type")
    private String mParamType = "";
    @BundleBind("p_homePageID")
    private String mParamHomePageID = "";
    @BundleBind("p_search_key")
    private String mParamSearchKey = "";
    private View mRootView;
    private DataSwipeRecyclerView mRecyclerView;
    private HttpDataGet<SearchExamBean> mDataGet;
    /**
     * Created in init and shared by every filter method; each call rebuilds it, so only the
     * entries a method copies back survive, and "token" is always put back.
     */
    private Map<String, String> curRequestParam;
    private ExamListAdapter mExamListAdapter;
    private AKXStatusView mStatusView;
    private TextView tvRightTitle, tvLeftTitle;
    private View mViewLine, mSelectLayout;
    private AppBarLayout mAppBarLayout;
    private View mLineOne, mLineTwo;
    /**
     * Tracks which tab is highlighted; written only by strokeLeftTitle and read by the completion
     * listener to reapply the same filter after each load.
     */
    private boolean isShowingAllExam = true;

    /**
     * Builds a fragment for type and home-page filtering. For example an empty mode becomes
     * "search_exam"; with no search key, setDataForSearchExam then starts no request at all.
     */
    public static ExamListFragment getJumpFragment(String fragment, String pType, String pHomePageID) {
        ExamListFragment newFragment = new ExamListFragment();
        Bundle bundle = new Bundle();
        if (TextUtils.isEmpty(fragment)) {
            bundle.putString("fragment", TYPE_FRAGMENT_DEFAULT);
        } else {
            bundle.putString("fragment", fragment);
        }
        bundle.putString("p_type", pType);
        bundle.putString("p_homePageID", pHomePageID);
        newFragment.setArguments(bundle);

        return newFragment;
    }

    /**
     * Builds a fragment that starts by searching for key; pass the "search_exam_do" mode to list
     * everything when key is empty.
     */
    public static ExamListFragment getJumpFragment(String fragment, String key) {
        ExamListFragment newFragment = new ExamListFragment();
        Bundle bundle = new Bundle();
        if (TextUtils.isEmpty(fragment)) {
            bundle.putString("fragment", TYPE_FRAGMENT_DEFAULT);
        } else {
            bundle.putString("fragment", fragment);
        }
        bundle.putString("p_search_key", key);
        newFragment.setArguments(bundle);

        return newFragment;
    }

    /**
     * The adapter exists only after init ran, hence the null check before unbinding it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mExamListAdapter != null) {
            mExamListAdapter.unBindView();
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.rcp_fragment_exam_list_layout;
    }

    @Override
    protected void init() {
        initView();
        initListener();
        curRequestParam = new HashMap<>();
        if (TYPE_FRAGMENT_MY_EXAM.equals(mFragmentType)) {
            setDataForListMyExam();
        } else {
            setDataForSearchExam();
        }
    }

    public DataSwipeRecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    private void initView() {
        mViewLine = findViewById(R.id.viewLine);
        mSelectLayout = findViewById(R.id.selectLayout);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        mRootView = findViewById(R.id.ll_root_layout);
        mRecyclerView = (DataSwipeRecyclerView) findViewById(R.id.exams_recyclerView);
        tvLeftTitle = (TextView) findViewById(R.id.tv_left_title);
        tvRightTitle = (TextView) findViewById(R.id.tv_right_title);
        mLineOne = findViewById(R.id.lineOne);
        mLineTwo = findViewById(R.id.lineTwo);
        strokeLeftTitle(true);
        mRecyclerView.setLoadMoreEnable(true);
        mStatusView = new AKXStatusView(getContext());

        mRecyclerView.setStatusView(mStatusView);
        // In my-exam mode each completed load reapplies the current tab's filter, so newly loaded
        // data respects the tab the user chose.
        mRecyclerView.setOnCompleteListener(new DataSwipeRecyclerView.OnCompleteListener() {
            @Override
            public void onComplete() {
                if (TYPE_FRAGMENT_MY_EXAM.equals(mFragmentType)) {
                    if (isShowingAllExam) {
                        showAllExams();
                    } else {
                        showExamsNotInThisPhone();
                    }
                }
            }
        });
        // From API level 20 the app bar gets top padding equal to the status bar height.
        if (Build.VERSION.SDK_INT >= 20) {
            mAppBarLayout.setPadding(0, ScreenUtil.getStatusHeight(getContext()), 0, 0);
        }
        mRecyclerView.getRecyclerView().addOnScrollListener(new MRecyclerViewScrollListener());
    }

    private void initListener() {
        tvLeftTitle.setOnClickListener(this);
        tvRightTitle.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Both underlines get the primary color; the flag decides which title is highlighted and which
     * underline is visible, and keeps isShowingAllExam in step with the screen.
     */
    private void strokeLeftTitle(boolean isShowAllExam) {
        mLineOne.setBackgroundColor(getResources().getColor(R.color.common_colorPrimary));
        mLineTwo.setBackgroundColor(getResources().getColor(R.color.common_colorPrimary));
        if (isShowAllExam) {
            isShowingAllExam = true;
            tvLeftTitle.setTextColor(getResources().getColor(R.color.common_colorPrimary));
            tvRightTitle.setTextColor(getResources().getColor(R.color.common_color_one));
            mLineOne.setVisibility(View.VISIBLE);
            mLineTwo.setVisibility(View.INVISIBLE);
        } else {
            isShowingAllExam = false;
            tvRightTitle.setTextColor(getResources().getColor(R.color.common_colorPrimary));
            tvLeftTitle.setTextColor(getResources().getColor(R.color.common_color_one));
            mLineOne.setVisibility(View.INVISIBLE);
            mLineTwo.setVisibility(View.VISIBLE);
        }
    }

    private void setDataForListMyExam() {
        // My-exam mode uses the adapter's MY_EXAM list type with the "data/exams" path, and a
        // request built with the token and empty strings.
        mExamListAdapter = new ExamListAdapter(getContext(), "data/exams", ExamListAdapter.TYPE_ADAPTER_MY_EXAM_LIST, mRecyclerView);
        mDataGet = AKXApiServer.api().listMyExam(SSO.getToken(), "", "");
        curRequestParam.put("token", SSO.getToken());
        mDataGet.register(new ObsListMyExam());
        // Paging uses the "page" parameter starting at 1 and a "pageCount" of 300.
        mRecyclerView.setAdapter(mExamListAdapter, mDataGet, "page", 1, "pageCount", 300);
        // On tablets the list becomes a two-column staggered grid with a spacing decoration of 32.
        if (EquipmentUtil.isPad(getContext())) {
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(32);
            mRecyclerView.getRecyclerView().addItemDecoration(decoration);
            mRecyclerView.setLayoutManage(layoutManager);
        }
        // My-exam mode loads right away; search mode loads only when one of the filter methods
        // runs.
        mRecyclerView.runRefresh();
    }

    private void setDataForSearchExam() {
        // Search mode hides the tab bar, the app bar and the divider line.
        mSelectLayout.setVisibility(View.GONE);
        mAppBarLayout.setVisibility(View.GONE);
        mViewLine.setVisibility(View.GONE);
        mExamListAdapter = new ExamListAdapter(getContext());
        mDataGet = AKXApiServer.api().searchExam(SSO.getToken(), "", "", "", "", "", "");
        curRequestParam.put("token", SSO.getToken());
        mDataGet.register(new ObsSearchExam());
        // Search results page with a "pageCount" of 50.
        mRecyclerView.setAdapter(mExamListAdapter, mDataGet, "page", 1, "pageCount", 50);
        if (EquipmentUtil.isPad(getContext())) {
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManage(layoutManager);
        }
        // "search_exam" searches only when a key was given; "search_exam_do" lists everything when
        // the key is empty. The second if chain handles the two list modes, which match neither
        // branch here.
        if (TYPE_FRAGMENT_SEARCH_EXAM.equals(mFragmentType)) {
            if (!TextUtils.isEmpty(mParamSearchKey)) {
                searchKey(mParamSearchKey);
            }

        } else if (TYPE_FRAGMENT_SEARCH_EXAM_DO.equals(mFragmentType)) {

            if (TextUtils.isEmpty(mParamSearchKey)) {
                listAllExamAndPackages();
            } else {
                searchKey(mParamSearchKey);
            }
        }

        if (TYPE_FRAGMENT_LIST_EXAM_ALL.equals(mFragmentType)) {
            listAllExam();
        } else if (TYPE_FRAGMENT_LIST_EXAM_ARG.equals(mFragmentType)) {
            listWithTypeAndHomePageId(mParamType, mParamHomePageID);
        }
    }

    /**
     * 列出所有的考试或者打包的
     */
    public void listAllExamAndPackages() {
        // Drops every filter, including sort, leaving only the token.
        clearCurrentParamsAndAddToken();

        mDataGet.setParams(curRequestParam);
        // If a refresh is already running, the new params are stored but no second refresh starts.
        if (!mRecyclerView.isRefreshing()) {
            mRecyclerView.runRefresh();
        }
    }

    /**
     * 按关键字搜索
     */
    public void searchKey(String key) {
        // An empty key falls back to listing all exams and packages.
        if (TextUtils.isEmpty(key)) {
            listAllExamAndPackages();
        } else {
            // The previous sort survives a new search, while type, homePageId and tags are
            // dropped.
            String sort = curRequestParam.get("sort");
            clearCurrentParamsAndAddToken();

            if (!TextUtils.isEmpty(sort)) {
                curRequestParam.put("sort", sort);
            }
            curRequestParam.put("key", key);
            mDataGet.setParams(curRequestParam);
            if (!mRecyclerView.isRefreshing()) {
                mRecyclerView.runRefresh();
            }
        }
    }

    /**
     * 列出所有的考试
     */
    public void listAllExam() {
        // Keeps the previous sort and limits results to type "exam".
        String sort = curRequestParam.get("sort");
        clearCurrentParamsAndAddToken();

        if (!TextUtils.isEmpty(sort)) {
            curRequestParam.put("sort", sort);
        }
        curRequestParam.put("type", "exam");
        mDataGet.setParams(curRequestParam);
        if (!mRecyclerView.isRefreshing()) {
            mRecyclerView.runRefresh();
        }
    }

    /**
     * 按类型和学科板块ID筛选，空参数不加入请求
     *
     * @param type       请求类型
     * @param homePageId 学科板块ID
     */
    public void listWithTypeAndHomePageId(String type, String homePageId) {
        // Keeps the previous sort; an empty type or homePageId is simply not sent.
        String sort = curRequestParam.get("sort");
        clearCurrentParamsAndAddToken();

        if (!TextUtils.isEmpty(sort)) {
            curRequestParam.put("sort", sort);
        }
        if (!TextUtils.isEmpty(type)) {
            curRequestParam.put("type", type);
        }
        if (!TextUtils.isEmpty(homePageId)) {
            curRequestParam.put("homePageId", homePageId);
        }
        mDataGet.setParams(curRequestParam);
        if (!mRecyclerView.isRefreshing()) {
            mRecyclerView.runRefresh();
        }
    }

    /**
     * 按标签和排序筛选考试
     *
     * @param sortNumber 排序方式, 默认是1
     */
    public void listWithTagsAndSort(List<String> tagList, String sortNumber) {
        // Tags are joined with no separator, so ["a","b"] becomes "ab"; an empty list gives "".
        String tags = "";
        for (int i = 0; i < tagList.size(); ++i) {
            if (i == 0) {
                tags = tagList.get(i);
            } else {
                tags += tagList.get(i);
            }
        }
        // homePageId and key are read before clearing so they survive, while any old type and sort
        // are discarded.
        String homePageID = curRequestParam.get("homePageId");
        String searchKey = curRequestParam.get("key");
        clearCurrentParamsAndAddToken();

        if (!TextUtils.isEmpty(homePageID)) {
            curRequestParam.put("homePageId", homePageID);
        }
        if (!TextUtils.isEmpty(searchKey)) {
            curRequestParam.put("key", searchKey);
        }
        // tags is left out whenever the joined string contains this literal marker; otherwise it
        // is sent, even as "" for an empty list.
        if (!tags.contains("DYDY全IT部DAYANG")) {
            curRequestParam.put("tags", tags);
        }
        // An empty sortNumber sends sort "1".
        if (TextUtils.isEmpty(sortNumber)) {
            curRequestParam.put("sort", "1");
        } else {
            curRequestParam.put("sort", sortNumber);
        }
        mDataGet.setParams(curRequestParam);
        if (!mRecyclerView.isRefreshing()) {
            mRecyclerView.runRefresh();
        }
    }

    /**
     * 显示所有的考试
     */
    public void showAllExams() {
        // Switches the tab styling and filters inside the adapter; no new request is made.
        strokeLeftTitle(true);
        mExamListAdapter.showAllExams();
    }

    /**
     * 显示不在当前手机的考试
     */
    public void showExamsNotInThisPhone() {
        strokeLeftTitle(false);
        mExamListAdapter.showNotInThisPhoneExams();
    }

    /**
     * 清空当前的参数并添加token到参数map
     */
    private void clearCurrentParamsAndAddToken() {
        // Before init the map is null, so calls made that early change nothing.
        if (curRequestParam != null) {
            curRequestParam.clear();
            curRequestParam.put("token", SSO.getToken());
        }
    }

    @Override
    public void onClick(View v) {
        // The right title shows exams not on this phone, the left title shows all exams.
        int id = v.getId();
        if (id == R.id.tv_right_title) {
            showExamsNotInThisPhone();
        } else if (id == R.id.tv_left_title) {
            showAllExams();
        }
    }

    /**
     * User switch and login share the same mark and both just refresh with the current token.
     */
    @Mark("switchUsr")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $switchUser$() {
        updateToken();
    }

    @Mark("switchUsr")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $loginSuccess$() {
        updateToken();
    }

    /**
     * Only my-exam mode reacts, and only to a successful payment, by reloading the list.
     */
    @Mark("PaySuccess2017.7.26")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $payComplete$(String eid, boolean isSuccess) {
        if (!TYPE_FRAGMENT_MY_EXAM.equals(mFragmentType))
            return;
        if (isSuccess && mRecyclerView != null) {
            mRecyclerView.runRefresh();
        }
    }

    /**
     * Only my-exam mode reloads after an exam is joined.
     */
    @Mark("joinExamSuccess2017.7.30")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $joinExamSuccess$() {
        if (!TYPE_FRAGMENT_MY_EXAM.equals(mFragmentType)) {
            return;
        }
        if (mRecyclerView != null) {
            mRecyclerView.runRefresh();
        }
    }

    /**
     * Replaces only the token, so the current filters stay in place for the reload.
     */
    public void updateToken() {
        curRequestParam.put("token", SSO.getToken());
        if (mRecyclerView != null) {
            mDataGet.setParams(curRequestParam);
            mRecyclerView.runRefresh();
        }
    }

    /**
     * Marks the data as the user's own exams before the parent's onNext runs, which then resets
     * exam status.
     */
    class ObsListMyExam extends ObsSearchExam {
        @Override
        public void onError(int errorCode, String errorMsg) {
            super.onError(errorCode, errorMsg);
        }

        @Override
        public void onNext(SearchExamBean searchExamBean) {
            searchExamBean.getData().setMyExam(true);
            super.onNext(searchExamBean);
        }
    }


    /**
     * Resets exam status on the data after the base class has handled it.
     */
    class ObsSearchExam extends ObserverAdapter<SearchExamBean> {
        @Override
        public void onNext(SearchExamBean searchExamBean) {
            super.onNext(searchExamBean);
            searchExamBean.getData().resetExamStatus();
        }
    }

    /**
     * Image loading pauses while the list is dragged or settling and resumes when it is idle; the
     * isPaused checks skip pause or resume calls that would change nothing.
     */
    class MRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int state) {
            super.onScrollStateChanged(recyclerView, state);
            switch (state) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    if (Fresco.getImagePipeline().isPaused()) {
                        Fresco.getImagePipeline().resume();
                    }
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    if (!Fresco.getImagePipeline().isPaused()) {
                        Fresco.getImagePipeline().pause();
                    }
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    if (!Fresco.getImagePipeline().isPaused()) {
                        Fresco.getImagePipeline().pause();
                    }
                    break;
            }
        }
    }

}
