/*
 * Static helpers for the local file system: saving a bitmap as PNG, creating files and
 * directories, measuring and deleting folder trees, formatting byte counts, and appending or
 * reading text on external storage. createDir returns a FLAG_ constant; saveBitmap can only return
 * FLAG_SUCCESS or FLAG_FAILED. Folder sizing and deletion both leave out the cocosDir + "/common"
 * folder, so its contents are neither counted nor removed. Progress and failures are logged
 * through BaseApp.mlog.
 */
package com.dy.aikexue.Utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.dy.aikexue.csdk.base.app.BaseApp;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;

import org.apache.http.util.EncodingUtils;

public class FileUtils {

	private final static String TAG = "FileUtils";
	public final static int FLAG_SUCCESS = 1;
	public final static int FLAG_EXISTS = 2;
	public final static int FLAG_FAILED = 3;

	/**
	 * Writes to temPhotoDir/bitName, replacing any existing file. The result is FLAG_FAILED when
	 * temPhotoDir is empty, when compress returns false, or when an IOException is caught.
	 */
	private int saveBitmap(Bitmap bitmap, String bitName) throws IOException {

		int rslt = FLAG_FAILED;

		if (!TextUtils.isEmpty(BaseApp.temPhotoDir)) {

			String fileName = BaseApp.temPhotoDir + "/" + bitName;

			File file = new File(fileName);
			if (file.exists()) {
				file.delete();
			}

			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
					out.flush();
					out.close();
					rslt = FLAG_SUCCESS;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return rslt;

	}

	/**
	 * An existing file is deleted first, so success always means a new empty file. The result is
	 * null for a path ending in a separator, when the parent directories can't be made, or when
	 * createNewFile fails.
	 */
	public static File CreateFile(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			BaseApp.mlog(TAG, "The file [ " + filePath + " ] has already exists");
			file.delete();
		}
		if (filePath.endsWith(File.separator)) {
			BaseApp.mlog(TAG, "The file [ " + filePath + " ] can not be a directory");
			return null;
		}
		if (!file.getParentFile().exists()) {
			BaseApp.mlog(TAG, "creating parent directory...");
			if (!file.getParentFile().mkdirs()) {
				BaseApp.mlog(TAG, "created parent directory failed.");
				return null;
			}
		}
		try {
			if (file.createNewFile()) {
				BaseApp.mlog(TAG, "create file [ " + filePath + " ] success");
			} else {
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			BaseApp.mlog(TAG, "create file [ " + filePath + " ] failed");
			return null;
		}
		return file;
	}

	/**
	 * Returns FLAG_EXISTS for any existing path, even a plain file, without checking whether it is
	 * a directory.
	 */
	public static int createDir(String dirPath) {
		File dir = new File(dirPath);

		if (dir.exists()) {
			BaseApp.mlog(TAG, "The directory [ " + dirPath + " ] has already exists");
			return FLAG_EXISTS;
		}

		// The appended separator only changes the log text, because dir was already built from the
		// original path.
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}

		if (dir.mkdirs()) {
			BaseApp.mlog(TAG, "create directory [ " + dirPath + " ] success");
			return FLAG_SUCCESS;
		} else {
			BaseApp.mlog(TAG, "create directory [ " + dirPath + " ] failed");
			return FLAG_FAILED;
		}
	}

	/**
	 * Sums file lengths recursively. The common folder and any path whose listFiles gives null,
	 * such as a plain file, add 0.
	 */
	public static long GetFolderSize(java.io.File file) throws Exception {
		long size = 0;

		if(file.getPath().equals(BaseApp.cocosDir + "/common"))
		{
			//common文件夹下的res不计入存储空间，不删除，避免以后再下载
		}
		else
		{
			File[] fileList = file.listFiles();
			if(fileList == null)
			{
				return 0;
			}
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					size = size + GetFolderSize(fileList[i]);

				} else {
					size = size + fileList[i].length();

				}
			}
		}

		return size;
	}

	/**
	 * Values under 1 MiB are shown in KB and larger ones in M, with at most two decimals. For
	 * example, 1536 gives "1.5KB", and 1,500,000 / 1,048,576 ≈ 1.4305 gives "1.43M".
	 */
	public static String setFileSize(long filesize) {
		DecimalFormat df = new DecimalFormat("###.##");
		float f;
		if (filesize < 1024 * 1024) {
			f = ((float) filesize / 1024);
			return (df.format((new Float(f)).doubleValue()) + "KB");
		} else {
			f = ((float) filesize / (1024 * 1024));
			return (df.format((new Float(f)).doubleValue()) + "M");
		}
	}


	/* 删除对应路径下的文件或者文件夹 */
	public static boolean DelFolderFile(String path) throws IOException
	{
		//nothing to do when the path is empty or is "common"
		if(TextUtils.isEmpty(path) || path.equals(BaseApp.cocosDir + "/common"))
		{
			return true;
		}

		// Children are deleted first. A directory is removed only if it is empty afterwards, so a
		// parent holding the common folder survives. The method returns true in every case.
		File folder=new File(path);
		if(folder.isDirectory())
		{

			File[] contents = folder.listFiles();
			for(int i = 0;i<contents.length;i++)
			{
				DelFolderFile(contents[i].getAbsolutePath());

			}

		}
		if(!folder.isDirectory())
		{
			folder.delete();
		}
		else if(folder.listFiles().length==0)
		{
			folder.delete();
		}
		return true;
	}

	/**
	 * Appends to a file in the external storage root rather than overwriting it; failures are only
	 * printed.
	 */
	public static void WriteFileSdcardFile(String name , String data){
		try {
			File saveFile = new File(Environment.getExternalStorageDirectory(), name);
			BufferedWriter bw = new BufferedWriter(new FileWriter(saveFile, true));
			bw.write(data);
			bw.flush();
			bw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the whole file in 1024-byte chunks until read returns -1, then decodes the bytes as
	 * UTF-8. Any error makes the result "".
	 */
	public static String ReadFileSdcardFile(String fileAddress) throws IOException {
		String res = "";
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(fileAddress);
			int length = 1024;

			byte[] buffer = new byte[length];
			int readSize = 0;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			while ((readSize=fin.read(buffer)) >= 0) {
				bytes.write(buffer, 0, readSize);
			}
			res = EncodingUtils.getString(bytes.toByteArray(), "UTF-8");
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
			res = "";
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return res;
	}


	/**
	 * A read-only mount returns false; only MEDIA_MOUNTED counts.
	 */
	public static boolean isSdCardExist(){
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}
}
