/*
 * Stores string settings, chiefly server addresses, under named keys in the private
 * SharedPreferences file "dy_config", and builds request URLs from them. Address lookups go
 * through getAddress, which reads the preference for a key and falls back to the app's manifest
 * meta-data, saving any non-empty meta-data value back to preferences. getRCP and getSRRELAddr put
 * a third tier in front, a static field cache, and getRcpHost derives a bare host from getRCP.
 * Many methods use H.CTX instead of a passed Context, so it has to be set before they are called;
 * a separate file, "auto_download", holds one flag.
 */
package com.dy.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;

import org.cny.awf.net.http.H;
import org.json.JSONArray;

/**
 * 配置工具类，读取、设置、编辑<meta-data>数据
 */
public class CConfigUtil {

    /**
     * Static caches for getRCP, getRcpHost and getSRRELAddr; a value counts as cached only when it
     * is longer than one character, so "" (or any one-character value) makes the next call look it
     * up again.
     */
    public static String RCP = "";
    public static String RCP_HOST = "";
    public static String SrrelValue = "";

    /**
     * Builds the report URL on the extra address. Only str passes through Uri.encode; token, type,
     * tID and listId are joined in as given, so they must already be query-safe. ext is added only
     * for a non-null, non-empty listId, e.g. listId "7" appends "&ext=7".
     */
    public static String getReportUrl(String token, String type, String tID, String listId, String str) {
        String host = getAddress(NAME_EXTRA);

        // The host parameter comes from getRcpHost, so it carries no scheme and no trailing slash.
        String reportUrl = host + "usr/api/reportInfo?" +
                "token=" + token +
                "&type=" + type +
                "&tid=" + tID +
                "&text=" + Uri.encode(str) +
                "&host=" + getRcpHost();

        if (listId != null && !listId.equals(""))
            reportUrl += "&ext=" + listId;

        return reportUrl;
    }

    /**
     * True when the address from getSRRELAddr contains the literal substring checked below; an
     * empty address gives false.
     */
    public static boolean isSrrelAikeXue() {
        boolean is = false;
        String sr_rel = getSRRELAddr();
        if (sr_rel != null && sr_rel.contains("aikexue")) {
            is = true;
        }
        return is;
    }

