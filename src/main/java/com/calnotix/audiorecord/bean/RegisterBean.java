package com.calnotix.audiorecord.bean;

/**
 * Register reply data: the sign-server token, the new user's info and its account.
 */
public class RegisterBean {

    private String token;
    private UserInfo user_info;
    /**
     * Null when the reply has no account object, so check it before calling getId.
     */
    private Account account;

    public String getToken() {
        return token;
    }

    public UserInfo getUser_info() {
        return user_info;
    }

    public Account getAccount() {
        return account;
    }

    public static class Account {

        private String id;

        public String getId() {
            return id;
        }
    }
}
