/*
 * Response envelope for one host's profile: an int code plus a DataBean of string attributes and a
 * list of WaterData media entries. Every profile value, including the counts and the price, is a
 * String, so numeric use needs parsing by the caller. Among the types here, only WaterData
 * implements Serializable, so only the media entries can go through Java serialization without the
 * enclosing objects. The getters return the stored references, so a caller sees later changes made
 * through the setters.
 */
package com.smart.woome.data;

import java.io.Serializable;
import java.util.ArrayList;

public class AnchorInformationData {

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
     * Flat bag of profile fields with no validation. Flags such as alreadyFollow and onlineStatus
     * are free text, not booleans, so comparisons must match the exact string value that was set.
     */
    public static class DataBean {

        private String age;
        private String alreadyFollow;
        private String constellation;
        /**
         * followerAmount and giftAmount are strings. Comparing them as text puts "100" before
         * "99", so parse them before ordering or adding.
         */
        private String followerAmount;
        private String giftAmount;
        private String hostId;
        private String nickname;
        private String onlineStatus;
        private String pricePerMinute;
        private String profileUrl;
        private String sex;
        private String voiceAttachmentUrl;
        /**
         * Holds the media entries in the order they were set. Nothing here sorts them by
         * sortNumber.
         */
        private ArrayList<WaterData> waterFallOutputDTOList;

        public String getAge() {
            return age;
        }

        public String getAlreadyFollow() {
            return alreadyFollow;
        }

        public String getConstellation() {
            return constellation;
        }

        public String getFollowerAmount() {
            return followerAmount;
        }

        public String getGiftAmount() {
            return giftAmount;
        }

        public String getHostId() {
            return hostId;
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

        public String getVoiceAttachmentUrl() {
            return voiceAttachmentUrl;
        }

        public ArrayList<WaterData> getWaterFallOutputDTOList() {
            return waterFallOutputDTOList;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public void setAlreadyFollow(String alreadyFollow) {
            this.alreadyFollow = alreadyFollow;
        }

        public void setConstellation(String constellation) {
            this.constellation = constellation;
        }

        public void setFollowerAmount(String followerAmount) {
            this.followerAmount = followerAmount;
        }

        public void setGiftAmount(String giftAmount) {
            this.giftAmount = giftAmount;
        }

        public void setHostId(String hostId) {
            this.hostId = hostId;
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

        public void setVoiceAttachmentUrl(String voiceAttachmentUrl) {
            this.voiceAttachmentUrl = voiceAttachmentUrl;
        }

        public void setWaterFallOutputDTOList(ArrayList<WaterData> waterFallOutputDTOList) {
            this.waterFallOutputDTOList = waterFallOutputDTOList;
        }

        /**
         * Serializable so entries can be passed as one object, for example in a Bundle extra. All
         * three fields are Strings, which are themselves Serializable.
         */
        public static class WaterData implements Serializable {
            /**
             * Fixed so that entries serialized earlier still deserialize as long as this constant
             * is unchanged. Changing it makes them incompatible.
             */
            private static final long serialVersionUID = -4910676428139889702L;

            private String attachmentUrl;
            private String hostWaterfallId;
            /**
             * A String, so a plain text sort puts "10" before "9". Parse it to a number before
             * ordering entries.
             */
            private String sortNumber;

            public String getAttachmentUrl() {
                return attachmentUrl;
            }

            public String getHostWaterfallId() {
                return hostWaterfallId;
            }

            public String getSortNumber() {
                return sortNumber;
            }

            public void setAttachmentUrl(String attachmentUrl) {
                this.attachmentUrl = attachmentUrl;
            }

            public void setHostWaterfallId(String hostWaterfallId) {
                this.hostWaterfallId = hostWaterfallId;
            }

            public void setSortNumber(String sortNumber) {
                this.sortNumber = sortNumber;
            }
        }
    }
}
