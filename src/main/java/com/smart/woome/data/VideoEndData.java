/*
 * Holds the summary of an ended call: an int code and an EndData object with the call amount, bill
 * id, duration, start and end times, gift total, per-minute price, and a nested object describing
 * the other user. All classes are plain storage with getters and setters; nothing here computes
 * one value from another, so the amount, duration and price are only as consistent as whatever
 * filled them. Unset fields stay null.
 */
package com.smart.woome.data;

public class VideoEndData {

    private int code;
    /**
     * Typed EndData rather than DataBean as in the other classes of this package; the field name
     * data is the same.
     */
    private EndData data;

    public int getCode() {
        return code;
    }

    public EndData getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(EndData data) {
        this.data = data;
    }

    public static class EndData {

        /**
         * Every money value here is text, so any arithmetic, such as checking amount against
         * duration and per-minute price, needs parsing first and must handle null.
         */
        private String callAmount;
        private String callBillId;
        /**
         * Stored as text as given; its unit and format are not checked here.
         */
        private String callDuration;
        private String callEndTime;
        private String callStartTime;
        private String giftTotalPrice;
        private String pricePerMinute;
        /**
         * May be null when no user part was set, so guard before reading nickname or picture.
         */
        private UserDetailBean userDetail;

        public String getCallAmount() {
            return callAmount;
        }

        public String getCallBillId() {
            return callBillId;
        }

        public String getCallDuration() {
            return callDuration;
        }

        public String getCallEndTime() {
            return callEndTime;
        }

        public String getCallStartTime() {
            return callStartTime;
        }

        public String getGiftTotalPrice() {
            return giftTotalPrice;
        }

        public String getPricePerMinute() {
            return pricePerMinute;
        }

        public UserDetailBean getUserDetail() {
            return userDetail;
        }

        public void setCallAmount(String callAmount) {
            this.callAmount = callAmount;
        }

        public void setCallBillId(String callBillId) {
            this.callBillId = callBillId;
        }

        public void setCallDuration(String callDuration) {
            this.callDuration = callDuration;
        }

        public void setCallEndTime(String callEndTime) {
            this.callEndTime = callEndTime;
        }

        public void setCallStartTime(String callStartTime) {
            this.callStartTime = callStartTime;
        }

        public void setGiftTotalPrice(String giftTotalPrice) {
            this.giftTotalPrice = giftTotalPrice;
        }

        public void setPricePerMinute(String pricePerMinute) {
            this.pricePerMinute = pricePerMinute;
        }

        public void setUserDetail(UserDetailBean userDetail) {
            this.userDetail = userDetail;
        }

        public static class UserDetailBean {

            /**
             * Age is a String, not a number, like every field of this nested class.
             */
            private String age;
            private String constellation;
            private String nickname;
            private String profileUrl;
            private String sex;

            public String getAge() {
                return age;
            }

            public String getConstellation() {
                return constellation;
            }

            public String getNickname() {
                return nickname;
            }

            public String getProfileUrl() {
                return profileUrl;
            }

            public String getSex() {
                return sex;
            }

            public void setAge(String age) {
                this.age = age;
            }

            public void setConstellation(String constellation) {
                this.constellation = constellation;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public void setProfileUrl(String profileUrl) {
                this.profileUrl = profileUrl;
            }

            public void setSex(String sex) {
                this.sex = sex;
            }
        }
    }
}
