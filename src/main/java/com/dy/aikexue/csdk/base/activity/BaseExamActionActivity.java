/*
 * Handles updates of the shared "common" game package. When the exam list event arrives, it
 * compares the server's version with the local one and offers to clear local data and download
 * again. Off Wi-Fi, it asks before downloading and shows the size when known. A flag driven by the
 * dialog's show and dismiss listeners tells callers whether that download prompt is open, so they
 * can block starting a game meanwhile.
 */
package com.dy.aikexue.csdk.base.activity;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.aldeza.handle.anno.Intercept;
import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.dy.aikexue.csdk.bean.CocosVersionBean;
import com.dy.aikexue.csdk.util.exam.ExamVersionUtil;
import com.dy.aikexue.csdk.util.exam.common.CommonPackageHelper;
import com.dy.aikexue.csdk.util.exam.common.CommonVersionUtil;

/**
 * description:处理基础游戏环境更新的Activity，重要必须继承这个
 */

public class BaseExamActionActivity extends BaseBroadcastingActivity {

  /**
   * Subclasses return false to ignore the version-list event.
   */
  protected boolean isProcessingVersionBro() {
    return true;
  }

  /**
   * 注释：获取列表成功跟新基础版本
   */
  @Intercept(true)
  @Mark("obainListVersion2017.9.21")
  @SelectThread(ThreadMode.MAIN_THREAD)
  public void $examList$() {
    if (isProcessingVersionBro()) {
      CocosVersionBean cocosBean = ExamVersionUtil.getExamServerVersion("common");
      // The prompt appears only when both versions exist and the server's is strictly newer; for
      // example, local 3 and server 4 prompts, while 4 and 4 does nothing.
      if (cocosBean != null) {
        CocosVersionBean localCocosBean = CommonVersionUtil.getVersionBean(this);
        if (localCocosBean != null) {
          int currentVersion = localCocosBean.getVersion();
          int newVersion = cocosBean.getVersion();
          if (newVersion > currentVersion) {
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("更新最新到的游戏环境")
                .setNegativeButton("更新", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                    // Local data is cleared before the package is fetched again, so the new
                    // version replaces the old one.
                    CommonVersionUtil.clearData(BaseExamActionActivity.this);
                    CommonPackageHelper.getInstance().authLocal(true, false);
                  }
                })
                .setPositiveButton("取消", null)
                .create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
          }
        }
      }
    }
  }

  /**
   * Set to true when the download prompt is shown and false when it is dismissed.
   */
  private boolean mIsShowDownloadCommonPackageDialog;

  /**
   * 非wifi环境下询问是否下载游戏基础环境
   */
  @Intercept(true)
  @Mark("netSelectDonwload2017.9.21")
  @SelectThread(ThreadMode.MAIN_THREAD)
  public void $netSelect$() {
    AlertDialog.Builder builder = new AlertDialog.Builder(BaseExamActionActivity.this);
    String content = "当前非wifi环境是否继续下载最新游戏环境";
    CocosVersionBean cocosBean = ExamVersionUtil.getExamServerVersion("common");
    if (cocosBean != null && cocosBean.getSizes() != null && !cocosBean.getSizes().isEmpty()) {
      // Only the first size entry is shown, with two decimals: 12.3 becomes "（12.30MB）" (the
      // decimal mark follows the default locale).
      float size = cocosBean.getSizes().get(0);
      content += "（" + String.format("%.2f", size) + "MB）";
    }
    AlertDialog dialog = builder.setTitle("提示")
        .setMessage(content)
        .setNegativeButton("下载", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            CommonVersionUtil.clearData(BaseExamActionActivity.this);
            CommonPackageHelper.getInstance().authLocal(true, false);
          }
        })
        .setPositiveButton("取消", null)
        .create();
    // The listeners are attached before show, so the flag is already true by the time the dialog
    // is visible.
    dialog.setOnDismissListener(dismissed -> mIsShowDownloadCommonPackageDialog = false);
    dialog.setOnShowListener(shown -> mIsShowDownloadCommonPackageDialog = true);
    dialog.setCanceledOnTouchOutside(false);
    // Back and outside taps are ignored, so the flag resets only through one of the two buttons.
    dialog.setCancelable(false);
    dialog.show();
  }

  /**
   * 下载基础环境更新时禁止启动游戏，所以就提供个当前是否在更新基础包
   */
  public boolean isShowDownloadCommonDialog() {
    return mIsShowDownloadCommonPackageDialog;
  }

}
