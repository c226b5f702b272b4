/*
 * Stand-in for the HiPermission library (me.weyye.hipermission), which no registry here serves:
 * only the members AdditionalInformationActivity calls, on Android's own permission calls.
 */
package me.weyye.hipermission;

/**
 * One permission to ask for.
 */
public class PermissionItem {
    public String permission;

    public PermissionItem(String permission) {
        this.permission = permission;
    }
}
