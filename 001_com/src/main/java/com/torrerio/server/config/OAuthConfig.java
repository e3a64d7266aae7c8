/*
 * Describes one OAuth login provider entry: an id, an enabled flag, the login type, client
 * credentials, a redirect domain, and the button text and icon shown at login. copy() goes through
 * the copy constructor, which checks for null and then copies all eight fields one by one. equals
 * and hashCode use the same eight fields, so a copy equals its source until either one changes.
 */
package com.torrerio.server.config;

import com.torrerio.services.util.CommonResource;
import com.torrerio.services.util.Preconditions;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class OAuthConfig implements Serializable {
    private static final long serialVersionUID = -3652458293499202678L;
    public int id;
    public boolean enabled;
    public String loginType;
    public String clientSecret;
    public String clientID;
    public String redirectDomain;
    public String buttonText;
    public String loginIcon;

    public OAuthConfig() {
    }

    public OAuthConfig(OAuthConfig config) {
        // The null check runs before any field of config is read.
        Preconditions.ensureNotNull(config, CommonResource.nullArg("OAuthConfig"));
        // Every field is an int, a boolean or a String, and strings cannot change, so these plain
        // assignments make the copy fully independent of the source.
        this.id = config.id;
        this.enabled = config.enabled;
        this.loginType = config.loginType;
        this.clientSecret = config.clientSecret;
        this.clientID = config.clientID;
        this.redirectDomain = config.redirectDomain;
        this.buttonText = config.buttonText;
        this.loginIcon = config.loginIcon;
    }

    /**
     * Returns a new instance with the same values; assigning to the copy's public fields leaves
     * this one untouched.
     */
    public OAuthConfig copy() {
        return new OAuthConfig(this);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof OAuthConfig)) {
            return false;
        }
        OAuthConfig that = (OAuthConfig) other;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.id, that.id);
        equalsBuilder.append(this.enabled, that.enabled);
        equalsBuilder.append(this.loginType, that.loginType);
        // The secret takes part in equality, so two entries that differ only in clientSecret
        // compare unequal.
        equalsBuilder.append(this.clientSecret, that.clientSecret);
        equalsBuilder.append(this.clientID, that.clientID);
        equalsBuilder.append(this.redirectDomain, that.redirectDomain);
        equalsBuilder.append(this.buttonText, that.buttonText);
        equalsBuilder.append(this.loginIcon, that.loginIcon);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(113, 115);
        hashCodeBuilder.append(this.id);
        hashCodeBuilder.append(this.enabled);
        hashCodeBuilder.append(this.loginType);
        hashCodeBuilder.append(this.clientSecret);
        hashCodeBuilder.append(this.clientID);
        hashCodeBuilder.append(this.redirectDomain);
        hashCodeBuilder.append(this.buttonText);
        hashCodeBuilder.append(this.loginIcon);
        return hashCodeBuilder.toHashCode();
    }
}
