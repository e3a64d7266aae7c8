package com.torrerio.services.components.commontypes;

/**
 * 要素附件：附件的描述及其内容。
 */
public class Attachment extends AttachmentInfo {
    private static final long serialVersionUID = 1L;

    /**
     * The content bytes. The size field in AttachmentInfo is not derived from them here.
     */
    public byte[] data;
}
