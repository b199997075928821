/*
 * Runs one level of a three-level city picker and holds the user's picks, up to MAX_SELECT_NUM of
 * them. Level 1 fetches the whole city tree over HTTP. Levels 2 and 3 are opened again by
 * SelectCityAdapter with one CityLevel branch and the same parsed bean in the intent. Each pick is
 * stored as a path key such as "A@B" in the lower "has" adapter. save() posts that list under
 * MARK_HANDLE, and $citySelect$ takes a list under that mark and redraws both lists. Confirming
 * posts MARK_FINAL, and $finish$ takes that mark and closes the screen.
 */
package com.dy.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldeza.base.StatusActivity;
import com.aldeza.handle.action.HandleMsg;
import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.ope.android.anno.BundleBind;
import com.dy.sdk.R;
import com.dy.sdk.adapter.SelectCityAdapter;
import com.dy.sdk.bean.CommonInfoBean;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sdk.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

public class SelectCityActivity extends StatusActivity implements View.OnClickListener {

    public static final String MARK_HANDLE = "common_select_city";
    public static final String MARK_FINAL = "common_select_fianl";
    private static final String VALUE_TAG = "value";
    private static final String VALUE_HAS = "has";
    private static final String VALUE_LEVEL = "level";
    private static final String VALUE_BEAN = "bean";
    public static final int MAX_SELECT_NUM = 3;

    public static Intent getJumpIntent(Context mContext, ArrayList<String> hasSelect, CommonInfoBean.CityLevel maxLevelData,
                                       int level, CommonInfoBean bean) {
        Intent intent = new Intent(mContext, SelectCityActivity.class);
        intent.putExtra(VALUE_TAG, maxLevelData);
        intent.putExtra(VALUE_HAS, hasSelect);
        intent.putExtra(VALUE_LEVEL, level);
        intent.putExtra(VALUE_BEAN, bean);
        return intent;
    }

    /**
     * Entry for the first level: no branch, level 1 and no tree, so the screen loads the tree
     * itself.
     */
    public static Intent getJumpIntent(Context mContext, ArrayList<String> hasSelect) {

        return getJumpIntent(mContext, hasSelect, null, 1, null);
    }


    public Toolbar mToolBar;
    public View mHasSelectLayout;
    public View mSelectCityLayout;
    public RecyclerView mSelectCityRecyclerView;
    public RecyclerView mHasSelectRecyclerView;
    public TextView mTvOk;
    /**
     * Null on level 1, which is what makes getTopLevelCity return "" there and keeps the province
     * header visible.
     */
    @BundleBind(VALUE_TAG)
    private CommonInfoBean.CityLevel mLevelData;
    @BundleBind(VALUE_HAS)
    private List<String> mHasSelectData;
    /**
     * Level 1 loads from the network; 2 and 3 show the tags of mLevelData.
     */
    @BundleBind(VALUE_LEVEL)
    private int mLevel = 1;
    @BundleBind(VALUE_BEAN)
    private CommonInfoBean mBean;
    private SelectCityAdapter mSelectCityAdapter;
    private SelectCityAdapter mHasCityAdapter;
    private ImageView mHasCityActionImg;
    public ImageView mHasImgIcon;
    public TextView mHasTvNum;
    public ImageView mSelectCityImgIcon;
    public TextView mSelectCityTitle;

    /**
     * init() must run after initView() because it uses the views found there, and judgeData() must
     * run last because it fills mSelectCityAdapter, which init() creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        setCurrentTheme();
        initView();
        init();
        initListener();
        setNavTitle();
        judgeData();
    }

    private void setCurrentTheme() {
    }

    private void initListener() {
        mTvOk.setOnClickListener(this);
        mHasSelectLayout.setOnClickListener(this);
        mToolBar.setNavigationOnClickListener(new ClickNav());
    }

    /**
     * Level 1 shows the loading state until HCall reports; deeper levels have their rows in
     * mLevelData already, and show nothing if it is null.
     */
    private void judgeData() {
        if (mLevel == 1) {
            showLoading();
            loadData();
        } else {
            if (mLevelData != null)
                mSelectCityAdapter.refresh(mLevelData.getTags());
        }
    }

