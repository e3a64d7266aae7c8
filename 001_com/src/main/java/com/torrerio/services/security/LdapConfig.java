/*
 * Serializable LDAP connection and role-mapping settings, with LDAP disabled by default.
 */
package com.torrerio.services.security;

import java.io.Serializable;

public class LdapConfig implements Serializable {
    private static final long serialVersionUID = 8942953058095362395L;
    public boolean enabled = false;

    public String url;
    public String protocol;
    public String systemUsername;
    public String systemPassword;
    public String rootDN;
    public String roleMapping;
    public boolean restrictedLogin;
}
