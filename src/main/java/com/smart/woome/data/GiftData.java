/*
 * Holds a numeric code and a list of gift entries. Each entry has an id, a name, a price in
 * virtual currency as a string, a picture URL and an animation URL. Only the entry type is
 * Serializable, so a single entry can be written with Java serialization while the outer GiftData
 * cannot.
 */
package com.smart.woome.data;

import java.io.Serializable;
import java.util.ArrayList;

public class GiftData {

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

    /**
     * Being static, this class keeps no hidden link to a GiftData instance, which is what lets it
     * be serialized on its own.
     */
    public static class DataBean implements Serializable {
        /**
         * Fixing this value keeps earlier serialized entries readable after recompiling. Changing
         * it makes reading them fail with InvalidClassException.
         */
        private static final long serialVersionUID = -5852551989338752815L;

        private String giftAnimationUrl;
        private String giftId;
        private String giftName;
        private String giftPriceOfVirtualCurrency;
        private String giftUrl;

        public String getGiftAnimationUrl() {
            return giftAnimationUrl;
        }

        public String getGiftId() {
            return giftId;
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

        public void setGiftId(String giftId) {
            this.giftId = giftId;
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
