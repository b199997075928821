/*
 * Lets the user pick people from an address list fetched over HTTP, then opens a chat with them:
 * one distinct person opens a direct chat, two or more first ask the server to create a group. The
 * list loads through initGroup, addressListCallBack, handleDataAsync and handleData on a pool
 * thread, then the main-thread handler, for both cached and network responses. The full list in
 * address, the searchable members in mGroupItems and the ordered picks in mSelectItems are shared
 * by the row list, the horizontal portrait strip, the search box and the confirm button. Each
 * selection change also slides the search box by one portrait width, so it sits to the right of
 * the strip.
 */
package com.dy.rcp.view.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.imsa.msl.IM;
import com.dy.imsa.msl.MslChatAtyStarter;
import com.dy.imsa.view.PullToRefreshProLayout;
import com.dy.rcp.bean.AddressGroup;
import com.dy.rcp.bean.AddressGroup.AddressGroupItem;
import com.dy.rcp.bean.CreateGroup;
import com.dy.rcp.bean.StudyGroup;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ThreadPoolUtils;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.adapter.AddressListPortraitAdapter;
import com.dy.rcp.view.adapter.CreateGroupAdapter;
import com.dy.rcp.view.horizontallistview.HListView;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.SpUtil;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as its own search-text watcher, back and confirm click handler, and delete-key listener
 * for the search box.
 */
public class FragmentCreateGroup extends Fragment implements TextWatcher, View.OnClickListener, View.OnKeyListener {
    private static final Logger L = LoggerFactory.getLogger(FragmentAddressList.class);
    /**
     * Kept across onCreateView calls, so the view, adapters and current selection survive when the
     * fragment's view is rebuilt.
     */
    private View mainView;
    private View mSearchIcon;
    private View mBack;
    private TextView mNext;
    private EditText mSearch;
    private PullToRefreshProLayout mPullToRefresh;
    private ListView mListView;
    private View mContentEmpty;
    private CreateGroupAdapter mAddressListAdapter;
    private AddressListPortraitAdapter mAddressListPortraitAdapter;
    /**
     * Mixed rows from the last accepted load; only rows of view type 1 are members. This list is
     * shown whenever the search box is empty.
     */
    private List<Object> address;
    /**
     * Members only; this is the source that searchGroupData filters while the search box has text.
     */
    private List<AddressGroupItem> mGroupItems;
    /**
     * The same list instance backs the portrait adapter, so every add or remove must be followed
     * by notifyDataSetChanged on that adapter.
     */
    private List<AddressGroupItem> mSelectItems;

    private HListView mListPortraitView;
    private int dp1;
    /**
     * Horizontal space one portrait takes in the strip, and the step by which the search box
     * margin moves.
     */
    private int itemWidth;
    /**
     * Tracked left margin of the search box; it grows and shrinks by itemWidth as people are
     * picked and removed.
     */
    private int itemLeftMargin;
    private int itemMaxWidth;
    private LoadingDialog loadingDialog;
    private int mScreenWidth;
    /**
     * Set once network lists have been applied; after that, cached responses no longer overwrite
     * address or mGroupItems.
     */
    private boolean mNetworkLoaded;

