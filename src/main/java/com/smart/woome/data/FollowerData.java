/*
 * Holds a numeric code and one page of follower entries, with page and total as strings. Each
 * content entry is limited to age, constellation, nickname and profile URL. It mirrors
 * FollowData's layout but with a smaller entry type, and every member just stores or returns a
 * field.
 */
package com.smart.woome.data;

import java.util.ArrayList;

public class FollowerData {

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
         * Null until setContent runs, so a caller looping over getContent() must guard against
         * null as well as an empty list.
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

        /**
         * Stores the caller's list reference directly, so later changes the caller makes to that
         * list show up here too.
         */
        public void setContent(ArrayList<ContentBean> content) {
            this.content = content;
        }

        public void setPage(String page) {
            this.page = page;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public static class ContentBean {

            private String age;
            private String constellation;
            private String nickname;
            private String profileUrl;

            public String getAge() {
                return age;
            }

            public String getConstellation() {
                return constellation;
            }

            public String getNickname() {
                return nickname;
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

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public void setProfileUrl(String profileUrl) {
                this.profileUrl = profileUrl;
            }
        }
    }
}
