/*
 * Shows the home screen: a horizontal strip of featured cards and a vertical list of sections,
 * both built from one GetHomeBean. The page is first filled from GetHomeBean.getTmpData(), and is
 * then rebuilt each time startNetWorkRequest delivers cached or fresh data. Every rebuild runs
 * clearData, then replaces homeData, then runs showData, which appends views through addPartOne
 * and addSubModel. Taps open ExamDetailActivity or ExamPackageActivity with an "id" extra, or hand
 * a title/id bundle and a SearchExamFragment to MainActivity.showFragment. Pull-to-refresh waits
 * one second, flags the request as user-started so a toast confirms success, and re-sends it.
 */
package com.dy.aikexue.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.activity.ExamDetailActivity;
import com.dy.aikexue.activity.ExamPackageActivity;
import com.dy.aikexue.activity.MainActivity;
import com.dy.aikexue.activity.MainSearchActivity;
import com.dy.aikexue.beans.GetHomeBean;
import com.dy.aikexue.beans.HomeForcesBean;
import com.dy.aikexue.beans.HomePageBean;
import com.dy.aikexue.beans.IndexFragmentExamsBean;
import com.dy.aikexue.view.StrokeTextView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.leakcanary.RefWatcher;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.cres.CRes;

/**
 * Acts as its own click listener for the search button and the all-experiments row, and as the
 * swipe layout's refresh listener.
 */
public class FirstMainFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{

    /**
     * Receives one card per homeForces entry; clearData empties it before each rebuild because
     * addPartOne only appends.
     */
    private LinearLayout llAboveAllContainer;
    /**
     * Receives one section view per homePages entry; like the featured strip, it is emptied by
     * clearData before each rebuild.
     */
    private LinearLayout llInScrollView;

    private View rlAllExps;
    private View root;
    /**
     * Scrolled to the hsv_init_x offset once the third featured card has been added.
     */
    private HorizontalScrollView hsv;
    private ImageButton searchBtn;


