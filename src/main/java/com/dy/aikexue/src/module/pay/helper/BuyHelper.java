/*
 * Creates an exam order on the server, then starts payment with Alipay (type 2) or WeChat Pay
 * (type 8) using the payment data the server returns. The constructor registers with HandleMsg so
 * the WeChat pay-result mark reaches $wxResult$; release() unregisters. Alipay runs on a worker
 * thread and hands its result string to a main-looper Handler, while WeChat's result arrives as a
 * mark. Every path ends in notifySuccess or notifyError. Both clear mIsRun, hide the progress
 * dialog and publish one pay-result mark with a boolean outcome. mEid, mType and mOrder hold the
 * current purchase between order creation and the payment result.
 */
package com.dy.aikexue.src.module.pay.helper;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.dy.aikexue.src.module.pay.helper.wx.WXHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class BuyHelper {

    private Activity mActivity;
    private CreateExamOrder mOrder;
    private ProgressDialog mDialog;
    private HttpDataGet<CreateExamOrder> mHttpDataGet;
    private int mType;
    /**
     * This is set when an order request starts and cleared by both notify methods.
     */
    private boolean mIsRun;
    private IWXAPI mIWXAPI;
    private String mEid;

    public BuyHelper(Activity mActivity) {
        this.mActivity = mActivity;
        HandleMsg.bind(this);
    }

    public void release() {
        HandleMsg.unbind(this);
    }

    public void run(String eid, int type, String cid) {
        createOrder(eid, type, cid);
    }

    /**
     * Each call overwrites the shared fields, so a new run replaces the previous purchase state.
     * For example, type 8 without WeChat installed fails at once, with no server call.
     */
    private synchronized void createOrder(String eid, int type, String cid) {
        if (type == 8 && !WXHelper.isInstallWeiXin(mActivity)) {
            notifyError("请先安装微信客户端");
        } else {
            mEid = eid;
            // The order is cleared so that a failing run does not keep an order left over from an
            // earlier one.
            mOrder = null;
            mIsRun = true;
            mType = type;
            // The type is sent as text, and a null cid is sent as an empty string.
            mHttpDataGet = AKXApiServer.api().createExamOrder(SSO.getToken(), eid, "" + type, cid == null ? "" : cid);
            mHttpDataGet.register(new CreateOrderObs());
            mHttpDataGet.execute();
        }
    }

    private void showDialog() {
        if (mDialog == null) {
            mDialog = new ProgressDialog(mActivity);
            mDialog.setMessage("正在创建订单...");
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private void hideDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Success and failure share one mark: success sends the eid with true, failure sends the
     * message with false, so listeners tell them apart by the boolean.
     */
    private void notifySuccess(boolean isWaiting) {
        mIsRun = false;
        hideDialog();
        HandleMsg.handleMark("PaySuccess2017.7.26", mEid, true);
    }

    private void notifyError(String msg) {
        mIsRun = false;
        hideDialog();
        HandleMsg.handleMark("PaySuccess2017.7.26", msg, false);
    }

    class CreateOrderObs extends ObserverAdapter<CreateExamOrder> {
        @Override
        public void onBegin() {
            super.onBegin();
            showDialog();
        }

        @Override
        public void onComplete() {
            super.onComplete();
        }

        @Override
        public void onError(int code, String msg) {
            // The server message is dropped here; only the code reaches the user.
            notifyError("创建订单失败 code:" + code);
        }

        @Override
        public void onNext(CreateExamOrder rechargeOrderBean) {
            // A missing response part, an empty order number or an unsupported type is each turned
            // into a RuntimeException. One catch then reports a single load-error message, and it
            // also covers exceptions thrown inside handleZFB or handleWX.
            try {
                // 去发起支付，或者回调失败
                if (rechargeOrderBean != null
                        && rechargeOrderBean.getData() != null
                        && rechargeOrderBean.getData().getOrder() != null) {
                    CreateExamOrder.DataBean.OrderBean order = rechargeOrderBean.getData().getOrder();
                    String ono = order.getOno();
                    if (TextUtils.isEmpty(ono)) {
                        throw new RuntimeException();
                    }
                    mOrder = rechargeOrderBean;
                    String aliData = rechargeOrderBean.getData().getAlipay_a();
                    CreateExamOrder.DataBean.WeiXinA wxData = rechargeOrderBean.getData().getWeixin_a();
                    // The type picks the payload: 2 uses the Alipay string and 8 the WeChat
                    // object. Any other type fails even though the order now exists.
                    if (mType == 2) {
                        handleZFB(aliData);
                    } else if (mType == 8) {
                        handleWX(wxData);
                    } else {
                        throw new RuntimeException();
                    }
                } else {
                    throw new RuntimeException();
                }
            } catch (Exception e) {
                notifyError("load data error code:-2");
            }
        }
    }

    private void handleWX(CreateExamOrder.DataBean.WeiXinA wxData) {
        // False means the pay request could not be handed to WeChat; on true the outcome is left
        // to the $wxResult$ mark.
        boolean isSuccess = getIWXAPI().sendReq(wxData.getWXPayReq());
        if (!isSuccess) {
            notifyError("认证身份失败");
        }
    }

    /**
     * PayTask.pay blocks until the user finishes paying, so it runs on its own thread and posts
     * the result to mAliHandle.
     */
    private void handleZFB(String aliData) {
        final String orderInfo = aliData;   // 订单信息
        // 支付在子线程执行，结果交给主线程处理
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                final String version = alipay.getVersion();
                Log.d("aliPayVersion", version);

                // Passing true asks the Alipay SDK to show its own loading indicator while paying.
                String result = alipay.pay(orderInfo, true);
                Message msg = new Message();
                msg.obj = result;
                mAliHandle.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void handleZFBResult(String result) {
        AlipayResult mAliResult = new AlipayResult(result);
        mAliResult.getResult();
        String resultStatus = mAliResult.getResultStatus();
        // Status 9000 is paid. Status 8000 means the result is still being confirmed and is
        // reported as success. Any other status is reported as failure.
        if (TextUtils.equals(resultStatus, "9000")) {
            notifySuccess(false);
        } else if (TextUtils.equals(resultStatus, "8000")) {
            // 支付结果确认中
            notifySuccess(true);
        } else {
            notifyError("支付失败");
        }
    }

    /**
     * Bound to the main looper, so handleZFBResult and the dialog and mark calls run on the UI
     * thread even though the pay thread sends the message.
     */
    private Handler mAliHandle = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            handleZFBResult(result);
        }
    };

    public interface BuyResultCall {
        void buyError(String error, CreateExamOrder rechargeOrderBean, int type);

        void buySuccess(boolean isWaiting, CreateExamOrder rechargeOrderBean, int type);
    }

    /**
     * The WeChat API instance is created on first use and cached for later pay requests.
     */
    private IWXAPI getIWXAPI() {
        if (mIWXAPI == null) {
            mIWXAPI = WXHelper.getIWXAPI(mActivity);
        }
        return mIWXAPI;
    }

    @Intercept(true)
    @Mark("wxPaySuccess2017.7.25")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $wxResult$(boolean isSuccess) {
        // 处理结果
        if (isSuccess) {
            notifySuccess(true);
        } else {
            notifyError("支付失败");
        }
    }

    public void setResultCall(BuyResultCall mResultCall) {
        this.mResultCall = mResultCall;
    }

    private BuyResultCall mResultCall;

    public BuyResultCall getResultCall() {
        return mResultCall;
    }
}
