/*
 * Singleton that checks, downloads, verifies and unpacks the shared base ("common") package,
 * reporting each stage as a notification. authLocal leads to obainVersionData, which takes server
 * versions cached in ExamVersionUtil or fetches them through ObsGetVersion. jumpCommonVersion then
 * compares them with the stored version. When an update is needed, downloadCommon starts a
 * transfer whose states reach $downloadCommon$. On completion the file goes through an MD5 check
 * in Md5Call and unzipping in ZipCall, which saves the new version. isCommunicating blocks
 * overlapping runs and is reset on each ending path; init must run before anything that uses the
 * context or notifications.
 */
package com.dy.aikexue.csdk.util.exam.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.aldeza.file.bean.Info;
import com.aldeza.file.helper.D;
import com.aldeza.handle.action.HandleMsg;
import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.aikexue.csdk.R;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.bean.CocosVersionBean;
import com.dy.aikexue.csdk.util.InternetUtil;
import com.dy.aikexue.csdk.util.MD5Util;
import com.dy.aikexue.csdk.util.ZipUtil;
import com.dy.aikexue.csdk.util.exam.ExamFileUtil;
import com.dy.aikexue.csdk.util.exam.ExamVersionUtil;

import java.util.Map;

/**
 * 基础包管理
 */

public class CommonPackageHelper {
    
    private static CommonPackageHelper mInstance;
    
    public static CommonPackageHelper getInstance() {
        // The second null check inside the lock stops two threads that both passed the first check
        // from each creating an instance.
        if (mInstance == null) {
            synchronized (CommonPackageHelper.class) {
                if (mInstance == null) {
                    mInstance = new CommonPackageHelper();
                }
            }
        }
        return mInstance;
    }
    
    private CommonPackageHelper() {
        
        // The constructor binds this instance to HandleMsg; release undoes it and is the matching
        // call when the helper is done.
        HandleMsg.bind(this);
    }
    
    /**
     * 释放资源
     */
    public void release() {
        HandleMsg.unbind(this);
    }
    
    private Context mCTX;
    
    private NotificationManager ng;
    
    /**
     * 初始化 <br>
     *
     * @param ctx 上下文
     */
    
    public void init(Context ctx) {
        // The stored context is used for prefs, paths, network checks and notifications, so
        // calling other methods before init fails on null.
        mCTX = ctx;
        ng = (NotificationManager) mCTX
                .getSystemService(Context.NOTIFICATION_SERVICE);
        
        
    }
    
    
    /**
     * 基础包是否可用
     *
     * @param force 是否直接从服务器获取最新版本去更新 <br>
     */
    public void authLocal(boolean force, boolean showDialog) {
        isShowDialog = showDialog;
        if (force) {
            // force skips the local check, but a cached server map may still be used, and
            // jumpCommonVersion still skips the download when the local package is present and not
            // older.
            obainVersionData();
            return;
        }
        
        boolean isLocal = CommonVersionUtil.isLocalCommon(mCTX);
        if (!isLocal) {
            // A missing common folder also wipes the stored version, so the comparison sees -1 and
            // downloads.
            CommonVersionUtil.clearData(mCTX);
            obainVersionData();
        }
        
    }
    
    private boolean isShowDialog;
    
    /**
     * Set when a check starts and cleared on every ending path so a later authLocal can try again.
     */
    private boolean isCommunicating = false;
    
    public boolean isCommunicating() {
        return isCommunicating;
    }
    
    /**
     * 从服务器获取common的版本
     */
    private void obainVersionData() {
        // A repeat call while busy is dropped, yet the isShowDialog it set still applies to the
        // running check.
        if (isCommunicating) {
            return;
        }
        isCommunicating = true;
        final String KEY = "common";
        
        // Reuses server versions stored by an earlier fetch, skipping the network request.
        CocosVersionBean bean = ExamVersionUtil.getExamServerVersion(KEY);
        if (bean != null) {
            jumpCommonVersion(bean);
            return;
        }
        
        HttpDataGet<Map<String,CocosVersionBean>> data = AKXApiServer.api().getFormatVersion();
        data.register(new ObsGetVersion(mCTX));
        data.execute();
        
    }
    
