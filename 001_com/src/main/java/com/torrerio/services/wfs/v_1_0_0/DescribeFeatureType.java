/*
 * Contract for resolving a type name into feature type descriptions, which the filter executor
 * uses to build and run its queries.
 */
package com.torrerio.services.wfs.v_1_0_0;

import com.torrerio.services.OGCException;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;

public interface DescribeFeatureType {

    /**
     * @brief 返回指定发布服务(比如contoso服务)下的图层信息
     *
     * @param typeName 可能是（1）数据集名称（2）serviceName:数据集名称
     * @return 返回图层信息组成的FeatureType数组。其中FeatureType请参考：http://schemas.opengeospatial.org/wfs/1.0.0/wfs.xsd。
     */
    public FeatureType[] execute(String typeName) throws OGCException;
}
