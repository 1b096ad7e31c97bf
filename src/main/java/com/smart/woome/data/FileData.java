/*
 * Holds a numeric code and a single attachment entry made of an id string and a URL string, all
 * reached through plain getters and setters.
 */
package com.smart.woome.data;

public class FileData {

    private int code;
    /**
     * Stays null until setData is called, so a caller reading getData().getAttachmentUrl() must
     * check for null first.
     */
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
