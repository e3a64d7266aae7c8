/*
 * Names a user group with a description and the names of its users and roles. copy() and the copy
 * constructor give a group with its own arrays.
 */
package com.torrerio.services.security;

import com.torrerio.server.config.Named;

/**
 * 用户权限分组类型
 * 
 * 
 */
public class UserGroup extends Named {
    /**
     * 分组描述
     */
    public String description;
    
    /**
     * 包含的用户
     */
    public String[] users;
    
    /**
     * 包含的角色
     */
    public String[] roles;
    
    public UserGroup() {
    }
    
    /**
     * Null arrays stay null in the copy, and a null group throws IllegalArgumentException.
     */
    public UserGroup(UserGroup group) {
        if (group == null) {
            throw new IllegalArgumentException("userGroup null");
        }
        this.name = group.name;
        this.description = group.description;
        if (group.users != null) {
            int usersSize = group.users.length;
            this.users = new String[usersSize];
            System.arraycopy(group.users, 0, this.users, 0, usersSize);
        }
        if (group.roles != null) {
            int nameSize = group.roles.length;
            this.roles = new String[nameSize];
            System.arraycopy(group.roles, 0, this.roles, 0, nameSize);
        }
    }
    
    /**
     * users and roles are left null here.
     */
    public UserGroup(String groupName, String description) {
        this.name = groupName;
        this.description = description;
    }
    
    public UserGroup copy() {
        return new UserGroup(this);
    }

}
