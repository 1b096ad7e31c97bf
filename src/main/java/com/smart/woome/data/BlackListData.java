/*
 * Paged response listing blocked hosts: an int code, then a DataBean with page, total and a list
 * of ContentBean rows. Unlike the other paged responses in this package, page and total are
 * Strings here, so missing values read as null rather than 0 and must be parsed before paging
 * arithmetic. Each row holds the blacklist record id and the host's basic profile strings. The
 * getters return the stored references.
 */
package com.smart.woome.data;

import java.util.ArrayList;

public class BlackListData {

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

    /**
     * For example, with total "45" and 20 rows per page, a caller must parse total to 45 to find
     * that three pages exist; nothing here does that.
     */
    public static class DataBean {

        /**
         * Strings, unlike the int page/total in AnchorListData and AnchorWithdrawData, so code
         * shared across these types cannot treat them alike.
         */
        private String page;
        private String total;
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
         * One blocked entry. blacklistRecordId and hostId are separate fields, so an operation on
         * the entry must choose which id it needs.
         */
        public static class ContentBean {
            private String age;
            /**
             * The record's own id, distinct from hostId; nothing here links or validates the two.
             */
            private String blacklistRecordId;
            private String constellation;
            private String hostId;
            private String nickname;
            private String onlineStatus;
            private String profileUrl;

            public String getAge() {
                return age;
            }

            public String getBlacklistRecordId() {
                return blacklistRecordId;
            }

            public String getConstellation() {
                return constellation;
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

            public void setBlacklistRecordId(String blacklistRecordId) {
                this.blacklistRecordId = blacklistRecordId;
            }

            public void setConstellation(String constellation) {
                this.constellation = constellation;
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
