package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 要素附件的描述：附件 ID、名称、大小（字节）和内容类型。
 */
public class AttachmentInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;

    public String name;

    /**
     * This is a long, so sizes past the int limit of about 2.1 GB fit.
     */
    public long size;

    public String contentType;

    public AttachmentInfo() {
    }

    /**
     * 拷贝构造函数
     *
     * @param src 被拷贝的附件描述
     */
    public AttachmentInfo(AttachmentInfo src) {
        // src must not be null.
        this.id = src.id;
        this.name = src.name;
        this.size = src.size;
        this.contentType = src.contentType;
    }
}
