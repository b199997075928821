/*
 * Downloads remote files to local paths through the H download manager and keeps each task's state
 * in the DownLoadSqlUtil record store. Every downLoad overload ends in the seven-argument
 * synchronized downLoad. That method compares the stored record for the local path with the target
 * file and its ".awf.tmp" partner on disk. It then returns early, drops the stale record, or
 * renames the target before handing the task to downRes or the wait queue. A single shared
 * DownAllCallBack gets the library's progress, success and error events, writes status back to the
 * store and passes each event on to the registered DownCallBack listeners. On success or error it
 * calls downNextRes, which frees the finished task's slot and starts the head of the wait queue.
 */
package com.dy.sdk.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.dy.sdk.utils.CFileTool;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.CTools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.dlm.DlmC;
import org.cny.awf.net.http.dlm.DlmCallback;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件下载类。允许重复调用地址下载，可同时配置一个地址下载多个文件。
 */
public class CDownLoad{
	
	private static final Logger Log = LoggerFactory.getLogger(CDownLoad.class);
	/**
	 * Created once by getInstance, so the Context passed on the first call is the one kept for
	 * toasts, broadcasts and activity starts.
	 */
	private static CDownLoad cDownLoad;
	/**
	 * Suffix of the partial file written next to localUrl; a target file that still has this
	 * partner is treated as unfinished.
	 */
	private final String tempAwf=".awf.tmp";
	public final static  int STATUS_DOWN_WAIT = 0;//等待
	public final static  int STATUS_DOWN_ING = 1;//下载中
	public final static  int STATUS_DOWN_PAUSE =2;//暂停
	public final static  int STATUS_DOWN_OK = 3;//完成
	public static final String DOWN_LOAD_SUCCESS="downSuccess";
	
	 /**
	  * User id used by the short downLoad overloads that take no userId.
	  */
	 private final String defaultUId="-123456";
	 private final String FILE_DOWNLOADING="文件正在下载中";
	 private final Object syncObject=new Object();
	 
	 private final int TASK_NOTIN_QUEUE=-1;
	 /**
	  * downLoad starts a task directly only while the library queue holds fewer than this many
	  * tasks and the wait queue is empty.
	  */
	 private final int TASK_DOWNING_MAX_COUNT=2;//当前默认最大下载数
	 private String downloadId;
	 private Context context;
	 private DownLoadSqlUtil downloadUtil;
	 /**
	  * Set by registerDownCallBack and used only by downLoad, to report an already finished
	  * download without starting a request.
	  */
	 private DownCallBack oneCallBack;
	 private DownAllCallBack allCallBack;
	 /**
	  * Maps each download id from H.doGet to its local path, so that callback events, which carry
	  * only the id, can report localUrl to listeners.
	  */
	 private Map<String,String> downId_localMap;
	 /**
	  * Tasks started by downRes and not yet ended, keyed by download id; downNextRes and the pause
	  * methods remove entries.
	  */
	 private Map<String,DownLoadInfo> downingMap;
	 /**
	  * FIFO of tasks waiting for a free slot, created lazily on the first downLoad call; pause
	  * methods push interrupted tasks back onto its front.
	  */
	 private List<DownLoadInfo> downWaitQueue;

	 private CDownLoad(Context context) {
	    this.context=context;
	 }
	 
	 /**
	  * Synchronized so two threads racing on the first call cannot create two instances with
	  * separate queues and maps.
	  */
	 public static synchronized CDownLoad getInstance(Context context) {
	        if (cDownLoad == null) {
	        	cDownLoad = new CDownLoad(context);
	        }
	        return cDownLoad;
	 }
	 
