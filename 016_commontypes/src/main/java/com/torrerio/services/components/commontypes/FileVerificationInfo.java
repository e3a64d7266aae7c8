/*
 * Holds a file name with its digest and boxed size, and compares and hashes on those three values,
 * with null fields allowed on both sides.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * 文件校验信息。
 */
public class FileVerificationInfo implements Serializable {
    
    private static final long serialVersionUID = -5866313512275667986L;
    
    public String file;
    
    public String digest;
    
    /**
     * A boxed Long, so size can be null and is compared with equals rather than by reference.
     */
    public Long size;
    
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        // Covers null too, since instanceof is false for null.
        if (!(obj instanceof FileVerificationInfo)) {
            return false;
        }

        FileVerificationInfo rhs = (FileVerificationInfo) obj;
        EqualsBuilder isEquals = new EqualsBuilder();
        isEquals.append(this.file, rhs.file).append(this.digest, rhs.digest).append(this.size, rhs.size);
        return isEquals.isEquals();
    }

    @Override
    public int hashCode() {
        // The builder needs a nonzero odd pair: the first seeds the hash and the second multiplies
        // it before each added field.
        final int initialNonZeroOddNumber = 1506051607;
        final int multiplierNonZeroOddNumber = 1506051609;

        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(initialNonZeroOddNumber, multiplierNonZeroOddNumber);
        hashCodeBuilder.append(this.file).append(this.digest).append(this.size);
        return hashCodeBuilder.toHashCode();
    }
}
