/*
 * Holds a numeric code and a token entry made of an app id and a token string.
 */
package com.smart.woome.data;

public class MsgTokenData {

    private int code;
    private TokenData data;

    public int getCode() {
        return code;
    }

    public TokenData getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(TokenData data) {
        this.data = data;
    }

    /**
     * Not static, so an instance needs an enclosing MsgTokenData, as in outer.new TokenData(), and
     * cannot be created on its own.
     */
    public class TokenData {

        private String appId;
        private String rtmToken;

        public String getAppId() {
            return appId;
        }

        public String getRtmToken() {
            return rtmToken;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setRtmToken(String rtmToken) {
            this.rtmToken = rtmToken;
        }
    }
}