    /**
     * Shows the count against the limit, e.g. 2 picks gives "2/3".
     */
    public void setHasData(int size) {
        mHasTvNum.setText(size + "/" + MAX_SELECT_NUM);
    }

    /**
     * 得到最上层城市名称
     */
    public String getTopLevelCity() {
        String currentCity = "";
        if (mLevelData != null) {
            String parent;
            String name = mLevelData.getName();
            if ((parent = mLevelData.getParent()) == null || parent.equals(getString(R.string.currentCity))) {
                currentCity = name;
            } else {
                if (!TextUtils.isEmpty(parent)) {
                    currentCity = parent + "@" + name;
                } else {
                    currentCity = name;
                }

            }
        }

        return currentCity;
    }

    /**
     * On deeper levels only the last segment of the path is shown, so "A@B" titles the screen "B".
     */
    private void setNavTitle() {
        if (mLevel == 1) {
            mToolBar.setTitle(getString(R.string.selectJobPlace));
        } else {
            String currentCity = getTopLevelCity();
            if (currentCity.contains("@")) {
                String[] split = currentCity.split("@");
                currentCity = split[split.length - 1];
            }

            mToolBar.setTitle(currentCity);
        }
    }

    private void loadData() {

        String cityUrl = CConfigUtil.getCityUrl();
        H.doGet(cityUrl, new HCall());

    }

