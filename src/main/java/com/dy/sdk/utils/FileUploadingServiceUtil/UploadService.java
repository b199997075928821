/*
 * Queues file uploads keyed by local path and runs them one at a time on two single-thread
 * executors. Callers add entries to a static table, and uploadTask starts a RootRunnable. It
 * removes one entry at a time, hands it to a TaskRunnable on the second executor, and waits on
 * this object's monitor until a transfer callback calls notifyAll. Videos with a supported suffix
 * go through ALiFileUpLoad with the stored token, and other files are posted with H.doPost. Each
 * outcome fires the error or success listener and is appended to returnList, which
 * sendCompleteListener hands over as one batch. Successful uploads are cached in succedMap, so a
 * later request for the same path and URL answers at once without uploading.
 */
package com.dy.sdk.utils.FileUploadingServiceUtil;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dy.sdk.bean.UpLoadFileBean;
import com.dy.sdk.utils.MimeUtils;
import com.dy.sdk.utils.ScreenUtil;
import com.dy.sdk.utils.Util;
import com.dy.sdk.utils.ali.ALiFileUpLoad;
import com.dy.sdk.utils.ali.ALiVideoTypes;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.entity.ContentType;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.PIS;
import org.cny.awf.net.http.f.FPis;

public class UploadService {

    /**
     * Codes passed to OnUploadErrorListener: 2 for a missing or unreadable file or an unsupported
     * video suffix, -1 for no network or a failed transfer, and 3 for a server reply whose code
     * isn't 0.
     */
    public static final int FILE_NOT_FONT = 2;
    public static final int DEFAULT_UPLOAD_CODE = -1;
    public static final int SERVICE_REPLY = 3;
    private String default_upload_url;
    private String token;
    /**
     * Pending uploads, file path to URL. Because it is static, every UploadService instance shares
     * one queue. It is created lazily by newObject, so each entry point calls newObject before
     * touching it.
     */
    private static Hashtable<String, String> hashMap;
    /**
     * True while a RootRunnable is queued or draining. Volatile because it is set on the caller's
     * thread and cleared on the root executor's thread.
     */
    private volatile boolean isWaitTask;
    private Gson gson;

    private FileUploadingService.OnUploadErrorListener onUploadErrorListener;

    private FileUploadingService.OnUploadSucceedListener onUploadSucceedListener;

    private FileUploadingService.OnUpLoadProgressListener onUpLoadProgressListener;

    /**
     * threadPollRoot runs the drain loop and threadPollUpload starts each transfer. Each is
     * single-threaded, so each runs at most one task at a time.
     */
    private ExecutorService threadPollRoot;
    private ExecutorService threadPollUpload;

    /**
     * Finished uploads by file path; a later success for the same path replaces the earlier entry.
     * Only judgeIsUpload reads it.
     */
    private HashMap<String, UploadEntity> succedMap = new HashMap<>();

    //根据每次 单个任务的 线程 返回结果。
    List<ReturnEntity> returnList = new ArrayList<ReturnEntity>();
    /**
     * Set when a TaskRunnable is built and reset to empty strings when its result arrives. Used to
     * refuse a second add of the upload in flight.
     */
    private String currentFilePath;    //当前正在上传的 文件路径
    private String currentUploadUrl;   // 当前正在上传的 文件上传地址

    protected UploadService() {
        init();
    }

    protected void setDefault_upload_url(String default_upload_url) {
        this.default_upload_url = default_upload_url;
        judgeToken(default_upload_url);
    }

    private void judgeToken(String path) {
        if (TextUtils.isEmpty(path)) return;
        if (!path.contains("?")) return;
        String[] arr = path.split("\\?");
        if (arr.length > 1) {
            String[] params = arr[1].split("\\&");
            for (int i = 0; i < params.length; i++) {
                String[] keyValue = params[i].split("\\=");
                if (keyValue.length == 2 && keyValue[0].equals("token")) {
                    this.token = keyValue[1];
                    return;
                }
            }
        }
    }

    protected void setDefault_upload_url(String default_upload_url, String token) {
        this.default_upload_url = default_upload_url;
        this.token = token;
    }

