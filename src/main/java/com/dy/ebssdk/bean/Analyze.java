/*
 * Holds one question's analysis text, its id and its correct answer as a JSON string, and turns
 * that string into plain lists of answer text with Gson. The answer is read as a list of lists of
 * objects whose content field holds the text. getCorrectAns keeps only the first entry of the
 * first inner list, while getBlankCorrentAns keeps the first entry of every inner list, one per
 * blank. Both methods parse the stored string again on every call.
 */
package com.dy.ebssdk.bean;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Analyze implements Serializable {
    private static final long serialVersionUID = 4250764405100594761L;
    private String            analyze;
    private String            answer;
    private int               id;

    /**
     * Returns an empty list for a null or empty answer or for an empty outer array; otherwise it
     * returns a single item, e.g. [[{"content":"B"},{"content":"C"}]] gives ["B"].
     */
    public List<String> getCorrectAns() {
        List<String> res;
        if(this.answer == null || "".equals(this.answer)) {
            res = new ArrayList<String>();
            return res;
        }
        Gson gson = new Gson();
        Log.i("AAAAA", this.answer);
        List<List<Ans>> list = gson.fromJson(this.answer, new TypeToken<List<List<Ans>>>() {
        }.getType());
        if(list.size() == 0) {
            res = new ArrayList<String>();
            return res;
        } else {
            // 只取第一个正确答案
            Ans ans = list.get(0).get(0);
            res = new ArrayList<String>();
            res.add(ans.content);
            return res;
        }
    }

    /**
     * 获取填空题答案（每个空对应一个答案）
     */
    public List<String> getBlankCorrentAns() {
        List<String> res;

        if(this.answer == null || "".equals(this.answer)) {
            res = new ArrayList<String>();
            return res;
        }
        Gson gson = new Gson();
        // For [[{"content":"x"}],[{"content":"y"},{"content":"z"}]] this loop yields ["x","y"], in
        // blank order, with any later alternatives in each inner list dropped.
        List<List<Ans>> list = gson.fromJson(this.answer, new TypeToken<List<List<Ans>>>() {
        }.getType());
        res = new ArrayList<String>();
        for(int i = 0; i < list.size(); i++) {
            res.add(list.get(i).get(0).content);
        }
        return res;
    }

    class Ans {
        public String content;
    }

    public String getAnalyze() {
        return this.analyze;
    }

    public void setAnalyze(String analyze) {
        this.analyze = analyze;
    }

    public String getAnswer() {
        return this.answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
