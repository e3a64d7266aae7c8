/*
 * Licence feature types, each bound to the numeric feature id sent to the licence API.
 * fromFeatureId and fromUGOProductType map ids back to constants.
 */
package com.torrerio.services.providers;

import com.torrerio.ProductType;

public enum LicenseType {
    STANDARD(1000), // 标准版
    PROFESSIONAL(1001),// 高级版
    ENTERPRISE(1002), // 旗舰版
    SPATIAL(1003),
    NETWORK(1004),
    TRAFFIC_TRANSFER(1005),
    SPACE(1006),
    CHART(1007),
    EXPRESS(1008),
    IPORTAL(1009),
    NETWORK3D(1011),
    SPATIAL3D(1012),
    PLOT(1013), // 标绘，特性号接在已知的之后
    SPATIAL_STREAMING(1014),
    MACHINE_LEARNING_SERVICE(1015),
    // 以下特性号接在已知的之后
    SERVICE_NODE_ADDITION(1016), // 独立服务节点配置
    SITUATIONEVOLUTION(1017), // 态势标绘
    SPATIAL_PROCESSING(1018), // 空间处理
    IMAGE_SERVICE(1019); // 影像服务，特性号接在已知的之后

    /**
     * Every constant passes an id to the constructor, which overwrites this initial value.
     */
    private int featureId = Integer.MIN_VALUE;

    LicenseType(int featureId) {
        this.featureId = featureId;
    }

    public int featureId() {
        return featureId;
    }

    /**
     * Null gives null; otherwise the product's value is looked up as a feature id.
     */
    public static LicenseType fromUGOProductType(ProductType productType) {
        if (productType == null) {
            return null;
        }
        return fromFeatureId(productType.value());
    }

    /**
     * Linear search over the constants; an unknown id gives null.
     */
    public static LicenseType fromFeatureId(int featureId) {
        LicenseType result = null;
        for (LicenseType type : allLicenseType) {
            if (type.featureId == featureId) {
                result = type;
                break;
            }
        }
        return result;
    }

    /**
     * values() returns a fresh array on each call, so one copy is kept. Enum constants are created
     * before this field, and the lookups run only after class initialisation has set it.
     */
    private static LicenseType[] allLicenseType = LicenseType.values();
}
