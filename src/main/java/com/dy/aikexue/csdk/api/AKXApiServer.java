/*
 * Builds one shared AKXApi instance on first use. It parses the build-time domain table, picks the
 * entry named by host, registers each key/value pair of that entry as a global parameter on the
 * builder, and then creates the proxy. getDomain reads from the same picked entry.
 */
package com.dy.aikexue.csdk.api;

import com.aldeza.obs.retrofit.helper.ConstructionImpl;
import com.aldeza.obs.retrofit.itf.Construction;
import com.aldeza.util.GsonUtil;
import com.dy.aikexue.csdk.BuildConfig;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Api服務類
 *
 */
public class AKXApiServer {
    private static AKXApi mApi;

    /**
     * HostSwitch
     */
    public static String host = "dev";

    private static Map<String, String> mDomains = new HashMap<>();


    /**
     * The first caller builds mApi under the class lock. host must be set before this first call,
     * because later changes to host never rebuild the instance.
     */
    public static AKXApi api() {
        if (mApi == null)
            synchronized (AKXApiServer.class) {
                if (mApi == null) {
                    ConstructionImpl.Build build = new ConstructionImpl.Build();
                    addGlobalParams(build);
                    Construction construction = build.build();
                    mApi = construction.create(AKXApi.class);
                }
            }

        return mApi;
    }

    private static ConstructionImpl.Build addGlobalParams(ConstructionImpl.Build build) {
        Type type = new TypeToken<Map<String, Map<String, String>>>() {
        }.getType();
        Map<String, Map<String, String>> map = (Map<String, Map<String, String>>) GsonUtil.fromJson(BuildConfig.DOMAIN_DATA, type);

        if (map != null) {
            mDomains = map.get(host);
            if (mDomains != null) {
                Set<String> keys = mDomains.keySet();
                Iterator<String> iterator = keys.iterator();
                while (iterator.hasNext()) {
                    String domainKey = iterator.next();
                    String domainValue = mDomains.get(domainKey);

                    build.addGlobalParams(domainKey, domainValue);
                }
            }
        }
        return build;
    }

    public static String getDomain(String domainName) {
        // Returns null before the first api() call, since mDomains starts empty and is filled only
        // by addGlobalParams.
        return mDomains.get(domainName);
    }

}
