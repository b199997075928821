/*
 * Shows one ExamListFragment in the contentView container and configures it from intent extras,
 * which are bound into the @BundleBind fields under the same keys that getJumpIntent writes.
 * onCreate chooses the fragment's mode: search key, type with home page, or the search-exam-do
 * type. It reuses a fragment restored with the screen instead of adding a second one. Two
 * SelectListPopupWindow instances feed the list: a multi-select category popup calls back into
 * onTagsSelected, and a single-select sort popup calls onSortTypeSelected. Each callback reloads
 * the fragment with the current tags together with the current sort index, so both choices stay in
 * effect.
 */
package com.dy.aikexue.src.module.search.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldeza.obs.ope.android.anno.BundleBind;
import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.csdk.view.AKXToolBar;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.search.fragment.ExamListFragment;
import com.dy.aikexue.src.module.search.view.AXKSearchEditView;
import com.dy.aikexue.src.module.search.view.SelectListPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明: 全站，部门浏览实验
 */
public class AKXExamBrowseActivity extends BaseActivity implements View.OnClickListener,SelectListPopupWindow.OnTagsSelected {
    private ImageView mIvLeftTriangle, mIvRightTriangle, mIvSearch;//箭头
    private TextView mTvLeftTitle, mTvRightTitle;
    private LinearLayout mLeftTitleLayout, mRightTitleLayout;
    /**
     * Created by whichever popup callback runs first. It keeps the last category selection so that
     * a later sort change reloads the list with the same categories.
     */
    private List<String> curSelectedTags;
    private SelectListPopupWindow mPopupWindow, mSortPopuWindow;
    /**
     * Sort index sent with every reload. It stays "1" until the sort popup reports another index,
     * and it is kept across tag changes.
     */
    private String curSelectedSortNumber = "1";

    private ExamListFragment mExamListFragment;

    private AXKSearchEditView mSearchEditView = null;
    private AKXToolBar mToolBar;

    /**
     * This key must stay identical to the extra name used by both getJumpIntent overloads. The
     * value selects the ExamListFragment mode.
     */
    @BundleBind("fragment")
    private String mFragmentType = "";

    /**
     * The key must match the "activiy_title" extra exactly. setActivityTitle ignores an empty
     * value, so the toolbar keeps its current title in that case.
     */
    @BundleBind("activiy_title")
    private String mActivityTitle = "全部实验";

    @BundleBind("p_type")
    private String mParamType = "";

    @BundleBind("p_homePageID")
    private String mParamHomePageID = "";

    /**
     * A non-empty value makes onCreate build the fragment in its search-key form, and the value is
     * also copied into the search box.
     */
    @BundleBind("p_search_key")
    private String mParamSearchKey = "";


    /**
     * Puts no search key, so onCreate takes the type/homePageID branch of getJumpFragment.
     */
    public static Intent getJumpIntent(Context ctx, String type, String paramType, String paramHomePageID, String activityTitle) {
        Intent intent = new Intent(ctx, AKXExamBrowseActivity.class);
        intent.putExtra("fragment", type);
        intent.putExtra("p_type", paramType);
        intent.putExtra("p_homePageID", paramHomePageID);
        intent.putExtra("activiy_title", activityTitle);
        return intent;
    }

    /**
     * Puts no type parameter or home page id; the non-empty key steers onCreate to the search-key
     * form of the fragment.
     */
    public static Intent getJumpIntent(Context ctx, String type, String paramSearchKey, String activityTitle) {
        Intent intent = new Intent(ctx, AKXExamBrowseActivity.class);
        intent.putExtra("fragment", type);
        intent.putExtra("p_search_key", paramSearchKey);
        intent.putExtra("activiy_title", activityTitle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewID());
        // Views must be looked up before initListener and the search-view checks below, because
        // those read these fields.
        initView();
        initListener();
        setActivityTitle(mActivityTitle);
        // The factory form depends on whether a key arrived. For example, a key of "" gives
        // getJumpFragment(type, pType, homePageID), and a key of "abc" gives getJumpFragment(type,
        // "abc").
        if (TextUtils.isEmpty(mParamSearchKey))
            mExamListFragment = ExamListFragment.getJumpFragment(mFragmentType, mParamType, mParamHomePageID);
        else
            mExamListFragment = ExamListFragment.getJumpFragment(mFragmentType, mParamSearchKey);

        // The search-exam-do type always uses the key form, even when the key is empty, and this
        // overrides the choice made above.
        if(mFragmentType.equals(ExamListFragment.TYPE_FRAGMENT_SEARCH_EXAM_DO))
            mExamListFragment = ExamListFragment.getJumpFragment(mFragmentType, mParamSearchKey);
        // A screen rebuilt from saved state already holds its fragment.
        ExamListFragment restored = (ExamListFragment) getSupportFragmentManager().findFragmentById(R.id.contentView);
        if (restored != null)
            mExamListFragment = restored;

        // With no search box in the layout, the search icon is hidden, because its click would
        // have nothing to search.
        if (mSearchEditView != null)
            mSearchEditView.setExamListFragment(mExamListFragment);
        else
            mIvSearch.setVisibility(View.GONE);

        updateSearchText(mParamSearchKey);
        // Adding only when nothing was restored keeps a rebuilt screen from stacking a second list
        // in contentView.
        if (restored == null)
            getSupportFragmentManager().beginTransaction().add(R.id.contentView, mExamListFragment).commit();
    }

