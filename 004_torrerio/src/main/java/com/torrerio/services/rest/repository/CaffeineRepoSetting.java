/*
 * Describes an in-process Caffeine cache repository: a cap on stored entries and an access-based
 * expiry, tagged with the Caffeine repository type.
 */
package com.torrerio.services.rest.repository;

import com.torrerio.services.repository.RepositorySetting;
import com.torrerio.services.repository.RepositoryType;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Caffeine 缓存的存储设置。
 *
 */
public class CaffeineRepoSetting extends RepositorySetting {

    private static final long serialVersionUID = 4005536328393807648L;

    /**
     * 只存储最大数量条，默认为1000.
     */
    public int maximumSize = 1000;

    /**
     * 条目在访问后多久失效，默认为0.
     */
    public double expireAfterAccess;

    public CaffeineRepoSetting() {
        // Sets the inherited type once; the equals and hashCode below never look at it.
        this.type = RepositoryType.Caffeine;
    }


    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    @Override
    public boolean shareable() {
        return false;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj == this)
            return true;
        if (!(obj instanceof CaffeineRepoSetting)) {
            return false;
        }
        CaffeineRepoSetting rhs = (CaffeineRepoSetting) obj;
        // Two settings are equal when maximumSize and expireAfterAccess both match; type is left
        // out, and because the check is instanceof, a subclass instance with the same two values
        // also counts as equal.
        return new EqualsBuilder().append(maximumSize, rhs.maximumSize)
                .append(expireAfterAccess
                       , rhs.expireAfterAccess).isEquals();

    }

    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal settings always give equal
        // hash codes.
        return new HashCodeBuilder(1614553, 1614555)
                .append(maximumSize
                       ).append(expireAfterAccess).toHashCode();
    }

}
