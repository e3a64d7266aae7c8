/*
 * Shared constants for stored service permissions: principal name prefixes, the permissions table
 * name, numeric resource and principal type codes, and permission bit flags, with two helpers that
 * test those flags.
 */
package com.torrerio.services.security;

/**
 *iServer默认实现权限信息存储及获取的常量
 *
 */
public final class DefaultServiceBeanPermissionDAOConstants {

    /**
     * Prefix strings, each ending in a caret, one per principal kind.
     */
    public static final String USER = "USER^"; //$NON-NLS-1$
    public static final String GROUP = "GROUP^"; //$NON-NLS-1$
    public static final String ROLE = "ROLE^"; //$NON-NLS-1$

    public static final String TABLE_PERMISSIONS = "permissions"; //$NON-NLS-1$
    //resource type
    public static final int RESOURCE_TYPE_NONE = 0;
    /**
     * Resource codes run 0 to 8, one per kind; each value must stay distinct.
     */
    public static final int RESOURCE_TYPE_PROVIDER = 1;
    public static final int RESOURCE_TYPE_PROVIDERSET = 2;
    public static final int RESOURCE_TYPE_COMPONENT = 3;
    public static final int RESOURCE_TYPE_COMPONENTSET = 4;
    public static final int RESOURCE_TYPE_INTERFACE = 5;
    public static final int RESOURCE_TYPE_INSTANCE = 6;
    public static final int RESOURCE_TYPE_SERVICE = 7;
    public static final int RESOURCE_TYPE_PUBLISH = 8;

    //grantee type
    public static final int PRINCIPAL_TYPE_NONE = 0;
    /**
     * Principal codes run 0 to 3, with 0 meaning none.
     */
    public static final int PRINCIPAL_TYPE_USER = 1;
    public static final int PRINCIPAL_TYPE_ROLE = 2;
    public static final int PRINCIPAL_TYPE_GROUP = 3;

    //permission
    public static final int PERMISSION_NA = 0;

    //allow/deny Access
    public static final int PERMISSION_ALLOW_ACCESS_SERVICE = 1;
    /**
     * Denial is the absence of the access bit rather than a bit of its own.
     */
    public static final int PERMISSION_DENY_ACCESS_SERVICE = 0;
    //allow/deny edit bean
    public static final int PERMISSION_ALLOW_EDIT_BEAN = 1 << 0;
    /**
     * Each flag has its own bit: allow edit is bit 0 (1), deny edit bit 1 (2), allow view bit 3
     * (8), deny view bit 4 (16).
     */
    public static final int PERMISSION_ALLOW_VIEW_BEAN = 1 << 3;
    /**
     * 1 | 8 = 9.
     */
    public static final int PERMISSION_ALLOW_EDIT_VIEW_BEAN = PERMISSION_ALLOW_EDIT_BEAN | PERMISSION_ALLOW_VIEW_BEAN;

    public static final int PERMISSION_DENY_EDIT_BEAN = 1 << 1;
    public static final int PERMISSION_DENY_VIEW_BEAN = 1 << 4;
    /**
     * 2 | 16 = 18.
     */
    public static final int PERMISSION_DENY_EDIT_VIEW_BEAN = PERMISSION_DENY_EDIT_BEAN | PERMISSION_DENY_VIEW_BEAN;

    private DefaultServiceBeanPermissionDAOConstants() {

    }

    public static boolean isAllowAccessService(int permission) {
        // Tests bit 0 only: 1 and 9 give true, 0 and 8 give false.
        return (permission & PERMISSION_ALLOW_ACCESS_SERVICE) != 0;
    }

    public static boolean isAllowManageComponent(int permission) {
        // True when either allow bit is set: 8 and 1 give true, while 18 gives false because deny
        // bits are outside the mask.
        return (permission & PERMISSION_ALLOW_EDIT_VIEW_BEAN) != 0;
    }
}
