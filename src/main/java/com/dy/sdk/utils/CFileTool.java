package com.dy.sdk.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;

import com.dy.sdk.download.CDownLoad;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.cny.awf.net.http.H;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers.
 */
public class CFileTool {

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /** Unpacks the zip into the folder dest, as P1's ZipUtil does, with the served zip4j. */
    public static void upZipFile(File zip, String dest) throws ZipException {
        new ZipFile(zip).extractAll(dest);
    }

    /** Where a downloaded file of this name goes: the app's external files (else its files) folder, "download". */
    public static String getKuxiaoExtraPath(String fileName) {
        File dir = H.CTX.getExternalFilesDir(null);
        dir = new File(dir != null ? dir : H.CTX.getFilesDir(), "download");
        dir.mkdirs();
        return new File(dir, fileName).getAbsolutePath();
    }

    /** A new file path in the folder folderName of the app's external pictures (else files) folder. */
    public static String getNewExternalLocalPath(Context context, String folderName, String suffix) {
        File dir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        dir = new File(dir != null ? dir : context.getFilesDir(), folderName);
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + suffix + ".jpg").getAbsolutePath();
    }

    /**
     * What a photo path is: 1 a resource ("res://name" of a drawable), 2 a local file, 3 a full URL, 4 a path on the
     * image server.
     */
    public static int getPathType(String path) {
        if (path.startsWith("res://")) {
            return 1;
        } else if (path.startsWith("/") || path.startsWith("file://")) {
            return 2;
        } else if (path.startsWith("http://") || path.startsWith("https://")) {
            return 3;
        }
        return 4;
    }

    /**
     * Copies a shown photo to savePath: a local file itself, a URL its copy in the HTTP cache (where the image was
     * loaded to). False when there is nothing to copy or the copy fails.
     */
    public static boolean savePhotoToLocal(Context context, String url, String savePath) {
        File from = getPathType(url) == 2 ? new File(url.replace("file://", "")) : H.cacheFile(context, url);
        if (from == null || !from.isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(savePath)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Opens the file in another app that views its type; a toast when there is none. */
    public static void openFile(Context context, String path, String title) {
        try {
            context.startActivity(CDownLoad.getFileIntent(new File(path)));
        } catch (ActivityNotFoundException e) {
            CToastUtil.toastShort(context, "没有可以打开" + title + "的应用");
        }
    }

    /** Writes text to the file at path, replacing it. */
    public static void saveTxtToFile(String text, String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The text of the file at path, or null. */
    public static String getTxtFileContent(String path) {
        return readFile(new File(path));
    }

    /** Adds text at the end of the file. */
    public static void writeFile(File file, String text) {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The text of the file, or null when it can't be read. */
    public static String readFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
    }
}