    private int getContentViewID() {
        return R.layout.akx_activity_akxexam_browse;
    }

    private void initView() {
        mRightTitleLayout= (LinearLayout) findViewById(R.id.ll_browse_right_layout);
        mLeftTitleLayout = (LinearLayout) findViewById(R.id.ll_browse_left_layout);
        mTvLeftTitle= (TextView) findViewById(R.id.tv_browse_left_title);
        mTvRightTitle= (TextView) findViewById(R.id.tv_browse_right_title);
        mIvLeftTriangle= (ImageView) findViewById(R.id.iv_left_triangle);
        mIvRightTriangle= (ImageView) findViewById(R.id.iv_right_triangle);
        mIvSearch = (ImageView) findViewById(R.id.imgSearch);
        mToolBar = (AKXToolBar) findViewById(R.id.toolBar);
        mSearchEditView = (AXKSearchEditView) findViewById(R.id.searchEditView);
        // Field initializers run before onCreate, so onSortTypeSelected is already set when the
        // sort popup is built here. Category choices come back through this activity's
        // onTagsSelected.
        mPopupWindow=new SelectListPopupWindow(AKXExamBrowseActivity.this, this);
        mSortPopuWindow = new SelectListPopupWindow(AKXExamBrowseActivity.this, onSortTypeSelected, 1);
    }

    private void initListener() {
        mRightTitleLayout.setOnClickListener(this);
        mLeftTitleLayout.setOnClickListener(this);
        mIvSearch.setOnClickListener(this);
    }

    private void setActivityTitle(String title) {
        if (!TextUtils.isEmpty(title))
            mToolBar.setTitle(title);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Both popups are anchored below the left title layout.
        int id = v.getId();
        if (id == R.id.imgSearch) {
            if (mSearchEditView != null) {
                mSearchEditView.doSearch();
            }
        } else if (id == R.id.ll_browse_right_layout) {
            //多选分类
            mPopupWindow.showPopupWindow(mLeftTitleLayout);
        } else if (id == R.id.ll_browse_left_layout) {
            //单选排序
            mSortPopuWindow.showPopupWindow(mLeftTitleLayout);
        }

    }




    /**
     * 多选回调，处理列表数据
     */
    @Override
    public void onTagsSelected(List<String> selectedTags) {
        // Copies the selection into the activity's own list instead of keeping the passed list.
        // Then it reloads the fragment with those tags and the current sort index.
        if (curSelectedTags == null)
            curSelectedTags = new ArrayList<>();
        curSelectedTags.clear();
        curSelectedTags.addAll(selectedTags);
        updateRightTitle(selectedTags);
        mExamListFragment.listWithTagsAndSort(curSelectedTags, curSelectedSortNumber);
    }

    /**
     * 单选排序回调，处理列表数据
     */
    private SelectListPopupWindow.OnSortTypeSelected onSortTypeSelected = new SelectListPopupWindow.OnSortTypeSelected() {
        @Override
        public void onSortTypeSelected(String sortType, String sortIndex) {
            // The index is stored before the reload so that later tag changes keep this sort. An
            // empty tag list is sent if no category has been chosen yet.
            curSelectedSortNumber = sortIndex;
            updateLeftTitle(sortType);
            if (curSelectedTags == null)
                curSelectedTags = new ArrayList<>();
            mExamListFragment.listWithTagsAndSort(curSelectedTags, curSelectedSortNumber);
        }
    };

    /**
     * Maps the selection to a label. An empty list, or a single-entry list containing the special
     * all-categories tag, gives "所有类别"; one other tag such as ["A"] gives "A"; two or more tags,
     * or null, give "多个选择".
     */
    private void updateRightTitle(List<String> selectTags) {
        if (selectTags != null && selectTags.size() <= 1) {
            if (selectTags.isEmpty() || selectTags.contains("DYDY全IT部DAYANG"))
                mTvRightTitle.setText("所有类别");
            else
                mTvRightTitle.setText(selectTags.get(0));
        } else
            mTvRightTitle.setText("多个选择");
    }

    private void updateLeftTitle(String sortType) {
        if (!TextUtils.isEmpty(sortType)) {
            mTvLeftTitle.setText(sortType);
        }
    }

    private void updateSearchText(String searchKey) {
        // A null key leaves the box untouched. Otherwise the box gets the key and is made
        // focusable by touch so it can be edited.
        if (searchKey != null && mSearchEditView != null) {
            mSearchEditView.setEditText(searchKey);
            mSearchEditView.setFocusable(true);
            mSearchEditView.setFocusableInTouchMode(true);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
