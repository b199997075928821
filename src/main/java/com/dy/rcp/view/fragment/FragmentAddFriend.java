/*
 * Searches users by the text typed in a box, shows the matches in a paged list, and sends a friend
 * request with a verification message to a tapped user. A search click or the keyboard's search
 * action resets paging to page 1 and calls loadData. Scrolling to the list bottom puts the
 * pull-to-refresh layout into loading, and its load listener requests the next page.
 * searchUserCallBack updates mPageNo, mData and the empty view, and isLoadFail stops further
 * bottom loading after a failure. A row tap stores the user's uuid and rejects the current user;
 * otherwise it shows a dialog whose right button calls loadAddFriend, which addFriendCallBack
 * answers.
 */
package com.dy.rcp.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.imsa.view.PullToRefreshProLayout;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.view.adapter.SimpleAdapter;
import com.dy.rcpsdk.R;
import com.dy.sdk.listener.OnDialogButtonClickListener;
import com.dy.sdk.view.dialog.CommonDialog;
import com.dy.sdk.view.dialog.LoadingDialog;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;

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

public class FragmentAddFriend extends Fragment implements View.OnClickListener,
        TextView.OnEditorActionListener, AdapterView.OnItemClickListener {
    protected static final int MSG_LOAD_SUCCESS = 1;
    protected static final int MSG_LOAD_FAIL = 0;
    protected static final int MSG_LOAD_CONTENT_EMPTY = 2;
    private static final Logger L = org.slf4j.LoggerFactory.getLogger(FragmentAddressList.class);

    private View mainView;
    private View mSearchIcon;
    private View mBack;
    private EditText mSearch;
    /**
     * Search text captured on the search click; every later page request reuses it, so editing the
     * box does not change the query until the next search.
     */
    private String mSearchContent;
    private View mContentEmpty;
    private ListView mFriendListView;
    private FriendListAdapter mAdapter;
    private List<FriendListBean.ListEntity> mData;
    /**
     * Page number of the last answered search request; a search click sets it to 1,
     * searchUserCallBack advances it, and the next-page request asks for mPageNo + 1.
     */
    private int mPageNo;
    private final int mPageNoStart = 1;
    /**
     * Requested page size, also compared with the returned row count: a page shorter than this
     * means there are no more pages.
     */
    private final int mPageSize = 15;
    private PullToRefreshProLayout mPullToRefresh;
    /**
     * Set after a non-zero response code, a parse error or a network error; while true, reaching
     * the list bottom no longer starts loading until a later response has code 0.
     */
    private boolean isLoadFail = false;
    /**
     * Whether the request in flight asked for page 1; searchUserCallBack reads it to reset mPageNo
     * rather than advance it.
     */
    private boolean isFirstPage=false;
    private TextView mMyAccount;
    private CommonDialog mDialog;
    private LoadingDialog loadingDialog;
    /**
     * Uuid of the last tapped row; loadAddFriend sends it as the request target.
     */
    private String mUUidForAddFriend;
    private EditText mVerify;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across calls, so the listeners and initData run only once
        // and later calls reuse the same view and data.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.add_friend_page, container, false);
            mSearchIcon = mainView.findViewById(R.id.add_friend_search_icon);
            mBack = mainView.findViewById(R.id.titlebar_menu);
            mBack.setOnClickListener(this);
            mSearch = (EditText) mainView.findViewById(R.id.add_friend_edittext);
            mSearch.setOnEditorActionListener(this);
            mContentEmpty = mainView.findViewById(R.id.add_friend_search_empty_tv);
            mMyAccount = (TextView) mainView.findViewById(R.id.add_friend_my_username);
            mFriendListView = (ListView) mainView.findViewById(R.id.add_friend_listview);
            mPullToRefresh = (PullToRefreshProLayout) mainView.findViewById(R.id.add_friend_pull_to_refresh_layout);
            mPullToRefresh.setRefreshEnable(false);
            mData = new ArrayList<>();
            mAdapter = new FriendListAdapter(getActivity(), mData);

            mFriendListView.setAdapter(mAdapter);
            mSearchIcon.setOnClickListener(this);
            mFriendListView.setOnItemClickListener(this);
            mFriendListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if(scrollState==SCROLL_STATE_TOUCH_SCROLL){
                        hideKeyboard();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // When the last item is visible and the previous load did not fail, the layout
                    // is put into loading state; the OnLoadListener set below is what requests
                    // page mPageNo + 1.
                    if (!isLoadFail && mFriendListView.getLastVisiblePosition() == mFriendListView.getCount() - 1) {
                        mPullToRefresh.setLoading(true);
                    }
                }
            });
            mPullToRefresh.setOnLoadListener(new PullToRefreshProLayout.OnLoadListener() {
                @Override
                public void onLoad() {
                    loadData(mPageNo + 1);
                }
            });
            initData();
            return mainView;
        }
        // A view can have only one parent, so the cached view is detached from its previous
        // container before being returned again.
        ViewGroup parent = (ViewGroup) mainView.getParent();
        if (parent != null) {
            parent.removeView(mainView);
        }
        return mainView;
    }

    private void initData() {
        try {
            // An exception here, such as from missing user data, is printed and leaves the label
            // unset, and the dialog below is still built.
            mMyAccount.setText("我的用户名: " + Dysso.getUsrDataObj().getUsr());
        } catch (Exception e) {
            e.printStackTrace();
        }


        View dialogContent = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_for_add_friend,null);
        mVerify = (EditText) dialogContent.findViewById(R.id.et_custom_dialog);
        // Reports Enter key events as handled so the verification box takes no action on Enter;
        // any other editor action is left to default handling.
        mVerify.setOnEditorActionListener((v, actionId, event) -> event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
        // One dialog is built here and reused for every request; its right button sends whatever
        // text mVerify holds at that moment.
        mDialog = new CommonDialog.TwoButtonBuilder(getActivity())
                .setTitle("请输入验证信息")
                .setRightButtonText("添加好友")
                .setContentView(dialogContent)
                .setRightClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(View view) {
                        loadAddFriend();
                    }
                })
                .build();
    }

    private void initDialogText(){
        if(mDialog!=null && mVerify!=null){
            // Runs before each show, so the message box is refilled with "我是" plus the current
            // username, or just "我是" without user data, overwriting any earlier edit.
            if (Dysso.getUsrDataObj()!=null) {
                mVerify.setText("我是" + Dysso.getUsrDataObj().getUsr());
            }else {
                mVerify.setText("我是");
            }

            mVerify.setSelection(mVerify.getText().length());//将光标定位到文本框的最后一个字符位置
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Both checks run in turn; a view id can match at most one of them.
        if (viewId == R.id.titlebar_menu) {
            getActivity().finish();
        }
        if (viewId == R.id.add_friend_search_icon) {
            // The emptiness check uses the trimmed text, while mSearchContent keeps the text as
            // typed, surrounding spaces included.
            if (TextUtils.isEmpty(mSearch.getText().toString().trim())) {
                Toast.makeText(getActivity(), "搜索的内容不能为空", Toast.LENGTH_SHORT).show();
            } else {
                hideKeyboard();
                mSearchContent = mSearch.getText().toString();
                // A new search restarts at page 1, so searchUserCallBack replaces mData instead of
                // appending to it.
                mPageNo = mPageNoStart;
                createProgressDialog();
                loadData(mPageNo);
            }

        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        int viewId = v.getId();
        // The keyboard's search action goes through the same click path, so the empty-text check
        // and the paging reset apply to it too; other actions return false and keep default
        // behaviour.
        if (viewId == R.id.add_friend_edittext && actionId == EditorInfo.IME_ACTION_SEARCH) {
            mSearchIcon.performClick();
            handled = true;
        }
        return handled;
    }


    private void loadData(int pageNo) {
        // Recorded here because the callback never sees pageNo; for example loadData(2) sets it
        // false, so a success moves mPageNo from 1 to 2.
        isFirstPage = pageNo == 1;
        List<BasicNameValuePair> args = new ArrayList<>();
        args.add(new BasicNameValuePair("token", Dysso.getToken()));
        // The same search text is sent as both uuid and name.
        args.add(new BasicNameValuePair("uuid", mSearchContent));
        args.add(new BasicNameValuePair("name", mSearchContent));
        args.add(new BasicNameValuePair("pn", "" + pageNo));
        args.add(new BasicNameValuePair("ps", "" + mPageSize));
        // The token is masked in the logged URL.
        L.debug("searchUser url : {}", Config.getSearchUserURL() +
                "?token=***" +
                "&uuid=" + mSearchContent +
                "&name=" + mSearchContent +
                "&pn=" + pageNo +
                "&ps=" + mPageSize);
        H.doGet(Config.getSearchUserURL(), args, searchUserCallBack);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        try {
            // Any exception while reading the row or showing the dialog is printed and the tap is
            // ignored.
            mUUidForAddFriend = mAdapter.getItem(position).getUuid();
            if(!checkIsMySelf()){
                initDialogText();
                mDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //校验是否是自己,是自己不让添加自己为好友,true 是自己，false 不是自己
    private boolean checkIsMySelf() {
        boolean isMySelf = false;
        try {
            // Builds the current user's uuid as "U-" plus the tid (tid 42 gives "U-42") and
            // compares it with the tapped uuid. If reading the user data throws, the result stays
            // false and the dialog is shown.
            String uid = String.valueOf(Dysso.getUsrDataObj().getTid());
            String targetUid = "U-"+uid;
            if(targetUid.equals(mUUidForAddFriend)){
                Toast toast = Toast.makeText(getActivity(), "不可以添加自己为好友", Toast.LENGTH_SHORT);
                toast.show();
                isMySelf = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isMySelf;
    }

    /**
     * Sends the friend request for mUUidForAddFriend with the text in mVerify; addFriendCallBack
     * dismisses mDialog on success and on error.
     */
    private void loadAddFriend() {
        createProgressDialog();
        String msgText = mVerify.getText().toString();
        List<BasicNameValuePair> args = new ArrayList<>();
        args.add(new BasicNameValuePair("token", Dysso.getToken()));
        args.add(new BasicNameValuePair("uuid", mUUidForAddFriend));
        args.add(new BasicNameValuePair("msg", mVerify.getText().toString()));
        L.debug("addFriend url : {}", Config.getAddFriendURL() +
                "?token=***" +
                "&uuid=" + mUUidForAddFriend +
                "&msg=" + msgText);
        H.doGet(Config.getAddFriendURL(), args, addFriendCallBack);
    }

    /**
     * Gson target for the "data" object of a search response: pa holds the paging fields and list
     * holds one entry per matched user.
     */
    public class FriendListBean {
        private PaEntity pa;
        private List<ListEntity> list;

        @Override
        public String toString() {
            return "FriendListBean{" +
                    "pa=" + pa +
                    ", list=" + list +
                    '}';
        }

        public void setPa(PaEntity pa) {
            this.pa = pa;
        }

        public void setList(List<ListEntity> list) {
            this.list = list;
        }

        public PaEntity getPa() {
            return pa;
        }

        public List<ListEntity> getList() {
            return list;
        }

        /**
         * Paging fields of the response; the search flow reads only the list, never these.
         */
        public class PaEntity {
            private int pn;
            private int ps;
            private int total;

            public void setPn(int pn) {
                this.pn = pn;
            }

            public void setPs(int ps) {
                this.ps = ps;
            }

            public void setTotal(int total) {
                this.total = total;
            }

            public int getPn() {
                return pn;
            }

            public int getPs() {
                return ps;
            }

            public int getTotal() {
                return total;
            }

            @Override
            public String toString() {
                return "PaEntity{" +
                        "pn=" + pn +
                        ", ps=" + ps +
                        ", total=" + total +
                        '}';
            }
        }

        /**
         * One matched user: _id is shown as the account number, name and img fill the row, and
         * uuid is the target of a friend request.
         */
        public class ListEntity {
            private int _id;
            private String img;
            private String name;
            private String uuid;

            public void set_id(int _id) {
                this._id = _id;
            }

            public void setImg(String img) {
                this.img = img;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setUuid(String uuid) {
                this.uuid = uuid;
            }

            public int get_id() {
                return _id;
            }

            public String getImg() {
                return img;
            }

            public String getName() {
                return name;
            }

            public String getUuid() {
                return uuid;
            }

            @Override
            public String toString() {
                return "ListEntity{" +
                        "_id=" + _id +
                        ", img='" + img + '\'' +
                        ", name='" + name + '\'' +
                        ", uuid='" + uuid + '\'' +
                        '}';
            }
        }
    }

    protected HCallback.HCacheCallback searchUserCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            // Page bookkeeping happens before the response is examined; for example a second-page
            // request, with isFirstPage false, moves mPageNo from 1 to 2.
            if (isFirstPage) {
                mPageNo = mPageNoStart;
            } else {
                ++mPageNo;
            }
            mPullToRefresh.setLoading(false);
            try {
                L.debug("json : {}", data);
                JSONObject obj = new JSONObject(data);
                int result_code = obj.getInt("code");
                if (result_code == 0) {
                    isLoadFail = false;
                    FriendListBean friendList = new Gson().fromJson(obj.getString("data"), FriendListBean.class);
                    if (friendList != null && friendList.getList() != null && friendList.getList().size() != 0) {
                        mContentEmpty.setVisibility(View.GONE);
                        mFriendListView.setVisibility(View.VISIBLE);
                        // Page 1 replaces the list with the response's list, and later pages
                        // append to it.
                        if (mPageNo == 1) {
                            mData = friendList.getList();
                        } else {
                            mData.addAll(friendList.getList());
                        }
                        // A page shorter than mPageSize means the last page was reached: with 15
                        // requested, 15 rows keep bottom loading on and 7 rows turn it off.
                        if (friendList.getList().size() < mPageSize) {
                            mPullToRefresh.setLoadEnable(false);
                        } else {
                            mPullToRefresh.setLoadEnable(true);
                        }
                        mAdapter.refresh(mData);
                    } else {
                        // No rows: on page 1 the empty-result view replaces the list; on later
                        // pages bottom loading stops and the rows already shown stay visible.
                        if (mPageNo == 1) {
                            mContentEmpty.setVisibility(View.VISIBLE);
                            mFriendListView.setVisibility(View.GONE);
                        } else {
                            mPullToRefresh.setLoadEnable(false);
                            mContentEmpty.setVisibility(View.GONE);
                            mFriendListView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // Any non-zero code marks the load as failed, although no message is shown for it.
                isLoadFail = result_code != 0;
                hideProgressDialog();
            } catch (Exception e) {
                // A JSON or Gson parse error is also treated as a failed load.
                e.printStackTrace();
                isLoadFail =true;
                hideProgressDialog();
            }
        }

        @Override
        public void onError(CBase c, String data, Throwable t) throws Exception {
            // Network failures mark the load as failed, end the loading state and tell the user to
            // check the network.
            isLoadFail = true;
            mPullToRefresh.setLoading(false);
            hideProgressDialog();
            Toast toast = Toast.makeText(getActivity(), "请求失败，请检查网络！", Toast.LENGTH_SHORT);
            toast.show();
        }
    };

    /**
     * Each request gets a new LoadingDialog that replaces the previous reference, so
     * hideProgressDialog only reaches the newest one.
     */
    private void createProgressDialog() {
        loadingDialog = new LoadingDialog(getActivity(), "加载中，请稍候...", true);
    }

    private void hideProgressDialog() {
        // Dismisses only when the dialog is showing and the host activity still exists and is not
        // finishing, because a response can arrive after the screen has closed.
        if (loadingDialog != null && loadingDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    private View.OnClickListener onPositiveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadAddFriend();
        }
    };


    protected HCallback.HCacheCallback addFriendCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            try {
                // The input dialog is dismissed first, whatever the response code.
                mDialog.dismiss();
                L.debug("json : {}", data);
                JSONObject obj = new JSONObject(data);
                int result_code = obj.getInt("code");
                // Code 0 is success, code 2 shows the server's msg text, and every other code gets
                // a generic failure toast.
                if (result_code == 0) {
                    Toast toast = Toast.makeText(getActivity(), "请求发送成功", Toast.LENGTH_SHORT);
                    toast.show();
                } else if (result_code == 2) {
                    Toast toast = Toast.makeText(getActivity(), obj.getString("msg"), Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT);
                    toast.show();
                }
                hideProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
                hideProgressDialog();
            }
        }

        @Override
        public void onError(CBase c, String data, Throwable t) throws Exception {
            mDialog.dismiss();
            hideProgressDialog();
            Toast toast = Toast.makeText(getActivity(), "请求失败，请检查网络！", Toast.LENGTH_SHORT);
            toast.show();
        }
    };

    class FriendListAdapter extends SimpleAdapter<FriendListBean.ListEntity> {
        public FriendListAdapter(Context c, List<FriendListBean.ListEntity> data) {
            super(c, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.add_friend_listview_child_item, null);
                viewHolder = new ViewHolder();
                viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.add_friend_portrait);
                viewHolder.mUsername = (TextView) convertView.findViewById(R.id.add_friend_user_name);
                viewHolder.mUserId = (TextView) convertView.findViewById(R.id.add_friend_user_id);
                convertView.setTag(viewHolder);
            }
            // An exception or a null entry leaves the recycled row showing its previous contents;
            // the exception is printed.
            try {
                FriendListBean.ListEntity le = mData.get(position);
                if (le != null) {
                    viewHolder.mUserId.setText("账号: " + le.get_id());
                    viewHolder.mUsername.setText(le.getName());
                    viewHolder.mImageView.setUrl(le.getImg());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        class ViewHolder {
            ImageView mImageView;
            TextView mUsername;
            TextView mUserId;
        }
    }

    /**
     * Hides the soft keyboard of the window holding the search box; called on a search click and
     * when the user starts dragging the list.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearch.getWindowToken(), 0);
    }
}
