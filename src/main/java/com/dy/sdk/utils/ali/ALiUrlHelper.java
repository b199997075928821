/*
 * Obtains a time-limited signed URL for a stored OSS object. getUrl asks the server for STS
 * credentials and object info for a fid. HCall then builds an OSS client from that reply, presigns
 * the object URL and reports it, or an error, to OnCallUrl.
 */
package com.dy.sdk.utils.ali;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.dy.sdk.bean.Credentials;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sdk.utils.GsonUtil;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

/**
 * 获取阿里OSS 图片和视频的签名访问地址
 *
 */

public class ALiUrlHelper {

    public static void getUrl(String uid, String fid, OnCallUrl onCallUrl) {
        HCall callBack = new HCall(onCallUrl);
        // getVideoSTS takes the fid before the uid, the reverse of getUrl's parameter order.
        String url = CConfigUtil.getVideoSTS(fid, uid);
        H.doGet(url, callBack);
    }

    static class HCall extends HCallback.HCacheCallback {

        OnCallUrl onCallUrl;

        HCall(OnCallUrl onCallUrl1) {
            this.onCallUrl = onCallUrl1;
        }

        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            if (onCallUrl != null) {
                onCallUrl.onError();
            }
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            if (TextUtils.isEmpty(s)) {
                if (onCallUrl != null) {
                    onCallUrl.onError();
                }
                return;
            }
            try {
                Credentials bean = GsonUtil.fromJson(s, Credentials.class);
                // The empty if-branch is the accepted case. A rejection throws so it shares the
                // catch below with parse and signing errors, all ending in onError.
                if (bean != null && bean.getCode() == 0 && bean.getData() != null &&
                        bean.getData().getCredentials() != null) {
                } else {
                    throw new RuntimeException("load data error");
                }
                Credentials.DataBean.Infoes info = bean.getData().getInfoes();
                // A missing info block is replaced by an empty Infoes so the code below still
                // runs; its getters then decide the endpoint and object.
                if (info == null) {
                    info = new Credentials.DataBean.Infoes();
                }
                final String AK = bean.getData().getCredentials().getAccessKeyId();
                String tkn = bean.getData().getCredentials().getSecurityToken();
                String SK = bean.getData().getCredentials().getAccessKeySecret();

                // Parts are joined as protocol + location + "." + domain, with nothing between
                // protocol and location, so any scheme separator has to come from the protocol
                // value.
                String endpoint = info.getProtocol() + info.getLocatin() + "."
                        + info.getDomain();
                OSSClient oss = new OSSClient(H.CTX, endpoint, new OSSStsTokenCredentialProvider(AK, SK,
                        tkn));

                // The expiry is 30 * 60 = 1800 seconds, so the signed URL stays valid for 30
                // minutes after signing.
                String url = oss.presignConstrainedObjectURL(info.getBucket(), info.getObject(), 30 * 60);
                if (onCallUrl != null) {
                    onCallUrl.onSuccess(url);
                }
            } catch (Exception e) {
                if (onCallUrl != null) {
                    onCallUrl.onError();
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the signed URL, or a bare failure signal whose cause is only printed.
     */
    public interface OnCallUrl {

        /**
         * 成功的回调
         *
         * @param url
         */
        void onSuccess(final String url);

        /**
         * 错误的回调
         */
        void onError();
    }
}