    protected String getDefault_upload_url() {
        return default_upload_url;
    }

    protected void setToken(String token) {
        this.token = token;
    }

    private void init() {

        // Two executors, so the root thread can block in wait() while the upload thread starts the
        // transfer.
        threadPollRoot = Executors.newSingleThreadExecutor();
        threadPollUpload = Executors.newSingleThreadExecutor();
    }

    /**
     * 添加 单个任务
     *
     * @param url
     * @param filePath
     * @return
     */
    protected boolean addTask(String url, String filePath) {

        newObject();
        // Returns false only when this exact path and URL is the upload in flight. A cache hit and
        // a no-network failure both return true, and both send their result as a completion batch.
        boolean isLoad = judgeIsUpload(filePath, url); //判断是否上传过一次了，是的话直接返回
        if (!isLoad) {
            boolean isNet = singleJudgeNet(url, filePath);
            if (isNet) {
                if (currentFilePath != null && currentFilePath.equals(filePath) && currentUploadUrl != null && currentUploadUrl.equals(url)) {
                    return false;
                }
                // Keyed by path, so re-adding a queued path replaces its URL rather than queuing
                // it twice.
                hashMap.put(filePath, url);
                uploadTask();
            }
        } else {
            sendCompleteListener();
        }
        return true;
    }

    public boolean judgeIsCurrentUpLoad(String url, String filePath) {
        // True when this path and URL is in flight, or when the path is queued with exactly this
        // URL.
        if ((currentFilePath != null && currentFilePath.equals(filePath) && currentUploadUrl != null && currentUploadUrl.equals(url))
                || (hashMap != null && hashMap.get(filePath) != null && hashMap.get(filePath).equals(url))) {
            return true;
        }
        return false;
    }

    /**
     * Returns false when offline, after firing LoadError with -1 and delivering the current batch
     * with the failed entry in it.
     */
    private boolean singleJudgeNet(String url, String filePath) {
        if (!Util.isNetworkAvailable(H.CTX)) {
            HashMap<String, String> h = new HashMap<>();
            h.put(filePath, url);
            judgeNet(h);

            if (onUploadErrorListener != null) {
                onUploadErrorListener.LoadError(url, filePath, -1);
            }
            //返回结果
            returnList.add(new ReturnEntity(new UploadEntity(url, filePath, "", null), false));
            // Delivered at once, so the offline failure is reported even when nothing else is
            // queued.
            sendCompleteListener();
            return false;
        }
        return true;
    }

    /**
     * 添加 多个任务
     *
     * @param addMap key filepath :value url
     */
    protected void addTask(HashMap<String, String> addMap) {
        if (addMap == null || addMap.isEmpty()) {
            return;
        }
        newObject();
        Set<String> set = addMap.keySet();
        Iterator<String> iterator = set.iterator();
        // Cached entries are collected first and removed after the loop, because removing from the
        // map while iterating its key set throws ConcurrentModificationException.
        List<String> removeList = new ArrayList<>();
        while (iterator.hasNext()) {
            String filePath = iterator.next();
            String url = addMap.get(filePath);
            boolean isLoad = judgeIsUpload(filePath, url);
            // judgeIsUpload has already fired uploadSucceed and queued a success result for this
            // entry.
            if (isLoad) {
                removeList.add(filePath);
                UploadEntity entity = succedMap.get(filePath);
            }
        }

        for (int i = 0; i < removeList.size(); i++) {
            // This changes the caller's map.
            addMap.remove(removeList.get(i));
        }

        //添加错误信息
        judgeNet(addMap);

        if (!addMap.isEmpty()) {
            hashMap.putAll(addMap);
            uploadTask();
        } else {
            sendCompleteListener();
        }
    }

