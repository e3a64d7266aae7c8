/*
 * Getter/setter form of a user group: id, name and description.
 */
package com.torrerio.services.security;

public class UserGroupBean {
    private int id;

    private String name;

    private String description;

    public UserGroupBean() {

    }

    /**
     * Copies only name and description; id stays 0 until setId, and the users and roles arrays are
     * not carried over.
     */
    public UserGroupBean(UserGroup usergroup) {
        this.name = usergroup.name;
        this.description = usergroup.description;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
