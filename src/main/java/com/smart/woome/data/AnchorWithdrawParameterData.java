/*
 * Response envelope carrying the parameters a withdrawal calculation needs: an int code plus one
 * DataBean of rates and costs. Every parameter is a String, so a caller computing a payout must
 * parse each value to a number first and handle null for any value never set. The class only
 * stores the values; it performs no calculation.
 */
package com.smart.woome.data;

public class AnchorWithdrawParameterData {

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
     * Six independent string parameters. No range is enforced, so a rate of "0", a negative value
     * or non-numeric text is stored as given.
     */
    public static class DataBean {

        /**
         * Rates kept as text lose no precision until parsed. Parsing "0.1" with BigDecimal keeps
         * it exact, while double arithmetic can add rounding error.
         */
        private String paymentGatewayChannelCostGST;
        private String paymentGatewayChannelRate;
        private String shareRate;
        private String tdsForFinalPayout;
        private String tdsForPaymentGateway;
        /**
         * wcoinToInrRate is kept apart from shareRate, and neither is applied here.
         */
        private String wcoinToInrRate;

        public String getPaymentGatewayChannelCostGST() {
            return paymentGatewayChannelCostGST;
        }

        public String getPaymentGatewayChannelRate() {
            return paymentGatewayChannelRate;
        }

        public String getShareRate() {
            return shareRate;
        }

        public String getTdsForFinalPayout() {
            return tdsForFinalPayout;
        }

        public String getTdsForPaymentGateway() {
            return tdsForPaymentGateway;
        }

        public String getWcoinToInrRate() {
            return wcoinToInrRate;
        }

        public void setPaymentGatewayChannelCostGST(String paymentGatewayChannelCostGST) {
            this.paymentGatewayChannelCostGST = paymentGatewayChannelCostGST;
        }

        public void setPaymentGatewayChannelRate(String paymentGatewayChannelRate) {
            this.paymentGatewayChannelRate = paymentGatewayChannelRate;
        }

        public void setShareRate(String shareRate) {
            this.shareRate = shareRate;
        }

        public void setTdsForFinalPayout(String tdsForFinalPayout) {
            this.tdsForFinalPayout = tdsForFinalPayout;
        }

        public void setTdsForPaymentGateway(String tdsForPaymentGateway) {
            this.tdsForPaymentGateway = tdsForPaymentGateway;
        }

        public void setWcoinToInrRate(String wcoinToInrRate) {
            this.wcoinToInrRate = wcoinToInrRate;
        }
    }
}
