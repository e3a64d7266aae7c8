/*
 * Holds a role's name, description, member user and group names, and optional role-level
 * permissions, and supports deep copying and merging. The copy constructor is the base for copy()
 * and for partialUpdate(), which starts from a copy and overlays the non-null fields of its
 * argument. containInstance looks up the permitted instance list inside permissions.
 */
package com.torrerio.services.security;

import com.torrerio.server.config.Named;

import java.io.Serializable;

/**
 * 角色信息，包括用户自定义属性，和 SuperMap 自己用的权限相关属性。
 */
public class Role extends Named implements Serializable {

    private static final long serialVersionUID = 3618783529128934496L;

    /** 自定义属性 */
    public String description;
    // 以下属性为 SuperMap 权限管理使用
    public String[] users = new String[0];
    /**
     * Both arrays start empty rather than null, and this matters to partialUpdate: passing a Role
     * from the default constructor replaces the target's users and userGroups with empty arrays
     * unless these are set to null first.
     */
    public String[] userGroups = new String[0];

    /**
     * 角色级别权限信息，这些权限和用户上的权限相与
     */
    @Deprecated
    public RolePermissions permissions;

    /**
     * 默认构造函数
     */
    public Role() {
        super();
    }

    /**
     * 构造一个角色信息实体类
     *
     * @param name 角色名称
     * @param description 描述，允许为 {@code null}
     */
    public Role(String name, String description) {
        super();
        this.name = name;
        this.description = description;
    }

    /**
     * 拷贝构造
     *
     * @param role 要拷贝的对象
     */
    public Role(Role role) {
        super();
        if (role == null) {
            throw new IllegalArgumentException("role null");
        }
        name = role.name;
        description = role.description;
        // A null source array leaves the empty default in place, so the copy has an empty array
        // where the source had null.
        if (role.users != null) {
            users = new String[role.users.length];
            System.arraycopy(role.users, 0, users, 0, role.users.length);
        }
        if (role.userGroups != null) {
            userGroups = new String[role.userGroups.length];
            System.arraycopy(role.userGroups, 0, userGroups, 0, role.userGroups.length);
        }
        if (role.permissions != null) {
            this.permissions = new RolePermissions(role.permissions);
        }
    }

    /**
     * 角色的服务实例访问权限中是否允许访问指定的服务实例
     */
    public boolean containInstance(String instanceName) {
        if (permissions == null || permissions.instanceAccessPermissions == null
                || permissions.instanceAccessPermissions.permitted == null) {
            return false;
        }
        // Arrays.asList(...).contains compares with equals, so a null instanceName matches only a
        // null entry in the permitted array.
        return java.util.Arrays.asList(permissions.instanceAccessPermissions.permitted).contains(instanceName);
    }

    /**
     * 对象的一个拷贝（深度复制）
     */
    public Role copy() {
        return new Role(this);
    }

    /**
     * 使用指定角色信息实体类来部分更新当前实体类，只覆盖目标实体中不为 {@code null} 的字段，其余字段保持不变
     *
     * @param toUpdateRole 更新目标对象，要求不为 {@code null}
     * @return 新的更新后的对象
     */
    public Role partialUpdate(Role toUpdateRole) {
        if (toUpdateRole == null) {
            throw new IllegalArgumentException("toUpdateRole not null");
        }
        Role rtn = copy();
        if (toUpdateRole.name != null) {
            rtn.name = toUpdateRole.name;
        }
        if (toUpdateRole.description != null) {
            rtn.description = toUpdateRole.description;
        }
        // Unlike the copy, these arrays and the permissions object are assigned by reference, so
        // the returned role shares them with toUpdateRole.
        if (toUpdateRole.users != null) {
            rtn.users = toUpdateRole.users;
        }
        if (toUpdateRole.userGroups != null) {
            rtn.userGroups = toUpdateRole.userGroups;
        }
        if (toUpdateRole.permissions != null) {
            rtn.permissions = toUpdateRole.permissions;
        }
        return rtn;
    }
}
