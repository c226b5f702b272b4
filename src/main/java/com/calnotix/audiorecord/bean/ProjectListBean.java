package com.calnotix.audiorecord.bean;

/**
 * One row of the projects list; ls_audit_status "2" means the signature is approved.
 */
public class ProjectListBean {

    private String project_id;
    private String project_no;
    private String plat_no;
    private String name;
    private String sign_img;
    /**
     * Kept as text: test approval with "2", not the number 2. Any other value means the signature
     * is not approved.
     */
    private String ls_audit_status;
    private String reject_reason;

    public String getProject_id() {
        return project_id;
    }

    public String getProject_no() {
        return project_no;
    }

    public String getPlat_no() {
        return plat_no;
    }

    public String getName() {
        return name;
    }

    public String getSign_img() {
        return sign_img;
    }

    public String getLs_audit_status() {
        return ls_audit_status;
    }

    public String getReject_reason() {
        return reject_reason;
    }
}
