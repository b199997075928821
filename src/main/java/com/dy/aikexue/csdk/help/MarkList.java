/*
 * Holds string keys that name app-wide events. SSOImpl passes SWITCH_USR and MARK_LOGIN_ERROR to
 * HandleMsg.handleMark, so a listener matches an event only by the exact string value.
 */
package com.dy.aikexue.csdk.help;

/**
 * 类说明：标识清单
 *
 */
public class MarkList {

    //测试
    public static final String MARK_TEST = "markTest2017.7.18";
    /**
     * SSOImpl raises this after switchUsr and after a password login that returns user data, so
     * listeners can reload per-user state.
     */
    public static final String SWITCH_USR = "switchUsr";
    public static final String LOGIN_TIMEOUT = "loginTimeout";
    /**
     * SSOImpl raises this when automatic registration fails, or when a password login errors or
     * returns no user. It sets its login-error flag at the same time.
     */
    public static final String MARK_LOGIN_ERROR = "markLogin2017.7.30";

    //共用
    //考试优惠券刷新
    public static final String COUPON_NEED_REFRESH = "COUPON_NEED_REFRESH2017.07.25";
    //选择优惠券
    public static final String SELECT_COUPON_KEY = "SELECT_COUPON2017.07.25";
    //加入考试成功
    public static final String  JOIN_EXAM_SUCCESS = "joinExamSuccess2017.7.30";
    //微信支付成功
    public static final String MARK_WX_PAY = "wxPaySuccess2017.7.25";
    //其他方式支付成功
    public static final String MARK_PAY_COMPLETE = "PaySuccess2017.7.26";
    //微信认证结果
    public static final String  WX_AUTH_INFO_ERROR = "wxAuthError2017.07.26";
    /**
     * Success and error outcomes use separate keys, so a listener that waits for the result must
     * match both strings.
     */
    public static final String WX_AUTH_INFO_SUCCESS = "wxAuthSuccess2017.07.27";
    //微信绑定结果
    public static final String WX_AUTO_ERROR = "wxBindError2017.07.27";
    /**
     * These values act only as identifiers. Changing one breaks any listener that still matches on
     * the old string.
     */
    public static final String WX_AUTO_SUCCESS = "wxBindSuccess2017.07.27";
    //绑定极光推送成功
    public static final String MARK_BIND_JUPUSH_SUCESS = "bindJpushSucess2017.8.9";
    //是否提示下载考试
    public static final String MARK_DOWNLOAD_EXAM = "doanloadExam2017.8.3";
    //得到权限结果
    public static final String MARK_ON_PERMISSON_RESULT = "onPermissionResult2017.8.8";
    //下载游戏
    public static final String  MARK_DOWNLOAD_GAME = "downloadGame2017.9.9";
    //下载资源包
    public static final String MARK_DOWNLOAD_EXAM_CODE= "downloadExam2017.9.15";
    //压缩包解压完成
    public static final String MARK_UN_EXAM_ZIP= "upExamZip2017.9.15";
    //计算MD5
    public static final String MARK_CALCULATION_MD5= "md5 2017.9.18";
    //获取考试版本
    public static final String MARK_EXAM_VERSION= "obainListVersion2017.9.21";
    //下载普通文件（视频，音频，图片等）
    public static final String MARK_DOWNLOAD_COMMON = "downloadCommon2017.9.21";
    //显示绑定对话框
    public static final String MARK_SHOW_BIND_DIALOG = "showBindDialog2017.9.22";
    //确定使用4g
    public static final String MARK_NET_SELECT_DOWNLOAD = "netSelectDonwload2017.9.21";
    //重新设置用户信息
    public static final String MARK_SET_USR_DATA = "setUsrData2017.9.22";



}
