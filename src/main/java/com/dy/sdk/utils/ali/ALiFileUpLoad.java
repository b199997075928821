/*
 * Uploads a local file to Alibaba OSS in two stages. upload() asks a server for an upload role,
 * and HCall parses the JSON reply into Credentials. When the code is 0 and credentials are
 * present, upLoadAli builds an STS-signed OSS client and puts the file asynchronously. It reports
 * progress, success with the server-given fid, or failure to an AliUpLoadListener. On an OSS
 * service failure, uploadError parses the XML error body, toasts each Message element on the main
 * thread and posts a StoreError record to an error endpoint; HUploadError only logs the outcome of
 * that post.
 */
package com.dy.sdk.utils.ali;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.dy.sdk.bean.Credentials;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sdk.utils.GsonUtil;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 *
 *  上传文件到阿里 主类
 *
 */

public class ALiFileUpLoad {

    /**
     * Log tag used by HUploadError to record whether the error-record post went through.
     */
    private static final String TAG = "ALiFileUpLoad";

    /**
     * 上传文件
     *
     * @param uid token
     * @param file 文件
     * @param context 上下文
     * @param listener 回调
     */
    public static final void upload(String uid, File file, Context context, AliUpLoadListener listener) {
        // The role reply is JSON carrying the bucket, endpoint, object keys, fids and STS fields
        // that upLoadAli later reads. Nothing reaches the listener until HCall runs.
        String url = CConfigUtil.getUploadRole(uid, file.getName());
        H.doGet(url, new HCall(file, context, listener));
    }

    /**
     * Carries the file, context and listener from upload() into the HTTP reply. An HTTP error, an
     * empty body, unparsable JSON, a nonzero code or missing credentials each end in one onError
     * call.
     */
    static class HCall extends HCallback.HCacheCallback {
        private Context mContext;
        private File mFile;
        private AliUpLoadListener mCallback;