    /**
     * 判断网络，如果失败，移除失败的任务。
     *
     * @param addMap
     */
    private void judgeNet(HashMap<String, String> addMap) {
        //  如果 网络不可用，添加到失败集合，收集起来，给后面 做返回结果用。
        if (!Util.isNetworkAvailable(H.CTX)) {
            Iterator<String> iterator = addMap.keySet().iterator();
            while (iterator.hasNext()) {
                String filePath = iterator.next();
                String url = addMap.get(filePath);
                UploadEntity bean = new UploadEntity(url, filePath, "", null);
                ReturnEntity r = new ReturnEntity(bean, false);
                returnList.add(r);
            }

            addMap.clear();
        }
    }

    /**
     * Hands over a copy and clears the shared list, so the next batch starts empty. With no
     * success listener set, results stay in returnList until one is set.
     */
    private void sendCompleteListener() {
        if (onUploadSucceedListener != null) {

            List<ReturnEntity> newList = new ArrayList<>();
            newList.addAll(returnList);
            returnList.clear();
            onUploadSucceedListener.uploadTaskComplete(newList);
        }
    }

    /**
     * A hit needs the same path and the same URL, so the same path with another URL uploads again.
     * On a hit the success callback runs at once on the caller's thread.
     */
    private boolean judgeIsUpload(String filePath, String url) {
        if (succedMap.containsKey(filePath)) {
            UploadEntity entity = succedMap.get(filePath);
            if (entity.getUploadUrl().equals(url)) {
                if (onUploadSucceedListener != null) {
                    onUploadSucceedListener.uploadSucceed(entity.uploadUrl, entity.filePath, entity.httpUrl, entity.bean);
                }
                //添加返回结果
                ReturnEntity r = new ReturnEntity(entity, true);
                returnList.add(r);
                return  true;
            }
        }

        return false;
    }

    /**
     * Lazily creates the static queue and the Gson parser that HCall uses.
     */
    private void newObject() {
        if (hashMap == null) {
            hashMap = new Hashtable<>();
        }
        if (gson == null) {
            gson = new Gson();
        }
    }

    /**
     * If a drain is already running, new entries are picked up by its loop or by the restart in
     * its finally block.
     */
    private void uploadTask() {
        if (!isWaitTask) {
            isWaitTask = true;
            threadPollRoot.execute(new RootRunnable());
        }
    }

    /**
     * Drain loop that keeps at most one transfer outstanding and blocks until each result arrives.
     */
    class RootRunnable implements Runnable {


        @Override
        public void run() {
            try {
                while (!hashMap.isEmpty()) {

                    // Hashtable iteration order isn't insertion order, so tasks don't necessarily
                    // run in the order they were added.
                    Set<String> setKey = hashMap.keySet();

                    if (setKey == null || setKey.isEmpty()) {
                        return;
                    }

                    Iterator<String> intertor = setKey.iterator();
                    String filePath = "";
                    if (intertor.hasNext()) {
                        filePath = intertor.next();
                    }

                    // Removed before the transfer starts, so getWaitTaskCount and removeTask no
                    // longer see this entry.
                    String url = hashMap.remove(filePath);

                    synchronized (UploadService.this) {
                        // Started under the monitor, so the task's result can't come before the
                        // wait. wait() gives up the monitor so the task's synchronized block can
                        // run. It returns after notifyAll from notifyError, uploadError or a
                        // success callback.
                        threadPollUpload.execute(new TaskRunnable(filePath, url));
                        UploadService.this.wait();
                    }
                }
            } catch (Exception e) {
                // Any exception, including an interrupt during wait(), stops the loop early.
                e.printStackTrace();
            } finally {
                // Runs on normal drain and on exceptions alike. It delivers the batch and lets the
                // next uploadTask start a new drain; an entry added after the loop found the queue
                // empty starts that drain here.
                sendCompleteListener();
                isWaitTask = false;
                if (!hashMap.isEmpty()) {
                    uploadTask();
                }
            }
        }
    }

    /**
     * Starts one transfer while holding the monitor. Results are delivered, and the root thread
     * woken, by the transfer's callbacks, or by notifyError when the task fails before a transfer
     * starts.
     */
    class TaskRunnable implements Runnable {

        private String url;
        private String filePath;

        /**
         * Built on the root thread under the monitor, so the current fields are set before this
         * task runs.
         */
        public TaskRunnable(String filePath, String url) {
            this.url = url;
            this.filePath = filePath;
            currentUploadUrl = url;
            currentFilePath = filePath;
        }

