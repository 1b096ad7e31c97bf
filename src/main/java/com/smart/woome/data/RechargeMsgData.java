/*
 * Holds a list of titled text messages: an int code, a data object wrapping a list, and one entry
 * per message with content, creation time and title. Every field is plain storage behind a getter
 * and setter.
 */
package com.smart.woome.data;

import java.util.ArrayList;

public class RechargeMsgData {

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
         * Null until set; callers must check it before walking the entries.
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
             * Message body as a String, distinct from the list of the same name in DataBean.
             */
            private String content;
            private String createTime;
            private String title;

            public String getContent() {
                return content;
            }

            public String getCreateTime() {
                return createTime;
            }

            public String getTitle() {
                return title;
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
        }
    }
}
