package com.torrerio.services.wfs.v_1_0_0;

import com.torrerio.services.OGCException;
import com.torrerio.services.protocols.wfs.v_1_0_0.WFSCapabilities;

/**
 * GETCAPABILITIES操作：完成返回服务自身的文档。
 * <p>
 * 
 */
public interface GetCapabilities {

    /**
     * 响应一个GetCapabilities请求，返回WFS服务提供者的能力信息。
     * 
     * @return 返回WFS能力信息。
     * @throws OGCException
     */
    WFSCapabilities execute() throws OGCException;
}
