/*
 * Holds an int code and a data object with a channel name and a video token, both Strings stored
 * through plain getters and setters.
 */
package com.smart.woome.data;

public class VideoTokenData {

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
         * Kept as plain text; nothing here checks that it is set before use.
         */
        private String channelName;
        private String videoToken;

        public String getChannelName() {
            return channelName;
        }

        public String getVideoToken() {
            return videoToken;
        }

        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }

        public void setVideoToken(String videoToken) {
            this.videoToken = videoToken;
        }
    }
}
