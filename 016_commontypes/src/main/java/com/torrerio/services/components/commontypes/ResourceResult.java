package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 资源（符号）的获取结果：资源文件的 URI，或在不以 URI 返回时，资源的内容。
 */
public class ResourceResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public String resourceURI;

    public byte[] resourceData;

    public ResourceResult() {
    }
}
