/*
 * Holds titled text entries where the data field is itself the list, with no wrapping object
 * around it. Each entry has content, creation time and title behind plain getters and setters.
 */
package com.smart.woome.data;

import java.util.ArrayList;

public class SystemMsgDetailData {

    private int code;
    /**
     * Directly a list of entries, so callers iterate getData() itself, after checking it is not
     * null.
     */
    private ArrayList<DataBean> data;

    public int getCode() {
        return code;
    }

    public ArrayList<DataBean> getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(ArrayList<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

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
