/*
 * Handles JPush tag-operation results and links the device's tags to the signed-in user's
 * notifications. setTags builds a tag set from BaseApp.keyPrefix and submits it with sequence
 * SET_TAGS. When a result with that sequence arrives, the returned tags go to
 * RegNoticRelationToSrc. That method joins the tags into a comma string and, if Utils has no
 * registered flag and a user token exists, registers them through NotificationModel with this
 * object as the callback, then saves the string through Utils.
 */
package com.dy.aikexue.receiver;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.Utils.Utils;
import com.dy.aikexue.model.NotificationModel;
import com.dy.aikexue.model.UserModel;

import java.util.HashSet;
import java.util.Set;

public class JPushTagReceiver  extends JPushMessageReceiver implements NotificationModel.onUpdateNotifications{
	private String TAG = "JPushTagReceiver";
	private Context mContext;
	public static final String tag_real_user = "real_user";  // 正式用户
	public static final String tag_test_dev = "test_dev";  // 自己人测试的用户
	public static final String tag_test_chk2 = "test_chk2";  //test_chk2测试账号

	// 设置tag的结果码
	public static final int SET_TAGS = 2;
	// 获取所有tag的结果码
	public static final int GET_ALL_TAGs = 1;
	private static JPushTagReceiver instance = null;
	public String tags = "";
	/**
	 * Creates the shared instance on first call and returns the same one afterwards.
	 */
	public static JPushTagReceiver getInstance() {
		if(instance == null) {
			instance = new JPushTagReceiver();
		}
		return  instance;
	}

	@Override
	public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
		super.onTagOperatorResult(context, jPushMessage);
		int sequence = jPushMessage.getSequence();
		this.mContext = context;
		BaseApp.mlog(TAG, "action - onTagOperatorResult, sequence:"+sequence+",tags:" + jPushMessage.getTags());
		// Only SET_TAGS is handled; results for any other sequence, such as GET_ALL_TAGs, are just
		// logged.
		switch (sequence) {
			case SET_TAGS:
				Set<String> setTagsSet = jPushMessage.getTags();
				RegNoticRelationToSrc(context, setTagsSet);
				break;
		}
	}

	// 自己作为开发人员时，就设置tag_test_dev标签，用于接收测试的通知
	private void setTags(Context context) {
		if(context != null) {
			Set<String> tagsSet = new HashSet<String>();
			tagsSet.add(tag_real_user);
			// Tags are submitted only for a non-empty prefix, and real_user is always included:
			// "dev_" gives {real_user, test_dev}, "chk_" or "chk2_" gives {real_user, test_chk2},
			// and any other prefix gives {real_user}.
			if(!TextUtils.isEmpty(BaseApp.keyPrefix)){
				 if("dev_".equals(BaseApp.keyPrefix)) {
					 tagsSet.add(tag_test_dev);
				 }
				 if("chk_".equals(BaseApp.keyPrefix) || "chk2_".equals(BaseApp.keyPrefix)) {
					 tagsSet.add(tag_test_chk2);
				 }
				JPushInterface.setTags(context,SET_TAGS, tagsSet);
			}
		}
	}
	// 关联注册tags和接收通知
	private void RegNoticRelationToSrc(Context context,Set<String> getTagsSet) {
		BaseApp.mlog(TAG, "enter RegNoticRelationToSrc");
		if(context != null) {
			// Once Utils reports the relation as registered, no further registration is attempted.
			if(Utils.getIsRegNoticRelation(context)) {
				BaseApp.mlog(TAG, "已经关联注册过不再注册");
			} else {
				if(getTagsSet != null && getTagsSet.size() > 0) {
					BaseApp.mlog(TAG, "getTagsSet is not null");
					StringBuffer tagsStrBuf = new StringBuffer();
					// Every tag is followed by a comma, so {real_user, test_dev} becomes
					// "real_user,test_dev," with the order set by the set's iteration.
					for(String tag:getTagsSet) {
						tagsStrBuf.append(tag);
						tagsStrBuf.append(",");
					}
					if(TextUtils.isEmpty(tagsStrBuf.toString())){
						BaseApp.mlog(TAG, "tagsStrBuf is null");
					}
					String token = "";
					if(UserModel.getInstance() != null) {
						token = UserModel.getInstance().getToken();
					}
					if(TextUtils.isEmpty(token)) {
						BaseApp.mlog(TAG, "token is null");
					}
					// Both a token and a tag string are required; the tags are saved right after
					// the request is issued, before its success or failure callback arrives.
					if(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(tagsStrBuf.toString())) {
						// 实现关联与注册JpushTags
						NotificationModel.getIntance().RegNoticRelation(context,this,token, tagsStrBuf.toString());
						BaseApp.mlog(TAG,"---RegNoticRelationToSrc--");
						Utils.setJPushTags(context,tagsStrBuf.toString());
					}
				}
			}

		}
	}
	/**
	 * The registration outcome is only logged, and the remaining callbacks are empty.
	 */
	@Override
	public void onUpdateSuccess() {
		BaseApp.mlog(TAG,"关联成功");
	}
	@Override
	public void onUpdateFailed() {
		BaseApp.mlog(TAG,"关联失败");
	}
	@Override
	public void onTokenOverdue() {

	}

	@Override
	public void onMarkReadSuccess() {

	}

	@Override
	public void onMarkReadFailed() {

	}
	@Override
	public void onAddCouponSuccess() {}
	@Override
	public void onHadAddCoupon() {}
	@Override
	public void onAddCouponFailed() {}
}
