/*
 * Plain data holder for moving one resource's permission from an old principal and type to a new
 * one; fields are public and set directly, with no validation.
 */
package com.torrerio.services.security.storages;

/**
 * 更新资源主体辅助用类。
 *
 */
public class UpdateResourcePrincipalParameter {
    public int resourceType;            // 权限资源类型
    public String resourceName;         // 要更新的资源名
    public String oldPrincipal;         // 原权限主体名
    public String newPrincipal;         // 新权限主体名
    public int oldPrincipalType;        // 原权限主体类型
    public int newPrincipalType;        // 新权限主体类型
}
