/*
 * Holds a list of income entries: an int code, a data object wrapping a list, and per entry a
 * creation time, a description and an amount. Each field is stored through a plain getter and
 * setter with no checks.
 */
package com.smart.woome.data;

import java.util.ArrayList;

public class UserIncomeData {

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
         * Null until set; iterate only after a null check.
         */
        private ArrayList<ContentBean> content;

        public ArrayList<ContentBean> getContent() {
            return content;
        }

        public void setContent(ArrayList<ContentBean> content) {
            this.content = content;
        }

        public static class ContentBean {

            private String createTime;
            private String incomeDes;
            /**
             * The amount is a String, so sums need parsing first.
             */
            private String incomeVirtualCurrency;

            public String getCreateTime() {
                return createTime;
            }

            public String getIncomeDes() {
                return incomeDes;
            }

            public String getIncomeVirtualCurrency() {
                return incomeVirtualCurrency;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public void setIncomeDes(String incomeDes) {
                this.incomeDes = incomeDes;
            }

            public void setIncomeVirtualCurrency(String incomeVirtualCurrency) {
                this.incomeVirtualCurrency = incomeVirtualCurrency;
            }
        }
    }
}
