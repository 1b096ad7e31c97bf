/*
 * Holds a numeric code and one page of history entries, with page and total as strings. Each
 * content entry carries a host id, creation time, online status and profile fields such as
 * nickname, age and profile URL. All members are plain accessors, so the object holds exactly what
 * was last set, with null for unset strings and zero for an unset code.
 */
package com.smart.woome.data;

import java.util.ArrayList;

public class HistoryData {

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

        private String page;
        private String total;
        /**
         * Returned by reference from getContent, so sorting or filtering that result reorders or
         * changes the list held here.
         */
        private ArrayList<ContentBean> content;

        public ArrayList<ContentBean> getContent() {
            return content;
        }

        public String getPage() {
            return page;
        }

        public String getTotal() {
            return total;
        }

        public void setContent(ArrayList<ContentBean> content) {
            this.content = content;
        }

        public void setPage(String page) {
            this.page = page;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        /**
         * Shares most fields with FollowData's entry but names its id hostId rather than userId
         * and adds createTime. Code copying between the two must map those fields by hand.
         */
        public static class ContentBean {

            private String age;
            private String constellation;
            /**
             * Kept as a String with no parsing, so any ordering by it compares characters, not
             * times.
             */
            private String createTime;
            private String hostId;
            private String nickname;
            private String onlineStatus;
            private String profileUrl;

            public String getAge() {
                return age;
            }

            public String getConstellation() {
                return constellation;
            }

            public String getCreateTime() {
                return createTime;
            }

            public String getHostId() {
                return hostId;
            }

            public String getNickname() {
                return nickname;
            }

            public String getOnlineStatus() {
                return onlineStatus;
            }

            public String getProfileUrl() {
                return profileUrl;
            }

            public void setAge(String age) {
                this.age = age;
            }

            public void setConstellation(String constellation) {
                this.constellation = constellation;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public void setHostId(String hostId) {
                this.hostId = hostId;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public void setOnlineStatus(String onlineStatus) {
                this.onlineStatus = onlineStatus;
            }

            public void setProfileUrl(String profileUrl) {
                this.profileUrl = profileUrl;
            }
        }
    }
}
