/*
 * A NormalQuery plus a rectangle field holding the query's bounding box.
 */
package com.torrerio.services.wfs.impl;

import com.torrerio.services.components.commontypes.Rectangle2D;

/**
 * bbox查询扩展类
 * 
 * 
 */
public class BoundsQuery extends NormalQuery {
    public Rectangle2D bbox;
}
