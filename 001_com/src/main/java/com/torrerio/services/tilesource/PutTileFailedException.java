package com.torrerio.services.tilesource;

/**
 * 瓦片存储失败。
 * 
 *
 */
public class PutTileFailedException extends Exception {
	/**
	 * Checked exception, with the message and cause of the failure where a tileset gives them.
	 */
	private static final long serialVersionUID = -1449985651588286320L;

	public PutTileFailedException() {
	}

	public PutTileFailedException(String message, Throwable cause) {
		super(message, cause);
	}

}
