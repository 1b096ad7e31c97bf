/*
 * Response envelope for a single call's income record: an int code plus one DataBean. The DataBean
 * holds the call's begin and end times, duration, price and total as strings, along with a list of
 * per-gift lines. Except for giftTotalCost, every value is a string, so any date or number
 * arithmetic needs the caller to parse it first. The getters return the stored objects and list
 * themselves, not copies.
 */
package com.smart.woome.data;

import java.util.ArrayList;

public class AnchorIncomeDetailData {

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
     * Every field here is a String. totalIncome is not computed from hostPrice, duration or the
     * gift lines; it holds whatever value was set.
     */
    public static class DataBean {

        private String callBeginTime;
        private String callEndTime;
        /**
         * duration is stored as text separately from callBeginTime and callEndTime, so nothing
         * keeps the three consistent.
         */
        private String duration;
        private String hostPrice;
        /**
         * null until setHostIncomeGifts runs. A record with no gifts may therefore hold null or an
         * empty list, and callers should handle both.
         */
        private ArrayList<HostIncomeGiftsBean> hostIncomeGifts;
        private String totalIncome;

        public String getCallBeginTime() {
            return callBeginTime;
        }

        public String getCallEndTime() {
            return callEndTime;
        }

        public String getDuration() {
            return duration;
        }

        public ArrayList<HostIncomeGiftsBean> getHostIncomeGifts() {
            return hostIncomeGifts;
        }

        public String getHostPrice() {
            return hostPrice;
        }

        public String getTotalIncome() {
            return totalIncome;
        }

        public void setCallBeginTime(String callBeginTime) {
            this.callBeginTime = callBeginTime;
        }

        public void setCallEndTime(String callEndTime) {
            this.callEndTime = callEndTime;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public void setHostIncomeGifts(ArrayList<HostIncomeGiftsBean> hostIncomeGifts) {
            this.hostIncomeGifts = hostIncomeGifts;
        }

        public void setHostPrice(String hostPrice) {
            this.hostPrice = hostPrice;
        }

        public void setTotalIncome(String totalIncome) {
            this.totalIncome = totalIncome;
        }

        /**
         * One gift line: a count and an image URL as strings, with the total cost as an int.
         */
        public static class HostIncomeGiftsBean {

            private String giftNum;
            /**
             * An int, unlike giftNum. A missing total reads as 0, while a missing giftNum reads as
             * null.
             */
            private int giftTotalCost;
            private String giftUrl;

            public String getGiftNum() {
                return giftNum;
            }

            public int getGiftTotalCost() {
                return giftTotalCost;
            }

            public String getGiftUrl() {
                return giftUrl;
            }

            public void setGiftNum(String giftNum) {
                this.giftNum = giftNum;
            }

            public void setGiftTotalCost(int giftTotalCost) {
                this.giftTotalCost = giftTotalCost;
            }

            public void setGiftUrl(String giftUrl) {
                this.giftUrl = giftUrl;
            }
        }
    }
}
