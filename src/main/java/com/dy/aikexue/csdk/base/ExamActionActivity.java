/*
 * Base activity with two main-thread methods tagged with @Mark keys, both about the "common"
 * game-environment package. $examList$ compares the server's version of "common" with the locally
 * stored version and offers an update when the server's is higher. $netSelect$ asks whether to
 * download over a non-Wi-Fi network and shows the package size when one is known. In both dialogs
 * the confirming button first clears local data through CommonVersionUtil.clearData and then calls
 * authLocal(true, false). Subclasses can switch the version check off through
 * isProcessingVersionBro.
 */
package com.dy.aikexue.csdk.base;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.aldeza.base.StatusActivity;
import com.aldeza.handle.anno.Intercept;
import com.aldeza.handle.anno.Mark;
import com.aldeza.handle.anno.SelectThread;
import com.aldeza.handle.bean.ThreadMode;
import com.dy.aikexue.csdk.bean.CocosVersionBean;
import com.dy.aikexue.csdk.util.exam.ExamVersionUtil;
import com.dy.aikexue.csdk.util.exam.common.CommonPackageHelper;
import com.dy.aikexue.csdk.util.exam.common.CommonVersionUtil;

public class ExamActionActivity extends StatusActivity {


    /**
     * 是否处理版本升级
     */
    protected boolean isProcessingVersionBro(){
        return true;
    }

    /**
     * 服务器上的通用游戏环境版本较新时，提示更新
     */
    @Intercept(true)
    @Mark("obainListVersion2017.9.21")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $examList$() {
        // A subclass that returns false skips the version prompt entirely.
        if(!isProcessingVersionBro()){
            return;
        }
        final CocosVersionBean cocosBean = ExamVersionUtil.getExamServerVersion("common");
        // The dialog needs both the server bean and the local bean; if either is null nothing is
        // shown. For example, local version 3 and server version 5 show the dialog, while equal
        // versions do not.
        if (cocosBean != null) {
            CocosVersionBean b = CommonVersionUtil.getVersionBean(this);
            if (b != null) {
                int version = b.getVersion();
                int newVersion = cocosBean.getVersion();
                if(newVersion>version){
                    // "更新" is placed on the negative button and "取消" on the positive button, which
                    // has no listener and only closes the dialog.
                    final AlertDialog dialog = new AlertDialog.Builder(this)
                            .setTitle("提示").setMessage("更新最新到的游戏环境").setNegativeButton("更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Clearing comes before authLocal; here the second argument is
                                    // fixed at false, whereas BaseActivity.$permissionsSd$ passes
                                    // whether the device is off Wi-Fi.
                                    CommonVersionUtil.clearData(ExamActionActivity.this);
                                    CommonPackageHelper.getInstance().authLocal(true, false);
                                }
                            }).setPositiveButton("取消", null).create();
                    // A touch outside does not close the dialog, but the back key still can.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        }
    }

    /**
     * 提示换网
     */
    @Intercept(true)
    @Mark("netSelectDonwload2017.9.21")
    @SelectThread(ThreadMode.MAIN_THREAD)
    public void $netSelect$() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String content = "当前非wifi环境是否继续下载最新游戏环境";
        CocosVersionBean cocosBean = ExamVersionUtil.getExamServerVersion("common");
        if (cocosBean != null) {
            // Only the first entry of sizes is shown, formatted to two decimals; 12.345 becomes
            // "（12.35MB）". With no sizes the question is shown alone.
            if (cocosBean.getSizes() != null && !cocosBean.getSizes().isEmpty()) {
                float size = cocosBean.getSizes().get(0);
                content += "（" + String.format("%.2f",size)  + "MB）";
            }
        }
        final AlertDialog dialog = builder.setTitle("提示").setMessage(content).setNegativeButton("下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                CommonVersionUtil.clearData(ExamActionActivity.this);
                CommonPackageHelper.getInstance().authLocal(true, false);
            }
        }).setPositiveButton("取消", null).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