    private static final int NOTIFICATION_ID = 101;
    
    private void jumpCommonVersion(CocosVersionBean inet) {
        CocosVersionBean c = CommonVersionUtil.getVersionBean(mCTX);
        // Example: no stored bean gives -1 and a null server bean gives 0; since 0 <= -1 is false,
        // a download starts.
        int localvs = c != null ? c.getVersion() : -1;
        int servervs = inet != null ? inet.getVersion() : 0;
        
        // 服务器版本小于本地
        // 本地有完整的包
        if (servervs <= localvs && CommonVersionUtil.isLocalCommon(mCTX)) {
            isCommunicating = false;
            // 完整的不作处理
        } else {
            //如果不是wifi连接
            if (!InternetUtil.isWifi(mCTX) && isShowDialog) {
                HandleMsg.handleMark("netSelectDonwload2017.9.21");
                isCommunicating = false;
                return;
            }
            //清空数据
            CommonVersionUtil.clearData(mCTX);
            //开始下载
            showNotification("初始化游戏环境", true);
            downloadCommon(inet);
        }
    }
    
    private void downloadCommon(CocosVersionBean bean) {
        String url = getCommonUrl();
        // The mark string matches the @Mark on $downloadCommon$ below, which is where status
        // updates for this download are handled.
        D.download(url, "downloadCommon2017.9.21", bean);
    }
    
    private String getCommonUrl() {
        // The archive URL is the "common" domain value itself, and the same URL is passed to
        // D.deleteCompleteFile after install.
        return AKXApiServer.getDomain("common");
    }
    
    @Mark("downloadCommon2017.9.21")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $downloadCommon$(Info info) {

        switch (info.getStatus()) {
            case Info.STATUS_PROGRESS:
                // 进度
                long len = info.getLength();
                long pro = info.getProgress();
                // Float division keeps the fraction; for example, 512 of 2048 gives 0.25 * 100 =
                // 25.
                int progress = (int) (pro / (float) len * 100);
                showNotificationProgress(100, progress);
                break;
            
            case Info.STATUS_ERROR:
                isCommunicating = false;
                showNotification("初始化游戏环境失败", true);
                break;
            
            // Error and pause end the run, but queued and connecting leave the flag set because
            // the download is still active.
            case Info.STATUS_PAUSE:
                isCommunicating = false;
                showNotification("下载已暂停", false);
                break;
            
            case Info.STATUS_COMPLETE:
                // 完成
                downloadCompleteAction(info);
                break;
            
            case Info.STATUS_QUEUE:
                showNotification("下载队列中，请稍后", false);
                break;
            
            case Info.STATUS_CONNECTING:
                showNotification("连接中", false);
                break;
            
            default:
                // Any unlisted status ends the run.
                isCommunicating = false;
                break;
        }
    }
    
    private void downloadCompleteAction(Info info) {
        // A completion report for an unfinished file ends the run without installing.
        if (!info.isComplete()) {
            isCommunicating = false;
            return;
        }
        
        
        showNotification("安装中", false);
        
        // 获取本地的md5
        String localMd5;
        CocosVersionBean inet = (CocosVersionBean) info.getTab();
        // A missing expected MD5 becomes "", which Md5Call can never match, so such a package is
        // always rejected.
        if (inet == null || inet.getMd5() == null) {
            localMd5 = "";
        } else {
            localMd5 = inet.getMd5();
        }
        
        //验证MD5
        MD5Util.asynchronousEncodeFileByMd5(info.getCompletePath(),
                new Md5Call(info, localMd5, inet));
    }
    
    class ZipCall implements ZipUtil.UnZipListener {
        
        CocosVersionBean bean;
        
        public ZipCall(CocosVersionBean bean) {
            this.bean = bean;
        }
        
