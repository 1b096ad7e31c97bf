/*
 * Response envelope for the signed-in host's own account: an int code plus one DataBean of profile
 * and balance fields. Every DataBean field is a String, including the balance, withdrawal amount,
 * counts and birth time. Callers therefore parse values before any arithmetic and check for null
 * where a field was never set. The getters return the stored objects.
 */
package com.smart.woome.data;

public class AnchorUserData {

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
     * Plain holder with one getter and one setter per field and no checks or derived values. age
     * is stored separately from birthTime, so nothing keeps the two in step.
     */
    public static class DataBean {

        private String age;
        /**
         * Text, not a number. Parse it before comparing it with a withdrawal amount, because as
         * text "100" sorts before "9".
         */
        private String balanceOfVirtualCurrency;
        private String birthTime;
        private String constellation;
        /**
         * figure and figureString are two separate strings, and neither is derived from the other.
         */
        private String figure;
        private String figureString;
        private String followerAmount;
        private String giftAmount;
        /**
         * The accessor pair is getIsHasBroker/setIsHasBroker, so bean-style mapping sees a
         * property named "isHasBroker", not "hasBroker". Renaming the field changes that property
         * name.
         */
        private String isHasBroker;
        private String nickname;
        private String onlineStatus;
        private String pricePerMinute;
        private String profileUrl;
        private String sex;
        private String signature;
        private String voiceAttachmentUrl;
        /**
         * withdrawingMoney is kept apart from balanceOfVirtualCurrency; nothing here subtracts one
         * from the other.
         */
        private String withdrawingMoney;

        public String getAge() {
            return age;
        }

        public String getBalanceOfVirtualCurrency() {
            return balanceOfVirtualCurrency;
        }

        public String getBirthTime() {
            return birthTime;
        }

        public String getConstellation() {
            return constellation;
        }

        public String getFigure() {
            return figure;
        }

        public String getFigureString() {
            return figureString;
        }

        public String getFollowerAmount() {
            return followerAmount;
        }

        public String getGiftAmount() {
            return giftAmount;
        }

        public String getIsHasBroker() {
            return isHasBroker;
        }

        public String getNickname() {
            return nickname;
        }

        public String getOnlineStatus() {
            return onlineStatus;
        }

        public String getPricePerMinute() {
            return pricePerMinute;
        }

        public String getProfileUrl() {
            return profileUrl;
        }

        public String getSex() {
            return sex;
        }

        public String getSignature() {
            return signature;
        }

        public String getVoiceAttachmentUrl() {
            return voiceAttachmentUrl;
        }

        public String getWithdrawingMoney() {
            return withdrawingMoney;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public void setBalanceOfVirtualCurrency(String balanceOfVirtualCurrency) {
            this.balanceOfVirtualCurrency = balanceOfVirtualCurrency;
        }

        public void setBirthTime(String birthTime) {
            this.birthTime = birthTime;
        }

        public void setConstellation(String constellation) {
            this.constellation = constellation;
        }

        public void setFigure(String figure) {
            this.figure = figure;
        }

        public void setFigureString(String figureString) {
            this.figureString = figureString;
        }

        public void setFollowerAmount(String followerAmount) {
            this.followerAmount = followerAmount;
        }

        public void setGiftAmount(String giftAmount) {
            this.giftAmount = giftAmount;
        }

        public void setIsHasBroker(String isHasBroker) {
            this.isHasBroker = isHasBroker;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setOnlineStatus(String onlineStatus) {
            this.onlineStatus = onlineStatus;
        }

        public void setPricePerMinute(String pricePerMinute) {
            this.pricePerMinute = pricePerMinute;
        }

        public void setProfileUrl(String profileUrl) {
            this.profileUrl = profileUrl;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public void setVoiceAttachmentUrl(String voiceAttachmentUrl) {
            this.voiceAttachmentUrl = voiceAttachmentUrl;
        }

        public void setWithdrawingMoney(String withdrawingMoney) {
            this.withdrawingMoney = withdrawingMoney;
        }
    }
}
