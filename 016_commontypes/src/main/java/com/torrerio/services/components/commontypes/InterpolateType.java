package com.torrerio.services.components.commontypes;

/**
 * 插值计算的插值方式。
 */
public enum InterpolateType {
    /** 
     * 反距离加权插值。
     */
    IDW, 
    /** 
     * Kriging 插值。
     */
    KRIGING,
    /** 
     * Tin 插值。
     */
    TIN;
}
