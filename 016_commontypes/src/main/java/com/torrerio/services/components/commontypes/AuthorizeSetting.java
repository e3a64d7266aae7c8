package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Who may use a resource: its authorize type and the roles let in or kept out.
 */
public class AuthorizeSetting implements Serializable {

    private static final long serialVersionUID = 1L;

    public AuthorizeType type;

    public String[] permittedRoles;

    public String[] deniedRoles;

    public AuthorizeSetting() {
    }

    public AuthorizeSetting(AuthorizeType type, String[] permittedRoles, String[] deniedRoles) {
        this.type = type;
        // The role arrays are kept by reference here, unlike the copy constructor, which clones
        // them.
        this.permittedRoles = permittedRoles;
        this.deniedRoles = deniedRoles;
    }

    public AuthorizeSetting(AuthorizeSetting setting) {
        this.type = setting.type;
        // Cloned so changes to the source's role lists do not reach the copy. Null stays null.
        this.permittedRoles = setting.permittedRoles == null ? null : setting.permittedRoles.clone();
        this.deniedRoles = setting.deniedRoles == null ? null : setting.deniedRoles.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AuthorizeSetting)) {
            return false;
        }
        AuthorizeSetting target = (AuthorizeSetting) obj;
        // EqualsBuilder compares arrays element by element in order, so the same roles in a
        // different order are not equal.
        return new EqualsBuilder().append(type, target.type).append(permittedRoles, target.permittedRoles)
                .append(deniedRoles, target.deniedRoles).isEquals();
    }

    @Override
    public int hashCode() {
        // Arrays are hashed by content, in line with equals. HashCodeBuilder needs both seed
        // numbers odd.
        return new HashCodeBuilder(1129, 1131).append(type).append(permittedRoles).append(deniedRoles).toHashCode();
    }
}