    /**
     * Toggles a member row; rows of other view types are ignored. The model flag is flipped first,
     * then the selection list, then the on-screen check mark, so all three agree.
     */
    private OnItemClickListener onUserItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            int type = mAddressListAdapter.getItemViewType(position);
            try {
                if (type == 1) {// 成员
                    AddressGroupItem agi = (AddressGroupItem) mAddressListAdapter.getItem(position);
                    if (agi != null) {
                        if (agi.isSelected()) {
                            agi.setIsSelected(false);
                            removeSelectItems(agi);
                        } else {
                            agi.setIsSelected(true);
                            addSelectItems(agi);
                            // Posted so it runs after the strip has laid out the new portrait,
                            // then scrolls to that last, newly added entry.
                            mListPortraitView.post(new Runnable() {
                                @Override
                                public void run() {
                                    mListPortraitView.setSelection(mSelectItems.size() - 1);
                                }
                            });
                        }
                        setCheckBoxSelect(position, agi.isSelected());
                        mAddressListPortraitAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Tapping a portrait unpicks that person: it leaves the selection, its flag is cleared in both
     * the full list and the adapter's current list, and the strip scrolls to a neighbour.
     */
    private com.dy.rcp.view.horizontallistview.AdapterView.OnItemClickListener onPortraitItemClickListener = new com.dy.rcp.view.horizontallistview.AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(com.dy.rcp.view.horizontallistview.AdapterView<?> parent, View view, int position, long id) {
            int pos = 0;
            AddressGroupItem agi = mSelectItems.get(position);
            if (agi != null) {
                removeSelectItems(agi);
                int index = address.indexOf(agi);
                // An index into the full list matches a screen row only when no filter is active,
                // which is why the check mark is updated only for an empty search box.
                if (index != -1) {
                    AddressGroupItem target = (AddressGroupItem) address.get(index);
                    if (target != null) {
                        target.setIsSelected(false);
                        if (TextUtils.isEmpty(mSearch.getText().toString())) {
                            setCheckBoxSelect(index, target.isSelected());
                        }
                    }
                }

                // Position within the adapter's current, possibly filtered, list; this covers the
                // row actually on screen during a search.
                int index2 = mAddressListAdapter.getItemPosition(agi);
                if (index2 != -1) {
                    AddressGroupItem target2 = (AddressGroupItem) mAddressListAdapter.getAddress().get(index2);
                    if (target2 != null) {
                        target2.setIsSelected(false);
                        setCheckBoxSelect(index2, target2.isSelected());
                    }
                }

                // The selection has already shrunk here. With three picks, tapping 0 leaves two,
                // so pos is 1; tapping 2 gives pos 1; tapping 1 gives pos 0. An emptied strip
                // keeps pos 0.
                if (position + 1 < mSelectItems.size()) {
                    pos = position + 1;
                } else if (position - 1 >= 0) {
                    pos = position - 1;
                }

                final int temp = pos;
                mListPortraitView.post(new Runnable() {
                    @Override
                    public void run() {
                        mListPortraitView.setSelection(temp);
                    }
                });

                mAddressListPortraitAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // First call only: inflate, measure, and wire adapters and listeners.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.create_group_page, container, false);
            dp1 = getResources().getDimensionPixelSize(R.dimen.margin_1_dp);
            // Example: a 40px portrait and a 2px dp1 give itemWidth 40 + 10 = 50; a 1080px screen
            // gives itemMaxWidth 1080 - 40 = 1040.
            itemWidth = getResources().getDimensionPixelSize(R.dimen.ic_friend_portrait_others_width) + dp1 * 5;
            mScreenWidth = getResources().getDisplayMetrics().widthPixels;
            itemMaxWidth = mScreenWidth - dp1 * 20;

            mNext = (TextView) mainView.findViewById(R.id.ic_next_tv);
            mSearchIcon = mainView.findViewById(R.id.address_group_search_icon);
            mBack = mainView.findViewById(R.id.titlebar_menu);
            mSearch = (EditText) mainView.findViewById(R.id.address_group_edittext);
            mContentEmpty = mainView.findViewById(R.id.address_group_page_content_empty);
            mListView = (ListView) mainView.findViewById(R.id.address_group_listview);
            mListPortraitView = (HListView) mainView.findViewById(R.id.address_group_portrait_listview);
            mPullToRefresh = (PullToRefreshProLayout) mainView.findViewById(R.id.address_group_pull_to_refresh_layout);
            mPullToRefresh.setOnRefreshListener(new PullToRefreshProLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    initGroup();
                }
            });

            address = new ArrayList<Object>();
            mAddressListAdapter = new CreateGroupAdapter(getActivity(), address);
            mListView.setAdapter(mAddressListAdapter);
            mListView.setOnItemClickListener(onUserItemClickListener);
            // The indicator is switched on here and off again by addressListCallBack.onError or by
            // the handler when a non-cache result arrives.
            mPullToRefresh.setRefreshing(true);
            mSelectItems = new ArrayList<AddressGroupItem>();
            mAddressListPortraitAdapter = new AddressListPortraitAdapter(getActivity(), mSelectItems);
            mListPortraitView.setAdapter(mAddressListPortraitAdapter);
            mListPortraitView.setOnItemClickListener(onPortraitItemClickListener);
            mBack.setOnClickListener(this);
            mNext.setOnClickListener(this);
            mSearch.addTextChangedListener(this);
            mSearch.setOnKeyListener(this);
            return mainView;
        }
        // A view can have only one parent, so the cached view is detached before being returned
        // for a new container.
        ViewGroup parent = (ViewGroup) mainView.getParent();
        if (parent != null) {
            parent.removeView(mainView);
        }
        return mainView;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (TextUtils.isEmpty(mSearch.getText().toString())) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    int index = mAddressListPortraitAdapter.getCount() - 1;
                    // The lower bound skips an empty strip.
                    if (index >= 0 && index < mAddressListPortraitAdapter.getCount()) {
                        mListPortraitView.performItemClick(null, index, index);
                    }
                }
            }
        }
        return false;
    }

    private void setLastItemViewSelect(boolean isSelect) {
        // Uses the last visible child view, which is not necessarily the last picked person when
        // the strip is scrolled.
        View child = mListPortraitView.getChildAt(mListPortraitView.getChildCount() - 1);
        if (child != null) {
            View shadow = child.findViewById(R.id.address_list_portrait_item_bg);
            if (shadow != null) {
                if (isSelect) {
                    shadow.setVisibility(View.VISIBLE);
                } else {
                    shadow.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Back finishes the host activity; the confirm text starts the chat or group request.
        if (id == R.id.titlebar_menu) { // 返回
            getActivity().finish(); // 销毁当前activity
        } else if (id == R.id.ic_next_tv) {// 确定
            requestCreateGroup();
        }
    }

    /**
     * Moving left with itemWidth 50 and margin 100 gives margin 50. At margin 50, 50 - 50 < 50, so
     * the box jumps to 32 units and the search icon returns, while itemLeftMargin stays 50.
     */
    private void searchMoveLeftOrRight(boolean isMoveLeft) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mSearch.getLayoutParams();
        if (isMoveLeft) {// 向左移，删除
            if (!canSearchMoveLeft(itemLeftMargin)) {
                return;
            }
            if ((itemLeftMargin - itemWidth) < itemWidth) {
                lp.leftMargin = dp1 * 32;
                mSearchIcon.setVisibility(View.VISIBLE);
            } else {
                itemLeftMargin = itemLeftMargin - itemWidth;
                lp.leftMargin = itemLeftMargin;
            }
        } else {// 增加，向右移
            if (!canSearchMoveRight(itemLeftMargin)) {
                return;
            }
            // From a margin below one item width, the first pick sets the margin to exactly
            // itemWidth and hides the search icon.
            if (lp.leftMargin < itemWidth) {
                mSearchIcon.setVisibility(View.INVISIBLE);
                itemLeftMargin = itemWidth;
                lp.leftMargin = itemLeftMargin;
            } else {
                itemLeftMargin = itemLeftMargin + itemWidth;
                lp.leftMargin = itemLeftMargin;
            }
        }
        // Reassigning the params makes the view lay out again with the new margin.
        mSearch.setLayoutParams(lp);
    }

    /**
     * 判断是否可以向右移
     *
     * @param nowLeftMargin
     * @return true 可以 ， false 不可以
     */
    private boolean canSearchMoveRight(int nowLeftMargin) {
        // With itemMaxWidth 1040 and itemWidth 50, margin 950 leaves 90 < 100 and is refused;
        // margin 940 leaves exactly 100 and is allowed.
        return itemMaxWidth - nowLeftMargin < itemWidth * 2 ? false : true;// 预留2个头像的余地搜索
    }

    /**
     * 判断是否可以向左移
     *
     * @param nowLeftMargin
     * @return TRUE 可以 ， FALSE 不可以
     */
    private boolean canSearchMoveLeft(int nowLeftMargin) {
        int canVisibleItemCount = mListPortraitView.getLastVisiblePosition() - mListPortraitView.getFirstVisiblePosition() + 1;
        // With no visible portraits it always allows the move. Otherwise, with three visible and
        // itemWidth 50, margin 150 allows it and margin 100 does not, so the box does not slide
        // over visible portraits.
        return canVisibleItemCount <= 0 ? true : (itemWidth * canVisibleItemCount <= nowLeftMargin ? true : false);
    }

    private void removeSelectItems(AddressGroupItem agi) {
        // Callers flip the item's isSelected flag and notify the portrait adapter themselves; this
        // only keeps the list, search box position and button label in step.
        mSelectItems.remove(agi);
        searchMoveLeftOrRight(true);
        updateSelectItemCount();
    }

    private void addSelectItems(AddressGroupItem agi) {
        mSelectItems.add(agi);
        searchMoveLeftOrRight(false);
        updateSelectItemCount();
    }

    private void updateSelectItemCount() {
        // No picks shows the plain label; three picks appends "(3)".
        if (mSelectItems == null || mSelectItems.size() == 0) {
            mNext.setText("确定");
        } else {
            mNext.setText("确定(" + mSelectItems.size() + ")");
        }
    }

    private void setCheckBoxSelect(int position, boolean isSelected) {
        // Rows are found by an Integer tag equal to their position, so only rows currently on
        // screen are updated; off-screen rows are skipped.
        View checkBox = mListView.findViewWithTag(position);
        if (checkBox != null) {
            checkBox.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty query shows the full list again; any other text shows the members whose match
        // comes from searchGroupData over mGroupItems.
        String str = mSearch.getText().toString();
        if (TextUtils.isEmpty(str)) {
            mAddressListAdapter.refresh(address);
        } else {
            mAddressListAdapter.refresh(AddressGroup.searchGroupData(mGroupItems, str));
        }
    }

    private HashMap<String, AddressGroupItem> convertSelectItemsToMap(List<AddressGroupItem> items) {
        HashMap<String, AddressGroupItem> map = new HashMap<String, AddressGroupItem>();
        // Keyed by getId, so picks sharing an id collapse into one entry and the map can be
        // smaller than the list.
        for (AddressGroupItem item : items) {
            map.put(item.getId(), item);
        }
        return map;
    }

    /**
     * Handles the create-group reply. On code 0 with a non-empty ugid it opens the group chat and
     * returns, leaving the dialog for the starter's onDone; every other outcome hides the dialog
     * here.
     */
    protected HCallback.HCacheCallback createGroupCallBack = new HCallback.HCacheCallback() {

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            hideProgressDialog();
            Toast.makeText(getActivity(), "请求失败，请检查网络！", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            try {
                L.debug("createGroup json : {}", data);
                JSONObject obj = new JSONObject(data);
                if (obj.getInt("code") == 0) {// code = 0 ，表示成功
                    Gson gson = new Gson();
                    CreateGroup cg = gson.fromJson(obj.getString("data"), CreateGroup.class);
                    if (cg != null&&!TextUtils.isEmpty(cg.getUgid())) {
                        IM.startChat(getActivity(), cg.getUgid(), new MslChatAtyStarterWithCheckLogin(getActivity(), false, "green"));
                        return;
                    }
                } else {
                    ToastUtil.toastShort("创建失败");
                }
                hideProgressDialog();
            } catch (Exception e) {
                hideProgressDialog();
                e.printStackTrace();
            }
        }

    };

    /**
     * Uses the deduplicated map size. One person opens a direct chat by uuid with no server call;
     * more than one sends a GET with the token and the uids.
     */
    private void requestCreateGroup(){
        if(mSelectItems == null || mSelectItems.size() == 0){
            Toast.makeText(getActivity(), "请先选择要加入讨论组的用户", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, AddressGroupItem> map = convertSelectItemsToMap(mSelectItems);
        if(map == null || map.isEmpty()){
            Toast.makeText(getActivity(), "请先选择要加入讨论组的用户", Toast.LENGTH_SHORT).show();
            return;
        }

        if(map.size() == 1){
            this.createProgressDialog();
            Iterator<Map.Entry<String, AddressGroupItem>> iterator = map.entrySet().iterator();
            // Takes only the first entry; the break ends the loop even when that value is null.
            while(iterator.hasNext()){
                Map.Entry<String, AddressGroupItem> m = iterator.next();
                AddressGroupItem val = m.getValue();
                if(val != null){
                    IM.startChat(getActivity(), val.getUuid(), new MslChatAtyStarterWithCheckLogin(getActivity(), false, "green"));
                }
                break;
            }
        }else{
            this.createProgressDialog();
            List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
            args.add(new BasicNameValuePair("token", Dysso.getToken()));
            // The uids parameter is built from the deduplicated map, while the debug log below
            // builds its string from the raw list.
            args.add(new BasicNameValuePair("uids", AddressGroup.getUUids(map)));
            L.debug("createGroup url : {}" , Config.getCreateGroupURL() + "?uids=" + AddressGroup.getUUids(mSelectItems));
            H.doGet(Config.getCreateGroupURL(), args, createGroupCallBack);
        }
    }


    /**
     * Called from pull-to-refresh; the reply arrives in addressListCallBack.
     */
    public void initGroup() {
        List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
        args.add(new BasicNameValuePair("token", Dysso.getToken()));
        args.add(new BasicNameValuePair("t", "w"));
        H.doGet(Config.getAddressListURL(), args, addressListCallBack);
    }

    protected HCallback.HCacheCallback addressListCallBack = new HCallback.HCacheCallback() {

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            mPullToRefresh.setRefreshing(false);
            Toast.makeText(getActivity(), "请求失败，请检查网络！", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            // A null network body only stops the indicator; address keeps its previous contents.
            if (data == null) {
                mPullToRefresh.setRefreshing(false);
                return;
            }
            handleDataAsync(data, false);
        }

        // Cached bodies take the same parsing path, flagged so they cannot overwrite network data
        // or change the refresh state.
        public void onCache(CBase c, HResp res, String cache) throws Exception {
            if (cache != null) {
                handleDataAsync(cache, true);
                L.debug("onCache invoke!");
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            boolean isFromCache = Tools.getCacheValue(msg.obj);
            if (!isFromCache) {
                mPullToRefresh.setRefreshing(false);
            }

            switch (msg.what) {
                case MSG_LOAD_SUCCESS:
                    if (!isFromCache) {
                        // After a network success pull-to-refresh is disabled, so a network load
                        // succeeds at most once per view.
                        mPullToRefresh.setRefreshEnable(false);
                    }
                    // An empty result hides the list and shows the empty view, returning before
                    // the adapter refresh.
                    if (address == null || address.size() == 0) {
                        mContentEmpty.setVisibility(View.VISIBLE);
                        mPullToRefresh.setVisibility(View.GONE);
                        return;
                    }
                    // By this point address already holds the new list, because handleData posted
                    // the assignment to this handler before sending this message.
                    mAddressListAdapter.refresh(address);
                    mContentEmpty.setVisibility(View.GONE);
                    mPullToRefresh.setVisibility(View.VISIBLE);
                    break;
                case MSG_LOAD_FAIL:
                    if (!isFromCache) {
                        ToastUtil.toastShort("请求失败！");
                    }
                    break;
                case MSG_LOAD_FAIL_NO_INTERNET:
                    if (!isFromCache) {
                        ToastUtil.toastShort("请求失败，请检查网络！");
                    }
                    break;
                case MSG_LOAD_CONTENT_EMPTY:
                    mContentEmpty.setVisibility(View.VISIBLE);
                    mPullToRefresh.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    protected static final int MSG_LOAD_FAIL = 0;
    protected static final int MSG_LOAD_SUCCESS = 1;
    protected static final int MSG_LOAD_CONTENT_EMPTY = 2;
    protected static final int MSG_LOAD_FAIL_NO_INTERNET = 3;

    /**
     * Keeps JSON and Gson parsing off the main thread.
     */
    private void handleDataAsync(final String data, final boolean isFromCache) {
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            public void run() {
                handleData(data, isFromCache);
            }
        });
    }

    /**
     * Runs on a pool thread. It has address and mGroupItems replaced on the main thread (a cached
     * result never replaces a network one), then hands the outcome to
     * the main-thread handler, which does all view updates. Any parse error or non-zero code
     * reports MSG_LOAD_FAIL.
     */
    private void handleData(String data, final boolean isFromCache) {
        Message msg = Message.obtain();
        // Autoboxed Boolean, read back through Tools.getCacheValue in the handler.
        msg.obj = isFromCache;
        try {
            JSONObject obj = new JSONObject(data);
            if (obj.getInt("code") == 0) {// code = 0 ，表示成功
                Gson gson = new Gson();
                StudyGroup mStudyGroup = gson.fromJson(obj.getString("data"), StudyGroup.class);
                if (mStudyGroup != null) {
                    // Both person lists are built using the teacher-login flag.
                    boolean isTeacher = SpUtil.isLoginByTeacher(getActivity());
                    final List<Object> newAddress = mStudyGroup.getAllPerson(isTeacher);
                    final List<AddressGroupItem> newGroupItems = mStudyGroup.getAllPersonItem(isTeacher);
                    // Queued before sendMessage on the same handler, so the assignment runs before
                    // MSG_LOAD_SUCCESS is handled.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFromCache || !mNetworkLoaded) {
                                address = newAddress;
                                mGroupItems = newGroupItems;
                                if (!isFromCache) {
                                    mNetworkLoaded = true;
                                }
                            }
                        }
                    });
                    msg.what = MSG_LOAD_SUCCESS;
                    handler.sendMessage(msg);
                } else {
                    msg.what = MSG_LOAD_FAIL;
                    handler.sendMessage(msg);
                }
            } else {
                msg.what = MSG_LOAD_FAIL;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg.what = MSG_LOAD_FAIL;
            handler.sendMessage(msg);
        }
    }


    private void createProgressDialog() {
        // Stored in the field so that hideProgressDialog and the chat starter's onDone can dismiss
        // it later.
        loadingDialog = new LoadingDialog(getActivity(), " 加载中，请稍候... ", true);
    }

    private void hideProgressDialog() {
        // Dismisses only a dialog that is showing while its activity is still alive and not
        // finishing.
        if (loadingDialog != null && loadingDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Chat starter that closes this screen once the chat is ready, and handles login and failure
     * codes.
     */
    class MslChatAtyStarterWithCheckLogin extends MslChatAtyStarter {
        public MslChatAtyStarterWithCheckLogin(Context ctx) {
            super(ctx);
        }

        public MslChatAtyStarterWithCheckLogin(Context ctx, boolean isHideAddButton, String memberColorStrategy) {
            super(ctx, isHideAddButton, memberColorStrategy);
        }

        @Override
        public void onDone(int code, Object data) {
            // Only while the dialog is still showing does it close the dialog and the activity and
            // pass the result to the base onDone.
            if (loadingDialog.isShowing()) {
                hideProgressDialog();
                getActivity().finish();
                super.onDone(code, data);
            }
            // A 301 code shows a toast and starts the Dysso login with empty callbacks; any other
            // non-zero code only shows a failure toast.
            if (code == 301) {
                Toast.makeText(getActivity(), "请重新登录！", Toast.LENGTH_SHORT).show();
                Dysso sso = Dysso.createInstance(getActivity());
                sso.login(getActivity(), new SSOListener() {
                    @Override
                    public void onComplete(SSOHTTP data) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else if (code != 0) {
                Toast.makeText(getActivity(), "获取用户信息失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
