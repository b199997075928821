/*
 * Photo picker that starts uploading each newly picked photo right away and tracks every upload in
 * mUploadQueue, keyed by Photo. updatePhotos syncs the queue with the picked photos and starts
 * uploads. Each HTTP result goes through setUploadPhotoStatus, which calls
 * checkUploadQueueIsAllSuccess to tell mCallBack once nothing is still uploading. handlePhotos
 * retries failed uploads and reports whether all succeeded.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dy.photopicker.model.Photo;
import com.dy.photopicker.view.PickPhotoView;
import com.dy.rcp.cofig.Config;
import com.dy.sso.util.Dysso;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.PIS;
import org.cny.awf.net.http.f.FPis;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 带上传功能的图片选择组件
 */
public class PickPhotoWithUploadView extends PickPhotoView {
	private static final Logger L = LoggerFactory.getLogger(PickPhotoWithUploadView.class);

	public PickPhotoWithUploadView(Context context) {
		super(context);
	}
	
	public PickPhotoWithUploadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PickPhotoWithUploadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 初始化上传数据
	 */
	@Override
	public void updatePhotos()
	{
		super.updatePhotos();

		// With no photos the queue is dropped, so results of uploads still in flight find no map
		// and are ignored.
		if (getPhotos() == null || getPhotos().size() == 0)
		{
			if (mUploadQueue != null) {
				mUploadQueue.clear();
			}
			mUploadQueue = null;
		}
		else
		{
			updateUploadQueue();
		}
	}

	@Override
	protected void deletePhoto(Photo photo) {
		super.deletePhoto(photo);
		if (mUploadQueue != null)
		{
			// Once removed, a late result for this photo is ignored and it no longer counts toward
			// success.
			mUploadQueue.remove(photo);
		}
	}

	private void updateUploadQueue() {
		if (mUploadQueue == null)
		{
			mUploadQueue = new ConcurrentHashMap<Photo, UploadStatus>();
		}
		else
		{
			// Matching uses contains and containsKey, so it depends on Photo's equals and
			// hashCode. Photos no longer picked are dropped, even if their upload is still
			// running.
			Iterator<Map.Entry<Photo, UploadStatus>> uploadIterator = mUploadQueue.entrySet().iterator();
			while (uploadIterator.hasNext())
			{
				Map.Entry<Photo, UploadStatus> entry = uploadIterator.next();
				Photo p = entry.getKey();
				if (! getPhotos().contains(p))
				{
					uploadIterator.remove();
				}
			}
		}

		for (final Photo p: getPhotos())
		{
			// Photos already queued keep their status and are not sent again. New ones are marked
			// uploading before the request starts, so checks treat them as pending.
			if (!mUploadQueue.containsKey(p))
			{
				UploadStatus us = new UploadStatus();
				us.setUploading(true);
				mUploadQueue.put(p, us);
				uploadPhoto(p);
			}
		}
	}

	private void uploadPhoto(final Photo p) {
		// 上传图片到服务器并获取图片链接地址
		File file = new File(p.getDataPath());
		// The file goes in a part named "file", and the Dysso token is appended to the request
		// address.
		PIS pis = FPis.create("file", file);
		H.doPost(Config.getFSSrvAddr()
				+ "Fsrv/srv/api/uload?m=C&picType=2&pub=1&token="
				+ Dysso.getToken(), pis, new HCallback.HCacheCallback() {

			@Override
			public void onError(CBase base, String json, Throwable error)
					throws Exception {
				L.debug("photo upload fail json : {}", json);
				setUploadPhotoStatus(p, false, UploadStatus.FAIL_BY_NET, null);
			}

			@Override
			public void onSuccess(CBase base, HResp resp, String json)
					throws Exception {
				try {
					L.debug("photo upload success json : {}", json);
					JSONObject j = new JSONObject(json);
					// Code 0 means success, with the URL in data. Any other code, or a body that
					// cannot be read this way, counts as FAIL_BY_SERVER; transport errors count as
					// FAIL_BY_NET.
					if (j.getInt("code") == 0) {
						String url = j.getString("data");
						L.debug("photo upload image path:"
								+ j.getString("data"));
						setUploadPhotoStatus(p, true, 0, url);
					} else {
						L.debug("photo upload fail json : {}", json);
						setUploadPhotoStatus(p, false,
								UploadStatus.FAIL_BY_SERVER, null);
					}
				} catch (Exception e) {
					L.debug("photo upload fail json : {}", json);
					setUploadPhotoStatus(p, false,
							UploadStatus.FAIL_BY_SERVER, null);
				}
			}
		});
	}

