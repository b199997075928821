/*
 * Holds one single-sign-on user record: a type id, nickname and status, a list of attribute
 * entries and an optional extended-attribute block. isHelpTeacher reads only that block, checking
 * whether any of its HELP entries has type ROLE.
 */
package com.dy.sso.bean;

import java.util.ArrayList;
import java.util.List;

public class SsoDataUsr
{
    public int          tid= 0;                         // 0:注册用户/1:临时账号/2:匿名用户
    public String       usr= "";                        // 昵称
    public String       status= "";                     // 状态 0=正常,1=停用
    /**
     * Starts as an empty list, so getAttrs returns null only after setAttrs(null) has been called.
     */
    private List<SsoDataUsrAttrs>   attrs= new ArrayList<SsoDataUsrAttrs>();
    /**
     * Stays null until setBAttr is called; isHelpTeacher treats a null block as having no HELP
     * entries.
     */
    private SsoDataUsrBAttrs   BAttr= null;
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

    /**
     * 是否帮忙老师（HELP 中存在 type=ROLE 的项）
     */
    public boolean isHelpTeacher()
    {
        // Both checks are needed because BAttr and its HELP list both default to null; if either
        // is missing, the result is false.
        if(this.getBAttr()!=null  &&  this.getBAttr().getHELP()!=null)
        {
            for(SsoDataUsrBAttrs.Help one: this.getBAttr().getHELP())
            {
                // The constant is on the left so that an entry whose type is null is skipped
                // instead of throwing. Only type is tested, so an entry with status "1" (stopped)
                // still makes the user count as a help teacher.
                if("ROLE".equals(one.getType()))
                {
                    return true;
                }
            }
        }
        return false;
    }

}
