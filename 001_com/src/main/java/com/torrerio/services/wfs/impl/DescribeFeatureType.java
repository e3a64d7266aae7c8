package com.torrerio.services.wfs.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.protocols.wfs.FeatureType;

/**
 * <p>
 * Title: DescribeFeatureType
 * </p>

 * 
 */
public interface DescribeFeatureType {

    /**
     * 获取指定类型的featuretype。
     * 
     * @param featureTypeNames featureType的qualified name，多种类型用 ","（逗号）分隔
     * @return featuretype对应的featuretype对象，与featureTypeNames索引一一对应
     * @throws OGCException
     */
    public FeatureType[] execute(String featureTypeNames) throws OGCException;

}
