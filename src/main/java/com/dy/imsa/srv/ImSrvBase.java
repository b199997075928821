/*
 * Base service for instant messaging that keeps the socket connection, the logged-in user and a
 * local message store in step. Connection callbacks write status codes into srvs. Public entry
 * points such as doUsrLi, doSms, doUr, doSyncRis and startChat only post an IC_ code and a payload
 * to the cmdh thread. The protected worker methods make the blocking HTTP, socket and database
 * calls. Incoming messages pass through onMsg to doMr, which batches read marks, and then to
 * doMsg, which stores them. Outgoing messages go through addMsg and doSms and are announced with
 * local broadcasts. Much of this work reads mine, which the login in doUsrLi_ sets.
 */
package com.dy.imsa.srv;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Pair;

import com.dy.imsa.R;
import com.dy.imsa.bean.Rinfo;
import com.dy.imsa.bean.Waiter;
import com.dy.imsa.srv.cb.CBack;
import com.dy.imsa.srv.cb.HandleCallback;
import com.dy.imsa.srv.cb.UsrLiCBack;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.UrlConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.SyncH;
import org.cny.awf.net.http.cres.CRes;
import org.cny.awf.net.http.f.F;
import org.cny.awf.net.http.f.FInfo;
import org.cny.awf.net.http.f.FPis;
import org.cny.awf.util.CodeException;
import org.cny.awf.util.Util;
import org.cny.jwf.im.Msg;
import org.cny.jwf.im.SckIMC;
import org.cny.jwf.netw.bean.Con;
import org.cny.jwf.netw.r.Netw;
import org.cny.jwf.netw.r.NetwRunnable;
import org.cny.jwf.util.Utils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Relies on the parent for imc, info, retry, li, lo, sms, ur and getAppInfo.
 */
public abstract class ImSrvBase extends ImSrvAbstract{
	private static final Logger L = LoggerFactory.getLogger(ImSrvBase.class);
	
	//////////////broadcast action////////////
	/**
	 * 账户登录操作广播
	 */
	public static final String ULI_ACTION = "ON_ULI";
	/**
	 * 某聊天未读消息数广播
	 */
	public static final String NMB_ACTION = "ON_NMB";
	/**
	 * 某聊天发送消息前操作广播,用来展现消息到界面
	 */
	public static final String SMB_ACTION = "ON_SMB";
	/**
	 * 某聊天发送消息操作结束广播
	 */
	public static final String SME_ACTION = "ON_SME";
	/**
	 * 所有聊天总未读数广播
	 */
	public static final String OUR_ACTION = "ON_OUR";
	/**
	 * 不改变未读数的广播
	 */
	public static final String GUR_ACTION = "ON_GUR";
	/**
	 * 发送消息进度广播
	 */
	public static final String SMP_ACTION = "ON_SMP";
	/**
	 * 发送文件消息取消操作
	 */
	public static final String SFC_ACTION = "ON_SFC";
	/**
	 * Extra key that carries the total unread count in OUR_ACTION and GUR_ACTION broadcasts.
	 */
	public static final String UNREAD = "unread";
		
	public static final String IMS = "ims";
	public static final String APPKEY = "appkey";
	public static final String TOKEN = "token";
	public static final String KEY_USER_DATA = "user_data";//应用数据key
	public static final String USER_DATA = "userData";//消息中存储应用数据中key为KEY_USER_DATA的值
	
	/**
	 * Key of the login map in usr_l; it is always paired with CT_USR there.
	 */
	public static final String CTYPE = "ctype";
	public static final String DEV = "dev";
	/**
	 * Form field name passed to FPis when doReSms uploads a file again.
	 */
	public static final String ULOAD_N = "file";
	
	/**
	 * 设备无需授权
	 */
	public static final int CT_DEV = 10;
	/**
	 * 用户需要授权
	 */
	public static final int CT_USR = 20;
	/**
	 * Command codes posted to cmdh. IC_ULI carries a token and callback Pair, IC_ULI_C an empty
	 * string after connecting, IC_MR a map of message ids and IC_UR a placeholder object.
	 */
	public static final int IC_ULI = 10;
	public static final int IC_ULI_C = 20;
	public static final int IC_MR = 11;
	public static final int IC_UR = 12;
	
	/**
	 * IC_MSG_S is posted with a message and Boolean Pair, and IC_MSG_S_F with a message and FPis
	 * Pair.
	 */
	protected static final int IC_MSG_R = 30;
	protected static final int IC_MSG_S = 31;
	protected static final int IC_MSG_S_F = 32;
	
	protected static final int IC_SYNC_RIS = 402;
	
	protected static final int IC_WAITER = 401;
	
