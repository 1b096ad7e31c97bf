package com.smart.woome.event;

/**
 * Posted on EventBus with a short message and the tag that says what it is about.
 */
public class MsgEvent {

    private String msg;
    private String tag;

    public MsgEvent(String msg, String tag) {
        this.msg = msg;
        this.tag = tag;
    }

    public String getMsg() {
        return msg;
    }

    public String getTag() {
        return tag;
    }
}