	 private void initDownLoadSql(Context context){
	    if(downloadUtil==null){
	    	 downloadUtil=DownLoadSqlUtil.getInstance(context);
	    }
	 }
	 
	 
	 public void initAllCallBack(){
	     if(allCallBack==null){
	    	 allCallBack=new DownAllCallBack();
	     }
	 }
	 
	 
	 /**
	  * 注册下载回调，同时将其添加为全局下载回调
	  * @param callBack
	  */
	 public void registerDownCallBack(DownCallBack callBack ){
	    if(callBack==null){
	    	throw new NullPointerException("callBack is null");
	    }else{
	    	oneCallBack=callBack;
	    }
	    addLookDownCallBack(callBack);
	 }
	 
	 
	 /**
	  * 添加全局下载回调，可同时接收多个地址下载数据(依次执行各个回调数据方法)
	  * @param callBack
	  */
	 public void addLookDownCallBack(DownCallBack callBack){
		initAllCallBack();
		allCallBack.addCallBack(callBack);
	 }
	 
	 /**
	  * 移除全局下载回调
	  * @param callBack
	  */
	 public void removeDownCallBack(DownCallBack callBack){
		initAllCallBack();
		allCallBack.removeCallBack(callBack);
	 }
	 
	 
	 /**
	  * 调用地址下载的方法(一般情况不要添加优先下载)
	 * @param url   下载地址
	 * @param localUrl 本地地址
	  */
	 public void downLoad(String url,String localUrl){
		  downLoad(defaultUId, url, localUrl, false);
	 }
	 
	 
	 /**
	  * 优先下载时，不进入等待队列，直接开始下载
	 * @param url
	 * @param localUrl
	 * @param isProiorityDown
	 */
	 public void downLoad(String url,String localUrl,boolean isProiorityDown){
		  downLoad(defaultUId, url, localUrl, isProiorityDown);
	 }

	public void downLoad(String userId, String url, String localUrl, String downTitle) {
		downLoad(userId, url, localUrl, downTitle, false);
	}

	public void downLoad(String userId, String url, String localUrl, boolean isProiorityDown) {
		downLoad(userId, url, localUrl, "", isProiorityDown);
	}
	 
	
	 /**
	  * 注意：一个localUrl只能对应一个url下载使用
	  * @param userId
	  * @param url
	  * @param localUrl
	  * @param downTitle
	  * @param isProiorityDown
	  */
	 public void downLoad(String userId, String url,String localUrl,String downTitle, boolean isProiorityDown){
		 downLoad(userId, url, localUrl, downTitle, false,isProiorityDown);
	 }
	 
