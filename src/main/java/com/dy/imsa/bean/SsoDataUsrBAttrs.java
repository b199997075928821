/*
 * Holds the user's extra attribute blocks as two lists, HELP and STOKEN, with one inner element
 * class for each. There is no logic beyond accessors and toString. Both lists stay null until set,
 * and SsoDataUsr.isHelpTeacher checks for that before iterating.
 */
package com.dy.imsa.bean;

import java.util.List;

public class SsoDataUsrBAttrs {
    private List<Help> HELP; // 帮助老师角色
    private List<Stoken> STOKEN;

    public List<SsoDataUsrBAttrs.Help> getHELP() {
        return HELP;
    }

    public void setHELP(List<SsoDataUsrBAttrs.Help> HELP) {
        this.HELP = HELP;
    }

    public List<SsoDataUsrBAttrs.Stoken> getSTOKEN() {
        return STOKEN;
    }

    public void setSTOKEN(List<SsoDataUsrBAttrs.Stoken> STOKEN) {
        this.STOKEN = STOKEN;
    }

    @Override
    public String toString() {
        return "SsoDataUsrBAttrs{" +
                "HELP=" + HELP +
                ", STOKEN=" + STOKEN +
                '}';
    }

    /**
     * Stoken and Help are non-static inner classes. Creating one in code needs an enclosing
     * instance, written as attrs.new Stoken(), and each element keeps a hidden reference to that
     * outer object. Every Stoken field, including time, is a String kept as received with no
     * parsing or validation. The fields have package access, so classes in com.dy.imsa.bean can
     * read them without the getters.
     */
    public class Stoken {
        String aName;
        String grpNo;
        String ns;
        String status;
        String time;
        String type;
        String uild;
        String val;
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

    /**
     * type is the field SsoDataUsr.isHelpTeacher compares with "ROLE". status and val are stored
     * but never consulted by the shown code.
     */
    public class Help {
        String status;
        String type;
        String val;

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
}
