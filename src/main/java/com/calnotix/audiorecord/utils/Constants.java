/*
 * Shared string and integer constants for regions, login sources, authorization states, network
 * results and file or data prefixes.
 */
package com.calnotix.audiorecord.utils;

public class Constants {
    public static final String NOT_CHINA="NOT_CHINA";
    public static final String CHINA="CHINA";
    /**
     * These three login-source values end in a hyphen, so any text appended follows the hyphen
     * directly.
     */
    public static final String FACEBOOK="FB-";
    public static final String GOOGLE="GG-";
    public static final String VK="VK-";
    public static final String ANDROID="ANDROID";
    /**
     * Authorization state codes run from 0 to 4, ending with PROJECTVOIDED.
     */
    public static final int TOBEAUTHORIZED=0;//非授权；
    public static final int AUTHORIZED=1;//已授权；
    public static final int VOIDED=2;//已作废；
    public static final int REGECT=3;//已拒绝；
    public static final int PROJECTVOIDED=4;
    public static final int STATE=2;
    public static final int AUTHORIZATIONFREE=50;
    public static final int COUNTRY = 1;
    public static final int CITY = 3;
    public static final int NETWORK_SUCCESS = 200;

    public static final String OCEANSPEECH_ANDROID= "oceanspeech_android";
    public static final String SKDELETEDATA="SKDELETEDATA";
    public static final String SKCANCELINFO="SKCANCELINFO";
    public static final String REGISTER="register";
    public static final String THIRD_LOGIN_WITHOUT_EMAIL="THIRD_LOGIN_WITHOUT_EMAIL";
    public static final String THIRD_LOGIN_WITH_EMAIL="THIRD_LOGIN_WITH_EMAIL";
    public static final String THIRD_LOGIN_TAG="THIRD_LOGIN";
    public static final int SHORT_AUDIO_UPLOAD_SUCCESS = 100;
    /**
     * Shares the value 2 with VOIDED and STATE, so integers here are only distinct within their
     * own group.
     */
    public static final int NETWORK_INVALID = 2;
    /**
     * A suffix appended to another name to form a settings file name.
     */
    public static final String SETTING_JSON = "_setting.json";
    public static final int CHINA_COUNTRY_ID = 44;
    public static final String ZH="ZH";
    /**
     * Prepended to Base64-encoded PNG data to form a data URI.
     */
    public static final String IMAGE_BASE64_HEAD="data:image/png;base64,";
}
