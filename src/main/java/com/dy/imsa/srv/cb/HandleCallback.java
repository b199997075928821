package com.dy.imsa.srv.cb;

/** The end of an IM task: code 0 with its result, or another code with what went wrong. Runs on the IM thread. */
public interface HandleCallback {
	void done(int code, Object args);
}
