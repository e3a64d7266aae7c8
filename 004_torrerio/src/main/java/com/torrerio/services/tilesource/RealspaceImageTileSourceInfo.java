package com.torrerio.services.tilesource;

/**
 * SMTiles-based source info whose source type is fixed to REALSPACEIMAGE: the image cache of a
 * realspace scene (a .sci3d file), as LocalRealspaceProvider opens it.
 */
public class RealspaceImageTileSourceInfo extends SMTilesTileSourceInfo {
	private static final long serialVersionUID = 2L;

	public RealspaceImageTileSourceInfo() {
		super();
		this.setSourceType(TileSourceType.REALSPACEIMAGE);
	}

	public RealspaceImageTileSourceInfo(String outputPath) {
		super(outputPath);
		this.setSourceType(TileSourceType.REALSPACEIMAGE);
	}

	/**
	 * Always reports REALSPACEIMAGE whatever source type is stored; setType accepts only that
	 * value and throws IllegalArgumentException for any other, including null.
	 */
	@Override
	public TileSourceType getType() {
		return TileSourceType.REALSPACEIMAGE;
	}

	@Override
	public void setType(TileSourceType type) {
		if (TileSourceType.REALSPACEIMAGE.equals(type)) {
			// Stores the type through setSourceType, just as the constructors do.
			super.setSourceType(type);
		} else {
			throw new IllegalArgumentException();
		}
	}
}
