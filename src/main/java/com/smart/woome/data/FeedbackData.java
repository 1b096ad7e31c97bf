/*
 * Outgoing feedback payload: one advice text and a list of detail entries, each holding only an
 * attachment id string. Both fields are null until set, and getAdviceFeedbackDetailList returns
 * the stored list itself.
 */
package com.smart.woome.data;

import java.util.ArrayList;

public class FeedbackData {

    private String advice;
    private ArrayList<AdviceFeedbackDetailListBean> adviceFeedbackDetailList;

    public String getAdvice() {
        return advice;
    }

    public ArrayList<AdviceFeedbackDetailListBean> getAdviceFeedbackDetailList() {
        return adviceFeedbackDetailList;
    }

    public void setAdvice(String advice) {
        this.advice = advice;
    }

    public void setAdviceFeedbackDetailList(ArrayList<AdviceFeedbackDetailListBean> adviceFeedbackDetailList) {
        this.adviceFeedbackDetailList = adviceFeedbackDetailList;
    }

    /**
     * Wraps a single attachmentId string, so a detail list with no attachments can be null or
     * empty depending on what was set.
     */
    public static class AdviceFeedbackDetailListBean {
        private String attachmentId;

        public String getAttachmentId() {
            return attachmentId;
        }

        public void setAttachmentId(String attachmentId) {
            this.attachmentId = attachmentId;
        }
    }
}
