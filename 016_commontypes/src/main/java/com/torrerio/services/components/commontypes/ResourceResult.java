package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 资源（如三维符号）的获取结果：资源文件的地址，或资源的内容。
 */
public class ResourceResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 资源文件的 URI。
     */
    public String resourceURI;

    /**
     * 资源的内容。
     */
    public byte[] resourceData;

    public ResourceResult() {
    }
}
