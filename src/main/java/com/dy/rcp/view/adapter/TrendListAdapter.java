/*
 * Backs a list of course discussion posts, showing at most the first four entries of the caller's
 * Discuss list in one reusable row layout. Each row switches between a question/discussion layout
 * and a second layout used for every other type. getView binds each row through the ViewHolder
 * cached in the row's tag and attaches click listeners that either open a detail screen for the
 * row or run a like. A like first checks the session, then passes a token check to H.doGet with
 * IsTokenInvalidCallBack, which either runs the operation at once or opens sso.login and runs it
 * later from TrendSsoCallBack. Likes change the list in place before the server answers and are
 * rolled back in the error callback, while the last shown row carries a footer that opens the full
 * course dynamic screen.
 */
package com.dy.rcp.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.activity.AskandAnswerDetailActivity;
import com.dy.rcp.activity.CourseDynamicActivity;
import com.dy.rcp.activity.DiscussDetailActivity;
import com.dy.rcp.activity.WeiboNoteDetailActivity;
import com.dy.rcp.bean.CDyItem;
import com.dy.rcp.bean.Discuss;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.HTMLRegex;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.CGridGalleryView;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;

import java.util.ArrayList;
import java.util.Arrays;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback.HCacheCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONObject;

/**
 * The Context passed in must be an Activity: the footer click and the login path both cast it to
 * Activity, which throws ClassCastException for any other context.
 */
public class TrendListAdapter extends BaseAdapter {
    private static final String TAG = "TrendListAdapter";
    /**
     * Holder of the row most recently bound by getView; showCkeckMoreView reads this field rather
     * than a parameter, so it must only be called after getView has set it for the same row.
     */
    private ViewHolder viewHolder;
    /**
     * Only forwarded to the DISCUSS detail screen; the other detail screens do not receive it.
     */
    private boolean isFree;
    /**
     * Shown by isTokenVaild and dismissed on both the success and error paths of
     * IsTokenInvalidCallBack, so each token check leaves it closed whether the response parses or
     * the request fails.
     */
    private LoadingDialog loadingDialog;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Read by index in getView, doCommentWork and doUpWork; indexes stay in range because getCount
     * never exceeds its size. Likes change its items in place.
     */
    private ArrayList<Discuss> disDataLists;
    private Dysso sso;
    private int courseId;
    private String courseName;
    private int courseAuthorId;
    /**
     * Read at click time, so a change made through changePurchased affects the next like or detail
     * screen without rebinding any row.
     */
    private boolean hasPurchased;
    /**
     * Always 1 here; passed unchanged as an extra to each detail activity.
     */
    private int CANSENDHANLDER = 1;

    /**
     * The list is kept by reference, not copied, so later changes the caller makes to it show up
     * on the next bind; sso and the wait dialog are created once per adapter.
     */
    public TrendListAdapter(ArrayList<Discuss> disDataLists, Context context,
                            int courseId, String courseName, int courseAuthorId, boolean hasPurchased, boolean isFree) {
        this.disDataLists = disDataLists;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.courseId = courseId;
        this.courseName = courseName;
        this.courseAuthorId = courseAuthorId;
        this.hasPurchased = hasPurchased;
        this.isFree = isFree;
        sso = Dysso.createInstance(context);
        loadingDialog = new LoadingDialog(context, "请稍等...");

    }

    public void changePurchased(boolean hasPurchased) {
        this.hasPurchased = hasPurchased;
    }

    /**
     * Caps the row count at four: a list of 2 gives 2 rows, a list of 7 gives 4 and an empty list
     * gives 0, so getView never asks for an index past the fourth item.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (disDataLists.size() < 4) {
            count = disDataLists.size();
        } else if (disDataLists.size() >= 4) {
            count = 4;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Swaps the backing list without calling notifyDataSetChanged, so the caller must call it to
     * redraw; a like already in flight keeps its reference to the item it changed in the old list.
     */
    public void changData(ArrayList<Discuss> disDataLists) {
        this.disDataLists = disDataLists;
    }

