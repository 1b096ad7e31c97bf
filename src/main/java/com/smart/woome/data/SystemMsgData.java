/*
 * Holds one summary message: an int code and a single data object, not a list, with content, time,
 * title and an unread count. The classes store values through plain getters and setters only.
 */
package com.smart.woome.data;

public class SystemMsgData {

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

        private String content;
        private String createTime;
        private String title;
        /**
         * An int, so an absent count reads as 0.
         */
        private int unreadMessageAmount;

        public String getContent() {
            return content;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getTitle() {
            return title;
        }

        public int getUnreadMessageAmount() {
            return unreadMessageAmount;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUnreadMessageAmount(int unreadMessageAmount) {
            this.unreadMessageAmount = unreadMessageAmount;
        }
    }
}
