/*
 * Serializable user name, role array, remember-me flag (false by default) and last-access time,
 * with a fixed serialVersionUID.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;

public class ProxyCookieContent implements Serializable{

    private static final long serialVersionUID = 201504087L;

    public String userName;
    public String[] roles;
    public boolean rememberme = false;
    public long lastAccessTime;
}
