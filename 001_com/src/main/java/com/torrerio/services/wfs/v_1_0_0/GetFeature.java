package com.torrerio.services.wfs.v_1_0_0;

import com.torrerio.services.OGCException;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureCollection;
import com.torrerio.services.protocols.wfs.WFSQueryParameter;

/**
 * GetFeature操作：允许客户端检索地理要素和其属性值。
 * <p>
 * 请求消息是通过无关乎特定参照系的，该操作的结果成为结果集合而返回。
 * 
 * 
 */
public interface GetFeature {

    /**
     * 执行GetFeature操作
     * 
     * @param param GetFeature操作的参数
     * @return 返回GetFeature的结果
     * @throws OGCException
     */
    FeatureCollection execute(WFSQueryParameter param) throws OGCException;

}
