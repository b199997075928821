/*
 * Home screen payload bundling page sections, exams keyed by id and featured entries. getTmpData
 * builds a placeholder whose section and featured ids all point at its single exam, so resolving
 * any of those ids through exams finds that entry. Each call logs at error level and returns a
 * fresh object.
 */
package com.dy.aikexue.beans;

import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.cny.awf.net.http.cres.CRes;

public class GetHomeBean extends CRes.BaseRes<GetHomeBean> {

    public List<HomePageBean> homePages;
    /**
     * Map key is the exam _id; sections in homePages and entries in homeForces refer to exams by
     * these keys in the placeholder data.
     */
    public Map<String,IndexFragmentExamsBean> exams;
    public List<HomeForcesBean> homeForces;
    @Override
    public TypeToken<CRes<GetHomeBean>> createToken() {
        return new TypeToken<CRes<GetHomeBean>>(){};
    }
    @Override
    public TypeToken<CRes<List<GetHomeBean>>> createTokenL() {
        return new TypeToken<CRes<List<GetHomeBean>>>(){};
    }
    //用作临时数据填充
    public static GetHomeBean getTmpData(){
        // Logged at error level on every call so placeholder use stands out in the log.
        Log.e("getTmpData","生成临时数据");
        GetHomeBean thiz = new GetHomeBean();
        Map<String,IndexFragmentExamsBean> tmpExams = new HashMap<>();
        thiz.exams = tmpExams;
        IndexFragmentExamsBean e1 = new IndexFragmentExamsBean();
        e1._id = "1";
        e1.price = 0.11;
        e1.priceCommon = 0.11;
        e1.size = 123;
        e1.title = "loading...";
        e1.type = "exam";
        // Stored under its own _id, "1", the only key every placeholder reference uses.
        tmpExams.put(e1._id,e1);

        List<HomeForcesBean> tmpHomeForcesBeen = new LinkedList<>();
        thiz.homeForces = tmpHomeForcesBeen;
        // Adds four separate but identical entries, each with id "1" and type exam.
        for (int i=0;i<4;i++) {
            HomeForcesBean fb1 = new HomeForcesBean();
            fb1._id = "1";
            fb1.type = "exam";
            tmpHomeForcesBeen.add(fb1);

        }

        List<HomePageBean> tmpHomePageBeen = new LinkedList<>();
        thiz.homePages = tmpHomePageBeen;
        HomePageBean pb1 = new HomePageBean();
        pb1._id = "1";
        pb1.name = "最新实验";
        // Two ids, both pointing at the single placeholder exam.
        pb1.examIds = new String[]{"1","1"};
        tmpHomePageBeen.add(pb1);



        return thiz;
    }
}
