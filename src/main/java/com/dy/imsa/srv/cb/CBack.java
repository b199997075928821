package com.dy.imsa.srv.cb;

/** The end of an IM task: its result, or the failure (then data is null). */
public interface CBack<T> {
	void done(T data, Exception err);
}