    private SwipeRefreshLayout swipe_rl_refresh;
    /**
     * Current page data; addSubModel resolves tile ids through homeData.exams, so this must hold
     * the new bean before showData runs.
     */
    private GetHomeBean homeData;
    /**
     * Set by onRefresh and cleared only after a successful reply has shown its toast.
     */
    private boolean isDownPullRefresh = false;
    private boolean hadGetNewData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        BaseApp.mlog("FirstMainFragment", "init");
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        root = inflater.inflate(R.layout.fragment_first_main, container, false);
        initView();
        return root;
    }
    private void initView() {

        swipe_rl_refresh = (SwipeRefreshLayout) root.findViewById(R.id.swipe_rl_refresh);

        llAboveAllContainer = (LinearLayout) root.findViewById(R.id.ll_above_all);
        llInScrollView = (LinearLayout) root.findViewById(R.id.ll_in_scroll_view);
        searchBtn = (ImageButton) root.findViewById(R.id.ivbtn_first_main_fragment_search);

        searchBtn.setOnClickListener(this);
        rlAllExps = root.findViewById(R.id.rl_all_exps);
        rlAllExps.setOnClickListener(this);

        swipe_rl_refresh.setColorSchemeResources(R.color.green);
        swipe_rl_refresh.setOnRefreshListener(this);

        StrokeTextView tvFragmentTitle = (StrokeTextView) root.findViewById(R.id.title_text);
        tvFragmentTitle.setStrokeColorAndWith(Color.parseColor("#247561"), 4);

        TextView tvShowAll = (TextView) root.findViewById(R.id.tv_show_all);
        BaseApp.setFont(tvShowAll);

        StrokeTextView tvShowAllExp = (StrokeTextView) root.findViewById(R.id.tv_show_all_exp);
        tvShowAllExp.setStrokeColorAndWith(Color.parseColor("#345F16"), 3);


        hsv = (HorizontalScrollView) root.findViewById(R.id.hsv);
        hsv.setSmoothScrollingEnabled(true);


        // Content appears immediately from getTmpData(); a later cache or network reply clears it
        // and builds the page again.
        homeData = GetHomeBean.getTmpData();
        showData();
        BaseApp.mlog("initView", "设置完了临时数据");
    }



    /**
     * A null bean adds nothing; otherwise one card is appended, with its image loaded only when
     * the URL is non-empty.
     */
    private void addPartOne(HomeForcesBean homeForcesBean){
        if(homeForcesBean != null){
            // With a null parent the item's root layout_ attributes are not applied; addView
            // supplies the container's default layout params.
            View item = View.inflate(BaseApp.instance.getApplicationContext(), R.layout.item_above_all_container, null);
            if (!TextUtils.isEmpty(homeForcesBean.image)) {
                Uri uri = Uri.parse(homeForcesBean.image);
                SimpleDraweeView draweeView = (SimpleDraweeView) item.findViewById(R.id.my_image_view_ablve_all);
                draweeView.setImageURI(uri);
            }
            // Copied into finals so the anonymous listener can capture them; a type other than
            // "exam" or "package" makes the tap do nothing.
            final String eid = homeForcesBean.eid;
            final String type = homeForcesBean.type;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("id", eid);
                    if ("exam".equals(type)) {
                        intent.setClass(getActivity(), ExamDetailActivity.class);
                        startActivity(intent);
                    } else if ("package".equals(type)) {
                        intent.setClass(getActivity(), ExamPackageActivity.class);
                        startActivity(intent);
                    }
                }
            });
            llAboveAllContainer.addView(item);
        }
    }

    /**
     * Builds one section: a title row that opens SearchExamFragment with the section name and _id,
     * an icon picked by name, and at most two exam or package tiles. The section is appended to
     * llInScrollView.
     */
    private void addSubModel(HomePageBean homePageBean ,boolean highlineBg){
        if(homePageBean != null){

            View item = View.inflate(BaseApp.instance.getApplicationContext(), R.layout.item_below_all_container, null);
            // Resource 0 removes the background the layout declares, so only highlighted sections
            // keep it.
            if (!highlineBg) {
                item.setBackgroundResource(0);// 如果不是高亮，则不需要background 颜色
            }

            TextView tvShowAll = (TextView) item.findViewById(R.id.tv_show_all);
            BaseApp.setFont(tvShowAll);

            final String name = homePageBean.name;
            final String id = homePageBean._id;
            View rlModelTitle = item.findViewById(R.id.rl_model_title);
            rlModelTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startToSearchExamFragment(new SearchExamFragment(), name, id);
                }
            });

            StrokeTextView tvModelTitle = (StrokeTextView) item.findViewById(R.id.tv_model_title);
            tvModelTitle.setText(homePageBean.name);
            tvModelTitle.setStrokeColorAndWith(Color.parseColor("#345F16"), 3);
            LinearLayout modelContainer = (LinearLayout) item.findViewById(R.id.ll_sub_model_container);
            ImageView ivIcon = (ImageView) item.findViewById(R.id.model_icon);
            // Only three fixed section names get a specific icon; any other name keeps the
            // layout's default image.
            if("最新实验".equals(homePageBean.name)){
                ivIcon.setImageResource(R.drawable.new_3x);
            }else if("最热实验".equals(homePageBean.name)){
                ivIcon.setImageResource(R.drawable.hot_3x);
            }else if("限时免费".equals(homePageBean.name)){
                ivIcon.setImageResource(R.drawable.free_3x);
            }

            // Stops once two tiles exist, and stops entirely at the first id missing from
            // homeData.exams. Unknown types are skipped and do not count. Example: for ids [a, b,
            // c], where a has an unknown type, b is an exam and c is a package, tiles b and c are
            // shown; if b were missing from the map, nothing would be shown.
            for(final String examId :homePageBean.examIds){
                if(modelContainer.getChildCount()>=2) break;
                final IndexFragmentExamsBean exam = homeData.exams.get(examId);

                if(exam == null) break;

                View subItem = null;
                int height = 0;
                if("exam".equals(exam.type)) {
                    subItem = View.inflate(BaseApp.instance.getApplicationContext(), R.layout.item_exam_sub_below_all, null);
                    height = (int)getResources().getDimension(R.dimen.exam_height);

                }else if("package".equals(exam.type)){
                    subItem = View.inflate(BaseApp.instance.getApplicationContext(), R.layout.item_pkg_sub_below_all, null);

                    TextView pkgCount = (TextView) subItem.findViewById(R.id.tv_package_count);
                    pkgCount.setText("共"+exam.examCount+"个实验");
                    height = (int)getResources().getDimension(R.dimen.package_height);

                }else{
                    // a type this page has no item for is left out
                    continue;
                }
                // The container takes the height of the most recently added tile's type, so an
                // exam followed by a package leaves it at package_height.
                ViewGroup.LayoutParams lp = modelContainer.getLayoutParams();
                lp.height = height;
                modelContainer.setLayoutParams(lp);


                if (!TextUtils.isEmpty(exam.image)) {

                    SimpleDraweeView draweeView = (SimpleDraweeView) subItem.findViewById(R.id.my_image_view_below_all);

                    Uri uri = Uri.parse(exam.image);
                    draweeView.setImageURI(uri);
                }

                TextView tvTitle = (TextView) subItem.findViewById(R.id.tv_title);
                tvTitle.setText(exam.title);
                BaseApp.setFont(tvTitle);

                // Prices come from the common fields or the plain fields, depending on
                // BaseApp.showExamPgRealPrice. Example: price 30 and favor 10 give 20; price 19.9
                // and favor 19.9 give exactly 0.
                double price;
                if (BaseApp.showExamPgRealPrice) {
                    price = exam.priceCommon - exam.favorCommon;
                } else {
                    price = exam.price - exam.favor;
                }
                // A zero price shows the free badge instead of the price. INVISIBLE rather than
                // GONE keeps the hidden view's space, so tiles keep the same layout either way.
                if (price == 0) {
                    StrokeTextView tvFree = (StrokeTextView) subItem.findViewById(R.id.tv_free);
                    tvFree.setStrokeColorAndWith(Color.parseColor("#4B3422"), 3);
                    tvFree.setVisibility(View.VISIBLE);

                    subItem.findViewById(R.id.rl_price_container).setVisibility(View.INVISIBLE);

                } else {
                    subItem.findViewById(R.id.tv_free).setVisibility(View.INVISIBLE);

                    subItem.findViewById(R.id.rl_price_container).setVisibility(View.VISIBLE);
                    StrokeTextView tvPrice = (StrokeTextView) subItem.findViewById(R.id.tv_price);
                    // The spaces pad the number inside the stroked text; 20 prints as " 20.00 ",
                    // using the default locale's decimal separator.
                    tvPrice.setText(String.format(" %.2f ", price));
                    tvPrice.setStrokeColorAndWith(Color.parseColor("#4B3422"), 3);

                }

                // Final copies are needed for capture by the click listener below.
                final String examTypeName = homePageBean.name;
                final String title = exam.title;
                final String eid = exam._id;
                View rlInnerModelItem = subItem.findViewById(R.id.rl_inner_model_item);
                rlInnerModelItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap does nothing unless the type, section name and id are all
                        // non-empty. "isFree" is added only for exam tiles in the limited-free
                        // section; package tiles never carry it.
                        if (!TextUtils.isEmpty(exam.type) && !TextUtils.isEmpty(examTypeName) && !TextUtils.isEmpty(eid)) {
                            if ("exam".equals(exam.type)) {
                                Intent intent = new Intent();
                                intent.putExtra("id", eid);
                                if ("限时免费".equals(examTypeName)) {
                                    intent.putExtra("isFree", true);
                                }
                                intent.setClass(getActivity(), ExamDetailActivity.class);
                                startActivity(intent);
                            } else if ("package".equals(exam.type)) {
                                Intent intent = new Intent();
                                intent.putExtra("id", eid);
                                intent.setClass(getActivity(), ExamPackageActivity.class);
                                startActivity(intent);
                            }
                        }

                    }
                });
                modelContainer.addView(subItem);

            }
            llInScrollView.addView(item);
        }
    }

    @Override
    public void onClick(View v) {
        // Other view ids fall through and are ignored.
        switch (v.getId()) {
            case R.id.ivbtn_first_main_fragment_search:
                Intent it = new Intent(BaseApp.instance.getApplicationContext(), MainSearchActivity.class);
                // The search activity receives the literal string "apiurl" under the "url" key.
                it.putExtra("url", "apiurl");
                startActivity(it);
                break;
            case R.id.rl_all_exps:

                Bundle bundle = new Bundle();
                bundle.putString("title", "全部实验");
                // This goes through the static MainActivity.activity reference rather than
                // getActivity(). The bundle has a title and no id.
                MainActivity.activity.showFragment(new SearchExamFragment(), false, bundle);
                break;

        }
    }

    /**
     * The host activity must be a MainActivity, or the cast throws ClassCastException. A null
     * fragment is ignored.
     */
    public void startToSearchExamFragment(Fragment otherFragment, String name, String id) {
        if (otherFragment != null) {
            Bundle bundle = new Bundle();
            bundle.putString("title", name);
            bundle.putString("id", id);
            ((MainActivity) getActivity()).showFragment(otherFragment, false, bundle);
        }
    }
    /**
     * Featured cards are added first, then sections. Sections are only built inside the homeForces
     * check, so a bean with homePages but null homeForces shows nothing.
     */
    private void showData(){
        if(homeData != null && homeData.homeForces != null){
            int count = 0;
            for(HomeForcesBean homeForcesBean :homeData.homeForces){
                count ++;
                addPartOne(homeForcesBean);
                // With fewer than three featured cards the strip is never scrolled. getDimension
                // returns pixels, truncated by the cast.
                if(count == 3){
                    int offsetX = (int) getActivity().getResources().getDimension(R.dimen.hsv_init_x);
                    hsv.smoothScrollTo(offsetX, 0);
                }
            }

            if(homeData != null && homeData.homePages != null) {
                int count1 = 0;
                for (HomePageBean homePageBean : homeData.homePages) {
                    count1++;
                    // count1 starts at 1, so the 2nd, 4th and later even sections keep the
                    // highlighted background, while the 1st, 3rd and other odd ones lose it.
                    boolean highlineBg = count1 % 2 == 0; // 双数需要背景高亮
                    addSubModel(homePageBean,highlineBg);
                }
            }

        }
    }


    /**
     * Must run before homeData is replaced: it clears the lists of the bean that is currently
     * held, then removes every view, so that appending from the next bean does not duplicate
     * items.
     */
    private void clearData(){
        if(homeData != null && homeData.homeForces != null){
            homeData.homeForces.clear();
        }
        if(homeData != null && homeData.homePages != null){
            homeData.homePages.clear();
        }
        llAboveAllContainer.removeAllViews();
        llInScrollView.removeAllViews();
    }

    /**
     * Sends a GET to the akxUrl meta-data value plus "/pub/api/getHome", with the body parsed as
     * GetHomeBean. A cache hit and a network success each rebuild the page. An error only logs and
     * keeps the current content, and it leaves isDownPullRefresh set, so the next success still
     * shows the toast.
     */
    public void startNetWorkRequest() {


        BaseApp.mlog(BaseApp.getMetaData("akxUrl") + "/pub/api/getHome");
        H.doGet(BaseApp.getMetaData("akxUrl") + "/pub/api/getHome", new CRes.HResCallback<GetHomeBean>(GetHomeBean.class) {

            @Override
            public void onError(final CBase c, CRes<GetHomeBean> cache, Throwable err) throws Exception {
                BaseApp.mlog("网络请求失败", "--------------");

            }

            @Override
            public void onSuccess(final CBase c, HResp res, CRes<GetHomeBean> data) throws Exception {
                // A page left before the reply came has nothing to show it on.
                if (!isAdded()) {
                    return;
                }

                // The old bean's lists and views are cleared before the new bean is assigned.
                clearData();

                homeData = data.data;
                BaseApp.mlog("onSuccess","执行初始化数据");
                showData();
                BaseApp.mlog("onSuccess finish","执行初始化数据");

                // Set true here after a successful reply.
                hadGetNewData = true;
                if(isDownPullRefresh){
                    // The toast appears only for pull-to-refresh requests, not for other calls to
                    // this method.
                    Toast.makeText(getActivity(), "已是最新数据", Toast.LENGTH_SHORT).show();
                    isDownPullRefresh = false;

                }
            }

            @Override
            public void onCache(final CBase c, HResp res, CRes<GetHomeBean> data) throws Exception {
                // Same guard as onSuccess; showData calls getActivity().getResources(), which
                // needs the fragment to be attached.
                if (!isAdded()) {
                    return;
                }

                // The cached bean replaces the current page in the same clear, assign, show order
                // used for network data.
                clearData();

                homeData = data.data;
                BaseApp.mlog("onCache","执行初始化数据");
                showData();
                BaseApp.mlog("onCache finish","执行初始化数据");
            }
        });
    }

    /**
     * Only delegates to the superclass; the views held in fields are not released here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Registers this fragment with LeakCanary once it is destroyed, only when leak watching is
        // installed and a RefWatcher is available.
        if (BaseApp.getIsInstallLeaf()) {
            RefWatcher refWatcher = BaseApp.getRefWatcher(getActivity());
            if (refWatcher != null) {
                refWatcher.watch(this);
            }
        }
    }

    @Override
    public void onRefresh() {
        // new Handler() binds to the calling thread's looper, so run executes on the UI thread
        // 1000 ms later. The spinner stops as soon as the request is sent, not when the reply
        // arrives.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isDownPullRefresh = true;
                startNetWorkRequest();
                swipe_rl_refresh.setRefreshing(false);
            }
        }, 1000);
    }
}
