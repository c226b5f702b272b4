package com.calnotix.audiorecord.bean;

/**
 * Authorization book of a project: its title and HTML content.
 */
public class AuthBookBean {

    private String name;
    /**
     * HTML markup, not plain text; show it in an HTML-capable view.
     */
    private String content;

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
