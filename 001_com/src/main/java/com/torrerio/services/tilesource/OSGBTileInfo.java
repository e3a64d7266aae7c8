/*
 * Byte-array tile info carrying a tile name and a bounding sphere. The copy constructor shares the
 * name and rebuilds the sphere when one is present.
 */
package com.torrerio.services.tilesource;

/**
 * 描述瓦片的扩展信息，包含一篇瓦片的包围球信息及瓦片名称等信息.
 * 
 */
public class OSGBTileInfo extends TileInfo<byte[]> {

	private static final long serialVersionUID = 1L;

	public OSGBTileInfo(){
	}
	
	public OSGBTileInfo(OSGBTileInfo other){
		this.tileName = other.tileName;
		if(other.boundingSphere != null){
			this.boundingSphere = new BoundingSphere(other.boundingSphere);
		}
	}
	/**
	 * 瓦片名称.
	 */
	public String tileName;
	
	/**
	 * 瓦片包围球.
	 */
	public BoundingSphere boundingSphere;
}
