package com.torrerio.services.rest.commontypes;

/**
 * 路由定位的类型：定位点，或按里程定位线。
 */
public enum LocateType {
    /**
     * Constant order fixes ordinal(); keep it if any ordinal is stored.
     */
    POINT, LINE, LINEM
}
