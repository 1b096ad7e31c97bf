/*
 * Holds a list of income records as nested beans: a top-level int code, a data object, and inside
 * it a list of entries with time, type, order id, amount and user fields. Each class has only
 * private fields with plain getters and setters and the implicit no-argument constructor, so it
 * can be filled field by field. Fields never set stay null, and code stays 0.
 */
package com.smart.woome.data;

import java.util.ArrayList;

public class AnchorIncomeData {

    /**
     * Defaults to 0, so a 0 here cannot by itself show that the value was ever filled in.
     */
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
         * Null until set, which is not the same as empty; code that walks the records must check
         * for null before iterating.
         */
        private ArrayList<ContentBean> content;

        public ArrayList<ContentBean> getContent() {
            return content;
        }

        public void setContent(ArrayList<ContentBean> content) {
            this.content = content;
        }

        public static class ContentBean {

            private String incomeTime;
            private String incomeType;
            private String orderId;
            private String totalAmount;
            private String userName;
            private String userProfile;

            public String getIncomeTime() {
                return incomeTime;
            }

            public String getIncomeType() {
                return incomeType;
            }

            public String getOrderId() {
                return orderId;
            }

            /**
             * The amount is kept as text, so any sum or comparison has to parse it first and must
             * allow for null.
             */
            public String getTotalAmount() {
                return totalAmount;
            }

            public String getUserName() {
                return userName;
            }

            public String getUserProfile() {
                return userProfile;
            }

            public void setIncomeTime(String incomeTime) {
                this.incomeTime = incomeTime;
            }

            public void setIncomeType(String incomeType) {
                this.incomeType = incomeType;
            }

            public void setOrderId(String orderId) {
                this.orderId = orderId;
            }

            public void setTotalAmount(String totalAmount) {
                this.totalAmount = totalAmount;
            }

            public void setUserName(String userName) {
                this.userName = userName;
            }

            public void setUserProfile(String userProfile) {
                this.userProfile = userProfile;
            }
        }
    }
}
