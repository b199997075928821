/*
 * Loads the signed-in user's address list and shows it in a pull-to-refresh ListView that has a
 * header row, with a separate empty-state layout for when the list has no entries. A refresh
 * gesture runs initGroup, which issues a GET on a pool thread through the addressListCallBack
 * callback. Cached and network bodies both go to handleDataAsync, and handleData then parses them
 * on another pool thread. handleData replaces the shared address field and posts a Message, which
 * the handler uses to update the views and the adapter. Tapping a row with a user id opens a chat,
 * and the inner starter class reacts to the chat start result codes.
 */
package com.dy.rcp.view.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.imsa.msl.IM;
import com.dy.imsa.msl.MslChatAtyStarter;
import com.dy.imsa.view.PullToRefreshProLayout;
import com.dy.rcp.activity.CheckLogActivity;
import com.dy.rcp.activity.StudyGroupActivity;
import com.dy.rcp.bean.StudyGroup;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ThreadPoolUtils;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.adapter.AddressListNewAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.SpUtil;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentAddressList extends Fragment {
    private static final Logger L = LoggerFactory.getLogger(FragmentAddressList.class);
    /**
     * These codes are used as Message.what values for the handler, and they select which branch of
     * its switch runs.
     */
    protected static final int MSG_LOAD_FAIL = 0;
    protected static final int MSG_LOAD_SUCCESS = 1;
    protected static final int MSG_LOAD_CONTENT_EMPTY = 2;
    protected static final int MSG_LOAD_FAIL_NO_INTERNET = 3;
    private View mainView;
    private ListView mListView;
    private RelativeLayout leftBTLayout;
    private View mHeaderView;
    private LinearLayout mStudyGroupLayout;
    private LinearLayout mStudyGroupLayout2;
    private LinearLayout mNewFriendLayout;
    private LinearLayout mNewFriendLayout2;
    private TextView mTitle;
    private View mContentEmptyLayout;
    private PullToRefreshProLayout mPullToRefresh;
    private AddressListNewAdapter mAddressListAdapter;
    /**
     * The adapter starts with this list, but handleData later replaces the whole reference with a
     * new list built on a worker thread; the handler then hands that new list to the adapter
     * through refresh.
     */
    private List<Object> address;
    private View mTitleLayout;
    /**
     * This is read once, when the view is first built, and passed to getAllPerson to decide which
     * people the list contains.
     */
    private boolean isTeacher;

    /**
     * The flag goes into the fragment arguments rather than a field, and handleExtraBundle reads
     * it back when the view is first built.
     */
    public static FragmentAddressList newInstance(boolean showTitle) {
        FragmentAddressList fal = new FragmentAddressList();
        Bundle bundle = new Bundle();
        bundle.putBoolean("showTitle", showTitle);
        fal.setArguments(bundle);
        return fal;
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in mainView, so a later onCreateView call returns the same
        // hierarchy with its loaded list instead of setting everything up again.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.address_list_page, container, false);
            isTeacher = SpUtil.isLoginByTeacher(getActivity());
            // The header and the empty-state layout each contain the study-group and new-friend
            // entries under the same ids, so both copies are looked up and wired the same way.
            mHeaderView = inflater.inflate(R.layout.chat_page_header, null);
            mTitleLayout = mainView.findViewById(R.id.title_bar_layout);
            leftBTLayout = (RelativeLayout) mainView.findViewById(R.id.titlebar_menu_bt_layout);
            mTitle = (TextView) mainView.findViewById(R.id.ic_chat_header_tv);
            mContentEmptyLayout = mainView.findViewById(R.id.address_list_page_content_empty);
            mPullToRefresh = (PullToRefreshProLayout) mainView.findViewById(R.id.pull_to_refresh_layout);
            mListView = (ListView) mainView.findViewById(R.id.address_list_listview);
            mStudyGroupLayout = (LinearLayout) mHeaderView.findViewById(R.id.address_list_study_group_layout);
            mStudyGroupLayout2 = (LinearLayout) mContentEmptyLayout.findViewById(R.id.address_list_study_group_layout);
            mNewFriendLayout = (LinearLayout) mHeaderView.findViewById(R.id.address_list_new_friend_layout);
            mNewFriendLayout2 = (LinearLayout) mContentEmptyLayout.findViewById(R.id.address_list_new_friend_layout);
            // This must come after every lookup above, because initClick dereferences all of those
            // fields.
            initClick();
            // The header is added before setAdapter because older Android versions reject a header
            // that is added after an adapter is set.
            mListView.addHeaderView(mHeaderView);
            address = new ArrayList<Object>();
            mAddressListAdapter = new AddressListNewAdapter(getActivity(), address);
            mListView.setAdapter(mAddressListAdapter);
            mPullToRefresh.setOnRefreshListener(new PullToRefreshProLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The header is made visible first, and then initGroup starts the request
                    // whose callbacks eventually clear the refreshing state.
                    mPullToRefresh.getPullToRefreshHeaderView().setVisibility(View.VISIBLE);
                    initGroup();
                }

            });
            // This puts the layout into its refreshing state when the view first appears; it does
            // not issue the request itself.
            mPullToRefresh.setRefreshing(true);
            handleExtraBundle();
        } else {
            // Reuse the cached view; detach it from its previous parent first
            ViewGroup parent = (ViewGroup) mainView.getParent();
            if (parent != null) {
                parent.removeView(mainView);
            }
        }
        return mainView;
    }

    /**
     * If the fragment was created without newInstance, there are no arguments, so the title bar
     * stays hidden by default.
     */
    private void handleExtraBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            boolean showTitle = bundle.getBoolean("showTitle", false);
            mTitleLayout.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        } else {
            mTitleLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initClick() {
        mStudyGroupLayout.setOnClickListener(mToStudyGroupListener);
        mStudyGroupLayout2.setOnClickListener(mToStudyGroupListener);
        mNewFriendLayout.setOnClickListener(mToNewFriendListener);
        mNewFriendLayout2.setOnClickListener(mToNewFriendListener);
        // Returning false leaves the long press unconsumed, so other click handling on the title
        // can still run after CheckLogActivity is started.
        mTitle.setOnLongClickListener(new View.OnLongClickListener()
        {
        	public boolean onLongClick(View v)
        	{
        		Intent intent=new Intent(getActivity(),CheckLogActivity.class);
        		getActivity().startActivity(intent);
				return false;
        	
        	}
        }
        );
        leftBTLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Rows get the user id from a view tag that the adapter sets; the header row carries no
        // such tag, so getTag returns null, isEmpty is true, and no chat opens.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String uid = (String) view.getTag(R.id.address_list_item_portrait_others_name);
                if (!TextUtils.isEmpty(uid))
                    IM.startChat(getActivity(), uid,
                            new MslChatAtyStarterWithCheckLogin(getActivity(), false, "green"));
            }
        });
    }

    private View.OnClickListener mToStudyGroupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), StudyGroupActivity.class);
            getActivity().startActivity(intent);
        }

    };

    private View.OnClickListener mToNewFriendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }

    };

    /**
     * onCache can deliver a stored body in addition to the network result. Each path passes a
     * flag, so the handler can tell cached results from fresh ones. onError sends its message
     * without setting obj.
     */
    protected HCallback.HCacheCallback addressListCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            mPullToRefresh.setRefreshing(false);
            Message msg = Message.obtain();
            msg.what = MSG_LOAD_FAIL_NO_INTERNET;
            handler.sendMessage(msg);
        }

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            // A null body only stops the refreshing indicator and posts no message, so the list
            // and empty state stay as they were.
            if (data == null)
                mPullToRefresh.setRefreshing(false);
            else {
                handleDataAsync(data, false);
                L.debug("onSuccess invoke!");
            }
        }

        @Override
        public void onCache(CBase c, HResp res, String cache) throws Exception {
            if (cache != null) {
                handleDataAsync(cache, true);
                L.debug("onCache invoke!");
            }
        }
    };

    /**
     * The request runs on a pool thread and sends the Dysso token together with t=w as query
     * arguments.
     */
    private void initGroup() {
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
                args.add(new BasicNameValuePair("token", Dysso.getToken()));
                args.add(new BasicNameValuePair("t", "w"));
                H.doGet(Config.getAddressListURL(), args, addressListCallBack);
                // The token is deliberately left out of the logged URL.
                L.debug("addresslist url : {}", Config.getAddressListURL() + "?t=" + "w");
            }
        });
    }

    /**
     * Parsing is moved off the callback thread, so neither JSON nor Gson decoding blocks the
     * caller.
     */
    private void handleDataAsync(final String data, final boolean isFromCache) {
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                handleData(data, isFromCache);
            }
        });
    }

    /**
     * The body must be a JSON object with an integer code and a data string. Only code 0 with data
     * that parses to a non-null StudyGroup counts as success. For example, {"code":1} gives
     * MSG_LOAD_FAIL, and a missing code key throws and also gives MSG_LOAD_FAIL.
     */
    private void handleData(String data, boolean isFromCache) {
        Message msg = Message.obtain();
        // obj always carries the Boolean cache flag here, so the handler can choose whether to
        // stop the indicator and whether to show a toast.
        msg.obj = isFromCache;
        try {
            JSONObject obj = new JSONObject(data);
            if (obj.getInt("code") == 0) {
                Gson gson = new Gson();
                StudyGroup mStudyGroup = gson.fromJson(obj.getString("data"), StudyGroup.class);
                if (mStudyGroup != null) {
                    // address is assigned on this worker thread before sendMessage, so the handler
                    // sees the new list when it processes MSG_LOAD_SUCCESS.
                    address = mStudyGroup.getAllPerson(isTeacher);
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

    /**
     * This extends the chat starter so that, after the base handling, its result code is checked
     * and turned into user feedback.
     */
    class MslChatAtyStarterWithCheckLogin extends MslChatAtyStarter {

        public MslChatAtyStarterWithCheckLogin(Context ctx) {
            super(ctx);
        }

        public MslChatAtyStarterWithCheckLogin(Context ctx, boolean isHide, String color) {
            super(ctx, isHide, color);
        }

        @Override
        public void onDone(int code, Object args) {
            super.onDone(code, args);
            // On code 301 the user sees a toast and an SSO login is started; the listener ignores
            // the result, so the chat is not retried. Any other nonzero code only shows a failure
            // toast, and 0 adds nothing.
            if (code == 301) {
                L.debug("code == 301 and request login!");
                Toast.makeText(getActivity(), "请重新登录！", Toast.LENGTH_SHORT).show();
                Dysso sso = Dysso.createInstance(getActivity());
                sso.login(getActivity(), new SSOListener() {
                    public void onComplete(SSOHTTP data) {
                    }

                    public void onCancel() {
                    }
                });
            } else if (code != 0) {
                Toast.makeText(getActivity(), "获取用户信息失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            boolean isFromCache = Tools.getCacheValue(msg.obj);
            // A network result of any kind stops the indicator, but a cached result stops it only
            // on success; a failed cache parse therefore leaves the indicator running until the
            // network answers.
            if (!isFromCache)
                mPullToRefresh.setRefreshing(false);
            else if (msg.what == MSG_LOAD_SUCCESS)
                mPullToRefresh.setRefreshing(false);
            switch (msg.what) {
                case MSG_LOAD_FAIL:
                    // Failure toasts are shown only for network results, so a bad cached body
                    // fails silently while the fresh request continues.
                    if (!isFromCache)
                        ToastUtil.toastShort("请求失败！");
                    break;
                case MSG_LOAD_SUCCESS:
                    // An empty or null list shows the empty-state layout, which has its own
                    // study-group and new-friend entries, and hides the pull-to-refresh layout
                    // together with its list.
                    if (address == null || address.size() == 0) {
                        mContentEmptyLayout.setVisibility(View.VISIBLE);
                        mPullToRefresh.setVisibility(View.GONE);
                    } else {
                        mAddressListAdapter.refresh(address);
                        mContentEmptyLayout.setVisibility(View.GONE);
                        mPullToRefresh.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_LOAD_CONTENT_EMPTY:
                    mContentEmptyLayout.setVisibility(View.VISIBLE);
                    mPullToRefresh.setVisibility(View.GONE);
                    break;
                case MSG_LOAD_FAIL_NO_INTERNET:
                    if (!isFromCache)
                        ToastUtil.toastShort("请求失败，请检查网络！");
                    break;
                default:
                    break;
            }
        }
    };

}
