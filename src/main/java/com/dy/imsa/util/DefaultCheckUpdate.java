/*
 * Fetches the newest version record from the rcp server. When its version number is above the
 * installed versionCode, it shows a two-button dialog whose download button opens the record's url
 * with whatever app handles it. Request errors are dropped, so a failed check shows nothing.
 */
package com.dy.imsa.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dy.imsa.view.CheckUpdateDialog;
import com.dy.sdk.utils.CConfigUtil;

import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

/**
 * Asks the rcp server for the newest app version (smap?key=version: {code, data: {version, name, url, desc}})
 * and, when it is above this app's version code, offers to download it.
 */
public class DefaultCheckUpdate {
	private final Context ctx;

	/**
	 * Instances come only from getInstance, each one new and holding ctx for the package lookup
	 * and the dialog.
	 */
	private DefaultCheckUpdate(Context ctx) {
		this.ctx = ctx;
	}

	public static DefaultCheckUpdate getInstance(Context ctx) {
		return new DefaultCheckUpdate(ctx);
	}

	public void checkKuxiaoUpdate() {
		H.doGet(CConfigUtil.getRCP() + "smap?key=version", Args.A("_hc_", "NO"), new HCallback.HCacheCallback() {
			@Override
			public void onSuccess(CBase c, HResp res, String body) throws Exception {
				JSONObject o = new JSONObject(body);
				JSONObject data = o.optJSONObject("data");
				int current = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
				// Example: installed versionCode 12 and data.version 13 offer the update. Version
				// 12, or a missing version read as 0, offers nothing, and so does any code other
				// than 0.
				if (o.optInt("code", -1) == 0 && data != null && data.optInt("version") > current) {
					offer(data.optString("name"), data.optString("desc"), data.optString("url"));
				}
			}

			@Override
			public void onError(CBase c, String cache, Throwable err) {
			}
		});
	}

	private void offer(String name, String desc, final String url) {
		final CheckUpdateDialog dialog = new CheckUpdateDialog(ctx);
		dialog.setTitle("发现新版本 " + name);
		dialog.setText(desc);
		dialog.setPositiveButton("下载", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		dialog.setNegativeButton("以后再说", dialog.getDefaultNegativeListener());
		dialog.show();
	}
}