	protected static final int IC_CHAT = 400;
	protected static final int IC_CHAT_R = 403;
	public static HashMap<String,Object> mData = new HashMap<String, Object>();
	/**
	 * 本地操作线程
	 */
	protected static Handler TH = new Handler();
	
	
	/**
	 * Send counters that begCon resets to zero on each new connection and doSms increments.
	 */
	public int sms_err_c = 0;
	public int sms_suc_c = 0;
	
	/**
	 * domsg_delay sums the milliseconds each accepted message spends in onMsg, and domsg_times
	 * counts those messages, so delay divided by times is the average handling cost.
	 */
	public long domsg_delay=0;
	public long domsg_times=0;
	/**
	 * The endpoint URLs stay null until onCreate builds them from UrlConfig.
	 */
	protected String reg_api;
	protected String rinfo_api;
	protected String uload_api;
	protected String anmli_api;
	protected String waiter_api;
	protected String appkey;
	
	/**
	 * Assigned in onCreate, so every broadcast helper needs onCreate to have run.
	 */
	protected LocalBroadcastManager lbm;
	
	/**
	 * Messages between their SMB and SME broadcasts, keyed by message id; every access
	 * synchronizes on the map itself.
	 */
	protected Map<String,Msg> sending = new HashMap<String, Msg>();
	/**
	 * The user's own conversation record, set by doUsrLi_. onMsg drops every message while it is
	 * null, and addMsg dereferences it.
	 */
	protected ImDbI.MsgG mine;
	protected ImTask srvs;
	/**
	 * Read marks waiting to be sent, grouped by conversation id; checkMr swaps the map out when it
	 * flushes.
	 */
	protected Map<String,List<String>> markIds = new HashMap<String, List<String>>();
	protected long lastMarkTime = 0;
	
	/**
	 * addMsg estimates server time as srvTime plus the local time elapsed since locTime; with
	 * srvTime=1000, locTime=500 and a clock of 800 the stamp is 1300.
	 */
	protected long srvTime;
	protected long locTime;
	
	protected ImThrH cmdh = null;
	
	public ImSrvBase() {
		// The command thread is created, started and waited on in the constructor, so it already
		// exists when onCreate and the connection callbacks post to it.
		cmdh = new ImThrH(this);
		cmdh.start();
		cmdh.waith();
	}
	
	public ImTask Srvs(){
		return srvs;
	}
	
	@Override
	protected String findMetaData(String k,String dv){
		if("SRV-D".equals(k)){
			return UrlConfig.getSrvD(this);
		}else if("SRV-U".equals(k)){
			return UrlConfig.getSrvU(this);
		}else if("SRV-SSO".equals(k)){
			return UrlConfig.getSrvSSO(this);
		}else if("SRV-I".equals(k)){
			return UrlConfig.getSrvIServer(this);
		}else if("host".equals(k)){
			return UrlConfig.getHost(this);
		}else{
			return findBaseMetaData(k, dv);
		}
	}
	
	@Override
	protected int findMetaDataI(String k,int defaultInt){
		if("port".equals(k)){
			return UrlConfig.getPort(this);
		}else{
			return findBaseMetaDataI(k, defaultInt);
		}
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
		// srvs is created here, so connection callbacks that set its status need onCreate to have
		// run first.
		srvs = new ImTask(this);
		retry = 8000;
		
		reg_api = UrlConfig.getSrvD(this)+"/pub/api/regDevice";
		rinfo_api =UrlConfig.getSrvD(this)+"/usr/api/listRinfo";
		uload_api = UrlConfig.getSrvU(this)+"Fsrv/srv/api/uload";
		anmli_api = UrlConfig.getSrvSSO(this)+"/sso/api/anonymousLogin";
		waiter_api = UrlConfig.getSrvIServer(this)+"/sel-help";
		
		appkey = findMetaData(APPKEY);
		
		// Cached broadcast manager for the whole service; all broadcasts here are local to the app
		// process.
		lbm = LocalBroadcastManager.getInstance(this);
		imc.setShowLog(true);
	}
	
	@Override
	public ImDbI Db(){
		// Loads the database handle on each call through ImDbI.loadDb_; this class keeps no
		// reference to it.
		return ImDbI.loadDb_(this);
	}
	
	@Override
	public void onCon(NetwRunnable nr,Netw nw) throws Exception{
		super.onCon(nr,nw);
		// After connecting, the user status goes to 30 and the connection status to 12, and then
		// IC_ULI_C is posted so the login runs on the command thread.
		srvs.setUsrs(30);
		srvs.setCons(12);
		cmdh.send(IC_ULI_C, "");
		L.debug("ImSrv onCon done...");
	}
	
