/*
 * Holds two optional lists of extended user attributes: HELP entries (status, type, val) and
 * STOKEN entries, which are per-application account records with a validation token. Both lists
 * are null until their setters run, so readers must check for null. Help and Stoken are non-static
 * inner classes. Each instance therefore keeps a reference to its enclosing SsoDataUsrBAttrs and
 * must be created as outer.new Help() or outer.new Stoken().
 */
package com.dy.sso.bean;

import java.util.List;

public class SsoDataUsrBAttrs
{
    /** 帮忙老师 */
    private List<Help> HELP= null;
    /** 扩扩 */
    private List<Stoken> STOKEN= null;

    public List<Help> getHELP()
    {
        return HELP;
    }

    public void setHELP(List<Help> HELP)
    {
        this.HELP = HELP;
    }

    public List<Stoken> getSTOKEN()
    {
        return STOKEN;
    }

    public void setSTOKEN(List<Stoken> STOKEN)
    {
        this.STOKEN = STOKEN;
    }

    @Override
    public String toString() {
        // Each list is printed through List.toString, which calls the toString of Help or Stoken
        // on every element; a list that was never set prints as "null".
        return "SsoDataUsrBAttrs{" +
                "HELP=" + HELP +
                ", STOKEN=" + STOKEN +
                '}';
    }

    /**
     * One HELP entry. The type field decides how val is read: for example, type "ROLE" with val
     * "T_TEACHER" marks a teacher role. All fields are package-private strings with no defaults,
     * so any of them may be null.
     */
    public class Help
    {
        /** 状态  	0：正常
         1：停止使用*/
        String	status;
        /** 账号说明:当type=阶段标识 时，详见《ADC帮忙老师对接接口》
         当type=ROLE 时，HELP=角色标识
         当type=语言 时，HELP=语言
         当type=毕业学校 时，HELP=学校名 */
        String	type;
        /** 	角色标识:当type=角色标识，详见《ADC帮忙老师对接接口》
         当type=ROLE ，val=T_TEACHER,S_STUDENT,P_PARENT,RZ_CONSULTANT*/
        String	val;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getVal() {
            return val;
        }

        public void setVal(String val) {
            this.val = val;
        }

        @Override
        public String toString() {
            return "Help{" +
                    "status='" + status + '\'' +
                    ", type='" + type + '\'' +
                    ", val='" + val + '\'' +
                    '}';
        }
    }

    /**
     * One account record per application. Every field is a String, including ns and status, so
     * they must be compared with equals against "0" or "1" rather than as numbers. Because time
     * uses a fixed-width 14-digit form, comparing two such strings character by character gives
     * the same order as comparing the times they encode.
     */
    public class Stoken
    {
        /** 应用名 */
        String aName;
        /** 所在班级分组 */
        String grpNo;
        /** 所在命名空间   1=K12网校，0=思而学校 */
        String ns;
        /** 状态 	0：正常    1：停止使用 */
        String status;
        /** 上次登录时间	YYYYMMDDHHMMSS 形如 	20181224165542 */
        String time;
        /** 登录类型  用于标识登录方式，例如是 账密登录，还是 扫码登录 */
        String type;
        /** 用户唯一id */
        String uild;
        /** 帐号  扩扩云账号  扩扩云 用户登录名，一个用户不同应用拆分成多个账号 */
        String val;
        /** 扩扩云校验令牌  经过加密后的账号验证标识   验证方式详见《 扩扩账号校验（需优先校验）》 */
        String valT;

        public String getaName() {
            return aName;
        }

        public void setaName(String aName) {
            this.aName = aName;
        }

        public String getGrpNo() {
            return grpNo;
        }

        public void setGrpNo(String grpNo) {
            this.grpNo = grpNo;
        }

        public String getNs() {
            return ns;
        }

        public void setNs(String ns) {
            this.ns = ns;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUild() {
            return uild;
        }

        public void setUild(String uild) {
            this.uild = uild;
        }

        public String getVal() {
            return val;
        }

        public void setVal(String val) {
            this.val = val;
        }

        public String getValT() {
            return valT;
        }

        public void setValT(String valT) {
            this.valT = valT;
        }

        @Override
        public String toString() {
            // valT is the encrypted validation token, and it is included in full in this output.
            return "Stoken{" +
                    "aName='" + aName + '\'' +
                    ", grpNo='" + grpNo + '\'' +
                    ", ns='" + ns + '\'' +
                    ", status='" + status + '\'' +
                    ", time='" + time + '\'' +
                    ", type='" + type + '\'' +
                    ", uild='" + uild + '\'' +
                    ", val='" + val + '\'' +
                    ", valT='" + valT + '\'' +
                    '}';
        }
    }
}
