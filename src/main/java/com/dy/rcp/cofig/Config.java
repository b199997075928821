/*
 * Builds the request URLs the app sends to several backend services, each by appending a path and
 * query string to a base address. Base addresses come from lazy getters such as getSrvAddr,
 * getDMSSrvAddr, getSRVIAddr, getSrcQBAddr and getSRRELAddr. Each getter checks a public static
 * field first, then CConfigUtil, then the manifest meta-data, and shows a toast when none gives a
 * value. The static fields are the shared state: once filled, later calls return them without a
 * lookup, and other code can assign them directly. Many getters end with a key such as "id=" for
 * the caller to append a value, and several embed the current Dysso token.
 */
package com.dy.rcp.cofig;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dy.rcp.util.ToastUtil;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sso.util.Dysso;

import org.cny.awf.net.http.H;

/**
 * Desc: 服务器地址
 */
public class Config {

	// RCP 服务地址
	public static String Srv_Address = "";
	// 订单 服务地址
	public static String Order_Address = "";
	// Ebs 服务地址
	public static String EBSRV = "";
	// Dms
	public static String DMSSRV = "";
	// FS
	public static String FSSRV = "";
	// SRV-I
	public static String SRVI = "";
	// SR-rel
	public static String SRREL = "";

// 试听课列表
	public static String getSearchClassURL(int pn, String searchKey) {
		// The JSON param is built inline with a fixed page size of 10; for pn=2 and searchKey
		// "java" the tail reads get-course-list?param={"pa":{"pn":2,"ps":10},"filter":"java"}.
		String url = getSrvAddr()
				+ "get-course-list?param={\"pa\":{\"pn\":"
				+ pn
				+ ","
				+ "\"ps\":10},\"filter\":\"" + searchKey + "\"}";
		return url;
	}

	// 时间轴
	public static String getTimeLineURL(){
		// The URL ends with "cid=" so the caller appends the course id; page 1 with size 1000 asks
		// for the whole timeline in one request.
		String url = getSrvAddr() + "usr/student-time-line?pageNo=1&pageSize=1000&cid=";
		return url;
	}
	
	/**
	 * The URL ends in "cid=", leaving the course id for the caller to append.
	 */
	public static String getLearnTraceURL(){
		String url = getSrvAddr() + "usr/student-study-progress?cid=";
		return url;
	}
	
	// 课程简介
	public static String getCourseIntroduceURL() {
		return getSrvAddr() + "get-course-intro?id=";
	}

	public static String getCourseMainListURL(){

		// When the SR-rel address contains "aikexue", the course list is a static JSON file on the
		// server; otherwise it is the index-course-list endpoint. Calling this may trigger the
		// SR-rel lookup and its toast.
		return isSrrelAikeXue()?(getSrvAddr() + "mobile/json/course.json"):(getSrvAddr() + "index-course-list");
	}

	// 课程详情
	public static String getCourseDetailURL() {
		return getSrvAddr() + "get-course?id=";
	}

	// 我的课程
	public static String getCourseMineURL(String token, int pageName,
			int pageSize) {
		// pageName is the page number placed in "pn". Filter and order are sent empty, and
		// courseType=* covers every type. For page 1 and size 20 the param reads
		// {"pa":{"pn":1,"ps":20},"filter":"","order":""}.
		return getSrvAddr()
				+ "usr/get-purchased-course?token="
				+ token
				+ "&param={\"pa\":{\"pn\":"
				+ pageName
				+ ",\"ps\":"
				+ pageSize
				+ "},\"filter\":\"\",\"order\":\"\"}&courseType=*";
	}
	
	// 我的课程某类别
	public static String getCourseMineTypeURL(String token, int pageName,
			int pageSize, int courseType) {
		// The query is the same as getCourseMineURL, except that courseType is the given int
		// instead of *.
		return getSrvAddr()
				+ "usr/get-purchased-course?token="
				+ token
				+ "&param={\"pa\":{\"pn\":"
				+ pageName
				+ ","
				+ "\"ps\":"
				+ pageSize
				+ "},\"filter\":\"\",\"order\":\"\"}&courseType="
				+ courseType;
	}

