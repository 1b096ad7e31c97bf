/*
 * Holds an int code and a data object with an order id and a request URL, both Strings stored
 * through plain getters and setters.
 */
package com.smart.woome.data;

public class TxnTokenData {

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

        private String orderId;
        /**
         * Kept as an unchecked String; nothing here validates its form.
         */
        private String requestUrl;

        public String getOrderId() {
            return orderId;
        }

        public String getRequestUrl() {
            return requestUrl;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setRequestUrl(String requestUrl) {
            this.requestUrl = requestUrl;
        }
    }
}
