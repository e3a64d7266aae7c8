package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Feature;

import java.io.Serializable;
import java.util.List;

/**
 * 获取要素的结果：要素、要素个数、总数和各要素资源的 URI。
 */
public class GetFeatureResultContent implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * featureCount and totalCount are kept apart; nothing here ties either to features.size().
     */
    public int featureCount;
    public int totalCount;
    public List<Feature> features;
    public List<String> featureUriList;
}