        @Override
        public void onZipCall(boolean isunzip, String path) {
            // The downloaded archive is deleted either way; the version bean is saved only on
            // success, which lets later checks skip a download.
            if (isunzip) {
                showNotification("游戏环境初始化完成", true);
                // 下载完成且解压成功
                D.deleteCompleteFile(getCommonUrl());
                CommonVersionUtil.saveVersionBean(mCTX, bean);
                
            } else {
                // 下载完成但解压失败
                D.deleteCompleteFile(getCommonUrl());
                showNotification("文件破损，游戏环境初始化失败", true);
                // Clearing the prefs and the folder forces a full download next time.
                CommonVersionUtil.clearData(mCTX);
            }
            isCommunicating = false;
            
        }
    }
    
    class Md5Call implements MD5Util.Md5CallListener {
        
        Info info;
        
        String localMd5;
        
        CocosVersionBean cocosVersionBean;
        
        public Md5Call(Info info, String localMd5, CocosVersionBean b) {
            this.info = info;
            this.localMd5 = localMd5;
            cocosVersionBean = b;
        }
        
        @Override
        public void md5(String MD5) {
            
            // An empty hash always fails, and the match is a case-sensitive String.equals against
            // the expected value.
            if (!TextUtils.isEmpty(MD5) && MD5.equals(localMd5)) {
                ZipUtil.asynchronousUnZip(info.getCompletePath(),
                        ExamFileUtil.getCommonPath(mCTX), new ZipCall(cocosVersionBean),
                        mCTX);
            } else {
                isCommunicating = false;
                D.deleteCompleteFile(getCommonUrl());
                showNotification("文件破损，游戏环境初始化失败", true);
            }
        }
    }
    
    
    /**
     * 创建样式，执行其一
     */

    public void showNotification(String content, boolean hasTicker) {
        // All notifications share NOTIFICATION_ID, so each one replaces the previous.
        NotificationCompat.Builder ncB = createNotificationBuild();
        ncB.setContentTitle("初始化游戏环境");
        ncB.setContentText(content);
        ncB.setAutoCancel(true);
        // Only start, finish and failure messages set a ticker.
        if (hasTicker) {
            ncB.setTicker(content);
        }
        ng.notify(NOTIFICATION_ID, ncB.build());
    }
    
    public void showNotificationProgress(int len, int pro) {
        // Auto-cancel is off so the progress bar stays until a later notification replaces it.
        Notification no = createNotificationBuild().setProgress(len, pro, false)
                .setAutoCancel(false).setContentTitle("初始化游戏环境")
                .setAutoCancel(false).build();
        ng.notify(NOTIFICATION_ID, no);
    }
    
    private NotificationCompat.Builder createNotificationBuild() {
        NotificationCompat.Builder ncB = new NotificationCompat.Builder(mCTX);
        ncB.setSmallIcon(R.mipmap.common_img_akx_icon_min);
        ncB.setLargeIcon(BitmapFactory.decodeResource(mCTX.getResources(),
                R.drawable.common_img_akx_icon));
        return ncB;
    }
    
    private class ObsGetVersion extends ObserverAdapter<Map<String,CocosVersionBean>> {

        Context mCtx;
        
        public ObsGetVersion(Context context) {
            mCtx = context;
        }
        
        @Override
        public void onBegin() {
            super.onBegin();
        }
        
        @Override
        public void onComplete() {
            super.onComplete();
        }
        
        @Override
        public void onError(int code, String msg) {
            super.onError(code, msg);
            Toast.makeText(mCtx, "初始化游戏环境失败", Toast.LENGTH_SHORT).show();
            // Resetting the flag after the toast allows a later authLocal to retry the fetch.
            isCommunicating = false;
            
        }
        
        @Override
        public void onNext(Map<String,CocosVersionBean> respone) {
            // The whole map is kept for later calls; a response without a "common" key passes
            // null, which counts as server version 0.
            ExamVersionUtil.setExamServiceVersion(respone);
            CocosVersionBean bean = respone.get("common");
            jumpCommonVersion(bean);
            
        }
    }

}
