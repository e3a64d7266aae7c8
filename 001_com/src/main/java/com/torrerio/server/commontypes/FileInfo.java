/*
 * Describes one file by path, length and digest, with equals and hashCode over the same three
 * fields so entries compare by content.
 */
package com.torrerio.server.commontypes;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

public class FileInfo {
    public String path;
    public long length;
    public String digest;


    @Override
    public int hashCode() {
        // Uses the same odd seed pair as DirectoryInfo; the fields match those in equals.
        return new HashCodeBuilder(111, 113).append(path).append(length).append(digest).toHashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof FileInfo)) {
            return false;
        } else {
            FileInfo rhs = (FileInfo) object;
            return new EqualsBuilder().append(this.path, rhs.path).append(this.length, rhs.length)
                    .append(this.digest, rhs.digest).isEquals();
        }
    }
}