        public HCall(File file, Context context, AliUpLoadListener listener) {
            mFile = file;
            mContext = context;
            mCallback = listener;
        }


        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            if (mCallback != null) {
                mCallback.onError();
            }
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            if (!TextUtils.isEmpty(s)) {
                try {
                    // Any exception thrown here falls to the catch below and becomes onError. That
                    // includes a null data section, or an empty fid or key list hit inside
                    // upLoadAli before the async put starts.
                    Credentials bean = GsonUtil.fromJson(s, Credentials.class);
                    if (bean != null && bean.getCode() == 0
                            && bean.getData().getCredentials() != null) {

                        upLoadAli(mContext, bean, mCallback, mFile,bean.getData().getBucket());
                    } else {
                        // Throwing sends a rejected reply through the same catch as a parse
                        // failure, so both report identically.
                        throw new RuntimeException("code not 0");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mCallback != null) {
                        mCallback.onError();
                    }
                }
            } else {
                if (mCallback != null) {
                    mCallback.onError();
                }
            }
        }
    }

    /**
     * 真正上传
     *
     * @param context
     * @param bean
     * @param callback
     * @param file
     */
    private static final void upLoadAli(Context context, Credentials bean, final AliUpLoadListener callback, File file,
                                        String backper) {
        // 生成STS临时访问凭证
        Credentials.DataBean.CredentialsBean credentialInfo = bean.getData().getCredentials();
        // The key id, secret and security token from the role reply become a temporary-credential
        // provider, and the OSS client below signs the put with it.
        String AK = credentialInfo.getAccessKeyId();
        String SK = credentialInfo.getAccessKeySecret();
        String tken = credentialInfo.getSecurityToken();
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AK, SK,
                tken);

        // 创建OSSClient实例
        OSS oss = new OSSClient(context, bean.getData().getEndpoint(), credentialProvider);
        // Only the first fid and the first object key are used; an empty list throws
        // IndexOutOfBoundsException, which HCall's catch turns into onError. The fid is final
        // because both OSS callbacks report it.
        final String fid = bean.getData().getFids().get(0);

        // 构造上传请求
        String valueKey = bean.getData().getVideoKey().get(0);
        // backper is the bucket name taken from the role reply, valueKey is the object key, and
        // the content is read from the file's path.
        PutObjectRequest put = new PutObjectRequest(backper, valueKey, file.getPath());
        // 设置进度监听

        final Context TContext = context;

        // OSS reports (current, total) but the listener takes (total, current), so the order flips
        // here. For 40 of 100 bytes sent, the listener gets progress(100, 40).
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                if (callback != null) {
                    callback.progress(totalSize, currentSize);
                }
            }
        });
        // 异步上传，可以设置进度回调
        oss.asyncPutObject(put,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

                    // 上传成功
                    @Override
                    public void onSuccess(PutObjectRequest arg0,
                                          PutObjectResult result) {
                        // Success hands back the fid from the role reply; nothing from
                        // PutObjectResult is passed on.
                        if (callback != null) {
                            callback.onSuccess(fid);
                        }
                    }

                    // 上传失败

                    @Override
                    public void onFailure(PutObjectRequest request,
                                          ClientException arg1,
                                          ServiceException serviceException) {
                        // The error record is sent only when a listener is set. serviceException
                        // is null for client-side failures, so uploadError then receives null and
                        // sends nothing.
                        if (callback != null) {
                            callback.onError();

                            // 异常处理
                            String rawmessage = serviceException != null ? serviceException.getRawMessage() : null;

                            uploadError(TContext, fid, rawmessage);
                        }
                    }
                });
    }

    /**
     * 错误信息上传
     *
     * @param context
     * @param fID
     * @param rawmessage
     */
    private static void uploadError(final Context context, String fID, String rawmessage) {
        // A null or empty raw message means nothing is parsed, toasted or posted.
        if (!TextUtils.isEmpty(rawmessage)) {
            try {
                String errorCode = "";
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory
                            .newInstance();
                    // 不解析 DOCTYPE，防止外部实体
                    try {
                        // Parsers without this feature throw ParserConfigurationException, which
                        // is ignored so parsing still goes ahead. Entity expansion is switched off
                        // on the next line either way.
                        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException ignored) {
                    }
                    dbf.setExpandEntityReferences(false);
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(rawmessage));

                    Document doc = db.parse(is);
                    Element root = doc.getDocumentElement();
                    // Only direct children of the root element are scanned, so a Message element
                    // nested deeper is not found.
                    NodeList books = root.getChildNodes();

                    for (int i = 0; i < books.getLength(); i++) {
                        Node book = books.item(i);

                        // Each Message child posts its own toast and overwrites errorCode. With
                        // several of them, the last one's text becomes the reason that is sent.
                        if (book.getNodeName().equals("Message")) {
                            errorCode = book.getTextContent();
                            // Copied into a final local because the anonymous Runnable can only
                            // capture final values.
                            final String message = errorCode;
                            // OSS calls back on its own thread; a toast needs the main one.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                } catch (DOMException e) {
                    // Only DOMException is caught here. Malformed XML throws SAXException to the
                    // outer catch, which skips posting the error record.
                    e.printStackTrace();
                }
                // Field mapping: fid gets the upload's fid, url a fixed text, ext the full raw
                // XML, and reason the parsed Message text (empty if none was found).
                StoreError top = new StoreError(fID, "给不了你", rawmessage, errorCode);
                String jsonString = GsonUtil.toJson(top);
                // The post is not awaited; its result only reaches the log through HUploadError.
                H.doPostData(CConfigUtil.getUploadAliError(), jsonString, new HUploadError());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * "fid":"fsdfsdfsdfsdfsdfsdf", "url":"fsdfsdfsdfsdfsd", "ext": "", "reason",
     * ""
     */

    static class StoreError {
        /**
         * Record built by uploadError and serialized with GsonUtil before posting; the values are
         * filled in constructor order.
         */
        String fid;
        String url;
        String ext;
        String reason;

        public StoreError(String fid, String url, String ext, String reason) {
            this.fid = fid;
            this.url = url;
            this.ext = ext;
            this.reason = reason;
        }
    }

    /**
     * Callback for the error-record post. Both outcomes are only logged at error level and never
     * reach the upload listener.
     */
    static class HUploadError extends HCallback.HCacheCallback {

        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            Log.e(TAG, "上传错误记录失败");
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            Log.e(TAG, "上传错误记录成功");
        }
    }

    /**
     * Receives progress while the put runs, then onSuccess with the fid, or onError. onError gets
     * no cause, which is only printed or sent in the error record.
     */
    public interface AliUpLoadListener {

        /**
         * 错误码成功时候的回调
         * @param fid fid
         */
        void onSuccess(String fid);

        /**
         * 上传失败的回调
         */
        void onError();

        /**
         *  上传进度
         *  @param total total
         *  @param current
         */
        void progress(long total, long current);
    }
}
