/*
 * Backs an ExpandableListView on the course detail screen with a mixed list in which each
 * element's runtime class (String header, AskItem, ReviewsItem, QBTestItem, ContentsBean or
 * FragmentNewlyCourseOrTestContents.OldMl) decides the group's child count, its layout and what a
 * tap does. The getGroupView and getChildView callbacks bind recycled view holders, and listeners
 * (MyClick for group rows and arrows, MyChildOnCLick and onChildClick for children) capture
 * positions at bind time. On a click, the adapter reads the hosting NewlyCourseDetailActivity's
 * course bean to check price and purchase state. Depending on that state it opens a content, link,
 * exam or remarking screen, starts a chat, asks the activity to buy, or shows a toast. Each click
 * handler shows a shared loading dialog first and dismisses it at the end.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dy.ebssdk.activity.EbsMainActivity;
import com.dy.ebssdk.activity.RemarkingActivity;
import com.dy.ebssdk.util.Paper;
import com.dy.ebssdk.util.Tools;
import com.dy.imsa.msl.MslChatAtyStarter;
import com.dy.rcp.activity.CourseContentActivity;
import com.dy.rcp.activity.CourseNewLinkActivity;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.bean.AskItem;
import com.dy.rcp.bean.ContentsBean;
import com.dy.rcp.bean.CourseDirectoryData;
import com.dy.rcp.bean.QBTestItem;
import com.dy.rcp.bean.ReviewsItem;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.CExpandableList;
import com.dy.rcp.view.fragment.FragmentNewlyCourseOrTestContents;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.CTextView;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;

import java.util.List;

/**
 * Function:展开型的ExpandableListView的Adapter类
 *
 */
public class NewlyCourseDetailAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {
    /**
     * Holds only the most recently created dialog; hideProgressDialog and
     * MslChatAtyStarterWithCheckLogin.onDone act on whatever this field points to at that moment.
     */
    private LoadingDialog loadingDialog;
    /**
     * ITEM 的类型 二级目录
     */
    public static final int TITLE_NULL_TYPE = 1;
    /**
     * 老微课
     */
    public static final int ML_TYPE = 6;
    /**
     * 点播
     */
    public static final int PC_TYPE = 5;
    /**
     * 问答
     */
    public static final int ASK_TYPE = 4;

    /**
     * 老微课子菜单
     */
    public static final int ML_CHILD_TYPE = 9;
    /**
     * 问答子菜单
     */
    public static final int ASK_CHILD_TYPE = 7;
    /**
     * 点播子菜单
     */
    public static final int PC_CHILD_TYPE = 8;
    /**
     * 子布局的不确定类型
     */
    public static final int CHILD_DEFAULT = 10;

    /**
     * 题库小节
     */
    private static final int TEST_TYPE = 11;
    /**
     * 题库子菜单
     */
    public static final int TEST_CHILD_TYPE = 12;

    /**
     * Group data in display order; a group's index in this list is also its group id, and the
     * click listeners look the element up again by that index when tapped.
     */
    private List<Object> list;

    private Context context;
    CExpandableList listview;
    /**
     * Set by casting the constructor's context, so the adapter must be built with a
     * NewlyCourseDetailActivity or the constructor throws ClassCastException; all price, purchase,
     * buy and navigation calls go through it.
     */
    private NewlyCourseDetailActivity activity;
    public NewlyCourseDetailAdapter(List<Object> list, Context context, CExpandableList listview) {
        this.list = list;
        this.context = context;
        activity = (NewlyCourseDetailActivity) context;
        this.listview = listview;
        // The adapter registers itself here, so child taps reach onChildClick without the caller
        // wiring it up.
        this.listview.setOnChildClickListener(this);
    }

    /**
     * One group per list element; an empty list shows nothing.
     */
    @Override
    public int getGroupCount() {
        return list.size();
    }

