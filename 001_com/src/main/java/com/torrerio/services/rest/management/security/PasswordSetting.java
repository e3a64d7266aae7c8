/*
 * Pairs the current password with its replacement for a password change.
 */
package com.torrerio.services.rest.management.security;

public class PasswordSetting {
    public String oldPassword;
    public String newPassword;
}
