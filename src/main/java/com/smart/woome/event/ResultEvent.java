package com.smart.woome.event;

/**
 * Posted on EventBus with a server answer (or an error marker) and the tag it belongs to,
 * usually the request URL.
 */
public class ResultEvent {

    private String result;
    private String tag;

    public ResultEvent(String result, String tag) {
        this.result = result;
        this.tag = tag;
    }

    public String getResult() {
        return result;
    }

    public String getTag() {
        return tag;
    }
}
