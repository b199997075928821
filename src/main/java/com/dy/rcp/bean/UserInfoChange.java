/*
 * Holds a nested response made of a message, an integer code and a data block; the data block
 * carries a role list, an integer orgId, an attribute list and a user record, and the user record
 * carries its own nested attribute groups. Every nested type is a non-static inner class, so each
 * instance keeps a reference to the instance that encloses it and, in Java code, has to be created
 * through one, as in response.new DataEntity(). The only logic beyond getters and setters is
 * UserEntity.isHelpTeacher, which scans the user's HELP entries for a ROLE type. All other members
 * store or return fields as given, with no checks and no copying of the lists passed in.
 */
package com.dy.rcp.bean;

import java.util.List;

public class UserInfoChange {

    /**
     * Until the setters run, msg and data stay null and code stays 0, so a code of 0 cannot by
     * itself tell an unset object from a response that really carried 0.
     */
    private String msg;
    private int code;
    private DataEntity data;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public class DataEntity {
        /**
         * Typed as List<?>, so callers can read elements only as Object and must cast them, and
         * nothing can be added except null.
         */
        private List<?> role;
        private UserEntity user;
        /**
         * A primitive int, so a missing value reads as 0 rather than null.
         */
        private int orgId;
        /**
         * Unlike UserEntity.attrs, this list has no element type, so its entries are not
         * AttrsEntity objects unless the code that fills it makes them so.
         */
        private List<?> attrs;

        public void setRole(List<?> role) {
            this.role = role;
        }

        public void setUser(UserEntity user) {
            this.user = user;
        }

        public void setOrgId(int orgId) {
            this.orgId = orgId;
        }

        public void setAttrs(List<?> attrs) {
            this.attrs = attrs;
        }

        public List<?> getRole() {
            return role;
        }

        public UserEntity getUser() {
            return user;
        }

        public int getOrgId() {
            return orgId;
        }

        public List<?> getAttrs() {
            return attrs;
        }

        /**
         * Each UserEntity is tied to the DataEntity instance it was created from, which is itself
         * tied to an outer response.
         */
        public class UserEntity {
            /**
             * The capitalised field name is matched by the accessor pair getBAttr and setBAttr,
             * which isHelpTeacher goes through rather than reading the field directly.
             */
            private BAttrEntity BAttr;
            private List<?> ext;
            private List<?> path;
            private String mattr;
            private String usr;
            private String _id;
            /**
             * time is kept as a String, while LTime below is a long, so the two hold their values
             * in different forms and neither is converted into the other here.
             */
            private String time;
            private int tid;
            private String status;
            private long LTime;
            /**
             * Typed with AttrsEntity, so entries can be read with their getters without casting,
             * unlike ext and path.
             */
            private List<AttrsEntity> attrs;

            /**
             * Returns true as soon as any HELP entry has a type equal to ROLE, and false when
             * BAttr is missing, HELP is missing, HELP is empty or no entry matches. For example,
             * entries with types STATUS then ROLE return true on the second pass of the loop,
             * while a single entry typed role in lower case returns false.
             */
            public boolean isHelpTeacher(){
                // Both null checks run before the list is touched, so a user without BAttr or
                // without HELP is reported as false instead of raising a NullPointerException.
                if (this.getBAttr() == null || this.getBAttr().getHELP() == null) {
                    return false;
                }
                List<BAttrEntity.Help> hp = this.getBAttr().getHELP();
                for (BAttrEntity.Help e : hp) {
                    // Calling equals on the constant keeps an entry whose type is null from
                    // throwing; the match is exact and case-sensitive.
                    if ("ROLE".equals(e.getType())) {
                        return true;
                    }
                }
                return false;
            }

            public void setExt(List<?> ext) {
                this.ext = ext;
            }

            public void setPath(List<?> path) {
                this.path = path;
            }

            public void setBAttr(BAttrEntity BAttr) {
                this.BAttr = BAttr;
            }

            public void setMattr(String mattr) {
                this.mattr = mattr;
            }

            public void setUsr(String usr) {
                this.usr = usr;
            }

            public void set_id(String _id) {
                this._id = _id;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public void setTid(int tid) {
                this.tid = tid;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public void setLTime(long LTime) {
                this.LTime = LTime;
            }

            /**
             * Stores the caller's list itself, so later changes the caller makes to that list show
             * up through getAttrs.
             */
            public void setAttrs(List<AttrsEntity> attrs) {
                this.attrs = attrs;
            }

            public List<?> getExt() {
                return ext;
            }

            public List<?> getPath() {
                return path;
            }

            public BAttrEntity getBAttr() {
                return BAttr;
            }

            public String getMattr() {
                return mattr;
            }

            public String getUsr() {
                return usr;
            }

            public String get_id() {
                return _id;
            }

            public String getTime() {
                return time;
            }

            public int getTid() {
                return tid;
            }

            public String getStatus() {
                return status;
            }

            public long getLTime() {
                return LTime;
            }

            public List<AttrsEntity> getAttrs() {
                return attrs;
            }

            /**
             * Groups two lists; HELP is the one that isHelpTeacher walks, and both stay null until
             * their setters are called.
             */
            public class BAttrEntity {
                private List<Help> HELP;
                private List<STOKENEntity> STOKEN;

                public List<Help> getHELP() {
                    return HELP;
                }

                public void setHELP(List<Help> HELP) {
                    this.HELP = HELP;
                }

                public void setSTOKEN(List<STOKENEntity> STOKEN) {
                    this.STOKEN = STOKEN;
                }

                public List<STOKENEntity> getSTOKEN() {
                    return STOKEN;
                }

                /**
                 * The three fields have no access modifier, so other classes in com.dy.rcp.bean
                 * can read and write them directly without going through these accessors.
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
                        // Quotes every field, printing null as 'null'; an entry with only type set
                        // to ROLE prints Help{status='null', type='ROLE', val='null'}.
                        return "Help{" +
                                "status='" + status + '\'' +
                                ", type='" + type + '\'' +
                                ", val='" + val + '\'' +
                                '}';
                    }
                }

                /**
                 * uid and grpNo are primitive ints and read as 0 when unset, while the String
                 * fields read as null.
                 */
                public class STOKENEntity {
                    private String val;
                    private int uid;
                    private String valT;
                    private String ns;
                    private int grpNo;
                    private String aName;
                    private String time;
                    private String type;
                    private String status;

                    public void setVal(String val) {
                        this.val = val;
                    }

                    public void setUid(int uid) {
                        this.uid = uid;
                    }

                    public void setValT(String valT) {
                        this.valT = valT;
                    }

                    public void setNs(String ns) {
                        this.ns = ns;
                    }

                    public void setGrpNo(int grpNo) {
                        this.grpNo = grpNo;
                    }

                    public void setAName(String aName) {
                        this.aName = aName;
                    }

                    public void setTime(String time) {
                        this.time = time;
                    }

                    public void setType(String type) {
                        this.type = type;
                    }

                    public void setStatus(String status) {
                        this.status = status;
                    }

                    public String getVal() {
                        return val;
                    }

                    public int getUid() {
                        return uid;
                    }

                    public String getValT() {
                        return valT;
                    }

                    public String getNs() {
                        return ns;
                    }

                    public int getGrpNo() {
                        return grpNo;
                    }

                    public String getAName() {
                        return aName;
                    }

                    public String getTime() {
                        return time;
                    }

                    public String getType() {
                        return type;
                    }

                    public String getStatus() {
                        return status;
                    }
                }
            }

            /**
             * Holds both string and numeric values side by side: s_val is a String and n_val an
             * int, and time is a long here, while UserEntity keeps its time as a String.
             */
            public class AttrsEntity {
                private String a_ta;
                private String a_name;
                private String val_t;
                private String s_val;
                private long time;
                private String a_key;
                /**
                 * uid, tid, oid, ver, gno and n_val are primitive ints that default to 0, so an
                 * unset value cannot be told apart from a real 0.
                 */
                private int uid;
                private String type;
                private String a_tb;
                private int n_val;
                private int tid;
                private int oid;
                private String status;
                private String ns;
                private int ver;
                private String a_tc;
                private String oname;
                private int gno;
                private String owner;

                /**
                 * The setters below follow no particular order, and each assigns its argument
                 * without validation.
                 */
                public void setA_tc(String a_tc) {
                    this.a_tc = a_tc;
                }

                public void setOwner(String owner) {
                    this.owner = owner;
                }

                public void setA_tb(String a_tb) {
                    this.a_tb = a_tb;
                }

                public void setA_key(String a_key) {
                    this.a_key = a_key;
                }

                public void setVer(int ver) {
                    this.ver = ver;
                }

                public void setNs(String ns) {
                    this.ns = ns;
                }

                public void setA_ta(String a_ta) {
                    this.a_ta = a_ta;
                }

                public void setGno(int gno) {
                    this.gno = gno;
                }

                public void setN_val(int n_val) {
                    this.n_val = n_val;
                }

                public void setOid(int oid) {
                    this.oid = oid;
                }

                public void setType(String type) {
                    this.type = type;
                }

                public void setTid(int tid) {
                    this.tid = tid;
                }

                public void setUid(int uid) {
                    this.uid = uid;
                }

                public void setS_val(String s_val) {
                    this.s_val = s_val;
                }

                public void setOname(String oname) {
                    this.oname = oname;
                }

                public void setVal_t(String val_t) {
                    this.val_t = val_t;
                }

                public void setTime(long time) {
                    this.time = time;
                }

                public void setA_name(String a_name) {
                    this.a_name = a_name;
                }

                public void setStatus(String status) {
                    this.status = status;
                }

                public String getA_tc() {
                    return a_tc;
                }

                public String getOwner() {
                    return owner;
                }

                public String getA_tb() {
                    return a_tb;
                }

                public String getA_key() {
                    return a_key;
                }

                public int getVer() {
                    return ver;
                }

                public String getNs() {
                    return ns;
                }

                public String getA_ta() {
                    return a_ta;
                }

                public int getGno() {
                    return gno;
                }

                public int getN_val() {
                    return n_val;
                }

                public int getOid() {
                    return oid;
                }

                public String getType() {
                    return type;
                }

                public int getTid() {
                    return tid;
                }

                public int getUid() {
                    return uid;
                }

                public String getS_val() {
                    return s_val;
                }

                public String getOname() {
                    return oname;
                }

                public String getVal_t() {
                    return val_t;
                }

                public long getTime() {
                    return time;
                }

                public String getA_name() {
                    return a_name;
                }

                public String getStatus() {
                    return status;
                }
            }
        }
    }
}
