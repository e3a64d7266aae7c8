/*
 * Plain bean carrying a role's name and description. The Role-based constructor copies only those
 * two, which leaves id at 0 until setId is called.
 */
package com.torrerio.services.security;

public class RoleBean {

    private int id;
    private String rolename;
    private String description;

    public RoleBean() {
    }

    /**
     * role.name is read directly, so a null role throws NullPointerException.
     */
    public RoleBean(Role role) {
        this.setRolename(role.name);
        this.description = role.description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

}
