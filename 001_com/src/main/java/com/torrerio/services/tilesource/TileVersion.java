/*
 * Holds one tile version: its name, description, parent name, the update relative to that parent
 * and a timestamp, with value equality over all five fields. The copy constructor and copy
 * duplicate the update, so a copy can be changed without touching the version it came from.
 */
package com.torrerio.services.tilesource;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 瓦片版本描述类
 * <p>
 * 描述瓦片版本相关的信息。主要包含如下信息：
 * </p>
 * <p>
 * 1. 瓦片版本名称；<br/>
 * 2. 瓦片版本描述；<br/>
 * 3. 瓦片版本的父版本；<br/>
 * 4. 瓦片版本的更新描述；<br/>
 * 5. 瓦片版本的时间戳。
 * </p>
 */
public class TileVersion {
    /**
     * 版本名称
     */
    public String name;

    /**
     * 版本描述
     */
    public String desc;

    /**
     * 父版本
     */
    public String parent;

    /**
     * 版本更新
     * <p>
     * 记录相对于父版本的更新内容。
     * </p>
     */
    public VersionUpdate update;

    /**
     * 时间戳
     */
    public long timestamp;

    public TileVersion() {
    }

    public TileVersion(TileVersion other) {
        if (other == null) {
            // A null source is rejected before any field is read.
            throw new IllegalArgumentException();
        }

        assignFields(other.name, other.desc, other.parent, other.update, other.timestamp);
    }

    public TileVersion(String name, String desc, String parent, VersionUpdate update, long timestamp) {
        assignFields(name, desc, parent, update, timestamp);
    }

    private void assignFields(String name, String versionDesc, String parentVersion, VersionUpdate update,
            long versionTime) {
        this.name = name;
        this.desc = versionDesc;
        this.parent = parentVersion;
        // The update is deep-copied through VersionUpdate's copy constructor, while the strings
        // are immutable and can be shared.
        this.update = update == null ? null : new VersionUpdate(update);
        this.timestamp = versionTime;
    }

    @Override
    public int hashCode() {
        final HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(120000009, 120000011);
        hashCodeBuilder.append(name);
        hashCodeBuilder.append(desc);
        hashCodeBuilder.append(parent);
        // A null update is skipped rather than appended, and equal versions still share a hash
        // code because equals treats two null updates as equal.
        if (update != null) {
            hashCodeBuilder.append(update);
        }
        hashCodeBuilder.append(timestamp);
        return hashCodeBuilder.toHashCode();
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }

        // The instanceof test is false for null, so the null check adds nothing beyond it;
        // TileVersionList.remove relies on this field-by-field equality.
        if (other == null || !(other instanceof TileVersion)) {
            return false;
        }

        TileVersion otherVersion = (TileVersion) other;
        final EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(name, otherVersion.name).append(desc, otherVersion.desc)
                .append(parent, otherVersion.parent).append(update, otherVersion.update)
                .append(timestamp, otherVersion.timestamp);
        return equalsBuilder.isEquals();
    }

    public TileVersion copy() {
        return new TileVersion(this);
    }
}
