/*
 * Describes a file to verify by its name, digest and size, with value equality over those three
 * fields and a reflective toString.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

/**
 * 文件校验信息
 */
public class FileVerificationInfo implements Serializable {

    private static final long serialVersionUID = -5866313512275667986L;
    /**
     * 待校验的文件
     */
    public String file;

    /**
     * 校验指纹
     */
    public String digest;

    /**
     * 文件大小
     */
    public Long size;

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        // The instanceof test rejects null and lets subclass instances compare equal.
        if (!(obj instanceof FileVerificationInfo)) return false;

        FileVerificationInfo info = (FileVerificationInfo) obj;

        EqualsBuilder builder = new EqualsBuilder();
        // size is a boxed Long compared with equals, so null only matches null.
        builder.append(file, info.file).append(digest, info.digest).append(size, info.size);

        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1506051607, 1506051609);
        builder.append(file).append(digest).append(size);

        return builder.toHashCode();
    }

    @Override
    public String toString() {
        // Lists every field by reflection, so new fields appear in the output without editing this
        // method.
        return ReflectionToStringBuilder.toString(this);
    }

}
