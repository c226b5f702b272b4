package com.calnotix.audiorecord.bean;

/**
 * One channel entry of setting.json; silences in ms.
 */
public class SettingItemBean {

    /**
     * Milliseconds kept as strings; parse before doing arithmetic, and expect null when absent.
     */
    private String headsilence;
    private String tailsilence;

    public String getHeadsilence() {
        return headsilence;
    }

    public String getTailsilence() {
        return tailsilence;
    }
}
