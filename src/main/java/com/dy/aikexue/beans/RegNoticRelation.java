/*
 * Declares no fields, only the two type tokens, so a parsed instance carries nothing beyond what
 * its CRes base holds.
 */
package com.dy.aikexue.beans;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.cny.awf.net.http.cres.CRes;

public class RegNoticRelation extends CRes.BaseRes<RegNoticRelation> {

    @Override
    public TypeToken<CRes<RegNoticRelation>> createToken() {
        return new TypeToken<CRes<RegNoticRelation>>(){};
    }

    @Override
    public TypeToken<CRes<List<RegNoticRelation>>> createTokenL() {
        return new TypeToken<CRes<List<RegNoticRelation>>>(){};
    }
}
