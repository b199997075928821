package com.dy.sdk.cocos;

import com.dy.sdk.download.CDownLoad;
import com.dy.sdk.download.DownLoadSqlUtil;
import com.dy.sdk.utils.CFileTool;

import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.dlm.DlmC;

import java.io.File;
import java.util.zip.ZipFile;

/**
 * Follows the downloads of Cocos resource packages (those Cocos2dDownResUtil started): a package that arrives is
 * checked (a zip with entries), unpacked into its id's folder, and its version marked as the local one; a broken
 * package is dropped and, like a failed download, marked as failed. The versions are saved each time.
 */
class DownCocosCallBack implements CDownLoad.DownCallBack {

    @Override
    public void onSuccess(String downId, String url, String localUrl, DlmC dlmC, HResp hResp) {
        Cocos2dDownResUtil util = Cocos2dDownResUtil.getInstance();
        String id = util.getDown_expIdMap().get(localUrl);
        if (id == null) {
            return;
        }
        int state = Cocos2dDownResUtil.CocosDownComplete;
        try (ZipFile zip = new ZipFile(localUrl)) {
            if (zip.size() == 0) {
                throw new java.io.IOException("empty package " + localUrl);
            }
            CFileTool.upZipFile(new File(localUrl), Cocos2dDownResUtil.getCocosLocalFolder(id));
        } catch (Exception e) {
            e.printStackTrace();
            state = Cocos2dDownResUtil.CocosDownError;
            CFileTool.deleteFile(localUrl);
            DownLoadSqlUtil.getInstance(H.CTX).deleteDownLoad(downId, localUrl);
        }
        util.setCocosVersionMap(id, downId, localUrl, state, false);
        Cocos2dDownResUtil.saveCocosVersionMapTxt(H.CTX, Cocos2dDownResUtil.getCocosVersionMap());
    }

    @Override
    public void onProcess(DlmC dlmC, float speed, float pro) {
    }

    @Override
    public void onError(DlmC dlmC, String localUrl, Throwable throwable) {
        Cocos2dDownResUtil util = Cocos2dDownResUtil.getInstance();
        String id = util.getDown_expIdMap().get(localUrl);
        if (id != null) {
            util.setCocosVersionMap(id, dlmC.id, localUrl, Cocos2dDownResUtil.CocosDownError, false);
            Cocos2dDownResUtil.saveCocosVersionMapTxt(H.CTX, Cocos2dDownResUtil.getCocosVersionMap());
        }
    }
}
