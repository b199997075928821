/*
 * Wraps a single UploadService created at construction and forwards every call to it, so the
 * queue, default URL, token and listeners all live there. The addTask overloads turn one path, a
 * list of paths or a path-to-URL map into entries for that service, filling in the current default
 * URL where none is given, so that URL must be set before the path-only overloads are used.
 * Results come back through the three listener interfaces, and a completion batch arrives when
 * queued uploads drain.
 */
package com.dy.sdk.utils.FileUploadingServiceUtil;

import com.dy.sdk.bean.UpLoadFileBean;

import java.util.HashMap;
import java.util.List;

public class FileUploadingService {

    private UploadService uploadService;

    public FileUploadingService() {
        init();
    }

    private void init() {
        uploadService = new UploadService();
    }

    /**
     * 设置 默认的上传地址
     *
     * @param defaultUploadUrl
     */
    public void setDefaultUploadUrl(String defaultUploadUrl) {
        // Also scans the URL's query for a token parameter and keeps it for video uploads; the
        // two-argument overload takes the token as given instead.
        uploadService.setDefault_upload_url(defaultUploadUrl);
    }

    public void setDefaultUploadUrl(String defaultUploadUrl, String token) {
        uploadService.setDefault_upload_url(defaultUploadUrl, token);
    }

    public String getDefaultUploadUrl() {
        return uploadService.getDefault_upload_url();
    }

    /**
     * 添加单个任务
     *
     * @param uploadURl
     * @param filePath
     */
    public boolean addTask(String uploadURl, String filePath) {
        return uploadService.addTask(uploadURl, filePath);
    }

    /**
     * 判断 正在上传的 文件，
     *
     * @param filePath
     * @param url
     * @return
     */
    public boolean isCurrentUpload(String filePath, String url) {
        // The argument order is swapped here, because the service takes the URL first.
        return uploadService.judgeIsCurrentUpLoad(url, filePath);
    }

    /**
     * 添加多个 任务 任务
     *
     * @param map 上传集合 filepath：uploadurl
     */
    public void addTask(HashMap<String, String> map) {
        // The map is passed on unchanged, and the service removes cached and offline entries from
        // it, so the caller's map can shrink.
        addTaskList(map);
    }

    /**
     * 添加单个任务，默认地址
     *
     * @param filePath
     */
    public void addTask(String filePath) {
        // The boolean from the single-task add is dropped here.
        addTask(getDefaultUploadUrl(), filePath);
    }

    /**
     * 添加多个任务，默认地址
     *
     * @param uploadPathList 文件路径的集合
     */
    public void addTask(List<String> uploadPathList) {
        addDefaultPathList(uploadPathList);
    }

    public int getWaitTaskCount() {
        return uploadService.getWaitTaskCount();
    }

    /**
     * 删除 某个文件是否上传的任务
     *
     * @param filePath
     * @return
     */
    public boolean removeTask(String filePath) {
        return uploadService.removeTask(filePath);
    }

    private void addDefaultPathList(List<String> uploadPathList) {
        if (uploadPathList == null || uploadPathList.size() == 0) {
            return;
        }
        //添加到等待队列
        HashMap<String, String> addMap = new HashMap<>();
        for (int i = 0; i < uploadPathList.size(); i++) {
            // Keyed by path, so a path listed twice becomes one task.
            addMap.put(uploadPathList.get(i), getDefaultUploadUrl());
        }
        uploadService.addTask(addMap);
    }

    private void addTaskList(HashMap<String, String> map) {
        if (map == null || map.isEmpty()) {
            return;
        }

        uploadService.addTask(map);
    }


    public interface OnUploadErrorListener {
        /**
         * code is -1 for no network or a failed transfer, 2 for a missing or unreadable file or an
         * unsupported video type, 3 for a non-zero server code, and 301 when the server returns
         * that code.
         */
        void LoadError(String uploadUrl, String filePath,int code);
    }

    public interface OnUploadSucceedListener {
        void uploadSucceed(String uploadUrl, String filePath, String httpUrl, UpLoadFileBean bean);

        /**
         * Receives the success and failure results gathered since the previous delivery.
         */
        void uploadTaskComplete(List<UploadService.ReturnEntity> returnList);
    }

    public interface OnUpLoadProgressListener{
        void uploadProgress(String filePath, long total, long index);
    }

    public void setOnLoadErrorListener(OnUploadErrorListener onLoadErrorListener) {
        uploadService.setOnUploadErrorListener(onLoadErrorListener);
    }

    public void setOnUploadSucceedListener(OnUploadSucceedListener onUploadSucceedListener) {
        uploadService.setOnUploadSucceedListener(onUploadSucceedListener);
    }

    public void setOnProgressListener(OnUpLoadProgressListener onProgressListener) {
        uploadService.setOnProgressListener(onProgressListener);
    }
}
