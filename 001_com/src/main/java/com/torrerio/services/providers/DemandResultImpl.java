/*
 * Extends the shared demand result type with one public field that holds a supply center ID.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.DemandResult;

/**
 * DemandResult 的实现，添加了供应中心 ID
 * 
 * 
 */
class DemandResultImpl extends DemandResult {

    private static final long serialVersionUID = 573886710235820348L;

    /** 供应中心的 ID
     */
    public int supplyCenterID;

}
