/*
 * Search screen with a keyword box, a saved list of history keys, and an ExamListFragment shown in
 * the contentView frame. The screen toggles between two states: tapping the box shows history and
 * hides results, while submitting hides the keyboard and history, then shows results. A non-empty
 * submitted key moves to the front of the history list, and the whole list is saved through
 * HistoryKeyModel before the fragment searches for it. An empty submission lists all exams and
 * packages instead. onCreate must run initView before initVar and initListener, because both of
 * those use the views it finds.
 */
package com.dy.aikexue.src.module.search.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.aikexue.csdk.base.activity.BaseActivity;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.search.adapter.HistorySearchAdapter;
import com.dy.aikexue.src.module.search.fragment.ExamListFragment;
import com.dy.aikexue.src.module.search.model.HistoryKeyModel;

import java.util.ArrayList;

public class AKXSearchActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout mFrameLayout;//实验以及试剂包显示区域
    private LinearLayout mHistroyLayout;//历史搜索词容器
    private EditText mEtSerachKey;//搜索框
    private ImageView mIvDeleteText, mIvSearch;//删除即出搜索图标，搜索
    private TextView mTvSearchHistoryTip, mTvClearHistory;//搜索历史条目
    private ListView mHistroyListView;//搜索历史列表
    private HistorySearchAdapter mHistoryAdapter;//历史词适配器
    /**
     * Backs the history adapter directly, so every change must be followed by
     * notifyDataSetChanged. The newest key is at index 0.
     */
    private ArrayList<String> mHistoryKeyList = new ArrayList<>();//历史词list
    private HistoryKeyModel mHistoryKeyModel;//历史词管理模块
    private ExamListFragment mExamListFragment;//试验搜索列表fragment

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.akx_activity_search);
        initView();
        initVar();
        initListener();

    }


    private void initView() {
        mEtSerachKey = (EditText) findViewById(R.id.et_search_key);
        mIvSearch = (ImageView) findViewById(R.id.img_search_bt);
        mTvSearchHistoryTip = (TextView) findViewById(R.id.tv_serach_history_tip);
        mIvDeleteText = (ImageView) findViewById(R.id.bt_search_delete_text);
        mHistroyListView = (ListView) findViewById(R.id.lv_search_history);
        mHistroyLayout = (LinearLayout) findViewById(R.id.ll_search_history_container);
        mFrameLayout = (FrameLayout) findViewById(R.id.contentView);
        mTvClearHistory = (TextView) findViewById(R.id.tv_search_clear_history);

    }

    private void initVar() {
        mHistoryKeyModel = new HistoryKeyModel(getApplicationContext());
        mHistoryKeyList.addAll(mHistoryKeyModel.getLocalData());//拿到本地历史词填充历史词listview
        mHistoryAdapter = new HistorySearchAdapter(getApplicationContext(), mHistoryKeyList);//填充历史搜索列表
        mHistroyListView.setDivider(null);//去掉分割线
        mHistroyListView.setAdapter(mHistoryAdapter);

        // Reuses a fragment restored along with the screen; adding a new one each time would stack
        // two lists in contentView.
        mExamListFragment = (ExamListFragment) getSupportFragmentManager().findFragmentById(R.id.contentView);
        if (mExamListFragment == null) {
            // Starts in search-exam mode, with empty strings for the two remaining arguments.
            mExamListFragment = ExamListFragment.getJumpFragment(ExamListFragment.TYPE_FRAGMENT_SEARCH_EXAM, "", "");
            getSupportFragmentManager().beginTransaction().add(R.id.contentView, mExamListFragment).commit();
        }
    }

    private void initListener() {
        mIvSearch.setOnClickListener(this);
        mIvDeleteText.setOnClickListener(this);
        mTvClearHistory.setOnClickListener(this);
        mEtSerachKey.setOnClickListener(this);
        mEtSerachKey.setImeOptions(EditorInfo.IME_ACTION_DONE);//设置键盘完成键
        mEtSerachKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {//监听键盘搜索点击
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Treats IME send, IME done, or a hardware Enter key-down as a submit. Returning
                // false leaves the action unconsumed, so the editor still handles it.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    doSearch();
                }
                return false;
            }
        });
        mHistroyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions past the end of mHistoryKeyList, so only real history entries
                // fill the box.
                if (position < mHistoryKeyList.size()) {
                    mEtSerachKey.setText(mHistoryKeyList.get(position));
                    // Puts the cursor after the filled text before searching.
                    mEtSerachKey.setSelection(mEtSerachKey.getText().length());
                    doSearch();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_search_delete_text) {
            deleteSearchText();
            // Clearing the text brings the history back, while the results frame keeps its current
            // visibility.
            showHistoryList();
        } else if (id == R.id.img_search_bt) {
            doSearch();
        } else if (id == R.id.et_search_key) {//点击搜索框显示历史搜索列表
            showHistoryList();
            hideFrameLayout();
        } else if (id == R.id.tv_search_clear_history) {//点击清除历史显示，并清空历史词
            clearSearchHistory();
        }
    }

    private void deleteSearchText() {
        mEtSerachKey.setText("");
    }

    private void doSearch() {
        // Trimming means "  abc " is searched and stored as "abc", and input made only of spaces
        // counts as empty.
        String key = mEtSerachKey.getText().toString().trim();
        hideSoftKeyBoard();
        hideHistoryList();
        if (TextUtils.isEmpty(key)) {
            // An empty key lists everything and leaves the history unchanged.
            mExamListFragment.listAllExamAndPackages();
        } else {
            updateHistoryList(key);
            mExamListFragment.searchKey(key);
        }
        // The frame is shown after the history is hidden, so only the results remain visible.
        showFrameLayout();
    }

    private void clearSearchHistory() {
        // Clears the in-memory list and the view first, then the stored copy in the model.
        mHistoryKeyList.clear();
        mHistoryAdapter.notifyDataSetChanged();
        mHistoryKeyModel.clearHistoryKey();
    }

    private void showToast(String text) {
        if (TextUtils.isEmpty(text))
            text = "empty text";
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    private void updateHistoryList(String key) {
        if (!TextUtils.isEmpty(key)) {
            // Removing before inserting moves an existing key to the front instead of duplicating
            // it. For example, with history [b, a], searching a gives [a, b].
            mHistoryKeyList.remove(key);
            mHistoryKeyList.add(0, key);
            mHistoryAdapter.notifyDataSetChanged();
            // Saves the whole reordered list, not just the new key.
            mHistoryKeyModel.updateHistoryKey(mHistoryKeyList);
        }
    }

    private void hideSoftKeyBoard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard only while an input method is active, using the window token of the
        // decor view.
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    private void showSoftKeyBoard() {
        mEtSerachKey.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && !inputMethodManager.isActive()) {
            inputMethodManager.showSoftInputFromInputMethod(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    private void hideHistoryList() {
        mHistroyLayout.setVisibility(View.GONE);
    }

    private void showHistoryList() {
        mHistroyLayout.setVisibility(View.VISIBLE);
    }

    private void showFrameLayout() {
        mFrameLayout.setVisibility(View.VISIBLE);

    }

    private void hideFrameLayout() {
        mFrameLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
