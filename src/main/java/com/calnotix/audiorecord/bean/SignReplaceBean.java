package com.calnotix.audiorecord.bean;

/**
 * Data of a signature-save reply with code 300: the signature already on file.
 */
public class SignReplaceBean {

    /**
     * URL of the signature already on file; read it under code 300.
     */
    private String picUrl;

    public String getPicUrl() {
        return picUrl;
    }
}