	@Override
	public void begCon(NetwRunnable nr) throws Exception{
		super.begCon(nr);
		// Status 11 marks a connection attempt in progress; the send counters start again from
		// zero.
		srvs.setCons(11);
		srvs.setUsrs(30);
		sms_err_c = 0;
		sms_suc_c = 0;
	}
	
	@Override
	public void endRun(){
		super.endRun();
		// Status 10 is set whenever the run ends or a reconnect begins, with the user status back
		// at 30.
		srvs.setCons(10);
		srvs.setUsrs(30);
	}
	
	@Override
	public void onErr(NetwRunnable nr,Throwable err){
		L.error("ImSrv onErr->{}",err);
		super.onErr(nr, err);
	}
	
	@Override
	public void onRecon(){
		srvs.setCons(10);
		srvs.setUsrs(30);
		super.onRecon();
	}
	
	/**
	 * login or logout usr and set task status
	 */
	protected Con.Res usr_l(String token,boolean login) throws Exception{
		Map<String,Object> kvs = new HashMap<String, Object>();
		kvs.put(CTYPE, CT_USR);
		kvs.put(TOKEN, token);
		kvs.put(APPKEY, appkey);
		Con.Res res = null;
		if(login){
			res = li(kvs);
			if(res.code==0){
				L.debug("ulogin OK->{}",res.res);
				srvs.setUsrs(31);
			}else{
				L.warn("ulogin ERR->{}",res.err);
				srvs.setUsrs(32);
			}
		}else{
			res = lo(kvs);
			if(res.code==0){
				L.debug("ulogout OK->{}",res.res);
				srvs.setUsrs(30);
			}else{
				L.warn("ulogout ERR->{}",res.err);
				srvs.setUsrs(30);
			}
		}
		return res;
	}
	
	/**
	 * Fetches an anonymous token with a synchronous GET and turns any nonzero code into an
	 * Exception carrying msg and err.
	 */
	protected UsrLiCBack doAnonymousLi() throws Exception{
		L.debug("doAnonymousLi -->");
		UsrLiCBack ulc = new UsrLiCBack();
		SyncH.doGet(anmli_api, ulc);
		if(ulc.code!=0){
			throw new Exception("anonymous li err->"+ulc.msg+",err:"+ulc.err);
		}
		L.debug("anonymous token loaded");
		return ulc;
	}
	
	/**
	 * Prefers the stored token. When none is stored, it logs in anonymously and returns that token
	 * without storing it.
	 */
	protected String loadUsrToken() throws Exception{
		String token = ImDbI.loadUsrToken_(this);
		if(Util.isNullOrEmpty(token)){
			UsrLiCBack ulc = doAnonymousLi();
			token = ulc.token;
		}
		return token;
	}
	
	/**
	 * Login path that reports only through a ULI_ACTION broadcast. A missing token gives code -1.
	 * Otherwise the extras get the login code and its err text, the CodeException code, or -1 for
	 * any other failure.
	 */
	protected void doUsrLi(){
		Intent it = new Intent(ULI_ACTION);
		String token = null;
		try{
			token = loadUsrToken();
			AppUserData.mData.put("user_token", token);
		}catch(Exception err){
			L.warn("doUrlLi load token err->",err);
		}
		if(Util.isNullOrEmpty(token)){
			L.warn("doUrlLi ->user token is null or empty");
			it.putExtra("code",-1);
			lbm.sendBroadcast(it);
			return;
		}
		try{
			// On code 0, doUsrLi_ then runs the full sequence, which performs its own usr_l login.
			Con.Res res = usr_l(token, true);
			if(res.code==0){
				doUsrLi_(token);
			}
			it.putExtra("code",res.code);
			it.putExtra("msg",res.err);
			L.debug("doUsrLi done->{}",res);
		}catch(CodeException err){
			L.warn("doUsrLi ERR->",err);
			it.putExtra("code",err.code);
			it.putExtra("err",err);
		}catch(Exception err){
			L.warn("doUsrLi ERR->",err);
			it.putExtra("code",-1);
			it.putExtra("err",err);
		}
		lbm.sendBroadcast(it);
	}
	