    /**
     * Resolves the address in three tiers: the SrrelValue cache, the "srrel" preference, then the
     * manifest meta-data key "sr-rel", which is spelled differently from NAME_SRREL. Only a
     * preference value is copied into the cache; a meta-data value is neither cached nor saved, so
     * every such call repeats the package-manager lookup. The result is never null: a missing key
     * or a failed lookup leaves "".
     */
    public static String getSRRELAddr() {
        String sr_rel = "";
        if (SrrelValue.length() > 1) {
            sr_rel = SrrelValue;
        } else {
            String srrelValue = getSrrel(H.CTX);
            if (!srrelValue.equals("")) {
                SrrelValue = srrelValue;
                sr_rel = SrrelValue;
            } else {
                try {
                    ApplicationInfo appInfo = H.CTX.getPackageManager().getApplicationInfo(H.CTX.getPackageName(), PackageManager.GET_META_DATA);
                    // metaData is null when the manifest declares no meta-data; the exception that
                    // follows is caught and sr_rel keeps its initial "".
                    sr_rel = appInfo.metaData.getString("sr-rel");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (sr_rel == null || "".equals(sr_rel)) {
                    sr_rel = "";
                    // Nothing is cached on this path, so the toast appears on every call that ends
                    // empty.
                    CToastUtil.toastShort(H.CTX, "请配置文件服务器地址");
                }
            }
        }

        return sr_rel;
    }

    public static String getRcpHost() {
        String rcp_host = "";
        if (RCP_HOST.length() > 1) {
            rcp_host = RCP_HOST;
        } else {
            try {
                rcp_host = getRCP();
                if (rcp_host != null) {
                    if (rcp_host.startsWith("http://")) {
                        rcp_host = rcp_host.substring("http://".length(), rcp_host.length());
                    } else if (rcp_host.startsWith("https://")) {
                        rcp_host = rcp_host.substring("https://".length(), rcp_host.length());
                    }
                    //去除"/"
                    if (rcp_host.endsWith("/")) {
                        rcp_host = rcp_host.substring(0, rcp_host.length() - 1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The result is stored in RCP_HOST even when empty, but an empty value fails the
            // length check above, so the next call derives it again.
            if (rcp_host == null)
                rcp_host = "";

            RCP_HOST = rcp_host;
        }
        return rcp_host;
    }

    /**
     * Same tiers as getSRRELAddr, with the key "rcp" for both preferences and meta-data, except
     * that a non-empty meta-data value is kept in the RCP cache (not in preferences), so later
     * calls in the same process skip the package-manager lookup.
     */
    public static String getRCP() {
        String rcp = "";
        if (RCP.length() > 1) {
            rcp = RCP;
        } else {
            String rcpValue = getRcp(H.CTX);
            if (!rcpValue.equals("")) {
                RCP = rcpValue;
                rcp = RCP;
            } else {
                try {
                    ApplicationInfo appInfo = H.CTX.getPackageManager().getApplicationInfo(H.CTX.getPackageName(), PackageManager.GET_META_DATA);
                    rcp = appInfo.metaData.getString("rcp");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (rcp == null || "".equals(rcp)) {
                    rcp = "";
                } else {
                    RCP = rcp;
                }
            }
        }

        return rcp;
    }

    /**
     * Each setter opens "dy_config" and uses commit, which writes to disk on the calling thread
     * before returning; its boolean result is not checked. Each getter returns "" for a key never
     * set.
     */
    public static void setSrrel(Context context, String value) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        Editor editor = p.edit();
        editor.putString(NAME_SRREL, value);
        editor.commit();
    }

    public static String getSrrel(Context context) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        return p.getString(NAME_SRREL, "");
    }

    /**
     * The count is kept as a string, so a count never set reads as "" rather than 0.
     */
    public static String getCount(Context context) {
        SharedPreferences p = context.getSharedPreferences("dy_config", Context.MODE_PRIVATE);
        return p.getString(NAME_COUNT, "");
    }

    public static void setCount(Context context, String count) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        p.edit().putString(NAME_COUNT, count).commit();
    }

    public static void setSso(Context context, String value) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        Editor editor = p.edit();
        editor.putString(NAME_SSO, value);
        editor.commit();
    }

    public static String getSso(Context context) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        return p.getString(NAME_SSO, "");
    }

    public static void setRcp(Context context, String value) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        Editor editor = p.edit();
        editor.putString(NAME_RCP, value);
        editor.commit();
    }

