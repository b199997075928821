/*
 * Shows a list of coupons in one of three modes chosen by an integer in the fragment arguments.
 * Modes 1 and 2 fetch coupon notices and turn each unclaimed one into a coupon row; tapping a row
 * claims it, marks the notice read and removes the row. Mode 22 lists coupons passed in by the
 * caller; tapping one picks it and closes the activity. Any other mode fetches the user's coupons
 * from the server. Every path appends to the shared items list and then calls refresh(), which
 * drops used coupons, sets each row's selected flag and hands the list to the adapter.
 */
package com.dy.aikexue.src.module.user.coupon.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aldeza.handle.action.HandleMsg;
import com.aldeza.handle.anno.Mark;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.view.SwipeRecyclerView;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.base.fragment.BaseFragment;
import com.dy.aikexue.csdk.bean.CouponBean;
import com.dy.aikexue.csdk.bean.NoticeBean;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.csdk.view.AKXStatusView;
import com.dy.aikexue.csdk.view.AKXToolBar;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.user.coupon.activity.AKXCouponExchangeActivity;
import com.dy.aikexue.src.module.user.coupon.adapter.CouponAdapter;
import com.dy.aikexue.src.module.user.notice.activity.NoticeCenterActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 优惠券碎片
 */
public class CouponFragment extends BaseFragment implements SwipeRecyclerView.OnRefreshListener, SwipeRecyclerView.OnLoadListener {

    private final String TAG = "CouponFragment";
    /**
     * Argument key for the mode; a missing key makes getInt return 0, which falls to the plain
     * coupon-list branch.
     */
    private static final String TYPE = "type";
    //标题工具栏
    private AKXToolBar mToolBar;
    // 公告 or 优惠券
    private int mType;

    private SwipeRecyclerView recyclerView;
    private TextView btnCouponExchange;
    private CouponAdapter couponAdapter;

    /**
     * Read from SSO in firstInit; if it is empty there, the fragment sets up nothing at all.
     */
    private String token = "";
    //已选优惠券ID
    private String selectCouponID = "";


    /**
     * The one backing list for every mode: both response callbacks and handleMsgMethod append to
     * it, and refresh() passes it to the adapter.
     */
    private List<CouponBean.DataBean.CouponsBean> items;

    /**
     * Used only by the notice mode: ObsNoticeList.onComplete increments it and initData resets it
     * to 1.
     */
    private int page = 1;
    /**
     * Set when a response is empty or a notice page is short; onLoadMore returns at once while it
     * is true.
     */
    private boolean isLastPage = false;

    /**
     * Passed unchanged to listMyCoupon together with sortBy.
     */
    private String isOnlyValid = "0";

    private String sortBy = "0";

    private HttpDataGet<CouponBean> couponDataGet;
    private HttpDataGet<NoticeBean> noticeDataGet;

    private AKXStatusView statusView;

    /**
     * Receives a coupon posted elsewhere under this method's mark, appends it and redraws; in mode
     * 22 an overdue coupon is dropped, matching the filter in handleResult. Before initView has
     * run, items is null and the message is ignored.
     */
    @Mark("COUPON_NEED_REFRESH2017.07.25")
    public void handleMsgMethod(CouponBean.DataBean.CouponsBean coupon) {
        if (items != null && coupon != null) {
            if (coupon.isOverdue() && mType == 22) {
                return;
            }
            items.add(coupon);
            refresh();
        }
    }

