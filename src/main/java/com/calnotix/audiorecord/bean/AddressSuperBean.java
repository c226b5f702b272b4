package com.calnotix.audiorecord.bean;

/**
 * A country, state or city entry: name in English, cname in Chinese.
 */
public class AddressSuperBean {

    /**
     * Filled from reply JSON by key name; there are no setters.
     */
    private int id;
    private String name;
    private String cname;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCname() {
        return cname;
    }
}
