package com.dy.sdk.bean;

import java.util.List;

/**
 * The OSS access the file server hands out (getUploadRole, getVideoSTS): temporary STS credentials, and either where
 * to upload (endpoint, bucket, the new files' ids and object keys) or where a file lies (infoes).
 */
public class Credentials {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private CredentialsBean credentials;
        private String endpoint;
        private String bucket;
        private List<String> fids;
        private List<String> videoKey;
        private Infoes infoes;

        public CredentialsBean getCredentials() {
            return credentials;
        }

        public String getEndpoint() {
            return endpoint;
        }

        public String getBucket() {
            return bucket;
        }

        public List<String> getFids() {
            return fids;
        }

        public List<String> getVideoKey() {
            return videoKey;
        }

        public Infoes getInfoes() {
            return infoes;
        }

        public static class CredentialsBean {
            private String accessKeyId;
            private String accessKeySecret;
            private String securityToken;

            public String getAccessKeyId() {
                return accessKeyId;
            }

            public String getAccessKeySecret() {
                return accessKeySecret;
            }

            public String getSecurityToken() {
                return securityToken;
            }
        }

        /** Where a stored file lies: protocol ("http://"), location and domain of the endpoint, bucket, object. */
        public static class Infoes {
            private String protocol;
            private String locatin;
            private String domain;
            private String bucket;
            private String object;

            public String getProtocol() {
                return protocol;
            }

            public String getLocatin() {
                return locatin;
            }

            public String getDomain() {
                return domain;
            }

            public String getBucket() {
                return bucket;
            }

            public String getObject() {
                return object;
            }
        }
    }
}
