/*
 * Static helpers shared by the app. Two preference files hold state: "JPush" stores the push
 * registration ID plus one boolean per login token, which records whether the server bind is still
 * pending. COMMON_SP stores the Wi-Fi-only download setting. The rest covers network checks, zip
 * extraction into a directory, file copying, filtering exam lists, and file MD5 digests.
 */
package com.dy.aikexue.src.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.dy.aikexue.csdk.bean.ExamBean;
import com.dy.aikexue.csdk.sso.SSO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Utils {

	public static final String token = "YOUR_TOKEN";

	private static final String IS_ONLY_WIFI_DOWNLOAD = "IS_ONLY_WIFI_DOWNLOAD";
	/**
	 * Key for the registration ID inside the "JPush" preference file.
	 */
	private static final String JPUSH_RID = "rid";

	public static final String SP_FILE = "cocos";
	public static final String COMMON_SP = "COMMON_SP";
	/**
	 * Preference file name shared by the registration ID and the per-token first flags.
	 */
	private static final String JPush = "JPush";

	/**
	 * Numeric codes for notice types, statuses and results. Some values repeat across groups
	 * (READED, FAIL_INVALID_COUPON and UN_DOWNLOAD are all 2), so a code only has meaning within
	 * its own group.
	 */
	public static final int COUPON_NOTICE_TYPE = 11;
	public static final int DownLoading = 3;
	public static final int ERR_TOO_LONG = 13015;
	public static final int EXAM_NOTICE_TYPE = 12;
	public static final int EXAM_PACKAGE_NOTICE_TYPE = 13;
	public static final int FAIL_HAD_EXCHANGE_COUPON = 10;
	public static final int FAIL_INVALID_COUPON = 2;
	public static final int LOOK = 1;
	public static final int OPEN = 4;
	public static final int READED = 2;
	public static final int SUCESSS_CODE = 0;
	public static final int SYSTEM_NOTICE_TYPE = 10;
	public static final int UN_BUY = 0;
	public static final int UN_DOWNLOAD = 2;
	public static final int UPDATE = 5;
	public static final int unREAD = 1;

	public static void setJPushRid(String rid , Context ctx){
		// An empty or null ID is ignored, so a blank value never replaces a stored one.
		if(!TextUtils.isEmpty(rid) && ctx != null){
			SharedPreferences sp = ctx.getSharedPreferences(JPush, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(JPUSH_RID,rid);
			editor.apply();
		}
	}

	public static void setFirst(String token, Context ctx){
		if(ctx != null && token != null && !token.equals("")){
			SharedPreferences sp = ctx.getSharedPreferences(JPush, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// The token string itself is the key, so each login keeps its own flag.
			editor.putBoolean(token,false);
			editor.apply();
		}
	}

	/**
	 * Returns true when the context is null, when there is no token, or when no flag is stored for
	 * the token (the default is true). It returns false only after setFirst has run for the
	 * current token.
	 */
	public static Boolean IsFirst(Context ct){
		if(ct != null) {
			String token = SSO.getToken();
			if(token != null && !token.equals("")){
				SharedPreferences sp = ct.getSharedPreferences(JPush, Context.MODE_PRIVATE);
				return sp.getBoolean(token,true);
			}

		}
		return true;
	}

	public static String getJPushRegisterId(Context ct){
		if(ct != null) {
			SharedPreferences sp = ct.getSharedPreferences(JPush, Context.MODE_PRIVATE);
			// Returns "" when no ID has been saved yet.
			return sp.getString(JPUSH_RID,"");
		}else {
			return "";
		}
	}

	/**
	 * The argument is epoch milliseconds despite its name. It is formatted in the device's default
	 * time zone.
	 */
	public static String formatDate(long dateStr){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		String sd = sdf.format(new Date(dateStr));
		return sd;
	}

	/**
	 * 设置普通的sp文件
	 * @param IsOnlyWIFIDownload
	 * @param ctx
	 */
	public static void setIsOnlyWIFIDownload(Context ctx, boolean IsOnlyWIFIDownload){
		if(ctx != null){
			SharedPreferences sp = ctx.getSharedPreferences(COMMON_SP, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(IS_ONLY_WIFI_DOWNLOAD,IsOnlyWIFIDownload);
			editor.apply();
		}
	}

	public static boolean getIsOnlyWifiDownload(Context ct){
		if(ct != null) {
			SharedPreferences sp = ct.getSharedPreferences(COMMON_SP, Context.MODE_PRIVATE);
			// Without a stored choice, downloads default to Wi-Fi only.
			return sp.getBoolean(IS_ONLY_WIFI_DOWNLOAD,true);
		}else {
			return true;
		}
	}

	/**
	 * Returns true only when there is an active network that reports itself as connected.
	 */
	public static boolean hasInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			if (info.isRoaming()) {
				// 如果当前的网络连接成功并且网络连接为漫游
			}
			return true;
		} else {
			return false;
		}
	}

	public static boolean isWifiConnected(Context context) {
		try {
			ConnectivityManager manager = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				// Only TYPE_WIFI counts; mobile or other connected networks give false. Any
				// exception also gives false.
				return info.getType() == (ConnectivityManager.TYPE_WIFI);
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/** 
	 * @Title: unZip 
	 * @Description: 解压缩zip包
	 * @param @param zipAbsPath 被解压的文件的绝对路径
	 * @param @param targDir 目标解压目录
	 **/ 
	public static boolean UnZip(String zipAbsPath, String targDir) {
    	
    	boolean success = false;
    	
    	// Null, empty or very short paths (under 3 characters) fail at once with false.
    	if(null==zipAbsPath || zipAbsPath.equals("") || zipAbsPath.length() < 3) {
    		return success;
    	}
    	

        File file = new File(zipAbsPath);
        File dirfile = new File(targDir);
        if(dirfile.exists()){
            // File.delete removes a directory only when it is empty, so existing files can remain,
            // and extracted entries overwrite files with the same name.
            dirfile.delete();
            dirfile.mkdirs();
        }
        dirfile.mkdirs();
        // A missing archive also reports length 0, so both cases end here with false.
        if(0 != file.length())
        {
            Log.v("Android Unzip", "Start");
            
            try {
				UnZipFolder(zipAbsPath, targDir);
			} catch (Exception e) {
				e.printStackTrace();
				return success;
			}
            
            Log.v("Android Unzip", "End");
        }
        else
        {
            Log.v("Android Unzip", "File not exist");
            return success;
        }
        
        // The archive is deleted only after extraction ran without an exception.
        if (file.exists()){
        	file.delete();
        }
        
        success = true;
        return success;
    }

    /** 
     * @param zipFileString  ZIP的名称 
     * @param outPathString  要解压缩路径 
     * @throws Exception 
     */ 
    public static void UnZipFolder(String zipFileString, String outPathString) throws Exception    
    {    
        // Empty or null arguments raise an exception instead of returning a result.
        if(zipFileString==null||zipFileString.equals("")||outPathString==null||outPathString.equals("")){   
            throw new Exception("输入的字符不能为空！");   
        }   
        Log.v("XZip", "UnZipFolder(String, String)");   
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));   
        try {
        // 解压目标目录的规范路径，用于拦截跳出目录的条目
        String outCanonical = new File(outPathString).getCanonicalPath() + File.separator;
        ZipEntry zipEntry = null;   
        String szName = "";   
        while ((zipEntry = inZip.getNextEntry()) != null) {   
            szName = zipEntry.getName();   
            if (zipEntry.isDirectory()) {   
                // 获取部件的文件夹名   
                szName = szName.substring(0, szName.length() - 1);   
                File folder = new File(outPathString + File.separator + szName);   
                // An entry whose resolved path falls outside the target is skipped. For example,
                // with target "/data/a", the entry "../b/" resolves to "/data/b/", which does not
                // start with "/data/a/".
                if (!(folder.getCanonicalPath() + File.separator).startsWith(outCanonical)) {
                    continue;
                }
                folder.mkdirs();   
            } else {   
                File file = new File(outPathString + File.separator + szName);   
                if (!file.getCanonicalPath().startsWith(outCanonical)) {
                    continue;
                }
                // Parent folders are created here because an archive may list a file without a
                // separate directory entry.
                file.getParentFile().mkdirs();
                file.createNewFile();   
                // 获取文件的输出流   
                FileOutputStream out = new FileOutputStream(file);   
                try {
                int len;   
                byte[] buffer = new byte[1024];   
                // 读取（字节）字节到缓冲区   
                while ((len = inZip.read(buffer)) != -1) {   
                    // 从缓冲区（0）位置写入（字节）字节   
                    out.write(buffer, 0, len);   
                }   
                out.flush();   
                } finally {
                // The output is closed even if a write fails, and the outer finally closes the
                // archive stream.
                out.close();   
                }
            }   
        }   
        } finally {
        inZip.close();   
        }
    }  

	/**
	 * 复制单个文件
	 *
	 * @param oldPath
	 *            String 原文件路径
	 * @param newPath
	 *            String 复制后路径
	 * @return boolean
	 */
	public static boolean copyFile(String oldPath, String newPath) {
		// Returns false if the source is missing or any read or write throws.
		boolean copyFinish = false;
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
				copyFinish = true;
			}else {
				Log.e("FileUtil", "file not exist");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return copyFinish;
	}

	public static List<ExamBean> getExamBeanIsDownloadList(Context context, List<ExamBean> list){
		// Works on a copy, so the caller's list is left unchanged.
		List<ExamBean> temp = new ArrayList<>();
		temp.addAll(list);
		List<ExamBean> toDelete = new ArrayList<>();
		int i = 0;
		while (i < temp.size()){

			// Packages are always excluded, and other items are excluded once they are downloaded;
			// only non-package items that are not yet downloaded remain.
			if(temp.get(i).getType().equals("package")){
				toDelete.add(temp.get(i));
			}else {
				if(temp.get(i).isDownload(context))toDelete.add(temp.get(i));
			}
			i++;
		}
		// Removing after the scan keeps indices stable while looping. removeAll drops every
		// element equal to a collected one.
		temp.removeAll(toDelete);
		return temp;
	}
/**
 *
 * Method name:        getFileMD5
 * Description:        检验文件完整性
 * @param filePath
 * @return
 */
	public static String getFileMD5(String filePath) {
		String value = "";
		// A null or empty path, a missing file or a directory returns "".
		if(null==filePath || filePath.equals("")) {
			return value;
		}
		File file = new File(filePath);
		if (null==file || !file.exists() || !file.isFile()) {
			return value;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Signum 1 keeps the 16-byte digest non-negative. "%032x" pads leading zeros, so a digest
		// starting with a 0x00 byte still gives 32 hex characters.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		value = String.format("%032x", bigInt);
		return value;
	}
}
