package com.torrerio.services.components.commontypes;

/**
 * 顶点数组模型的填充模式的枚举类型。
 */
public enum FillMode3D {
    // 填充绘制模式。
    FILL,
    // 直线绘制模式。
    LINE,
    // 线面混合绘制模式。
    LINE_AND_FILL
}
