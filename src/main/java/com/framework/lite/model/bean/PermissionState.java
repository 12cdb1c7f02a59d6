/*
 * Wraps one integer permission value fixed at construction and exposed only through a getter.
 */
package com.framework.lite.model.bean;

public class PermissionState {
    private int permission;

    public PermissionState(int permission) {
        this.permission = permission;
    }

    public int getAuthorizedPermission() {
        return permission;
    }
}
