/*
 * Buys coins for an activity through Alipay or WeChat payment. run requests a recharge order from
 * the server, and the BuyObs observer validates it. For Alipay, handleZFB runs the PayTask on a
 * background thread and returns its result to the main thread through mAliHandle. For WeChat,
 * handleWX sends a pay request whose outcome arrives later in $wxCallback$. Payment outcomes end
 * in notifySuccess or notifyError, which clear the mIsRun flag and post a result mark through
 * HandleMsg. The helper binds itself with HandleMsg on construction, so release should be called
 * once the activity is done with it.
 */
package com.dy.aikexue.src.module.common.help;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.aldeza.handle.action.HandleMsg;
import com.aldeza.handle.anno.Intercept;
import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.bean.AlipayResult;
import com.dy.aikexue.csdk.bean.CreateExamOrder;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.src.R;
import com.dy.aikexue.src.module.pay.helper.wx.WXHelper;

/**
 * 购买学币帮助类
 */

public class BuyCoinHelp {
    private Activity mActivity;
    /**
     * True from the moment the order request begins until a success or error is posted; it blocks
     * a second run and makes $wxCallback$ ignore results while no purchase is open.
     */
    private boolean mIsRun;
    /**
     * Payment type code sent with the order: 2 selects the Alipay path and 8 the WeChat path; any
     * other value fails after the order is created.
     */
    private int mType;
    /**
     * Coin amount sent with the order and passed along with the success mark.
     */
    private float mCoin;
    public BuyCoinHelp(Activity context) {
        mActivity=context;
        HandleMsg.bind(this);
    }


    public void release(){
        HandleMsg.unbind(this);
    }

    /**
     * Returns false if a purchase is already running, or if WeChat is missing for type 8; returns
     * true once the order request is sent. The payment result arrives later through the marks, not
     * through this return value. Coin and type go to the server as strings.
     */
    public boolean run(float coin,int buyTyoe) {
        if (mIsRun) {
            return false;
        }
        this.mType=buyTyoe;
        this.mCoin=coin;

        if (mType == 8) {//如果是微信支付
            if (!WXHelper.isInstallWeiXin(mActivity)) {//微信没安装
                notifyError("请先安装微信客户端");
                return false;
            }
        }

        HttpDataGet<CreateExamOrder> httpData = AKXApiServer.api().createRechargeOrder(SSO.getToken(), AKXApiServer.getDomain("host"), "" + coin, "" + buyTyoe);
        httpData.register(new BuyObs());
        httpData.execute();
        return true;
    }


    class BuyObs extends ObserverAdapter<CreateExamOrder> {

        @Override
        public void onNext(CreateExamOrder rechargeOrderBean) {
            try {
                // A missing order piece, an empty order number or an unsupported type is raised as
                // an exception, so the single catch below reports one load-order error and resets
                // the running flag.
                if (rechargeOrderBean==null || rechargeOrderBean.getData()==null || rechargeOrderBean.getData().getOrder()==null) {
                    throw new RuntimeException();
                }
                CreateExamOrder.DataBean.OrderBean order=rechargeOrderBean.getData().getOrder();
                String ono=order.getOno();
                if (TextUtils.isEmpty(ono)) {
                    throw new RuntimeException();
                }

                String aliData=rechargeOrderBean.getData().getAlipay_a();
                CreateExamOrder.DataBean.WeiXinA wxData=rechargeOrderBean.getData().getWeixin_a();


                if (mType==2) {
                    handleZFB(aliData);
                } else if (mType== 8) {
                    handleWX(wxData);
                } else {
                    throw new RuntimeException();
                }
            } catch (Exception e) {
                notifyError(mActivity.getString(R.string.rcp_load_order_error));
            }
        }


        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            mIsRun=false;
            notifyError(mActivity.getString(R.string.rcp_load_order_error));
        }

        @Override
        public void onBegin() {
            super.onBegin();
            mIsRun=true;
        }

        @Override
        public void onComplete() {
            super.onComplete();
        }
    }


    private void handleWX(CreateExamOrder.DataBean.WeiXinA wxData) {
        // sendReq returning false only means the request could not be handed to WeChat; a
        // successful send still waits for $wxCallback$.
        boolean isSuccess=WXHelper.getIWXAPI(mActivity).sendReq(wxData.getWXPayReq());
        if (!isSuccess) {
            notifyError(mActivity.getString(R.string.rcp_certification_error));
        }
    }


    private void handleZFB(final String aliData) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until the user finishes in Alipay, so it runs on its own
                // thread; the true argument asks the SDK to show its loading view.
                PayTask alipay = new PayTask(mActivity);
                String version = alipay.getVersion();
                Log.d("aliPayVersion", version);
                String result = alipay.pay(aliData, true);
                Message message = new Message();
                message.obj = result;
                mAliHandle.sendMessage(message);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Bound to the main looper so that the result, and the marks it posts, are handled on the UI
     * thread.
     */
    private Handler mAliHandle = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message message) {
            String data = (String) message.obj;
            handleZFBResult(data);
        }
    };


    @Intercept(true)
    @Mark("wxPaySuccess2017.7.25")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $wxCallback$(boolean isSuccess) {
        // Results that arrive while no purchase is running are dropped.
        if (mIsRun) {
            if (isSuccess) {
                notifySuccess();
            } else {
                notifyError(mActivity.getString(R.string.rcp_certification_oder_error));
            }
        }
    }

    private void handleZFBResult(String data) {
        AlipayResult aliPayResult = new AlipayResult(data);
        String resultStatus = aliPayResult.getResultStatus();

        // Status 8000, where the payment is still being confirmed, is reported as success just
        // like 9000; any other status is reported as cancelled.
        if (TextUtils.equals(resultStatus, "9000")) {//支付成功
            notifySuccess();
        } else if (TextUtils.equals(resultStatus, "8000")) {//支付结果确认中
            notifySuccess();
        } else {//支付失败
            notifyError (mActivity.getString(R.string.rcp_pay_cancel));
        }
    }




    private void notifySuccess() {
        mIsRun=false;
        HandleMsg.handleMark("buyCoinSuccess2017.11.20",mCoin);
    }

    private void notifyError(String message) {
        mIsRun=false;
        // A null message is replaced with an empty string before posting.
        HandleMsg.handleMark("buyCoinError2017.11.20",message==null ? "" : message);
    }
}
