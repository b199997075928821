package org.cny.awf.net.http.dlm;

import org.cny.awf.net.http.HResp;

/** REPLACEMENT for the maker's awf HTTP library, written from its callers: what a download reports, on the UI thread. */
public interface DlmCallback {
    /** Progress: speed in KB/s, rate from 0 to 1. */
    void onProcess(DlmC c, float speed, float rate) throws Exception;

    void onSuccess(DlmC c, HResp res) throws Exception;

    void onError(DlmC c, Throwable err) throws Exception;

    /** Called once the download is over, after onSuccess. */
    void onProcEnd(DlmC c, HResp res) throws Exception;

    /** A callback that threw. */
    void onExecErr(DlmC c, Throwable e);

    /** Does nothing on each event; subclasses pick the ones they need. */
    abstract class DlmBaseCallback implements DlmCallback {
        public void onProcess(DlmC c, float speed, float rate) {
        }

        public void onSuccess(DlmC c, HResp res) throws Exception {
        }

        public void onError(DlmC c, Throwable err) throws Exception {
        }

        public void onProcEnd(DlmC c, HResp res) throws Exception {
        }

        public void onExecErr(DlmC c, Throwable e) {
        }
    }
}