	 /**
	  * 
	 * @param url
	 * @param localUrl
	 * @param isMustNewDown  是否是新下载，（内部判断了，所以这里一般为false，）
	 */
	 public void downLoad(String userId, String url,String localUrl, String downTitle, boolean isMustNewDown, boolean isProiorityDown){
		 downLoad(userId, url, localUrl, downTitle, isMustNewDown, false, isProiorityDown);
	 }
	/**
	 * 
	 * @param userId
	 * @param url
	 * @param localUrl
	 * @param downTitle
	 * @param isMustNewDown
	 *            是否强制重新下载
	 * @param isMustThisLocalUrl
	 *            当本地路径已经对应其他的下载地址时，是否必须使用本地路径作为下载（是：删除原有任务并使用本地路径下载，
	 *            否：使用新的路径）
	 * @param isProiorityDown
	 *            是否使用优先下载
	 */
	 public synchronized void downLoad(String userId, String url, String localUrl, String downTitle,
				boolean isMustNewDown, boolean isMustThisLocalUrl, boolean isProiorityDown) {
	     if(userId==null){
		    throw new NullPointerException("userId is null");
	     }
	     if(url==null||"".equals(url)){
	    	 throw new NullPointerException("download url is null");
	     }
	     
	     if(localUrl==null||"".equals(localUrl)){
	    	 throw new NullPointerException("localUrl is null");
	     }
		 String temp=localUrl+tempAwf;
		 try{
		 boolean isDownLoading=false;
		 String downId=null;
		 initDownLoadSql(context);
		 // Looks up the stored record by local path; when it exists, its id is reused for the
		 // request unless a branch below clears isDownLoading.
		 DownLoadInfo info=downloadUtil.getDownLoadInfo(localUrl,true);
		 if(info!=null){//判断本地路径有下载地址对应.
			isDownLoading=true;
			downId=info.getDownLoadId();
			DlmC dlmC=H.dlm().find(downId);
		    int status=info.getStatus();
		    // Same URL as the stored record: the result depends on whether the target file and the
		    // temp file exist and on the stored status.
		    if(info.getUrl().equals(url)){//该路径有下，且下载地址相等，应该判断本地路径的文件是否存在和各种情况的状态
		       if(CFileTool.isFileExist(localUrl)){
		    	 if(CFileTool.isFileExist(temp)){
		    		// Finished record but a leftover temp file: the temp is removed and success is
		    		// reported without downloading again.
		    		if(status==STATUS_DOWN_OK){
		    			 CFileTool.deleteFile(temp);
		    			 if(oneCallBack!=null){
		    				 oneCallBack.onSuccess(downId, url, localUrl, null,null);
		    			 }
		    			 return;//下载完成
		    		}else{
		    			 if(isMustNewDown){//强制重新下载时，先删除后在执行后续下载
		    			    CFileTool.deleteFile(temp);
		    				downloadUtil.deleteDownLoad(downId, localUrl);
		    				isDownLoading=false;
		    			}else if(status==STATUS_DOWN_ING||status==STATUS_DOWN_WAIT) {
		    				if(dlmC!=null){
		    					CToastUtil.toastLong(context, FILE_DOWNLOADING);
			    				return;
		    				}
		    			}
		    		 }
		    	   }else{//temp不存在
		    		  // When isMustNewDown is true, only the target file is deleted. isDownLoading
		    		  // stays true, so the request reuses the old id and the old record stays.
		    		  if(status==STATUS_DOWN_OK){//已经下载，并且temp不存在
		    			  if(!isMustNewDown){
		    				 if(oneCallBack!=null){
			    				 oneCallBack.onSuccess(downId, url, localUrl, null, null);
			    			    }
		    				 return;
		    			  }else{
				    			 CFileTool.deleteFile(localUrl);
		    			   }
		    			}else if(status==STATUS_DOWN_WAIT){
		    				if(dlmC!=null){
	    					    CToastUtil.toastLong(context, FILE_DOWNLOADING);
			    				return;
	    				    }
		    			}else{//temp不存在，文件可能是以前下载完成并执行后续操作
		    				downloadUtil.deleteDownLoad(downId, localUrl);
		    				CFileTool.deleteFile(localUrl);
		    				isDownLoading=false;
		    			}
		    	   }
		      }else{
		    	  // Target file missing: only a waiting task with a live library entry blocks. Any
		    	  // other status clears the temp file and the record.
		    	  if(status==STATUS_DOWN_WAIT){
		    		  if(dlmC!=null){
		    			  CToastUtil.toastLong(context, FILE_DOWNLOADING);
		    			  return;
		    		  }
		    	  }else{
		    		  CFileTool.deleteFile(temp);
		    		  downloadUtil.deleteDownLoad(downId, localUrl);
		    		  isDownLoading=false;
		    	  }
		      } 
		    }else{//下载地址不相等
		    		// Different URL for this path: either the old task's files and record are
		    		// discarded, or the new download is redirected to a new path.
		    		if(isMustThisLocalUrl){//本路径必须下载新下载
		    			CFileTool.deleteFile(temp);
		    			downloadUtil.deleteDownLoad(downId, localUrl);
			    		isDownLoading=false;
		    		}else{
			    		// The split only checks that the path contains at least one dot. The last
			    		// element is the text after the last dot, so "/sd/x/v.mp4" at millis 1000
			    		// becomes "/sd/x/v1000.mp4".
			    		String[] array = localUrl.split("\\.");
			 			if(array.length<=1){
			 			    throw new RuntimeException("localUrl is error format");
			 			}else{
			 			    // 在最后一个扩展名前插入时间戳，目录名中的点不受影响
			 			    int dotIndex = localUrl.lastIndexOf('.');
			 			    localUrl = localUrl.substring(0, dotIndex)+System.currentTimeMillis()+"."+array[array.length-1];
			 			}
			    	}
		     }
		 }else{//本地路径没有相应下载地址的下载
			 // No record for this path, so the URL is looked up instead. A live task for that URL
			 // is interrupted, and its record and any files at the new path are removed before a
			 // fresh start.
			 DownLoadInfo downInfo=downloadUtil.getDownLoadInfo(url,0);
			 if(downInfo!=null){
				 DlmC dlmC=H.dlm().find(downInfo.getDownLoadId());//移除数据库的id下载
				 if(dlmC!=null){
					  dlmC.interrupt();
				 }
				 CFileTool.deleteFile(temp);
				 CFileTool.deleteFile(localUrl);
				 downloadUtil.deleteDownLoad(downInfo.getDownLoadId(), url);
				 isDownLoading=false;
			 }else{
				 CFileTool.deleteFile(temp);
				 CFileTool.deleteFile(localUrl);
			 }
		}
		   DownLoadInfo valueMap = new DownLoadInfo();
		   valueMap.setUrl(url);
		   valueMap.setLocalUrl(localUrl);
		   valueMap.setUserId(userId);
		   // downId can still hold the old id after a branch deleted the record. downRes then
		   // reuses it in H.doGet and still inserts a new record, because isDownLoading is false.
		   valueMap.setDownLoadId(downId);//如果本地路径没有对应地址的下载，该downId必定为null
		   valueMap.setTitle(downTitle);
		   if(downWaitQueue==null){
			   downWaitQueue=new ArrayList<DownLoadInfo>();
			   downRes(valueMap,isDownLoading);
		   }else{
			   // The first call after start-up always downloads directly, because creating the
			   // queue skips this check.
			   if(H.dlm().Queue().size()<TASK_DOWNING_MAX_COUNT&&downWaitQueue.size()<1){
				   downRes(valueMap,isDownLoading);
			   }else{
					// When the slots are full, a task that is already waiting is not queued twice.
					// A priority call starts it now and removes the waiting copy.
					int taskPos=isExistWaitTask(url,localUrl);
					if(taskPos==TASK_NOTIN_QUEUE){//等待队列中没有相同的任务
						if (isProiorityDown) {// 优先下载时，直接下载此资源，不加入等待队列
							downRes(valueMap, isDownLoading);
						} else {
							downWaitQueue.add(valueMap);
						}
					}else{
						if (isProiorityDown){//优先下载时，直接下载此资源，并从等待队列移除此资源
							downRes(valueMap,isDownLoading);
							downWaitQueue.remove(taskPos);
						}
					}
			  }
		   }
		 }catch(Exception e){
			 e.printStackTrace();
			 // Checked exceptions are wrapped so callers of this method see only unchecked ones.
			 throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
		 }
	 }
	 
	 
		
