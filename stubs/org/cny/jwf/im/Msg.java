package org.cny.jwf.im;

import java.io.Serializable;
import java.util.Arrays;

/**
 * REPLACEMENT for the maker's jwf IM library (not served by any registry), written from its callers: one instant
 * message. i is its id (given by the server; "LOC-n" while only local), s the sender, r the receivers ("U-n" users,
 * "G-n" groups), a the conversation, t the type, c the content, status 8 sending / 16 sent / 32 failed, rate the
 * upload progress (0..1) and time the sending time in ms.
 */
public class Msg implements Serializable {
    private static final long serialVersionUID = 1L;

    public String i;
    public String s;
    public String[] r;
    public String a;
    public int t;
    public byte[] c;
    public int status;
    public float rate;
    public long time;

    public Msg() {
    }

    public Msg(String s, String r, int t, byte[] c, int status) {
        this(s, new String[] {r}, t, c, status);
    }

    public Msg(String s, String[] r, int t, byte[] c, int status) {
        this.s = s;
        this.r = r;
        this.t = t;
        this.c = c;
        this.status = status;
    }

    @Override
    public String toString() {
        return "Msg[i=" + i + ", s=" + s + ", r=" + Arrays.toString(r) + ", a=" + a + ", t=" + t + ", status=" + status
                + ", c=" + (c == null ? null : new String(c)) + "]";
    }
}
