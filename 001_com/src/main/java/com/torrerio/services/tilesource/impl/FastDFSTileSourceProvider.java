/*
 * Serves tilesets kept in FastDFS through a FastDFSHelper. On connect, the helper built by the
 * helper factory must report itself available; the provider then loads the stored comma-separated
 * list of tileset names, keeps a tileset for each name whose newVersionId returns true, and writes
 * the list back if any names were dropped. The map and the cached names text are kept in step:
 * creating a tileset appends its name to the stored list first, and clearing empties both. Both
 * factories can be swapped through the setters, for example to inject substitute helpers or
 * tilesets.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.tilesource.FastDFSTileSourceInfo;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.Tileset;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 通过FastDFS 缓存服务实现 TileSourceProvider 的功能。
 */
public class FastDFSTileSourceProvider extends RemoteTileSourceProvider<FastDFSTileSourceInfo> {
	private static final String SEPARATOR = ",";
	public static final String TILERULEVERSION = "1.0";

	/**
	 * Keyed by bare tileset name; getTileset strips the id prefix before the lookup.
	 */
	private ConcurrentHashMap<String, FastDFSTileset> tilesets = new ConcurrentHashMap<String, FastDFSTileset>();
	private FastDFSHelper fdfsHelper;
	// 所有 tileset 的名字 tileset01,tileset02格式
	private String tilesetNamesText;
	
	/**
	 * Used only by connectHelper, so a replacement set through setFastDFSHelperFactory takes
	 * effect at the next doConnect.
	 */
	private FastDFSHelperFactory fdfsHelperFactory = new FastDFSHelperFactory() {
		
		@Override
		public FastDFSHelper getInstance(String[] fdfsTrackers, String[][] fdhtGroups) {
			return new FastDFSHelper(fdfsTrackers, fdhtGroups);
		}
	};
	
	private FastDFSTilesetFactory tilesetFactory = new FastDFSTilesetFactory() {
		
		@Override
		public FastDFSTileset getInstance(String tilesetName, FastDFSHelper fds) {
			return new FastDFSTileset(tilesetName, fds);
		}
	};
	
	protected void setFasteDFSTilesetFactory(FastDFSTilesetFactory tilesetFactory) {
		this.tilesetFactory = tilesetFactory;
	}
	
	protected void setFastDFSHelperFactory(FastDFSHelperFactory fdfsHelperFactory) {
		this.fdfsHelperFactory = fdfsHelperFactory;
	}
	
	protected void setTilesetNamesText(String  tilesetNamesText){
		this.tilesetNamesText = tilesetNamesText;
	}

	protected void setTileset(ConcurrentHashMap<String, FastDFSTileset> tilesets){
		this.tilesets = tilesets;
	}

	@Override
	protected boolean doConnect(FastDFSTileSourceInfo tilesourceInfo) {
		// ArrayUtils.isEmpty is also true for null, so a missing trackers array or a missing
		// groups array both throw here.
		if (ArrayUtils.isEmpty(tilesourceInfo.getFdfsTrackers()) || ArrayUtils.isEmpty(tilesourceInfo.getFdhtGroups())) {
			throw new IllegalArgumentException("FdfsTrackers and FdhtGroups should not be null");
		}
		//connect
		boolean isSuccess = connectHelper(tilesourceInfo);
		if (isSuccess) {
			syncTilesetNames();
		} else {
			logger.warn(resourceManager.getMessage("FastDFSTileSourceProvider.connect.fail", tilesourceInfo.toString()));
		}
		
		return isSuccess;
	}
	
	private boolean connectHelper(FastDFSTileSourceInfo fdfsTileSourceInfo){
		// fdfsHelper is assigned even when the availability check fails.
		this.fdfsHelper = fdfsHelperFactory.getInstance(fdfsTileSourceInfo.getFdfsTrackers(), fdfsTileSourceInfo.getFdhtGroups());
		return this.fdfsHelper.isAvailable();
	}
	
	protected boolean setFastDFSHelper(FastDFSHelper fdfsHelper){
		this.fdfsHelper = fdfsHelper;
		// Always returns true.
		return true;
	}

	private void syncTilesetNames() {
		// A missing names record is treated as "", which splits into a single empty name; that
		// name is skipped, the rebuilt text is also "", and nothing is written back.
		tilesetNamesText = fdfsHelper.getTilesetNamesText();
		if (tilesetNamesText == null){
			tilesetNamesText = "";
		}
		String[] tilesetNames = tilesetNamesText.split(SEPARATOR);
		if (tilesetNames.length <= 0){
			return;
		}
		// The map is rebuilt from scratch, so any tileset not in the stored list disappears from
		// it.
		tilesets.clear();
		
		StringBuffer tilesetNameBuffer = new StringBuffer();
		int lastPos = tilesetNames.length - 1;//最后一个下标
		String tilesetName;
		for (int i=0;i<tilesetNames.length;i++){
			tilesetName = tilesetNames[i];
			if (tilesetName == null || "".equals(tilesetName.trim())){
				continue;
			}
			FastDFSTileset fdfsTileset = tilesetFactory.getInstance(tilesetName, fdfsHelper);
			if (fdfsTileset.newVersionId()) {
				tilesets.put(tilesetName, fdfsTileset);
				tilesetNameBuffer.append(tilesetName);
				// For "a,b,c" where only b fails newVersionId, the buffer becomes "a,c", which
				// differs from the stored text, so the list is saved again.
				if (i != lastPos){
					tilesetNameBuffer.append(SEPARATOR);
				}
			}
		}
		
		// 可用的名称与原文本不同时重新写回
		String availableTilesetName = tilesetNameBuffer.toString();
		if (!availableTilesetName.equals(tilesetNamesText)){
			tilesetNamesText = availableTilesetName;
			fdfsHelper.saveTilesetNames(tilesetNamesText);
		}
	}