	/**
	 *  token与本地token不同时重新关联token,否则直接登陆
	 */
	protected Rinfo doUsrLi_(String token) throws Exception{
		String oldt = ImDbI.loadUsrToken_(this);
		boolean related = !token.equals(oldt);
		CRes<List<Rinfo>> ris = null;
		if(related){
			//能获取到对应的Rinfo,那么token一定是有效的
			ris = org.cny.awf.net.http.cres.SyncH.doGetLS(rinfo_api, Args.A(TOKEN, token).A("self", "1"), Rinfo.class);
			if(ris.code!=0){
				throw new CodeException(ris.code,"list rinfo err:"+ris.dmsg);
			}
			if(ris.data.isEmpty()){
				throw new Exception("list rinfo not found by token:"+token);
			}
			if(Util.isNoEmpty(oldt)){
				usr_l(oldt, false);
				ImDbI.storeUsrToken_(this, "");
			}
		}
		Con.Res res = usr_l(token, true);
		if(res.code!=0){
			throw new CodeException(res.code,"usr li by token:"+token+", err:"+res.err);
		}
		Rinfo ri = null;
		// ris is set only for a new token. Then mine is rebuilt from the first Rinfo and the token
		// returned by the server is stored; otherwise mine is reloaded from the database.
		if(ris!=null){
			ri = ris.data.get(0);
			mine = ri.toMsg(-10);
			if(mine!=null){
				ImDbI.storeMineId(this, mine.id_g);
			}
			//更新起自己的会话
			Db().addMsgG(mine);
			//更新本地token属应用
			ImDbI.storeUsrToken_(this, res.res.token);
		}else{
			mine = Db().findMine();
			ri = Rinfo.byMsg(mine);
		}
		// Both follow-ups are posted to cmdh, not run inline.
		doUr();
		doSyncRis();
		L.debug("doUsrLi by token is OK->{}",res.res);
		return ri;
	}
	
	/**
	 * Adapts the throwing version to a callback: exactly one done call, with either the Rinfo or
	 * the exception.
	 */
	protected void doUsrLi_(String token,CBack<Rinfo> cb){
		try{
			cb.done(doUsrLi_(token), null);
		}catch (Exception e) {
			cb.done(null, e);
		}
	}
	 
	/**
	 * Queues the login on the command thread and returns at once; cb is called from there.
	 */
	public void doUsrLi(String token,CBack<Rinfo> cb){
		cmdh.send(IC_ULI, new Pair<String, CBack<Rinfo>>(token,cb));
	}
	
	public void doUsrLi(String token){
		// Default callback that turns the outcome into a ULI_ACTION broadcast with code 0 and the
		// Rinfo, the CodeException code, or -1.
		doUsrLi(token,new CBack<Rinfo>(){
			@Override
			public void done(Rinfo data,Exception err){
				Intent it = new Intent(ULI_ACTION);
				if(err==null){
					L.info("doUsrLi OK->",data);
					it.putExtra("code", 0);
					it.putExtra("data", data);
				}else if(err instanceof CodeException){
					CodeException ce = (CodeException)err;
					L.info("doUsrLi ERR code:{}->",ce.code,ce);
					it.putExtra("code", ce.code);
					it.putExtra("err", ce);
				}else{
					L.info("doUsrLi ERR ->",err);
					it.putExtra("code", -1);
					it.putExtra("err", err);
				}
				lbm.sendBroadcast(it);
			}
		});
	}
	
	protected int sumUnread_() throws Exception{
		return Db().sumNoReadMsg().intValue();
	}
	
	/**
	 * Any database error is swallowed and reported as 0 unread.
	 */
	public int sumUnread(){
		int ur = 0;
		try{
			ur = sumUnread_();
		}catch(Exception err){
		}
		return ur;
	}
	
	/**
	 * 处理收到的消息
	 */
	@Override
	public void onMsg(Msg m){
		if(m.r==null || m.r.length<1){
			L.warn("recieve invalid message:{}",m.toString());
			return;
		}
		if(mine==null || (m.s!=null && m.s.equals(mine.id_g))){
			L.warn("recieve self message:{}",m.toString());
			return;
		}
		long now = (new Date()).getTime();
		L.debug("receive message:{}",m.toString());
		doMr(m,m.a);
		doMsg(m);
		domsg_delay+=((new Date()).getTime()-now);
		domsg_times++;
	}
	
	protected Rinfo rinfo(String r){
		return rinfo(Args.A("tr",r));
	}
	
	protected Rinfo rinfo(long uid){
		return rinfo(Args.A("tuid", uid+""));
	}
	
	/**
	 * Adds the token, m=C and _hc_=NO to the caller's args, which are changed in place, and
	 * returns the first match. It returns null on a nonzero code, an empty list or any exception.
	 */
	protected Rinfo rinfo(Args.V args){
		args.A(TOKEN, ImDbI.loadUsrToken_(this)).A("m", "C").A("_hc_","NO");
		Rinfo rinfo = null;
		try{
			CRes<List<Rinfo>> ris = org.cny.awf.net.http.cres.SyncH.doGetLS(rinfo_api,args,Rinfo.class);
			if(ris.code!=0){
				L.debug("request rinfo err->code:{},msg:{}",ris.code,ris.dmsg);
			}else{
				if(ris.data.isEmpty()){
					L.debug("request rinfo err->not found by:{}",args);
				}else{
					rinfo = ris.data.get(0);
				}
			}
		}catch(Exception err){
			L.warn("load rinfo err by r({})->",args,err);
		}
		return rinfo;
	}
	
