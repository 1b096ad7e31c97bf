/*
 * Holds a list of message entries as nested beans: a top-level int code, a data object wrapping a
 * list, and one entry per message with its text, time, sender id, nickname, online status, picture
 * link and unread count. Fields are private with plain getters and setters and no logic, so
 * whatever fills them decides their content. Unset object fields stay null and the numbers stay 0.
 */
package com.smart.woome.data;

import java.util.ArrayList;

public class MessageListData {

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
         * Null until set; an absent list is not an empty one, so iterate only after a null check.
         */
        private ArrayList<ContentBean> content;

        public ArrayList<ContentBean> getContent() {
            return content;
        }

        public void setContent(ArrayList<ContentBean> content) {
            this.content = content;
        }

        public static class ContentBean {

            /**
             * A String, unlike the DataBean field of the same name one level up, which is the list
             * of these entries.
             */
            private String content;
            private String createTime;
            private String createUserId;
            private String nickname;
            /**
             * Kept as text rather than a boolean, so callers compare its string value themselves.
             */
            private String onlineStatus;
            private String profileUrl;
            /**
             * An int, so a missing count reads as 0 unread rather than null.
             */
            private int unReadMessageAmount;

            public String getContent() {
                return content;
            }

            public String getCreateTime() {
                return createTime;
            }

            public String getCreateUserId() {
                return createUserId;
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

            public int getUnReadMessageAmount() {
                return unReadMessageAmount;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public void setCreateUserId(String createUserId) {
                this.createUserId = createUserId;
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

            public void setUnReadMessageAmount(int unReadMessageAmount) {
                this.unReadMessageAmount = unReadMessageAmount;
            }
        }
    }
}
