package com.torrerio.services.rest.commontypes;

import java.io.Serializable;
import java.util.List;

/**
 * 三维空间分析中一个场景资源的内容：场景名称、场景资源的 URI 及其子资源（可见性分析、可视域分析）。
 */
public class SpatialAnalyst3DSceneResourceContent implements Serializable {
    /**
     * Changing serialVersionUID makes instances serialized under the current value unreadable.
     */
    private static final long serialVersionUID = 1L;

    /** 场景名称 */
    public String name;

    /** 场景资源的 URI */
    public String path;

    /** 子资源的基本信息 */
    public List<ChildResourceInfo> childResourceInfos;
}