	/**
	 * Creates and stores a conversation record for r. When no Rinfo is found, it uses the fixed
	 * alias "匿名用户" with no image.
	 */
	protected ImDbI.MsgG nmsg(String r,String i,int type){
		ImDbI.MsgG gg = null;
		Rinfo ri = rinfo(r);
		if(ri==null){
			gg = new ImDbI.MsgG(r, "匿名用户", i, null, type, new Date().getTime(), 1);
		}else{
			gg = new ImDbI.MsgG(r, ri.alias, i, ri.img, type, new Date().getTime(), 0, ri.tour);
		}
		Db().addMsgG(gg);
		return gg;
	}
	
	protected ImDbI.MsgG nmsg(String r,String i,int type,int uc){
		ImDbI.MsgG gg = null;
		Rinfo ri = rinfo(r);
		if(ri==null){
			gg = new ImDbI.MsgG(r, "匿名用户", i, null, type, new Date().getTime(), uc);
		}else{
			gg = new ImDbI.MsgG(r, ri.alias, i, ri.img, type, new Date().getTime(), uc, ri.tour);
		}
		Db().addMsgG(gg);
		return gg;
	}
	
	/**
	 * Record built from a Rinfo with no last message id.
	 */
	protected ImDbI.MsgG nmsg(Rinfo ri,int type){
		ImDbI.MsgG gg = new ImDbI.MsgG(ri.r, ri.alias, null, ri.img, type, new Date().getTime(), 0, ri.tour);
		Db().addMsgG(gg);
		return gg;
	}
	
	protected ImDbI.MsgG nmsg(String r,String alias,String img,int type){
		ImDbI.MsgG gg = new ImDbI.MsgG(r, alias, null, img, type, new Date().getTime(), 0);
		Db().addMsgG(gg);
		return gg;
	}
	
	/**
	 * For a non-group conversation id the conversation is keyed by the sender, so a is replaced
	 * with s.
	 */
	protected void resetMsgA(Msg m){
		if(!ImDbI.isGrp(m.a)){
			m.a = m.s;
		}
	}
	
	/**
	 * Skips messages whose id is already stored. For a new message it stores the message, then
	 * makes sure the sender and the conversation both have records. A known conversation gets its
	 * last message updated and a doBroadcast; a record created just now only triggers NMB_ACTION.
	 */
	protected void doMsg(Msg m){
		boolean loaded = true;
		ImDbI dbv = Db();
		Msg dbm = dbv.findByMid(m.i);
		if(dbm!=null){
			L.debug("find already receive message by id:{}",m.i);
		}else{
			resetMsgA(m);
			//receive new message
			dbv.add(m);
			
			// After resetMsgA, s differs from a only for group messages.
			if(!m.s.equals(m.a)){
				//P2G message and need init msgg by sender id
				ImDbI.MsgG tmp = dbv.find(m.s, 1);
				if(tmp==null && !mine.id_g.equals(m.s)){
					//create new unread msg
					nmsg(m.s, m.i,1,10);
				}
			}
			
			ImDbI.MsgG gg = dbv.find(m.a, 1);
			if(gg==null){
				loaded = false;
				gg = nmsg(m.a, m.i, 1);
			}else{
				dbv.updateMsgG(gg.id_g,0);
			}
			if(loaded){
				dbv.updateMsgG(gg.id_g, m.i, (new Date()).getTime());
				doBroadcast(m);
			}else{
				doNmbBroadcast();
			}
		}
	}
	
	/**
	 * Sends text over the socket and records status 16 on success or 32 on any failure, including
	 * when srvs reports no user login. SME_ACTION always follows, and SMB_ACTION precedes it only
	 * when begin is true.
	 */
	protected void doSms(Msg m,boolean begin){
		if(begin){
			doSmbBroadcast(m);
		}

		try{
			if(!srvs.isUsrLi()){
				throw new Exception("User not login");
			}
			sms(m.r, m.t, m.c);
			Db().update(m.i,16);
			m.status = 16;
			
			sms_suc_c++;
		}catch(Exception err){
			L.debug("sending message err:",err.getMessage());
			Db().update(m.i,32);
			m.status = 32;
			
			sms_err_c++;
		}
		doSmeBroadcast(m);
	}
	/**
	 * Broadcasts SMB_ACTION and starts a posted upload with the user token. Completion is handled
	 * by the FCB made for this service and message.
	 */
	protected void doSms(Msg m,FPis pis){
		doSmbBroadcast(m);
		
		Args.V v = Args.A(TOKEN, ImDbI.loadUsrToken_(this)).A("pub", "1").A("m", "C").A("_hc_","NO");
		F.doPost(uload_api,v,pis,new FCB(this,m));
	}
	
