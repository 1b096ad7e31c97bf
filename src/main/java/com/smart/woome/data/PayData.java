/*
 * Holds a numeric code and one entry with available talk time, a virtual currency balance and a
 * deduction value, all as Strings.
 */
package com.smart.woome.data;

public class PayData {

    private int code;
    private PaysData data;

    public int getCode() {
        return code;
    }

    public PaysData getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(PaysData data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so building one takes an existing PayData, as in pay.new
     * PaysData(), and each instance keeps a reference to that PayData.
     */
    public class PaysData {

        private String availableTalkTime;
        private String balanceOfVirtualCurrency;
        /**
         * A String, not a boolean, so callers must compare its text themselves.
         */
        private String isDeduction;

        public String getAvailableTalkTime() {
            return availableTalkTime;
        }

        public String getBalanceOfVirtualCurrency() {
            return balanceOfVirtualCurrency;
        }

        public String getIsDeduction() {
            return isDeduction;
        }

        public void setAvailableTalkTime(String availableTalkTime) {
            this.availableTalkTime = availableTalkTime;
        }

        public void setBalanceOfVirtualCurrency(String balanceOfVirtualCurrency) {
            this.balanceOfVirtualCurrency = balanceOfVirtualCurrency;
        }

        public void setIsDeduction(String isDeduction) {
            this.isDeduction = isDeduction;
        }
    }
}
