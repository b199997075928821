/*
 * Request body for the mark-read call, holding the array of notice ids as given.
 */
package com.dy.aikexue.src.util.notice.bean;

public class MarkReadBodyBean {
    private String[] nids;

    public MarkReadBodyBean(String[] nids) {
        this.nids = nids;
    }

    public String[] getNids() {
        return nids;
    }

    public void setNids(String[] nids) {
        this.nids = nids;
    }
}
