/*
 * Sends three generated binary files through the running IM service to the first conversation in
 * the local database, and fails with IllegalStateException when the service is not running or no
 * conversation exists.
 */
package com.dy.imsa.srv;

import android.content.Context;

import org.apache.http.entity.ContentType;
import org.cny.awf.net.http.f.F;

import java.io.ByteArrayInputStream;
import java.util.List;

/** The IM demo screen's send test. */
public class ImSrvTest {
	/** Sends generated files as file messages to the latest conversation. */
	public static class SendFile {
		private final Context ctx;

		public SendFile(Context ctx) {
			this.ctx = ctx;
		}

		public void testMultiSendFile() throws Exception {
			if (ImSrv.SRV == null) {
				throw new IllegalStateException("IM service not running");
			}
			List<ImDbI.MsgG> gs = ImDbI.loadDb_(ctx).listMsgGs();
			if (gs.isEmpty()) {
				throw new IllegalStateException("no conversation");
			}
			for (int i = 1; i <= 3; i++) {
				// Sizes grow with i: 1024, 2048 and 3072 zero bytes, named test1.bin to test3.bin.
				byte[] data = new byte[i * 1024];
				ImSrv.SRV.doSms(gs.get(0).id_g, 3,
						F.create("file", "test" + i + ".bin", ContentType.DEFAULT_BINARY, true, new ByteArrayInputStream(data)));
			}
		}
	}
}
