package com.smart.woome.data;

/**
 * A package offered on the recharge screen; built in code, never parsed from a reply.
 */
public class RechargeData {

    private String INR;
    private String woomeCoin;

    public String getINR() {
        return INR;
    }

    public String getWoomeCoin() {
        return woomeCoin;
    }

    public void setINR(String INR) {
        this.INR = INR;
    }

    public void setWoomeCoin(String woomeCoin) {
        this.woomeCoin = woomeCoin;
    }
}
