/*
 * Exam package from the server, read through getters whose price values switch between two price
 * sets by the app-wide BaseApp.showExamPgRealPrice flag. Fields are package-private and filled by
 * reflection during parsing; size and examCount default to zero.
 */
package com.dy.aikexue.beans;

import com.dy.aikexue.BaseApp;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.cny.awf.net.http.cres.CRes;

public class ReturnExamBean extends CRes.BaseRes<ReturnExamBean> {
    String type;
    float favor;
    float favorCommon;
    float price;
    float priceCommon;
    String image;
    String desc;
    int size=0;
    int examCount=0;
    String _id;
    String title;
    String abbrTitle;
    int createTime;
    List<String> examIds;
    List<String> tags;
    float realPrice;
    VersionType version;
    String status;


    @Override
    public TypeToken<CRes<ReturnExamBean>> createToken() {
        return new TypeToken<CRes<ReturnExamBean>>() {
        };
    }

    @Override
    public TypeToken<CRes<List<ReturnExamBean>>> createTokenL() {
        return new TypeToken<CRes<List<ReturnExamBean>>>() {
        };
    }

    public String get_id() {
        return _id;
    }

    public int getCreateTime() {
        return createTime;
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }

    /**
     * With the flag false it returns price, otherwise priceCommon; getFavor and getRealPrice
     * switch on the same flag, so all three always come from one set.
     */
    public float getPrice() {
        if(!BaseApp.showExamPgRealPrice)
            return price;
        else
            return priceCommon;
    }

    /**
     * Price minus discount from the chosen set; e.g. flag false, price 9.9 and favor 2.0 give
     * about 7.9 after float rounding. The stored realPrice field is not read here.
     */
    public float getRealPrice() {
        if(!BaseApp.showExamPgRealPrice)
            return price-favor;
        else
            return priceCommon-favorCommon;
    }

    public int getSize() {
        return size;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getExamCount() {
        return examCount;
    }

    public List<String> getExamIds() {
        return examIds;
    }

    public float getFavor() {
        if(!BaseApp.showExamPgRealPrice)
            return favor;
        else
            return favorCommon;
    }

    public String getStatus() {
        return status;
    }

    public VersionType getVersion() {
        return version;
    }

    public String getAbbrTitle() {
        return abbrTitle;
    }
}
