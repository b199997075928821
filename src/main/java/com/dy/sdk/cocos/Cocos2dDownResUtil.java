/*
 * Keeps track of which Cocos2d-x course resource packages and the native library archive are
 * available locally, and downloads the missing or outdated ones. A remote JSON config maps each id
 * to a network version. getCocosResVersion fetches it, and setCocosVersion merges it into the
 * local copy held in the static cocosVersionMap. loadCocos2dResFile then walks that map and queues
 * downloads through CDownLoad. Each queued download is marked as in progress, and its local zip
 * path is linked back to its id in down_expIdMap. The same map records download state and local
 * version, which decide what is fetched next.
 */
package com.dy.sdk.cocos;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.dy.sdk.download.CDownLoad;
import com.dy.sdk.download.DownLoadSqlUtil;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sdk.utils.CFileTool;
import com.dy.sdk.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cocos2dx.lib.Cocos2dxActivity;

public class Cocos2dDownResUtil {
	static final String CocosCommonId = "common";// 公共资源的唯一id
	static final String CocosSoId = "cocosSo";//cocos 库文件id
	private static final String CocosFolderName="cocos";
	private static String ZIP_SUFFIX=".zip";
	private static String CocosFolderPath;
	private static final String COCOS_SO_NAME = "libcocos.so";//cocos 库文件名
	private static final String COCOS_SO_ZIP_NAME = "libcocos.zip";//cocos 库文件压缩包名
	private static final String CocosVersionFileName="versionConifg.json";
	private static String CocosVersionFilePath;
	
	/**
	 * Keyed by resource id; each inner map may hold downId, downState, version (network) and
	 * localVersion. Numbers parsed by Gson arrive as Double, while states set here are stored as
	 * Integer.
	 */
	static Map<String,Map<String,Object>> cocosVersionMap;
	
	/**
	 * Filled only by setCocosVersionMap when its flag is set, mapping a zip path such as <cocos
	 * folder>/c1/c12.zip to id c1.
	 */
	private Map<String,String> down_expIdMap;	//保存了本次下载的本地路径和id的关系
	/**
	 * Created and registered with CDownLoad on the first download this instance starts, so the
	 * callback is registered only once.
	 */
	private DownCocosCallBack downCocosCallBack;

	private Cocos2dDownResUtil(){
	}
	/**
	 * The method is already synchronized, so the inner lock and second null check run while that
	 * lock is held.
	 */
	public static synchronized Cocos2dDownResUtil getInstance(){
		if(instance==null){
			synchronized (Cocos2dDownResUtil.class) {
				if(instance==null){
					instance=new Cocos2dDownResUtil();
				}
			}
		}
		return instance;
	}
	
	/**
	 * When no configured address is set, the choice falls back on whether the release address
	 * setting matches the checked value.
	 */
	private static String getDownCocosDomainUrl(){
		// the address the "cocos" setting names (dy_config, then meta-data) comes first
		String url=CConfigUtil.getAddress("cocos");
		if(url!=null&&!"".equals(url)){
			return url;
		}
		if("aikexue".equals(CConfigUtil.getSRRELAddr())){
			url="http://cocos.release.example/";
		}else {
			url="http://cocos.test.example/";
		}
		return url;
	}
	
	private static volatile Cocos2dDownResUtil instance = null;
	static String CocosDownIdKey="downId";
	static String CocosDownStateKey="downState";
	static String CocosCourseIdKey="courseId";
	static String CocosNetVersionKey="version";
	static String CocosLocalVersionKey="localVersion";
	static int CocosDownNO=0;/**int状态未下载*/
	static int CocosDownING=1;/**int状态正在下载*/
	static int CocosDownComplete=2;/**int状态下载完成*/
	static int CocosDownError=3;/**int状态下载错误*/
	public static String getCocosVersionConfigUrl(){
		String url=getDownCocosDomainUrl()+"base_android.json";
		return url;
	}
	
	/**
	 * For id c1 and version 2 this yields domain + res_android/c1/2/c12.zip, the same file name
	 * that getCocosLocalResPath builds on disk.
	 */
	public static String getDownCocosResUrl(String courseId,int version){
		String url=getDownCocosDomainUrl()+"res_android/"+courseId+"/"+version+"/"+courseId+version+ZIP_SUFFIX;
		return url;
	}
	
