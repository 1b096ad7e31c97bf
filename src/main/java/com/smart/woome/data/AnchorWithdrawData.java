/*
 * Paged response listing withdrawal records: an int code, then a DataBean with int page and total
 * plus a list of ContentBean records. Each record carries its id, creation time, status and two
 * amounts, all as strings. The getters return the stored list, so callers share it.
 */
package com.smart.woome.data;

import java.util.ArrayList;

public class AnchorWithdrawData {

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

    /**
     * page and total are ints, so missing values read as 0. total is not checked against
     * content.size().
     */
    public static class DataBean {

        private int page;
        private int total;
        private ArrayList<ContentBean> content;

        public ArrayList<ContentBean> getContent() {
            return content;
        }

        public int getPage() {
            return page;
        }

        public int getTotal() {
            return total;
        }

        public void setContent(ArrayList<ContentBean> content) {
            this.content = content;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        /**
         * One withdrawal record. withdrawStatus is free text, so a caller matching on it must use
         * the exact strings that were set.
         */
        public static class ContentBean {

            private String createTime;
            /**
             * withdrawMoney and withdrawVirtualCurrency are two separate strings, and neither is
             * computed from the other here. Parse both before any arithmetic.
             */
            private String withdrawMoney;
            private String withdrawRecordId;
            private String withdrawStatus;
            private String withdrawVirtualCurrency;

            public String getCreateTime() {
                return createTime;
            }

            public String getWithdrawMoney() {
                return withdrawMoney;
            }

            public String getWithdrawRecordId() {
                return withdrawRecordId;
            }

            public String getWithdrawStatus() {
                return withdrawStatus;
            }

            public String getWithdrawVirtualCurrency() {
                return withdrawVirtualCurrency;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public void setWithdrawMoney(String withdrawMoney) {
                this.withdrawMoney = withdrawMoney;
            }

            public void setWithdrawRecordId(String withdrawRecordId) {
                this.withdrawRecordId = withdrawRecordId;
            }

            public void setWithdrawStatus(String withdrawStatus) {
                this.withdrawStatus = withdrawStatus;
            }

            public void setWithdrawVirtualCurrency(String withdrawVirtualCurrency) {
                this.withdrawVirtualCurrency = withdrawVirtualCurrency;
            }
        }
    }
}
