/*
 * Holds a loaded exam response: a status code and a DataBean with the main exam, related exams
 * keyed by id, the purchase record and per-package prices. After the fields are filled,
 * resetExamStatus sets each exam's bought flag from the purchase status. It then sets the main
 * exam's real price from packPay or from its common price. The nested Purchased and PackPayBean
 * types are also used by SearchExamBean, which applies the same rules to lists of exams.
 */
package com.dy.aikexue.csdk.bean;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

public class LoadExam implements Serializable {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        private ExamBean exam;
        private String uid;

        /**
         * Type values compared with ExamBean.getType(); only TYPE_PACKAGE changes how the real
         * price is looked up.
         */
        public static final String TYPE_EXAM="exam";
        public static final String TYPE_PACKAGE="package";

        /**
         * Purchase status that counts as bought; any other non-null status means not bought.
         */
        public static final String IS_BUY="NORMAL";

        /**
         * Exams keyed by id; when a purchase status exists, resetExamStatus gives each of them the
         * same bought flag as the main exam.
         */
        private Map<String, ExamBean> examInfo;
        private ExamPurchasedBean examPurchased;
        /**
         * Package prices keyed by exam id, read by setRelPrice for package-type exams.
         */
        private Map<String, PackPayBean> packPay;

        public ExamBean getExam() {
            return exam;
        }

        public void setExam(ExamBean exam) {
            this.exam = exam;
        }

        public Map<String, ExamBean> getExamInfo() {
            return examInfo;
        }

        public void setExamInfo(Map<String, ExamBean> examInfo) {
            this.examInfo = examInfo;
        }

        public ExamPurchasedBean getExamPurchased() {
            return examPurchased;
        }

        public void setExamPurchased(ExamPurchasedBean examPurchased) {
            this.examPurchased = examPurchased;
        }

        public Map<String, PackPayBean> getPackPay() {
            return packPay;
        }

        public void setPackPay(Map<String, PackPayBean> packPay) {
            this.packPay = packPay;
        }

        public Purchased getPurchased() {
            return purchased;
        }

        public void setPurchased(Purchased purchased) {
            this.purchased = purchased;
        }

        private Purchased purchased;

        public static class Purchased implements Serializable{
            /**
             * eid : exam id
             * status : NORMAL
             * <p>
             * NORMAL 已购买
             */
            private String eid;
            private String status;

            public void setEid(String eid) {
                this.eid = eid;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getEid() {
                return eid;
            }
            public String getStatus() {
                return status;
            }
        }
        public static class ExamPurchasedBean implements Serializable{
        }

        /**
         * Call after exam, purchased, examInfo and packPay are set, since it only reads them. With
         * status "NORMAL" the exam and every examInfo entry get isBuy true, and any other non-null
         * status gives false to all of them. With no purchase record or no status, only the main
         * exam is set to false and examInfo is left as it was. Nothing happens when exam is null.
         */
        public void resetExamStatus()
        {
            if(exam!=null)
            {
                String modelId = exam.get_id();
                if(purchased!=null && purchased.getStatus()!=null)
                {
                    boolean isBuy = purchased.getStatus().equals(IS_BUY);
                    exam.setIsBuy(isBuy);
                    if(examInfo!=null)
                    {
                        Collection<ExamBean> values = examInfo.values();
                        for(ExamBean bean:values)
                        bean.setIsBuy(isBuy);
                    }
                }else
                    exam.setIsBuy(false);

                setRelPrice(getExam());
            }
        }

        /**
         * For a package-type exam with a packPay map, the entry for its id decides the price:
         * packNeedPayCOmmon 12.5 gives a real price of 12.5. An id absent from the map falls back
         * to the exam's common price. Any other type uses the common price.
         */
        private void setRelPrice(ExamBean exam)
        {
            String id = exam.get_id();
            String type=exam.getType();

            float realPrice=0;
            if(type!=null&&type.equals(DataBean.TYPE_PACKAGE))
            {
                if(getPackPay()!=null)
                {
                    PackPayBean packPayBean = getPackPay().get(id);
                    if(packPayBean!=null)
                        realPrice = packPayBean.getPackNeedPayCOmmon();
                    else
                        realPrice = exam.getPriceCommon();
                }

            }else
            {
                realPrice = exam.getPriceCommon();
            }
            exam.setBuyRealPrice(realPrice);
        }

        public static class PackPayBean implements Serializable{
            /**
             * packNeedPay : 0
             * packNeedPayCOmmon : 0
             */

            private float packNeedPay;
            private float packNeedPayCOmmon;

            public float getPackNeedPay() {
                return packNeedPay;
            }

            public void setPackNeedPay(float packNeedPay) {
                this.packNeedPay = packNeedPay;
            }

            public float getPackNeedPayCOmmon() {
                return packNeedPayCOmmon;
            }

            public void setPackNeedPayCOmmon(float packNeedPayCOmmon) {
                this.packNeedPayCOmmon = packNeedPayCOmmon;
            }
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}
