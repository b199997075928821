package org.cny.awf.util;

/** REPLACEMENT for the maker's awf library, written from its callers: a failure with the server's code. */
public class CodeException extends Exception {
    public final int code;

    public CodeException(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