    /**
     * Each row view holds both sub-layouts; this picks one by type, fills it, decides whether this
     * row shows the footer, and re-attaches click listeners with the current position because a
     * recycled view may have shown another position before.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row inflates the layout once and caches every child view in a ViewHolder stored as
        // the view's tag; recycled rows take the holder back from the tag and skip the lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_trend, null);
            viewHolder = new ViewHolder();
            viewHolder.askView = convertView.findViewById(R.id.item_trend_ask);
            viewHolder.askUserIcon = (ImageView) convertView
                    .findViewById(R.id.fragment_cdy_index_people_ico);
            viewHolder.askHasSolve = (android.widget.ImageView) convertView
                    .findViewById(R.id.fragment_cdy_index_has_solve);
            viewHolder.askUserName = (TextView) convertView
                    .findViewById(R.id.fragment_cdy_index_people_name);
            viewHolder.askTime = (TextView) convertView
                    .findViewById(R.id.fragment_cdy_index_people_time);
            viewHolder.askTitle = (TextView) convertView
                    .findViewById(R.id.fragment_cdy_index_poeple_text);
            viewHolder.askContnet = (TextView) convertView
                    .findViewById(R.id.fragment_cdy_index_poeple_text_content);
            viewHolder.askTag = (TextView) convertView
                    .findViewById(R.id.fragment_cdy_index_content_text);
            viewHolder.askLoveText = (TextView) convertView
                    .findViewById(R.id.fragment_cdy_index_loveCount);
            viewHolder.askCommentText = (TextView) convertView
                    .findViewById(R.id.fragment_cdy_index_replyCount);
            viewHolder.grid_gallery_view = (CGridGalleryView) convertView
                    .findViewById(R.id.grid_gallery_view);
            viewHolder.askLoveLayout = (LinearLayout)convertView.findViewById(R.id.fragment_cdy_index_loveCount_linear);
            viewHolder.askCommentLayout = (LinearLayout)convertView.findViewById(R.id.fragment_cdy_index_replyCount_linear);

            viewHolder.weiboView = convertView.findViewById(R.id.item_trend_weibo);
            viewHolder.weiboUserIcon = (ImageView) convertView
                    .findViewById(R.id.fragment_cdy_index_weibo_people_ico);
            viewHolder.weiboUserName = (TextView) convertView
                    .findViewById(R.id.fragment_cdy_index_weibo_people_name);
            viewHolder.weiboTime = (TextView) convertView
                    .findViewById(R.id.fragment_cdy_index_weibo_people_time);
            viewHolder.weiboContent = (TextView) convertView
                    .findViewById(R.id.fragment_cdy_index_weibo_people_text);
            viewHolder.weiboForwardText = (TextView) convertView
                    .findViewById(R.id.fragment_cdy_index_weibo_forward);
            viewHolder.weiboCommentText = (TextView) convertView
                    .findViewById(R.id.fragment_cdy_index_weibo_comments);
            viewHolder.weiboLoveText = (TextView) convertView
                    .findViewById(R.id.fragment_cdy_index_weibo_love);
            viewHolder.grid_gallery_view_weibo = (CGridGalleryView) convertView
                    .findViewById(R.id.grid_gallery_view_weibo);
            viewHolder.forwardLinear = (LinearLayout)convertView.findViewById(R.id.fragment_cdy_index_weibo_forward_linear);

            viewHolder.footer = convertView.findViewById(R.id.item_trend_footer);
            viewHolder.weiboLoveLayout = (LinearLayout)convertView.findViewById(R.id.fragment_cdy_index_weibo_love_linear);
            viewHolder.weiboCommentLayout = (LinearLayout)convertView.findViewById(R.id.fragment_cdy_index_weibo_comments_linear);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Reset on every bind, so the forward area stays hidden even on recycled rows.
        viewHolder.forwardLinear.setVisibility(View.GONE);
        viewHolder.askLoveLayout.setOnClickListener(new GoodClick(position));
        viewHolder.weiboLoveLayout.setOnClickListener(new GoodClick(position));

        viewHolder.askCommentLayout.setOnClickListener(new TypeViewOnClickListener(position));
        viewHolder.weiboCommentLayout.setOnClickListener(new TypeViewOnClickListener(position));

        Discuss discuss = disDataLists.get(position);
        // setCompoundDrawables only draws inside bounds already set on the drawable, so setBounds
        // with its minimum size must come first or the icon would have zero size. Both text views
        // get the icon because only one sub-layout is visible.
        if(discuss.isUp()){
            Drawable drawable=context.getResources().getDrawable(
                    R.drawable.love_down_press_small);
            drawable.setBounds(0,0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.askLoveText.setCompoundDrawables(drawable, null, null, null);
            viewHolder.weiboLoveText.setCompoundDrawables(drawable, null, null, null);
        }else{
            Drawable drawable=context.getResources().getDrawable(
                    R.drawable.love_icon);
            drawable.setBounds(0,0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.askLoveText.setCompoundDrawables(drawable, null, null, null);
            viewHolder.weiboLoveText.setCompoundDrawables(drawable, null, null, null);
        }


        // DISCUSS and QUESTION share the question layout; any other type, such as WEIBO or NOTE,
        // uses the second layout.
        if (discuss.getType().equals("DISCUSS")
                || discuss.getType().equals("QUESTION")) {
            //提问
            viewHolder.askView.setVisibility(View.VISIBLE);
            viewHolder.weiboView.setVisibility(View.GONE);

            viewHolder.askUserIcon.setImageDrawable(
                    context.getResources().getDrawable(
                            R.drawable.default_user_icon));
            // Shows one less than the floor count, e.g. a floor count of 5 is shown as "4".
            viewHolder.askCommentText.setText(""
                    + (discuss.getFloorsCount() - 1));
            viewHolder.askContnet.setText(HTMLRegex.delHTMLTag(discuss.getMsg()));
            viewHolder.askTitle.setText(discuss.getName());
            if (discuss.isAccepted()) {
                viewHolder.askHasSolve.setVisibility(View.VISIBLE);
            } else {
                viewHolder.askHasSolve.setVisibility(View.GONE);
            }
            viewHolder.askTime.setText(discuss.getTime());
            viewHolder.askTag.setText(discuss.getTag());

            viewHolder.askLoveText.setText("" + discuss.getUp());
            viewHolder.askUserName.setText(discuss.getUname());
            /* 加载图集 */
            viewHolder.grid_gallery_view.setVisibility(View.GONE);
            // The gallery is hidden first so a recycled row never keeps a previous item's images;
            // it is shown again only for a non-null, non-empty image string.
            if (discuss.getAttrs() != null) {
                if (discuss.getAttrs().getImg() != null && !"".equals(discuss.getAttrs().getImg())) {
                    // The image string holds paths separated by '|', so "a.jpg|b.jpg" gives two
                    // entries; a string made only of separators, such as "|", splits into an empty
                    // array and the length check keeps the gallery hidden.
                    String[] array = discuss.getAttrs().getImg().split("\\|");
                    if (array != null && array.length > 0) {
                        DisplayMetrics dm = context.getResources().getDisplayMetrics();
                        int screenWidth = dm.widthPixels;
                        int margin = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
                        // Gallery width is the screen width minus the horizontal margin on each
                        // side, e.g. 1080 - 2 × 32 = 1016 pixels.
                        int width = screenWidth - 2 * margin;
                        viewHolder.grid_gallery_view.setVisibility(View.VISIBLE);
                        viewHolder.grid_gallery_view.setData(context,
                                new ArrayList<String>(Arrays.asList(array)), width);
                    }
                }
            }
        } else {
            //微博
            viewHolder.askView.setVisibility(View.GONE);
            viewHolder.weiboView.setVisibility(View.VISIBLE);

            viewHolder.weiboCommentText.setText("" + (discuss.getFloorsCount() - 1));
            viewHolder.weiboContent.setText(HTMLRegex.delHTMLTag(discuss.getMsg()));
            // The forward count is always shown as "0"; no Discuss value feeds it.
            viewHolder.weiboForwardText.setText("0");
            viewHolder.weiboLoveText.setText("" + discuss.getUp());
            viewHolder.weiboTime.setText(discuss.getTime());
            viewHolder.weiboUserName.setText(discuss.getUname());
            viewHolder.grid_gallery_view_weibo.setVisibility(View.GONE);
            if (discuss.getAttrs() != null) {
                if (discuss.getAttrs().getImg() != null && !"".equals(discuss.getAttrs().getImg())) {
                    String[] array = discuss.getAttrs().getImg().split("\\|");
                    if (array != null && array.length > 0) {
                        DisplayMetrics dm = context.getResources().getDisplayMetrics();
                        int screenWidth = dm.widthPixels;
                        int margin = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
                        int width = screenWidth - 2 * margin;
                        viewHolder.grid_gallery_view_weibo.setVisibility(View.VISIBLE);
                        viewHolder.grid_gallery_view_weibo.setData(context,
                                new ArrayList<String>(Arrays.asList(array)), width);
                    }
                }
            }
        }

        // Puts the footer under the last shown row: a list of 3 shows it at position 2, and any
        // list of 4 or more shows it at position 3, the last row getCount allows.
        switch (disDataLists.size()) {
            case 1:
                showCkeckMoreView(0, position);
                break;
            case 2:
                showCkeckMoreView(1, position);
                break;
            case 3:
                showCkeckMoreView(2, position);
                break;
            case 4:
                showCkeckMoreView(3, position);
                break;
            default:
                showCkeckMoreView(3, position);
                break;
        }
        // Tapping either sub-layout, like tapping its comment area, opens the detail screen for
        // this position.
        viewHolder.askView.setOnClickListener(new TypeViewOnClickListener(position));
        viewHolder.weiboView.setOnClickListener(new TypeViewOnClickListener(position));
        return convertView;
    }

    /**
     * Compares the footer's target index with the row being bound; every other row hides the
     * footer, which also clears it from a recycled view that showed it before.
     */
    private void showCkeckMoreView(int location, int position) {

        if (location == position) {
            viewHolder.footer.setVisibility(View.VISIBLE);
            viewHolder.footer.setOnClickListener(new FooterOnClick());
        } else {
            viewHolder.footer.setVisibility(View.GONE);
        }

    }

    // 点击查看更多内容
    private class FooterOnClick implements OnClickListener {

        /**
         * Opens the course dynamic screen at page 0 with course values read at click time, then
         * sets a slide transition.
         */
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putInt("courseId", courseId);
            bundle.putString("courseName", courseName);
            bundle.putInt("pageNumber", 0);
            bundle.putInt("courseAuthorId", courseAuthorId);
            bundle.putBoolean("hasPurchased", hasPurchased);

            Intent courseDynamic = new Intent();
            courseDynamic.setClass(context, CourseDynamicActivity.class);
            courseDynamic.putExtras(bundle);
            context.startActivity(courseDynamic);
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }


    /**
     * Like handler shared by both like areas; it carries the row position because the listener
     * outlives this bind.
     */
    private class GoodClick implements OnClickListener {
        private int position;

        public GoodClick(int argPosition) {
            this.position = argPosition;
        }

        @Override
        public void onClick(View v) {
            // Operation code 2 maps to doUpWork and code 1 to doCommentWork in both callbacks.
            // Without a valid session it stops with a toast and makes no request.
            int OPERATION = 2;
            if (!sso.isSessionValid()) {
                ToastUtil.toastShort("请先登录");
                return;
            } else {
                isTokenVaild(Dysso.getToken(), OPERATION, position);
            }

        }

    }

    /**
     * Resumes the operation stored when the login was started, once sso reports the login
     * complete; codes other than 1 and 2 do nothing.
     */
    private class TrendSsoCallBack implements SSOListener {
        private int OPERATION;
        private int position;

        public TrendSsoCallBack(int OPERATION, int position) {
            this.OPERATION = OPERATION;
            this.position = position;
        }

        @Override
        public void onComplete(SSOHTTP data) {
            Log.i(TAG, "登录完成");
            switch (OPERATION) {
                case 1:
                    doCommentWork(position);
                    break;
                case 2:
                    doUpWork(position);
                    break;
                default:
                    break;
            }

        }

        /**
         * Cancelling the login drops the pending operation; nothing is retried.
         */
        @Override
        public void onCancel() {

        }
    }

    /**
     * Shows the wait dialog, then passes a URL built from the sso server address and the token to
     * H.doGet, with a callback holding the operation and row position to run afterwards.
     */
    public void isTokenVaild(String token, int OPERATION, int position) {

        loadingDialog.show();
        H.doGet(
                com.dy.sso.config.Config.getSrvAddr() + "sso/api/auth?m=C&token=" + token,
                new IsTokenInvalidCallBack(OPERATION, position));
    }

    public class IsTokenInvalidCallBack extends
            HCacheCallback {
        private int OPERATION;
        private int position;

        public IsTokenInvalidCallBack(int OPERATION, int position) {
            this.OPERATION = OPERATION;
            this.position = position;
        }

        /**
         * A response whose "code" is 1 sends the user through sso.login and defers the operation
         * to TrendSsoCallBack; any other code runs it directly. A body that is not JSON or lacks
         * an integer "code" ends in the catch with a toast and no operation.
         */
        @Override
        public void onSuccess(CBase c, HResp res, String data) {
            loadingDialog.dismiss();
            try {
                JSONObject json = new JSONObject(data);
                if (json.getInt("code") == 1) {
                    Log.i(TAG, "已经登录，token失效");
                    Log.i(TAG, "OPERATION-->" + OPERATION);
                    sso.login((Activity) context, new TrendSsoCallBack(
                            OPERATION, position));
                } else {
                    Log.i(TAG, "已经登录，token未失效");
                    switch (OPERATION) {
                        case 1:
                            doCommentWork(position);
                            break;
                        case 2:
                            doUpWork(position);
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                ToastUtil.toastShort("解析错误" + e.toString());

            }
        }

        /**
         * On failure the operation is dropped after closing the dialog and showing a network
         * toast.
         */
        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            loadingDialog.dismiss();
            ToastUtil.toastShort("当前网络不可用，请检查");
        }

    }

    // 点赞的时候调用
    protected HCacheCallback upDownCb = new HCacheCallback() {

        // Empty because doUpWork updates the item before the request, so a success has nothing
        // left to apply.
        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {

        }

        // Only shows the network toast; the per-request callback in doUpWork rolls back the item
        // before forwarding here.
        @Override
        public void onError(CBase c, String cache, Throwable err)
                throws Exception {
            ToastUtil.toastShort("当前网络不可用，请检查");
        }
    };



    // 进入每条资讯的详情页面，根据类型来进入相应的详情页面
    // 分别将Discuss这个数据传进去,和position这个点击的item
    private void doCommentWork(int position) {
        // Copies each field of the Discuss into a CDyItem, since the QUESTION, WEIBO and NOTE
        // screens take that bean while the DISCUSS screen takes the Discuss itself.
        Discuss discuss = disDataLists.get(position);
        CDyItem bean = new CDyItem();
        bean.setDown(discuss.getDown());
        bean.setFloorsCount(discuss.getFloorsCount());
        bean.setIsAccepted(discuss.isAccepted());
        bean.setIsComment(discuss.isComment());
        bean.setIsUp(discuss.isUp());
        bean.setIsDown(discuss.isDown());
        bean.setMsg(discuss.getMsg());
        bean.setName(discuss.getName());
        bean.setTag(discuss.getTag());
        bean.setTid(discuss.getTid());
        bean.setTime(discuss.getTime());
        bean.setType(discuss.getType());
        bean.setUid(discuss.getUid());
        bean.setUname(discuss.getUname());
        bean.setUp(discuss.getUp());
        bean.setAttrs(discuss.getAttrs());

        // The type selects the detail screen, and a type other than these four opens nothing;
        // every branch passes the position, the purchase flag and CANSENDHANLDER.
        if (discuss.getType().equals("DISCUSS")) {
            Intent intent = new Intent(context, DiscussDetailActivity.class);
            intent.putExtra("Discuss", discuss);
            intent.putExtra("position", position);
            intent.putExtra("hasPurchased", hasPurchased);
            intent.putExtra("courseAuthorId",courseAuthorId);
            intent.putExtra("CANSENDHANLDER", CANSENDHANLDER);
            intent.putExtra("isFree",isFree);
            context.startActivity(intent);
        } else if (discuss.getType().equals("QUESTION")) {
            Intent intent = new Intent(context, AskandAnswerDetailActivity.class);
            intent.putExtra("cDyItem", bean);
            intent.putExtra("hasPurchased", hasPurchased);
            intent.putExtra("position", position);
            intent.putExtra("courseAuthorId",courseAuthorId);
            intent.putExtra("CANSENDHANLDER", CANSENDHANLDER);
            context.startActivity(intent);
        } else if (discuss.getType().equals("WEIBO")) {
            Intent intent = new Intent(context, WeiboNoteDetailActivity.class);
            intent.putExtra("weibo", bean);
            intent.putExtra("position", position);
            // WEIBO and NOTE share one activity and differ only by this type extra, 0 or 1; both
            // pass the course author id under "uid".
            intent.putExtra("type", 0);// 0是代表weibo，1是代表note
            intent.putExtra("hasPurchased", hasPurchased);
            intent.putExtra("uid", courseAuthorId);
            intent.putExtra("CANSENDHANLDER", CANSENDHANLDER);
            context.startActivity(intent);
        } else if (discuss.getType().equals("NOTE")) {
            Intent intent = new Intent(context, WeiboNoteDetailActivity.class);
            intent.putExtra("weibo", bean);
            intent.putExtra("position", position);
            intent.putExtra("hasPurchased", hasPurchased);
            intent.putExtra("type", 1);// 0是代表weibo，1是代表note
            intent.putExtra("uid", courseAuthorId);
            intent.putExtra("CANSENDHANLDER", CANSENDHANLDER);
            context.startActivity(intent);
        }
    }

    // 点击条目或评论按钮后进入详情
    class TypeViewOnClickListener implements OnClickListener {
        /**
         * Position captured at bind time, used for taps on the row and on its comment area.
         */
        private int position;

        public TypeViewOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            doCommentWork(position);

        }
    }

    /**
     * 点赞操作
     */
    private void doUpWork(int position) {

        // The course author may like without purchase; anyone else must have hasPurchased set or
        // gets a toast and no change.
        if (courseAuthorId != Dysso.getUid()){
            if (!hasPurchased){
                ToastUtil.toastShort("您未参与该课程");
                return;
            }
        }

        /* 是否点赞过 */
        boolean isUp = disDataLists.get(position).isUp();
        // An already liked item only gets a toast, so the count cannot be raised twice from this
        // adapter.
        if (!isUp) {
            // Optimistic update: the flag is set and the count raised before the request, e.g. 7
            // becomes 8, and notifyDataSetChanged after the call redraws the row at once.
            disDataLists.get(position).setUp(true);
            disDataLists.get(position).setUp(
                    disDataLists.get(position).getUp() + 1);
            /* 后台数据处理 */
            final Discuss upItem = disDataLists.get(position);
            // On error the item object captured in upItem is unflagged and its count lowered back,
            // 8 to 7, then redrawn; capturing the object instead of the position keeps the
            // rollback on the right item even if the list changed meanwhile.
            H.doGet(
                    Config.UpAndDownURL(
                            disDataLists.get(position).getTid(), "UP", "TOPIC",
                            Dysso.getToken()), new HCacheCallback() {

                        @Override
                        public void onSuccess(CBase c, HResp res, String data) throws Exception {
                            upDownCb.onSuccess(c, res, data);
                        }

                        @Override
                        public void onError(CBase c, String cache, Throwable err)
                                throws Exception {
                            upItem.setUp(false);
                            upItem.setUp(upItem.getUp() - 1);
                            notifyDataSetChanged();
                            upDownCb.onError(c, cache, err);
                        }
                    });
            /* 点完赞之后刷新界面上的内容 */
            notifyDataSetChanged();
        } else {
            ToastUtil.toastShort("已赞过");
        }
    }

    /**
     * Caches the child views of one row for both sub-layouts; only one group is visible at a time,
     * chosen by type in getView.
     */
    class ViewHolder {
        ImageView askUserIcon;// 提问的头像
        TextView askUserName;// 提问用户姓名
        TextView askTime;// 提问的时间
        TextView askCommentText;// 提问评论的数目
        TextView askLoveText;// 提问的点赞数目
        TextView askTitle;// 提问标题
        TextView askContnet;// 提问内容
        TextView askTag;// 提问标签
        android.widget.ImageView askHasSolve;// 是否已经被解决的问题标志
        CGridGalleryView grid_gallery_view;
        LinearLayout askLoveLayout;
        LinearLayout askCommentLayout;


        ImageView weiboUserIcon;// 微博用户头像
        TextView weiboUserName;// 微博用户名
        TextView weiboTime;// 微博的时间
        TextView weiboContent;// 微博的内容
        TextView weiboForwardText;// 微博转发的文本
        TextView weiboCommentText;// 微博评论的文本
        TextView weiboLoveText;// 微博点赞的文本
        CGridGalleryView grid_gallery_view_weibo;
        View weiboView;
        View footer;
        View askView;
        LinearLayout forwardLinear;
        LinearLayout weiboLoveLayout;
        LinearLayout weiboCommentLayout;
    }
}
