package com.smart.woome.event;

/**
 * Posted on EventBus with an object that the receiver casts back, and its tag.
 */
public class DataEvent {

    private Object result;
    private String tag;

    public DataEvent(Object result, String tag) {
        this.result = result;
        this.tag = tag;
    }

    public Object getResult() {
        return result;
    }

    public String getTag() {
        return tag;
    }
}