	 /**
	  * 判断是否有进行下载的这个状态
	  * @param context
	  * @param url
	  * @param status   下载状态
	  * @return String 本地路径
	  */
	public static String isHasDownFile(Context context, String url, int status) {
		DownLoadInfo info = DownLoadSqlUtil.getInstance(context).getDownLoadInfo(url, status);
		String localUrl = null;
		if (info != null) {
			localUrl = info.getLocalUrl();
		}
		return localUrl;
	}
			

	/**
	 * 某个下载地址是否已经下载完成
	 * 
	 * @param context
	 * @param url
	 * @return boolean
	 */
	  public static boolean isHasDownFile(Context context ,String url){
		boolean isDowned = false;
		// 3 is STATUS_DOWN_OK, so this is true only when a finished record exists for the URL.
		if (DownLoadSqlUtil.getInstance(context).getDownLoadInfo(url, 3) != null) {
			isDowned = true;
	     }
		return isDowned;
      }
		
	/**
	 * 获取下载信息对象
	 * 
	 * @param context
	 * @param url
	* @return DownLoadInfo
	 */
	public static DownLoadInfo getDownLoadInfo(Context context, String url) {
		DownLoadInfo info = DownLoadSqlUtil.getInstance(context).getDownLoadInfo(url, 0);
		return info;
	}

	
	 /**
	  * Returns the index of the first waiting task whose URL and local path both match, or
	  * TASK_NOTIN_QUEUE (-1) when there is none.
	  */
	 public int isExistWaitTask(String url,String localUrl){
		    int postion=TASK_NOTIN_QUEUE;
			for(int i=0;i<downWaitQueue.size();i++){
				DownLoadInfo info=downWaitQueue.get(i);
				if(info.getUrl().equals(url)&&info.getLocalUrl().equals(localUrl)){
					postion=i;
					break;
				}
			}
			return postion;
	 }
	