        @Override
        public void run() {
            synchronized (UploadService.this) {
                final String filePath = this.filePath;
                final File file = new File(filePath);
                // When an error listener is set, a missing file reports code 2 and wakes the root
                // thread without starting a transfer.
                if (!file.exists() && onUploadErrorListener != null) {
                    notifyError();
                    return;
                }

                PIS fPis = null;
                try {
                    fPis = getPis(file);
                    if (fPis == null) {
                        throw new IllegalArgumentException("fPis is null");
                    }
                } catch (Exception e) {
                    // A failure to open the file stream is reported the same way as a missing
                    // file.
                    notifyError();
                    return;
                }

                String contentType = MimeUtils.getPathContentType(file.getPath());
                String suffix = MimeUtils.getPathSuffix(file.getPath());
                // The MIME type derived from the path becomes the content type of the uploaded
                // part.
                ContentType type = ContentType.create(contentType);

                fPis.setCt(type);
                // Video is judged by MIME type and support by suffix; an unsupported video suffix
                // is reported with code 2.
                if (isVideo(filePath)) {
                    boolean isSupport = ALiVideoTypes.isSupport(suffix);
                    if (isSupport) {
                        // Asynchronous: the result arrives in AliUploadListener, which can take
                        // the monitor only after this block exits.
                        ALiFileUpLoad.upload(token, file, H.CTX,new AliUploadListener(url, filePath, file));
                    } else {
                        notifyError();
                    }
                } else {

                    // Also asynchronous; HCall reports the result.
                    H.doPost(url, fPis, new HCall(filePath, url, file));
                }


            }
        }

        /**
         * Called only while the monitor is held, which notifyAll requires. Clearing the current
         * fields means judgeIsCurrentUpLoad and addTask no longer treat this pair as in flight.
         */
        private void notifyError() {
            if (onUploadErrorListener != null) {
                onUploadErrorListener.LoadError(url, filePath, FILE_NOT_FONT);
            }
            returnList.add(new ReturnEntity(new UploadEntity(url, filePath, "", null), false));
            UploadService.this.notifyAll();
            currentFilePath = "";
            currentUploadUrl = "";
        }

        @NonNull
        private PIS getPis(File file) throws FileNotFoundException {
            if (file == null) {
                return null;
            }
            String path = file.getAbsolutePath();
            String type = MimeUtils.getPathContentType(path);
            if (type.contains("image")) {
                return FPis.create("file", file.getName(), file.getPath(), ScreenUtil.getScreenWidth(H.CTX), ScreenUtil.getScreenHeight(H.CTX), 40);
            } else {
                return FPis.create("file", file, type);
            }
        }

    }

    /**
     * Receives the Ali upload result for one video and turns it into the same callbacks and batch
     * results that HCall produces.
     */
    class AliUploadListener implements ALiFileUpLoad.AliUpLoadListener{
        private String url;
        private String filePath;
        private File file;

        public AliUploadListener(String url,String filePath,File file) {
            this.file=file;
            this.url=url;
            this.filePath=filePath;
        }

        @Override
        public void progress(long total, long index) {
            if (onUpLoadProgressListener != null) {
                onUpLoadProgressListener.uploadProgress(filePath, total, index);
            }
        }

        @Override
        public void onError() {
            uploadError(url, filePath);
        }

