/*
 * Holds an int code and a data object with a nickname and a picture link, both Strings behind
 * plain getters and setters.
 */
package com.smart.woome.data;

public class VideoUserData {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Null when never set; callers showing it should allow for that.
         */
        private String nickname;
        private String profileUrl;

        public String getNickname() {
            return nickname;
        }

        public String getProfileUrl() {
            return profileUrl;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setProfileUrl(String profileUrl) {
            this.profileUrl = profileUrl;
        }
    }
}
