package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 要素附件的描述信息：附件 ID、名称、大小（字节）与内容类型。
 */
public class AttachmentInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;

    public String name;

    public long size;

    public String contentType;

    public AttachmentInfo() {
    }

    public AttachmentInfo(AttachmentInfo info) {
        if (info == null) {
            return;
        }
        this.id = info.id;
        this.name = info.name;
        this.size = info.size;
        this.contentType = info.contentType;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        AttachmentInfo other = (AttachmentInfo) obj;
        return new EqualsBuilder().append(id, other.id).append(name, other.name).append(size, other.size)
                .append(contentType, other.contentType).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1245, 1247).append(id).append(name).append(size).append(contentType).toHashCode();
    }
}
