/*
 * Adds to the pac4j configuration an enabled flag that defaults to false.
 */
package com.torrerio.services.security;

public class Config extends org.pac4j.core.config.Config {
    private boolean enabled;

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
