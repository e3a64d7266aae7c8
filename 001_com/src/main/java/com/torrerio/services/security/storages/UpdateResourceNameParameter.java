package com.torrerio.services.security.storages;

/**
 * 更新资源名称辅助用类。
 *
 */
public class UpdateResourceNameParameter {
    public int resourceType;     // 权限资源类型
    public String oldResourceName;     // 原资源名
    public String newResourceName;     // 新资源名
    /**
     * Built from the resource type and old name; matched against stored rows when renaming.
     */
    public String oldShiroPermission;  // 原资源拼接出来的 shiro 权限项
    public String newShiroPermission;  // 新资源拼接出来的 shiro 权限项
}