	public String doSms(String r,String text){
		return doSms(r, 0, text);
	}
	
	/**
	 * The file's info JSON becomes the stored message content. The local id is returned before the
	 * upload is queued to run.
	 */
	public String doSms(String r,int t,FPis pis){
		//add new send message to db
		Msg m = addMsg(r, t, pis.info().toJson());
		cmdh.send(IC_MSG_S_F, new Pair<Msg, FPis>(m, pis));
		return m.i;
	}
	
	public String doSms(String r,int t,String text){
		Msg m = addMsg(r, t, text);
		cmdh.send(IC_MSG_S, new Pair<Msg, Boolean>(m,Boolean.TRUE));
		return m.i;
	}
	/**
	 * Only status 32 or 8 may be resent; for example status 16 throws. The status is reset to 8
	 * first. Type 0 goes back as text, and a file whose info has no URL is uploaded again; a file
	 * with a URL is resent as a plain message.
	 */
	public String doReSms(String mid) throws Exception{
		ImDbI.MsgG mg = Db().findByMid(mid);
		if(mg.status!=32 && mg.status!=8){
			throw new Exception("current message status is "+mg.status+", except 32,8");
		}
		mg.status = 8;
		Db().update(mg.i, 8);
		switch (mg.t) {
		case 0:
			cmdh.send(IC_MSG_S, new Pair<ImDbI.MsgG, Boolean>(mg,Boolean.TRUE));
			break;
		default:
			FInfo info = FInfo.fromJson(new String(mg.c));
			if(Util.isNullOrEmpty(info.getUrl())){
				FPis pis = new FPis(this,info,ULOAD_N);
				cmdh.send(IC_MSG_S_F, new Pair<ImDbI.MsgG, FPis>(mg, pis));	
				break;
			}
			cmdh.send(IC_MSG_S, new Pair<ImDbI.MsgG, Boolean>(mg,Boolean.TRUE));
			break;
		}
		return mg.i;
	}
	/**
	 * 处理发送消息前的操作
	 */
	protected Msg addMsg(String r,int t,String text){
		Msg m = new Msg(mine.id_g,r,t,text.getBytes(),8);
		m.i = "LOC-"+Db().nmid();
		m.a = r;
		
		m.time = srvTime+((new Date()).getTime()-locTime);
		
		Db().add(m);			
		Db().updateMsgG(r,m.i,m.time);
		
		return m;
	}
	
	/**
	 * Sends one imc.mr per conversation with its ids joined by commas, e.g. {g1:[m1,m2]} gives
	 * mr("g1","m1,m2"). The first exception ends the loop and is only logged.
	 */
	protected void doMr(Map<String,List<String>> ids){
		try{
			for(String a:ids.keySet()){
				String i = Utils.join(ids.get(a), ",");
				L.debug("sending mr to msg({},[{}]) is OK",a,i);
				imc.mr(a, i);
			}
		}catch(Exception err){
			L.debug("sending mr({}) is err:{}",ids,err.getMessage());
		}
	}
	
	/**
	 * Appends the id under conversation a and tries a flush; synchronized with checkMr because
	 * both replace markIds.
	 */
	public synchronized void doMr(Msg m,String a){
		List<String> ids = markIds.get(a);
		if(ids==null){
			ids = new ArrayList<String>();
		}
		ids.add(m.i);
		markIds.put(a, ids);
		
		checkMr();
	}
	
	/**
	 * Flushes at most once per 5000 ms. The current map is handed to cmdh and a fresh one takes
	 * new marks. Ids queued inside the window wait in markIds until a later checkMr call.
	 */
	protected synchronized void checkMr(){
		if(!markIds.isEmpty()){
			long now = (new Date()).getTime();
			if(now-lastMarkTime>=5000){
				Map<String,List<String>> tids = markIds;
				markIds = new HashMap<String, List<String>>();
				cmdh.send(IC_MR, tids);
				lastMarkTime = now;
			}
		}
	}
	
	/**
	 * Errors from ur are logged and dropped.
	 */
	protected void doUr_(){
		try{
			ur();
		}catch(Exception err){
			L.debug("doUr is ERR:{}",err.getMessage());
		}
	}
	
