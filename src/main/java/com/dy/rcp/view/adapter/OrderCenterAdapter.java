/*
 * Renders order rows for a list view and turns taps on them into navigation or server calls.
 * getView inflates or reuses a row, and bindViewHolderData fills it and picks button labels and
 * styles from the order's payment state, with a buyer or seller variant fixed at construction.
 * Each clickable view carries its OrderItem as its tag and routes to onClick, which opens course
 * detail or dispatches on the button's label text. The cancel, payment-check and comment requests
 * share one loading dialog. The comment and payment checks store the tapped order in
 * targetOrderItem, and payment also stores mIsRepay, so the shared callbacks can act on that order
 * when the reply arrives.
 */
package com.dy.rcp.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.rcp.activity.CourseCommentActivity;
import com.dy.rcp.activity.CourseContentActivity;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.activity.OrderVerifyActivity;
import com.dy.rcp.activity.QuestionPoolDetailExtendActivity;
import com.dy.rcp.bean.OrderItem;
import com.dy.rcp.bean.TopicData;
import com.dy.rcp.bean.TopicList;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as its own click listener for every row's buttons and container, so one instance serves all
 * rows and tells them apart by view id and tag.
 */
public class OrderCenterAdapter extends SimpleAdapter<OrderItem> implements View.OnClickListener {
    private static final Logger L = LoggerFactory.getLogger(OrderCenterAdapter.class);

    /**
     * isSeller never changes after construction; it selects the seller or buyer button set and
     * decides whether the buyer-name line is shown.
     */
    public OrderCenterAdapter(Context context, List<OrderItem> data, boolean isSeller) {
        super(context, data);
        this.isSeller = isSeller;
    }

    /**
     * 是否是卖家订单
     */
    private boolean isSeller = false;

    /**
     * Reuses the ViewHolder stored in a recycled row's tag. Buyer-name visibility is set only when
     * a row is inflated, which is enough because isSeller is fixed for the adapter's lifetime.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = (LayoutInflater.from(mContext)).inflate(R.layout.item_order_center, null);

            vh.orderLayout = convertView.findViewById(R.id.ll_order);
            vh.orderName = (TextView) convertView.findViewById(R.id.tv_order_name);
            vh.combosName = (TextView) convertView.findViewById(R.id.tv_order_combos);
            vh.combosContent = (TextView) convertView.findViewById(R.id.tv_order_combos_content);
            vh.combosPrice = (TextView) convertView.findViewById(R.id.tv_order_price);
            vh.buyerName = (TextView) convertView.findViewById(R.id.tv_order_buyer_name);
            vh.orderCover = (org.cny.awf.view.ImageView) convertView.findViewById(R.id.iv_order_cover);
            vh.orderBtn1 = (Button) convertView.findViewById(R.id.btn_order_1);
            vh.orderBtn2 = (Button) convertView.findViewById(R.id.btn_order_2);

            vh.buyerName.setVisibility(isSeller ? View.VISIBLE : View.GONE);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Binding runs on every call, for new and recycled rows alike, so every value a row shows
        // must be reset during binding rather than at inflation.
        bindViewHolderData(vh, getItem(position));

        return convertView;
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById; it is stored as the row
     * view's tag.
     */
    static class ViewHolder {
        TextView orderName;
        TextView combosName;// 课程包
        TextView combosContent;// 组合
        TextView combosPrice;// 价格
        ImageView orderCover;
        TextView buyerName;
        Button orderBtn1;
        Button orderBtn2;
        View orderLayout;
    }