	// 课程内容学习页
	public static String getCourseContentStudyURL() {
		return getSrvAddr() + "courseContent.html?cid=";
	}

	// 课程目录页
	public static String getCourseDirectoryURL() {
		return getSrvAddr() + "get-section?courseId=";
	}

	// 课程目录页
	public static String getCourseDirectoryURLNew(String courseId, int token) {
		// Unlike getCourseDirectoryURL, every value is filled in here. The int named token is sent
		// as uid, together with the fixed type=T1,T2 and m=L.
		return getSrvAddr() + "art/api/load?aid=" + courseId + "&uid="
				+ token+"&type=T1,T2&m=L";
	}

	// 购买课程
	public static String getJoinCourseDirectoryURL() {
		return getSrvAddr() + "usr/purchase-course?id=";
	}

	// 课程虚拟环境
	public static String getVirtualEnvURL(String keyNamePinYin) {
		// This URL uses no configured base address; only the given pinyin name is appended to a
		// fixed host.
		return "http://esp.course-env.example/" + keyNamePinYin;
	}

	// 获取所有课程列表
	public static String getAllCourseURL() {
		return getSrvAddr() + "mobile/json/all_course2.json";
	}

	// 获取菜单，(课程分类)
	public static String getMenuURL() {
		return getSrvAddr() + "mobile/json/menu.json";
	}

	/**
	 * The URL ends at "param=", so the caller supplies the JSON paging object, as
	 * getSearchClassURL does inline.
	 */
	public static String getCourseInfoURL() {
		return getSrvAddr() + "get-course-list?param=";
	}

	// 获取用户发表的课程评论
	public static String getCourseReviewsURL() {
		return getSrvAddr() + "get-tqe?courseId=";
	}

	/********************
	 * 首页搜索
	 */
	public static String getSearchHistory(int pageSize) {
		// pageSize goes into the l parameter, and the token is read from Dysso at the time of the
		// call.
		return getSrvAddr() + "usr/list-searchword-trak?l="
				+ pageSize + "&token=" + Dysso.getToken();
	}

	public static String getHotSearch() {
		// This returns the bare search path; quickSearch adds the k and t query to the same path.
		return getSrvAddr() + "s";
	}

	/**
	 * 首页：热门关键字 点击之后 >
	 *
	 * @param searchWord
	 * @param firstTag
	 * @return
	 */
	public static String quickSearch(String searchWord, int firstTag) {
		return getSrvAddr() + "s?k=" + searchWord + "&t=" + firstTag;
	}

	/**
	 * The firstTag sent depends on the SR-rel address: 基础教育 when it contains "aikexue", 职业教育
	 * otherwise. The chosen tag is logged under "search".
	 */
	public static String searchDetail(String keyword, int page, int pageSize) {
		String firstTag;
		if (isSrrelAikeXue())
			firstTag = "基础教育";
		else
			firstTag = "职业教育";
		Log.i("search",firstTag);
		// For keyword "math", page 1 and size 10, the param reads
		// {"filter":"math","pa":{"pn":1,"ps":10}}, followed by the Dysso token and firstTag.
		String url = getSrvAddr() + "searchCourseAllTag?param={\"filter\":\""
				+ keyword
				+ "\",\"pa\":{\"pn\":"
				+ page
				+ ",\"ps\":"
				+ pageSize
				+ "}}&token=" + Dysso.getToken() + "&firstTag=" + firstTag;
		return url;
	}

	public static String cleanSearchHistory() {
		return getSrvAddr() + "usr/clear-searchword-trak?token=" + Dysso.getToken();
	}

	/**
	 * 获取课程讨论列表 <br/>
	 * type=DETAIL&topic=DISCUSS
	 *
	 * @param userID
	 * @return
	 */
	public static String getDiscussURL(String userID, String token) {
		// Discussion requests go to the DMS base address, not the RCP one. The userID is sent as
		// searchKey, with a fixed first page of 10 topics.
		String url = getDMSSrvAddr() + "listTopic?topic=DISCUSS&type=DETAIL&commenets=5&pageNo=1&pageSize=10&searchKey=" + userID + "&m=C&token=" + token;
		return url;
	}

