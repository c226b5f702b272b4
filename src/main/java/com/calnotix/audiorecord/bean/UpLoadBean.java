package com.calnotix.audiorecord.bean;

/**
 * Upload reply data: where the server keeps the uploaded file.
 */
public class UpLoadBean {

    /**
     * Where the server keeps the file, not the local path that was uploaded.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
