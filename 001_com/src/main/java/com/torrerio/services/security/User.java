/*
 * Describes a user account: password and its change date, lock state, expiry, roles, own roles and
 * user-group names. It also has helpers to copy the user, test and edit roles, and build or detect
 * the anonymous user. Role and group tests match names ignoring case, while addRole and removeRole
 * compare names exactly. The anonymous user is recognised by name alone.
 */
package com.torrerio.services.security;

import com.torrerio.server.config.Named;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 用户信息类型
 * 
 *
 */
public class User extends Named implements Serializable {
	private static final long serialVersionUID = 1L;

    private final static String ANONUSERNAME = "anonym";
    
    
    public String password;
    public Date passwordLastModified;
    public String description;
    public boolean isLocked;

    @Deprecated
    public String email;

    public String[] roles;
    public String[] userGroups;
    public Long expirationTime;
    public String[] ownRoles;
    
    public User() {
    }
    
    /**
     * Arrays are copied into new arrays, and null arrays stay null. passwordLastModified refers to
     * the same Date object, so changing that Date affects both users. A null user throws
     * IllegalArgumentException.
     */
    public User(User user) {
        if (user == null) {
            throw new IllegalArgumentException("user null");
        }
        this.name = user.name;
        this.password = user.password;
        this.description = user.description;
        this.email = user.email;
        this.isLocked = user.isLocked;
        if (user.roles != null) {
            int nameSize = user.roles.length;
            this.roles = new String[nameSize];
            System.arraycopy(user.roles, 0, this.roles, 0, nameSize);
        }
        if (user.ownRoles != null) {
            int nameSize = user.ownRoles.length;
            this.ownRoles = new String[nameSize];
            System.arraycopy(user.ownRoles, 0, this.ownRoles, 0, nameSize);
        }
        
        if (user.userGroups != null) {
            int nameSize = user.userGroups.length;
            this.userGroups = new String[nameSize];
            System.arraycopy(user.userGroups, 0, this.userGroups, 0, nameSize);
        }
        this.passwordLastModified = user.passwordLastModified;
        this.expirationTime = user.expirationTime;
    }
    
    
    public User copy() {
        return new User(this);
    }
    
    /**
     * 判断当前用户是否属于指定用户组
     * @param name
     * @return
     */
    public boolean isUserGroup(String name){
        if (ArrayUtils.isEmpty(this.userGroups)) {
            return false;
        }
        
        for (String group : this.userGroups) {
            if (name.equalsIgnoreCase(group)) {
                return true;
            }
        }

        return false;
    }
    
    /**
     * 判断当前用户是否具有指定角色
     * @param roleName
     * @return
     */
    public boolean isRole(String roleName) {
        if (ArrayUtils.isEmpty(this.roles)) {
            return false;
        }
        for (String role : this.roles) {
            if (roleName.equalsIgnoreCase(role)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 增加角色
     * @param role
     */
    public void addRole(String role){
        if(null == this.roles){
            roles = new String[]{role};
            
        }else{
           List<String> temp = new ArrayList<String>();
           temp.addAll(Arrays.asList(this.roles));
           if (!temp.contains(role)) {
               temp.add(role);
           }
           this.roles = temp.toArray(new String[temp.size()]);
        }
    }
    
    /**
     * Removes only the first exact, case-sensitive match. A role that is absent, or present only
     * in another case, leaves the contents unchanged, though the array is still rebuilt.
     */
    public void removeRole(String role){
        if(null != this.roles){
           List<String> temp = new ArrayList<String>();
           temp.addAll(Arrays.asList(this.roles));
           temp.remove(role);
           this.roles = temp.toArray(new String[temp.size()]);
        }
    }
    
    /**
     * Arrays are empty rather than null, so role and group tests return false without hitting a
     * null case. Password, change date and expiry stay null.
     */
    public static User newAnonymousUser() {
        User anonymousUser = new User();
        anonymousUser.name = ANONUSERNAME;
        anonymousUser.description=  "";
        anonymousUser.email = "";
        anonymousUser.isLocked = false;
        anonymousUser.roles = new String[0];
        anonymousUser.ownRoles = new String[0];
        anonymousUser.userGroups = new String[0];
        return anonymousUser;
    }
    
    /**
     * Compares the name to ANONUSERNAME ignoring case, so any user with that name counts as
     * anonymous. A null user throws IllegalArgumentException.
     */
    public static boolean isAnonymousOrNot(User user) {
      if (user == null) {
        throw new IllegalArgumentException(" user null");
      }
      
      return ANONUSERNAME.equalsIgnoreCase(user.name);
  }
    
}