	/**
	 * The device ABI becomes a path segment, so each CPU architecture fetches its own
	 * libcocos.zip.
	 */
	public static String getCocosSoDownUrl(){
		String url="";
		if("aikexue".equals(CConfigUtil.getSRRELAddr())){
			url="http://pb.release.example/os/";
		}else{
			url="http://pb.dev.example/";
		}
		url+=Build.CPU_ABI+File.separator+COCOS_SO_ZIP_NAME;
		return url;
	}
	
	/**
	 * Reads CocosFolderPath directly and does not resolve it, so getLocalCocosFolderPath must have
	 * run first.
	 */
	public static String getCocosLocalFolder(String courseId){
		String filePath=CocosFolderPath+File.separator+courseId;
		return filePath;
	}
	
	public static Map<String,Map<String,Object>> getCocosVersionMap() {
		if(cocosVersionMap==null){
			cocosVersionMap=new HashMap<String,Map<String,Object>>();
		}
		return cocosVersionMap;
	}
	
	public Map<String, String> getDown_expIdMap() {
		if(down_expIdMap==null){
			down_expIdMap=new HashMap<String,String>();
		}
		return down_expIdMap;
	}
	
	/**
	 * 获取cocos2dxzip包的版本号
	 * */
	public  void getCocosResVersion(final Context context){
		getCocosResVersion(context, true);
	}
	
	
	/**
	 * 获取cocos2dx zip包的版本号
	 * @param isAutoDown：是否下载对应的zip包
	 */
	public void getCocosResVersion(final Context context, final boolean isAutoDown){
		if(!CConfigUtil.isSrrelAikeXue()){
			return;
		}
	
		H.doGet(getCocosVersionConfigUrl(), new  HCallback.HCacheCallback() {
			

			@Override
			public void onError(CBase confbase, String msg, Throwable throwable) throws Exception {
				// The error message goes through the same parsing path as a config body. Any
				// exception while parsing or saving is caught and printed inside setCocosVersion.
				setCocosVersion(context, msg);
			}
			
			@Override
			public void onCache(CBase confbase, HResp respons, String s) throws Exception {
				super.onCache(confbase, respons, s);
			}

			@Override
			public void onSuccess(CBase confBase, HResp respons, String s) throws Exception {
				setCocosVersion(context, s);
				if(isAutoDown){
					loadCocos2dResFile(context,true);
				}
				
			}
		});
	}
	
