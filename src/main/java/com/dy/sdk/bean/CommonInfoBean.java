package com.dy.sdk.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The places of the search tags (dms loadSearchTags): level1 lists the top entry (the whole country) with its
 * provinces as tags; level2 maps a province to its cities, level3 maps "province@city" to its districts.
 */
public class CommonInfoBean implements Serializable {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private List<CityLevel> level1;
        private Map<String, CityLevel> level2;
        private Map<String, CityLevel> level3;

        public List<CityLevel> getLevel1() {
            return level1;
        }

        public Map<String, CityLevel> getLevel2() {
            return level2;
        }

        public Map<String, CityLevel> getLevel3() {
            return level3;
        }
    }

    /** One place: its name, its parent's key, and the names of the places under it. */
    public static class CityLevel implements Serializable {
        private String name;
        private String parent;
        private List<String> tags;

        public String getName() {
            return name;
        }

        public String getParent() {
            return parent;
        }

        public List<String> getTags() {
            return tags;
        }
    }
}
