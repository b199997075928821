/*
 * Shows the signed-in user's coin record list in a swipe list that loads its pages through one
 * HttpDataGet request, built once with the SSO token, a "1" argument and the current time in
 * milliseconds. The adapter reads items from the "data/records" path of each response and shows
 * title, formatted time and a signed two-decimal amount. Pull-to-refresh is turned off, so data
 * loads only on the first runRefresh in init and on later refresh() calls, which first move the
 * request's "end" parameter to the current time.
 */
package com.dy.aikexue.src.module.user.fragment;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.view.DataSwipeRecyclerView;
import com.aldeza.view.helper.adapter.SimpleAdapter;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.base.fragment.BaseFragment;
import com.dy.aikexue.csdk.bean.ListCoinRecord;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.csdk.view.AKXStatusTopView;
import com.dy.aikexue.src.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BillListFragment extends BaseFragment {

    private DataSwipeRecyclerView recyclerView;
    private BillAdapter mAdapter;
    private HttpDataGet<ListCoinRecord> dataGet;
    /**
     * One formatter instance is shared by every bound row; it uses the device's default locale and
     * time zone.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    protected int getContentLayoutId() {
        return R.layout.rcp_fragment_bill_list_layout;
    }

    @Override
    protected void init() {
        initView();
    }

    private void initView() {
        mAdapter = new BillAdapter(getContext());
        recyclerView = (DataSwipeRecyclerView) findViewById(R.id.recyclerView);
        // The token is read once here, so the request keeps the token that was current when the
        // view was built.
        dataGet = AKXApiServer.api().listCoinRecord(SSO.getToken(), "1", System.currentTimeMillis() + "");
        recyclerView.setStatusView(new AKXStatusTopView(getContext()));
        recyclerView.setAdapter(mAdapter, dataGet);
        // With swipe refresh disabled, runRefresh is the only way the list reloads.
        recyclerView.getRefreshLayout().setEnabled(false);
        recyclerView.runRefresh();
    }

    class BillAdapter extends SimpleAdapter<ListCoinRecord, ListCoinRecord.DataBean.RecordsBean> {

        public BillAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.rcp_item_list_coin_record;
        }

        @Override
        public void bindViewHolder(CommonHolder holder, int position, ListCoinRecord.DataBean.RecordsBean object, int type) {
            TextView tvName = (TextView) holder.findViewById(R.id.tvName);
            TextView tvTime = (TextView) holder.findViewById(R.id.tvTime);
            TextView tvPrice = (TextView) holder.findViewById(R.id.tvPrice);
            String title = object.getTitle();
            long createTime = object.getCreateTime();
            int flowType = object.getFlowType();
            float coin = object.getCoin();
            String typeCode;
            // A flowType of exactly 10 gets "+" and the primary colour; any other value gets "-"
            // and the fixed blue-grey colour.
            if (flowType == 10) {
                typeCode = "+";
            } else {
                typeCode = "-";
            }
            // A null title is shown as an empty row label.
            if (title == null) {
                title = "";
            }
            tvName.setText(title);
            tvTime.setText(mFormat.format(new Date(createTime)));
            // For example, coin 12.5 with flowType 10 shows "+12.50"; String.format uses the
            // default locale, so the decimal separator can differ.
            tvPrice.setText(typeCode + String.format("%.2f", coin));
            if (flowType == 10) {
                tvPrice.setTextColor(getResources().getColor(R.color.common_colorPrimary));
            } else {
                tvPrice.setTextColor(Color.parseColor("#7382B6"));
            }
        }

        @Override
        public String getItemDataPath() {
            return "data" + "/" + "records";
        }


    }

    public void refresh() {
        // Before init has run, recyclerView is null and refresh does nothing.
        if (recyclerView != null) {
            if (dataGet != null) {
                dataGet.updateParams("end", System.currentTimeMillis() + "");
            }
            recyclerView.runRefresh();
        }
    }
}
