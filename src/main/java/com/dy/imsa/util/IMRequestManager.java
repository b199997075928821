/*
 * Runs at most one download per message id. A message already in queue is ignored, so a second
 * request does not start a second download. The shared instance keeps the application context. The
 * queue entry is removed on success or error, so the download can be requested again.
 */
package com.dy.imsa.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dy.imsa.srv.ImDbI;

import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.dlm.DlmC;
import org.cny.awf.net.http.dlm.DlmCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The downloads of received file messages: each goes to IMFileUtils' download folder, its progress and end are
 * broadcast (im_download_process_action, im_download_result_action, extra im_download_data: the message).
 */
public class IMRequestManager {
	private static IMRequestManager instance;
	private final Context ctx;
	/**
	 * Maps message id (MsgG.i) to the message whose download is running.
	 */
	private final Map<String, ImDbI.MsgG> queue = new ConcurrentHashMap<String, ImDbI.MsgG>();

	private IMRequestManager(Context ctx) {
		this.ctx = ctx.getApplicationContext();
	}

	public static synchronized IMRequestManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new IMRequestManager(ctx);
		}
		return instance;
	}

	public boolean isExistDownloadQueue(String i) {
		return i != null && queue.containsKey(i);
	}

	/** Downloads the file of the message msg from url. */
	public void addDownloadToQueue(final ImDbI.MsgG msg, String url) {
		if (msg == null || url == null || isExistDownloadQueue(msg.i)) {
			return;
		}
		queue.put(msg.i, msg);
		H.doGet(msg.i, url, IMFileUtils.getDownloadFile(ctx, url).getPath(), new DlmCallback.DlmBaseCallback() {
			@Override
			public void onProcess(DlmC c, float speed, float rate) {
				// The message object carries the progress: rate is written onto it before each
				// broadcast, so receivers read msg.rate.
				msg.rate = rate;
				send("im_download_process_action", msg);
			}

			@Override
			public void onSuccess(DlmC c, HResp res) {
				queue.remove(msg.i);
				send("im_download_result_action", msg);
			}

			@Override
			public void onError(DlmC c, Throwable err) {
				queue.remove(msg.i);
				// An error sends the same result action as success, so the message leaves the
				// queue and its download can be started again.
				send("im_download_result_action", msg);
			}
		});
	}

	private void send(String action, ImDbI.MsgG msg) {
		Intent it = new Intent(action);
		it.putExtra("im_download_data", msg);
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(it);
	}
}