        @Override
        public void onSuccess(String fid) {
            synchronized (UploadService.this) {

                try {
                    if (!TextUtils.isEmpty(fid)) {

                        UpLoadFileBean bean = new UpLoadFileBean();
                        bean.setBase(new UpLoadFileBean.BaseEntity());
                        bean.getBase().setPath(fid);
                        bean.getBase().setPub(fid);
                        bean.getBase().setId(fid);

                        bean.setData(fid);
                        // The size comes from the local file, not from the server.
                        bean.getBase().setSize(file.length());

                        UploadEntity entity = new UploadEntity(url, filePath, bean.getData(), bean);
                        UploadEntity oldEntity = new UploadEntity(url, filePath, bean.getData(), bean);
                        // Cached even when no success listener is set, but the success result
                        // joins the batch only when one is set.
                        succedMap.put(filePath, oldEntity);
                        if (onUploadSucceedListener != null) {
                            onUploadSucceedListener.uploadSucceed(url, filePath, bean.getData(), bean);
                            //添加返回结果
                            addSucceedReturnResult(entity);
                        }
                    } else {
                        if (onUploadErrorListener != null) {
                            onUploadErrorListener.LoadError(url, filePath, DEFAULT_UPLOAD_CODE);
                        }
                        returnList.add(new ReturnEntity(new UploadEntity(url, filePath, "", null), false));
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    if (onUploadErrorListener != null) {
                        onUploadErrorListener.LoadError(url, filePath, DEFAULT_UPLOAD_CODE);
                    }
                    returnList.add(new ReturnEntity(new UploadEntity(url, filePath, "", null), false));
                } finally {
                    // Runs on every outcome, so the root thread resumes once this callback
                    // arrives.
                    UploadService.this.notifyAll();
                    currentFilePath = "";
                    currentUploadUrl = "";
                }

            }

        }
    }

    /**
     * HTTP callback for one non-video upload; the response body is parsed as UpLoadFileBean JSON.
     */
    class HCall extends HCallback.HCacheCallback {

        private String filePath;
        private String url;
        private File file;
        private long total;

        public HCall(String filePath, String url, File file) {
            this.filePath = filePath;
            this.url = url;
            this.file = file;
            // Read once at construction; reported progress is derived from it.
            total = this.file.length();
        }

        @Override
        public void onProcess(CBase cb, PIS pis, float process) {
            super.onProcess(cb, pis, process);

            if (onUpLoadProgressListener != null) {
                // The index is total times process, truncated: total 2000 and process 0.25 give
                // 500.
                onUpLoadProgressListener.uploadProgress(filePath, total, (long) (total * process));
            }
        }

        @Override
        public void onError(CBase cb, String s, Throwable throwable) throws Exception {
            // uploadError takes the monitor itself, so it can run on any callback thread.
            uploadError(url, filePath);
        }

