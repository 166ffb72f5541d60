/*
 * Data holder for one server reply, split into three nested value objects plus the server random
 * string. No field has a setter or constructor, so values can only be set reflectively, for
 * example by the Gson converter the Retrofit client uses, which matches reply keys to these field
 * names. Renaming a field breaks that match.
 */
package com.jalnefen.base_util.bean;

/**
 * 服务器返回的会话密钥、映射表、时间戳校验及（临时密钥开锁时的）跟随随机数，都是十六进制字符串
 */
public class SessionKeyMappingListData {
    private String serverRandomStr;
    private SessionKeyAndMappingListVO sessionKeyAndMappingListVO;
    private TimeStampVerifyVO timeStampVerifyVO;
    private SmcCryptVO smcCryptVO;

    public String getServerRandomStr() {
        return serverRandomStr;
    }

    public SessionKeyAndMappingListVO getSessionKeyAndMappingListVO() {
        return sessionKeyAndMappingListVO;
    }

    public TimeStampVerifyVO getTimeStampVerifyVO() {
        return timeStampVerifyVO;
    }

    public SmcCryptVO getSmcCryptVO() {
        return smcCryptVO;
    }

    /**
     * The session key and the mapping list arrive together in one object.
     */
    public static class SessionKeyAndMappingListVO {
        private String sessionKey;
        private String mappingList;

        public String getSessionKey() {
            return sessionKey;
        }

        public String getMappingList() {
            return mappingList;
        }
    }

    /**
     * The two time values the server uses for its timestamp check.
     */
    public static class TimeStampVerifyVO {
        private String utc;
        /**
         * The getter for this field is getuTime, with a lowercase u.
         */
        private String uTime;

        public String getUtc() {
            return utc;
        }

        public String getuTime() {
            return uTime;
        }
    }

    /**
     * May be missing from the reply, in which case the getter returns null.
     */
    public static class SmcCryptVO {
        private String followRandomStr;
        private String data;

        public String getFollowRandomStr() {
            return followRandomStr;
        }

        public String getData() {
            return data;
        }
    }
}
