package com.calnotix.audiorecord.bean.EventBusBean;

/**
 * Posted when a new account finished its registration profile.
 */
public class EventBusRegisterBean {

    /**
     * signin.onRegisterEvent signs in with these three values, so set all of them before posting.
     */
    private String uid;
    private String userName;
    private String passWord;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassWord() {
        return passWord;
    }
}
