/*
 * Lets a user search exams by keyword, showing recent searches until a query runs and then a paged
 * result list. A search can start from the search button, a history row, a newline typed into the
 * input, or pull-to-refresh; each of these sets page to 1 and calls searchKey. searchKey saves the
 * keyword to a history of at most four entries in SharedPreferences, picks one of three URLs and
 * sends an asynchronous GET. showData drops results whose Id is already listed and appends the
 * rest to the result adapter. The adapter's dyLoad callback calls searchKey again to fetch the
 * next page as rows near the end are reached, so page, key and the adapter's data are shared by
 * every search path.
 */
package com.dy.aikexue.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.adapter.SearchExamListAdapter;
import com.dy.aikexue.beans.GetExamBean;
import com.dy.aikexue.beans.myExamBean;
import com.dy.aikexue.fragment.SearchExamFragment;
import com.dy.aikexue.model.UserModel;
import com.dy.aikexue.view.LoadingAnimation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.cres.CRes;

public class MainSearchActivity extends LeakBaseActivity implements View.OnClickListener {
    private LinearLayout llHistoryContainer;
    private ListView lvHistory;
    private EditText edSeatchKey;
    private LoadingAnimation dlg;
    /**
     * Joins history entries into one preference string; an entry that itself contains this text
     * would come back as several entries after reload.
     */
    final String sep = "AACE885"; //唯一分隔符
    final String spKey = "key";
    final String spName = "history_data";
    private TextView tvNoTip;
    private SharedPreferences sp;
    private HistoryListAdapter myAdapter = new HistoryListAdapter();
    private TextView tvHistoryTip;
    private ArrayList<String> history;
    private View rlShowNothing;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView lvResShow;
    private View btnSearch;
    /**
     * Selects the my-exams endpoint and makes showData read the response's exams field instead of
     * list.
     */
    private boolean listMine;
    /**
     * When non-empty, the request adds homePageId and this URL wins over the listMine one, though
     * showData still reads the field chosen by listMine.
     */
    private String searchHomePageId;
    private ImageButton cleanBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_main_search);
        // getExtras() returns null when the launching Intent has no extras, so the Intent must
        // carry them or this line throws.
        listMine = getIntent().getExtras().getBoolean("listMine");
        searchHomePageId = getIntent().getExtras().getString("homePageId");
        rlShowNothing = findViewById(R.id.rl_show_nothing);
        tvNoTip = (TextView) findViewById(R.id.tv_show_no_tip);
        if (tvNoTip != null) {
            BaseApp.setFont(tvNoTip);
        }
        llHistoryContainer = (LinearLayout) findViewById(R.id.ll_history_container);
        lvResShow = (ListView) findViewById(R.id.lv_res_show);
        lvResShow.setDivider(null);
        sp = getSharedPreferences(spName, Context.MODE_PRIVATE);
        history = getHistoryData();
        lvHistory = (ListView) findViewById(R.id.lv_search_history);
        lvHistory.setDivider(null);
        lvHistory.setAdapter(myAdapter);
        // The listeners set up here use edSeatchKey and dlg, which are assigned further down; this
        // works because they only fire after onCreate returns.
        lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int size = history.size();
                // The history list always shows four rows, so a tap on a blank row past the stored
                // entries is ignored.
                if (position < size) {
                    edSeatchKey.setText(history.get(position));
                    hideInput(edSeatchKey);
                    page = 1;
                    dlg.show();// 显示加载提示条
                    showHistryBoard(false);
                    searchKey();
                }
            }
        });
        // Created before the text watcher and before any showHistryBoard call, both of which clear
        // resListAdapter.data.
        resListAdapter = new SearchExamListAdapter(this, null, 100);
        resListAdapter.dyLoad = new SearchExamListAdapter.DyLoad() {
            @Override
            public void onDyLoad(int pos) {
                // page has already been advanced past the last request, so with pageCount 10 and
                // page 2 this fires when row 6 loads, four rows before the end of the first page.
                if (pos == ((page - 1) * pageCount - 4)) {
                    searchKey();
                }
            }
        };
        dlg = LoadingAnimation.createDialog(this);
        cleanBtn = (ImageButton) findViewById(R.id.btn_clean);
        btnSearch = findViewById(R.id.search_btn);
        View back = findViewById(R.id.search_return_btn);
        View del = findViewById(R.id.search_del);
        cleanBtn.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        back.setOnClickListener(this);
        del.setOnClickListener(this);
        edSeatchKey = ((EditText) findViewById(R.id.search_key));
        edSeatchKey.requestFocus();
        edSeatchKey.setOnClickListener(this);

        BaseApp.setFont(edSeatchKey);
        tvHistoryTip = (TextView) findViewById(R.id.tv_history_tip);
        BaseApp.setFont(tvHistoryTip);
        edSeatchKey.addTextChangedListener(new TextWatcher() {
            String pre;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                pre = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit empties the results and brings back the history board, so results never
                // stay on screen for text that differs from the searched key.
                resListAdapter.data.clear();
                resListAdapter.notifyDataSetChanged();
                showHistryBoard(true);
                // A newline acts as submit: the watcher is detached so that restoring the text
                // typed before the newline does not re-enter this method, and it is reattached
                // after the search starts.
                if (editable.toString().endsWith("\n")) {
                    edSeatchKey.removeTextChangedListener(this);
                    edSeatchKey.setText(pre);
                    hideInput(edSeatchKey);
                    page = 1;
                    rlShowNothing.setVisibility(View.INVISIBLE);
                    dlg.show();// 显示加载提示条
                    showHistryBoard(false);
                    searchKey();
                    edSeatchKey.addTextChangedListener(this);
                }
            }
        });
        lvResShow.setAdapter(resListAdapter);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_rl_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
        swipeRefreshLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits one second before reloading; isDownPullRefresh makes the success callback
                // show the up-to-date toast once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isDownPullRefresh = true;
                        if (resListAdapter != null && resListAdapter.data != null)
                            resListAdapter.data.clear();
                        page = 1;
                        showHistryBoard(false);
                        hideInput(null);
                        searchKey();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        });
    }


    /**
     * Splitting an empty stored value yields a single empty string, which remove("") drops so a
     * fresh install gives an empty list.
     */
    private ArrayList<String> getHistoryData() {
        ArrayList<String> ar = new ArrayList<>();
        ar.addAll(Arrays.asList(sp.getString(spKey, "").split(sep)));
        ar.remove("");
        return ar;
    }

    /**
     * Asking to show the board with no history changes nothing, so the results area stays visible.
     * Otherwise the history views and the refresh layout swap visibility and the results are
     * cleared.
     */
    private void showHistryBoard(boolean show) {
        if (show && (history == null || history.isEmpty())) {
            return;
        }
        if (show) {
            swipeRefreshLayout.setVisibility(View.GONE);
        } else {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }
        int onOff = show ? View.VISIBLE : View.GONE;
        cleanBtn.setVisibility(onOff);
        tvHistoryTip.setVisibility(onOff);
        llHistoryContainer.setVisibility(onOff);
        resListAdapter.data.clear();
        resListAdapter.notifyDataSetChanged();
    }

    /**
     * Moves the key to the front, removing any earlier copy, then trims: four entries plus a new
     * one makes five, the last is dropped, so at most four are kept and written back.
     */
    private void addHistoryData() {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (history.contains(key)) {
            history.remove(key);
        }
        history.add(0, key);
        if (history.size() >= 5) {
            history.remove(history.size() - 1);
        }
        StringBuilder sb = new StringBuilder();
        for (String str : history) {
            sb.append(str).append(sep);
        }
        sp.edit().putString(spKey, sb.toString()).commit();
        myAdapter.notifyDataSetChanged();
    }

    private boolean isDownPullRefresh = false;

    @Override
    public void onClick(View v) {
        // Any click hides the empty-result view first; a search that again returns nothing shows
        // it again in showData.
        rlShowNothing.setVisibility(View.INVISIBLE);
        switch (v.getId()) {
            case R.id.search_return_btn:
                finish();
                break;
            case R.id.search_key:
                showHistryBoard(true);
                break;
            case R.id.search_del:
                edSeatchKey.setText("");
                break;
            case R.id.search_btn:

                dlg.show();// 显示加载提示条
                page = 1;
                resListAdapter.data.clear();
                showHistryBoard(false);
                hideInput(null);
                searchKey();
                break;
            case R.id.btn_clean:
                sp.edit().remove(spKey).commit();
                history.clear();
                myAdapter.notifyDataSetChanged();
                break;
        }
    }


    /**
     * Trimmed text of the latest search; also read by addHistoryData and by the success callback
     * to discard stale replies.
     */
    private String key;
    int pageCount = 10;
    /**
     * One-based number of the next page to request, advanced as each request is built.
     */
    private int page = 1;

    private void searchKey() {
        key = edSeatchKey.getText().toString().trim();
        String token = UserModel.getInstance().getToken();
        // With no token nothing is sent and the loading dialog is closed here, since no callback
        // will close it.
        if (token.isEmpty()) {
            Toast.makeText(MainSearchActivity.this, "请重新登录", Toast.LENGTH_SHORT).show();
            dlg.dismiss();
            return;
        }
        addHistoryData();//保存最近搜索记录
        String qKey = Uri.encode(key);
        String url = String.format(
                "%s/pub/api/searchExam?key=%s&page=%d&pageCount=%d&token=%s",
                BaseApp.getMetaData("akxUrl")
                , qKey, page, pageCount, token);
        if (!TextUtils.isEmpty(searchHomePageId)) {
            url = String.format(
                    "%s/pub/api/searchExam?key=%s&page=%d&pageCount=%d&token=%s&homePageId=%s",
                    BaseApp.getMetaData("akxUrl")
                    , qKey, page, pageCount, token, searchHomePageId);
        } else if (listMine) {//进入我的收藏接口
            url = String.format(
                    "%s/usr/api/listMyExam?key=%s&page=%d&pageCount=%d&token=%s",
                    BaseApp.getMetaData("akxUrl")
                    , qKey, page, pageCount, token);
        }
        // Advanced before the reply arrives, so after a first request page is 2; showData and the
        // dyLoad trigger rely on this.
        page++;
        BaseApp.mlog("滑动加载", "开始请求数据" + url);
        // Captures the key this request was made for, so a reply that arrives after a newer search
        // with different text is dropped in onSuccess.
        final String reqKey = key;
        H.doGet(url, new CRes.HResCallback<GetExamBean>(GetExamBean.class) {

            @Override
            public void onError(CBase c, CRes<GetExamBean> cache, Throwable err)
                    throws Exception {
                dlg.dismiss();
                BaseApp.mlog("网络请求失败", "--------------");
                if (getApplicationContext() != null)
                    Toast.makeText(getApplicationContext(), "网络请求失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(CBase c, HResp res, CRes<GetExamBean> data)
                    throws Exception {
                if (!reqKey.equals(key)) {
                    return;
                }
                showData(data.data, listMine);
                dlg.dismiss();
                if (isDownPullRefresh && getApplicationContext() != null) {//显示当前已是最新数据的提示
                    Toast.makeText(getApplicationContext(), "已是最新数据", Toast.LENGTH_SHORT).show();
                    isDownPullRefresh = false;
                }
            }
        });
    }

    /**
     * A reply counts as empty when it is null or the field chosen by listmine is null or empty. In
     * that case the toast appears only if nothing is listed yet, and the empty view only when page
     * is 2, meaning the first page came back empty.
     */
    private void showData(GetExamBean res, boolean listmine) {
        boolean myDataEmpty = res == null || (listmine && (res.exams == null || res.exams.isEmpty()));
        boolean otherDataEmpty = res == null || (!listmine && (res.list == null || res.list.isEmpty()));
        if ((!listmine && otherDataEmpty) || (listmine && myDataEmpty)) {
            if (resListAdapter.data == null || resListAdapter.data.size() == 0) {
                Toast.makeText(BaseApp.instance.getApplicationContext(), "没有更多数据了", Toast.LENGTH_LONG).show();
                if (page == 2) {
                    rlShowNothing.setVisibility(View.VISIBLE);
                }
            }
            return;
        }
        final List<myExamBean> dataToShow = SearchExamFragment.baseReExamToMyExamBean(res, listmine);
        // Removes from the new batch each item whose Id matches a non-empty Id already in the
        // adapter, so overlapping pages do not add duplicates.
        for (Iterator<myExamBean> it = dataToShow.iterator(); it.hasNext(); ) {//清除重复数据逻辑
            myExamBean t = it.next();
            for (myExamBean m : resListAdapter.data) {
                if (!TextUtils.isEmpty(m.Id) && m.Id.equals(t.Id)) {
                    it.remove();
                    break;
                }
            }
        }
        resListAdapter.data.addAll(dataToShow);
        resListAdapter.notifyDataSetChanged();
    }

    SearchExamListAdapter resListAdapter;

    /**
     * Hides the keyboard through the decor view's window token, so it works whatever view has
     * focus; when an EditText is given, its cursor is also moved to the end of its text.
     */
    private void hideInput(EditText v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        } else {
            Toast.makeText(MainSearchActivity.this, "收起失败", Toast.LENGTH_SHORT).show();
        }
        if (v != null) {
            CharSequence text = v.getText();
            // EditText.getText() returns an Editable, which is a Spannable, so this cast holds for
            // the EditText passed in.
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }


    class HistoryListAdapter extends BaseAdapter {
        private boolean bgHighlight = false;

        /**
         * History is capped at four by addHistoryData, so this fixed count always has room for
         * every entry.
         */
        @Override
        public int getCount() {
            return 4; //不足4条显示为空
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View target = null;
            if (convertView != null) {
                target = convertView;
            } else {
                target = View.inflate(parent.getContext(), R.layout.item_search_history, null);
            }
            TextView tv = (TextView) target.findViewById(R.id.tv_history_key);
            String data = "";
            if (position < history.size()) {
                data = history.get(position);
            }
            tv.setText(data);
            BaseApp.setFont(tv);
            // Set on every call because a recycled row may still carry the alternate color from an
            // earlier position.
            target.setBackgroundColor(Color.parseColor("#F8FEE7"));
            if (!TextUtils.isEmpty(data)) {
                // bgHighlight flips on each non-empty row rendered. Striping follows the row
                // position, so odd rows are highlighted.
                if (position % 2 == 1) {
                    target.setBackgroundColor(Color.parseColor("#F1FBD9"));
                }
                bgHighlight = !bgHighlight;
            }
            return target;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the same value passed to the result adapter's constructor; only result code 101
        // makes the adapter refresh its item.
        if (requestCode == 100 && resultCode == 101) {
            resListAdapter.updateItem();
        }
    }
}
