package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.GeometryType;

import java.io.Serializable;
import java.util.List;

/**
 * 要素集合资源的内容：要素总数、本页起始序号、要素的几何类型和各要素资源的 URI。
 */
public class FeaturesContent implements Serializable {
    private static final long serialVersionUID = 1L;

    public int featureCount;
    public int startIndex;
    public GeometryType geometryType;
    public List<String> childUriList;

    public FeaturesContent() {
    }

    /**
     * Stores the list reference as given, without copying, so later changes to the caller's list
     * show up here.
     */
    public FeaturesContent(int featureCount, int startIndex, GeometryType geometryType, List<String> childUriList) {
        this.featureCount = featureCount;
        this.startIndex = startIndex;
        this.geometryType = geometryType;
        this.childUriList = childUriList;
    }
}
