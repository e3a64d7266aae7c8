package com.torrerio.services.rest.commontypes;

/**
 * 填挖方分析的类型：两个栅格之间、区域和高程、三维线和缓冲半径、三维面。
 */
public enum CutFillType {
    /**
     * Declaration order fixes each constant's ordinal(); reordering changes any value derived from
     * it.
     */
    GRID, REGIONANDALTITUDE, LINE3DANDBUFFERRADIUS, REGION3D
}
