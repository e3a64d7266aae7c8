package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * <p>
 * 三维网络分析参数设置类。
 * </p>
 */
public class FacilityAnalyst3DParameter implements Serializable {
    /**
     * An explicit serial version keeps existing serialized forms readable after compatible changes
     * to the class.
     */
    private static final long serialVersionUID = 1L;
    /**
     * @fieldof FacilityAnalyst3DParameter
     * @type boolean
     * @description 三维网络分析中，是否采用不确定流向。
     * @default false
     */
    public boolean isUncertainDirectionValid;

    /**
     * 无参构造函数。
     */
    public FacilityAnalyst3DParameter() {
    }
}
