/*
 * Hands out OSGB tiles one at a time for delivery, optionally narrowed to a delivery region. The
 * region-aware constructor copies the metadata, keeps only tiles whose square around their index
 * meets the region's bounds, and sets the progress total to the kept count; setOsgbMetadata does
 * the same without any filtering. get returns the slice starting at progress.completed without
 * moving it, and updateSuccess advances completed by the tiles delivered, so each get must be
 * followed by updateSuccess or the same tile comes back. load swaps in saved progress so delivery
 * resumes where it stopped.
 */
package com.torrerio.services.geocdn.tiledelivery.impl;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.geocdn.tiledelivery.DeliveryRegionInfo;
import com.torrerio.services.geocdn.tiledelivery.TileTraverser;
import com.torrerio.services.geocdn.tiledelivery.TilesResult;
import com.torrerio.services.geocdn.tiledelivery.TraverseMetadata;
import com.torrerio.services.geocdn.tiledelivery.TraverseProgress;
import com.torrerio.services.tilesource.OSGBMetaData;
import com.torrerio.services.tilesource.OSGBTileInfo;
import com.torrerio.services.tilesource.OsgbScale;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.util.TileTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Osgb遍历器
 * 
 */
public class OsgbTraverser implements TileTraverser<TilesResult> {
	// 最新的最小粒度的切片数据
	private OSGBMetaData metadata;
	// 计数
	private TraverseProgress progress = null;
	//瓦片索引集合数量
	public static final int count = 1;
	/**
	 * OsgbTraverser构造函数
	 * @param osgbmetaData 原始最小粒度的元数据
	 * @param region 分发区域
	 */
	public OsgbTraverser(OSGBMetaData osgbmetaData, DeliveryRegionInfo region) {
		metadata = (OSGBMetaData)osgbmetaData.copy();
		progress = new TraverseProgress();
		//1.遍历最小粒度切片
		//解析发布区域节点
		Geometry region2 = DeliveryRegionResolver.resove(region, null);
		Rectangle2D bound = null;
		if (region2 != null) {
			bound = region2.getBounds();
		}
		List<OSGBTileInfo> tileList = null;
		if (metadata != null) {
			tileList = metadata.tileInfos;
		}
		OsgbScale[] osgbScaleList = osgbmetaData.scales;
		OsgbScale tileScale = null;
		if (osgbScaleList != null && osgbScaleList.length != 0) {
			// Only the first scale's tile width sizes the test square for every tile, whatever its
			// level.
			tileScale = osgbScaleList[0];
			List<OSGBTileInfo> tempTileList = new ArrayList<OSGBTileInfo>();
			double radius = tileScale.tileWidth;
			double meterPerUnit = TileTool.getMeterPerMapUnit(Unit.DEGREE);
			if (bound != null && tileList != null) {
				for (OSGBTileInfo osgbTileInfo : tileList) {
					// The square spans two tile widths on each axis around the index: y drives the
					// horizontal range and negated x the vertical one, each divided by the metres
					// per degree unit; e.g. y=3 and width 100 give a horizontal range from 200/m
					// to 400/m.
					Rectangle2D rect = new Rectangle2D((osgbTileInfo.y - 1L) * radius / meterPerUnit, (-osgbTileInfo.x - 1L) * radius / meterPerUnit, (osgbTileInfo.y + 1L) * radius / meterPerUnit, (-osgbTileInfo.x + 1L) * radius / meterPerUnit);
					// Tiles without a bounding sphere are dropped even when their square meets the
					// region.
					if (osgbTileInfo.boundingSphere != null && bound != null && Rectangle2D.isIntersected(bound, rect)) {
						tempTileList.add(osgbTileInfo);
					}
				}
			} else {
				// Without a resolved region or a tile list no filtering happens and every tile is
				// kept.
				tempTileList = tileList;
			}
			tileList = tempTileList;
		}
		// The metadata's tile list is replaced only when a region was resolved, so the total below
		// counts the kept tiles.
		if (bound != null && metadata != null) {
			metadata.tileInfos = tileList;
		}
		if (metadata != null && metadata.tileInfos != null) {
			progress.total = metadata.tileInfos.size();
		}
	}

	public OsgbTraverser() {
	}

	public void setOsgbMetadata(OSGBMetaData osgbmetaData) {
		metadata = (OSGBMetaData) osgbmetaData.copy();
		progress = new TraverseProgress();
		if (metadata != null && metadata.tileInfos != null) {
			progress.total = metadata.tileInfos.size();
		}
	}

	@Override
	public void setMetadata(TraverseMetadata metaData) {
	}

	@Override
	public void build() {
	}

	@Override
	public void load(TraverseProgress progress) {
		// Taking over saved progress makes the next get start at its completed count.
		this.progress = progress;
	}

	@Override
	public TraverseProgress getProgress() {
		return this.progress;
	}

	@Override
	public TilesResult get() {
		TilesResult result = new TilesResult();
		List<Tile> tileList = new ArrayList<>();
		//已完成的数量，从此处开始
		int completed = (int) progress.completed;
		List<OSGBTileInfo> tempTiles = new ArrayList<OSGBTileInfo>();
		int totalNumber = metadata.tileInfos.size();
		// Returning null tells the caller that every tile has been handed out.
		if (completed >= totalNumber) {
			//说明已经遍历完成
			return null;
		}
		if(completed + count > totalNumber) {
			tempTiles = metadata.tileInfos.subList(completed, totalNumber);
		} else {
			tempTiles = metadata.tileInfos.subList(completed, completed + count);
		}
		for (Tile tile : tempTiles) {
			tileList.add(tile);
		}
		result.tiles = tileList;
		return result;
	}

	@Override
	public int updateSuccess(TilesResult tileResult) {
		// Advances by the tiles actually delivered, which is where the next get starts.
		int totalNumber = tileResult.tiles.size();
		this.progress.completed = progress.completed + totalNumber;
		return totalNumber;
	}

	@Override
	public void dispose() {
	}

}
