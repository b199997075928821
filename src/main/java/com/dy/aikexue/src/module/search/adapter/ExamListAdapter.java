/*
 * Binds exam entries from a SearchExamBean response into recycler rows, each showing optional tab
 * text, a Fresco image resized to the item dimensions, title, description, a computed buy price
 * and an AKXExamDownloadView whose state is set before its data. The adapter runs in one of two
 * modes. In search mode each refresh or next page replaces the purchased map that decides the
 * action state. In my-exam mode it keeps a copy of the last full response so it can switch between
 * all exams and a list filtered on a worker thread. Pack-pay entries build up through call() and
 * are read by setRelPrice during binding. Every bound holder is recorded so refresh can unbind
 * their action views before new data arrives.
 */
package com.dy.aikexue.src.module.search.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.aldeza.view.DataSwipeRecyclerView;
import com.aldeza.view.helper.adapter.SimpleAdapter;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.aikexue.csdk.bean.ExamBean;
import com.dy.aikexue.csdk.bean.LoadExam;
import com.dy.aikexue.csdk.bean.SearchExamBean;
import com.dy.aikexue.csdk.view.AKXExamDownloadView;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.detail.activity.ExamDetailActivity;
import com.dy.aikexue.src.util.Utils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamListAdapter extends SimpleAdapter<SearchExamBean, ExamBean> {
    private static final String TAG = "ExamListAdapter";
    /**
     * Mode values compared against mAdapterType; search mode is the default when the one-argument
     * constructor is used.
     */
    public static int TYPE_ADAPTER_SERACH_EXAM_LIST = 10;
    public static int TYPE_ADAPTER_MY_EXAM_LIST = 20;

    /**
     * Keyed by exam id; merged by call() and never cleared here, so entries from earlier responses
     * stay until overwritten by the same id.
     */
    private Map<String, LoadExam.DataBean.PackPayBean> mPackPay = new HashMap<>();
    /**
     * Created lazily by updatePurchased; in my-exam mode it is never filled, and
     * checkExamStatusForCocosButton returns before reading it.
     */
    private Map<String, LoadExam.DataBean.Purchased> mPurchased;
    private Context mContext;
    private String mDefaultListPath = "data/list";
    /**
     * Copy of the last full my-exam response, used as the source for both showAllExams and
     * showNotInThisPhoneExams.
     */
    private SearchExamBean mSearchExamBeanFromServer;
    private int mAdapterType = TYPE_ADAPTER_SERACH_EXAM_LIST;
    private List<ExamBean> mExams = new ArrayList<>();
    private List<ExamBean> mList = new ArrayList<>();
    /**
     * While false, refresh in my-exam mode leaves mSearchExamBeanFromServer untouched, so the
     * filtered view does not replace the saved full list.
     */
    private boolean isShowAllExams = true;
    private DataSwipeRecyclerView mListView;

    /**
     * Holders seen by bindViewHolder, kept so unBindView can reach every action view that was
     * bound.
     */
    private List<CommonHolder> mHolderList = new ArrayList<>();

    public ExamListAdapter(Context context) {
        super(context);
        this.mContext = context;

    }

    public ExamListAdapter(Context context, String path, int adapterType, DataSwipeRecyclerView listView) {
        super(context);
        this.mContext = context;
        mDefaultListPath = path;
        mAdapterType = adapterType;
        mListView = listView;
    }

    @Override
    public String getItemDataPath() {
        // Returned to SimpleAdapter as the item data path; "data/list" unless the four-argument
        // constructor supplies another.
        return mDefaultListPath;
    }

    @Override
    public int getLayoutId(int type) {
        return R.layout.rcp_exam_list_item;
    }

    public int getExamsCount(){
        return mExams.size();
    }

    @Override
    public void bindViewHolder(CommonHolder helper, int position, ExamBean object, int type) {
        // The contains check keeps a recycled holder from being added twice, so unBindView unbinds
        // each action view once.
        if (!mHolderList.contains(helper)) {
            mHolderList.add(helper);
        }

        helper.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ExamDetailActivity.getJumpIntent(mContext, object);
                mContext.startActivity(intent);
            }
        });

        //显示tab文本
        View infoLayout = helper.findViewById(R.id.infoLayout);
        if (TextUtils.isEmpty(object.getShouldTabText())) {
            infoLayout.setVisibility(View.GONE);
        } else {
            infoLayout.setVisibility(View.VISIBLE);
            TextView tvInfo = (TextView) infoLayout.findViewById(R.id.tvInfo);
            tvInfo.setText(object.getShouldTabText());
        }

        //设置图片
        SimpleDraweeView dvImg = (SimpleDraweeView) helper.findViewById(R.id.dv_exam_img);
        // Dimensions are cast to int pixels for ResizeOptions, so Fresco decodes the image at
        // roughly the view size instead of full size.
        int layoutHeight = (int) mContext.getResources().getDimension(R.dimen.rcp_exam_item_img_height);
        int layoutWidth = (int) mContext.getResources().getDimension(R.dimen.rcp_exam_item_img_width);
        Uri uri = Uri.parse(object.getImage());
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(layoutWidth, layoutHeight))
                .build();
        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
        // Passing the old controller lets Fresco reuse it when the row is recycled instead of
        // building a fresh one each bind.
        PipelineDraweeControllerBuilder builder = controller.setUri(uri).setOldController(dvImg.getController());
        AbstractDraweeController draweeController = builder.setImageRequest(imageRequest).build();
        dvImg.setController(draweeController);

        //标题
        TextView tvTitle = (TextView) helper.findViewById(R.id.tv_exam_title);
        tvTitle.setText(object.getTitle() == null ? "" : object.getTitle());
        //内容
        TextView tvContent = (TextView) helper.findViewById(R.id.tv_exam_content);
        tvContent.setText(object.getDesc() == null ? "" : object.getDesc());

        setRelPrice(object);

        AKXExamDownloadView actionView = (AKXExamDownloadView) helper.findViewById(R.id.actionView);
        // Binding only when unbound keeps repeated binds of the same recycled row from registering
        // the view again.
        if (!actionView.isBind()) {
            actionView.bind();
        }
        // The state must be written onto the bean before setData, since the action view receives
        // the bean itself.
        object.setIntState(checkExamStatusForCocosButton(object));
        actionView.setThemeColor(mContext.getResources().getColor(R.color.common_colorPrimary), -1);
        actionView.setData(object);
    }

    /**
     * Writes the displayed price onto the bean. For example, a "package" exam with priceCommon 20
     * and a pack-pay entry whose need-pay is 5 gets 5; without an entry, or for any other type, it
     * gets 20.
     */
    private void setRelPrice(ExamBean object) {
        //计算真实价格
        String examId = object.get_id();
        float relPrice;

        String type = object.getType();
        if (type != null && type.equals("package")) {
            //如果是个套卷,需要获取剩余价格
            LoadExam.DataBean.PackPayBean packBean = mPackPay.get(examId);
            if (packBean != null) {
                //如果有剩余的价格，显示剩余价格
                relPrice = packBean.getPackNeedPayCOmmon();
            } else {
                //没有剩余的价格，显示原价格
                relPrice = object.getPriceCommon();
            }
        } else {
            //不是套卷，显示原价格
            relPrice = object.getPriceCommon();
        }
        object.setBuyRealPrice(relPrice);
    }

    @Override
    public void refresh(SearchExamBean data) {

        // The base refresh runs first; then every previously bound action view is unbound and the
        // holder list emptied before the new data is inspected.
        super.refresh(data);

        unBindView();
        Log.e(TAG, "refresh: " + data.toString());
        if (mAdapterType == TYPE_ADAPTER_SERACH_EXAM_LIST) {
            updatePurchased(data);
        }
        if (mAdapterType == TYPE_ADAPTER_MY_EXAM_LIST) {
            if (isShowAllExams) {
                // Saved only while the full list is shown, so a refresh issued with filtered data
                // does not overwrite the saved copy.
                saveSearchExamBean(data);
            }
        }

        List<ExamBean> exams = data.getData().getExams();
        // A null exams or list field keeps the previous value rather than clearing it.
        if (exams != null) {
            mExams = exams;
        }
        List<ExamBean> list = data.getData().getList();
        if (list != null) {
            mList = list;
        }
    }

    public void unBindView() {
        for (int i = 0; i < mHolderList.size(); i++) {
            AKXExamDownloadView actionView = (AKXExamDownloadView) mHolderList.get(i).findViewById(R.id.actionView);
            actionView.unBind();
        }
        mHolderList.clear();
    }


    @Override
    public void next(SearchExamBean data) {
        // Search mode replaces the purchased map with this page's entries, so only the newest
        // page's purchases are kept.
        super.next(data);
        if (mAdapterType == TYPE_ADAPTER_SERACH_EXAM_LIST) {
            updatePurchased(data);
        }
    }

    private void saveSearchExamBean(SearchExamBean data) {
        // Stored as a new SearchExamBean built from the response so later showAllExams calls can
        // refresh from it.
        mSearchExamBeanFromServer = new SearchExamBean(data);
    }

    @Override
    public void call(SearchExamBean data) {
        super.call(data);
        // Returns quietly when any level of the response is missing, leaving the stored pack-pay
        // entries as they were.
        if (data == null || data.getData() == null || data.getData().getPackPay() == null) return;
        Map<String, LoadExam.DataBean.PackPayBean> packPay = data.getData().getPackPay();
        if (packPay != null) {
            // putAll merges, so an id already present takes the newer entry.
            mPackPay.putAll(packPay);
        }
    }

    private void updatePurchased(SearchExamBean data) {
        Map<String, LoadExam.DataBean.Purchased> purchasedMap = data.getData().getPurchased();
        if (mPurchased == null) {
            mPurchased = new HashMap<>();
        }
        // Cleared and refilled rather than replaced, so a response without purchased data leaves
        // the map empty, not null.
        mPurchased.clear();
        if (purchasedMap != null) {
            mPurchased.putAll(purchasedMap);
        }
    }

    /**
     * Yields 0 or 1. A null bean gives 0; my-exam mode always gives 1. In search mode a purchased
     * entry with status "NORMAL" gives 1; otherwise a priceCommon above 0 gives 0 and a price of 0
     * or less gives 1. Example: an unpurchased exam priced 10 gives 0, the same exam free gives 1.
     */
    private int checkExamStatusForCocosButton(ExamBean infoBean) {
        int status;
        if (infoBean == null) {
            status = 0;
        } else if (mAdapterType == TYPE_ADAPTER_MY_EXAM_LIST)
            status = 1;
        else if (mPurchased.containsKey(infoBean.get_id())) {
            LoadExam.DataBean.Purchased purchased = mPurchased.get(infoBean.get_id());
            String s = purchased.getStatus();

            if ("NORMAL".equals(s)) {
                status = 1;
            } else if (infoBean.getPriceCommon() > 0)
                status = 0;
            else
                status = 1;
        } else if (infoBean.getPriceCommon() > 0)
            status = 0;
        else
            status = 1;


        return status;
    }


    /**
     * Does nothing until a full my-exam response has been saved; refreshing from it also saves it
     * again because isShowAllExams is set true first.
     */
    public void showAllExams() {
        if (mSearchExamBeanFromServer != null) {
            isShowAllExams = true;
            refresh(mSearchExamBeanFromServer);
        }
    }

    public void showNotInThisPhoneExams() {
        if (mSearchExamBeanFromServer == null || mSearchExamBeanFromServer.getData() == null
                || mSearchExamBeanFromServer.getData().getExams() == null) return;
        // The Utils filtering runs off the main thread; its result is posted back through a
        // Handler on the main looper, because the flag change and the list update touch adapter
        // and view state.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ExamBean> list = Utils.getExamBeanIsDownloadList(mContext, mSearchExamBeanFromServer.getData().getExams());
                new Handler(mContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        isShowAllExams = false;
                        SearchExamBean something = new SearchExamBean();
                        something.getData().setExams(list);
                        // The filtered exams go to the list view as a new SearchExamBean through
                        // onNext, not through refresh, so the saved full response stays intact.
                        mListView.onNext(something);
                    }
                });
            }
        }).start();
    }
}
