/*
 * Serves a single local-cache image tileset and merges incoming realspace image metadata into it.
 * doConnect has to run before either getTileset overload, because it stores the output path and
 * creates the tileset that both return. A merge widens the stored bounds to cover both rectangles
 * and unions and sorts the levels. It then realigns the per-level scale denominators and
 * resolutions to the merged level list and writes the metadata as a config file to the output
 * path. Metadata of any other type leaves the tileset untouched.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.tilesource.LocalCacheImageTileset;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.RealspaceImageMetaData;
import com.torrerio.services.tilesource.RealspaceImageTileSourceInfo;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.impl.AbstractTileSourceProvider;
import com.torrerio.services.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.cal10n.LocLogger;

public class RealspaceImageTileSourceProvider extends AbstractTileSourceProvider<RealspaceImageTileSourceInfo>{
	
	private LocLogger logger5 = LogUtil.getLocLogger(RealspaceImageTileSourceProvider.class);
	
	private String outputPath;

	@Override
	public Tileset<?, ?>[] getTilesets() {
		return null;
	}

	@Override
	public void refresh() {
		
	}

	public Tileset<?, ?> getTileset(String name) {
		// Ignores the name and returns the one tileset created in doConnect, or null before
		// connecting.
		return tileset;
	}

	protected LocalCacheImageTileset tileset;
	
	@Override
	protected boolean doConnect(RealspaceImageTileSourceInfo tilesourceInfo) {
		// Kept because getTileset later rewrites the metadata config file at this same path.
		outputPath = tilesourceInfo.getOutputPath();
		tileset = new LocalCacheImageTileset(outputPath);
		return true;
	}

	@Override
	protected Tileset doCreateTileset(MetaData metaData) {
		return null;
	}

	@Override
	protected boolean doDisConnect() {
		return false;
	}
	
	/**
	 * 增加和更新{@link RealspaceImageMetaData }的方法
	 */
	@Override
	public Tileset<?, ?> getTileset(MetaData expectMetaData, boolean createIfNotExist) {
		
		if(expectMetaData instanceof RealspaceImageMetaData){
			RealspaceImageMetaData realspaceMetaData = (RealspaceImageMetaData)expectMetaData;
			// The fields of the object returned here are overwritten below with the merged values.
			RealspaceImageMetaData oldMetaData = tileset.getMetaData();
			// 合并经纬度范围
			Rectangle2D newBounds = realspaceMetaData.bounds;
			Rectangle2D oldBounds = oldMetaData.bounds;
			
			// Each edge keeps the more outward value; for example bottoms 10 and 5 give 5 and tops
			// 40 and 50 give 50, so the stored rectangle becomes the bounding box of both.
			oldBounds.setBottom(oldBounds.getBottom() < newBounds.getBottom() ? oldBounds.getBottom() : newBounds.getBottom());
			oldBounds.setTop(oldBounds.getTop() > newBounds.getTop() ? oldBounds.getTop() : newBounds.getTop());
			oldBounds.setLeft(oldBounds.getLeft() < newBounds.getLeft() ? oldBounds.getLeft() : newBounds.getLeft());
			oldBounds.setRight(oldBounds.getRight() > newBounds.getRight() ? oldBounds.getRight() : newBounds.getRight());
			
			// 合并层级
			List<Integer> levels = new ArrayList<Integer>();
			// New levels go in first, then old ones not yet present, with each level kept once;
			// for example new {3,1} and old {1,2} give [3,1,2].
			for(int level:realspaceMetaData.levels){
				Integer l = (Integer)level;
				if(!levels.contains(l)){
					levels.add(l);
				}
			}
			
			for(int level:oldMetaData.levels){
				Integer l = (Integer)level;
				if(!levels.contains(l)){
					levels.add(l);
				}
			}
			
			Integer[] newLevels = levels.toArray(new Integer[levels.size()]);
			// Sorting gives ascending order, so the example becomes [1,2,3].
			Arrays.sort(newLevels);
			
			int[] finalLevels = new int[newLevels.length];
			for(int i = 0; i < finalLevels.length; i++){
				finalLevels[i] = (int)newLevels[i];
			}
			
			// The levels from before the merge are saved because mergeByLevel needs them to locate
			// each old value.
			int[] oldLevels = oldMetaData.levels;
			oldMetaData.levels = finalLevels;
			
			// Both per-level arrays are rebuilt against the sorted list, so index i of each
			// matches finalLevels[i].
			oldMetaData.scaleDenominators = mergeByLevel(finalLevels, realspaceMetaData.levels, realspaceMetaData.scaleDenominators, oldLevels, oldMetaData.scaleDenominators);
			oldMetaData.resolutions = mergeByLevel(finalLevels, realspaceMetaData.levels, realspaceMetaData.resolutions, oldLevels, oldMetaData.resolutions);
			
			// 写入配置文件
			try {
				// A failed write is only logged; the in-memory merge stands and the tileset is
				// still returned.
				FileUtils.writeStringToFile(new File(outputPath), oldMetaData.toConfigFile(), Charset.defaultCharset());
			} catch (IOException e) {
				logger5.warn("write to configFile failed", e);
			}
		}
		return tileset;
	}
	
	/**
	 * Linear search returning the first position of level, or -1 if it is absent.
	 */
	private static int indexOfLevel(int[] levels, int level) {
		for (int i = 0; i < levels.length; i++) {
			if (levels[i] == level) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Builds one value per merged level and prefers the incoming value when a level exists on both
	 * sides. Example: final [1,2,3], new levels [3,1] with values [a,b], old levels [1,2] with
	 * [c,d] gives [b,d,a].
	 */
	private static double[] mergeByLevel(int[] finalLevels, int[] newLevels, double[] newValues, int[] oldLevels, double[] oldValues) {
		// Without one value per level on both sides the incoming values are kept as they are.
		if (newValues == null || oldValues == null || newValues.length != newLevels.length
				|| oldValues.length != oldLevels.length) {
			return newValues;
		}
		double[] merged = new double[finalLevels.length];
		for (int i = 0; i < finalLevels.length; i++) {
			int j = indexOfLevel(newLevels, finalLevels[i]);
			// Every final level comes from one of the two level arrays, so a level missing from
			// newLevels is found in oldLevels.
			merged[i] = j >= 0 ? newValues[j] : oldValues[indexOfLevel(oldLevels, finalLevels[i])];
		}
		return merged;
	}
}
