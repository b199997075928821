/*
 * Serializable record for an exam or a training "package" item, holding prices, tags, screenshots
 * and per-platform version and MD5 data. Besides plain accessors, several values are derived when
 * asked for. getShouldTabText joins the showing tags, getEquMd5 picks the Android MD5, isExam and
 * isPackage test the type string, isDownload checks for a local file keyed by abbrTitle, and
 * getUrl builds a download address from _id. actionStatus carries one of the ACTION_STATUS_*
 * values for install display.
 */
package com.dy.aikexue.csdk.bean;

import android.content.Context;
import android.text.TextUtils;

import com.dy.aikexue.csdk.util.exam.ExamDownloadUrlUtil;
import com.dy.aikexue.csdk.util.exam.ExamFileUtil;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class ExamBean implements Serializable {
    /**
     * Values for actionStatus; DEFAULT is 0, which matches an int field that was never set.
     */
    public static final int ACTION_STATUS_DEFAULT = 0;
    public static final int ACTION_STATUS_ZIP = 1;
    public static final int ACTION_STATUS_LOADING = 2;
    public static final int ACTION_STATUS_MD5 = 3;
    private String _id;
    private boolean isBuy;
    private String abbrTitle;
    private int intState;
    private List<String> screenshots;
    /**
     * Its accessors are named getShowingTabs and setShowingTabs.
     */
    private List<String> showingTags;
    private int actionStatus;
    private long createTime;
    private String desc;
    private float favor;
    private float favorCommon;
    private String image;
    private float price;
    private float priceCommon;
    private float realPrice;
    private float buyRealPrice;
    private float size;
    private String title;
    private String type;
    /**
     * Per-platform version numbers (see VersionBean).
     */
    private VersionBean version;
    private List<String> tags;
    private List<String> examIds;

    private int examCount;


    /**
     * 专业训练册展示标签
     */
    public String getShouldTabText(){
        String result = "";
        // Skips null and empty entries and puts "、" only between kept ones: ["A", "", null, "B"]
        // gives "A、B", and a null or empty list gives "".
        if(getShowingTabs()!=null&&!getShowingTabs().isEmpty()){
            for(String ss:getShowingTabs()){
                if(!TextUtils.isEmpty(ss)){
                    if(TextUtils.isEmpty(result)){
                        result+=ss;
                    }else{
                        result+="、"+ss;
                    }
                }
            }
        }
        return result;
    }

    public void setShowingTabs(List<String> showingTabs) {
        this.showingTags = showingTabs;
    }

    public List<String> getShowingTabs() {
        return showingTags;
    }

    /**
     * Per-platform MD5 strings (see MD5Bean).
     */
    private MD5Bean md5;

    public void setMd5(MD5Bean md5) {
        this.md5 = md5;
    }

    public MD5Bean getMd5() {
        return md5;
    }

    public String getEquMd5(){
        String md5 = "";
        // Never returns null: when md5 or its Android value is null or empty, the result is "".
        if(getMd5()!=null&&!TextUtils.isEmpty(getMd5().getAndroid())){
            md5 = getMd5().getAndroid();
        }
        return md5;
    }

    /**
     * 用做安装监听展示用
     */
    public void setActionStatus(int actionStatus) {
        this.actionStatus = actionStatus;
    }

    public int getActionStatus() {
        return actionStatus;
    }

    public void setIsBuy(boolean isBuy) {
        this.isBuy = isBuy;
    }

    public boolean isBuy() {
        return isBuy;
    }

    /**
     * 是否是实验包
     */
    public boolean isExam(){
        // Exact, case-sensitive match on type; a null type makes both isExam and isPackage false.
        return type != null && type.equals("exam");
    }

    /**
     * 是否是专业训练册试验包
     */
    public boolean isPackage(){
        return type != null && type.equals("package");
    }


    public void setBuyRealPrice(float BuyRealPrice) {
        this.buyRealPrice = BuyRealPrice;
    }

    public float getBuyRealPrice() {
        return buyRealPrice;
    }

    public boolean isDownload(Context context){
        // The path comes from abbrTitle, so the answer depends on that field being set.
        String path = ExamFileUtil.getExamPath(context, getAbbrTitle());
        File file = new File(path);
        return file!=null&&file.exists();
    }

    public int getIntState() {
        return intState;
    }

    public void setIntState(int intState) {
        this.intState = intState;
    }

    public void setScreenshots(List<String> screenshots) {
        this.screenshots = screenshots;
    }

    public List<String> getScreenshots() {
        return screenshots;
    }

    public void setExamIds(List<String> examIds) {
        this.examIds = examIds;
    }

    public List<String> getExamIds() {
        return examIds;
    }



    public String getUrl() {
        // Derived from _id on every call; nothing is cached.
        return ExamDownloadUrlUtil.getExamUrl(get_id());
    }

    public int getExamCount() {
        return examCount;
    }

    public void setExamCount(int examCount) {
        this.examCount = examCount;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }


    public String getAbbrTitle() {
        return abbrTitle;
    }

    public void setAbbrTitle(String abbrTitle) {
        this.abbrTitle = abbrTitle;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public float getFavor() {
        return favor;
    }

    public void setFavor(float favor) {
        this.favor = favor;
    }

    public float getFavorCommon() {
        return favorCommon;
    }

    public void setFavorCommon(float favorCommon) {
        this.favorCommon = favorCommon;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getPriceCommon() {
        return priceCommon;
    }

    public void setPriceCommon(float priceCommon) {
        this.priceCommon = priceCommon;
    }

    public float getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(float realPrice) {
        this.realPrice = realPrice;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Per-platform integer versions; a platform that is never set reads as 0.
     */
    public static class VersionBean implements Serializable{
        private int android;
        private int ios;
        private int win;

        public int getAndroid() {
            return android;
        }

        public void setAndroid(int android) {
            this.android = android;
        }

        public int getIos() {
            return ios;
        }

        public void setIos(int ios) {
            this.ios = ios;
        }

        public int getWin() {
            return win;
        }

        public void setWin(int win) {
            this.win = win;
        }
    }

    public VersionBean getVersion() {
        return version;
    }

    public void setVersion(VersionBean version) {
        this.version = version;
    }


    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    /**
     * Per-platform MD5 strings; in this class only the Android value is read, by getEquMd5.
     */
    public static class MD5Bean implements Serializable {
        private String android;
        private String ios;

        public void setAndroid(String android) {
            this.android = android;
        }

        public String getAndroid() {
            return android;
        }

        public void setIos(String ios) {
            this.ios = ios;
        }

        public String getIos() {
            return ios;
        }
    }
}
