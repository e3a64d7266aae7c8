package com.torrerio.services.tilesource;

/**
 * 瓦片存储失败。
 * 
 *
 */
public class PutTileFailedException extends Exception {
	/**
	 * Checked exception that has no message or cause of its own.
	 */
	private static final long serialVersionUID = -1449985651588286320L;

}
