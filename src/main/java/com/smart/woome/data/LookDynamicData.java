/*
 * Holds a numeric code and one page of dynamic posts, with page and total as ints. Each post entry
 * carries its text content, creation time, post and host ids, like and gift counts as strings,
 * already-liked and already-gifted values, and a list of attachment URLs. Only the post entry type
 * is Serializable, so a single post can be written with Java serialization on its own while the
 * page and outer objects cannot. Every member is a plain accessor with no checks.
 */
package com.smart.woome.data;

import java.io.Serializable;
import java.util.ArrayList;

public class LookDynamicData {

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
         * These are ints here, unlike the String page and total of FollowData and HistoryData, so
         * an unset value reads as 0 rather than null.
         */
        private int page;
        private int total;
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
         * Static nesting means no hidden reference to the enclosing page object. All fields are
         * Strings or an ArrayList of Strings, both serializable types, so the whole entry can be
         * serialized.
         */
        public static class ContentBean implements Serializable {
            /**
             * Changing this number makes previously serialized entries fail to load with
             * InvalidClassException.
             */
            private static final long serialVersionUID = 4616629467704646639L;

            private String alreadyGiveGift;
            private String alreadyLike;
            private String content;
            private String createTime;
            private String giftAmount;
            private String hostDynamicId;
            private String hostId;
            private String likeAmount;
            /**
             * Returned and stored by reference, so a caller editing the list from
             * getAttachmentUrlList changes this entry. It is null until set.
             */
            private ArrayList<String> attachmentUrlList;

            public String getAlreadyGiveGift() {
                return alreadyGiveGift;
            }

            public String getAlreadyLike() {
                return alreadyLike;
            }

            public ArrayList<String> getAttachmentUrlList() {
                return attachmentUrlList;
            }

            public String getContent() {
                return content;
            }

            public String getCreateTime() {
                return createTime;
            }

            public String getGiftAmount() {
                return giftAmount;
            }

            public String getHostDynamicId() {
                return hostDynamicId;
            }

            public String getHostId() {
                return hostId;
            }

            public String getLikeAmount() {
                return likeAmount;
            }

            public void setAlreadyGiveGift(String alreadyGiveGift) {
                this.alreadyGiveGift = alreadyGiveGift;
            }

            public void setAlreadyLike(String alreadyLike) {
                this.alreadyLike = alreadyLike;
            }


            public void setAttachmentUrlList(ArrayList<String> attachmentUrlList) {
                this.attachmentUrlList = attachmentUrlList;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public void setGiftAmount(String giftAmount) {
                this.giftAmount = giftAmount;
            }

            public void setHostDynamicId(String hostDynamicId) {
                this.hostDynamicId = hostDynamicId;
            }

            public void setHostId(String hostId) {
                this.hostId = hostId;
            }

            public void setLikeAmount(String likeAmount) {
                this.likeAmount = likeAmount;
            }
        }
    }
}