    /**
     * String headers have no children; ask, review and test items have exactly one (their
     * description row); chapters have one child per section. For OldMl the count is childsection's
     * size when getList_ms is non-null, otherwise 0. A ContentsBean with three sections therefore
     * expands to three rows.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int i = 0;
        Object obj = list.get(groupPosition);
        if (obj instanceof String) {
            i = 0;
        } else if (obj instanceof AskItem) {
            i = 1;
        } else if (obj instanceof ReviewsItem) {//点播
            i = 1;
        } else if (obj instanceof ContentsBean || obj instanceof FragmentNewlyCourseOrTestContents.OldMl) {
            if (obj instanceof ContentsBean) {
                ContentsBean courseSection = (ContentsBean) obj;
                if (courseSection.getSections() != null) {
                    i = courseSection.getSections().size();
                }
            } else {
                FragmentNewlyCourseOrTestContents.OldMl dir = (FragmentNewlyCourseOrTestContents.OldMl) obj;
                if (dir.getList_ms() != null) {
                    i = dir.getCourseSection().childsection.size();
                }
            }
        } else if (obj instanceof QBTestItem) {
            i = 1;
        }
        return i;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    /**
     * Returns what the child row shows: the test description, the review description, the section
     * at childPosition, the child section at childPosition, or the AskItem itself. A String group
     * returns the String, and any other type returns an empty string.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object obj = list.get(groupPosition);
        if (obj instanceof QBTestItem) {//题库
            QBTestItem qb = (QBTestItem) obj;
            obj = qb.getDesc();
        } else if (obj instanceof ReviewsItem) {
            ReviewsItem re = (ReviewsItem) obj;
            obj = re.getDescription();
        } else if (obj instanceof ContentsBean || obj instanceof FragmentNewlyCourseOrTestContents.OldMl) {
            if (obj instanceof ContentsBean) {
                ContentsBean contentsBean = (ContentsBean) obj;
                obj = contentsBean.getSections().get(childPosition);
            } else {
                FragmentNewlyCourseOrTestContents.OldMl courseDirectory = (FragmentNewlyCourseOrTestContents.OldMl) obj;
                obj = courseDirectory.getCourseSection().childsection.get(childPosition);
            }
        } else if (obj instanceof AskItem) {
            AskItem ask = (AskItem) obj;
            obj = ask;
        } else if (!(obj instanceof String)) {
            obj = "";
        }
        return obj;
    }

    /**
     * Ids are plain positions and hasStableIds is false, so the list does not keep row identity
     * across data changes.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return cGetGourpView(groupPosition, isExpanded, convertView);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return cGetChildView(groupPosition, childPosition, isLastChild, convertView);
    }

    /**
     * Inflates item_course_detail_course_child once per recycled view and caches its widgets in a
     * ViewHolderChild tag; every branch below resets each widget's visibility because a recycled
     * view may carry another type's state. The WebView is set to UTF-8 with default caching and no
     * scroll bars so HTML descriptions render inline.
     */
    private View cGetChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view) {
        Object obj = list.get(groupPosition);
        ViewHolderChild vh;
        if (view == null) {
            vh = new ViewHolderChild();
            view = View.inflate(context, R.layout.item_course_detail_course_child, null);
            vh.clickLinear = (LinearLayout) view.findViewById(R.id.clickLinear);
            vh.tv_null = (TextView) view.findViewById(R.id.tv_null);
            vh.img_round = (ImageView) view.findViewById(R.id.img_round);
            vh.tv_content = (WebView) view.findViewById(R.id.tv_content);
            vh.link_botton = (TextView) view.findViewById(R.id.link_botton);
            vh.tv_content.getSettings().setDefaultTextEncodingName("UTF-8");
            vh.tv_content.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            vh.cTextView = (CTextView) view.findViewById(R.id.cTextView);
            vh.tv_content.setVerticalScrollBarEnabled(false);
            vh.tv_content.setScrollbarFadingEnabled(false);
            vh.tv_content.setHorizontalScrollBarEnabled(false);
            view.setTag(vh);
        } else {
            vh = (ViewHolderChild) view.getTag();
        }
        // The tv_null spacer is shown only under the last child, separating one expanded group
        // from the next.
        if (isLastChild) {
            vh.tv_null.setVisibility(View.VISIBLE);
        } else {
            vh.tv_null.setVisibility(View.GONE);
        }
        // Nothing is bound for headers; getChildrenCount returns 0 for them, so this branch is not
        // expected to run.
        if (obj instanceof String) {
            // 标题分组没有子内容
        } else if (obj instanceof QBTestItem) {
            QBTestItem qb = (QBTestItem) obj;
            vh.cTextView.setVisibility(View.GONE);
            vh.img_round.setVisibility(View.GONE);
            vh.link_botton.setVisibility(View.VISIBLE);
            String str = qb.getDesc();
            if (!"".equals(str) && str != null) {
                vh.tv_content.setVisibility(View.VISIBLE);
            } else {
                vh.tv_content.setVisibility(View.GONE);
            }
            setChildConent(vh, str);
        } else if (obj instanceof ReviewsItem) {
            ReviewsItem re = (ReviewsItem) obj;
            vh.cTextView.setVisibility(View.GONE);
            vh.img_round.setVisibility(View.GONE);
            String str = re.getDescription();
            if (!"".equals(str) && str != null) {
                vh.link_botton.setVisibility(View.GONE);
                vh.tv_content.setVisibility(View.VISIBLE);
            } else {
                vh.link_botton.setVisibility(View.VISIBLE);
                vh.tv_content.setVisibility(View.GONE);
            }
            setChildConent(vh, str);
        } else if (obj instanceof ContentsBean || obj instanceof FragmentNewlyCourseOrTestContents.OldMl) {
            // Section rows render their title through cTextView and hide the WebView; an empty or
            // null title swaps in link_botton. The per-row MyChildOnCLick is needed because
            // cTextView takes the tap, so onChildClick may not see it.
            if (obj instanceof ContentsBean) {
                ContentsBean contentsBean = (ContentsBean) obj;
                vh.img_round.setVisibility(View.VISIBLE);
                vh.tv_content.setVisibility(View.GONE);
                // Reads the section at childPosition, so the index must be below
                // getSections().size(), which getChildrenCount guarantees for a ContentsBean.
                String str = contentsBean.getSections().get(childPosition).getC().getTitle();
                if (!"".equals(str) && str != null) {
                    vh.link_botton.setVisibility(View.GONE);
                    vh.cTextView.setVisibility(View.VISIBLE);
                } else {
                    vh.link_botton.setVisibility(View.VISIBLE);
                    vh.cTextView.setVisibility(View.GONE);
                }
                vh.cTextView.setTextHtml(context, str);
                vh.cTextView.setOnClickListener(new MyChildOnCLick(groupPosition, childPosition));
            } else {
                FragmentNewlyCourseOrTestContents.OldMl courseDirectory = (FragmentNewlyCourseOrTestContents.OldMl) obj;
                vh.img_round.setVisibility(View.VISIBLE);
                // Same layout rule as the ContentsBean branch, using the child section's name as
                // the HTML title.
                String str = courseDirectory.getCourseSection().childsection.get(childPosition).name;
                vh.tv_content.setVisibility(View.GONE);
                if (!"".equals(str) && str != null) {
                    vh.link_botton.setVisibility(View.GONE);
                    vh.cTextView.setVisibility(View.VISIBLE);
                } else {
                    vh.link_botton.setVisibility(View.VISIBLE);
                    vh.cTextView.setVisibility(View.GONE);
                }
                vh.cTextView.setTextHtml(context, str);
                vh.cTextView.setOnClickListener(new MyChildOnCLick(groupPosition, childPosition));
            }
        } else if (obj instanceof AskItem) {
            AskItem ask = (AskItem) obj;
            vh.img_round.setVisibility(View.GONE);
            vh.cTextView.setVisibility(View.GONE);
            String str = ask.getDescription();
            if (!"".equals(str) && str != null) {
                vh.link_botton.setVisibility(View.GONE);
                vh.tv_content.setVisibility(View.VISIBLE);
            } else {
                vh.link_botton.setVisibility(View.VISIBLE);
                vh.tv_content.setVisibility(View.GONE);
            }
            setChildConent(vh, str);
        }
        return view;
    }

    /**
     * Remembers the last loaded string in the WebView's tag and calls loadData only when the new
     * string differs, so rebinding a recycled row with the same content does not reload the page.
     * When str is null the tag stays null, so the condition holds and loadData runs on every bind.
     */
    private void setChildConent(ViewHolderChild vh, String str) {
        if ((vh.tv_content.getTag() != null && !vh.tv_content.getTag().equals(str)) || vh.tv_content.getTag() == null) {
            vh.tv_content.setTag(str);
            vh.tv_content.loadData(str, "text/html; charset=UTF-8", null);
        }
    }

    /**
     * 每个孩子selectable，onChildClick()就能被调用到
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Handles taps on chapter child rows; other group types fall through, only showing and hiding
     * the dialog. With a zero total price the course counts as free. A purchased course opens
     * either the course's detail URL in CourseNewLinkActivity or CourseContentActivity, while an
     * unpurchased one triggers the buy flow if free or a toast if paid. Returning false leaves the
     * click unconsumed.
     */
    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        createProgressDialog();
        Object obj = list.get(groupPosition);
        boolean isFree = false;
        // Exactly 0 means free; any other price, including negative, counts as paid.
        if (activity.getCourseNewlyBean().getTotalPrice() == 0) {
            // 免费
            isFree = true;
        }
        if (obj instanceof ContentsBean) {
            if (activity.getCourseNewlyBean().isHasUserPurchased()) {
                //当课程介绍中有设置第三方链接时，点击播放页，跳转到第三方页面
                if (activity.getCourseNewlyBean().isHasUserPurchased()) {
                    // A non-empty detail URL takes priority over the in-app player: the course id,
                    // name, author and purchase flag go along with the link, with pageNumber fixed
                    // at 0.
                    if (activity.getCourseNewlyBean().getDetailUrl() != null && !"".equals(activity.getCourseNewlyBean().getDetailUrl())) {
                        Intent it = new Intent(activity, CourseNewLinkActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("LinkUrl", activity.getCourseNewlyBean().getDetailUrl());
                        bundle.putInt("courseId", activity.getCourseNewlyBean().getId());
                        bundle.putString("courseName", activity.getCourseNewlyBean().getName());
                        bundle.putInt("pageNumber", 0);
                        bundle.putInt("courseAuthorId", activity.getCourseNewlyBean().getUser());
                        bundle.putBoolean("hasPurchased", activity.getCourseNewlyBean().isHasUserPurchased());
                        it.putExtras(bundle);
                        activity.startActivity(it);
                    } else {
                        // The in-app path packs its values in a nested Bundle under "Course_ID",
                        // and skipId comes from the chapter (getChapter().getI()), not from the
                        // tapped section.
                        Intent intent = new Intent(activity, CourseContentActivity.class);
                        ContentsBean bean = (ContentsBean) obj;
                        Bundle courseExtra = new Bundle();
                        courseExtra.putInt("ID", activity.getCourseNewlyBean().getId());
                        courseExtra.putString("courseName", activity.getCourseNewlyBean().getName());
                        courseExtra.putString("skipId", bean.getChapter().getI());
                        courseExtra.putInt("uid", activity.getCourseNewlyBean().getUser());
                        courseExtra.putString("linkId", activity.getCourseNewlyBean().getLinkId());
                        intent.putExtra("Course_ID", courseExtra);
                        activity.startActivity(intent);
                    }
                } else {
                    activity.clickBuy();
                }
            } else {
                if (isFree) {
                    activity.clickBuy();
                } else {
                    ToastUtil.toastShort("您还未购买该课程");
                }
            }
        } else if (obj instanceof FragmentNewlyCourseOrTestContents.OldMl) {
            // Old-style chapters use the same purchase and link rules, but skipId is the tid of
            // the tapped child section.
            FragmentNewlyCourseOrTestContents.OldMl old = (FragmentNewlyCourseOrTestContents.OldMl) obj;
            if (activity.getCourseNewlyBean().isHasUserPurchased()) {
                //当课程介绍中有设置第三方链接时，点击播放页，跳转到第三方页面
                if (activity.getCourseNewlyBean().isHasUserPurchased()) {
                    if (activity.getCourseNewlyBean().getDetailUrl() != null && !"".equals(activity.getCourseNewlyBean().getDetailUrl())) {
                        Intent it = new Intent(activity, CourseNewLinkActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("LinkUrl", activity.getCourseNewlyBean().getDetailUrl());
                        bundle.putInt("courseId", activity.getCourseNewlyBean().getId());
                        bundle.putString("courseName", activity.getCourseNewlyBean().getName());
                        bundle.putInt("pageNumber", 0);
                        bundle.putInt("courseAuthorId", activity.getCourseNewlyBean().getUser());
                        bundle.putBoolean("hasPurchased", activity.getCourseNewlyBean().isHasUserPurchased());
                        it.putExtras(bundle);
                        activity.startActivity(it);
                    } else {

                        Intent intent = new Intent(activity, CourseContentActivity.class);
                        FragmentNewlyCourseOrTestContents.OldMl bean = (FragmentNewlyCourseOrTestContents.OldMl) obj;
                        Bundle courseExtra = new Bundle();
                        courseExtra.putInt("ID", activity.getCourseNewlyBean().getId());
                        courseExtra.putString("courseName", activity.getCourseNewlyBean().getName());
                        courseExtra.putString("skipId", old.getCourseSection().childsection.get(childPosition).tid);
                        courseExtra.putInt("uid", activity.getCourseNewlyBean().getUser());
                        courseExtra.putString("linkId", activity.getCourseNewlyBean().getLinkId());
                        intent.putExtra("Course_ID", courseExtra);
                        activity.startActivity(intent);
                    }
                } else if (isFree) {
                    activity.clickBuy();
                } else {
                    ToastUtil.toastShort("您还未购买该课程");
                }
            } else {
                if (isFree) {
                    activity.clickBuy();
                } else {
                    ToastUtil.toastShort("您还未购买该课程");
                }
            }

        }
        // Dismisses the dialog this handler created at its start; the activity launches above were
        // only requested, so the dialog is visible just briefly.
        hideProgressDialog();
        return false;
    }

    /**
     * 响应点击事件
     */
    public void setOnGroupClick(int position, View view) {
        // Entry point for taps on a group row, called from MyClick with the tapped C_layuout as
        // view. The view's tag must hold the group's ViewHolderGroup for the test and review
        // paths, which cGetGourpView sets up for those two types.
        createProgressDialog();
        Object obj = list.get(position);
        boolean isFree = false;
        if (activity.getCourseNewlyBean().getTotalPrice() == 0) {
            //免费
            isFree = true;
        }
        // Ask groups open a chat only when the course is purchased and the item's type is 20,
        // using the first teacher id; other types do nothing. getTeacher() must then be non-empty.
        if (obj instanceof AskItem) {
            AskItem askItem = (AskItem) list.get(position);
            if (activity.getCourseNewlyBean().isHasUserPurchased()) {
                int uid = askItem.getTeacher()[0];
                if (askItem.getType() == 20) {
                    activity.jumpIMChat(uid);
                }
            } else {
                if (isFree) {
                    //免费的课程需要购买
                    activity.clickBuy();
                } else {
                    ToastUtil.toastShort("您还未购买该课程");
                }
            }
        } else if (obj instanceof ReviewsItem) {
            ReviewsItem item = (ReviewsItem) obj;
            if (activity.getCourseNewlyBean().isHasUserPurchased()) {
                //加入点播
                doCourseReviews(position, view);
            } else {
                if (isFree) {
                    activity.clickBuy();
                } else {
                    ToastUtil.toastShort("您还未购买该课程");
                }
            }
        } else if (obj instanceof ContentsBean) {
            Dysso sso = Dysso.createInstance(context);
            if (!sso.isSessionValid()) {
                ToastUtil.toastShort("请先登录");
                hideProgressDialog();
                return;
            }
            if (activity.getCourseNewlyBean().isHasUserPurchased()) {
                //当课程介绍中有设置第三方链接时，点击播放页，跳转到第三方页面
                if (activity.getCourseNewlyBean().getDetailUrl() != null && !"".equals(activity.getCourseNewlyBean().getDetailUrl())) {
                    Intent it = new Intent(activity, CourseNewLinkActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("LinkUrl", activity.getCourseNewlyBean().getDetailUrl());
                    bundle.putInt("courseId", activity.getCourseNewlyBean().getId());
                    bundle.putString("courseName", activity.getCourseNewlyBean().getName());
                    bundle.putInt("pageNumber", 0);
                    bundle.putInt("courseAuthorId", activity.getCourseNewlyBean().getUser());
                    bundle.putBoolean("hasPurchased", activity.getCourseNewlyBean().isHasUserPurchased());
                    it.putExtras(bundle);
                    activity.startActivity(it);
                } else {
                    Intent intent = new Intent(activity, CourseContentActivity.class);
                    ContentsBean bean = (ContentsBean) obj;
                    Bundle courseExtra = new Bundle();
                    courseExtra.putInt("ID", activity.getCourseNewlyBean().getId());
                    courseExtra.putString("courseName", activity.getCourseNewlyBean().getName());
                    courseExtra.putString("skipId", bean.getChapter().getI());
                    courseExtra.putInt("uid", activity.getCourseNewlyBean().getUser());
                    courseExtra.putString("linkId", activity.getCourseNewlyBean().getLinkId());
                    intent.putExtra("Course_ID", courseExtra);
                    activity.startActivity(intent);
                }
            } else {
                activity.clickBuy();
            }

        } else if (obj instanceof QBTestItem) {
            if (activity.getCourseNewlyBean().isHasUserPurchased()) {
                doPaperTest(position, view);
            } else {
                activity.clickBuy();
                QBTestItem qbTestItem = (QBTestItem) list.get(position);
                activity.askItem = qbTestItem;
            }
        } else if (obj instanceof FragmentNewlyCourseOrTestContents.OldMl) {
            if (activity.getCourseNewlyBean().isHasUserPurchased()) {
                //当课程介绍中有设置第三方链接时，点击播放页，跳转到第三方页面
                if (activity.getCourseNewlyBean().getDetailUrl() != null && !"".equals(activity.getCourseNewlyBean().getDetailUrl())) {
                    Intent it = new Intent(activity, CourseNewLinkActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("LinkUrl", activity.getCourseNewlyBean().getDetailUrl());
                    bundle.putInt("courseId", activity.getCourseNewlyBean().getId());
                    bundle.putString("courseName", activity.getCourseNewlyBean().getName());
                    bundle.putInt("pageNumber", 0);
                    bundle.putInt("courseAuthorId", activity.getCourseNewlyBean().getUser());
                    bundle.putBoolean("hasPurchased", activity.getCourseNewlyBean().isHasUserPurchased());
                    it.putExtras(bundle);
                    activity.startActivity(it);
                } else {
                    Intent intent = new Intent(activity, CourseContentActivity.class);
                    FragmentNewlyCourseOrTestContents.OldMl bean = (FragmentNewlyCourseOrTestContents.OldMl) obj;
                    Bundle courseExtra = new Bundle();
                    courseExtra.putInt("ID", activity.getCourseNewlyBean().getId());
                    courseExtra.putString("courseName", activity.getCourseNewlyBean().getName());
                    courseExtra.putString("skipId", bean.getCourseSection().tid);
                    courseExtra.putInt("uid", activity.getCourseNewlyBean().getUser());
                    courseExtra.putString("linkId", activity.getCourseNewlyBean().getLinkId());
                    intent.putExtra("Course_ID", courseExtra);
                    activity.startActivity(intent);
                }
            } else {
                if (isFree) {
                    activity.clickBuy();
                } else {
                    ToastUtil.toastShort("您还未购买该课程");
                }
            }
        }
        hideProgressDialog();
    }

    /**
     * 开始参加题库考试
     */
    private void doPaperTest(final int position, final View view) {
        // Any exception, such as malformed ext JSON or a view without a ViewHolderGroup tag, is
        // caught and printed, so the tap then silently does nothing.
        try {
            QBTestItem qbTestItem = (QBTestItem) list.get(position);
            if (qbTestItem != null) {
                Gson gson = new Gson();
                // ext is a JSON string parsed into QBTestExtra; its begin value is compared with
                // System.currentTimeMillis, so it is read as epoch milliseconds.
                QBTestItem.QBTestExtra extra = gson.fromJson(qbTestItem.getExt(), QBTestItem.QBTestExtra.class);
                long beginTime = extra.getBegin();
                // The course author may not sit the course's own tests; this check runs before the
                // start-time check.
                if (activity.getCourseNewlyBean().getUser() == Dysso.getUid()) {
                    ToastUtil.toastShort("不允许参加自己的题库！");
                    return;
                }
                if (beginTime > System.currentTimeMillis()) {
                    Tools.toastShort(activity, activity.getString(R.string.toast_course_paper_no_start));
                } else {
                    ViewHolderGroup vh = (ViewHolderGroup) view.getTag();
                    // A visible progress bar marks a launch already in progress, so repeat taps
                    // are ignored until cGetGourpView rebinds the row and hides the bar again. The
                    // bar itself appears only one second after the tap, through the Handler.
                    if (vh.probar.getVisibility() != View.VISIBLE) {
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                vh.probar.setVisibility(View.VISIBLE);
                            }
                        }, 1000);
                        // A paper awaiting grading opens RemarkingActivity with its submit time;
                        // otherwise EbsMainActivity opens with the paper, bank and p2b ids and the
                        // status. Both use request code LOAD_TEST so the activity can reload the
                        // tests on return.
                        if ("REMARKING".equals(qbTestItem.getA_status())) {
                            // 等待批改
                            Intent intent = new Intent();
                            intent.setClass(activity, RemarkingActivity.class);
                            intent.putExtra("submitTime", qbTestItem.getSubmitTime());
                            intent.putExtra("paperTitle", Paper.paperTitle);
                            activity.startActivityForResult(intent, NewlyCourseDetailActivity.LOAD_TEST);

                        } else {
                            Bundle bundle = new Bundle();
                            Intent intent = new Intent();
                            intent.setClass(activity, EbsMainActivity.class);
                            bundle.putInt("paperId", qbTestItem.getId());
                            bundle.putInt("bankId", qbTestItem.getBankId());
                            bundle.putString("status", qbTestItem.getA_status());
                            bundle.putInt("p2bId", qbTestItem.getP2bId());
                            // answerIds is a comma list and the last entry becomes aid: for
                            // "3,7,12" the split gives three parts and aid is 12. A non-numeric
                            // last entry throws NumberFormatException, which the outer catch
                            // absorbs.
                            if (!qbTestItem.getAnswerIds().equals("")) {
                                String[] a = qbTestItem.getAnswerIds().split(",");
                                bundle.putInt("aid", Integer.parseInt(a[qbTestItem.getAnswerIds().split(",").length - 1]));
                            }
                            intent.putExtras(bundle);
                            activity.startActivityForResult(intent, NewlyCourseDetailActivity.LOAD_TEST);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pairs a child holder with text; nothing shown here reads or writes it.
     */
    class TextHolder {
        ViewHolderChild vh;
        CharSequence test;
    }

    /**
     * Binds a group row from a cached ViewHolderGroup. Because rows are recycled, each branch sets
     * the visibility of nearly every widget and re-attaches click listeners that capture this
     * position and the current expanded state.
     */
    private View cGetGourpView(int position, boolean isExpanded, View view) {
        ViewHolderGroup vh;
        if (view == null) {
            vh = new ViewHolderGroup();
            view = View.inflate(context, R.layout.item_course_detail_course_group, null);
            vh.probar = (ProgressBar) view.findViewById(R.id.probar);
            vh.tv_status = (TextView) view.findViewById(R.id.tv_status);
            vh.tv_link_botton_2 = (TextView) view.findViewById(R.id.tv_link_botton_2);
            vh.C_layuout = (LinearLayout) view.findViewById(R.id.C_layuout);
            vh.group_tv_null = (TextView) view.findViewById(R.id.top_null);
            vh.centent_link = (TextView) view.findViewById(R.id.centent_link);
            vh.color_piece = (TextView) view.findViewById(R.id.color_piece);
            vh.img_down_up = (ImageView) view.findViewById(R.id.img_down_up);
            vh.img_true = (ImageView) view.findViewById(R.id.img_true);
            vh.img_virtual = (ImageView) view.findViewById(R.id.img_virtual);
            vh.lineat_layout_tine = (LinearLayout) view.findViewById(R.id.lineat_layout_tine);
            vh.tv_titile = (TextView) view.findViewById(R.id.tv_titile);
            vh.tv_stop_time = (TextView) view.findViewById(R.id.stop_time);
            vh.linear_layout_type = (LinearLayout) view.findViewById(R.id.linear_layout_type);
            vh.tv_type = (TextView) view.findViewById(R.id.tv_type);
            vh.point_layout = (LinearLayout) view.findViewById(R.id.point_layout);
            vh.teach_name_layout = (LinearLayout) view.findViewById(R.id.teach_name_layout);
            vh.tv_time = (TextView) view.findViewById(R.id.tv_time);
            vh.img_teach = (ImageView) view.findViewById(R.id.image_teach);
            vh.tv_link_botton = (TextView) view.findViewById(R.id.tv_link_botton);
            vh.position = position;
            view.setTag(vh);
        } else {
            vh = (ViewHolderGroup) view.getTag();
            vh.position = position;
        }
        // Reset to zero margins on every bind because the test branch below adds a 10px left
        // margin, which would otherwise stay on a recycled row bound to another type.
        LinearLayout.LayoutParams par = (LinearLayout.LayoutParams) vh.C_layuout.getLayoutParams();
        par.setMargins(0, 0, 0, 0);
        vh.C_layuout.setLayoutParams(par);
        if (isExpanded) {
            vh.img_down_up.setImageResource(R.drawable.course_jiantou_up);
        } else {
            vh.img_down_up.setImageResource(R.drawable.course_jiantou_down);
        }
        Object obj = list.get(position);
        // String elements are section headers: only the type label and tv_link_botton show. The
        // coloured piece and top spacer are hidden for "目录" or the first row, so the first header
        // sits flush with the top.
        if (obj instanceof String) {
            vh.tv_time.setVisibility(View.GONE);
            vh.linear_layout_type.setVisibility(View.VISIBLE);
            String str = (String) list.get(position);
            if (str.equals("目录") || position == 0) {
                vh.color_piece.setVisibility(View.GONE);
                vh.group_tv_null.setVisibility(View.GONE);
            } else {
                vh.color_piece.setVisibility(View.VISIBLE);
                vh.group_tv_null.setVisibility(View.VISIBLE);
            }
            vh.probar.setVisibility(View.GONE);
            vh.tv_status.setVisibility(View.GONE);
            vh.tv_type.setVisibility(View.VISIBLE);
            vh.tv_type.setText(str);
            vh.point_layout.setVisibility(View.GONE);
            vh.tv_titile.setVisibility(View.GONE);
            vh.img_down_up.setVisibility(View.GONE);
            vh.lineat_layout_tine.setVisibility(View.GONE);
            vh.tv_stop_time.setVisibility(View.GONE);
            vh.img_true.setVisibility(View.GONE);
            vh.img_virtual.setVisibility(View.GONE);
            vh.teach_name_layout.setVisibility(View.GONE);
            vh.img_teach.setVisibility(View.GONE);
            vh.centent_link.setVisibility(View.GONE);
            vh.tv_link_botton.setVisibility(View.VISIBLE);
            vh.tv_link_botton_2.setVisibility(View.GONE);
        } else if (obj instanceof QBTestItem) {
            QBTestItem qb = (QBTestItem) obj;
            vh.probar.setVisibility(View.GONE);
            vh.linear_layout_type.setVisibility(View.GONE);
            vh.tv_type.setVisibility(View.GONE);
            vh.point_layout.setVisibility(View.GONE);
            vh.img_true.setVisibility(View.GONE);
            vh.img_virtual.setVisibility(View.GONE);
            vh.tv_titile.setVisibility(View.VISIBLE);
            vh.lineat_layout_tine.setVisibility(View.VISIBLE);
            vh.tv_stop_time.setVisibility(View.GONE);
            vh.teach_name_layout.setVisibility(View.GONE);
            vh.img_down_up.setVisibility(View.VISIBLE);
            vh.img_teach.setVisibility(View.GONE);
            vh.tv_time.setVisibility(View.VISIBLE);
            vh.tv_titile.setText(qb.getName());
            vh.tv_time.setText(qb.getTime());
            vh.color_piece.setVisibility(View.GONE);
            vh.centent_link.setVisibility(View.GONE);
            vh.tv_link_botton_2.setVisibility(View.GONE);
            vh.tv_link_botton.setVisibility(View.GONE);
            vh.group_tv_null.setVisibility(View.GONE);
            String status = qb.getA_status();
            if ("REMARKING".equals(status)) {
                vh.tv_status.setVisibility(View.VISIBLE);
                vh.tv_status.setText("等待批改");
            } else {
                vh.tv_status.setVisibility(View.GONE);
            }
            vh.C_layuout.setOnClickListener(new MyClick(position, isExpanded));
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) vh.C_layuout.getLayoutParams();
            p.setMargins(10, 0, 0, 0);
            vh.C_layuout.setLayoutParams(p);
            vh.C_layuout.setTag(vh);
        } else if (obj instanceof ReviewsItem) {
            ReviewsItem re = (ReviewsItem) obj;
            vh.probar.setVisibility(View.GONE);
            vh.linear_layout_type.setVisibility(View.GONE);
            vh.tv_type.setVisibility(View.GONE);
            vh.point_layout.setVisibility(View.VISIBLE);
            vh.img_true.setVisibility(View.VISIBLE);
            vh.img_virtual.setVisibility(View.GONE);
            vh.tv_titile.setVisibility(View.VISIBLE);
            vh.lineat_layout_tine.setVisibility(View.VISIBLE);
            vh.tv_stop_time.setVisibility(View.GONE);
            vh.teach_name_layout.setVisibility(View.GONE);
            vh.img_down_up.setVisibility(View.VISIBLE);
            vh.img_teach.setVisibility(View.GONE);
            vh.tv_titile.setText(re.getName());
            vh.tv_time.setText(re.getTime());
            vh.color_piece.setVisibility(View.GONE);
            vh.centent_link.setVisibility(View.GONE);
            vh.group_tv_null.setVisibility(View.GONE);
            vh.tv_link_botton.setVisibility(View.GONE);
            vh.tv_link_botton_2.setVisibility(View.GONE);
            // The first time group entry is "start,stop", and only the part before the first space
            // of each half is shown: "A B,C D" becomes "时间：A~C". An entry without a comma throws
            // inside the try, so the time text keeps whatever was set just above.
            try {
                if (re.getTimeGroup() != null && re.getTimeGroup().size() != 0) {
                    String sTime = re.getTimeGroup().get(0);
                    String[] arr = sTime.split(",");
                    String startTime = arr[0];
                    String stopTime = arr[1];
                    vh.tv_time.setText("时间：" + startTime.split(" ")[0] + "~" + stopTime.split(" ")[0]);
                } else {
                    vh.tv_time.setText("时间：");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A missing record leaves status empty, so no badge; getExtra() itself is assumed
            // non-null here.
            String status = "";
            if (re.getExtra().getRecord() != null) {
                status = re.getExtra().getRecord().getA_status();
            }
            if ("REMARKING".equals(status)) {
                vh.tv_status.setVisibility(View.VISIBLE);
                vh.tv_status.setText("等待批改");
            } else {
                vh.tv_status.setVisibility(View.GONE);
            }
            vh.C_layuout.setOnClickListener(new MyClick(position, isExpanded));
            vh.C_layuout.setTag(vh);
        } else if (obj instanceof ContentsBean || obj instanceof FragmentNewlyCourseOrTestContents.OldMl) {
            vh.probar.setVisibility(View.GONE);
            vh.tv_status.setVisibility(View.GONE);
            vh.linear_layout_type.setVisibility(View.GONE);
            vh.tv_type.setVisibility(View.GONE);
            vh.point_layout.setVisibility(View.VISIBLE);
            vh.img_true.setVisibility(View.VISIBLE);
            vh.img_virtual.setVisibility(View.GONE);
            vh.tv_titile.setVisibility(View.VISIBLE);
            vh.lineat_layout_tine.setVisibility(View.GONE);
            vh.tv_stop_time.setVisibility(View.GONE);
            vh.teach_name_layout.setVisibility(View.GONE);
            vh.img_down_up.setVisibility(View.VISIBLE);
            vh.img_teach.setVisibility(View.GONE);
            vh.color_piece.setVisibility(View.GONE);
            vh.centent_link.setVisibility(View.GONE);
            vh.group_tv_null.setVisibility(View.GONE);
            vh.tv_link_botton.setVisibility(View.GONE);
            vh.tv_link_botton_2.setVisibility(View.VISIBLE);
            if (obj instanceof ContentsBean) {
                String str = ((ContentsBean) obj).getChapter().getC().getTitle();
                if ("defaultContent".equals(str)) {
                    str = "引言";
                }
                vh.tv_titile.setText(str);
                vh.C_layuout.setOnClickListener(new MyClick(position, isExpanded));
            } else {
                String str = ((FragmentNewlyCourseOrTestContents.OldMl) obj).getCourseSection().name;
                if ("defaultContent".equals(str)) {
                    str = "引言";
                }
                vh.tv_titile.setText(str);
                vh.C_layuout.setOnClickListener(new MyClick(position, isExpanded));
            }
        } else if (obj instanceof AskItem) {
            vh.probar.setVisibility(View.GONE);
            vh.tv_status.setVisibility(View.GONE);
            vh.linear_layout_type.setVisibility(View.GONE);
            AskItem ask = (AskItem) obj;
            vh.tv_type.setVisibility(View.GONE);
            vh.point_layout.setVisibility(View.VISIBLE);
            vh.img_true.setVisibility(View.VISIBLE);
            vh.img_virtual.setVisibility(View.GONE);
            vh.tv_titile.setVisibility(View.VISIBLE);
            vh.lineat_layout_tine.setVisibility(View.VISIBLE);
            vh.tv_stop_time.setVisibility(View.VISIBLE);
            vh.teach_name_layout.setVisibility(View.VISIBLE);
            vh.img_down_up.setVisibility(View.VISIBLE);
            vh.img_teach.setVisibility(View.VISIBLE);
            vh.color_piece.setVisibility(View.GONE);
            vh.centent_link.setVisibility(View.GONE);
            vh.group_tv_null.setVisibility(View.GONE);
            vh.tv_link_botton.setVisibility(View.GONE);
            vh.tv_time.setVisibility(View.VISIBLE);
            // A timeGroup entry holds "d1,d2 h1,h2": with "X,Y P,Q" the texts become "时间：X~Y" and
            // "每天 晚上 P-Q". No entries means "无期限".
            if (ask.getTimeGroup() == null || ask.getTimeGroup().length == 0) {
                vh.tv_stop_time.setText("无期限");
                vh.tv_time.setText("时间：");
            } else {
                String sTime = ask.getTimeGroup()[0];
                String[] arr = sTime.split(" ");
                String[] narr = arr[0].split(",");
                vh.tv_time.setText("时间：" + narr[0] + "~" + narr[1]);
                String[] farr = arr[1].split(",");
                vh.tv_stop_time.setText("每天 晚上 " + farr[0] + "-" + farr[1]);
            }
            String titile = ask.getName();
            if (titile != null && !"".equals(titile)) {
                vh.tv_link_botton_2.setVisibility(View.GONE);
            } else {
                vh.tv_link_botton_2.setVisibility(View.VISIBLE);
            }
            vh.tv_titile.setText(ask.getName());
            // The names are rebuilt from scratch on each bind, so a recycled row does not keep
            // names from its previous item.
            vh.teach_name_layout.removeAllViews();
            String[] teachArr = ask.getTeacherName();
            int count = 0;
            // 最多显示 4 个老师名字
            for (int i = 0; i < teachArr.length; i++) {
                TextView tv = new TextView(context);
                tv.setText(teachArr[i]);
                tv.setTextColor(context.getResources().getColor(R.color.item_text_color));
                LinearLayout.LayoutParams s = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                s.setMargins(0, 0, 10, 0);
                tv.setLayoutParams(s);
                count++;
                vh.teach_name_layout.addView(tv);
                if (count == 4) {
                    break;
                }
            }
            vh.C_layuout.setOnClickListener(new MyClick(position, isExpanded));
        }
        // Every group type, headers included, gets an arrow listener; MyClick tells the arrow from
        // C_layuout by view id.
        vh.img_down_up.setOnClickListener(new MyClick(position, isExpanded));
        return view;
    }

    /**
     * Checks the review's time window, then opens its paper for answering or waiting. Exceptions,
     * including a malformed time string, are caught and printed, so the tap ends quietly.
     */
    private void doCourseReviews(final int position, final View view) {
        try {
            Object obj = list.get(position);
            ReviewsItem reviewsItem = (ReviewsItem) obj;
            String[] timeArray = null;
            if (reviewsItem.getTimeGroup() != null && reviewsItem.getTimeGroup().size() > 0) {
                timeArray = reviewsItem.getTimeGroup().get(0).split(",");
            }
            // The window applies only when the first entry splits into at least two parts; before
            // the start time or after the end time a toast is shown and nothing opens. Without
            // time data the window is not checked.
            if (timeArray != null && timeArray.length > 1) {
                if (System.currentTimeMillis() < com.dy.rcp.util.Tools.formatString2Long(timeArray[0])) {
                    com.dy.rcp.util.Tools.toastShort(activity, activity.getString(R.string.toast_course_paper_no_start));
                    return;
                } else if (System.currentTimeMillis() > com.dy.rcp.util.Tools.formatString2Long(timeArray[1])) {
                    com.dy.rcp.util.Tools.toastShort(activity, activity.getString(R.string.toast_course_paper_end));
                    return;
                }
            }
            // A review without a record has no paper to open, so only a toast is shown.
            if (reviewsItem.getExtra().getRecord() == null) {
                com.dy.rcp.util.Tools.toastShort(activity, activity.getString(R.string.toast_course_reviews_empty_paper));
            } else {
                ViewHolderGroup vh = (ViewHolderGroup) view.getTag();
                // Same guard as doPaperTest: the progress bar, shown one second later, blocks
                // repeat launches until the row is rebound. The results use LOAD_PC so the
                // activity reloads the review data.
                if (vh.probar.getVisibility() != View.VISIBLE) {
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            vh.probar.setVisibility(View.VISIBLE);
                        }
                    }, 1000);

                    if (reviewsItem.getExtra().getRecord().getA_status().equals("REMARKING")) {
                        // 等待批改
                        Intent intent = new Intent();
                        intent.setClass(activity, RemarkingActivity.class);
                        intent.putExtra("submitTime", reviewsItem.getExtra().getRecord().getSubmitTime());
                        intent.putExtra("paperTitle", Paper.paperTitle);
                        activity.startActivityForResult(intent, NewlyCourseDetailActivity.LOAD_PC);
                    } else {
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent();
                        intent.setClass(activity, EbsMainActivity.class);
                        bundle.putInt("paperId", reviewsItem.getExtra().getRecord().getId());
                        bundle.putInt("bankId", reviewsItem.getExtra().getRecord().getBankId());
                        bundle.putInt("p2bId", reviewsItem.getExtra().getRecord().getP2bId());
                        bundle.putString("status", reviewsItem.getExtra().getRecord().getA_status());
                        bundle.putString("submitTime", reviewsItem.getExtra().getRecord().getSubmitTime());

                        // aid is the last comma-separated answer id, as in doPaperTest: for "5,9"
                        // it is 9.
                        String ansId = reviewsItem.getExtra().getRecord().getAnswerIds();

                        if (!ansId.equals("")) {
                            String[] a = ansId.split(",");
                            bundle.putInt("aid", Integer.parseInt(a[ansId.split(",").length - 1]));
                        }
                        intent.putExtras(bundle);
                        activity.startActivityForResult(intent, NewlyCourseDetailActivity.LOAD_PC);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Child row widgets cached in the row view's tag by cGetChildView.
     */
    class ViewHolderChild {
        TextView tv_null;
        ImageView img_round;
        WebView tv_content;
        LinearLayout clickLinear;
        TextView link_botton;
        CTextView cTextView;
    }

    /**
     * Group row widgets cached by cGetGourpView; the same holder is also put on C_layuout for test
     * and review rows so click handlers can reach the progress bar.
     */
    class ViewHolderGroup {
        TextView color_piece;
        ImageView img_teach;
        LinearLayout C_layuout;
        /**
         * Refreshed on every bind, so it holds the group position the row currently shows.
         */
        int position;
        TextView group_tv_null;
        TextView tv_link_botton;
        ProgressBar probar;
        ImageView img_down_up;
        TextView centent_link;
        TextView tv_status;
        TextView tv_time;
        TextView tv_type;
        LinearLayout point_layout;
        LinearLayout teach_name_layout;
        LinearLayout lineat_layout_tine;
        LinearLayout linear_layout_type;
        ImageView img_true;
        ImageView img_virtual;
        TextView tv_stop_time;
        TextView tv_titile;
        TextView tv_link_botton_2;
    }

    /**
     * Click listener for a child's cTextView; it repeats onChildClick's purchase and navigation
     * rules using the group and child positions captured at bind time.
     */
    class MyChildOnCLick implements View.OnClickListener {
        private int position;
        private int childPosition;

        public MyChildOnCLick(int position, int childPosition) {
            this.position = position;
            this.childPosition = childPosition;
        }

        @Override
        public void onClick(View v) {
            createProgressDialog();
            Object obj = list.get(position);
            boolean isFree = false;
            if (activity.getCourseNewlyBean().getTotalPrice() == 0) {
                // 免费
                isFree = true;
            }
            // Chapter rows: purchased courses go to the detail link when one is set, otherwise to
            // CourseContentActivity at the chapter's id. Unpurchased ones buy if free or toast if
            // paid.
            if (obj instanceof ContentsBean) {
                if (activity.getCourseNewlyBean().isHasUserPurchased()) {
                    //当课程介绍中有设置第三方链接时，点击播放页，跳转到第三方页面
                    if (activity.getCourseNewlyBean().isHasUserPurchased()) {
                        if (activity.getCourseNewlyBean().getDetailUrl() != null && !"".equals(activity.getCourseNewlyBean().getDetailUrl())) {
                            Intent it = new Intent(activity, CourseNewLinkActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("LinkUrl", activity.getCourseNewlyBean().getDetailUrl());
                            bundle.putInt("courseId", activity.getCourseNewlyBean().getId());
                            bundle.putString("courseName", activity.getCourseNewlyBean().getName());
                            bundle.putInt("pageNumber", 0);
                            bundle.putInt("courseAuthorId", activity.getCourseNewlyBean().getUser());
                            bundle.putBoolean("hasPurchased", activity.getCourseNewlyBean().isHasUserPurchased());
                            it.putExtras(bundle);
                            activity.startActivity(it);
                        } else {
                            Intent intent = new Intent(activity, CourseContentActivity.class);
                            ContentsBean bean = (ContentsBean) obj;
                            Bundle courseExtra = new Bundle();
                            courseExtra.putInt("ID", activity.getCourseNewlyBean().getId());
                            courseExtra.putString("courseName", activity.getCourseNewlyBean().getName());
                            courseExtra.putString("skipId", bean.getChapter().getI());
                            courseExtra.putInt("uid", activity.getCourseNewlyBean().getUser());
                            courseExtra.putString("linkId", activity.getCourseNewlyBean().getLinkId());
                            intent.putExtra("Course_ID", courseExtra);
                            activity.startActivity(intent);
                        }
                    } else {
                        activity.clickBuy();
                    }
                } else {
                    if (isFree) {
                        activity.clickBuy();
                    } else {
                        ToastUtil.toastShort("您还未购买该课程");
                    }
                }
            } else if (obj instanceof FragmentNewlyCourseOrTestContents.OldMl) {
                FragmentNewlyCourseOrTestContents.OldMl old = (FragmentNewlyCourseOrTestContents.OldMl) obj;
                if (activity.getCourseNewlyBean().isHasUserPurchased()) {
                    //当课程介绍中有设置第三方链接时，点击播放页，跳转到第三方页面
                    if (activity.getCourseNewlyBean().isHasUserPurchased()) {
                        if (activity.getCourseNewlyBean().getDetailUrl() != null && !"".equals(activity.getCourseNewlyBean().getDetailUrl())) {
                            Intent it = new Intent(activity, CourseNewLinkActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("LinkUrl", activity.getCourseNewlyBean().getDetailUrl());
                            bundle.putInt("courseId", activity.getCourseNewlyBean().getId());
                            bundle.putString("courseName", activity.getCourseNewlyBean().getName());
                            bundle.putInt("pageNumber", 0);
                            bundle.putInt("courseAuthorId", activity.getCourseNewlyBean().getUser());
                            bundle.putBoolean("hasPurchased", activity.getCourseNewlyBean().isHasUserPurchased());
                            it.putExtras(bundle);
                            activity.startActivity(it);
                        } else {
                            Intent intent = new Intent(activity, CourseContentActivity.class);
                            FragmentNewlyCourseOrTestContents.OldMl bean = (FragmentNewlyCourseOrTestContents.OldMl) obj;
                            Bundle courseExtra = new Bundle();
                            courseExtra.putInt("ID", activity.getCourseNewlyBean().getId());
                            courseExtra.putString("courseName", activity.getCourseNewlyBean().getName());
                            courseExtra.putString("skipId", old.getCourseSection().childsection.get(childPosition).tid);
                            courseExtra.putInt("uid", activity.getCourseNewlyBean().getUser());
                            courseExtra.putString("linkId", activity.getCourseNewlyBean().getLinkId());
                            intent.putExtra("Course_ID", courseExtra);
                            activity.startActivity(intent);
                        }
                    } else if (isFree) {
                        activity.clickBuy();
                    } else {
                        ToastUtil.toastShort("您还未购买该课程");
                    }
                } else {
                    if (isFree) {
                        activity.clickBuy();
                    } else {
                        ToastUtil.toastShort("您还未购买该课程");
                    }
                }
            }
            hideProgressDialog();
        }
    }

    /**
     * Captures the group position and expanded state at bind time; both go stale once the group is
     * toggled until the row is rebound, which the notifyDataSetChanged call below forces.
     */
    private class MyClick implements View.OnClickListener {
        private boolean isEX;
        private int position;

        public MyClick(int position, boolean isEx) {
            this.position = position;
            this.isEX = isEx;
        }

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            // The arrow toggles based on the state captured at bind time, and notifyDataSetChanged
            // makes getGroupView rebind with the new state and fresh listeners.
            if (viewId == R.id.img_down_up) {
                if (isEX) {
                    listview.collapseGroup(position);
                } else {
                    listview.expandGroup(position);
                }
                notifyDataSetChanged();
            } else if (viewId == R.id.C_layuout) {
                setOnGroupClick(position, view);
            }
        }
    }

    /**
     * 创建进度框
     */
    private void createProgressDialog() {
        // A new dialog is made on every call and replaces the field, so only the latest one can
        // later be dismissed through it.
        loadingDialog = new LoadingDialog(activity, "加载中，请稍候... ");
        loadingDialog.show();
    }

    /**
     * 隐藏进度框
     */
    private void hideProgressDialog() {
        // Dismisses only if a dialog exists and is still showing, so calling this twice is
        // harmless.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Chat starter that links the chat callback to this adapter's loading dialog and to the SSO
     * login flow.
     */
    class MslChatAtyStarterWithCheckLogin extends MslChatAtyStarter {

        public MslChatAtyStarterWithCheckLogin(Context ctx) {
            super(ctx);
        }

        public MslChatAtyStarterWithCheckLogin(Context ctx, boolean isHide,
                                               String color) {
            super(ctx, isHide, color);
        }

        /**
         * The base onDone runs only while the loading dialog is showing, after which the dialog is
         * closed. A return code of 301 prompts a new SSO login with empty callbacks, and any other
         * non-zero code shows a failure toast; 0 shows nothing extra.
         */
        @Override
        public void onDone(int returnCode, Object data) {
            if (loadingDialog.isShowing()) {
                super.onDone(returnCode, data);
                hideProgressDialog();
            }
            if (returnCode == 301) {
                ToastUtil.toastShort("请重新登录！");
                Dysso sso = Dysso.createInstance(activity);
                sso.login(activity, new SSOListener() {

                    @Override
                    public void onComplete(SSOHTTP data) {

                    }

                    @Override
                    public void onCancel() {
                    }

                });
            } else if (returnCode != 0) {
                ToastUtil.toastShort("获取用户信息失败");
            }
        }
    }
}
