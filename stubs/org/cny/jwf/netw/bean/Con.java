package org.cny.jwf.netw.bean;

/**
 * REPLACEMENT for the maker's jwf IM library, written from its callers: what a connection is logged in as
 * (its token), and {@link Res}, the server's answer to a command.
 */
public class Con {
    public String token;

    @Override
    public String toString() {
        return "Con[token=" + token + "]";
    }

    /** The answer to a command: code 0 is success, else err tells why; res is the connection's login. */
    public static class Res {
        public int code;
        public String err;
        public Con res;

        @Override
        public String toString() {
            return "Res[code=" + code + ", err=" + err + ", res=" + res + "]";
        }
    }
}
