/*
 * A Point3D centre with a public radius r; the copy constructor copies the centre coordinates
 * through the superclass and then copies r.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.Point3D;

/**
 * 三维空间的球形区域
 */
public class BoundingSphere extends Point3D
{

	private static final long serialVersionUID = 1L;
    /**
     * 半径长度。
     */
    public double r;
    /**
     * 默认构造函数。
     */
    public BoundingSphere()
    {
    }

    /**
     * 构造函数
     * 
     * @param center
     */
    public BoundingSphere( BoundingSphere center )
    {
        super( center );
        this.r = center.r;
    }

}
