/*
 * Builds the server URLs for the exam flow: start an answer, fetch the paper, save, submit, fetch
 * the analysis and fetch the user's answer record. Each builder prefixes the address from
 * getSrvAddr and reads ids from Paper and the token from Dysso.getToken() at call time, so the URL
 * reflects their values at that moment. URLs that carry the token are logged with its value
 * masked.
 */
package com.dy.ebssdk.config;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dy.ebssdk.util.Paper;
import com.dy.ebssdk.util.Tools;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sso.util.Dysso;

import org.cny.awf.net.http.H;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigForQP {
  private static Logger logger = LoggerFactory.getLogger(ConfigForQP.class);

  /**
   * Cached server address; getSrvAddr uses it only when it is longer than one character.
   */
  public static String Srv_Address = "";

  // 1进入考试
  public static String getAidUrl() {
    String url = getSrvAddr() + "usr/begin-answer?&bankId=" + Paper.bankId + "&p2bId=" + Paper.p2bId + "&pId=" + Paper.paperId + "&token=" + Dysso.getToken();
    logger.info(maskToken(url));
    return url;
  }

  // 2获取试卷数据
  public static String GetPaperUrl() {
    String url = getSrvAddr() + "usr/get-paper?&id=" + Paper.paperId + "&bankId=" + Paper.bankId + "&m=C&token=" + Dysso.getToken()+"&aid="+Paper.ansId;
    logger.info(maskToken(url));
    return url;
  }

  // 3保存答案
  public static String saveAnswerUrl() {
    // Save and submit URLs carry no query string, so their parameters must be sent some other way
    // by the caller.
    String url = getSrvAddr() + "usr/save-answer";
    return url;
  }

  // 4提交答案
  public static String subAnswer() {
    String url = getSrvAddr() + "usr/submit-answer";
    return url;
  }

  // 5获取解析
  public static String getExplainUrl() {
    String url = getSrvAddr() + "usr/chk-analyze?&aId=" + Paper.ansId + "&m=C&token=" + Dysso.getToken() + "&t=r";
    logger.info(maskToken(url));
    return url;
  }

  // 6用户答案
  public static String getUserAnswerUrl() {
    String url = getSrvAddr() + "usr/answer-record?&aId=" + Paper.ansId + "&m=C&token=" + Dysso.getToken();
    logger.info(maskToken(url));
    return url;
  }

  // 日志中隐藏token的值
  private static String maskToken(String url) {
    // Replaces everything from "token=" up to the next "&" or the end, e.g. "…&token=abc&aid=5"
    // becomes "…&token=***&aid=5".
    return url.replaceAll("token=[^&]*", "token=***");
  }

  /**
   * Tries the cached Srv_Address, then CConfigUtil.getEbs, then the app manifest meta-data key
   * "ebs". Only a meta-data value is stored in Srv_Address; a value from CConfigUtil is fetched
   * again on every call. If the meta-data lookup fails, res keeps the empty string it already had,
   * a toast asks for a server address, and "" is returned, so the URL builders return bare paths.
   */
  public static String getSrvAddr() {
    String res = "";
    if(Srv_Address.length() > 1) {
      res = Srv_Address;
    } else {
      res = CConfigUtil.getEbs(H.CTX);
      if(res.equals("")) { // 没从core取到，从本身的配置文件取
        ApplicationInfo appInfo = null;
        try {
          appInfo = H.CTX.getPackageManager().getApplicationInfo(H.CTX.getPackageName(), PackageManager.GET_META_DATA);
          res = appInfo.metaData.getString("ebs");
        } catch(Exception e) {
          e.printStackTrace();
        }

        if(res != null && !"".equals(res)) {
          Srv_Address = res;
        } else {
          Tools.showToast(H.CTX, "请配置服务器地址");
          res = "";
        }
      }
    }
    return res;
  }
}
