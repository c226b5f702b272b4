package com.calnotix.audiorecord.bean;

import java.io.Serializable;

/**
 * Profile of a third-party login, handed between screens as an Intent extra.
 */
public class ThirdLoginBean implements Serializable {

    /**
     * Only setters here; the values travel serialized as an Intent extra.
     */
    private String name;
    private String email;
    private String gender;
    private String birthday;
    /**
     * age and birthday are set independently; nothing here keeps them consistent, so fill both
     * from the same profile.
     */
    private String age;
    /**
     * Ids read 0 until set; set each id together with its name.
     */
    private int countryId;
    private String countryName;
    private int stateId;
    private String stateName;
    private int cityId;
    private String cityName;

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
