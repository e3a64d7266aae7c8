/*
 * Describes a data file: the File, its relative path, and whether it is to be unzipped. The copy
 * constructor, equals and hashCode cover all three fields; toString prints them reflectively in
 * short prefix style.
 */
package com.torrerio.server.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.File;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class DataFileInfo {
    /**
     * 文件对象
     */
    public File file;
    /**
     * 相对路径。
     */
    public String path = "";

    public boolean isUnZip = false;

    public DataFileInfo() {
    }

    public DataFileInfo(DataFileInfo dataInfo) {
        if (dataInfo == null) {
            // A null source fails with an IllegalArgumentException whose message comes from the
            // localized common types resources.
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().
                    getMessage("CommonUtil.checkArgument.null", "DataFileInfo"));
        }
        // File is shared, not copied; path stays the source's value, even null.
        this.file = dataInfo.file;
        this.path = dataInfo.path;
        this.isUnZip = dataInfo.isUnZip;
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires two odd numbers, and both given are odd; the three fields match
        // those in equals.
        return new HashCodeBuilder(1308131015, 1308131017).append(file).append(path).append(isUnZip).toHashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof DataFileInfo)) {
            return false;
        }
        DataFileInfo rhs = (DataFileInfo) object;
        return new EqualsBuilder().
                append(this.file, rhs.file).append(this.path, rhs.path).append(this.isUnZip, rhs.isUnZip).isEquals();
    }

    @Override
    public String toString() {
        return ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
