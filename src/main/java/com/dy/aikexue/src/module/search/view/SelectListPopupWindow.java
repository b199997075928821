/*
 * A full-screen selection popup that runs in one of two modes, chosen by constructor. Sort mode
 * hides the left list and shows five fixed sort labels; a tap reports the label with its code and
 * closes the window. Tag mode fetches categories, lists category names on the left and the
 * selected category's tags on the right, and reports a tapped tag through OnTagsSelected. In both
 * modes a tap on the content root or hideLayout closes the window, and initPopWindow runs after
 * initView because it uses the inflated views.
 */
package com.dy.aikexue.src.module.search.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.aldeza.util.ScreenUtil;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.bean.GetCategoriesBean;
import com.dy.aikexue.csdk.util.SnackbarUtil;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.search.adapter.SelectListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectListPopupWindow extends PopupWindow {

    /**
     * Picks the window mode and is also passed to SelectListAdapter; in tag mode the right adapter
     * gets TYPE_ONE_LIST and the left gets TYPE_TWO_LIST.
     */
    private static final int TYPE_ONE_LIST = 20;
    private static final int TYPE_TWO_LIST = 10;
    /**
     * Sent to OnTagsSelected in place of the displayed FIRST_TAG_NAME_IN_ALL_TAGS_SHOW label, so
     * listeners can recognise the aggregate choice by this public value.
     */
    public static final String FIRST_TAG_NAME_IN_ALL_TAGS_MARK = "DYDY全IT部DAYANG";
    private static final String FIRST_TAG_NAME_IN_ALL_TAGS_SHOW = "全部";
    private OnTagsSelected mOnTagsSelected = null ;
    private OnSortTypeSelected mOnSortTypeSelected = null ;
    private Context mContext;
    private View mContentView;
    private ListView mLeftListView;
    private ListView mRightListView;
    /**
     * Left list data; index 0 is the aggregate entry added in setData.
     */
    private List<String> mCategoriesNames;
    /**
     * Right list data in tag mode; the right adapter holds this very list, so it is only changed
     * in place through setCategoriesTagsList.
     */
    private List<String> mCategoriesTags;

    private SelectListAdapter mAdapterLeft;
    private SelectListAdapter mAdapterRight;

    private HttpDataGet<GetCategoriesBean> mDataGet ;
    private View mHideLayout ;
    private int mPopupWindowType = TYPE_TWO_LIST ;
    /**
     * Maps each category name to its tags, and the aggregate name to the combined list.
     */
    private Map<String, List<String>> mCategoriesMap;

    private List<String> mSortTypeList;
    /**
     * Codes paired with mSortTypeList by index, so both lists must keep the same length and order.
     */
    private List<String> mSortTypeNumberList;

    /**
     * The int parameter is never read; it only gives this sort-mode constructor a different
     * signature from the tag-mode one. No request is made here.
     */
    public SelectListPopupWindow(Context context, OnSortTypeSelected onSortTypeSelected,int unused){
        mContext = context ;
        mOnSortTypeSelected = onSortTypeSelected ;
        mPopupWindowType = TYPE_ONE_LIST ;
        initView();
        mLeftListView.setVisibility(View.GONE);
        initSortWindowVar();
        initPopWindow();
        mHideLayout.setOnClickListener(new OnClickHide());
        mContentView.setOnClickListener(new OnClickHide());
    }

    /**
     * The category request starts in initVar, so both lists stay empty until the response arrives.
     */
    public SelectListPopupWindow(Context context, OnTagsSelected onTagsSelected){
        mContext = context ;
        mOnTagsSelected = onTagsSelected ;
        mPopupWindowType = TYPE_TWO_LIST ;
        initView();
        initVar();
        initListener();
        initPopWindow();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.rcp_popup_select_list,null,false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenHeight(mContext));
        mContentView.setLayoutParams(params);

        mLeftListView = (ListView) mContentView.findViewById(R.id.lv_left);
        mRightListView = (ListView) mContentView.findViewById(R.id.lv_right);

        mHideLayout = mContentView.findViewById(R.id.hideLayout);

    }

    private void initVar() {
        mCategoriesTags = new ArrayList<>();
        mCategoriesNames = new ArrayList<>();
        mCategoriesMap = new HashMap<>();

        mAdapterRight = new SelectListAdapter(mContext,mCategoriesTags,TYPE_ONE_LIST);
        mRightListView.setAdapter(mAdapterRight);
        mAdapterLeft = new SelectListAdapter(mContext,mCategoriesNames,TYPE_TWO_LIST);
        mLeftListView.setAdapter(mAdapterLeft);

        mDataGet = AKXApiServer.api().getCategories();
        mDataGet.register(new Obs());
        mDataGet.execute();
    }

    private void initSortWindowVar() {
        initSortTypeData();

        // In sort mode the right adapter is built over the sort labels, while mAdapterLeft and the
        // category fields stay null.
        mAdapterRight = new SelectListAdapter(mContext,mSortTypeList,TYPE_ONE_LIST,1);
        mRightListView.setAdapter(mAdapterRight);
        mRightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping position 3, for example, reports mSortTypeList.get(3) together with
                // index 3 of mSortTypeNumberList.
                mAdapterRight.setItemSelect(position);
                if(mOnSortTypeSelected!=null){
                    mOnSortTypeSelected.onSortTypeSelected(mSortTypeList.get(position),mSortTypeNumberList.get(position));
                }
                dismissPopupWindow();
            }
        });
    }

    private void initSortTypeData(){
        mSortTypeList = new ArrayList<>();
        mSortTypeList.add("综合排序");
        mSortTypeList.add("人气排序");
        mSortTypeList.add("发布时间");
        mSortTypeList.add("价格由高到低");
        mSortTypeList.add("价格由低到高");

        mSortTypeNumberList = new ArrayList<>();
        mSortTypeNumberList.add("1");
        mSortTypeNumberList.add("100");
        mSortTypeNumberList.add("200");
        mSortTypeNumberList.add("300");
        mSortTypeNumberList.add("-300");
    }


    private void initListener() {
        mRightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapterRight.setItemSelect(position);
                if(mOnTagsSelected!=null){
                    List<String> tags = new ArrayList<>();
                    String tagSelected = mCategoriesTags.get(position);
                    // Only the synthetic first label of the aggregate list is swapped for the
                    // mark; every other tag is passed as shown, in a one-element list.
                    if(FIRST_TAG_NAME_IN_ALL_TAGS_SHOW.equals(tagSelected)){
                        tags.add(FIRST_TAG_NAME_IN_ALL_TAGS_MARK);
                    }else{
                        tags.add(mCategoriesTags.get(position));
                    }
                    mOnTagsSelected.onTagsSelected(tags);
                }
                dismissPopupWindow();
            }
        });

        mLeftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String nameSelected = mCategoriesNames.get(position);
                // Switching category clears the right-hand selection before the tags are replaced,
                // so no highlight carries over to the new list.
                mAdapterRight.clearItemSelect();
                updateCategoriesTagsView(nameSelected);
            }
        });

        mHideLayout.setOnClickListener(new OnClickHide());
        mContentView.setOnClickListener(new OnClickHide());
    }

    private void initPopWindow(){
        setContentView(mContentView);
        if(mPopupWindowType==TYPE_ONE_LIST){
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }else{
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // Both modes fill the screen; tag mode also stretches the left list to its parent's
            // height.
            mLeftListView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT ;
            mLeftListView.requestLayout();
        }
        update();
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showPopupWindow(View anchor){
        // A null anchor or an already showing window is ignored; otherwise the window is placed at
        // the top-left with no gravity.
        if(anchor!=null&&!isShowing()) {
            showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void dismissPopupWindow(){
        if(isShowing()) dismiss();
    }


    class Obs extends ObserverAdapter<GetCategoriesBean>{
        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            // A failed category request shows a short snackbar on the content view and leaves the
            // lists as they were.
            SnackbarUtil.showShort(getContentView(),"获取数据异常，请稍后重试");
        }

        @Override
        public void onNext(GetCategoriesBean getCategoriesBean) {
            super.onNext(getCategoriesBean);
            setData(getCategoriesBean);
        }
    }

    class OnClickHide implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            dismiss();
        }
    }

    private void setData(GetCategoriesBean getCategoriesBean){
        // For example, categories A with [x,y] and B with [z] give left names [aggregate, A, B]
        // and right tags [show label, x, y, z], with A and B mapped to their own lists.
        if(getCategoriesBean!=null&&getCategoriesBean.getData()!=null&&getCategoriesBean.getData().getList()!=null){
            List<GetCategoriesBean.DataBean.ListBean> list = getCategoriesBean.getData().getList();

            List<String> newTagsList = new ArrayList<>();
            newTagsList.add(FIRST_TAG_NAME_IN_ALL_TAGS_SHOW);
            for (GetCategoriesBean.DataBean.ListBean item:list) {
                mCategoriesNames.add(item.getName());
                mCategoriesMap.put(item.getName(),item.getTags());

                newTagsList.addAll(item.getTags());
            }
            //更新左侧数据
            final String show = "所有类别" ;
            // The aggregate entry is inserted at index 0 after the loop, so it sits above every
            // fetched category.
            mCategoriesNames.add(0,show);
            mCategoriesMap.put(show,newTagsList);

            //更新右侧数据
            setCategoriesTagsList(newTagsList);
        }else{
            // A response without a list empties both sides.
            mCategoriesMap.clear();
            mCategoriesNames.clear();
            setCategoriesTagsList(new ArrayList<String>());
        }
        mAdapterLeft.notifyDataSetChanged();
        mAdapterRight.notifyDataSetChanged();
    }

    private void setCategoriesTagsList(List<String> list) {
        // Copies into mCategoriesTags instead of pointing at the map's list, so later clears here
        // leave the map entries intact.
        mCategoriesTags.clear();
        if(list!=null){
            mCategoriesTags.addAll(list);
        }
    }

    private void updateCategoriesTagsView(String name) {
        // An empty name, or one missing from the map, leaves the right list unchanged.
        if(!TextUtils.isEmpty(name)&&mCategoriesMap.containsKey(name)){
            setCategoriesTagsList(mCategoriesMap.get(name));
            mAdapterRight.notifyDataSetChanged();
        }
    }

    public interface OnTagsSelected{
        void onTagsSelected(List<String> tags);
    }

    public interface OnSortTypeSelected{
        void onSortTypeSelected(String sortType,String sortTypeNumber);
    }

}