    private void init() {
        setSupportActionBar(mToolBar);
        mHasCityActionImg.setImageResource(R.drawable.common_arrow_top_fill);
        mHasCityActionImg.setVisibility(View.VISIBLE);
        mHasImgIcon.setVisibility(View.GONE);
        mSelectCityRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mHasSelectRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A null selection from the intent counts as 0.
        setHasData((mHasSelectData != null ? mHasSelectData.size() : 0));
        if (mLevel == 1) {
            mSelectCityAdapter = new SelectCityAdapter(this, mLevel);
        } else {
            mSelectCityAdapter = new SelectCityAdapter(this, mLevel, mBean);
        }
        mSelectCityRecyclerView.setAdapter(mSelectCityAdapter);

        mHasCityAdapter = new SelectCityAdapter(this);
        mHasSelectRecyclerView.setAdapter(mHasCityAdapter);
        mHasCityAdapter.refresh(mHasSelectData);
        mSelectCityTitle.setText(getString(R.string.common_select_city_by_province));
        // A branch from the intent means this is level 2 or 3, where the header is hidden.
        if (mLevelData != null) {
            mSelectCityLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the adapter's live list and not a copy. The cast holds because SelectCityAdapter
     * always creates mList as an ArrayList.
     */
    public ArrayList<String> getHasSelectData() {

        return mHasCityAdapter != null ? (ArrayList<String>) mHasCityAdapter.getData() : null;
    }

    private void initView() {
        mTvOk = (TextView) findViewById(R.id.tvOk);
        mToolBar = (Toolbar) findViewById(R.id.toolBar);
        mHasSelectLayout = findViewById(R.id.hasSelectLayout);
        mHasCityActionImg = (ImageView) mHasSelectLayout.findViewById(R.id.imgAction);
        mHasImgIcon = (ImageView) mHasSelectLayout.findViewById(R.id.imgIcon);
        mHasTvNum = (TextView) mHasSelectLayout.findViewById(R.id.tvNumber);
        mHasSelectRecyclerView = (RecyclerView) findViewById(R.id.hasSelectRecyclerView);
        mSelectCityLayout = findViewById(R.id.selectCityLayout);
        mSelectCityImgIcon = (ImageView) mSelectCityLayout.findViewById(R.id.imgIcon);
        mSelectCityTitle = (TextView) mSelectCityLayout.findViewById(R.id.tvTitle);
        mSelectCityRecyclerView = (RecyclerView) findViewById(R.id.selectCityRecyclerView);
        mSelectCityLayout.findViewById(R.id.tvNumber).setVisibility(View.GONE);
        mHasImgIcon.setVisibility(View.VISIBLE);
    }

    public void addToHas(String select) {
        mHasCityAdapter.addToHas(select);
    }


    /**
     * Tells whether a row key is covered by a pick. If the key is this screen's own path, or the
     * national entry on level 1, only an exact match counts. Any other key also matches a pick
     * below it. For example, with picks ["A@B"] on level 1, key "A" is true because "A@B" starts
     * with "A@".
     */
    public boolean isCheck(String key) {
        for (int i = 0; i < getHasSelectData().size(); i++) {
            String s = getHasSelectData().get(i);
            // the current top level (or the national entry on the first level) must match exactly, others by prefix
            if ((key.equals(getTopLevelCity()) || (
                    key.equals(getString(R.string.common_national)) && TextUtils.isEmpty(getTopLevelCity())))
                    ? s.equals(key) : (s.equals(key) || s.startsWith(key + "@")))
                return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvOk) {
            HandleMsg.handleMark(MARK_FINAL);
        } else if (id == R.id.hasSelectLayout) {
            // Toggles the picked list; the arrow turns 180 degrees while the list is hidden.
            if (mHasSelectRecyclerView.getVisibility() == View.VISIBLE) {
                mHasSelectRecyclerView.setVisibility(View.GONE);
                mHasCityActionImg.setRotation(180);
            } else {
                mHasSelectRecyclerView.setVisibility(View.VISIBLE);
                mHasCityActionImg.setRotation(0);
            }
        }


    }

    /**
     * Redraws the check marks of the level list after a pick is deleted in the other list.
     */
    public void updateSelectListUi() {
        mSelectCityAdapter.notifyDataSetChanged();
    }

    public void updateSelectSize() {
        setHasData(mHasCityAdapter.getData().size());
    }

    /**
     * Posts the whole current selection under MARK_HANDLE, the mark that $citySelect$ is annotated
     * to take.
     */
    public void save() {
        HandleMsg.handleMark(MARK_HANDLE, mHasCityAdapter.getData());
    }

    @Mark(MARK_HANDLE)
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $citySelect$(ArrayList<String> list) {
        setHasData(list.size());
        mHasCityAdapter.refresh(list);
        mSelectCityAdapter.notifyDataSetChanged();
    }

    @Mark(MARK_FINAL)
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $finish$() {
        finish();
    }

    class ClickNav implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            SelectCityActivity.this.finish();
        }
    }

    /**
     * Handles the response to loadData(); every failure path ends in showError().
     */
    class HCall extends HCallback.HCacheCallback {

        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            showError();
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            parseData(s);

        }

        /**
         * Requires code 0 and a non-null level-1 list, and throws otherwise so that the catch
         * shows the error. Only the first level-1 entry supplies the rows. setBean comes before
         * refresh so that binding can find level-2 children for the arrows. An empty level-1 list
         * still shows an empty content state.
         */
        private void parseData(String s) {
            if (TextUtils.isEmpty(s)) {
                showError();
            } else {
                try {
                    CommonInfoBean infoBean = GsonUtil.fromJson(s, CommonInfoBean.class);
                    if (infoBean.getCode() == 0 && infoBean.getData() != null && infoBean.getData().getLevel1() != null) {
                        List<CommonInfoBean.CityLevel> level1 = infoBean.getData().getLevel1();
                        if (level1 != null && !level1.isEmpty()) {
                            CommonInfoBean.CityLevel cityLevel = level1.get(0);//直取全国
                            if (cityLevel != null) {
                                List<String> tag = cityLevel.getTags();
                                mSelectCityAdapter.setBean(infoBean);
                                mSelectCityAdapter.refresh(tag);
                            }
                        }
                        showContent();
                    } else {
                        throw new RuntimeException("load data error");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showError();
                }

            }
        }
    }
}
