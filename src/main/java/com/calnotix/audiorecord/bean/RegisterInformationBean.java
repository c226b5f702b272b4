package com.calnotix.audiorecord.bean;

import java.io.Serializable;

/**
 * What registration hands to the personal information screen (Intent extra
 * "registerInformationBean"). Type is CHINA, NOT_CHINA or a THIRD_LOGIN_* kind.
 */
public class RegisterInformationBean implements Serializable {

    /**
     * Serializable so the whole bean can travel as one Intent extra; any field added must itself
     * be serializable.
     */
    private String uid;
    private String id;
    private String accountid;
    /**
     * Plain string, so a mistyped kind still compiles and only shows up when the value is
     * compared.
     */
    private String type;
    private String email;
    private String phoneNumber;
    private String passWord;
    private String referrer;
    /**
     * Location ids are primitive ints that read 0 until set, never null. Set each id together with
     * its matching name.
     */
    private int countryId;
    private String countryName;
    private int stateId;
    private String stateName;
    private int cityId;
    private String cityName;
    /**
     * Both flags start false, so reading isRegister before setRegister gives false.
     */
    private boolean register;
    private boolean showCountry;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountid() {
        return accountid;
    }

    public void setAccountid(String accountid) {
        this.accountid = accountid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public int getStateId() {
        return stateId;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public boolean isRegister() {
        return register;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public void setShowCountry(boolean showCountry) {
        this.showCountry = showCountry;
    }
}
