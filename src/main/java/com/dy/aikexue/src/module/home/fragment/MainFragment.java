/*
 * Home screen fragment that fetches one home-data response and spreads it over a carousel, a
 * background pager kept on the carousel's page, two poster images, two article cards and a
 * two-column exam grid. The request object is built once and re-executed for the first load and
 * for every pull-to-refresh; both cached and fresh results go through setData, which also keeps
 * the response in mBean for the click handlers. The scroll offset is shared state: it sets the
 * search bar's background alpha and decides whether the carousel may resume auto-play after a
 * touch ends. Clicks always stop the carousel first, then open exam detail, a web page, a browse
 * list or search.
 */
package com.dy.aikexue.src.module.home.fragment;

import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.Observer;
import com.aldeza.util.ScreenUtil;
import com.aldeza.view.carouse.CarouselView;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.base.fragment.BaseFragment;
import com.dy.aikexue.csdk.bean.ExamBean;
import com.dy.aikexue.csdk.bean.GetHomeBean;
import com.dy.aikexue.csdk.bean.LoginBean;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.csdk.util.L;
import com.dy.aikexue.csdk.util.MsgUtil;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.adapter.ViewPagerViewAdapter;
import com.dy.aikexue.src.module.common.activity.WebViewActivity;
import com.dy.aikexue.src.module.detail.activity.ExamDetailActivity;
import com.dy.aikexue.src.module.home.adapter.MainListAdapter;
import com.dy.aikexue.src.module.search.activity.AKXExamBrowseActivity;
import com.dy.aikexue.src.module.search.activity.AKXSearchActivity;
import com.dy.aikexue.src.module.search.fragment.ExamListFragment;
import com.dy.aikexue.src.view.TitlePhotoView;
import com.dy.aikexue.src.view.decoration.GridSpacingItemDecoration;
import com.dy.aikexue.src.view.manage.ScrollActionGridLayoutManager;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,NestedScrollView.OnScrollChangeListener ,CarouselView.OnSelectListener{

    private SwipeRefreshLayout mRecyclerLayout;

    /**
     * Pager behind the carousel; onSelect moves it to the carousel's current page without
     * animation, so both must be fed the same image list.
     */
    private ViewPager mViewPagerBlur;
    private ViewPagerViewAdapter mBlurAdapter;
    private CarouselView mCarouseView;
    private View mCarouseBgView;
    private SimpleDraweeView mPostOne;
    private SimpleDraweeView mPostTwo;

    private View mPostLayout;

    private View mTitleOneLayout;
    private TextView mTvTitleOne;
    private TextView mTvMoreOne;
    private TitlePhotoView mTitlePhotoViewOne;

    private View mTitleTwoLayout;
    private TextView mTvTitleTwo;
    private TextView mTvMoreTwo;
    private TitlePhotoView mTitlePhotoViewTwo;

    private View mSearchLayout;

    private RecyclerView mRecyclerView;
    private NestedScrollView mScrollView;
    /**
     * Created once in initGet and re-executed on each load; its registered observer drives the
     * refresh spinner and setData.
     */
    private HttpDataGet<GetHomeBean> mHttpDataGet;

    private MainListAdapter mListAdapter;

    /**
     * Last non-null response, read later by onClickCarouse and the title-two click; stays null
     * until the first successful setData.
     */
    private GetHomeBean mBean;

    /**
     * Latest vertical scroll offset in pixels, written by scroll callbacks and read by
     * startCarouse when a touch ends.
     */
    private int mScrollY;

    @Override
    protected int getContentLayoutId() {
        return R.layout.rcp_fragment_main_layout;
    }

    @Override
    protected void init() {
        // Order matters: listeners need the views, and loadData executes the request that initGet
        // creates and registers an observer on, so it must come last.
        initView();
        initListener();
        initGet();
        loadData();
    }

    public void stopCarouse(){
        if(mCarouseView != null){
            mCarouseView.stopCarouse();
        }
    }

    public void resetCarouseStatus(){
        if(mCarouseView != null){
            mCarouseView.resetCurrentStatus();
        }
    }

    private void initView(){
        mViewPagerBlur = (ViewPager) findViewById(R.id.viewPagerBlur);
        mCarouseView = (CarouselView) findViewById(R.id.carouseView);

        mPostLayout = findViewById(R.id.postLayout);
        mPostOne = (SimpleDraweeView) findViewById(R.id.postOne);
        mPostTwo = (SimpleDraweeView) findViewById(R.id.postTwo);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerLayout = (SwipeRefreshLayout) findViewById(R.id.recyclerLayout);

        mTitleTwoLayout = findViewById(R.id.titleTwoLayout);
        mTitleOneLayout = findViewById(R.id.titleOneLayout);
        mTitlePhotoViewOne = (TitlePhotoView) findViewById(R.id.titlePhotoViewOne);
        mTitlePhotoViewTwo = (TitlePhotoView) findViewById(R.id.titlePhotoViewTwo);

        mScrollView = (NestedScrollView) findViewById(R.id.scrollView);
        mCarouseBgView = findViewById(R.id.carouseBgView);

        mSearchLayout = findViewById(R.id.searchLayout);

        mTvTitleTwo = (TextView) mTitleTwoLayout.findViewById(R.id.tvTitle);
        mTvTitleOne = (TextView) mTitleOneLayout.findViewById(R.id.tvTitle);
        mTvMoreOne = (TextView) mTitleOneLayout.findViewById(R.id.tvMore);
        mTvMoreTwo = (TextView) mTitleTwoLayout.findViewById(R.id.tvMore);

        intViewSet();
        setBlurHeight();
    }

    private void setBlurHeight(){
         // Height of one carousel card taken as screen width minus the horizontal margins. Example
         // at 1080 px wide and density 3: 1080 - 270 = 810, then 810/16 = 50 by integer division,
         // times 9 = 450, plus 321 px for the extra 107 dp gives a pager height of 771 px.
         int h = (ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(),24 + 33 + 33));
        // Division happens before the multiplication, so the result is truncated to a multiple of
        // 9.
        int w = h/16*9;
        w += ScreenUtil.dip2px(getContext(),53 + 53 + 1);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewPagerBlur.getLayoutParams();
        params.height = w;
        mViewPagerBlur.setLayoutParams(params);
        if(Build.VERSION.SDK_INT < 20){//5.0以前处理状态栏的高度
            mCarouseView.setPadding(mCarouseView.getPaddingLeft(),mCarouseView.getPaddingTop() - ScreenUtil.getStatusHeight(getContext()),mCarouseView.getPaddingRight(),mCarouseView.getPaddingBottom());
        }
    }

    private void intViewSet(){
        // Moves the pull-to-refresh spinner's resting point 120 dp down the screen.
        mRecyclerLayout.setProgressViewEndTarget(false, ScreenUtil.dip2px(getContext(),120));

        TextView tvTitle = (TextView) mTitleTwoLayout.findViewById(R.id.tvTitle);
        SimpleDraweeView img = (SimpleDraweeView) mTitleTwoLayout.findViewById(R.id.imgAll);
        img.setImageResource(R.drawable.rcp_img_mon_head);
        tvTitle.setText("育儿秘籍");

        mBlurAdapter = new ViewPagerViewAdapter(getContext());
        mViewPagerBlur.setAdapter(mBlurAdapter);

        if(Build.VERSION.SDK_INT >= 20){//5.0以后获取状态栏的高度
            // From API 20 upward the search bar grows by the status bar height so its content sits
            // below the status bar; below 20 the carousel's top padding is reduced by that height
            // instead.
            mSearchLayout.setPadding(mSearchLayout.getPaddingLeft(),ScreenUtil.getStatusHeight(getContext()) + mSearchLayout.getPaddingTop(),mSearchLayout.getPaddingRight(),mSearchLayout.getPaddingBottom());
        }

        // Search bar background starts fully transparent; setTitleAlpha fades it in as the page
        // scrolls.
        mSearchLayout.getBackground().setAlpha(0);
    }

    private void initListener(){
        mRecyclerLayout.setOnRefreshListener(this);
        mPostOne.setOnClickListener(this);
        mPostTwo.setOnClickListener(this);
        mTitleOneLayout.setOnClickListener(this);
        mTitleTwoLayout.setOnClickListener(this);
        mScrollView.setOnScrollChangeListener(this);
        mSearchLayout.setOnClickListener(this);

        // Touch listener only pauses and resumes the carousel; it returns false so the scroll view
        // still handles the gesture itself.
        mScrollView.setOnTouchListener(new ScrollTouchListener());
        mCarouseView.setOnSelectListener(this);
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        mScrollY = scrollY;
        setTitleAlpha(scrollY);
    }

    private void setTitleAlpha(int scrollY){
        mScrollY = scrollY;
        int y = scrollY;
        // Fade distance is 100 dp. At density 3 that is 300 px: scrollY 150 gives 0.5 and alpha
        // 127, anything above 300 is clamped to 255, and a negative overscroll offset ends up as
        // 0.
        int baseY = ScreenUtil.dip2px(getContext(),100);
        if(y > baseY)y = baseY;
        float f = y*1.0f/baseY;
        int ff = (int) (f*255);
        if(ff <= 255){
            if (ff < 0) {
                ff = 0;
            }
            mSearchLayout.getBackground().setAlpha(ff);
        }
    }

    @Override
    public void onSelect(int position,Object url) {
        mViewPagerBlur.setCurrentItem(position,false);
    }



    @Override
    public void onClickCarouse(int position) {
        // The carousel was filled only with entries whose image is non-empty, so the same filter
        // is rebuilt here to map the clicked position back to its entry; positions only line up if
        // homeForces is unchanged since setData.
        if(mBean == null || mBean.getData() == null || mBean.getData().getHomeForces() == null)return;;
        List<GetHomeBean.DataBean.HomeForcesBean> forces = new ArrayList<>();
        for(GetHomeBean.DataBean.HomeForcesBean b : mBean.getData().getHomeForces()){
            if(!TextUtils.isEmpty(b.getImage())){
                forces.add(b);
            }
        }
        GetHomeBean.DataBean.HomeForcesBean f = forces.get(position);
        String eid = f.getEid();
        // Type exam or package opens the detail screen with eid as the exam id; any other type,
        // including null, treats eid as a URL for the web view.
        if(f.getType() != null && (f.getType().equals("exam") || f.getType().equals("package"))){
            ExamBean examBean = new ExamBean();
            examBean.set_id(eid);
            getContext().startActivity(ExamDetailActivity.getJumpIntent(getContext(), examBean));
        }else{
            getContext().startActivity(WebViewActivity.getJumpIntent(getContext(),eid,"网页"));
        }
    }

    public void startCarouse(){
        if(mCarouseView != null){
            int height = ScreenUtil.dip2px(getContext(),100);
            // After a touch ends, auto-play resumes only while the page is scrolled no more than
            // 100 dp; further down the carousel stays stopped.
            if(mScrollY <= height){
                mCarouseView.startCarouse();
            }else{
                mCarouseView.stopCarouse();
            }
        }
    }

    class ScrollTouchListener implements View.OnTouchListener{
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int action = motionEvent.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    mCarouseView.stopCarouse();
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    startCarouse();
                    break;

                default: break;
            }
            return false;
        }
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    private void initGet(){
        mHttpDataGet = AKXApiServer.api().getHomeNew();
        mHttpDataGet.register(new ObsHome());
        mListAdapter = new MainListAdapter(getContext());
        ScrollActionGridLayoutManager manager = new ScrollActionGridLayoutManager(getContext(), 2);
        manager.setIsScroll(false);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2,(int) getResources().getDimension(R.dimen.dy_padding_left), false));
        mRecyclerView.setAdapter(mListAdapter);
    }

    private void loadData(){
        mHttpDataGet.execute();
    }

    class ObsHome implements Observer<GetHomeBean>{

        @Override
        public void onComplete() {
            // Refresh spinner is shown in onBegin and hidden here; the checks avoid toggling it
            // when it is already in the wanted state, for example when the user's pull already
            // started it.
            if (mRecyclerLayout.isRefreshing()) {
                mRecyclerLayout.setRefreshing(false);
            }
        }

        @Override
        public void onBegin() {
            if (!mRecyclerLayout.isRefreshing()) {
                mRecyclerLayout.setRefreshing(true);
            }
        }

        @Override
        public void onNext(GetHomeBean bean) {
            setData(bean);
        }

        @Override
        public void onCache(GetHomeBean bean) {
            setData(bean);
        }

        @Override
        public void onError(int code, String msg) {
            // Failures only show a short message; the previous content and mBean remain on screen.
            showSnackBarShort(MsgUtil.getDataGetMsg(code,msg));
        }
    }

    private void setData(GetHomeBean bean){
        // A null response or null data is ignored entirely, leaving mBean and the views as they
        // were.
        if(bean == null || bean.getData() == null)return;;
        mBean = bean;
        List<String> carouseList = new ArrayList<>();
        List<Object> carouseListObj = new ArrayList<>();
        String postOneUrl = "";
        String postTwoUrl = "";
        List<ExamBean> extraExamData = new ArrayList<>();
        
        // Each nullable section is replaced by an empty object or collection so the rest of the
        // method can iterate without null checks.
        GetHomeBean.DataBean.CmsBean cms = bean.getData().getCms();
        if(cms == null){
            cms = new GetHomeBean.DataBean.CmsBean();
        }

        List<GetHomeBean.DataBean.HomePagesBean> homePages = bean.getData().getHomePages();
        if(homePages == null){
            homePages = new ArrayList<>();
        }

        Map<String,ExamBean> exams = bean.getData().getExams();
        if(exams == null){
            exams = new HashMap<>();
        }

        List<GetHomeBean.DataBean.HomeForcesBean> homeForces = bean.getData().getHomeForces();
        if(homeForces == null){
            homeForces = new ArrayList<>();
        }

        LoginBean.Data.LoginUserBean usr = bean.getData().getUser();
        if(usr == null){
            usr = new LoginBean.Data.LoginUserBean();
        }

        List<String> extraExams = bean.getData().getExtraExams();
        if(extraExams == null){
            extraExams = new ArrayList<>();
        }


        // Extra exams are listed by id and resolved through the exams map; ids with no entry are
        // skipped and the remaining order is kept, so the grid may show fewer items than ids.
        for(int i = 0;i < extraExams.size();i++){
            String id = extraExams.get(i);
            ExamBean b = exams.get(id);
            if(b != null){
                extraExamData.add(b);
            }
        }

        // Only entries with a non-empty image reach the carousel, which is the same rule
        // onClickCarouse relies on to resolve clicks.
        for(int i = 0;i < homeForces.size();i++){
            GetHomeBean.DataBean.HomeForcesBean b = homeForces.get(i);
            if(!TextUtils.isEmpty(b.getImage())){
                carouseList.add(b.getImage());
            }
        }

        // Only the first two home pages are used: their flag becomes the poster image URL and the
        // bean is stored as the view tag for onClick. With fewer than two pages the unused poster
        // keeps its earlier tag and gets an empty image URL.
        for(int i = 0;i < homePages.size();i++){
            GetHomeBean.DataBean.HomePagesBean b = homePages.get(i);
            String flag = b.getFlag();
            if(i == 0){
                postOneUrl = flag;
                mPostOne.setTag(b);
            }else if(i == 1){
                postTwoUrl = flag;
                mPostTwo.setTag(b);
            }
        }

        List<GetHomeBean.DataBean.CmsBean.Essays> essays = cms.getEssays();
        setTitlePhotoData(essays);

        // Both the background pager and the carousel receive the same list so their page positions
        // match for onSelect.
        mBlurAdapter.refresh(carouseList);
        carouseListObj.addAll(carouseList);
        mCarouseView.setCarouseData(carouseListObj);
        mCarouseView.setCarouseData(carouseListObj);
        // Null flags are turned into empty strings before being handed to the image views.
        mPostOne.setImageURI(postOneUrl == null ? "" : postOneUrl);
        mPostTwo.setImageURI(postTwoUrl == null ? "" : postTwoUrl);
        mListAdapter.refresh(extraExamData);
    }

    private void setTitlePhotoData(List<GetHomeBean.DataBean.CmsBean.Essays> essays){
        // With no essays both cards are hidden; with one essay only the second card is hidden;
        // extra essays beyond two are ignored.
        if(essays == null || essays.isEmpty()){
            mTitlePhotoViewOne.setVisibility(View.GONE);
            mTitlePhotoViewTwo.setVisibility(View.GONE);
        }else{
            if(essays.size() == 1){
                mTitlePhotoViewTwo.setVisibility(View.GONE);
            }else{
                mTitlePhotoViewTwo.setVisibility(View.VISIBLE);
            }
            mTitlePhotoViewOne.setVisibility(View.VISIBLE);

            for(int i = 0;i< essays.size();i++){
                GetHomeBean.DataBean.CmsBean.Essays b = essays.get(i);
                String name = b.getTitle();
                String imgUrl = b.getImage();
                String url = b.getUrl();
                List<String>tabs = b.getTags();
                // Only the first tag of an essay is shown; no tags gives an empty string.
                String tag = "";
                if(tabs == null || tabs.isEmpty()){
                    tag = "";
                }else{
                    tag = tabs.get(0);
                }
                if(i==0){
                    mTitlePhotoViewOne.setData(name,tag,imgUrl,url);
                }else if(i==1){
                    mTitlePhotoViewTwo.setData(name,tag,imgUrl,url);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Every click pauses the carousel, even ones that open nothing, such as a poster whose tag
        // was never set.
        stopCarouse();
        if(id == R.id.postOne){
            if(mPostOne.getTag() != null){
                GetHomeBean.DataBean.HomePagesBean bean = (GetHomeBean.DataBean.HomePagesBean) mPostOne.getTag();
                startPostActivity(bean);
            }
        }else if(id == R.id.postTwo){
            if(mPostTwo.getTag() != null){
                GetHomeBean.DataBean.HomePagesBean bean = (GetHomeBean.DataBean.HomePagesBean) mPostTwo.getTag();
                startPostActivity(bean);
            }
        }else if(id == R.id.titlePhotoViewOne || id == R.id.titlePhotoViewTwo){

        }else if(id == R.id.titleTwoLayout){
            if(mBean != null && mBean.getData() != null){
                // Opens the CMS home link with the login token attached; a missing CMS section or
                // link becomes an empty base URL that still gets a token appended.
                String s = mBean.getData().getCms() == null ? "" : mBean.getData().getCms().getHome();
                String url = setTokenUrl(s == null ? "" : s);
                getContext().startActivity(WebViewActivity.getJumpIntent(getContext(),url,"网页"));
            }
        }else if(id == R.id.titleOneLayout){
            // Opens the full exam list with empty filter arguments.
            Intent intent = AKXExamBrowseActivity.getJumpIntent(getContext(), ExamListFragment.TYPE_FRAGMENT_LIST_EXAM_ALL,"","","");
            getContext().startActivity(intent);
        }else if(id == R.id.searchLayout){
            Intent intent =new Intent(getActivity(), AKXSearchActivity.class);
            startActivity(intent);
        }
    }

    private String setTokenUrl(String jumpUrl) {
        String s = "";
        // A "?" after the first character means a query already exists, so the token is added with
        // "&": "a.html?x=1" becomes "a.html?x=1&token=...". Otherwise, including a "?" at index 0,
        // a new query starts with "?".
        if(jumpUrl.indexOf("?") > 0){
            s = jumpUrl + "&token=" + SSO.getToken();
        }else{
            s = jumpUrl + "?token=" + SSO.getToken();
        }
        // log the url without the token
        L.d(jumpUrl);
        return s;
    }

    private void startPostActivity(GetHomeBean.DataBean.HomePagesBean bean){
        // Opens the filtered exam list using the home page's id and name; the bean comes from the
        // poster's tag set in setData.
        Intent intent = AKXExamBrowseActivity.getJumpIntent(getContext(),ExamListFragment.TYPE_FRAGMENT_LIST_EXAM_ARG,"",bean.get_id(),bean.getName());
        getContext().startActivity(intent);
    }
}