	/**
	 * 获取课程讨论详情的评论列表
	 *
	 * @param id
	 * @return
	 */
	public static String getDiscussDetailURL(int id, String token,
			int currentPage, String order) {
		// order is passed through as given, and each page holds 10 comments of the topic id.
		String url = getDMSSrvAddr()
				+ "listComment?&order="+order+"&topicId="
				+ id + "&type=LIST&pageNo=" + currentPage + "&pageSize=10&m=C&token=" + token;
		return url;
	}

	/**
	 * 获取课程讨论的问答 <br/>
	 *
	 * @param courseID
	 * @return
	 */
	public static String getTrendURL(int courseID, String token) {
		// This lists up to 4 topics of the three kinds DISCUSS, QUESTION and NOTE, with the course
		// id sent as searchKey.
		String url = getDMSSrvAddr() + "listTopic?type=LIST&commenets=5&pageNo=1&pageSize=4&searchKey="
				+ courseID + "&topic=DISCUSS,QUESTION,NOTE&token=" + token;
		return url;
	}

	/**
	 * 评论发布地址
	 *
	 * @param id
	 *            主题id(courseId)
	 * @param msg
	 *            评论的内容
	 * @param pid
	 *            回复评论的父id
	 * @param type
	 *            评论的类型（DISCUSS讨论、QUESTION问答、NOTE心得、COMMENT评论）
	 * @return
	 */
	public static String getCommentPublishURL(int id, String msg, int pid,
			String type, String token) {
		// msg is placed in the query exactly as passed, so any URL encoding of the comment text is
		// up to the caller.
		String url = getDMSSrvAddr() + "usr/addComment?topicId=" + id + "&msg="
				+ msg + "&pid=" + pid + "&type=" + type + "&token=" + token+"&m=C";
		return url;
	}

	/**
	 * 获取对某个课程的评论的信息地址
	 *
	 * @param topicId
	 * @param token
	 * @return
	 */
	public static String getCommentInDetailURL(int topicId, String token, int tid) {
		// tid is sent as commentId, and replies come in ascending order, first page of 12.
		String url = getDMSSrvAddr() + "listComment?topicId=" +
				topicId + "&type=DETAIL&pageNo=1&pageSize=12&order=asc&m=C&token=" +
				token + "&commentId=" + tid;
		return url;
	}

	/**
	 * 获取课程动态列表地址
	 *
	 * @param topic
	 * @param type
	 * @param pageNo
	 * @param pageSize
	 * @param searchKey
	 * @return
	 */
	public static String getCDynamicReqURL(String topic, String type, int pageNo, int pageSize, int searchKey) {
		// Unlike the other DMS list URLs that take a token parameter, this one reads the token
		// from Dysso at call time.
		String url = getDMSSrvAddr() + "listTopic?&topic=" + topic + "&type=" + type +
				"&commenets=5&pageNo=" + pageNo + "&pageSize=" + pageSize + "&searchKey=" +
				searchKey + "&token=" + Dysso.getToken();
		return url;
	}

	public static String getAddCDynamicASKURL() {
		// The URL ends with "?" so the caller appends the topic fields as query parameters.
		String url = getDMSSrvAddr() + "usr/addTopic?";
		return url;
	}

	/**
	 * 添加赞/踩
	 * @param topicId
	 * @param op
	 * @param type
	 * @param token
	 * @return
     */
	public static String UpAndDownURL(int topicId, String op, String type, String token) {
		// op and type are passed through unchanged; their values are chosen by the caller.
		String url = getDMSSrvAddr() + "usr/op?tid=" +
				topicId + "&op=" + op + "&type=" + type + "&token=" + token + "&m=C";
		return url;
	}

	/**
	 * 提交对课程(或章节)的评论
	 *
	 * @return
	 */
	public static String submitCommentSrv() {
		// Unlike getCommentPublishURL, this uses the RCP base address and fixes pid=0 and
		// type=COMMENT. The topic and text are left for the caller to append.
		String url = getSrvAddr() + "usr/addComment?&pid=0&type=COMMENT&m=C&token="
				+ Dysso.getToken();
		return url;
	}

