/*
 * Holds a numeric code and a list of banner entries. Each entry has a name, an image URL, a
 * redirect URL, a type, start and end use times, a creation time, a sort number and a deletion
 * flag. The class only stores and returns these fields; it neither sorts the list nor checks the
 * times or the flag.
 */
package com.smart.woome.data;

import java.util.ArrayList;

public class HomeBannerData {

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

        private String bannerName;
        private String bannerUrl;
        private String createTime;
        /**
         * Start and end use times are plain Strings, so checking whether a banner falls in its
         * window needs parsing by the caller.
         */
        private String endUseTime;
        private String homePageBannerId;
        /**
         * An int, so when no value is set it reads as 0, which a caller cannot tell apart from an
         * explicit 0.
         */
        private int isDeleted;
        private String redirectUrl;
        /**
         * Also an int defaulting to 0. The list keeps the order it was set in, so entries with
         * sort numbers 2 then 1 stay as 2, 1 unless a caller sorts them.
         */
        private int sortNumber;
        private String startUseTime;
        private String type;

        public String getBannerName() {
            return bannerName;
        }

        public String getBannerUrl() {
            return bannerUrl;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getEndUseTime() {
            return endUseTime;
        }

        public String getHomePageBannerId() {
            return homePageBannerId;
        }

        public int getIsDeleted() {
            return isDeleted;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }

        public int getSortNumber() {
            return sortNumber;
        }

        public String getStartUseTime() {
            return startUseTime;
        }

        public String getType() {
            return type;
        }

        public void setBannerName(String bannerName) {
            this.bannerName = bannerName;
        }

        public void setBannerUrl(String bannerUrl) {
            this.bannerUrl = bannerUrl;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setEndUseTime(String endUseTime) {
            this.endUseTime = endUseTime;
        }

        public void setHomePageBannerId(String homePageBannerId) {
            this.homePageBannerId = homePageBannerId;
        }

        public void setIsDeleted(int isDeleted) {
            this.isDeleted = isDeleted;
        }

        public void setRedirectUrl(String redirectUrl) {
            this.redirectUrl = redirectUrl;
        }

        public void setSortNumber(int sortNumber) {
            this.sortNumber = sortNumber;
        }

        public void setStartUseTime(String startUseTime) {
            this.startUseTime = startUseTime;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
