/*
 * Holds a numeric code together with a list of attachment entries, each pairing an id string with
 * a URL string. Every member is a plain getter or setter with no checks.
 */
package com.smart.woome.data;

import java.util.ArrayList;

public class FileAllData {

    private int code;
    private ArrayList<DataBean> data;

    public int getCode() {
        return code;
    }

    /**
     * Returns the stored list itself, not a copy, and null until setData runs.
     */
    public ArrayList<DataBean> getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(ArrayList<DataBean> data) {
        this.data = data;
    }

    /**
     * Has the same two fields as FileData.DataBean but is a separate type, so one cannot be passed
     * where the other is expected.
     */
    public static class DataBean {

        private String attachmentInfoId;
        private String attachmentUrl;

        public String getAttachmentInfoId() {
            return attachmentInfoId;
        }

        public String getAttachmentUrl() {
            return attachmentUrl;
        }

        public void setAttachmentInfoId(String attachmentInfoId) {
            this.attachmentInfoId = attachmentInfoId;
        }

        public void setAttachmentUrl(String attachmentUrl) {
            this.attachmentUrl = attachmentUrl;
        }
    }
}
