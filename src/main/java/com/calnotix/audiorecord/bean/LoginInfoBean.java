package com.calnotix.audiorecord.bean;

/**
 * Login reply data; dots_token is the session of the unified account platform.
 */
public class LoginInfoBean {

    /**
     * signin keeps this key's value in StaticConfig.laravel_session.
     */
    private String dots_token;

    public String getDots_token() {
        return dots_token;
    }
}