	public static String listCommentSrv(int cid, int pageNo, int currentTag) {
		String url;
		// This lists 10 comments per page, newest first, for topic id cid, and sends no token.
		url = getDMSSrvAddr() + "listComment?&order=desc&type=LIST&pageNo=" + pageNo + "&pageSize=10&topicId=" + cid;
		// A currentTag of 0 or less adds no score filter; for currentTag=5 the URL gains
		// &attrKey=SCORE&attrValue=5.
		if (currentTag > 0)
			url += "&attrKey=SCORE&attrValue=" + currentTag;
		return url;
	}

	/**
	 * 获取课程（或章节）评论的主题id
	 *
	 * @param cid
	 * @return
	 */
	public static String GetTopicId(int cid) {
		// This queries the COMMENT topic whose searchKey is the course or section id cid.
		String url = getDMSSrvAddr() + "listTopic?&topic=COMMENT&type=DETAIL&commenets=5&pageNo=1&pageSize=10&searchKey="
				+ cid + "&m=C&token=" + Dysso.getToken();
		return url;
	}

	public static String CommentReplayList(int commentId, int topicId) {
		// commentId selects the comment whose replies are listed within topicId.
		String url = getDMSSrvAddr() + "listComment?&commentId=" + commentId + "&pageNo=1&pageSize=10&type=DETAIL&topicId=" + topicId
				+ "&m=C&token=" + Dysso.getToken() +"&time="+System.currentTimeMillis(); //时间戳排除缓存
		return url;
	}

	/**
	 * 学习进度
	 * @param cid
	 * @return
     */
	public static String getStudentProgress(int cid,int uid,String token) {
		// cid, uid and token are sent as given, rather than reading the token from Dysso.
		String url = getSrvAddr() + "usr/study-progress?cid=" + cid + "&userId=" + uid + "&m=C"+"&token="+token;
		return url;
	}

	/**
	 * TQE 题目列表获取
	 * 此接口依赖于 EBSRV 接口
	 * @return
     */
	public static String getQBTitleURL(){
		// This uses the EBSRV base from getSrcQBAddr and ends with "bankId=" for the caller to
		// append.
		String url = getSrcQBAddr() + "auth/list-bank-question?bankId=";
		return url;
	}

	/**
	 * TQE 试卷列表获取
	 * @return
     */
	public static String getQBTestURL(){
		// The paper list uses the RCP base address, not EBSRV, and ends with "cid=".
		String url = getSrvAddr() + "auth/bank/list-bank-paper?cid=";
		return url;
	}

	/**
	 * 获取通信录
	 * 接口位于SRV-I
	 * @return
     */
	public static String getAddressListURL(){
		// This and getStudyGroupURL return the same get-usr-info path on SRV-I.
		String url = getSRVIAddr() + "get-usr-info";
		return url;
	}

	/**
	 * 创建讨论组
	 * @return
     */
	public static String getCreateGroupURL(){
		String url = getSRVIAddr() + "usr/add-discuss-grp";
		return url;
	}

	/**
	 * 搜索用户
	 * @return
     */
	public static String getSearchUserURL(){
		String url = getSRVIAddr() + "usr/search-usr";
		return url;
	}

	/**
	 * 添加好友
	 * @return
     */
	public static String getAddFriendURL(){
		String url = getSRVIAddr() + "usr/req-friend";
		return url;
	}

	/*
 * 获取访客记录
 */
	public static String getVistorRecordURL() {
		// The visitor record and guide course paths sit under usr/studyHelp on the RCP base
		// address.
		return getSrvAddr() + "usr/studyHelp/get-act-record";
	}

	/*
	 * 获取引导课程
	 */
	public static String getGuideCourseURL() {
		return getSrvAddr() + "usr/studyHelp/get-guide-course";
	}

	/*
	 *获取学习课程群
	 *当前的位置依赖于SRV-I
	 */
	public static String getStudyGroupURL(){
		String url = getSRVIAddr() + "get-usr-info";
		return url;
	}


	/*
	 *学习课程群信息
	 *当前的位置依赖于SRV-I
	 */
	public static String getCourseStudyIMGroupURL(){
		// Group info is on the SRV-I base address; the group id is not part of this URL.
		String url = getSRVIAddr() + "get-grp-info";
		return url;
	}


