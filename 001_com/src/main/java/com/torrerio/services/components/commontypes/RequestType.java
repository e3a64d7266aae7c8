/*
 * Distinguishes two request kinds, IMAGE and GETFEATURE; the constants carry no data.
 */
package com.torrerio.services.components.commontypes;

/** 
 <p>代表请求的类型，如矢量还是地图</p>
 */

public enum RequestType {
    IMAGE,
    GETFEATURE;

    RequestType() {

    }
}
