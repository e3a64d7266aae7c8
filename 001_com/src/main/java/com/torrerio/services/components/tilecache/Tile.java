/*
 * Names one cached tile by the four integers x, y, z and s and carries a bounding box that
 * equality, hashing and the string form all ignore. TileMemCache uses it as the key of its
 * LRUCache.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.components.commontypes.Rectangle2D;

import java.io.Serializable;

/**
 * 标识唯一离线缓存切片。<br/>
 * 封装切片的x,y,z,s以及地图显示范围。
 */
public class Tile implements Serializable {
	private static final long serialVersionUID = -3536701428388595925L;
	public int x;
	public int y;
	public int z;
	public int s;

	public Rectangle2D bbox;

	/**
	 * one image for one tile.
	 */
	public Tile(int x, int y, int z, int s, Rectangle2D bbox) {
		super();
		this.x = x;
		this.y = y;
		this.z = z;
		this.s = s;
		this.bbox = bbox;
	}

	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example with x=1, y=2, z=3, s=4: result goes 32, 994, 30817, then 955331.
		result = prime * result + x;
		result = prime * result + y;
		result = prime * result + z;
		result = prime * result + s;
		return result;
	}

	/**
	 * 通过x,y,z,s判断离线缓存切片是否相等.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}

		if (!(obj instanceof Tile))
			return false;
		Tile other = (Tile) obj;

		if (this.x != other.x) {
			return false;
		}
		if (this.y != other.y) {
			return false;
		}
		if (this.z != other.z) {
			return false;
		}
		if (this.s != other.s) {
			return false;
		}
		return true;
	}

	public String toString() {
		int scale = this.s;
		int level = this.z;
		int row = this.x;
		int col = this.y;
		StringBuilder sb = new StringBuilder();
		// Produces s/z/x/y with a trailing slash, e.g. "4/3/1/2/" for the tile above.
		sb.append(scale).append("/");
		sb.append(level).append("/");
		sb.append(row).append("/");
		sb.append(col).append("/");
		return sb.toString();
	}

}
