/*
 * Response envelope holding an int code and a list of string triples (typeCode, key, value).
 * getData returns the stored list itself, so changes a caller makes are seen by everyone else
 * holding this object. Until the setters run, data is null and code is 0.
 */
package com.smart.woome.data;

import java.util.ArrayList;

public class AnchorFigureData {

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

    /**
     * Each entry is three independent strings; the class does not check that a key is unique or
     * matches its typeCode.
     */
    public static class DataBean {

        private String typeCode;
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public String getTypeCode() {
            return typeCode;
        }

        public String getValue() {
            return value;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setTypeCode(String typeCode) {
            this.typeCode = typeCode;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
