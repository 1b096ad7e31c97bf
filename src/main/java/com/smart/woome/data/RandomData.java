/*
 * Holds a numeric code and one host entry with a host id, nickname, price per minute and profile
 * URL, all as Strings.
 */
package com.smart.woome.data;

public class RandomData {

    private int code;
    /**
     * Null until setData is called, so getData().getHostId() throws NullPointerException if
     * nothing was set.
     */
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

        private String hostId;
        private String nickname;
        /**
         * Stored as a String. A caller computing a cost, for example for 3 minutes, must parse it
         * and multiply, guarding against null or non-numeric text.
         */
        private String pricePerMinute;
        private String profileUrl;

        public String getHostId() {
            return hostId;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPricePerMinute() {
            return pricePerMinute;
        }

        public String getProfileUrl() {
            return profileUrl;
        }

        public void setHostId(String hostId) {
            this.hostId = hostId;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setPricePerMinute(String pricePerMinute) {
            this.pricePerMinute = pricePerMinute;
        }

        public void setProfileUrl(String profileUrl) {
            this.profileUrl = profileUrl;
        }
    }
}
