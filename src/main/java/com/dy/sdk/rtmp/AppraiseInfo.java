package com.dy.sdk.rtmp;

import java.util.List;

/**
 * The user's appraisals of a live course: each with its id, its score (vote) and its texts.
 */
public class AppraiseInfo {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<AppraiseApps> apps;

        public List<AppraiseApps> getApps() {
            return apps;
        }
    }

    public static class AppraiseApps {
        String id;
        Scores scores;
        List<AppraiseContent> contents;
    }

    public static class Scores {
        int vote;
    }

    public static class AppraiseContent {
        String cid;
        String text;
        String uid;
    }
}
