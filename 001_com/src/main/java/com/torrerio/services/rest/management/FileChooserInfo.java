/*
 * Carries what a file chooser shows: an operating-system string, the current disk path and a list
 * of disk entries, all public and defaulting to empty values; equals and hashCode use the same
 * three fields.
 */
package com.torrerio.services.rest.management;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class FileChooserInfo {

    public String os = "";
    public String currentDiskPath = "";
    public List<DiskInfo> diskInfos = new ArrayList<DiskInfo>();

    /**
     * Defines no equals or hashCode, so two lists of disk entries match only when they hold the
     * same instances in the same order.
     */
    public static class DiskInfo {
        public String diskName = "";
        public String diskPath = "";
        public String selected = "";
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(os).append(currentDiskPath).append(diskInfos).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The exact class check means that an instance of a subclass never equals a plain
        // FileChooserInfo.
        if (getClass() != obj.getClass()) {
            return false;
        }
        FileChooserInfo other = (FileChooserInfo) obj;
        return new EqualsBuilder().append(os, other.os).append(currentDiskPath, other.currentDiskPath).append(diskInfos, other.diskInfos).isEquals();
    }

}
