package com.dy.sdk.utils.handler;

/**
 * A server reply {code, msg, data}: code 0 is success.
 */
public class HResult<T> {
    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