	public static String getOrderPayUrl() {
		// The order endpoints here use the RCP base address from getSrvAddr, not Order_Address.
		return getSrvAddr() + "usr/order/mobile-order";
	}

	public static String getOrderRePayUrl() {
		return getSrvAddr() + "usr/order/repay-order";
	}

	public static String getOrderPayResultUrl() {
		return getSrvAddr() + "usr/order/check-order";
	}

	public static String getOrderItem(){
		return getSrvAddr() +  "usr/order/order-list";
	}

	public static String getOrderCancel(){
		return getSrvAddr()+"usr/order/cancel-order";
	}


	/*
	** SR-rel 地址是否包含指定标识
	 */
	public static boolean isSrrelAikeXue() {
		// This is true only when the SR-rel address contains "aikexue". An unset address comes
		// back as "" and gives false, after the lookup has shown its toast.
		return getSRRELAddr() != null && getSRRELAddr().contains("aikexue");
	}

	/***
	 * 获取 EBSRV 地址
	 * @return
	 */
	public static String getSrcQBAddr() {

		String ebs = "";

		// A cached value must be longer than one character; a one-character value counts as unset
		// and is looked up again.
		if (EBSRV.length() > 1) {

			return EBSRV;
		}

		// CConfigUtil is asked first, and a non-empty answer is stored in EBSRV so later calls
		// return at the cache check.
		ebs = CConfigUtil.getEbs(H.CTX);

		if (!ebs.equals("")) {

			EBSRV = ebs;

		} else {


			// The manifest meta-data key "ebs" is the fallback. Any exception, including a missing
			// meta-data bundle, is printed and leaves ebs as it was.
			try {
				ApplicationInfo appInfo = H.CTX.getPackageManager()
						.getApplicationInfo(H.CTX.getPackageName(),
								PackageManager.GET_META_DATA);
				ebs = appInfo.metaData.getString("ebs");
			} catch (Exception e) {

				e.printStackTrace();
			}

			// The meta-data value is returned but not stored in EBSRV, so the next call looks it
			// up again. An empty result shows a toast and returns "".
			if (ebs == null || "".equals(ebs)) {
				ebs = "";
				ToastUtil.toastShort("请配置服务器地址");
			}
		}
		return ebs;
	}

	/***
	 * 获取 Order_Address 地址
	 * @return
	 */
	public static String getOrderAddr() {

		String order = "";

		if (Order_Address.length() > 1) {

			return Order_Address;
		}

		// The lookup order is the same as in getSrcQBAddr: cache, CConfigUtil, then the "order"
		// meta-data key.
		order = CConfigUtil.getOrder(H.CTX);

		if (!order.equals("")) {

			Order_Address = order;

		} else {

			try {
				ApplicationInfo appInfo = H.CTX.getPackageManager()
						.getApplicationInfo(H.CTX.getPackageName(),
								PackageManager.GET_META_DATA);
				order = appInfo.metaData.getString("order");
			} catch (Exception e) {

				e.printStackTrace();
			}

			if (order == null || "".equals(order)) {
				order = "";
				ToastUtil.toastShort("请配置服务器地址");
			}else {
                // Here a meta-data value is cached as well, so the manifest is read no more once
                // it has given a value.
                Order_Address = order;
            }
		}
		return order;
	}
	
	/***
	 * 获取 Srv_Address 地址
	 * @return
	 */
	public static String getSrvAddr() {
		
		String srv = "";
		
		// Every RCP URL getter calls this. While the address is unconfigured, each call shows a
		// toast and the URLs start with the bare path.
		if (Srv_Address.length() > 1) {
			
			return Srv_Address;
		}
		
		srv = CConfigUtil.getRcp(H.CTX);
		
		if (!srv.equals("")) {
			
			Srv_Address = srv;

		} else {

			
			try {
				ApplicationInfo appInfo = H.CTX.getPackageManager()
						.getApplicationInfo(H.CTX.getPackageName(),
								PackageManager.GET_META_DATA);
				// The fallback is the "rcp" meta-data key.
				srv = appInfo.metaData.getString("rcp");
			} catch (Exception e) {

				e.printStackTrace();
			}
			
			if (srv == null || "".equals(srv)) {
				srv = "";
				ToastUtil.toastShort("请配置服务器地址");
			}else {
                Srv_Address = srv;
            }
		}
		return srv;
	}
	
