package com.torrerio.services.components.commontypes;

/**
 * 雾模式。
 */
public enum FogMode {
    /** 指数模式。 */
    EXP, 
    /** 二次指数模式。 */
    EXP2, 
    /** 线性模式。 */
    LINEAR
}
