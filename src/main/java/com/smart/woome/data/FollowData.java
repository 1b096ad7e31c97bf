/*
 * Holds a numeric code and one page of followed entries. The payload carries page and total as
 * strings plus a list of content entries, each with profile fields such as nickname, age, price
 * per minute and user id. Objects are filled through setters and read through getters, with no
 * validation or derived values anywhere. Every field is whatever the setter last stored, or null
 * or zero if never set.
 */
package com.smart.woome.data;

import java.util.ArrayList;

public class FollowData {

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
         * page and total are Strings here, whereas LookDynamicData and MessageDetailData keep them
         * as int. Turning them into numbers needs Integer.parseInt, which throws
         * NumberFormatException on null or non-numeric text.
         */
        private String page;
        private String total;
        private ArrayList<ContentBean> content;

        /**
         * Returns the stored list itself, not a copy, so adding or removing items through the
         * result changes this object.
         */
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
         * Carries userId, onlineStatus and pricePerMinute, which FollowerData's entry type lacks.
         * The two entry types are distinct and not interchangeable.
         */
        public static class ContentBean {

            private String age;
            private String constellation;
            private String nickname;
            private String onlineStatus;
            private String pricePerMinute;
            private String profileUrl;
            private String userId;

            public String getAge() {
                return age;
            }

            public String getConstellation() {
                return constellation;
            }

            public String getNickname() {
                return nickname;
            }

            public String getOnlineStatus() {
                return onlineStatus;
            }

            public String getPricePerMinute() {
                return pricePerMinute;
            }

            public String getProfileUrl() {
                return profileUrl;
            }

            public String getUserId() {
                return userId;
            }

            public void setAge(String age) {
                this.age = age;
            }

            public void setConstellation(String constellation) {
                this.constellation = constellation;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public void setOnlineStatus(String onlineStatus) {
                this.onlineStatus = onlineStatus;
            }

            public void setPricePerMinute(String pricePerMinute) {
                this.pricePerMinute = pricePerMinute;
            }

            public void setProfileUrl(String profileUrl) {
                this.profileUrl = profileUrl;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }
        }
    }
}