	public void doUr(){
		cmdh.send(IC_UR, new Object());
	}
	
	/**
	 * Pulls every Rinfo for the token and skips the user's own entry. Unknown peers are added with
	 * times now-order, so list order becomes descending time (1000, 999, ...). Known peers get
	 * alias, image and tour updated. Any change triggers NMB_ACTION.
	 */
	protected void doSyncRis_(){
		try{
			Args.V args = Args.A(TOKEN, ImDbI.loadUsrToken_(this)).A("m", "C").A("_hc_","NO");
			CRes<List<Rinfo>> ris = org.cny.awf.net.http.cres.SyncH.doGetLS(rinfo_api,args,Rinfo.class);
			if(ris.code!=0){
				L.debug("request rinfo err->code:{},msg:{}",ris.code,ris.dmsg);
			}else{
				int added = 0;
				int updated = 0;
				int order = 0;
				long now = (new Date()).getTime();
				for(Rinfo ri:ris.data){
					if(ri.r.equals(mine.id_g)){
						continue;
					}
					if(Db().find(ri.r, 1)==null){
						Db().addMsgG(ri.toMsg(1,now-order));
						added++;
					}else{
						Db().updateMsgG(ri.r,ri.alias,ri.img,ri.tour);
						updated++;
					}
					order++;
				}
				L.debug("sync added({}),updated({}) rinfo for type {}",added,updated,1);
				if(added>0 || updated>0){
					doNmbBroadcast();
				}
			}
		}catch(Exception err){
			L.debug("request rinfo err->",err);
		}
	}
	
	public void doSyncRis(){
		cmdh.send(IC_SYNC_RIS, new Object());
	}
	
	protected void doChat(long uid,HandleCallback loaded){
		Args.V args = Args.A("tuid", uid);
		doChat(args, loaded);
	}
	
	protected void doChat(String r,HandleCallback loaded){
		Args.V args = Args.A("tr", r);
		doChat(args,loaded);
	}
	
	/**
	 * Reports through loaded.done: the server code with the CRes, 1 with a message or exception,
	 * or 0 with the conversation record, created when missing.
	 */
	protected void doChat(Args.V args,HandleCallback loaded){
		try{
			args.A(TOKEN, ImDbI.loadUsrToken_(this)).A("m", "C").A("_hc_","NO");
			CRes<List<Rinfo>> ris = org.cny.awf.net.http.cres.SyncH.doGetLS(rinfo_api,args,Rinfo.class);
			if(ris.code!=0){
				loaded.done(ris.code,ris);
			}else if(ris.data==null || ris.data.isEmpty()){
				loaded.done(1, "data is null");
			}
			else{
				Rinfo ri = ris.data.get(0);
				ImDbI.MsgG mg = Db().find(ri.r, 1);
				if(mg==null){
					mg = nmsg(ri, 1);
				}
				loaded.done(0, mg);
			}
		}catch(Exception err){
			loaded.done(1, err);
		}
	}
	
	/**
	 * Both overloads only post to cmdh; the lookup and callback run on the command thread.
	 */
	public void startChat(long uid,HandleCallback loaded){
		cmdh.send(IC_CHAT, new Pair<Long, HandleCallback>(uid, loaded));
	}
	
	public void startChat(String r,HandleCallback loaded){
		cmdh.send(IC_CHAT_R, new Pair<String, HandleCallback>(r, loaded));
	}
	
	/**
	 * loadUsrToken may fall back to an anonymous login. A uuid equal to the user's own id is
	 * refused with code 1. Otherwise the record for the waiter is found or created from its alias
	 * and image.
	 */
	protected void doWaiter(HandleCallback loaded){
		try{
			Args.V args = Args.A(TOKEN, loadUsrToken());
			CRes<Waiter> ris = org.cny.awf.net.http.cres.SyncH.doGetS(waiter_api,args,Waiter.class);
			if(ris.code!=0){
				loaded.done(ris.code,ris);
			}else if(ris.data==null || TextUtils.isEmpty(ris.data.uuid)){
				if(ris.data != null)
					L.debug("waiter json : {}", ris.data.toString());
				loaded.done(1, "data is null");
			}else{
				if(ris.data.uuid.equals(mine.id_g)){
					loaded.done(1, "客服是自己");
					return;
				}
				ImDbI.MsgG mg = Db().find(ris.data.uuid, 1);
				if(mg==null){
					mg = nmsg(ris.data.uuid, ris.data.alias, ris.data.img, 1);
				}
				loaded.done(0, mg);
			}
		}catch(Exception err){
			loaded.done(1, err);
		}
	}
	
