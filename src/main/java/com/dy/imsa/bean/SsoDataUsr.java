/*
 * Single-sign-on user record whose one derived answer, isHelpTeacher, depends on the optional
 * BAttr block.
 */
package com.dy.imsa.bean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SsoDataUsr {
    public int tid;
    public String usr = "";
    public String status = "";
    /**
     * attrs starts as an empty list, but BAttr stays null until set, so callers of getBAttr must
     * check for null.
     */
    private List<SsoDataUsrAttrs> attrs = new ArrayList<>();
    private SsoDataUsrBAttrs BAttr = null;



    public SsoDataUsrBAttrs getBAttr() {
        return BAttr;
    }

    public void setBAttr(SsoDataUsrBAttrs BAttr) {
        this.BAttr = BAttr;
    }

    public List<SsoDataUsrAttrs> getAttrs() {
        return attrs;
    }

    public void setAttrs(List<SsoDataUsrAttrs> attrs) {
        this.attrs = attrs;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public String getUsr() {
        return usr;
    }

    public void setUsr(String usr) {
        this.usr = usr;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns true as soon as any HELP entry's type equals "ROLE". status and val are ignored. A
     * null BAttr, a null HELP list or an empty list all give false. The constant is placed first
     * in equals, so a null type is also just false.
     */
    public boolean isHelpTeacher(){
        if(this.getBAttr() != null && this.getBAttr().getHELP() != null) {
            for(SsoDataUsrBAttrs.Help help : this.getBAttr().getHELP()) {

                if("ROLE".equals(help.getType())) {
                    return true;
                }
            }

        }
        return false;
    }

    @Override
    public String toString() {
        return "SsoDataUsr{" +
                "tid=" + tid +
                ", usr='" + usr + '\'' +
                ", status='" + status + '\'' +
                ", attrs=" + attrs +
                ", BAttr=" + BAttr +
                '}';
    }
}
