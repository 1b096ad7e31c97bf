/*
 * Holds a numeric code and one user profile entry: age, birth time, sex, constellation, nickname,
 * profile URL, two interest fields, a virtual currency balance, and counts of browsing history and
 * follows. Every field is a String and every member a plain accessor. No field is parsed, checked
 * or derived from another, and unset fields read as null.
 */
package com.smart.woome.data;

public class PersonalUserData {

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
         * age and birthTime are stored separately and nothing here keeps them consistent, so
         * setting one leaves the other unchanged.
         */
        private String age;
        /**
         * The balance is a String, so arithmetic needs parsing first, and Integer.parseInt throws
         * NumberFormatException on null or non-numeric text.
         */
        private String balanceOfVirtualCurrency;
        private String birthTime;
        /**
         * The two counts are Strings as well. Incrementing a follow count, for example, means
         * parse, add one and store it back with setMyFollowAmount.
         */
        private String browsingHistoryAmount;
        private String constellation;
        /**
         * interest and interestString are independent fields, and setting one does not update the
         * other.
         */
        private String interest;
        private String interestString;
        private String myFollowAmount;
        private String nickname;
        private String profileUrl;
        private String sex;

        public String getAge() {
            return age;
        }

        public String getBalanceOfVirtualCurrency() {
            return balanceOfVirtualCurrency;
        }

        public String getBirthTime() {
            return birthTime;
        }

        public String getBrowsingHistoryAmount() {
            return browsingHistoryAmount;
        }

        public String getConstellation() {
            return constellation;
        }

        public String getInterest() {
            return interest;
        }

        public String getInterestString() {
            return interestString;
        }

        public String getMyFollowAmount() {
            return myFollowAmount;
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

        public void setBalanceOfVirtualCurrency(String balanceOfVirtualCurrency) {
            this.balanceOfVirtualCurrency = balanceOfVirtualCurrency;
        }

        public void setBirthTime(String birthTime) {
            this.birthTime = birthTime;
        }

        public void setBrowsingHistoryAmount(String browsingHistoryAmount) {
            this.browsingHistoryAmount = browsingHistoryAmount;
        }

        public void setConstellation(String constellation) {
            this.constellation = constellation;
        }

        public void setInterest(String interest) {
            this.interest = interest;
        }

        public void setInterestString(String interestString) {
            this.interestString = interestString;
        }

        public void setMyFollowAmount(String myFollowAmount) {
            this.myFollowAmount = myFollowAmount;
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