	public void callWaiter(HandleCallback loaded){
		cmdh.send(IC_WAITER, loaded);
	}
	
	/**
	 * Defaults for subclasses to override.
	 */
	protected String localAtyName(){
		return "";
	}
	
	protected int notifySmallIcon(){
		return R.drawable.ic_launcher;
	}
	
	protected int notifyLargeIcon(){
		return R.drawable.ic_launcher;
	}
	
	public abstract void checkUnread();
	
	protected void doNmbBroadcast(){
		lbm.sendBroadcast(new Intent(NMB_ACTION));
	}
	
	/**
	 * Removes the message from sending before announcing it. Each message goes out twice, once on
	 * the general action and once on an action suffixed with the first recipient, so m.r must not
	 * be empty.
	 */
	protected void doSmeBroadcast(Msg m){
		synchronized (sending) {
			sending.remove(m.i);
		}
		
		Intent it = new Intent(SME_ACTION);
		it.putExtra("msg", m);
		lbm.sendBroadcast(it);
		
		Intent it1 = new Intent(SME_ACTION+"-"+m.r[0]);
		it1.putExtra("msg", m);
		lbm.sendBroadcast(it1);
	}
	
	/**
	 * Unlike SME, the cancel broadcast leaves sending untouched.
	 */
	protected void doSfcBroadcast(Msg m){
		Intent it = new Intent(SFC_ACTION);

		it.putExtra("msg", m);
		lbm.sendBroadcast(it);
		
		Intent it1 = new Intent(SFC_ACTION+"-"+m.r[0]);
		it1.putExtra("msg", m);
		lbm.sendBroadcast(it1);
	}
	
	/**
	 * Writes the rate into the message and sends it only on the per-recipient action.
	 */
	protected void doSmpBroadcast(Msg m,float rate){
		Intent it = new Intent(SMP_ACTION+"-"+m.r[0]);
		m.rate = rate;
		it.putExtra("msg", m);
		lbm.sendBroadcast(it);
	}
	
	/**
	 * The message is put in sending before the broadcast, so listeners can find it with
	 * findSending while handling it.
	 */
	protected void doSmbBroadcast(Msg m){
		synchronized (sending) {
			sending.put(m.i, m);
		}
		
		Intent it = new Intent(SMB_ACTION);
		it.putExtra("msg", m);
		lbm.sendBroadcast(it);
		
		Intent it1 = new Intent(SMB_ACTION+"-"+m.r[0]);
		it1.putExtra("msg", m);
		lbm.sendBroadcast(it1);
	}
	
	/**
	 * OUR_ACTION is the action for a change in the total unread count; the one below uses
	 * GUR_ACTION.
	 */
	protected void doUnreadBroadcase(int ur){
		Intent it = new Intent(OUR_ACTION);
		it.putExtra(UNREAD, ur);
		lbm.sendBroadcast(it);
	}
	
	protected void doUnreadBroadcastIgnoreChange(int ur){
		Intent it = new Intent(GUR_ACTION);
		it.putExtra(UNREAD, ur);
		lbm.sendBroadcast(it);
	}
	/**
	 * Holds the sending lock for the lookup so it does not interleave with SMB or SME bookkeeping.
	 */
	public Msg findSending(String mid){
		synchronized (sending) {
			return sending.get(mid);
		}
	}
	
	public SckIMC getImc() {
		return imc;
	}

	public String getAnmli_api() {
		return anmli_api;
	}
	
	public String findBaseMetaData(String k){
		return findBaseMetaData(k,(String)null);
	}
	
	/**
	 * Looks in the service's own meta-data first and then in the application's. With no default
	 * given, an absent application key gives null.
	 */
	public String findBaseMetaData(String k,String defaultS){
		String v = info.metaData.getString(k, (String)null);
		if(v==null){
			ApplicationInfo ainfo = this.getAppInfo();
			if(defaultS==null){
				v = ainfo.metaData.getString(k);
			}else{
				v = ainfo.metaData.getString(k,defaultS);
			}
		}
		return v;
	}
	
	public int findBaseMetaDataI(String k){
		return findBaseMetaDataI(k, -1);
	}
	
	/**
	 * -1 is the marker for "not found", so a stored value of -1 also falls through to the
	 * application meta-data. With no default there, an absent key gives the Bundle default of 0.
	 */
	public int findBaseMetaDataI(String k,int defaultI){
		int v = info.metaData.getInt(k, -1);
		if(v==-1){
			ApplicationInfo ainfo = this.getAppInfo();
			if(defaultI==-1){
				v = ainfo.metaData.getInt(k);
			}else{
				v = ainfo.metaData.getInt(k, defaultI);
			}
		}
		return v;
	}
}
