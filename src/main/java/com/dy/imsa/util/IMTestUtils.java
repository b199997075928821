package com.dy.imsa.util;

import android.content.Context;

import com.dy.imsa.srv.ImDbI;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen's developer send buttons: shown only to the users named in users (none in this build), sending
 * the images imgs; test files go under the cache folder.
 */
public class IMTestUtils {
	public static final List<String> users = new ArrayList<String>();
	public static final List<Integer> imgs = new ArrayList<Integer>();

	public static File getDiskCacheDir(Context ctx, String name) {
		return new File(ctx.getCacheDir(), name);
	}

	/** Makes token the IM login's token. */
	public static void storeUsrToken(Context ctx, String token) {
		ImDbI.storeUsrToken_(ctx, token);
	}
}
