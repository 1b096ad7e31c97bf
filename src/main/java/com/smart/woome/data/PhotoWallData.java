/*
 * Holds a numeric code and a list of photo wall entries, each with an attachment URL, an id and a
 * sort number.
 */
package com.smart.woome.data;

import java.util.ArrayList;

public class PhotoWallData {

    private int code;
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

        private String attachmentUrl;
        private String hostWaterfallId;
        /**
         * A String, unlike the int sortNumber in HomeBannerData. Sorting by it as text puts "10"
         * before "9", so parse it first for numeric order.
         */
        private String sortNumber;

        public String getAttachmentUrl() {
            return attachmentUrl;
        }

        public String getHostWaterfallId() {
            return hostWaterfallId;
        }

        public String getSortNumber() {
            return sortNumber;
        }

        public void setAttachmentUrl(String attachmentUrl) {
            this.attachmentUrl = attachmentUrl;
        }

        public void setHostWaterfallId(String hostWaterfallId) {
            this.hostWaterfallId = hostWaterfallId;
        }

        public void setSortNumber(String sortNumber) {
            this.sortNumber = sortNumber;
        }
    }
}
