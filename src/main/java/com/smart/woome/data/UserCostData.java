/*
 * Holds a list of spending records as nested beans: an int code, a data object wrapping a list,
 * and per record the call start and end, amount, time, type, a picture link and a title. Fields
 * are private with plain getters and setters and carry no logic. Unset fields stay null, and code
 * stays 0.
 */
package com.smart.woome.data;

import java.util.ArrayList;

public class UserCostData {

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
         * Null until set, which differs from empty; check before iterating.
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
             * Call start and end are stored as text, so any duration must be computed by parsing
             * both and may meet null for records that are not calls.
             */
            private String callBeginTime;
            private String callEndTime;
            /**
             * The amount is text as well; parse it before adding records up.
             */
            private String costAmount;
            private String costTime;
            private String costType;
            private String hostProfileUrl;
            private String titleName;

            public String getCallBeginTime() {
                return callBeginTime;
            }

            public String getCallEndTime() {
                return callEndTime;
            }

            public String getCostAmount() {
                return costAmount;
            }

            public String getCostTime() {
                return costTime;
            }

            public String getCostType() {
                return costType;
            }

            public String getHostProfileUrl() {
                return hostProfileUrl;
            }

            public String getTitleName() {
                return titleName;
            }

            public void setCallBeginTime(String callBeginTime) {
                this.callBeginTime = callBeginTime;
            }

            public void setCallEndTime(String callEndTime) {
                this.callEndTime = callEndTime;
            }

            public void setCostAmount(String costAmount) {
                this.costAmount = costAmount;
            }

            public void setCostTime(String costTime) {
                this.costTime = costTime;
            }

            public void setCostType(String costType) {
                this.costType = costType;
            }

            public void setHostProfileUrl(String hostProfileUrl) {
                this.hostProfileUrl = hostProfileUrl;
            }

            public void setTitleName(String titleName) {
                this.titleName = titleName;
            }
        }
    }
}
