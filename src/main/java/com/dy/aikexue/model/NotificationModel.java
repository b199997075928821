/*
 * Caches the user's notices from the server and turns them into per-kind lists and three summary
 * items for a notification centre. RegNoticRelation and RegNoticeRelation register the device's
 * JPush registration id with the server. On success the first of them goes on to
 * getMyNoticationList, which stores the raw notices in noticeList and calls setMyNotiList to split
 * them into article, experiment and coupon lists plus unread-id lists. setNotiCenterData reads the
 * first entry of each list to fill the summary items returned by the getters, so it gives results
 * only after that split. MarkNotiRead and addMyCoupon send user actions and report through
 * onUpdateNotifications.
 */
package com.dy.aikexue.model;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.Utils.Utils;
import com.dy.aikexue.beans.CouponDetail;
import com.dy.aikexue.beans.Notice;
import com.dy.aikexue.beans.NoticeListsData;
import com.dy.aikexue.beans.NotificationBean;
import com.dy.aikexue.beans.RegNoticRelation;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.cres.CRes;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationModel {

    private final String TAG = "NodelModel";

    private static NotificationModel intance;

    /**
     * Numeric type ids compared with Notice.typeID in setMyNotiList. Type 13 notices are stored in
     * the same list as type 12.
     */
    public static final int acticleTypeNum = 10;
    public static final int conponTypeNum = 11;
    public static final int examTypeNum = 12;
    public static final int examPgTypeMum = 13;

    public final String acticleType = "10";
    public final String conponType = "11";
    public final String examType = "12";
    public final String examPgType = "13";

    public static final String IsNeedRefreshNotice="isNeedRefreshNotice";
    public static final String NotifiTypeKey="NotifiType";

    public static NotificationModel getIntance(){
        if(null == intance){
            intance = new NotificationModel();
        }
        return intance;
    }

    /**
     * 存储通知数据
     */
    public List<Notice> noticeList;
    /**
     * Rebuilt by setMyNotiList on each successful fetch and read directly by callers. The two
     * hasNotRead lists hold only ids of notices with status 1.
     */
    public List<NotificationBean> myArticleNoticationList = new ArrayList<>();
    public List<NotificationBean> myExamNoticationList = new ArrayList<>();
    public List<CouponDetail> myCouponNoticationList = new ArrayList<>();
    public List<String> hasNotReadArtiNotiList = new ArrayList<>();
    public List<String> hasNotReadExamNoticationList = new ArrayList<>();

    /**
     * 文章通知
     */
    private NotiTypeItem mArticleNotication = new NotiTypeItem();;

    /**
     * Overwrites the text and read flag of the article summary but not its type, which
     * setNotiCenterData sets separately; the coupon and experiment setters below work the same
     * way.
     */
    private void setArticleNotication(String title, String content, String createTime, boolean isReadNotice){
        mArticleNotication.title = title;
        mArticleNotication.content = content;
        mArticleNotication.date = createTime;
        mArticleNotication.isReadNotice = isReadNotice;
    }

    /**
     * 优惠券通知
     */
    private NotiTypeItem mCouponNotication = new NotiTypeItem();

    private void setCouponNotication(String title, String content, String createTime, boolean isReadNotice){
        mCouponNotication.title = title;
        mCouponNotication.content = content;
        mCouponNotication.date = createTime;
        mCouponNotication.isReadNotice = isReadNotice;
    }

    /**
     * 实验通知
     */
    private NotiTypeItem mExamNotication = new NotiTypeItem();

    private void setExamNotication(String title, String content, String createTime, boolean isReadNotice){
        mExamNotication.title = title;
        mExamNotication.content = content;
        mExamNotication.date = createTime;
        mExamNotication.isReadNotice = isReadNotice;
    }

    private NotificationModel() {
    }

    /**
     * Summary for one notice kind. type stays -1 until setNotiCenterData finds at least one notice
     * of that kind, and then holds 10, 11 or 12.
     */
    public static class NotiTypeItem {
        public int type = -1;// 该消息类型不存在
        public String title = "";
        public String content = "";
        public String imageURL = "";
        public String date = "";
        public boolean isReadNotice = false;
    }

    public NotiTypeItem getArticleNotication() {
        return mArticleNotication;
    }

    /**
     * Unlike the other two getters, this one sets type back to -1 when the coupon list is empty. A
     * coupon summary left from an earlier fetch is then marked absent once no unread coupon notice
     * remains.
     */
    public NotiTypeItem getCouponNotication() {
        if (null != myCouponNoticationList && myCouponNoticationList.size() <= 0) {
            mCouponNotication.type = -1;
        }

        return mCouponNotication;
    }

    public NotiTypeItem getExamNotication() {
        return mExamNotication;
    }

    /**
     * One callback set shared by all request methods; each request uses only the methods that fit
     * it. For example, addMyCoupon reports server code 10 through onHadAddCoupon.
     */
    public interface onUpdateNotifications{
        void onUpdateSuccess();
        void onUpdateFailed();
        void onTokenOverdue();
        void onMarkReadSuccess();
        void onMarkReadFailed();
        void onAddCouponSuccess();
        void onAddCouponFailed();
        void onHadAddCoupon();
    }



    //注册推送和服务器的关系
    public void RegNoticRelation(final Context ctx,
                                 final onUpdateNotifications onUpdated,
                                 final String token, String tags){

        // A missing argument ends the call with only a log line and no callback, so the caller
        // gets no result in that case.
        if(TextUtils.isEmpty(token) || null == ctx || null == onUpdated
                || TextUtils.isEmpty(tags)){
            BaseApp.mlog("--noticemodel--"," is null");
            return;
        }
        // Without a JPush registration id there is nothing to bind to the token on the server, so
        // the request is skipped.
        final String rid = Utils.getJPushRegisterId(ctx);
        if(TextUtils.isEmpty(rid)){
            BaseApp.mlog("--rid--", "rid is null");
            return;
        }

        String url = BaseApp.getMetaData("akxUrl") +
                "/usr/api/regNoticRelation?";
        String data = "rid=" + rid +
                "&token=" + token +
                "&tags=" + tags +
                "&platform=" + "1";
        url = url + data;

        // The token is replaced by *** so it never reaches the log.
        BaseApp.mlog("--regNoticRelation---", url.replace(token, "***"));

        H.doGet(url, new CRes.HResCallback<RegNoticRelation>(RegNoticRelation.class) {
            @Override
            public void onError(CBase action, CRes<RegNoticRelation> res, Throwable tr) throws Exception {
                onUpdated.onUpdateFailed();
            }

            @Override
            public void onSuccess(CBase action, HResp hResp, CRes<RegNoticRelation> res) throws Exception {


                switch(res.code){
                    case 0://成功
                        // On success, push delivery resumes if it was stopped, the registered flag
                        // is stored, and the notice list is fetched at once. onUpdated then gets
                        // the result of that second request instead of one for this registration.
                        if(JPushInterface.isPushStopped(ctx)){
                            JPushInterface.resumePush(ctx);
                            BaseApp.mlog(TAG,"开始推送");
                        }

                        Utils.setIsRegNoticRelation(ctx, true);

                        getMyNoticationList(ctx, onUpdated, token);
                        break;
                    case 301://token过期
                        onUpdated.onTokenOverdue();
                        break;
                    default:
                        onUpdated.onUpdateFailed();
                        break;
                }

            }
        });
    }

    //拉取我的通知信息
    public void getMyNoticationList(final Context ctx,
                                    final onUpdateNotifications onUpdated,
                                    final String token){

        if(TextUtils.isEmpty(token) || null == ctx || null == onUpdated){
            return;
        }

        String url = BaseApp.getMetaData("akxUrl") +
                "/usr/api/listMyNotices?";
        String data = "token=" + token;
        url = url + data;

        BaseApp.mlog("---baseapp---", url.replace(token, "***"));

        // The request goes out only when the akxUrl metadata is non-empty; otherwise no callback
        // fires.
        if(!TextUtils.isEmpty(BaseApp.getMetaData("akxUrl"))){
            H.doGet(url, new CRes.HResCallback<NoticeListsData>(NoticeListsData.class) {
                @Override
                public void onError(CBase action, CRes<NoticeListsData> res, Throwable tr) throws Exception {
                    onUpdated.onUpdateFailed();
                }

                @Override
                public void onSuccess(CBase action, HResp hResp, CRes<NoticeListsData> res) throws Exception {
                    switch(res.code){
                        case 0://成功
                            // With code 0 but no data body, the cached lists stay unchanged, yet
                            // onUpdateSuccess still fires.
                            if(null != res.data){
                                noticeList = res.data.noticeList;
                                setMyNotiList(ctx);
                            }
                            onUpdated.onUpdateSuccess();
                            break;
                        case 301://token过期
                            onUpdated.onTokenOverdue();
                            break;
                        default:
                            onUpdated.onUpdateFailed();
                            break;
                    }
                }
            });
        }
    }

    //标记通知已读
    public void MarkNotiRead(final Context ctx,
                            final onUpdateNotifications onUpdated,
                            final String token, List<String> notiReadList){

        if(null == onUpdated || TextUtils.isEmpty(token)
                || null == notiReadList || notiReadList.size() <= 0){
            return;
        }

        String url = BaseApp.getMetaData("akxUrl") +
                "/usr/api/markNoticRead?";
        String data = "token=" + token;
        url = url + data;

        BaseApp.mlog(url.replace(token, "***"));

        // The body looks like {"source":"ANDROID","nids":["a","b"]}, with one entry per id in
        // notiReadList, in the same order.
        JSONObject noticeReadListJson = new JSONObject();

        final JSONArray nidArray = new JSONArray();
        for(int i=0; i<notiReadList.size(); i++){
            nidArray.put(notiReadList.get(i));
        }

        try {
            noticeReadListJson.put("source", "ANDROID")
                                .put("nids", nidArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // An UnsupportedEncodingException here is only printed and no callback fires. A
            // transport error reports onUpdateFailed, and a server code other than 0 or 301
            // reports onMarkReadFailed.
            H.doPostData(ctx, url, noticeReadListJson.toString(),
                    new CRes.HResCallback<NoticeListsData>(RegNoticRelation.class) {
                        @Override
                        public void onError(CBase action, CRes<NoticeListsData> res, Throwable tr) throws Exception {
                            onUpdated.onUpdateFailed();
                        }

                        @Override
                        public void onSuccess(CBase action, HResp hResp, CRes<NoticeListsData> res) throws Exception {


                            switch (res.code) {
                                case 0://成功
                                    onUpdated.onMarkReadSuccess();
                                    break;
                                case 301://token过期
                                    onUpdated.onTokenOverdue();
                                    break;
                                default:
                                    onUpdated.onMarkReadFailed();
                                    break;
                            }

                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds every per-kind list from noticeList in the server's order. Entries that are null,
     * have no _id or have a negative typeID are skipped. Null text fields become empty strings,
     * and a createTime of zero or less becomes the current time, so later date formatting always
     * has a value.
     */
    private void setMyNotiList(Context ctx){
        if(null == ctx || null == noticeList){
            return;
        }

        // Clearing first means a notice kind missing from the new fetch ends up with an empty list
        // instead of entries from the last fetch.
        if(null != myArticleNoticationList && myArticleNoticationList.size() > 0){
            myArticleNoticationList.clear();
        }

        if(null != myExamNoticationList && myExamNoticationList.size() > 0){
            myExamNoticationList.clear();
        }

        if(null != myCouponNoticationList && myCouponNoticationList.size() > 0){
            myCouponNoticationList.clear();
        }

        if(null != hasNotReadArtiNotiList){
            hasNotReadArtiNotiList.clear();
        }

        if(null != hasNotReadExamNoticationList){
            hasNotReadExamNoticationList.clear();
        }

        for(int i = 0; i < noticeList.size(); i++){
            Notice notice = noticeList.get(i);
            if(null == notice || TextUtils.isEmpty(notice._id) || notice.typeID < 0){
                continue;
            }
            int typeID = noticeList.get(i).typeID;

            if(null == notice.redirectURL){
                notice.redirectURL = "";
            }
            if(null == notice.contentTitle){
                notice.contentTitle = "";
            }
            if(null == notice.contentIntro){
                notice.contentIntro = "";
            }
            if(null == notice.contentImage){
                notice.contentImage = "";
            }
            if(notice.createTime <= 0){
                notice.createTime = System.currentTimeMillis();
            }

            String dateFormated = getDateFormated(notice.createTime);

            //时间，标题，图片，con，红点，
            if(typeID == acticleTypeNum){
                // Article notices need no contentKey and use the constructor without one.
                NotificationBean bean = new NotificationBean(notice._id,
                        notice.contentIntro,
                        notice.contentTitle,
                        notice.createTime,
                        notice.contentImage,
                        notice.redirectURL,
                        acticleTypeNum);
                myArticleNoticationList.add(bean);

                if(notice.status == 1){//为1代表该消息未读
                    hasNotReadArtiNotiList.add(notice._id);
                }
            }

            if(typeID == examTypeNum){
                // An experiment notice without a contentKey is dropped. continue also skips the
                // remaining type checks for this notice.
                if(TextUtils.isEmpty(notice.contentKey)){
                    continue;
                }

                NotificationBean bean = new NotificationBean(notice._id,
                        notice.contentKey,
                        notice.contentIntro,
                        notice.contentTitle,
                        notice.createTime,
                        notice.contentImage,
                        notice.redirectURL,
                        examTypeNum);
                myExamNoticationList.add(bean);
                if(notice.status == 1){
                    hasNotReadExamNoticationList.add(notice._id);
                }
            }

            //断点实验通知（和examTypeNum类似）
            if(typeID == examPgTypeMum){
                if(TextUtils.isEmpty(notice.contentKey)){
                    continue;
                }

                NotificationBean bean = new NotificationBean(notice._id,
                        notice.contentKey,
                        notice.contentIntro,
                        notice.contentTitle,
                        notice.createTime,
                        notice.contentImage,
                        notice.redirectURL,
                        examPgTypeMum);
                // Type 13 notices share the experiment list and its unread-id list, but keep their
                // own type number in the bean.
                myExamNoticationList.add(bean);
                if(notice.status == 1){
                    hasNotReadExamNoticationList.add(notice._id);
                }
            }

            if(typeID == conponTypeNum){

                // A coupon notice needs a contentKey, which becomes the coupon's _id, and a coupon
                // with a price. Notices missing either are dropped.
                if(TextUtils.isEmpty(notice.contentKey)){
                    continue;
                }
                if(notice.createTime < 0){
                    continue;
                }

                if(null == notice.coupon){
                    continue;
                }

                if(null == notice.coupon.price){
                    continue;
                }
                CouponDetail bean = new CouponDetail();
                bean.noticeID = notice._id;
                bean._id = notice.contentKey;
                bean.createTime = notice.createTime;
                bean.startTime = notice.coupon.startTime;
                bean.endTime = notice.coupon.endTime;
                bean.price = notice.coupon.price;
                bean.title = notice.contentTitle;
                // Only unread coupon notices are kept, so any entry in this list means a new
                // coupon. That is why setNotiCenterData always marks a non-empty coupon summary as
                // unread.
                if(notice.status == 1){
                    myCouponNoticationList.add(bean);
                }
            }
        }
    }

    /**
     * Does nothing until a non-empty noticeList has been fetched. A kind with no entries keeps its
     * previous summary. Each filled summary uses the title and date of that kind's first entry.
     */
    public void setNotiCenterData(){
        if(null == noticeList || noticeList.size() <= 0){
            return;
        }

        if(null != myArticleNoticationList && myArticleNoticationList.size() > 0){
            mArticleNotication.type = 10;
            NotificationBean notice = myArticleNoticationList.get(0);
            String createTimeStr = getDateFormated(notice.createTime);

            // Example: three article notices, one of them with status 1, give an unread list of
            // size 1, so the summary is marked unread. It counts as read only when no article id
            // is unread.
            if(null != hasNotReadArtiNotiList && hasNotReadArtiNotiList.size() > 0){
                mArticleNotication.isReadNotice = false;
            }else{
                mArticleNotication.isReadNotice = true;
            }

            setArticleNotication("系统通知",
                    notice.title,
                    createTimeStr,
                    mArticleNotication.isReadNotice);
        }

        if(null != myExamNoticationList && myExamNoticationList.size() > 0){
            mExamNotication.type = 12;
            NotificationBean notice = myExamNoticationList.get(0);
            String createTimeStr = getDateFormated(notice.createTime);

            if(null != hasNotReadExamNoticationList && hasNotReadExamNoticationList.size() > 0){
                mExamNotication.isReadNotice = false;
            }else{
                mExamNotication.isReadNotice = true;
            }

            setExamNotication("实验通知",
                    notice.title,
                    createTimeStr,
                    mExamNotication.isReadNotice);
        }

        if(null != myCouponNoticationList && myCouponNoticationList.size() > 0){
            mCouponNotication.type = 11;
            CouponDetail couponDetail = myCouponNoticationList.get(0);
            String createTimeStr = getDateFormated(couponDetail.createTime);
            mCouponNotication.isReadNotice = false;
            // The coupon notice's title is shown when present; an empty title falls back to a
            // fixed prompt text.
            String priceTip = TextUtils.isEmpty(couponDetail.title) ?
                    "新优惠券来啦~~":
                    couponDetail.title;
            setCouponNotication("优惠券通知", priceTip, createTimeStr,
                    mCouponNotication.isReadNotice);
        }
    }

    /**
     * Token and cid go straight into the query string with no empty check. Server code 10 means
     * the coupon was already claimed and is reported apart from other failures.
     */
    public void addMyCoupon(final onUpdateNotifications onUpdated, String token, String cid) {
        String url = BaseApp.getMetaData("akxUrl") +
                "/usr/api/addMyCoupon?source=ANDROID&token=" + token + "&cid=" + cid;

        H.doGet(url, new CRes.HResCallback<CouponDetail>(CouponDetail.class) {
            @Override
            public void onError(CBase action, CRes<CouponDetail> res, Throwable tr) throws Exception {
                onUpdated.onUpdateFailed();
            }

            @Override
            public void onSuccess(CBase action, HResp hResp, CRes<CouponDetail> res) throws Exception {
                switch(res.code){
                    case 0://成功
                        onUpdated.onAddCouponSuccess();
                        break;
                    case 301://token过期
                        onUpdated.onTokenOverdue();
                        break;
                    case 10://已领取
                        onUpdated.onHadAddCoupon();
                        break;
                    default:
                        onUpdated.onAddCouponFailed();
                        break;
                }

            }
        });
    }

    /**
     * A variant of RegNoticRelation without callbacks. It builds its own tags from
     * BaseApp.keyPrefix and does not fetch notices afterwards. Failures are only logged, and
     * server code 301 marks the token expired through UserModel.
     */
    public void RegNoticeRelation(final Context ctx, final String token) {
        if(TextUtils.isEmpty(token) || null == ctx){
            return;
        }

        final String rid = Utils.getJPushRegisterId(ctx);
        if(TextUtils.isEmpty(rid)){
            BaseApp.mlog("--rid--", "rid is null");
            return;
        }

        if(TextUtils.isEmpty(BaseApp.keyPrefix)){
            return;
        }

        String tags;
        // Tags always start with real_user and a comma. Example: keyPrefix dev_ gives
        // real_user,test_dev, and chk_ or chk2_ gives real_user,test_chk2. Any other non-empty
        // prefix leaves real_user, with the trailing comma.
        StringBuffer tagsStrBuf = new StringBuffer();
        tagsStrBuf.append("real_user");
        tagsStrBuf.append(",");

        if("dev_".equals(BaseApp.keyPrefix)){
            tagsStrBuf.append("test_dev");
        }
        if("chk_".equals(BaseApp.keyPrefix) || "chk2_".equals(BaseApp.keyPrefix)){
            tagsStrBuf.append("test_chk2");
        }

        tags = tagsStrBuf.toString();

        String url = BaseApp.getMetaData("akxUrl") +
                "/usr/api/regNoticRelation?";
        String data = "rid=" + rid +
                "&token=" + token +
                "&tags=" + tags +
                "&platform=" + "1";
        url = url + data;

        BaseApp.mlog("--new regNoticRelation---", url.replace(token, "***"));

        H.doGet(url, new CRes.HResCallback<RegNoticRelation>(RegNoticRelation.class) {
            @Override
            public void onError(CBase action, CRes<RegNoticRelation> res, Throwable tr) throws Exception {
                BaseApp.mlog(TAG,"网络请求失败");
            }

            @Override
            public void onSuccess(CBase action, HResp hResp, CRes<RegNoticRelation> res) throws Exception {


                switch(res.code){
                    case 0://成功
                        if(JPushInterface.isPushStopped(ctx)){
                            JPushInterface.resumePush(ctx);
                            BaseApp.mlog(TAG,"---new regNoticRelation 开始推送----");
                        }

                        Utils.setIsRegNoticRelation(ctx, true);
                        break;
                    case 301://token过期
                        UserModel.getInstance().markTokenIsOverdue();
                        break;
                    default:
                        BaseApp.mlog(TAG,"RegNoticeRelation failed");
                        break;
                }

            }
        });
    }

    /**
     * Formats a millisecond timestamp as year-month-day in the device's default time zone. For
     * example, 0 gives 1970-01-01 where the offset is zero or positive. A new formatter is built
     * on every call.
     */
    private String getDateFormated(long dateStr){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String sd = sdf.format(new Date(dateStr));
        return sd;
    }

}
