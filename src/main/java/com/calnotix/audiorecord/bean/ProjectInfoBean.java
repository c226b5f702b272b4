package com.calnotix.audiorecord.bean;

/**
 * One entry of the user's project information list.
 */
public class ProjectInfoBean {

    /**
     * id and project_id are separate keys; do not use one in place of the other.
     */
    private String id;
    private String project_id;
    private String project_no;
    private String project_name;

    public String getId() {
        return id;
    }

    public String getProject_id() {
        return project_id;
    }

    public String getProject_no() {
        return project_no;
    }

    public String getProject_name() {
        return project_name;
    }
}
