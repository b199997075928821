/*
 * Marks one or more notices as read: the ids are wrapped in a request body and sent with the
 * current SSO token. No observer is registered on the request here.
 */
package com.dy.aikexue.src.util.notice;

import com.aldeza.obs.data.HttpDataGet;
import com.dy.aikexue.csdk.api.AKXApiServer;
import com.dy.aikexue.csdk.bean.CommonBean;
import com.dy.aikexue.csdk.sso.SSO;
import com.dy.aikexue.src.util.notice.bean.MarkReadBodyBean;

public class NoticeUtil {
    public static void read(String... nid) {
        MarkReadBodyBean bodyBean = new MarkReadBodyBean(nid);
        HttpDataGet<CommonBean> dataGet = AKXApiServer.api().markNoticRead(SSO.getToken(), bodyBean);
        dataGet.execute();
    }
}