	@Override
	public Tileset<?, ?>[] getTilesets() {
		ensureConnected();
		// toArray allocates a larger array if the map grew after this array was sized.
		Tileset[] result = new Tileset[tilesets.size()];
		return tilesets.values().toArray(result);
	}
	
	public Tileset doCreateImageTileset(ImageMetaData metaData) {
		String newTilesetName = metaData.getTilesetId();
		// With empty cached text, the result starts with the separator, e.g. ",roads"; the empty
		// first element is skipped by the next sync.
		String newText = tilesetNamesText + SEPARATOR + newTilesetName;
		if (!fdfsHelper.saveTilesetNames(newText)) {
			logger.debug(resourceManager.getMessage("FastDFSTileSourceProvider.uploadTilesetNamesText.fail"));
			return null;
		}
		logger.debug(resourceManager.getMessage("FastDFSTileSourceProvider.uploadTilesetNamesText.succeed"));
		tilesetNamesText = newText;
		
		// Set before create so that the stored metadata carries this rule version.
		metaData.tileRuleVersion = TILERULEVERSION;
		FastDFSTileset tileset = new FastDFSTileset(newTilesetName, fdfsHelper);
		// By this point the new name is already saved and cached, so a failed create leaves it in
		// the stored list but not in the map.
		if (!tileset.create(metaData)) {
			logger.debug(resourceManager.getMessage("FastDFSTileSourceProvider.tileset.init.fail"));
			return null;
		}
		tilesets.put(newTilesetName, tileset);
		return tileset;
	}

	@Override
	public void refresh() {
		ensureConnected();
		syncTilesetNames();
	}

	public Tileset<?, ?> getTileset(String tilesetId) {
		ensureConnected();
		if (tilesetId != null && tilesetId.length() > 0) {
			// replace removes every occurrence of the prefix, so "fastdfs_tileset_roads" looks up
			// "roads"; an id without the prefix is used unchanged.
			String tilesetName = tilesetId.replace("fastdfs_tileset_", "");
			return tilesets.get(tilesetName);
		}
		return null;
	}

	void clearTilesets() {
		try {
			// Holds the inherited lock so that clearing the map and storing an empty list happen
			// as one step with respect to other holders of that lock.
			lock.lock();
			tilesets.clear();
			tilesetNamesText = "";
			fdfsHelper.saveTilesetNames(tilesetNamesText);
		} finally {
			lock.unlock();
		}
	}
	
	@Override
	protected boolean doDisConnect() {
		// Always returns false; the helper is destroyed, but the reference to it is kept.
		tilesetNamesText = null;
		if (fdfsHelper != null) {
			fdfsHelper.destroy();
		}
		
		return false;
	}

	@Override
	protected Tileset<?, ?> doCreateTileset(MetaData metaData) {
		Tileset<?, ?> tileset = null;
		// Metadata that is not ImageMetaData yields null.
		if (metaData instanceof ImageMetaData) {
			tileset = this.doCreateImageTileset((ImageMetaData) metaData);
		}
		return tileset;
	}

	@Override
	void validateMetaData(MetaData tilesetInfo) {
		super.validateMetaData(tilesetInfo);
		// A non-image argument fails this cast with ClassCastException, while null passes the cast
		// and reaches the check below.
		ImageMetaData tilesetInfo2D = (ImageMetaData) tilesetInfo;
		if (tilesetInfo2D == null) {
			throw new IllegalArgumentException("must be ImageMetaData");
		}
		if (tilesetInfo2D.tileFormat == null) {
			throw new IllegalArgumentException("metaData tileFormat null");
		}
		
	}

	@Override
	boolean checkAvailable() {
		if (fdfsHelper == null) {
			return false;
		} else {
			// Delegates to the helper, which re-probes the trackers and DHT servers on every call.
			return fdfsHelper.isAvailable();
		}
	}
	
	interface FastDFSHelperFactory {
	
		public FastDFSHelper getInstance (String[] fdfsTrackers, String[][] fdhtGroups);
	}
	
	interface FastDFSTilesetFactory {
		
		public FastDFSTileset getInstance(String tilesetName, FastDFSHelper fdfsHelper);
	}
}
