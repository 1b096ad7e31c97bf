/*
 * Response envelope pairing an int code with a list of gift entries, each an int amount and an
 * image URL string. data stays null until setData is called.
 */
package com.smart.woome.data;

import java.util.ArrayList;

public class AnchorGiftData {

    private int code;
    private ArrayList<DataBean> data;

    public int getCode() {
        return code;
    }

    public ArrayList<DataBean> getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(ArrayList<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * As an int, a missing amount reads as 0, while a missing giftUrl reads as null.
         */
        private int giftAmount;
        private String giftUrl;

        public int getGiftAmount() {
            return giftAmount;
        }

        public String getGiftUrl() {
            return giftUrl;
        }

        public void setGiftAmount(int giftAmount) {
            this.giftAmount = giftAmount;
        }

        public void setGiftUrl(String giftUrl) {
            this.giftUrl = giftUrl;
        }
    }
}
