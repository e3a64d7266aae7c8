/*
 * Holds tile coordinates, level values and bounds for a cloud tiling request.
 */
package com.torrerio.services.components.commontypes;

/**
 * 封装了请求云服务切图需要的一些参数
 *
 */
public class CloudTileTask {
    public int x;

    public int y;

    public int level;

    public int lstart;

    public int lend;

    public Rectangle2D bounds;
}
