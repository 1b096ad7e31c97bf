/*
 * Holds a numeric code and a single gift entry with a name, a price string, a picture URL and an
 * animation URL, but no gift id.
 */
package com.smart.woome.data;

public class GiftSimpleData {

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
     * Unlike GiftData.DataBean this type has no giftId and is not Serializable. It cannot be
     * passed where that type is expected or written with Java serialization.
     */
    public static class DataBean {

        private String giftAnimationUrl;
        private String giftName;
        /**
         * The price is a String, so arithmetic on it needs parsing first, and Integer.parseInt
         * rejects null or non-numeric text.
         */
        private String giftPriceOfVirtualCurrency;
        private String giftUrl;

        public String getGiftAnimationUrl() {
            return giftAnimationUrl;
        }

        public String getGiftName() {
            return giftName;
        }

        public String getGiftPriceOfVirtualCurrency() {
            return giftPriceOfVirtualCurrency;
        }

        public String getGiftUrl() {
            return giftUrl;
        }

        public void setGiftAnimationUrl(String giftAnimationUrl) {
            this.giftAnimationUrl = giftAnimationUrl;
        }

        public void setGiftName(String giftName) {
            this.giftName = giftName;
        }

        public void setGiftPriceOfVirtualCurrency(String giftPriceOfVirtualCurrency) {
            this.giftPriceOfVirtualCurrency = giftPriceOfVirtualCurrency;
        }

        public void setGiftUrl(String giftUrl) {
            this.giftUrl = giftUrl;
        }
    }
}
