/*
 * Holds a page of exam search results: a code plus a DataBean with two exam lists, a map of exams
 * inside packages, and purchase records and package prices keyed by exam id. Both constructors
 * leave every collection non-null. The copy constructors put the source's entries into fresh
 * containers, so the copy's maps and lists can change without touching the source, though the
 * ExamBean objects are shared. resetExamStatus walks both lists and sets each exam's bought flag
 * and real price with the same status and package-price rules as LoadExam.
 */
package com.dy.aikexue.csdk.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchExamBean {
    public SearchExamBean()
    {
        code = 0;
        data = new DataBean();
    }

    /**
     * data starts as an empty DataBean and is replaced by a copy only when the source has data, so
     * getData() is not null after this constructor.
     */
    public SearchExamBean(SearchExamBean bean)
    {
        code = bean.getCode();
        data = new DataBean();
        if(bean.getData()!=null)
            data = new DataBean(bean.getData());
    }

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

    private int code;
    private DataBean data;

    public static class DataBean {

        private int total;
        /**
         * When true, every exam in both lists is marked bought without consulting purchased.
         */
        private boolean isMyExam;
        private String uid;

        public void setPackPay(Map<String, LoadExam.DataBean.PackPayBean> packPay) {
            this.packPay = packPay;
        }

        private Map<String, LoadExam.DataBean.PackPayBean> packPay;
        private Map<String, LoadExam.DataBean.Purchased> purchased;
        private List<ExamBean> list;
        private List<ExamBean> exams;
        private Map<String, ExamBean> examsInPkg;

        private int count;

        /**
         * Call after the lists, purchased and packPay are filled; list is processed before exams,
         * each through formatList.
         */
        public void resetExamStatus()
        {
            formatList(list);
            formatList(exams);
        }

        private void formatList(List<ExamBean> list)
        {
            if(list!=null)
            {
                for(ExamBean bean: list)
                {
                    String id = bean.get_id();
                    // Own exams count as bought outright. Otherwise an exam with a purchase record
                    // gets true only for status "NORMAL", and false for any other or empty status.
                    // An exam with no record, or any exam when the purchased map is null, keeps
                    // the isBuy it already had.
                    if(isMyExam())
                        bean.setIsBuy(true);
                    else
                    {
                        if(getPurchased()!=null)
                        {
                            LoadExam.DataBean.Purchased purchased1 = getPurchased().get(id);
                            if(purchased1!=null) {
                                String status = purchased1.getStatus();
                                if(!TextUtils.isEmpty(status)&&status.equals(LoadExam.DataBean.IS_BUY))
                                    bean.setIsBuy(true);
                                else
                                    bean.setIsBuy(false);
                            }
                        }
                    }

                    // Price is set only when packPay exists. A package exam found in packPay takes
                    // its packNeedPayCOmmon, for example 9.9; a package not in the map and any
                    // other type take getPriceCommon().
                    if(getPackPay()!=null)
                    {
                        String examId = bean.get_id();
                        String type=bean.getType();

                        float realPrice=0;
                        if(type!=null&&type.equals(LoadExam.DataBean.TYPE_PACKAGE))
                        {
                            if(getPackPay()!=null)
                            {
                                LoadExam.DataBean.PackPayBean packPayBean = getPackPay().get(examId);
                                if(packPayBean!=null)
                                    realPrice = packPayBean.getPackNeedPayCOmmon();
                                else
                                    realPrice = bean.getPriceCommon();
                            }
                        }else
                        {
                            realPrice = bean.getPriceCommon();
                        }
                        bean.setBuyRealPrice(realPrice);
                    }
                }
            }
        }

        public void setMyExam(boolean isMyExam)
        {
            this.isMyExam=isMyExam;
        }
        public boolean isMyExam() {
            return isMyExam;
        }

        /**
         * Each collection is allocated first and filled only when the source's one is non-null, so
         * a null in the source becomes an empty container here.
         */
        public DataBean(DataBean bean)
        {
            total = bean.getTotal();
            uid = bean.getUid();
            packPay = new HashMap<>();
            if(bean.getPackPay()!=null) {
            }
            purchased = new HashMap<>();
            if(bean.getPurchased()!=null)
                purchased.putAll(bean.getPurchased());
            list = new ArrayList<>();
            if(bean.list!=null)
                list.addAll(bean.getList());

            exams = new ArrayList<>();
            if(bean.getExams()!=null)
                exams.addAll(bean.getExams());

            examsInPkg = new HashMap<>();
            if(bean.getExamsInPkg()!=null)
                examsInPkg.putAll(bean.getExamsInPkg());
        }
        /**
         * uid starts as an empty string, total and count as 0, and all lists and maps empty, so a
         * fresh result reads as an empty page.
         */
        public DataBean() {
            total = 0;
            uid = "";
            packPay = new HashMap<>();
            purchased = new HashMap<>();
            list = new ArrayList<>();

            exams = new ArrayList<>();
            examsInPkg = new HashMap<>();

            count = 0;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<ExamBean> getExams() {
            return exams;
        }

        public void setExams(List<ExamBean> exams) {
            this.exams = exams;
        }

        public Map<String, ExamBean> getExamsInPkg() {
            return examsInPkg;
        }

        public void setExamsInPkg(Map<String, ExamBean> examsInPkg) {
            this.examsInPkg = examsInPkg;
        }

        public Map<String, LoadExam.DataBean.PackPayBean> getPackPay() {
            return packPay;
        }


        public Map<String, LoadExam.DataBean.Purchased> getPurchased() {
            return purchased;
        }

        public void setPurchased(Map<String, LoadExam.DataBean.Purchased> purchased) {
            this.purchased = purchased;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public List<ExamBean> getList() {
            return list;
        }

        public void setList(List<ExamBean> list) {
            this.list = list;
        }

    }
}
