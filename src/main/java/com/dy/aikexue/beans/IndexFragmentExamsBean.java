/*
 * Summary of one exam as held in the home payload's exam map, with prices as doubles rather than
 * the floats of ExamDetailBean; the token methods describe single and list CRes responses.
 */
package com.dy.aikexue.beans;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.cny.awf.net.http.cres.CRes;

public class IndexFragmentExamsBean extends CRes.BaseRes<IndexFragmentExamsBean> {

    public String _id;
    public String type;
    public String image;
    /**
     * Has no initializer, so favor reads as 0.0 when the JSON omits it.
     */
    public double favor;
    public double favorCommon;
    public double price;
    public double priceCommon;
    public int examCount;
    public int size;
    public String title;

    @Override
    public TypeToken<CRes<IndexFragmentExamsBean>> createToken() {
        return new TypeToken<CRes<IndexFragmentExamsBean>>(){};
    }

    @Override
    public TypeToken<CRes<List<IndexFragmentExamsBean>>> createTokenL() {
        return new TypeToken<CRes<List<IndexFragmentExamsBean>>>(){};
    }
}
