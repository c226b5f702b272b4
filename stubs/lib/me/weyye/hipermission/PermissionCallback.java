/*
 * Stand-in for the HiPermission library (me.weyye.hipermission), which no registry here serves:
 * only the members AdditionalInformationActivity calls, on Android's own permission calls.
 */
package me.weyye.hipermission;

/**
 * Results of a permission check: onGuarantee / onDeny per permission, then onFinish when all are
 * granted or onClose when one was refused.
 */
public interface PermissionCallback {
    void onClose();

    void onFinish();

    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);
}