	/**
	 * 设置cocos2dx 对应源码版本号的配置
	 * */
	void setCocosVersion(Context context, String s) {
		try {
			Log.i("CocosVersion", "get cocos version file");
			Map<String,Map<String,Object>> versionMap=null;
			if(s!=null&&!"".equals(s)){
				versionMap=GsonUtil.getInstance().fromJson(s, new TypeToken<Map<String,Map<String,Object>>>(){}.getType());
			}
			cocosVersionMap=getLocalVersionMap(context);
			if(cocosVersionMap!=null){
				if(versionMap!=null&&versionMap.size()>0){
					putAllVersionMap(cocosVersionMap, versionMap);
				}
			}else{
				cocosVersionMap=versionMap;
				String savePath=getLocalCocosFolderPath(context)+File.separator+CocosVersionFileName;
				CFileTool.saveTxtToFile(s, savePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**获取本地的版本配置*/
	Map<String,Map<String,Object>> getLocalVersionMap(Context context){
		Map<String,Map<String,Object>> localMap=null;
		String path=getCocosVersionLocalFile(context);
		if(path!=null){
			String cocos=CFileTool.getTxtFileContent(path);
			localMap=GsonUtil.getInstance().fromJson(cocos,new TypeToken<Map<String,Map<String,Object>>>(){}.getType());
		}
		return localMap;
	}

	

	/**
	 * When originalMap is empty it takes every entry as is. Otherwise a known id only has its
	 * version replaced, keeping its downState, downId and localVersion, and an unknown id is added
	 * whole.
	 */
	private static void putAllVersionMap(Map<String,Map<String,Object>> originalMap,Map<String,Map<String,Object>> newMap){
		//已存在的键只更新网络版本号，保留本地的其他信息
			if(originalMap.size()<1){
				originalMap.putAll(newMap);
			}else{
				for(String key:newMap.keySet()){
					if(originalMap.containsKey(key)){
						originalMap.get(key).put(CocosNetVersionKey, newMap.get(key).get(CocosNetVersionKey));
					}else{
						originalMap.put(key, newMap.get(key));
					}
				}
			}
	}
	
	/**
	 * The cocosSo entry is skipped here; only course resources are queued. Downloads start only
	 * when the auto-download setting allows them.
	 */
	private void loadCocos2dResFile(final Context context,boolean isSrrelAikexue){
		if(!isSrrelAikexue||!CConfigUtil.getIsAutoDownloadApp()){
			return;
		}
		if(cocosVersionMap!=null&&cocosVersionMap.size()>0){
			for(String id:cocosVersionMap.keySet()){
				if(!CocosSoId.equals(id)){
					Map<String,Object> map=cocosVersionMap.get(id);
					if(map.containsKey(CocosDownStateKey)){
						int state=0;
						// State may be a Gson Double from the file or an Integer stored by
						// setCocosVersionMap, so both forms are converted.
						if(map.get(CocosDownStateKey) instanceof Double){
							state=((Double)map.get(CocosDownStateKey)).intValue();
						}else{
							state=(int)map.get(CocosDownStateKey);
						}
						
						if(state==CocosDownNO){
							int version=getRequestDownVersion(map);
							downCocsExp(context,id,version,false);
						}else if(state==CocosDownING){
							int version=getRequestDownVersion(map);
							downCocsExp(context,id,version,false);
						}else if(state==CocosDownComplete){
							// A completed entry is fetched again only for a positive requested
							// version above localVersion. With local 2 and network 3, version 3 is
							// queued; with both at 3 nothing happens.
							int version=getRequestDownVersion(map);
							if(version>0&&(!map.containsKey(CocosLocalVersionKey)||version>((Double)map.get(CocosLocalVersionKey)).intValue())){
								downCocsExp(context,id,version,false);
							}
						}else if(state==CocosDownError){
							int version=getRequestDownVersion(map);
							downCocsExp(context,id,version,false);
						}
					}else{
						int version=getRequestDownVersion(map);
						downCocsExp(context,id,version,false);
					}
					
				}
				
			
			}
		}
	}
	
	/**
	 * 获取要下载的cocos版本
	 * @param map：一个map，包含了id的下载版本号映射
	 * @return 要下载的cocos版本
	 */
	static int getRequestDownVersion(Map<String,Object> map){
		int requestDownVersion=0;
		
		if(map.containsKey(CocosLocalVersionKey)){
			int localVersion=((Double)map.get(CocosLocalVersionKey)).intValue();
			Object netVersionSet=map.get(CocosNetVersionKey);
			int netVersion=netVersionSet==null?localVersion:((Double)netVersionSet).intValue();
			//已经有开始下载过这个ID的资源了
			if(netVersion>localVersion){
				requestDownVersion=localVersion+1;
			}else if(netVersion==localVersion){
				requestDownVersion=localVersion;
			}else{
				requestDownVersion=0;
			}
		}else{
			requestDownVersion=1;
		}
		return requestDownVersion;
	}
	
	/**
	 * Creates the shared map if it is absent. An id not yet in the map always starts at version 1.
	 */
	static int getDownVersion(String id){
		int downVersion=1;
		if(cocosVersionMap==null){
			cocosVersionMap=new HashMap<String, Map<String,Object>>();
		}
		if(cocosVersionMap.containsKey(id)){
			Map<String,Object> map=cocosVersionMap.get(id);
			downVersion=getRequestDownVersion(map);
		}else{
			downVersion=1;
		}
		
		return downVersion;
	}
	
	/**
	 * Takes the version from the caller instead of working it out. Each call marks the id as
	 * downloading and records its zip path in down_expIdMap.
	 */
	private void downCocsExp(Context context,String id,int version,boolean isPriorityDown){
		String downExpUrl=getDownCocosResUrl(id, version);
		String expLocalPath=getCocosLocalResPath(context,id,version);
		boolean test=true;
		CDownLoad download=CDownLoad.getInstance(context);
		if(downCocosCallBack==null){
			downCocosCallBack=new DownCocosCallBack();
			download.registerDownCallBack(downCocosCallBack);
		}
		download.downLoad(downExpUrl, expLocalPath,isPriorityDown);
		setCocosVersionMap(id,null,expLocalPath,CocosDownING,test);
	}
	
	/**
	 * 下载指定的实验 
	 * @param context：上下文。
	 * @param id：实验ID
	 * @param isPriorityDown：下载优先级
	 */
	public void downCocsExp(Context context,String id,boolean isPriorityDown){
		int version=getDownVersion(id);
		String downExpUrl=getDownCocosResUrl(id, version);
		String expLocalPath=getCocosLocalResPath(context,id,version);
		boolean test=true;
		CDownLoad download=CDownLoad.getInstance(context);
		if(downCocosCallBack==null){
			downCocosCallBack=new DownCocosCallBack();
			download.registerDownCallBack(downCocosCallBack);
		}
		
		download.downLoad(downExpUrl, expLocalPath,isPriorityDown);
		setCocosVersionMap(id,null,expLocalPath,CocosDownING,test);
	}
	
	static void pauseAllDown(Context context){
		CDownLoad.getInstance(context).pauseDownAll();
	}
	static void pauseAllOther(Context context,String...urls){
		CDownLoad.getInstance(context).pauseDownOther(urls);;
	}
	/**
	 * Despite its name, expUrl is used as the id. For id c1 and version 2 it creates the folder
	 * <cocos folder>/c1 and returns <cocos folder>/c1/c12.zip.
	 */
	private String getCocosLocalResPath(Context context,String expUrl,int version){
		String localZipFilePath=getLocalCocosFolderPath(context)+File.separator+expUrl;
		//保证指定文件夹存在
		File f = new File(localZipFilePath);
		if (!f.exists()) {
			f.mkdirs();
		}
		localZipFilePath=localZipFilePath+File.separator+expUrl+version+ZIP_SUFFIX;
		return localZipFilePath;
	}
	/**设置cocos用于下载版本的信息*/
	synchronized void setCocosVersionMap(String id,String downId, String localUrl, int downState,boolean isSetDownExpMap){
		if(cocosVersionMap==null){
			cocosVersionMap=new HashMap<String,Map<String,Object>>();
		}
		if(cocosVersionMap.containsKey(id)){
			if(isStringNotNull(downId)){
				cocosVersionMap.get(id).put(CocosDownIdKey, downId);
			}
			
			cocosVersionMap.get(id).put(CocosDownStateKey, downState);
			
			// Completion copies the network version into localVersion, or uses 1.0 when no network
			// version is known. It is stored as a Double so that getRequestDownVersion's Double
			// casts still work.
			if(downState==CocosDownComplete){
				//下载完成，设置当前版本
				Object netVersion=cocosVersionMap.get(id).get(CocosNetVersionKey);
				cocosVersionMap.get(id).put(CocosLocalVersionKey, netVersion!=null?netVersion:1d);
			}
		}else{
			Map<String,Object> map=new HashMap<String,Object>();
			if(isStringNotNull(downId)){
				map.put(CocosDownIdKey, downId);
			}
			// A new id that completes right away is recorded as local version 1.0, which matches
			// the version getDownVersion assigns to unknown ids.
			if(downState==CocosDownComplete){
				map.put(CocosLocalVersionKey, 1d);
			}
			map.put(CocosDownStateKey, downState);
			cocosVersionMap.put(id, map);
		}
		if(isSetDownExpMap&&isStringNotNull(localUrl)){
			getDown_expIdMap().put(localUrl,id);
		}
		
		
	}
	
	
	private static boolean isStringNotNull(String str){
		boolean isNotNull=false;
		if(str!=null&&!"".equals(str)){
			isNotNull=true;
		}
		return isNotNull;
	}
	
	/**
	 * Checks the URL of the version that would be downloaded next, not the version already
	 * installed.
	 */
	public static boolean isExpDowned(Context context,String _mExpId){
			int downExpVersion=getDownVersion(_mExpId);
			String expUrl=getDownCocosResUrl(_mExpId,downExpVersion);
			return CDownLoad.isHasDownFile(context, expUrl);
	}
	
	
	/**
	 * Replaces the whole local version file with the JSON form of versionMap; write errors are
	 * only printed.
	 */
	public static synchronized void saveCocosVersionMapTxt(Context context,Map<String,Map<String,Object>> versionMap){
		try {
	        String lesIdConfig = GsonUtil.getInstance().toJson(versionMap);
			String savePath=getLocalCocosFolderPath(context)+File.separator+CocosVersionFileName;
			CFileTool.saveTxtToFile(lesIdConfig, savePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
		
	}
	
	/**
	 * A found path is cached for later calls. While the file is absent the result stays null, so
	 * each call checks the disk again.
	 */
	public static String getCocosVersionLocalFile(Context context){
		if(CocosVersionFilePath==null){
			String fileDir=getLocalCocosFolderPath(context);
			if(fileDir==null){
				CocosVersionFilePath=null;
			}else{
				String filePath=fileDir+File.separator+CocosVersionFileName;
				File f=new File(filePath);
				if(f.exists()){
					CocosVersionFilePath=filePath;
				}else{
					CocosVersionFilePath=null;
				}
			}
		}
		return CocosVersionFilePath;
	}
	
	
	/**
	 * Prefers the app's external files directory and falls back to internal storage. If mkdirs
	 * fails the cache stays null, and the next call retries.
	 */
	public static String getLocalCocosFolderPath(Context context){
		if(CocosFolderPath==null||"".equals(CocosFolderPath)){
			
			String kxFileDir=null;
			File file = context.getExternalFilesDir(null);
			if(file != null && file.exists()){
				//有sd卡
				kxFileDir = file.getAbsolutePath() + File.separator + CocosFolderName;
				
			}else{
				//无sd卡
				kxFileDir = context.getFilesDir().getAbsolutePath() + File.separator + CocosFolderName;
			}	
			Log.i("cocos file", kxFileDir);
			File f = new File(kxFileDir);
			if (!f.exists()) {
				CocosFolderPath=f.mkdirs()?kxFileDir:null;
			}else{
				CocosFolderPath=kxFileDir;
			}
		}
		
		return CocosFolderPath;
	}


	public String getDownLoadId(Context mContext,String downUrl,String localUrl){
		
		DownLoadSqlUtil sqlUtil=DownLoadSqlUtil.getInstance(mContext);
		String id=sqlUtil.getDownLoadInfo(downUrl, localUrl);
		return id;
	}
	
	/**
	 * 判断客户端中是否存在cocos2dx的库文件
	 */
	public static boolean haveCocos2dSoFile(Context context){
		boolean isHaveCocosSo=false;
		String path=Cocos2dxActivity.getSoFolderPath(context);
		path=path+File.separator+COCOS_SO_NAME;
		File f=new File(path);
		if(f.exists()&&f.length()>0){
			if(cocosVersionMap!=null){
				Map<String,Object> soMap=cocosVersionMap.get(CocosSoId);
				if(soMap!=null){
					Double localVersionSet=(Double) soMap.get(CocosLocalVersionKey);
					Double netVersionSet=(Double) soMap.get(CocosNetVersionKey);
					int localVersion;
					int netVersion;
					if(localVersionSet==null){
						localVersion=1;
					}else{
						localVersion=localVersionSet.intValue();
					}
					if(netVersionSet==null){
						netVersion=1;
					}else{
						netVersion=netVersionSet.intValue();
					}
					if(netVersion<=localVersion){
						isHaveCocosSo=true;
					}
				}else{
					isHaveCocosSo=true;
				}
			}
			
		}
		return isHaveCocosSo;
	}
	
	/**
	 * 返回cocos2dxSo库文件的压缩包路径
	 */
	public static String getCocosLocalZipPath(Context context){
		String path;
		//判断是否存在sd卡
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(sdCardExist){                              
			path=context.getExternalFilesDir(null)+File.separator+COCOS_SO_ZIP_NAME;   
		}else{
			path=Cocos2dxActivity.getSoFolderPath(context);
			path=path+File.separator+COCOS_SO_ZIP_NAME;
		}   
		return path;
	}
	
	
	
	
}