        @Override
        public void onSuccess(CBase cb, HResp resp, String text) throws Exception {
            synchronized (UploadService.this) {

                try {
                    // A null body counts as a -1 failure.
                    if (text == null) {
                        uploadError(url, filePath);
                    } else {

                        UpLoadFileBean bean = gson.fromJson(text, UpLoadFileBean.class);
                        // Server code 0 is success. Any other code, or a body that parses to null,
                        // is a failure.
                        if (bean != null && bean.getCode() == 0) {
                            UploadEntity entity = new UploadEntity(url, filePath, bean.getData(), bean);
                            UploadEntity oldEntity = new UploadEntity(url, filePath, bean.getData(), bean);
                            succedMap.put(filePath, oldEntity);
                            if (onUploadSucceedListener != null) {
                                onUploadSucceedListener.uploadSucceed(url, filePath, bean.getData(), bean);
                                //添加返回结果
                                addSucceedReturnResult(entity);
                            }
                        } else {
                            if (onUploadErrorListener != null) {
                                int code = SERVICE_REPLY;
                                if (bean != null) {
                                    // 301 is passed through as is, and every other failure becomes
                                    // 3.
                                    if(bean.getCode()==301)
                                    {
                                        code=301;
                                    }
                                }
                                onUploadErrorListener.LoadError(url, filePath, code);
                            }
                            returnList.add(new ReturnEntity(new UploadEntity(url, filePath, "", null), false));
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    // Unparseable JSON is a -1 failure rather than a code 3 failure.
                    uploadError(url, filePath);
                } finally {
                    // Wakes the root thread on every path through onSuccess.
                    UploadService.this.notifyAll();
                    currentFilePath = "";
                    currentUploadUrl = "";
                }

            }
        }
    }

    private void addSucceedReturnResult(UploadEntity entity) {
        ReturnEntity r = new ReturnEntity(entity, true);
        returnList.add(r);
    }


    protected void setOnUploadErrorListener(FileUploadingService.OnUploadErrorListener onUploadErrorListener) {
        this.onUploadErrorListener = onUploadErrorListener;
    }

    protected void setOnUploadSucceedListener(FileUploadingService.OnUploadSucceedListener onUploadSucceedListener) {
        this.onUploadSucceedListener = onUploadSucceedListener;
    }

    protected void setOnProgressListener(FileUploadingService.OnUpLoadProgressListener onProgressListener) {
        this.onUpLoadProgressListener = onProgressListener;
    }

    protected boolean removeTask(String filePath) {
        // Creates the shared queue if no task was added yet. It affects only queued entries, not the
        // one in flight.
        newObject();
        String path = hashMap.remove(filePath);
        // True only when the path was still waiting in the queue.
        if (path != null) {
            return true;
        }
        return false;
    }

    protected int getWaitTaskCount() {
        // The upload in flight isn't counted.
        newObject();
        return hashMap.size();
    }

    private boolean isVideo(String filePath) {

        String type = MimeUtils.getPathContentType(filePath);
        // A null MIME type counts as not video.
        if (type != null) {
            if (type.contains("video")) {
                return true;
            }
        }
        return false;
    }

    private void uploadError(String url, String filePath) {
        // Synchronized so it can call notifyAll from transfer callbacks on other threads. The
        // monitor is reentrant, so calling it from inside onSuccess also works.
        synchronized (UploadService.this) {
            if (onUploadErrorListener != null) {
                onUploadErrorListener.LoadError(url, filePath, DEFAULT_UPLOAD_CODE);
            }
            returnList.add(new ReturnEntity(new UploadEntity(url, filePath, "", null), false));
            notifyAll();
            currentFilePath = "";
            currentUploadUrl = "";
        }
    }

    /**
     * One upload's URL, local path, resulting address and parsed response. Failures carry an empty
     * httpUrl and a null bean.
     */
    public static class UploadEntity {

        private String uploadUrl;
        private String filePath;
        private String httpUrl;
        UpLoadFileBean bean;

        public UploadEntity(String uploadUrl, String filePath, String httpUrl, UpLoadFileBean bean) {
            this.uploadUrl = uploadUrl;
            this.filePath = filePath;
            this.httpUrl = httpUrl;
            this.bean = bean;
        }

        public String getHttpUrl() {
            return httpUrl;
        }

        public void setHttpUrl(String httpUrl) {
            this.httpUrl = httpUrl;
        }

        public String getUploadUrl() {
            return uploadUrl;
        }

        public void setUploadUrl(String uploadUrl) {
            this.uploadUrl = uploadUrl;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public UpLoadFileBean getBean() {
            return bean;
        }

        public void setBean(UpLoadFileBean bean) {
            this.bean = bean;
        }

    }

    /**
     * One entry of a completion batch, pairing the upload with whether it succeeded.
     */
    public static class ReturnEntity {
        UploadEntity entity;
        boolean isUploadSucceed;

        public ReturnEntity(UploadEntity entity, boolean isUploadSucceed) {
            this.entity = entity;
            this.isUploadSucceed = isUploadSucceed;
        }

        public UploadEntity getEntity() {
            return entity;
        }

        public void setEntity(UploadEntity entity) {
            this.entity = entity;
        }

        public boolean isUploadSucceed() {
            return isUploadSucceed;
        }

        public void setUploadSucceed(boolean uploadSucceed) {
            isUploadSucceed = uploadSucceed;
        }

        /**
         * Returns the suffix of the response's file name, or an empty string when the entity, its
         * bean, the bean's base or that base's exec is null.
         */
        public String getContentType() {
            String type = "";
            if (entity != null && entity.bean != null && entity.bean.getBase() != null && entity.bean.getBase().getExec() != null) {
                type = (entity.bean.getBase().getExec() != null) ? MimeUtils.getPathSuffix(entity.bean.getBase().getFilename()) : "";
            }
            return type;
        }

        @Override
        public String toString() {
            return entity.httpUrl + " " + entity.getUploadUrl()+" "+ entity.getFilePath()+" ";
        }
    }
}