    /**
     * Both action buttons share one path because the action comes from their label, not their id.
     * The row container opens course detail for the order's first item.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.btn_order_1 || vid == R.id.btn_order_2) {
            handleButtonClick((Button) v);
        } else if (vid == R.id.ll_order) {
            L.debug("order item click");
            Object tag = v.getTag();
            // The tag is the OrderItem set in bindViewHolderData; a view without an OrderItem tag
            // is ignored.
            if (tag instanceof OrderItem) {
                OrderItem oi = (OrderItem) tag;

                    // 跳转到课程详情
                    OrderItem.ItemsEntity item = oi.getFirstItem();
                    Intent intent = NewlyCourseDetailActivity.getIntent(mContext, item.getName(), item.getId());
                    mContext.startActivity(intent);
            }
        }
    }

    /**
     * Opens the study screen for the order's first item, passing the order's buyer as uid.
     * Question banks go to QuestionPoolDetailExtendActivity with flat extras, and courses go to
     * CourseContentActivity. An order that is neither a bank nor a course opens nothing.
     */
    private void enterStudy(OrderItem oi) {
        if (oi.isBank()) {
            Bundle questionBank = new Bundle();
            questionBank.putInt("checkedId", 0);
            questionBank.putInt("courseId", oi.getFirstItem().getId());
            questionBank.putInt("bankId", oi.getFirstItem().getBankid());
            questionBank.putInt("uid", oi.getBuyer());
            questionBank.putBoolean("hasPurchased", true);

            Intent intent = new Intent(mContext, QuestionPoolDetailExtendActivity.class);
            intent.putExtras(questionBank);
            mContext.startActivity(intent);
        } else if (oi.isCourse()) {
            Bundle bundle = new Bundle();
            bundle.putInt("ID", oi.getFirstItem().getId());
            bundle.putString("courseName", oi.getFirstItem().getName());
            bundle.putInt("uid", oi.getBuyer());
            Intent courseContent = new Intent(mContext, CourseContentActivity.class);
            // The course screen receives its values as a bundle nested under the Course_ID extra,
            // not as top-level extras.
            courseContent.putExtra("Course_ID", bundle);
            mContext.startActivity(courseContent);
        }
    }

    /**
     * Chooses the action by comparing the button's current text with fixed labels, so any label
     * changed in handleBuyerButton or handleSellerButton must also change here, or the tap does
     * nothing. Re-buy and pay-now both first ask the server whether the course is already paid.
     * The boolean passed along becomes mIsRepay: true for 立即付款 and false for 重新购买.
     */
    private void handleButtonClick(Button button) {
        Object tag = button.getTag();
        if (tag instanceof OrderItem) {
            OrderItem oi = (OrderItem) tag;

            if ("取消订单".equals(button.getText())) {
                // 取消订单
                cancelOrder(oi);
            } else if ("重新购买".equals(button.getText())) {
                // 重新购买
                checkIsPayed(oi, false);
            } else if ("马上评价".equals(button.getText())) {
                // A comment needs a topic id from the server before the comment screen can open.
                requestGetCommentTopicId(oi);
            } else if ("立即付款".equals(button.getText())) {
                checkIsPayed(oi, true);
            } else if ("进入学习".equals(button.getText()) || "进入题库".equals(button.getText())) {
                enterStudy(oi);
            }
        }
    }