	 /**
	  * Called from the callback's finally blocks, so it runs after every success or error, even
	  * when a listener throws. The queue head is started with isDownLoading false, so a new record
	  * is inserted for it.
	  */
	 private synchronized void downNextRes(String lastDownId){
		synchronized(syncObject){
			if (downingMap != null && downingMap.containsKey(lastDownId)) {
				downingMap.remove(lastDownId);
			}

			if (downWaitQueue != null && downWaitQueue.size() > 0) {
				DownLoadInfo info = downWaitQueue.get(0);
				downRes(info, false);
				downWaitQueue.remove(0);
			}
		}
	 }
	 

	/**
	 * Without a network connection nothing is started or recorded, and the task is not queued
	 * again either.
	 */
	private void downRes(DownLoadInfo info, boolean isDownLoading) {
		if (CTools.hasInternet(H.CTX)) {
			String userId = info.getUserId();
			String url = info.getUrl();
			String localUrl = info.getLocalUrl();
			String downTitle = info.getTitle();
			String downId = info.getDownLoadId();
			Log.info(url + "***--开始下载");
			initAllCallBack();
			allCallBack.initDownSqlUtil(downloadUtil);
			if (downId == null) {
				// Without a stored id the library assigns a new one; otherwise the old id is
				// passed so the request continues under the existing record.
				downloadId = H.doGet(url, localUrl, allCallBack);
			} else {
				downloadId = H.doGet(downId, url, localUrl, allCallBack);
			}
			if (downingMap == null) {
				downingMap = new HashMap<String, DownLoadInfo>();
			}
			downingMap.put(downloadId, info);

			if (downId_localMap == null) {
				downId_localMap = new HashMap<String, String>();
			}
			downId_localMap.put(downloadId, localUrl);
			// A new record starts as waiting with progress "0.0"; DownAllCallBack later moves it
			// to in progress, finished or paused.
			if (!isDownLoading) {
				DownLoadInfo downInfo = new DownLoadInfo();
				downInfo.setUserId(userId);
				downInfo.setDownLoadId(downloadId);
				downInfo.setTime(System.currentTimeMillis());
				downInfo.setStatus(CDownLoad.STATUS_DOWN_WAIT);
				downInfo.setTitle(downTitle);
				downInfo.setUrl(url);
				downInfo.setLocalUrl(localUrl);
				downInfo.setProgress("0.0");
				downInfo.setIsShowOnUi(1);
				downloadUtil.insertDownLoad(downInfo);
			}
		} else {
			// Offline nothing starts, and the user is told so.
			CToastUtil.toastLong(context, "请检查网络是否连接");
		}
	}

