/*
 * Looks up tilesets in a tile source that it gets from a shared TileSourceContainer, passing
 * itself to the container on construction and again in dispose. Callers construct it, call
 * getTileset while the source is connected, then call dispose so the container can release its
 * entry for this getter.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.util.Tool;

import java.io.File;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 瓦片集获取器，通过单例模式保存瓦片源对象，防止重复打开
 * 
 */
public class TilesetGetter {
	/**
	 * Set once in the constructor from the container; every lookup goes through it.
	 */
	private TileSource<?> tileSource = null;
	private TileSourceContainer container;
	public TilesetGetter(TileSourceInfo info,TileSourceContainer container){
		tileSource = container.get(info, this);
		this.container = container;
	}
	
	public TilesetGetter(TileSourceInfo info) {
		// Uses the container returned by TileSourceContainer.getInstance().
		this(info, TileSourceContainer.getInstance());
	}
	
	/**
	 * 获取瓦片集对象
	 * @param name 瓦片集名称或文件路径
	 */
	public Tileset getTileset(String name){
		// A disconnected source yields null rather than an error.
		if(!tileSource.isConnected()){
			return null;
		}
		Tileset tileset = tileSource.getTileset(name);
		if (tileset != null) {
			return tileset;
		}
		// Fallback when no tileset has the given name: name is treated as a file path and every
		// tileset is scanned.
		Tileset[] tilesets = tileSource.getTilesets();
		if (ArrayUtils.isEmpty(tilesets)) {
			return null;
		}
		for (Tileset item : tilesets) {
			if (item instanceof DatabaseFile) {
				// A database-backed tileset matches either by bare file name, e.g. "tiles.db"
				// matching a file at "/data/tiles.db", or by the same normalized absolute path.
				File f = new File(((DatabaseFile) item).getDatabaseFilePath());
				if (f.getName().equals(name)) {
					return item;
				}
				if (Tool.getUniqueAbsoluteFilePath(f.getAbsolutePath()).equals(
						Tool.getUniqueAbsoluteFilePath(name))) {
					return item;
				}
			} else if (item instanceof UGCTileset) {
				UGCTileset t = (UGCTileset) item;
				// A UGC tileset matches when name resolves to the same normalized path as its SCI
				// config file, or failing that its Inf config file.
				if (t.getSCIConfigFile() != null && StringUtils.equals(
						Tool.getUniqueAbsoluteFilePath(t.getSCIConfigFile().getAbsolutePath()),
						Tool.getUniqueAbsoluteFilePath(name))) {
					return item;
				} else if (t.getInfConfigFile() != null
						&& StringUtils.equals(
								Tool.getUniqueAbsoluteFilePath(t.getInfConfigFile()
										.getAbsolutePath()),
										Tool.getUniqueAbsoluteFilePath(name))) {
					return item;
				}
			}
		}
		return null;
	}
	
	/**
	 * 根据元数据获取瓦片集对象
	 */
	public Tileset getTileset(MetaData metadata,boolean registToRedis){
		if(!tileSource.isConnected()){
			return null;
		}
		return tileSource.getTileset(metadata,registToRedis);
	}
	
	public TileSource<?> getTileSource() {
		return tileSource;
	}

	/**
	 * 释放掉此类对象
	 */
	public void dispose() {
		// Hands the source back to the container with this getter as the releasing holder.
		container.remove(tileSource,this);
	}
}