	/***
	 * 获取 DMSSRV 地址
	 * @return
	 */
	public static String getDMSSrvAddr() {
		
		String dms = "";
		
		if (DMSSRV.length() > 1) {
			
			return DMSSRV;
		}
		
		// This reads CConfigUtil.getDms, then the "dms" meta-data key. Only the CConfigUtil value
		// is stored in DMSSRV; a meta-data value is returned without being cached.
		dms = CConfigUtil.getDms(H.CTX);
		
		if (!dms.equals("")) {
			
			DMSSRV = dms;

		} else {

			
			try {
				ApplicationInfo appInfo = H.CTX.getPackageManager()
						.getApplicationInfo(H.CTX.getPackageName(),
								PackageManager.GET_META_DATA);
				dms = appInfo.metaData.getString("dms");
			} catch (Exception e) {

				e.printStackTrace();
			}
			
			if (dms == null || "".equals(dms)) {
				dms = "";
				ToastUtil.toastShort("请配置服务器地址");
			}
		}
		return dms;
	}

	/***
	 * 获取 FSSRV 地址
	 * @return
	 */
	public static String getFSSrvAddr() {

		String fs = "";

		if (FSSRV.length() > 1) {

			return FSSRV;
		}

		// The lookup order is FSSRV, then CConfigUtil.getFs, then the "fs" meta-data key; as with
		// DMSSRV, only the CConfigUtil value is cached.
		fs = CConfigUtil.getFs(H.CTX);

		if (!fs.equals("")) {

			FSSRV = fs;

		} else {


			try {
				ApplicationInfo appInfo = H.CTX.getPackageManager()
						.getApplicationInfo(H.CTX.getPackageName(),
								PackageManager.GET_META_DATA);
				fs = appInfo.metaData.getString("fs");
			} catch (Exception e) {

				e.printStackTrace();
			}

			if (fs == null || "".equals(fs)) {
				fs = "";
				ToastUtil.toastShort("请配置文件服务器地址");
			}
		}
		return fs;
	}

	/***
	 * 获取 SRVI 地址
	 * @return
	 */
	public static String getSRVIAddr() {

		String srvi = "";

		if (SRVI.length() > 1) {

			return SRVI;
		}

		// SRV-I comes from CConfigUtil.getImhs or the "SRV-I" meta-data key, and only the
		// CConfigUtil value is cached in SRVI.
		srvi = CConfigUtil.getImhs(H.CTX);

		if (!srvi.equals("")) {

			SRVI = srvi;

		} else {


			try {
				ApplicationInfo appInfo = H.CTX.getPackageManager()
						.getApplicationInfo(H.CTX.getPackageName(),
								PackageManager.GET_META_DATA);
				srvi = appInfo.metaData.getString("SRV-I");
			} catch (Exception e) {

				e.printStackTrace();
			}

			if (srvi == null || "".equals(srvi)) {
				srvi = "";
				ToastUtil.toastShort("请配置文件服务器地址");
			}
		}
		return srvi;
	}

	/***
	 * 获取 SRREL 地址
	 * @return
	 */
	public static String getSRRELAddr() {

		String sr = "";

		if (SRREL.length() > 1) {

			return SRREL;
		}

		// SR-rel comes from CConfigUtil.getSrrel or the "sr-rel" meta-data key, and only the
		// CConfigUtil value is cached in SRREL. isSrrelAikeXue calls this twice per check.
		sr = CConfigUtil.getSrrel(H.CTX);

		if (!sr.equals("")) {

			SRREL = sr;

		} else {


			try {
				ApplicationInfo appInfo = H.CTX.getPackageManager()
						.getApplicationInfo(H.CTX.getPackageName(),
								PackageManager.GET_META_DATA);
				sr = appInfo.metaData.getString("sr-rel");
			} catch (Exception e) {

				e.printStackTrace();
			}

			if (sr == null || "".equals(sr)) {
				sr = "";
				ToastUtil.toastShort("请配置文件服务器地址");
			}
		}
		// This returns "" rather than null when nothing is configured, so callers can call
		// contains on the result.
		return sr;
	}

}
