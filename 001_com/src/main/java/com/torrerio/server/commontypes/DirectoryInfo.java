/*
 * Lists the files of a directory with their total length and the digest algorithm, defaulting to
 * MD5. equals and hashCode treat the files array by element in order, so two listings with equal
 * FileInfo entries in the same order are equal.
 */
package com.torrerio.server.commontypes;

import java.math.BigInteger;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

public class DirectoryInfo {
    public BigInteger totalLength = BigInteger.ZERO;

    public FileInfo[] files;

    public String digestAlgorithm = "MD5";

    @Override
    public int hashCode() {
        return new HashCodeBuilder(111, 113).append(totalLength).append(files).append(digestAlgorithm).toHashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof DirectoryInfo)) {
            return false;
        } else {
            DirectoryInfo rhs = (DirectoryInfo) object;
            // Array arguments are compared element by element through FileInfo.equals, not by
            // reference.
            return new EqualsBuilder().append(this.totalLength, rhs.totalLength).append(this.files, rhs.files)
                    .append(this.digestAlgorithm, rhs.digestAlgorithm).isEquals();
        }
    }
}
