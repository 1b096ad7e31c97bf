/*
 * Holds a sign-in status: an int code and one data object with a balance, a run length in days and
 * a flag for today. The classes only store values through getters and setters.
 */
package com.smart.woome.data;

public class SignData {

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

        private String balanceOfVirtualCurrency;
        /**
         * An int day count, 0 when never set.
         */
        private int continuousDay;
        /**
         * The today flag is a String, not a boolean, so callers compare its text.
         */
        private String isSignInToday;

        public String getBalanceOfVirtualCurrency() {
            return balanceOfVirtualCurrency;
        }

        public int getContinuousDay() {
            return continuousDay;
        }

        public String getIsSignInToday() {
            return isSignInToday;
        }

        public void setBalanceOfVirtualCurrency(String balanceOfVirtualCurrency) {
            this.balanceOfVirtualCurrency = balanceOfVirtualCurrency;
        }

        public void setContinuousDay(int continuousDay) {
            this.continuousDay = continuousDay;
        }

        public void setIsSignInToday(String isSignInToday) {
            this.isSignInToday = isSignInToday;
        }
    }
}
