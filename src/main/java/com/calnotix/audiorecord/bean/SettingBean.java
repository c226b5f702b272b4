package com.calnotix.audiorecord.bean;

import java.util.List;

/**
 * userset/<uid>_<project>_setting.json: isshort is "YES" for a short-audio project.
 */
public class SettingBean {

    /**
     * Compared as text; any value other than "YES" means the project is not short-audio.
     */
    private String isshort;
    private List<SettingItemBean> session;

    public String getIsshort() {
        return isshort;
    }

    public List<SettingItemBean> getSession() {
        return session;
    }
}
