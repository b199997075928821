/*
 * Builds a four-row coin task list (daily sign, feedback, daily quiz, phone binding) from a person
 * bean, giving each row a reward count, a done flag, two button texts and a click action. The host
 * talks to it through CoinFragmentCall: a sign tap calls fragmentCallBack, and a successful phone
 * reward claim updates the bean and calls addCountCoin. The phone row has two modes: when the
 * phone is bound but the bean has no positive reward time it claims the reward through
 * checkReward; otherwise it opens account authentication. setData stores the bean and returns
 * early while the view is not ready, and init replays it.
 */
package com.dy.aikexue.src.module.user.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.base.fragment.BaseFragment;
import com.dy.aikexue.csdk.bean.CommonBean;
import com.dy.aikexue.csdk.bean.GetInfoInGame;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.user.activity.AccountAuthActivity;
import com.dy.aikexue.src.module.user.activity.FeedbackActivity;
import com.dy.aikexue.src.module.user.adapter.CoinTaskAdapter;
import com.dy.aikexue.src.module.user.bean.CoinTaskBean;

import java.util.ArrayList;

public class CoinTaskListFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private CoinTaskAdapter mAdapter;
    private GetInfoInGame.DataBean.PersonBean mBean;
    private ArrayList<CoinTaskBean> mList;
    /**
     * May be null. Then a sign tap does nothing, and a successful phone claim neither updates the
     * bean nor reaches the host.
     */
    private CoinFragmentCall mCoinFragmentCall;
    //是否在领取绑定手机的申奖接口
    private boolean mIsPhoneReward = false;

    @Override
    protected int getContentLayoutId() {
        return R.layout.rcp_fragment_coin_task_list;
    }

    @Override
    protected void init() {
        mRecyclerView = (RecyclerView) findViewById(R.id.taskRecyclerView);
        mAdapter = new CoinTaskAdapter(getContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);

        if (mBean != null) {
            setData(mBean);
        }
    }

    public void setData(GetInfoInGame.DataBean.PersonBean bean) {
        this.mBean = bean;
        // Returns before touching views or string resources when the fragment is not attached or
        // its view is not built; the stored bean is rebuilt later by init.
        if (getActivity() == null || getActivity().isFinishing()
                || mRecyclerView == null || !isAdded()) {
            return;
        }
        //每日签到
        CoinTaskBean coinTaskBean2 = new CoinTaskBean(getString(R.string.rcp_every_day_sign), getString(R.string.rcp_every_day_des), 5, bean.isDaySign(), getString(R.string.rcp_to_complete), getString(R.string.rcp_has_complete), new ActionSign());
        //问题反馈
        CoinTaskBean coinTaskBean4 = new CoinTaskBean(getString(R.string.rcp_feedback), getString(R.string.rcp_coin_feedback_des), 10, bean.getSuggAwards() > 0, getString(R.string.rcp_to_complete), getString(R.string.rcp_has_complete), new ActionFeedback());
        //每日问答
        CoinTaskBean coinTaskBean3 = new CoinTaskBean(getString(R.string.rcp_coin_quiz_game), getString(R.string.rcp_coin_quiz_game_des), 5, bean.isDayGame(), getString(R.string.rcp_to_complete), getString(R.string.rcp_has_complete), new ActionAnswer());
        //是否绑定手机
        boolean isBindPhone;
        String correctContent;
        String errorContent;
        // Claim mode shows the row as not done with the receive text. Otherwise the done flag
        // follows the user's binding state. For example, bound with reward time 0 gives claim
        // mode; bound with a positive reward time or not bound uses the normal texts with
        // isBindPhone.
        if (isPhoneReword(mBean)) {
            isBindPhone = false;
            correctContent = getString(R.string.rcp_coin_receive);
            errorContent = getString(R.string.rcp_coin_has_receive);
        } else {
            isBindPhone = SSO.getUsrData().isBindPhone();
            correctContent = getString(R.string.rcp_to_complete);
            errorContent = getString(R.string.rcp_has_complete);
        }
        CoinTaskBean coinTaskBean1 = new CoinTaskBean(getString(R.string.rcp_coin_bind_phone),
                getString(R.string.rcp_cin_bind_phone_data), 10,isBindPhone,
                correctContent, errorContent, new ActionBindPhone());
        // Rows are added in the order sign, feedback, quiz, phone, which is not the order of the
        // variable names' numbers.
        mList = new ArrayList<>();
        mList.add(coinTaskBean2);
        mList.add(coinTaskBean4);
        mList.add(coinTaskBean3);
        mList.add(coinTaskBean1);
        mAdapter.refresh(mList);
    }

    //本日答题
    class ActionAnswer implements CoinTaskBean.ClickActionListener {
        @Override
        public void action() {
            // Result code 2 is returned to the host activity, which is then closed; the caller
            // decides what to do with it.
            getActivity().setResult(2);
            getActivity().finish();
        }
    }

    //问题反馈
    class ActionFeedback implements CoinTaskBean.ClickActionListener {
        @Override
        public void action() {
            startActivity(new Intent(getContext(), FeedbackActivity.class));
        }
    }

    //本日签到
    class ActionSign implements CoinTaskBean.ClickActionListener {
        @Override
        public void action() {
            if (mCoinFragmentCall != null) {
                mCoinFragmentCall.fragmentCallBack();
            }
        }
    }

    //绑定手机
    class ActionBindPhone implements CoinTaskBean.ClickActionListener {
        @Override
        public void action() {
            if (isPhoneReword(mBean)) {
                // The flag is set in onBegin and cleared in onComplete, so taps while a claim
                // request is running send no second request.
                if (!mIsPhoneReward) {
                    HttpDataGet<CommonBean> obsCheckReward = AKXApiServer.api().checkReward(SSO.getToken(), "10", 0 + "");
                    obsCheckReward.register(new ObsCheckReward());
                    obsCheckReward.execute();
                }
            } else {
                startActivity(AccountAuthActivity.getJumpIntent(getContext(),2,true));
            }
        }

        class ObsCheckReward extends ObserverAdapter<CommonBean> {

            @Override
            public void onBegin() {
                super.onBegin();
                mIsPhoneReward = true;
            }

            @Override
            public void onNext(CommonBean bean) {
                super.onNext(bean);
                if (mCoinFragmentCall != null) {
                    // A positive reward time makes isPhoneReword false for this bean, so a rebuilt
                    // list leaves claim mode; the host gets reward count 10 and the updated bean.
                    mBean.setBindPhoneReword(System.currentTimeMillis());
                    mCoinFragmentCall.addCountCoin(10, mBean);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                super.onError(errCode, errMsg);
                // The empty-string prefix turns a null message into the text "null" rather than
                // passing null.
                showSnackBarShort("" + errMsg);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                mIsPhoneReward = false;
            }
        }
    }

    public void setmCoinFragmentCall(CoinFragmentCall mCoinFragmentCall) {
        this.mCoinFragmentCall = mCoinFragmentCall;
    }

    /**
     * fragmentCallBack is called on a sign tap; addCountCoin is called with 10 and the updated
     * bean after a successful phone claim.
     */
    public interface CoinFragmentCall {
        void fragmentCallBack();

        void addCountCoin(int type, GetInfoInGame.DataBean.PersonBean mBean);
    }

    private boolean isPhoneReword(GetInfoInGame.DataBean.PersonBean mBean) {
        // True only when the logged-in user has a bound phone, the bean is not null, and its
        // reward time is zero or negative.
        return SSO.getUsrData().isBindPhone() && mBean != null && mBean.getBindPhoneReword() <= 0;
    }
}
