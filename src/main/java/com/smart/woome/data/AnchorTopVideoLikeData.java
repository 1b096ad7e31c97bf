/*
 * Response envelope for like state: an int code plus a DataBean with two strings, whether the item
 * is already liked and how many likes it has.
 */
package com.smart.woome.data;

public class AnchorTopVideoLikeData {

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
         * Both values are strings. A caller toggling a like must parse likeAmount, for example
         * "12" to 12, before adding or subtracting and then store the result back as text.
         */
        private String alreadyLike;
        private String likeAmount;

        public String getAlreadyLike() {
            return alreadyLike;
        }

        public String getLikeAmount() {
            return likeAmount;
        }

        public void setAlreadyLike(String alreadyLike) {
            this.alreadyLike = alreadyLike;
        }

        public void setLikeAmount(String likeAmount) {
            this.likeAmount = likeAmount;
        }
    }
}
