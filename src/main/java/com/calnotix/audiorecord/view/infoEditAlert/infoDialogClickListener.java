/*
 * Callbacks a dialog reports to its owner: cancel, two confirm forms carrying entered fields, and
 * a send request.
 */
package com.calnotix.audiorecord.view.infoEditAlert;

public interface infoDialogClickListener {

    /**
     * 取消
     */
    void onCanCleClick();

    /**
     * 确认提交
     */
    void onConfirmClick(String gender, String birthday, String name);
    void onConfirmClick(String contact, String code, String name, String accountType);
    void onSendVercodeClick(String contact, String accountType);

}