    public static String getRcp(Context context) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        return p.getString(NAME_RCP, "");
    }

    /**
     * Uses the literal key "ebs", which has no NAME_ constant; getAddress reaches this entry only
     * when passed "ebs".
     */
    public static void setEbs(Context context, String value) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        Editor editor = p.edit();
        editor.putString("ebs", value);
        editor.commit();
    }

    public static String getEbs(Context context) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        return p.getString("ebs", "");
    }

    public static void setDms(Context context, String value) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        Editor editor = p.edit();
        editor.putString(NAME_DMS, value);
        editor.commit();
    }

    public static String getDms(Context context) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        return p.getString(NAME_DMS, "");
    }

    public static void setFs(Context context, String value) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        Editor editor = p.edit();
        editor.putString(NAME_FS, value);
        editor.commit();
    }

    public static String getFs(Context context) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        return p.getString(NAME_FS, "");
    }

    public static void setOrder(Context context, String value) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        Editor editor = p.edit();
        editor.putString(NAME_ORDER, value);
        editor.commit();
    }

    public static String getOrder(Context context) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        return p.getString(NAME_ORDER, "");
    }

    public static void setImhs(Context context, String value) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        Editor editor = p.edit();
        editor.putString(NAME_IMHS, value);
        editor.commit();
    }

    public static String getImhs(Context context) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        return p.getString(NAME_IMHS, "");
    }

    public static void setImsd(Context context, String value) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        Editor editor = p.edit();
        editor.putString(NAME_IMSD, value);
        editor.commit();
    }

    public static String getMobile(Context context) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        return p.getString(NAME_MOBILE, "");
    }

    public static void setMobile(Context context, String value) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        Editor editor = p.edit();
        editor.putString(NAME_MOBILE, value);
        editor.commit();
    }

    public static String getImsd(Context context) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        return p.getString(NAME_IMSD, "");
    }

    public static void setHost(Context context, String v) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        Editor editor = p.edit();
        editor.putString(NAME_HOST, v);
        editor.commit();
    }

    public static String getHost(Context context) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        return p.getString(NAME_HOST, "");
    }

    /**
     * The port is stored as an int, unlike the string entries around it; getPort returns 0 when
     * none was set.
     */
    public static void setPort(Context context, int v) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        Editor editor = p.edit();
        editor.putInt("port", v);
        editor.commit();
    }

    public static int getPort(Context context) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        return p.getInt("port", 0);
    }

    public static void setCourse(Context context, String value) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        Editor editor = p.edit();
        editor.putString(NAME_COURSE, value);
        editor.commit();
    }

    public static String getCourse(Context context) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        return p.getString(NAME_COURSE, "");
    }

    public static void setAppraise(Context context, String value) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        Editor editor = p.edit();
        editor.putString(NAME_APPRAISE, value);
        editor.commit();
    }

    public static String getAppraise(Context context) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        return p.getString(NAME_APPRAISE, "");
    }

    /**
     * The literal "extra" equals NAME_EXTRA, so this getter and setExtra(Context, String) share
     * the entry that getAddress(NAME_EXTRA) reads for getReportUrl.
     */
    public static String getExtra(Context context) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        return p.getString("extra", "");
    }

    public static void setPes(Context context, String pes) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        Editor editor = p.edit();
        editor.putString(NAME_PES, pes);
        editor.commit();
    }

    public static String getPes(Context context) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        return p.getString(NAME_PES, "");
    }

    public static void setPes2(Context context, String pes) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        Editor editor = p.edit();
        editor.putString(NAME_PES2, pes);
        editor.commit();
    }

    public static String getPes2(Context context) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        return p.getString(NAME_PES2, "");
    }

    public static void setArs(Context context, String value) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        Editor editor = p.edit();
        editor.putString(NAME_ARS, value);
        editor.commit();
    }

    public static void setExtra(Context context, String value) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        Editor editor = p.edit();
        editor.putString("extra", value);
        editor.commit();
    }

    public static String getArs(Context context) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        return p.getString(NAME_ARS, "");
    }

    public static void setBBS(Context context, String value) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        Editor editor = p.edit();
        editor.putString(NAME_BBS, value);
        editor.commit();
    }

    public static String getBBS(Context context) {
        SharedPreferences p = context.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        return p.getString(NAME_BBS, "");
    }

    /**
     * Generic access by key through H.CTX on the same "dy_config" file, so the NAME_ getters and
     * setters above touch the same entries, e.g. getExtra(NAME_FS) returns what setFs stored.
     */
    public static String getExtra(String type) {
        SharedPreferences p = H.CTX.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        return p.getString(type, "");
    }

    public static void setExtra(String type, String value) {
        SharedPreferences p = H.CTX.getSharedPreferences("dy_config",
                Context.MODE_PRIVATE);
        Editor editor = p.edit();
        editor.putString(type, value);
        editor.commit();
    }

    /**
     * @param type 域名默认："host"<br/>
     *             域名和端口："extra"<br/>
     *             域名和参数："sso"<br/>
     *             日程服务器地址："course"<br/>
     *             评论服务器地址："appraise"<br/>
     *             视频会议服务器地址："pes"<br/>
     *             文档服务器地址："ars"<br/>
     *             讨论区服务器地址："bbs"<br/>
     *             定时任务服务器地址："dms"<br/>
     *             im消息服务器地址："imhs"<br/>
     *             文件服务器地址："fs"<br/>
     *             网络数据分析："pes2"<br/>
     *             ...
     *             等服务器的key为这里的《NAME_XXX》
     */
    public static String getAddress(String type) {
        // A stored preference wins over meta-data, so once a value is saved a changed manifest
        // entry is not seen until the preference is overwritten. The result is null when the
        // preference is empty and the meta-data lacks the key, and "" when the meta-data lookup
        // throws.
        String msg = null;
        // 先从本地配置获取，没有再从<meta-data>获取并保存
        msg = getExtra(type);
        if (msg == null || msg.equals("")) {
            try {
                ApplicationInfo appInfo;
                appInfo = H.CTX.getPackageManager()
                        .getApplicationInfo(H.CTX.getPackageName(), PackageManager.GET_META_DATA);
                msg = appInfo.metaData.getString(type);
                // Only a non-empty meta-data value is saved, so a key missing from both sources is
                // looked up again on every call.
                if (msg != null && !msg.equals(""))
                    setExtra(type, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return msg;
    }

    public static boolean getIsAutoDownloadApp() {
        // Kept in its own preferences file "auto_download"; reads true until setIsAutoDownloadApp
        // stores false.
        return H.CTX.getSharedPreferences("auto_download", Context.MODE_PRIVATE).getBoolean("is", true);
    }

    public static void setIsAutoDownloadApp(boolean is) {
        SharedPreferences p = H.CTX.getSharedPreferences("auto_download",
                Context.MODE_PRIVATE);
        p.edit().putBoolean("is", is).commit();
    }


    /**
     * Preference keys, which getAddress also passes as meta-data keys. NAME_SRREL differs from the
     * meta-data key "sr-rel" that getSRRELAddr reads.
     */
    public static final String NAME_HOST = "host";//域名默认
    public static final String NAME_EXTRA = "extra";//域名和端口
    public static final String NAME_SSO = "sso";// 域名和参数
    public static final String NAME_COURSE = "course"; //日程服务器
    public static final String NAME_APPRAISE = "appraise"; //评论服务器
    public static final String NAME_PES = "pes"; //视频会议服务器
    public static final String NAME_PES2 = "pes2"; //网络数据分析服务器
    public static final String NAME_ARS = "ars";    //文档服务器
    public static final String NAME_BBS = "bbs";    //讨论区服务器
    public static final String NAME_DMS = "dms";    //定时任务服务器
    public static final String NAME_IMHS = "imhs";//即时服务器
    public static final String NAME_IMSD = "imsd";
    public static final String NAME_ORDER = "order";
    public static final String NAME_FS = "fs";     //上传文件服务器
    public static final String NAME_RCP = "rcp";     //桌道服务器地址
    public static final String NAME_SRREL = "srrel";     //配置文件服务器地址
    public static final String NAME_COUNT = "count";     //用户统计次数
    public static final String NAME_MOBILE = "mobile"; //手机号
    public static final String NAME_SRSRV = "SRSRV"; //定时器地址

    /**
     * 功能：文件信息获取地址
     *
     * @return String
     */
    public static String getFileInfoUrl() {
        return getAddress(NAME_FS) + "pub/api/info";
    }

    public static String getFileLoadUrl(String token, String fidStr) {
        // token and fidStr go into the query unencoded.
        return getAddress(CConfigUtil.NAME_FS) + "usr/api/dload?token=" + token + "&fid=" + fidStr;
    }

    public static String getFileDownLoadUrl(String token, String fidStr, int dl) {
        // Same URL as getFileLoadUrl plus the dl value, e.g. dl 1 appends "&dl=1".
        return getAddress(CConfigUtil.NAME_FS) + "usr/api/dload?token=" + token + "&fid=" + fidStr + "&dl=" + dl;
    }

    public static String getVideoSTS(String fid, String token) {
        return getAddress(NAME_FS) + "usr/api/getVideoSTS?fid=" + fid + "&token=" + token;
    }

    public static String getUploadRole(String token, String fileNames) {
        // The file names go inside a one-element JSON array string, encoded for the query, so
        // "a.png" gives fileNames=["a.png"].
        String url = getAddress(NAME_FS) + "usr/api/getUploadRole?token=" + token + "&fileNames=" + Uri.encode(new JSONArray().put(fileNames).toString());
        return url;
    }

    public static String getUploadAliError() {
        return getAddress(NAME_FS) + "usr/api/storeError";
    }

    /**
     * 功能：创建会话地址
     * app 用户请求会话
     *
     * @return String
     */
    public static String getCreateDiscussUrl(String token) {
        return getAddress(NAME_DMS) + "usr/api/createDiscuss?token=" + token + "&host=" + getRcpHost();
    }

    /**
     * 用来获取设备定位获取的城市
     */
    public static String getCityUrl() {
        // The query is fixed; only the dms address varies.
        return getAddress(CConfigUtil.NAME_DMS) + "pub/api/loadSearchTags?host=search.example&map=1&source=ANDROID";
    }


}
