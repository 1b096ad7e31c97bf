/*
 * Holds the text of a post and a list of attachment entries, each with an attachment id and a sort
 * number. Unlike the other classes here it has no code field.
 */
package com.smart.woome.data;

import java.util.ArrayList;

public class PostDynamicData {

    private String content;
    private ArrayList<HostDynamicDetailListBean> hostDynamicDetailList;

    public String getContent() {
        return content;
    }

    public ArrayList<HostDynamicDetailListBean> getHostDynamicDetailList() {
        return hostDynamicDetailList;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHostDynamicDetailList(ArrayList<HostDynamicDetailListBean> hostDynamicDetailList) {
        this.hostDynamicDetailList = hostDynamicDetailList;
    }

    /**
     * References attachments by id only, with no URL, and keeps sortNumber as a String, so numeric
     * ordering needs parsing.
     */
    public static class HostDynamicDetailListBean {

        private String attachmentId;
        private String sortNumber;

        public String getAttachmentId() {
            return attachmentId;
        }

        public String getSortNumber() {
            return sortNumber;
        }

        public void setAttachmentId(String attachmentId) {
            this.attachmentId = attachmentId;
        }

        public void setSortNumber(String sortNumber) {
            this.sortNumber = sortNumber;
        }
    }
}