	/**
	 * 暂停全部下载
	 */
	public synchronized void pauseDownAll(){
		// Each interrupted task is pushed to the front of the wait queue and marked paused with
		// progress "-1". downingMap is then emptied, including entries whose library task was
		// already gone.
		synchronized (syncObject) {
			if (downingMap != null) {
				DlmC dlmC;
				for (String downId : downingMap.keySet()) {
					dlmC = H.dlm().find(downId);
					if (dlmC != null) {
						dlmC.interrupt();
						downloadUtil.updateDownLoad(downId, "-1", CDownLoad.STATUS_DOWN_PAUSE);
						downWaitQueue.add(0,downingMap.get(downId));//添加进去等待队列，并给暂停下一个要下载的任务。
					}
		        }
				downingMap.clear();
			}
		}
	}
	
	/**
	 * 暂停下载其他
	 * @param url  暂停除了本url对应的下载，其他的下载全部暂停
	 */
	public synchronized void pauseDownOther(String... url){
		Map<String,DownLoadInfo> tempMap=new HashMap<String,DownLoadInfo>();
		synchronized (syncObject) {
			if (downingMap != null) {
			    DlmC dlmC;
			    String tempUrl;
			    boolean isHas;
				for (String downId : downingMap.keySet()) {
					tempUrl=downingMap.get(downId).getUrl();
					isHas=false;
					// Tasks whose URL is in the argument list are kept running and copied back
					// into downingMap; a null list pauses all of them.
					for(int i=0;url!=null&&i<url.length;i++){
						if(url[i].equals(tempUrl)){
							tempMap.put(downId, downingMap.get(downId));
							isHas=true;
							break;
						}
					}
					if(!isHas){
						dlmC = H.dlm().find(downId);
						if (dlmC != null) {
							dlmC.interrupt();
							downloadUtil.updateDownLoad(downId, "-1", CDownLoad.STATUS_DOWN_PAUSE);
							downWaitQueue.add(0,downingMap.get(downId));//添加进去等待队列，并给暂停下一个要下载的任务。
						}
					}
		        }
				downingMap.clear();
				downingMap.putAll(tempMap);
			}
		}
	}
	


