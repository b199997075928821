/*
 * Shows the list of users who took the current user's share coupon, plus a header with the user
 * count and the amount earned. init looks up the views, builds the myShareCoupons request with the
 * SSO token, and registers ObsList on it before handing it to the list for paging, then triggers
 * the first refresh. ObsList computes the header numbers from each response and resizes the list
 * to fit its rows. The list's own scrolling is switched off, so the full height of the list has to
 * be set by hand.
 */
package com.dy.aikexue.src.module.share.fragment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.util.ScreenUtil;
import com.aldeza.view.DataSwipeRecyclerView;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.base.fragment.BaseFragment;
import com.dy.aikexue.csdk.bean.MyShareCouponsBean;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.share.adapter.ShareCouponUsrListAdapter;

public class ShareCouponUsrListFragment extends BaseFragment {

    private DataSwipeRecyclerView mRecyclerView;
    private HttpDataGet mDataGet;
    private TextView mTvCount;
    private TextView mTvPrice;

    @Override
    protected void init() {
        initView();
        // A blank "more" text hides the load-more label under the list.
        mRecyclerView.setMoreText(" ");
        mDataGet = AKXApiServer.api().myShareCoupons(SSO.getToken());
        mDataGet.register(new ObsList());
        // The request object is shared: ObsList and the list paging both act on its results. The
        // request uses the parameter names "page" and "pageCount", starting at 1 with a value of
        // 100.
        mRecyclerView.setAdapter(new ShareCouponUsrListAdapter(getContext()),mDataGet,"page",1,"pageCount",100);

        // Scrolling is disabled so the list does not scroll inside its parent; the explicit height
        // set in ObsList is what lets every row show.
        CustomLinearLayoutManager manager = new CustomLinearLayoutManager(getContext());
        manager.setScrollEnabled(false);
        mRecyclerView.setLayoutManage(manager);
        // Starts the first load; ObsList.onNext runs when that result arrives.
        mRecyclerView.runRefresh();
    }

    private void initView() {
        mRecyclerView = (DataSwipeRecyclerView)findViewById(R.id.recyclerView);
        mTvCount = (TextView)findViewById(R.id.tvCount);
        mTvPrice = (TextView)findViewById(R.id.tvPrice);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.rcp_fragment_coupon_usr_list;
    }

    /**
     * Fills the summary fields and sizes the list from each successful response; a failed request
     * shows a snackbar instead.
     */
    class ObsList extends ObserverAdapter<MyShareCouponsBean> {
        @Override
        public void onNext(MyShareCouponsBean myShareCouponsBean) {
            // Each of size, total and used stays 0 when the data or the list is null, so an empty
            // response shrinks the list to zero height and shows "0人" and "0元".
            super.onNext(myShareCouponsBean);
            int size=0;
            int total=0;
            int used=0;
            if(myShareCouponsBean.getData()!=null&&myShareCouponsBean.getData().getList()!=null){
                size=myShareCouponsBean.getData().getList().size();
            }
            if(myShareCouponsBean.getData()!=null){
                total=myShareCouponsBean.getData().getTotal();
                used=myShareCouponsBean.getData().getUsed();
            }
            int recyclerViewHeight = 0;
            if(size>0){
                // Gives each row a fixed 30dp, so 4 entries make the list 120dp tall. This assumes
                // the row layout is that tall.
                recyclerViewHeight = ScreenUtil.dip2px(getContext(),30)*size;
            }
            ViewGroup.LayoutParams params=mRecyclerView.getLayoutParams();
            if(params==null){
                // This fallback is only used when the view has no layout params yet; the height is
                // still set on the next line in both cases.
                params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,recyclerViewHeight);
            }
            params.height=recyclerViewHeight;
            mRecyclerView.setLayoutParams(params);
            mTvCount.setText(total+"人");
            // Each used coupon counts as 6 yuan, so used=3 shows "18元".
            mTvPrice.setText((used*6)+"元");
        }

        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            showSnackBarShort(getString(R.string.common_load_data_error));
        }
    }

    /**
     * 自定义LinearLayoutManager, 可禁用垂直滚动
     */
    public static class CustomLinearLayoutManager extends LinearLayoutManager {
        //是否可以滚动
        private boolean isScrollEnabled = true;

        public CustomLinearLayoutManager(Context context) {
            super(context);
        }

        public void setScrollEnabled(boolean flag) {
            this.isScrollEnabled = flag;
        }

        @Override
        public boolean canScrollVertically() {
            //是否可以进行垂直滑动
            return isScrollEnabled && super.canScrollVertically();
        }
    }
}
