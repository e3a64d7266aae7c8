package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 要素附件：附件的描述信息与内容。
 */
public class Attachment extends AttachmentInfo {

    private static final long serialVersionUID = 1L;

    public byte[] data;

    public Attachment() {
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && new EqualsBuilder().append(data, ((Attachment) obj).data).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1249, 1251).appendSuper(super.hashCode()).append(data).toHashCode();
    }
}
