/*
 * Holds a numeric code and one page of message entries, with page and total as ints. Each entry
 * carries text content, a creation time, a gift picture URL, a gift animation URL and an int
 * message type. It only stores and returns these values, so any choice made on messageType belongs
 * to the caller.
 */
package com.smart.woome.data;

import java.util.ArrayList;

public class MessageDetailData {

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

        private int page;
        private int total;
        /**
         * Null until setContent runs. getContent hands back this same list, so a caller appending
         * to it changes this object.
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

        public static class ContentBean {

            private String content;
            private String createTime;
            private String giftAnimationUrl;
            private String giftUrl;
            /**
             * An int defaulting to 0 when unset, so a caller switching on it cannot tell an unset
             * type from an explicit 0.
             */
            private int messageType;

            public String getContent() {
                return content;
            }

            public String getCreateTime() {
                return createTime;
            }

            public String getGiftAnimationUrl() {
                return giftAnimationUrl;
            }

            public String getGiftUrl() {
                return giftUrl;
            }

            public int getMessageType() {
                return messageType;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public void setGiftAnimationUrl(String giftAnimationUrl) {
                this.giftAnimationUrl = giftAnimationUrl;
            }

            public void setGiftUrl(String giftUrl) {
                this.giftUrl = giftUrl;
            }

            public void setMessageType(int messageType) {
                this.messageType = messageType;
            }
        }
    }
}