    /**
     * Tags all three clickable views with this row's order, so taps on a recycled row act on the
     * order now shown in it. An exception from any getter is printed and stops binding partway,
     * which leaves the later views holding whatever the recycled row showed before.
     */
    private void bindViewHolderData(ViewHolder vh, OrderItem oi) {
        try {
            vh.orderName.setText(oi.getFirstItem().getName());
            vh.orderCover.setUrl(oi.getFirstImageUrl());

            vh.orderBtn1.setOnClickListener(this);
            vh.orderBtn2.setOnClickListener(this);

            vh.orderLayout.setTag(oi);
            vh.orderBtn1.setTag(oi);
            vh.orderBtn2.setTag(oi);
            vh.orderLayout.setOnClickListener(this);

            if (isSeller) {
                // 卖家订单
                handleSellerButton(vh, oi);
                vh.buyerName.setText("学生：" + oi.getBuyer_name());
            } else {
                // 买家订单
                handleBuyerButton(vh, oi);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 买家订单按钮和文字处理
     *
     * @param vh 对象
     * @param oi 实体
     */
    private void handleBuyerButton(ViewHolder vh, OrderItem oi) {
        // Three states are checked in order: paid, not yet paid, and everything else, which is
        // treated as closed. For example, an unpaid order shows 取消订单 in gray and 立即付款 in red with
        // both buttons visible, while a paid order hides button 2.
        if (oi.isPaid()) {
            // 已支付
            vh.combosPrice.setText("实付款: ￥" + oi.getTotalPriceFormat());
            vh.orderBtn1.setText("购买成功");
            vh.orderBtn2.setText("查看订单");
            setBtn(vh.orderBtn1, BtnStyle.GRAY);
            setBtn(vh.orderBtn2, BtnStyle.GRAY);
            vh.orderBtn1.setVisibility(View.VISIBLE);
            // Visibility is set in every branch because a recycled row may still carry the
            // visibility from another state.
            vh.orderBtn2.setVisibility(View.GONE);
        } else if (oi.isNotPay()) {
            // 待支付
            vh.combosPrice.setText("待付款: ￥" + oi.getTotalPriceFormat());
            vh.orderBtn1.setText("取消订单");
            vh.orderBtn2.setText("立即付款");
            setBtn(vh.orderBtn1, BtnStyle.GRAY);
            setBtn(vh.orderBtn2, BtnStyle.RED);
            vh.orderBtn1.setVisibility(View.VISIBLE);
            vh.orderBtn2.setVisibility(View.VISIBLE);
        } else {
            // 交易关闭
            vh.combosPrice.setText("应付款: ￥" + oi.getTotalPriceFormat());
            vh.orderBtn1.setText("交易关闭");
            vh.orderBtn2.setText("重新购买");
            setBtn(vh.orderBtn1, BtnStyle.NONE);
            setBtn(vh.orderBtn2, BtnStyle.GRAY);
            vh.orderBtn1.setVisibility(View.VISIBLE);
            vh.orderBtn2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 卖家订单按钮和文字处理
     *
     * @param vh 对象
     * @param oi 实体
     */
    private void handleSellerButton(ViewHolder vh, OrderItem oi) {
        // Seller rows show only a status label in button 1, and button 2 is hidden in every state.
        // None of the seller labels match an action in handleButtonClick, so taps on them do
        // nothing.
        if (oi.isPaid()) {
            // 已支付
            vh.combosPrice.setText("实付款: ￥" + oi.getTotalPriceFormat());
            vh.orderBtn1.setText("交易成功");
            setBtn(vh.orderBtn1, BtnStyle.RED);
            vh.orderBtn1.setVisibility(View.VISIBLE);
            vh.orderBtn2.setVisibility(View.GONE);
        } else if (oi.isNotPay()) {
            // 待支付
            vh.combosPrice.setText("待付款: ￥" + oi.getTotalPriceFormat());
            vh.orderBtn1.setText("等待付款");
            setBtn(vh.orderBtn1, BtnStyle.GRAY);
            vh.orderBtn1.setVisibility(View.VISIBLE);
            vh.orderBtn2.setVisibility(View.GONE);
        } else {
            // 交易关闭
            vh.combosPrice.setText("应付款: ￥" + oi.getTotalPriceFormat());
            vh.orderBtn1.setText("交易关闭");
            setBtn(vh.orderBtn1, BtnStyle.NONE);
            vh.orderBtn1.setVisibility(View.VISIBLE);
            vh.orderBtn2.setVisibility(View.GONE);
        }
    }

    /**
     * Visual styles for the two row buttons, applied by setBtn.
     */
    public enum BtnStyle {
        GRAY,
        NONE,
        RED,
    }

    /**
     * Maps a style to a text color and a background drawable. NONE uses resource id 0, which
     * setBackgroundResource treats as removing the background, so a closed-order label looks like
     * plain text.
     */
    private void setBtn(Button btn, BtnStyle bs) {
        int color_r = R.color.font_gray3;
        int background_r = 0;

        switch (bs) {
            case GRAY:
                color_r = R.color.font_gray;
                background_r = R.drawable.selector_btn_gray_stroke;
                break;
            case RED:
                color_r = R.color.red_btn;
                background_r = R.drawable.selector_btn_red_stroke;
                break;
            case NONE:
                color_r = R.color.font_gray3;
                background_r = 0;
                break;
        }

        btn.setTextColor(mContext.getResources().getColor(color_r));
        btn.setBackgroundResource(background_r);
    }

    /**
     * Holds the order last tapped for a comment or payment check. The shared callbacks read it
     * when the reply arrives, so a second tap before the first reply changes which order they act
     * on.
     */
    OrderItem targetOrderItem;

    /**
     * Handles the reply to loadData. It hides the dialog before parsing, and when the code is 0
     * but the data array is missing or empty it shows an "order not found" toast.
     */
    protected HCallback.HCacheCallback orderListCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            hideProgressDialog();
            Toast.makeText(mContext, "请求失败，请检查网络！", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            hideProgressDialog();

            try {
                L.debug("json : {}", data);
                JSONObject obj = new JSONObject(data);
                if (obj.getInt("code") == 0) {
                    Gson gson = new Gson();
                    List<OrderItem> orderItems = gson.fromJson(obj.getString("data"), new TypeToken<ArrayList<OrderItem>>() {
                    }.getType());
                    if (orderItems == null || orderItems.size() == 0) {
                        // 没有
                        Toast.makeText(mContext, "该订单不存在", Toast.LENGTH_SHORT).show();
                    } else {
                        OrderItem orderItem = orderItems.get(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * This callback object is shared across requests and depends on targetOrderItem having been
     * set by requestGetCommentTopicId.
     */
    public HCallback.HCacheCallback getTopicIdCb = new HCallback.HCacheCallback() {
        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            hideProgressDialog();
            ToastUtil.toastShort("请求失败");
        }

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            if (data == null || "".equals(data)) {
                hideProgressDialog();
                return;
            }
            // The dialog is hidden only after dealDatas because startCourseComment opens the
            // comment screen only while the dialog is still showing.
            dealDatas(data);
            hideProgressDialog();
        }

        // Reads the first entry of the topic list. If it is already commented, a toast is shown;
        // otherwise its tid becomes the comment topic id. An empty list or any parse error shows
        // 请求失败, and a non-zero code shows the server's msg.
        private void dealDatas(String data) {
            try {
                JSONObject obj = new JSONObject(data);
                if (obj.getInt("code") == 0) {
                    Gson gson = new Gson();
                    TopicData td = gson.fromJson(obj.getString("data"), new TypeToken<TopicData>() {
                    }.getType());
                    if (td.getList().size() > 0) {
                        TopicList topicList = td.getList().get(0);
                        if (topicList.isComment()) {
                            ToastUtil.toastShort("您已经评价过此订单");
                        } else {
                            int commentTopicId = topicList.getTid();
                            startCourseComment(targetOrderItem, commentTopicId);
                        }
                    } else {
                        ToastUtil.toastShort("请求失败");
                    }
                } else {
                    ToastUtil.toastShort(obj.getString("msg"));
                }
            } catch (Exception e) {
                L.info(e.getMessage());
                ToastUtil.toastShort("请求失败");
            }
        }
    };
    /**
     * Here the dialog is hidden before parsing; unlike the comment path, startOrderPay does not
     * depend on the dialog's state.
     */
    public HCallback.HCacheCallback isPayedCb = new HCallback.HCacheCallback() {
        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            hideProgressDialog();
            ToastUtil.toastShort("请求失败");
        }

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            hideProgressDialog();
            if (data == null || "".equals(data)) {
                return;
            }
            dealDatas(data);
        }

        // The data field must be a JSON boolean. True means the course is already bought, so
        // payment is refused with a toast. False opens the pay screen for targetOrderItem, using
        // the mIsRepay value stored when the request was made.
        private void dealDatas(String data) {
            try {
                JSONObject obj = new JSONObject(data);
                if (obj.getInt("code") == 0) {
                    boolean isPay = obj.getBoolean("data");
                    if (isPay) {
                        // 该课程已购买，请勿重复支付
                        ToastUtil.toastShort("该课程已购买，请勿重复支付");
                    } else {
                        startOrderPay(targetOrderItem, mIsRepay);
                    }
                } else {
                    ToastUtil.toastShort("请求失败");
                }
            } catch (Exception e) {
                L.info(e.getMessage());
                ToastUtil.toastShort("请求失败");
            }
        }
    };
    /**
     * Created lazily by showProgressDialog and reused for every request made by this adapter.
     */
    private LoadingDialog loadingDialog;
    /**
     * Set together with targetOrderItem in checkIsPayed and read by isPayedCb when the reply
     * arrives.
     */
    boolean mIsRepay;

    /**
     * Requests a single order by number, sending the current SSO token; the reply goes to
     * orderListCallBack.
     */
    private void loadData(String orderNo) {
        showProgressDialog();
        List<BasicNameValuePair> args = new ArrayList<>();
        args.add(new BasicNameValuePair("token", Dysso.getToken()));
        args.add(new BasicNameValuePair("orderNo", orderNo));

        L.debug("orderlist url : {}", Config.getOrderItem() + "?orderNo=" + orderNo);
        H.doGet(Config.getOrderItem(), args, orderListCallBack);
    }

    /**
     * On success, the order object itself is marked INVALID and the list is redrawn, so the row
     * re-binds from the new status without refetching. On failure nothing changes locally. oi is
     * final so the anonymous callback can capture it.
     */
    private void cancelOrder(final OrderItem oi) {
        showProgressDialog();
        List<BasicNameValuePair> args = new ArrayList<>();
        args.add(new BasicNameValuePair("token", Dysso.getToken()));
        args.add(new BasicNameValuePair("ono", oi.getOno()));

        L.debug("orderCancel url : {}", Config.getOrderCancel() + "?ono=" + oi.getOno());
        H.doGet(Config.getOrderCancel(), args, new HCallback.HCacheCallback() {

            @Override
            public void onError(CBase c, String cache, Throwable err) throws Exception {
                hideProgressDialog();
                ToastUtil.toastShort("请求失败，请检查网络！");
            }

            @Override
            public void onSuccess(CBase c, HResp res, String data) throws Exception {
                hideProgressDialog();
                try {
                    L.debug("json : {}", data);
                    JSONObject obj = new JSONObject(data);
                    if (obj.getInt("code") == 0) {
                        // 订单取消成功！
                        ToastUtil.toastShort("订单取消成功");
                        oi.setStatus("INVALID");
                        notifyDataSetChanged();
                    } else {
                        ToastUtil.toastShort("订单取消失败，请刷新后重试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.toastShort("请求失败");
                }
            }
        });
    }

    /**
     * 请求获取"马上评价"的topicId
     *
     * @param oi 订单
     */
    private void requestGetCommentTopicId(OrderItem oi) {
        showProgressDialog();
        // targetOrderItem must be stored before the request so getTopicIdCb can find the order;
        // the topic id is looked up by the first item's id.
        targetOrderItem = oi;
        H.doGet(Config.GetTopicId(oi.getFirstItem().getId()), getTopicIdCb);

    }

    /**
     * Asks whether the current user has already paid for the order's first course. Both pieces of
     * state are stored before the request is sent because isPayedCb reads them.
     */
    private void checkIsPayed(final OrderItem oi, boolean isRepay) {
        showProgressDialog();
        targetOrderItem = oi;
        mIsRepay = isRepay;

        List<BasicNameValuePair> args = new ArrayList<>();
        args.add(new BasicNameValuePair("token", Dysso.getToken()));
        args.add(new BasicNameValuePair("courseId", oi.getFirstItem().getId() + ""));

        L.debug("orderPayResult url : {}", Config.getOrderPayResultUrl() + "?courseId=" + oi.getFirstItem().getId());
        H.doGet(Config.getOrderPayResultUrl(), args, isPayedCb);
    }


    /**
     * Passes OrderVerifyActivity the order_course extra, built by OrderItem.getOrderCourse from
     * the order and the repay flag.
     */
    private void startOrderPay(OrderItem oi, boolean isRepay) {
        Intent intent = new Intent(mContext, OrderVerifyActivity.class);
        intent.putExtra("order_course", OrderItem.getOrderCourse(oi, isRepay));
        mContext.startActivity(intent);
    }


    /**
     * 在调用[评价课程]接口后调用本方法，指定commentTopicId，进入“评价页面”，
     *
     * @param oi
     * @param commentTopicId
     */
    private void startCourseComment(OrderItem oi, int commentTopicId) {
        // Proceeds only while the loading dialog is still showing, which getTopicIdCb ensures by
        // hiding it after this call. The request path creates the dialog first through
        // showProgressDialog. The initial score is passed as 0.
        if (oi != null && loadingDialog.isShowing()) {
            Intent intent = new Intent();
            intent.putExtra("score", 0);
            intent.putExtra("title", oi.getFirstItem().getName());
            intent.putExtra("courseId", oi.getFirstItem().getId());
            intent.putExtra("commentTopicId", commentTopicId);
            intent.setClass(mContext, CourseCommentActivity.class);
            mContext.startActivity(intent);
        }
    }

    /**
     * Creates the dialog on first use and reuses it afterwards, so overlapping requests share one
     * dialog and whichever reply finishes first hides it.
     */
    private void showProgressDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mContext, " 加载中，请稍候... ", false, false);
        }
        loadingDialog.show();
    }

    private void hideProgressDialog() {
        // mContext must be an Activity for this cast. The dialog is not dismissed once the
        // activity is finishing.
        if (loadingDialog != null && loadingDialog.isShowing() && !((Activity) mContext).isFinishing()) {
            loadingDialog.dismiss();
        }
    }
}
