/*
 * Resolves and caches backend base URLs, host and port in public static fields. Each getter
 * returns its cached field when the field holds more than one character, or a non-zero port.
 * Otherwise it asks CConfigUtil using H.CTX, and if that gives an empty value it falls back to a
 * source. For SRREL, RCP and SRV_I that source is the prefix object passed to init. For the other
 * values it is the ImSrvBase metadata passed by the caller. The result is stored for later calls.
 * The URL builders append fixed paths to getRcp() or getSrvI(), so init should run before their
 * first cache miss.
 */
package com.dy.imsa.util;

import com.dy.imsa.srv.ImSrvBase;
import com.dy.sdk.utils.CConfigUtil;

import org.cny.awf.net.http.H;

/**
 * 
 * @Title: UrlConfig.java
 * @Package com.dy.imsa.util
 * @Description: 拿后台操作的链接
 */
public class UrlConfig {
	
	/**
	 * An empty string means "not resolved yet". Because the check is length > 1, a one-character
	 * value is also treated as unresolved and is looked up again on every call.
	 */
	public static String SRREL = "";
	public static String RCP = "";
	public static String SRV_I = "";
	public static String SRV_D = "";
	public static String SRV_U = "";
	public static String SRV_SSO = "";
	public static String SRV_I_SERVER = "";
	public static String HOST = "";
	/**
	 * Zero means "not resolved yet" for the port cache.
	 */
	public static int PORT = 0;	
    
    /**
     * This is the fallback source for SRREL, RCP and SRV_I, used only when CConfigUtil returns an
     * empty string.
     */
    private static CustomUrlPrefix urlPrefix ;
    
    public static void init(CustomUrlPrefix urlPrefix) {
    	UrlConfig.urlPrefix = urlPrefix ;
	}
    
    /**
     * Paths are appended with no separator, so the prefix must end in a slash. For example, a
     * prefix "P/" gives "P/smap?key=version".
     */
    public static String getKuxiaoVersionUrl() {
		return getRcp() + "smap?key=version";
	}
    
    public static String getGuideStudyUrl() {
    	return getRcp() + "usr/guide-merge" ;
    }
    
    public static String getHelpStudyUrl() {
    	return getRcp() + "usr/help-merge" ;
    }
    
    public static String getRelationShipUrl() {
    	return getRcp() + "usr/get-chat-rel" ;
    }
    
    /**
     * This builds on the SRV_I prefix rather than RCP, as does getReqFriendshipUrl below.
     */
    public static String getStudyGroupUrl() {
    	return getSrvI() + "get-grp-info" ;
    }

	public static String getAddEvaluationUrl() {
		return getRcp() + "usr/create-style" ;
	}

	public static String getReqFriendshipUrl() {
		return getSrvI() + "usr/del-req-friend" ;
	}
    
    
    public static void throwIllegalStateException() {
    	throw new IllegalStateException("UrlConfig not initialized");
    }

	public static String getSRREL() {
		if(SRREL.length() > 1) {
			return SRREL;
		}else {
			String msg = com.dy.sdk.utils.CConfigUtil.getSrrel(H.CTX);
			// A non-empty config value wins over the prefix object. If the fallback also yields an
			// empty string, that is cached, so the next call repeats both lookups.
			if(!msg.equals("")) {
				SRREL = msg;
			}else {
				SRREL = urlPrefix.getUrlPrefix("sr-rel");
			}
			return SRREL;
		}
	}

   	public static String getRcp() {
        if(RCP.length() > 1) {
            return RCP;
        }else {
            String msg = com.dy.sdk.utils.CConfigUtil.getRcp(H.CTX);
            if(!msg.equals("")){
                RCP = msg;
            }else {
                RCP = urlPrefix.getUrlPrefix("rcp");
            }
            return RCP;
        }
	}


   	public static String getSrvI() {
        if(SRV_I.length() > 1) {
            return SRV_I;
        }else {
            String msg = com.dy.sdk.utils.CConfigUtil.getImhs(H.CTX);
            if(!msg.equals("")) {
            	SRV_I = msg;
            }else {
            	SRV_I = urlPrefix.getUrlPrefix("SRV-I");
            }
            return SRV_I;
        }
	}

 	/**
 	 * The imSrv argument is consulted only on a cache miss with empty config. Once SRV_D is
 	 * cached, the argument is ignored.
 	 */
 	public static String getSrvD(ImSrvBase imSrv){
        if(SRV_D.length() > 1){
            return SRV_D;
        }else {
            String msg = com.dy.sdk.utils.CConfigUtil.getImsd(H.CTX);
            if(!msg.equals("")) {
            	SRV_D = msg;
            }else {
            	SRV_D = imSrv.findBaseMetaData("SRV-D");
            }
            return SRV_D;
        }
	}


   	public static String getSrvU(ImSrvBase imSrv) {
        if(SRV_U.length() > 1){
        	return SRV_U;
        }else {
        	String msg = com.dy.sdk.utils.CConfigUtil.getFs(H.CTX);
            if(!msg.equals("")) {
            	SRV_U = msg;
            }else {
            	SRV_U = imSrv.findBaseMetaData("SRV-U");
            }
            return SRV_U;
        }
    }


   	public static String getSrvSSO(ImSrvBase imSrv) {
        if(SRV_SSO.length() > 1){
        	return SRV_SSO;
        }else {
        	String msg = com.dy.sdk.utils.CConfigUtil.getSso(H.CTX);
            if(!msg.equals("")) {
            	SRV_SSO = msg;
            }else {
            	SRV_SSO = imSrv.findBaseMetaData("SRV-SSO");
            }
        	return SRV_SSO;
        }
	}

	/**
	 * This reads the same CConfigUtil.getImhs value as getSrvI but caches it separately. On a miss
	 * it falls back to imSrv metadata "SRV-I" instead of the prefix object, so the two fields can
	 * differ when config is empty.
	 */
	public static String getSrvIServer(ImSrvBase imSrv) {
        if(SRV_I_SERVER.length() > 1) {
            return SRV_I_SERVER;
        }else {
            String msg = com.dy.sdk.utils.CConfigUtil.getImhs(H.CTX);
            if(!msg.equals("")) {
            	SRV_I_SERVER = msg;
            }else {
            	SRV_I_SERVER = imSrv.findBaseMetaData("SRV-I");
            }
            return SRV_I_SERVER;
        }
	}
	
	public static String getHost(ImSrvBase imSrv) {
        if(HOST.length() > 1) {
            return HOST;
        }else {
            String msg = com.dy.sdk.utils.CConfigUtil.getHost(H.CTX);
            if(!msg.equals("")) {
            	HOST = msg;
            }else {
            	HOST = imSrv.findBaseMetaData("host");
            }
            return HOST;
        }
	}

	public static int getPort(ImSrvBase imSrv) {
        // If both config and metadata return 0, the port stays 0 and is looked up again on the
        // next call.
        if(PORT != 0) {
            return PORT;
        }else {
            int msg = com.dy.sdk.utils.CConfigUtil.getPort(H.CTX);
            if(msg != 0) {
            	PORT = msg;
            }else {
            	PORT = imSrv.findBaseMetaDataI("port");
            }
            return PORT;
        }
	}
}
