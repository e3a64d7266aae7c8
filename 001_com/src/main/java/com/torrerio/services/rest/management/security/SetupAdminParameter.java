/*
 * Holds the administrator name and two password fields given at setup.
 */
package com.torrerio.services.rest.management.security;

public class SetupAdminParameter {
    public String username;
    public String password;
    public String password2;
}
