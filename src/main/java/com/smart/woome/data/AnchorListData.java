/*
 * Paged response listing hosts: an int code, then a DataBean with page and total counts plus a
 * list of ContentBean rows. Each row is a flat set of strings describing one host as a list item.
 * Unlike the profile type in this package, a row carries a single waterfallUrl rather than a list
 * of media entries. The getters return stored references, not copies.
 */
package com.smart.woome.data;

import java.util.ArrayList;

public class AnchorListData {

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
     * One page of results. page and total are ints here, so a missing value reads as 0 rather than
     * null.
     */
    public static class DataBean {

        private int page;
        /**
         * total is independent of content.size(). For example, total 57 with a 20-row page means
         * more pages remain; nothing here checks the two against each other.
         */
        private int total;
        /**
         * null until setContent runs. An empty page may hold null or an empty list.
         */
        private ArrayList<ContentBean> content;

        public ArrayList<ContentBean> getContent() {
            return content;
        }

        public int getPage() {
            return page;
        }

        public int getTotal() {
            return total;
        }

        public void setContent(ArrayList<ContentBean> content) {
            this.content = content;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        /**
         * One host row. All fields are strings with no checks, so flags and counts must be
         * compared or parsed by the caller.
         */
        public static class ContentBean {

            /**
             * alreadyBlack and alreadyFollow are text flags, not booleans. A missing value is
             * null, so check for null before calling equals on it.
             */
            private String alreadyBlack;
            private String alreadyFollow;
            /**
             * figureString is stored as given; no field here pairs it with a code.
             */
            private String figureString;
            private String followerAmount;
            private String hostId;
            private String nickname;
            private String onlineStatus;
            private String pricePerMinute;
            private String profileUrl;
            private String signature;
            /**
             * A single URL string, unlike the WaterData list carried by the profile response.
             */
            private String waterfallUrl;

            public String getAlreadyBlack() {
                return alreadyBlack;
            }

            public String getAlreadyFollow() {
                return alreadyFollow;
            }

            public String getFigureString() {
                return figureString;
            }

            public String getFollowerAmount() {
                return followerAmount;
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

            public String getPricePerMinute() {
                return pricePerMinute;
            }

            public String getProfileUrl() {
                return profileUrl;
            }

            public String getSignature() {
                return signature;
            }

            public String getWaterfallUrl() {
                return waterfallUrl;
            }

            public void setAlreadyBlack(String alreadyBlack) {
                this.alreadyBlack = alreadyBlack;
            }

            public void setAlreadyFollow(String alreadyFollow) {
                this.alreadyFollow = alreadyFollow;
            }

            public void setFigureString(String figureString) {
                this.figureString = figureString;
            }

            public void setFollowerAmount(String followerAmount) {
                this.followerAmount = followerAmount;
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

            public void setPricePerMinute(String pricePerMinute) {
                this.pricePerMinute = pricePerMinute;
            }

            public void setProfileUrl(String profileUrl) {
                this.profileUrl = profileUrl;
            }

            public void setSignature(String signature) {
                this.signature = signature;
            }

            public void setWaterfallUrl(String waterfallUrl) {
                this.waterfallUrl = waterfallUrl;
            }
        }
    }
}
