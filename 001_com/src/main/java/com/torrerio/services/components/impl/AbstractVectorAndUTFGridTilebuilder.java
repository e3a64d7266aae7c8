/*
 * Base for builders that render tiles from a named map. The constructor stores the map and map
 * name, and buildOneTileMatrix walks every column and row of a tile matrix. Each tile goes to
 * buildOneTileByColAndRow with a resolution, scale and default map parameter shared across the
 * matrix.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.MapTileBuilder;
import com.torrerio.services.components.StoreTileFailedException;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.ScaleBuildConfig;
import com.torrerio.services.components.commontypes.TileMatrix;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.concurrent.atomic.AtomicLong;

public abstract class AbstractVectorAndUTFGridTilebuilder extends AbstractTileBuilder implements MapTileBuilder, Runnable {

	protected Map		map;

	protected String	mapName;

	protected AbstractVectorAndUTFGridTilebuilder(CheckedJobBuildConfig jobConfig) {
		super(jobConfig);
		setMap(jobConfig.map);
		setMapName(jobConfig.mapName);
		setTransparent(jobConfig.transparent);
	}

	@Override
	public void setMap(Map pMap) {
		this.map = pMap;
	}

	/**
	 * Empty override, so the format passed in by the parent constructor is not stored;
	 * setTransparent below likewise keeps nothing.
	 */
	@Override
	public void setFormat(OutputFormat pFormat) {
	}

	@Override
	public void setTransparent(boolean pTransparent) {
	}

	@Override
	public void setMapName(String pMapName) {
		this.mapName = pMapName;
	}

	/**
	 * Resolution is the tile bounds width divided by the tile pixel size at 16 significant digits,
	 * for example 512 / 256 = 2.0 units per pixel; the default map parameter is fetched once per
	 * matrix.
	 */
	@Override
	protected void buildOneTileMatrix(ScaleBuildConfig scaleBuildConfig, TileMatrix tileMatrix, AtomicLong al)
			throws StoreTileFailedException, UnsupportedEncodingException, MapException {
		// 每个像素对应的地理坐标值
		double tileResolution = scaleBuildConfig.tileBoundsWidth.divide(new BigDecimal(imageSize), MathContext.DECIMAL64).doubleValue();
		// 比例尺
		double scaleDenominator = scaleBuildConfig.scaleDenominator;
		// 获取默认地图参数
		MapParameter defaultMapParameter = this.map.getDefaultMapParameter(this.mapName);
		// Columns form the outer loop and rows the inner one, with offsets added to startingIndex;
		// a start of (10, 20) with 2 columns and 2 rows yields (10,20), (10,21), (11,20), (11,21).
		for (int i = 0; i < tileMatrix.columnCount; i++) {
			int colIndex = tileMatrix.startingIndex.columnIndex + i;
			for (int j = 0; j < tileMatrix.rowCount; j++) {
				// 生成 col，row 坐标的瓦片
				this.buildOneTileByColAndRow(defaultMapParameter, tileResolution, scaleDenominator, colIndex,
						tileMatrix.startingIndex.rowIndex + j, al);
			}
		}
	}

	/**
	 * Implementations must add each built tile to al, since run marks the task complete only when
	 * the count equals totalTileCount.
	 */
	protected abstract void buildOneTileByColAndRow(MapParameter mapParameter, double tileResolution,
			double scaleDenominator, int colIndex, int rowIndex, AtomicLong al) throws StoreTileFailedException,
			MapException;
}
