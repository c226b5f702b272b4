package com.calnotix.audiorecord.bean;

import java.util.List;

/**
 * One page of a list reply: data.list.
 */
public class ResponseListBean<T> {

    /**
     * Null, not empty, when the page has no list key.
     */
    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
