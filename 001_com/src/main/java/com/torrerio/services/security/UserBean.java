/*
 * Getter/setter form of a user record: id, username, password, description, extended storage, lock
 * timestamp and expiry time. It is either built from a User or filled field by field.
 */
package com.torrerio.services.security;

public class UserBean {
    private int id;

    private String username;

    private String password;

    private String description;

    private String extendedStorage;

    private String lockedTimestamp;

    private Long expirationTime;

    public UserBean() {

    }

    /**
     * Takes only name, password, description and expirationTime from the User. id stays 0, and
     * extendedStorage and lockedTimestamp stay null until set. A null user throws
     * NullPointerException.
     */
    public UserBean(User user) {
        this.username = user.name;
        this.password = user.password;
        this.description = user.description;
        this.expirationTime = user.expirationTime;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getExtendedstorate() {
        return this.extendedStorage;
    }

    public void setExtendedstorate(String extendedstorate) {
        this.extendedStorage = extendedstorate;
    }

    public String getLockedtimestamp() {
        return this.lockedTimestamp;
    }

    public void setLockedtimestamp(String lockedtimestamp) {
        this.lockedTimestamp = lockedtimestamp;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getExpirationtime() {
        return this.expirationTime;
    }

    public void setExpirationtime(Long expirationtime) {
        this.expirationTime = expirationtime;
    }
}
