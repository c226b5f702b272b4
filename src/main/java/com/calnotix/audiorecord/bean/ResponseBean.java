package com.calnotix.audiorecord.bean;

/**
 * Reply envelope of every Retrofit call. The sign server answers {code, msg, data} (200 = OK),
 * the ASR server {result, message, data}; field names are the JSON keys.
 */
public class ResponseBean<T> {

    /**
     * code and msg come only from the sign server, result and message only from ASR; the pair not
     * sent keeps its default (0, false or null).
     */
    private int code;
    private String msg;
    private String message;
    private boolean result;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getMessage() {
        return message;
    }

    public boolean isResult() {
        return result;
    }

    public T getData() {
        return data;
    }
}