	private void setUploadPhotoStatus(Photo p, boolean isSuccess, int failType, String url)
	{
		if (mUploadQueue != null)
		{
			UploadStatus us = mUploadQueue.get(p);
			// Null when the photo was removed during its upload; the result is then discarded and
			// no callback check runs.
			if (us != null)
			{
				us.setUploading(false);
				if (isSuccess)
				{
					us.setUploadSuccess();
					us.setUrl(url);
				}
				else
				{
					us.setUploadFail();
					us.setFailType(failType);
				}
				checkUploadQueueIsAllSuccess();
			}
		}
	}


	/**
	 * 开启图片处理
	 * @return 无图片则返回true 有图片则判断图片是否成功，成功返回true失败返回false
     */
	public boolean handlePhotos() {
		boolean allSuccess = true;

		// 如果存在上传图片队列则处理上传图片队列
		if (mUploadQueue != null && !mUploadQueue.isEmpty()) {
			for (Map.Entry<Photo, UploadStatus> uploadEntry : mUploadQueue.entrySet() ) {
				UploadStatus us = uploadEntry.getValue();
				if (!us.isSuccess()) {
					allSuccess = false;
					if (!us.isUploading()) {
						us.setUploading(true);
						uploadPhoto(uploadEntry.getKey());
					}
				}
			}
		}
		return allSuccess;
	}

    /**
     * 图片队列异步处理完成时会调用此方法让使用者判断处理情况
     */
    public void checkUploadQueueIsAllSuccess() {
        if (mCallBack != null) {
            // No queue means nothing to upload, reported as success with a null list.
            if (mUploadQueue == null || mUploadQueue.isEmpty()) {
                mCallBack.onSuccess(null);
                return;
            }
            boolean allHasHandle = true;
            boolean hasFail = false;
            for (Map.Entry<Photo, UploadStatus> uploadEntry : mUploadQueue.entrySet() ) {
                if (uploadEntry.getValue().isUploading()) {
                    allHasHandle = false;
                } else {

                    if (!uploadEntry.getValue().isSuccess()) {
                        hasFail = true;
                    }
                }
            }
            // Nothing is reported while any upload is pending, so the call made when the last
            // upload finishes decides between onSuccess and onFail.
            if (allHasHandle) {
                if (!hasFail) {
                    mCallBack.onSuccess(getUploadQueueUrls());
                } else {
                    mCallBack.onFail();
                }
            }
        }

    }

    public List<String> getUploadQueueUrls() {
        List<String> temp = null;
        if (mUploadQueue != null && !mUploadQueue.isEmpty()) {
            temp = new ArrayList<String>();
            // Walks getPhotos() rather than the map, so URLs follow picked order and failed photos
            // are skipped. The result is null when the queue is null or empty.
            for (Photo photo : getPhotos()) {
                UploadStatus us = mUploadQueue.get(photo);
                if (us != null && us.isSuccess()) {
                    temp.add(us.getUrl());
                }
            }
        }
        return temp;
    }


    /**
     * 图片上传状态类
     */
    class UploadStatus {
        /**
         * Fail-type codes stored by setUploadPhotoStatus; failType stays 0 until an upload fails.
         */
        public static final int FAIL_BY_SERVER = 1;
        public static final int FAIL_BY_NET = 2;
        private String url;
        private boolean isUploading;
        /**
         * False until setUploadSuccess, so a new or failed entry counts as unsuccessful in
         * handlePhotos.
         */
        private boolean isSuccess;
		private int failType;


        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean isUploading() {
            return isUploading;
        }

        public void setUploading(boolean uploading) {
            isUploading = uploading;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        public void setSuccess(boolean success) {
            isSuccess = success;
        }

        public void setUploadFail() {
            setUploading(false);
            setSuccess(false);
        }

        public void setUploadSuccess() {
            setUploading(false);
            setSuccess(true);
        }

		public int getFailType() {
			return failType;
		}

		public void setFailType(int failType) {
			this.failType = failType;
		}
    }

    /**
     * Null until the first updatePhotos with photos, and again after one with none; every reader
     * checks for null first.
     */
    private ConcurrentHashMap<Photo, UploadStatus> mUploadQueue;

    public interface UploadPhotosCallBack {
        void onSuccess(List<String> urls);
        void onFail();
    }

    /**
     * Notified by checkUploadQueueIsAllSuccess; when it is unset, results are only recorded.
     */
    UploadPhotosCallBack mCallBack;

	public UploadPhotosCallBack getCallBack() {
		return mCallBack;
	}

	public void setCallBack(UploadPhotosCallBack callBack) {
		mCallBack = callBack;
	}
}
