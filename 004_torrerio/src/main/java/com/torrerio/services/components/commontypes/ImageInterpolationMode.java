package com.torrerio.services.components.commontypes;

/**
 * 图片插值模式类
 */
public enum ImageInterpolationMode {
    /** 默认的插值模式 */
    DEFAULT,
    /** 高的插值模式 */
    HIGH,
    /** 高质量双三次插值模式 */
    HIGHQUALITYBICUBIC,
    /** 高质量双线性插值模式 */
    HIGHQUALITYBILINEAR,
    /** 低的插值模式 */
    LOW,
    /** 最近邻插值模式 */
    NEARESTNEIGHBOR
}