	/**
	 * 暂停下载
	 */
	protected int pauseDownLoad(DownLoadInfo info) {
		// Returns the store's update result for a live task, -1 when the library no longer knows
		// the id, and 0 if an exception was caught.
		int update=0;
		if(info==null||info.getDownLoadId()==null){
	    	throw new NullPointerException("downloadInfo is null,should invoke after downLoad()");
	    }
	    try {
	    	initDownLoadSql(context);
			DlmC dlmC=H.dlm().find(info.getDownLoadId());
			if(dlmC!=null){
				dlmC.interrupt();
				update=downloadUtil.updateDownLoad(info.getDownLoadId(),"-1",CDownLoad.STATUS_DOWN_PAUSE);
			}else{
				// With no live task the record is marked paused and -1 is returned, which
				// callers can tell apart from a row count.
				info.setProgress("-1");
				info.setStatus(CDownLoad.STATUS_DOWN_PAUSE);
				downloadUtil.updateDownLoad(info);
				update=-1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return update;
      }
	
	/**
	 * 继续下载
	 */
	protected void continueDownLoad(DownLoadInfo info) {
		// Restarts the stored id directly through H.doGet without the wait queue or the slot
		// limit, and does not add the task to downingMap.
		if (info == null || info.getDownLoadId() == null) {
			throw new NullPointerException("downloadInfo is null,should invoke after downLoad()");
		}
		try {
			initDownLoadSql(context);
			initAllCallBack();
			allCallBack.initDownSqlUtil(downloadUtil);
			if (downId_localMap == null) {
				downId_localMap = new HashMap<String, String>();
			}
			downId_localMap.put(info.getDownLoadId(), info.getLocalUrl());
			downloadId = H.doGet(info.getDownLoadId(), info.getUrl(), info.getLocalUrl(), allCallBack);
			// 只需要update 信息
			downloadUtil.updateDownLoad(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }
	 
	/**
	 * 删除下载
	 * 
	 * @param downloadId
	 * @param localUrl
	 */
	protected int deleteDownFile(String downloadId, String localUrl) {
		initDownLoadSql(context);
		return downloadUtil.deleteDownLoad(downloadId, localUrl);
	}

	/**
	 * 使用地址删除下载
	  * @param url
	  * @param localUrl
	  * @return int
	  */
	protected int deleteDownFileByUrl(String url, String localUrl) {
		initDownLoadSql(context);
		// The URL is passed where deleteDownFile passes a download id.
		return downloadUtil.deleteDownLoad(url, localUrl);
	}

	/**
	 * 计算网络速度
	 * 
	 * @param speed
	 */
	public static String calculateSpeed(float speed) {
		// The input is scaled by 1000 before grading. For example, 2.048 becomes 2048 and gives
		// "2kb/s", and 3145.728 gives "3M/s". Any value under 1024 after scaling reports "1kb/s".
		float dataSecond = speed * 1000;
		String formatSpeed;
		if (dataSecond < 1024) {
			formatSpeed = 1 + "kb/s";
		} else if (dataSecond >= 1024 && dataSecond < (1024 * 1024)) {
			formatSpeed = (int) (dataSecond / 1024) + "kb/s";
		} else {
			formatSpeed = (int) (dataSecond / (1024 * 1024)) + "M/s";
		}
		return formatSpeed;
	}

	/**
	 * 打开下载文件 并调用系统的应用程序打开
	 * 
	 * @param localPath
	 */
	protected void openDownFile(String localPath) {
		File files = new File(localPath);
		if (files.exists()) {
			Intent openFile = getFileIntent(files);
			// The intent carries FLAG_ACTIVITY_NEW_TASK, which allows starting it from a
			// non-activity Context.
			context.startActivity(openFile);
		} else {
			CToastUtil.toastLong(context, "文件已经被删除了");
		}
	}

	/**
	 * 根据文件后缀名对应的MIME类型获得打开文件的Intent。
	 * 
	 * @param file
	 */
	public static Intent getFileIntent(File file) {
		Uri uri = Uri.fromFile(file);
		String type = getMIMEType(file);
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, type);
		return intent;
	}

	private static String getMIMEType(File f) {
		String type;
		String fName = f.getName();
		/* 取得扩展名 */
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
		/* 依扩展名的类型决定MimeType */
		if (end.equals("pdf")) {
			type = "application/pdf";
		} else if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio/*";
		} else if (end.equals("3gp") || end.equals("mp4") || end.equals("avi")) {
			type = "video/*";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {
			type = "image/*";
		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		}else{
			type="*/*";
		}
		return type;
	}
	
	

    /**
     * Inner class, so it reads the outer downId_localMap and context and calls downNextRes. One
     * instance is shared by every request.
     */
    public class DownAllCallBack extends DlmCallback.DlmBaseCallback{
		private long currentTime;
		private final long intervalTime=1500;
		private DownLoadSqlUtil downLoadSqlUtil;
    	/**
    	 * The list is changed only under this object's lock, and add ignores duplicates.
    	 */
    	private List<DownCallBack>  callbacks=new ArrayList<CDownLoad.DownCallBack>();
    	
    	public DownAllCallBack(){
    	}
    	
    	public void initDownSqlUtil(DownLoadSqlUtil downLoadSqlUtil) {
			if(downLoadSqlUtil==null){
				throw new NullPointerException("please init download");
			}else{
				this.downLoadSqlUtil = downLoadSqlUtil;
			}
		}

		public void addCallBack(DownCallBack callback){
			if(callback==null){
				throw new NullPointerException("callback is null");
			}
    		synchronized (this) {
    			if(!callbacks.contains(callback)){
    				callbacks.add(callback);
    			}
			}
    		
    	}
    	
    	public synchronized void removeCallBack(DownCallBack callback){
    		if(callback!=null){
    		   callbacks.remove(callback);
    		}
    	}
    	
    	/**
    	 * Listeners are called on a copy, so a listener can add or remove callbacks while events
    	 * are delivered without breaking the loop.
    	 */
    	private synchronized List<DownCallBack> snapshotCallBacks(){
    		return new ArrayList<DownCallBack>(callbacks);
    	}
    	
    	/**
    	 * 完成数据流处理，做必要的资源释放。这里不能影响写出数据到文件 。  
    	 */
		@Override
		public void onProcEnd(DlmC c, HResp res) throws Exception {
			super.onProcEnd(c, res);
		}


		@Override
		public void onSuccess(DlmC dlmC, HResp hResp) throws Exception {
			// The record is marked finished before listeners run. The broadcast is sent even when
			// the id is empty, and the next queued task starts in the finally block.
			try{
			   if(dlmC.id!=null&&!"".equals(dlmC.id)){
				   Log.info("下载完成id:"+dlmC.id);
				   downLoadSqlUtil.updateDownLoad(dlmC.id, "1.0", STATUS_DOWN_OK);
				   for(DownCallBack callback : snapshotCallBacks()){
					   if(callback!=null)
						  callback.onSuccess(dlmC.id,hResp.getU(),downId_localMap.get(dlmC.id),dlmC,hResp);
				   }
			   }
			   Intent intent = new Intent();
			   intent.setAction(DOWN_LOAD_SUCCESS);
			   LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}catch(Exception e){
				e.printStackTrace();
		    }finally{
		        downNextRes(dlmC.id);	
			}
		}
		
		@Override
		public void onProcess(DlmC dlmC,float speed,float rate){
			if(dlmC.id!=null&&!"".equals(dlmC.id)){
			   // currentTime is a single field shared by all tasks, so across all running
			   // downloads at most one progress write reaches the store every 1.5 seconds.
			   // Listeners still get every event.
			   if(System.currentTimeMillis()-currentTime>=intervalTime){//1.5秒更新一次进度
				   downLoadSqlUtil.updateDownLoad(dlmC.id, String.valueOf(rate), STATUS_DOWN_ING);
				   currentTime=System.currentTimeMillis();
			   }
			   for(DownCallBack callback : snapshotCallBacks()){
				   if(callback!=null)
					  callback.onProcess(dlmC, speed, rate);
			   }
			}
		}
		
	    @Override
		public void onError(DlmC dlmC, Throwable throwable) throws Exception{
	    	try{
	    		throwable.printStackTrace();
	    		if(dlmC.id!=null&&!"".equals(dlmC.id)){
	    			// A failed task is recorded as paused with progress "-1" rather than removed,
	    			// so a later downLoad call for the same path can clear or resume it.
	    			downLoadSqlUtil.updateDownLoad(dlmC.id, "-1", STATUS_DOWN_PAUSE);
	    			for(DownCallBack callback : snapshotCallBacks()){
	    				if(callback!=null)
	    					callback.onError(dlmC,downId_localMap.get(dlmC.id), throwable);
	    			}
	    		}
	    		
	    	}catch(Exception e){
				e.printStackTrace();
		    }finally{
		        downNextRes(dlmC.id);
			}
		} 
	    	
		@Override
		public void onExecErr(DlmC c, Throwable e){
			super.onExecErr(c, e);
		}
	}
    
    
    
    
	/**
	 * Listeners get the download id and local path on success and the local path on error;
	 * progress events carry only the library task.
	 */
	public interface DownCallBack{

		public void onSuccess(String downId, String url, String localUrl, DlmC dlmC, HResp hResp);

		public void onProcess(DlmC dlmC, float speed,float pro);

		public void onError(DlmC dlmC,String localUrl, Throwable throwable);

	}
	
}
