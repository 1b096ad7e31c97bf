/*
 * Holds a login answer: an int code and a data object with a role number, a token and a user id,
 * each read and written only through plain getters and setters.
 */
package com.smart.woome.data;

public class LoginData {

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
         * A long that is 0 when never set, while token and userId below stay null in that case.
         */
        private long roleId;
        private String token;
        private String userId;

        public long getRoleId() {
            return roleId;
        }

        public String getToken() {
            return token;
        }

        public String getUserId() {
            return userId;
        }

        public void setRoleId(long roleId) {
            this.roleId = roleId;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
