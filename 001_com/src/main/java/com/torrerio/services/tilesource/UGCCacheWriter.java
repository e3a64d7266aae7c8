/*
 * Declares the contract for writing a tile cache: its name, tile format and size, scales,
 * projection, DPI, storage type, bounds and output folder, plus config-file saving and loading,
 * tile path lookup and compact-file tile reads and writes. The setters and getters describe the
 * cache, toConfigFile and fromConfigFile save and load that description, and dispose ends use of
 * the writer.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.StorageType;

import java.io.File;
import java.util.Map;

public interface UGCCacheWriter {
	public String getCacheName();

	public void setCacheName(String name);

	public OutputFormat getTileFormat();

	public void setTileFormat(OutputFormat tileFormat);

	public int getTileSize();

	public void setTileSize(int size);
	
	public String getHashCode();

	public void setHashCode(String code);

	public Map<Double, String> getCacheScaleCaptions();

	/**
	 * Takes the scales as an array, while the getter returns a map keyed by scale.
	 */
	public void setCacheScaleCaptions(Double[] scales);
	public PrjCoordSys getPrjCoordSys();

	public void setPrjCoordSys(PrjCoordSys prjCoordSys);

	public void setDPI(double dpi);

	public double getDPI();

	public void setStorageType(StorageType storageType);

	public StorageType getStorageType();

	public Rectangle2D getCacheBounds();

	public void setCacheBounds(Rectangle2D bounds);

	public Rectangle2D getIndexBounds();

	public String getOutputFolder();

	public void setOutputFolder(String outputFolder);

	public Boolean getTransparent();

	public void setTransparent(Boolean transparent);

	/**
	 * Gives the location of one tile from its scale, row and column.
	 */
	public String getTilePath(Double scale, int row, int col);

	/**
	 * This form writes to the given path, reports success as a Boolean and may throw; the
	 * no-argument form further down returns the configuration as a String instead.
	 */
	public Boolean toConfigFile(String path) throws Exception;

	public Boolean fromConfigFile(String path);

	public void setIndexBounds(Rectangle2D indexBounds);

	public boolean checkTileSizeAvailable(int tileSize);
	
	public String toConfigFile();
	
	public void terrainInfo(TerrainInfo info);
	
	public void userExtendFields(Map<String, String> fields);

	public Boolean infIsValid(String cacheFolder);

	public void writeTileToCompactFile(Tile tile, byte[] tileData);

	/**
	 * Reads the bytes of the tile at x, y from a compact file, using the given password.
	 */
	public byte[] getTileFromCompactFile(File compactFile, String password, int x, int y);

	public void dispose();
	
	/**
	 * Carries terrain settings passed to terrainInfo; isDataFloat is its only field.
	 */
	public static class TerrainInfo {
		public boolean isDataFloat;
	}
}