    @Override
    protected void init() {
        firstInit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private String tag = "CouponFragment";


    private void firstInit() {
        // Without a login token this returns before any view or listener is set up, so the screen
        // stays empty.
        if (TextUtils.isEmpty(token = SSO.getToken()))
            return;

        // Order matters: initView creates items and recyclerView, initVar needs recyclerView to
        // attach the adapter, and initLisnter needs that adapter and the toolbar.
        initView();
        initVar();
        initLisnter();
        Bundle bundle = getArguments();
        // getArguments may return null; the resulting exception is caught and the mode falls back
        // to 0.
        try {
            mType = bundle.getInt(TYPE);
        } catch (Exception e) {
            mType = 0;
        }
        switch (mType) {
            case 1:// for notice
            case 2: //公告
                // Category "11" is the notice type that handleResult later keeps with getTypeID()
                // == 11.
                noticeDataGet = AKXApiServer.api().getMyNotices(token, "11");
                noticeDataGet.register(new ObsNoticeList());
                noticeDataGet.addParams("page", Integer.toString(page));
                // Page size of 99; ObsNoticeList treats a count below 99 as the last page.
                noticeDataGet.addParams("pageCount", "99");// 暂时不加载等待更多
                noticeDataGet.execute();
                break;
            case 22: //优惠券
                // The coupons come from the caller under "datas"; this mode makes no request until
                // a refresh, and handleResult ignores a null list.
                List<CouponBean.DataBean.CouponsBean> couponsBeanList = (List<CouponBean.DataBean.CouponsBean>) bundle.getSerializable("datas");
                selectCouponID = bundle.getString("SELECT_COUPON");
                //公告跟优惠券的获取途径不同
                couponDataGet = AKXApiServer.api().listMyCoupon(isOnlyValid, sortBy, token);
                // 使用传入的列表，这里只注册回调供刷新时使用
                couponDataGet.register(new ObsCouponList());
                recyclerView.setLoadMoreEnable(false);//不支持加载更多
                recyclerView.onNoMore("没有更多了");
                // Applies the same filtering as server results: blank-status, used and, in this
                // mode, overdue coupons are skipped.
                handleResult(couponsBeanList);
                break;
            default:
                //公告跟优惠券的获取途径不同
                couponDataGet = AKXApiServer.api().listMyCoupon(isOnlyValid, sortBy, token);
                couponDataGet.register(new ObsCouponList());
                couponDataGet.execute();
                recyclerView.setLoadMoreEnable(false);//不支持加载更多
                break;
        }
        // Runs after the switch because button visibility depends on mType.
        setText();
    }

    /**
     * The exchange button is hidden only in the notice modes; mode 22 and the default list both
     * show it.
     */
    private void setText() {
        switch (mType) {
            case 1:
            case 2:
                btnCouponExchange.setVisibility(View.GONE);
                break;
            default:
                btnCouponExchange.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.rcp_fragment_coupon_layout;
    }

    private void initVar() {
        couponAdapter = new CouponAdapter(getContext());
        statusView = new AKXStatusView(getContext());
        recyclerView.setStatusView(statusView);
        recyclerView.setAdapter(couponAdapter);
    }

    /**
     * items is created here, so the null checks elsewhere only fail before firstInit gets this
     * far.
     */
    private void initView() {
        items = new LinkedList<>();
        recyclerView = (SwipeRecyclerView) findViewById(R.id.recyclerview_coupon_list);
        recyclerView.setRefreshEnable(true);
        recyclerView.setLoadMoreEnable(true);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadListener(this);
        mToolBar = (AKXToolBar) findViewById(R.id.toolBar);

        btnCouponExchange = (TextView) findViewById(R.id.btn_coupon_exchange);
        findViewById(R.id.headView);
    }

    /**
     * Everything here depends on the exchange button being in the layout; without it, row clicks
     * and the toolbar back action are never wired. setFinish casts the context, so the host must
     * be an Activity.
     */
    private void initLisnter() {
        if (btnCouponExchange != null) {

            btnCouponExchange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), AKXCouponExchangeActivity.class);
                    startActivity(intent);
                }
            });

            couponAdapter.setOnItemClickListener(new CouponAdapter.OnRecyclerViewItemClickListener() {

                @Override
                public void onItemClick(CouponAdapter.VH holder, View view, int pos) {
                    ItemOnClick(holder, view, pos);
                }
            });
            mToolBar.setFinish((Activity) getContext());
        }
    }

    /**
     * 优惠券列表item点击处理
     */
    private void ItemOnClick(CouponAdapter.VH holder, View view, int pos) {
        // Guards against a tap on a row whose item has already been removed from items.
        if (pos < items.size()) {
            CouponBean.DataBean.CouponsBean item = items.get(pos);
            switch (mType) {
                case 1://for notice demo
                case 2://公告
                    // Must run before removeItem because onClickToAdd reads the coupon id from
                    // items at this same position.
                    onClickToAdd(pos);
                    NoticeCenterActivity.MarkNotiRead(getContext(), item);
                    removeItem(pos);
                    break;
                case 22://优惠券
                    // Overdue coupons only show a message. An unselected coupon is posted under
                    // the selection mark and the activity closes. Tapping the selected one again
                    // resets its arrow, clears the flag and posts an empty coupon instead.
                    if (item.isOverdue()) {
                        showSnackBarLong("优惠券已经过期");
                    } else if (getActivity() != null && !item.isSelected) {
                        HandleMsg.handleMark("SELECT_COUPON2017.07.25", item);
                        items.get(pos).isSelected = true;
                        getActivity().finish();
                    } else {
                        holder.ivArrow.setImageResource(R.drawable.rcp_img_coupon_arrow);
                        items.get(pos).isSelected = false;
                        // A fresh empty bean carries no id, which the receiver of the selection
                        // mark gets in place of a real coupon.
                        CouponBean.DataBean.CouponsBean bean = new CouponBean.DataBean.CouponsBean();
                        HandleMsg.handleMark("SELECT_COUPON2017.07.25", bean);
                    }
                    break;
            }
        }
    }

    /**
     * Sends a claim request for the coupon at pos, re-reading the token if it is empty; it stops
     * if there is still no token or the coupon has no id. ObsAddCoupon handles the reply.
     */
    private void onClickToAdd(int pos) {
        if (items == null || pos >= items.size())
            return;

        if (token == null || token.equals("")) {
            token = SSO.getToken();
            if (token == null || token.equals(""))
                return;
        }

        CouponBean.DataBean.CouponsBean bean = items.get(pos);
        if (bean != null && items.get(pos) != null && !TextUtils.isEmpty(bean.get_id())) {
            String couponId = bean.get_id();
            HttpDataGet<CouponBean> mDataGet = AKXApiServer.api().addMyCoupon(couponId, token);
            mDataGet.register(new ObsAddCoupon());
            mDataGet.execute();
        }
    }

    /*
      移除指定下标项
     */
    private void removeItem(int index) {
        if (items == null) {
            return;
        }
        if (index < items.size()) {
            items.remove(index);
            couponAdapter.notifyItemRemoved(index);
            // Rebinds the rows that shifted up; for example, removing index 2 from five rows
            // leaves four, giving the range (2, 2).
            couponAdapter.notifyItemRangeChanged(index, items.size() - index);
            couponAdapter.notifyDataSetChanged();
        }
        if (items.size() == 0) {
            statusView.showNoData();
        }
    }

    @Override
    public void onRefreshing() {
        initData();

        switch (mType) {
            case 1://for notice demo
            case 2://公告
                if (items != null)
                    items.clear();

                if (noticeDataGet != null) {
                    noticeDataGet.updateParams("page", Integer.toString(page));
                    // Re-enabled because initData cleared isLastPage; a short page will turn it
                    // off again.
                    recyclerView.setLoadMoreEnable(true);
                    noticeDataGet.execute();
                }
                break;
            default:
                if (couponDataGet == null)
                    couponDataGet = AKXApiServer.api().listMyCoupon(isOnlyValid, sortBy, token);
                recyclerView.setLoadMoreEnable(false);
                couponDataGet.execute();
                break;
        }
    }

    /**
     * 复位数据
     */
    void initData() {
        page = 1;
        items.clear();
        isLastPage = false;
    }

    @Override
    public void onLoadMore() {
        if (isLastPage) {
            return;
        }
        switch (mType) {
            case 1://for notice demo
            case 2://公告
                if (noticeDataGet != null) {
                    noticeDataGet.updateParams("page", Integer.toString(page));
                    noticeDataGet.execute();
                }
                break;
            default:
                //不需要分页
                if (couponDataGet == null) {
                    couponDataGet = AKXApiServer.api().listMyCoupon(isOnlyValid, sortBy, token);
                    couponDataGet.register(new ObsCouponList());
                }
                couponDataGet.execute();
                break;
        }
    }

    /*
    优惠券添加回调
     */
    class ObsAddCoupon extends ObserverAdapter<CouponBean> {
        @Override
        public void onBegin() {
            super.onBegin();
        }

        @Override
        public void onComplete() {
            super.onComplete();
            // Stops the list's refresh or load indicator.
            recyclerView.complete();
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            // Only non-negative server codes get a message; code 2 and code 10 have their own text
            // and other codes get a generic failure.
            if (code >= 0) {
                switch (code) {
                    case 2:// 优惠券号码无效
                        showSnackBarLong("优惠券号码无效");
                        break;
                    case 10:// 您已经领取过该优惠券了
                        showSnackBarLong("您已经领取过该优惠券哦");
                        break;
                    default:
                        showSnackBarLong("领取优惠券失败");
                        break;
                }
            }
        }

        @Override
        public void onNext(CouponBean result) {
            super.onNext(result);

            if (result != null) {
                // Code 0 means the claim succeeded; the returned coupon is then posted under the
                // selection mark so it can be used for a purchase.
                switch (result.getCode()) {
                    case 0:
                        showSnackBarLong("领取优惠券成功，你可以购买实验使用它哦");
                        if (result.getData() != null) {
                            if (result.getData().getCoupon() != null) {
                                HandleMsg.handleMark("SELECT_COUPON2017.07.25", result.getData().getCoupon());//购买实验使用优惠券
                            }
                        }
                        break;
                    default:
                        showSnackBarLong("领取优惠券失败");
                        break;
                }
            }
        }
    }

    /*
     通知列表回调
     */
    private class ObsNoticeList extends ObserverAdapter<NoticeBean> {
        @Override
        public void onBegin() {
            super.onBegin();
        }

        @Override
        public void onComplete() {
            // Advances page after each finished request so the next onLoadMore asks for the
            // following page.
            page++;
            super.onComplete();
            recyclerView.complete();
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            // A negative code is shown as the no-network state; other errors leave the current
            // view unchanged.
            if (code < 0) {
                statusView.showNoNet();
            }
        }

        @Override
        public void onNext(NoticeBean notice) {
            super.onNext(notice);

            // A missing notice list ends paging and shows the no-data state.
            if (notice == null || notice.getData() == null || notice.getData().getNoticeList() == null) {
                isLastPage = true;//不开放翻页功能
                recyclerView.setLoadMoreEnable(false);
                statusView.showNoData();
            } else {
                handleResult(notice.getData().getNoticeList(), true);
                // A reported count below the page size of 99 marks the last page; for example, 40
                // ends paging, while 99 leaves load-more on.
                if (notice.getData().getCount() < 99) {
                    isLastPage = true;//不开放翻页功能
                    recyclerView.onNoMore("没有更多了");
                    recyclerView.setLoadMoreEnable(false);
                }
            }
        }
    }

    /**
     * 将公告中的优惠券加入列表
     */
    private void handleResult(List<NoticeBean.DataBean.NoticeListBean> noticeList, boolean isNext) {
        if (noticeList != null) {
            for (NoticeBean.DataBean.NoticeListBean item : noticeList) {
                //公告分类 11：领取优惠券
                if (item.getTypeID() == 11 && item.getStatus() == 1) {
                    NoticeBean.DataBean.NoticeListBean.CouponBean bean = item.getCoupon();
                    CouponBean.DataBean.CouponsBean coupon = new CouponBean.DataBean.CouponsBean();
                    //空数据处理
                    coupon.setNid(item.get_id() == null ? "" : item.get_id());
                    coupon.set_id(bean.get_id() == null ? "" : bean.get_id());

                    coupon.setCreateTime(bean.getCreateTime() < 0 ? 0 : bean.getCreateTime());
                    coupon.setEndTime(bean.getEndTime() < 0 ? 0 : bean.getEndTime());
                    coupon.setStartTime(bean.getStartTime() < 0 ? 0 : bean.getStartTime());
                    coupon.setPrice(bean.getPrice() < 0 ? 0 : bean.getPrice());

                    items.add(coupon);
                }
            }
            // Runs even when no notice matched, so an empty result still shows the no-data state.
            refresh();
        }
    }


    /**
     * 优惠券列表获取回调
     */
    private class ObsCouponList extends ObserverAdapter<CouponBean> {
        @Override
        public void onBegin() {
            super.onBegin();
        }

        @Override
        public void onComplete() {
            super.onComplete();
            recyclerView.complete();
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);

            if (code < 0) {
                statusView.showNoNet();
            }
        }

        @Override
        public void onNext(CouponBean couponBean) {
            super.onNext(couponBean);
            // An empty reply ends paging and shows no data.
            if (couponBean == null || couponBean.getData() == null || couponBean.getData().getCoupons() == null) {
                isLastPage = true;//不开放翻页功能
                statusView.showNoData();
            } else {
                handleResult(couponBean.getData().getCoupons());
            }
        }
    }

    /**
     *   优惠券列表
     * **/
    private void handleResult(List<CouponBean.DataBean.CouponsBean> couponsBeanList) {
        if (couponsBeanList != null && items != null) {
            for (int i = 0; i < couponsBeanList.size(); i++) {
                if (couponsBeanList.get(i) != null && !TextUtils.isEmpty(couponsBeanList.get(i).getStatus()) && !couponsBeanList.get(i).getStatus().equals("USED")) {
                    if (mType == 22 && couponsBeanList.get(i).isOverdue()) {
                        continue;
                    }
                    items.add(couponsBeanList.get(i));
                }
            }
            refresh();
        }
    }

    /**
     * Shows the no-data state and an empty list when items is empty. Otherwise it shows content
     * and sets isSelected by comparing each id with selectCouponID. For example, with
     * selectCouponID "a" and rows with ids a and b, only the first row is flagged; if
     * selectCouponID is blank, no row is flagged.
     */
    private void refresh() {
        if (couponAdapter != null && items != null) {
            if (items.size() == 0) {
                statusView.showNoData();
                couponAdapter.refresh(new ArrayList<CouponBean.DataBean.CouponsBean>());
                couponAdapter.notifyDataSetChanged();
            } else {
                showContent();
                for (int i = 0; i < items.size(); i++) {
                    //已使用的优惠券，就不显示它
                    if (items.get(i).getStatus() != null && items.get(i).getStatus().equals("USED")) {
                        items.remove(i);
                    } else {
                        //这里是选择状态
                        if (!TextUtils.isEmpty(items.get(i).get_id()) && !TextUtils.isEmpty(selectCouponID)) {
                            if (selectCouponID.equals(items.get(i).get_id())) {
                                items.get(i).isSelected = true;
                            } else {
                                items.get(i).isSelected = false;
                            }
                        } else {
                            items.get(i).isSelected = false;
                        }
                    }
                }

                // The adapter is given items itself, after all filtering and flag changes are
                // done.
                couponAdapter.refresh(items);
                couponAdapter.notifyDataSetChanged();
            }
        }
    }
}
