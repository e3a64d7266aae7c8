/*
 * Plain data holder for a user record with string id, name, password and purview, each exposed
 * through an unchecked getter and setter.
 */
package com.torrerio.geoprocessor.database.mapping;

public class User {
    private String id;

    private String name;

    private String password;

    private String purview;

    public String getPassword() {
        return password;
    }


    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPurview() {
        return purview;
    }

    public void setPurview(String _purview) {
        purview = _purview;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
