/*
 * Base for a tiled vector provider that serves one map. getMapParameter(MapMetaData) turns tile
 * metadata into a MapParameter and, as a side effect, recomputes the shared dpi field that
 * pixelToMillMeter reads. getNames, getMapParameter(String) and getDefaultMapParameter read
 * defaultMapParameter, which nothing in this class assigns, so it must be set before any of them
 * is called. getMapImage returns no pixels, only a rectified copy of the requested parameter.
 * Nearly every other operation throws NotSupportedException.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.KeywordsQueryParameterSet;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Overview;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.commontypes.VectorStyle;
import com.torrerio.services.components.commontypes.VectorStyleParameter;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.MapProvider;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.TiledVectorProvider;
import com.torrerio.services.tilesource.MapMetaData;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 矢量地图切图服务提供器的对接实现。
 */
public abstract class AbstractVectorTileProviderBase implements Disposable, MapProvider, ProviderContextAware,
		TiledVectorProvider {
	/** 默认 DPI。 */
	protected static final double DEFAULTDPI = 96;

	/**
	 * 切图的 DPI，默认为 DEFAULTDPI，可根据元数据中的比例尺与分辨率重新计算。
	 */
	protected double dpi = DEFAULTDPI;
	/**
	 * 地图参数。
	 */
	protected MapParameter defaultMapParameter;

	/**
	 * @param metaData 元数据
	 * @return 地图参数
	 */
	protected MapParameter getMapParameter(MapMetaData metaData) {
		// Bounds are copied from the metadata, and the center is the middle of those bounds.
		MapParameter param;
		param = new MapParameter(metaData.mapName);
		param.bounds = new Rectangle2D(metaData.bounds);
		param.center = param.bounds.center();
		if (metaData.prjCoordSys != null) {
			param.prjCoordSys = new PrjCoordSys(metaData.prjCoordSys);
		} else {
			PrjCoordSys prjCoordSys = new PrjCoordSys();
			prjCoordSys.name = "Plane coordinate system---m";
			prjCoordSys.coordUnit = Unit.METER;
			prjCoordSys.type = PrjCoordSysType.PCS_NON_EARTH;
			param.prjCoordSys = prjCoordSys;
		}

		// The map unit follows whichever projection was chosen, so it is METER in the fallback
		// case.
		param.coordUnit = param.prjCoordSys.coordUnit;
		param.cacheEnabled = false;
		param.visibleScalesEnabled = true;

		// Scales, viewer, view bounds and dpi are only filled when both arrays are non-empty.
		// Otherwise those fields keep their constructed values and dpi keeps its previous value.
		if (ArrayUtils.isNotEmpty(metaData.scaleDenominators) && ArrayUtils.isNotEmpty(metaData.resolutions)) {
			// Only the first level is used to derive dpi: scale 1/scaleDenominators[0] paired with
			// resolutions[0]. The result overwrites the instance field, which affects every later
			// pixelToMillMeter call.
			dpi = TileTool.getDpiByScaleAndResolution((1.0 / metaData.scaleDenominators[0]), metaData.resolutions[0],
					param.coordUnit);
			// A computed dpi within 0.1 of 96 is snapped to exactly 96, which removes rounding
			// noise from the metadata values.
			if (Tool.equal(DEFAULTDPI, dpi, 0.1)) {
				dpi = DEFAULTDPI;
			}
			// visibleScales gets one entry per resolution, converted with the dpi just derived.
			// Scale denominators after index 0 are not read.
			param.visibleScales = new double[metaData.resolutions.length];
			for (int i = 0; i < metaData.resolutions.length; i++) {
				double d = metaData.resolutions[i];
				param.visibleScales[i] = TileTool.resolutionToScale(d, dpi, param.coordUnit);
			}
			// The viewer is a single tile in pixels. viewBounds is that tile's extent at the first
			// resolution, centered on the map. For example, 256-pixel tiles at resolution 10 give
			// 2560 map units, so the view spans center.x ± 1280.
			param.viewer = new Rectangle(0, 0, metaData.tileWidth, metaData.tileHeight);
			double width = metaData.tileWidth * metaData.resolutions[0];
			double height = metaData.tileHeight * metaData.resolutions[0];
			param.viewBounds = new Rectangle2D(param.center.x - width / 2, param.center.y - height / 2, param.center.x
					+ width / 2, param.center.y + height / 2);
			// The starting scale is the one matching resolutions[0].
			param.scale = param.visibleScales[0];
		}
		// Built parameters have returnImage false, which is the only case getMapImage accepts.
		param.returnImage = false;
		return param;
	}

	@Override
	public MapImage getMapImage(MapParameter mapParameter, ImageOutputOption outputOption) {
		// Requests that want image data are rejected, because this provider never renders images.
		if (mapParameter.returnImage) {
			throw new NotSupportedException();
		}
		MapImage mapImage = new MapImage();
		MapParameter parameter = new MapParameter(mapParameter);
		// Looking up the default by parameter.name throws IllegalArgumentException unless the name
		// matches the single served map.
		TileTool.rectifyMapParameter(parameter, getDefaultMapParameter(parameter.name));
		// The returned MapImage carries only the rectified parameter copy and no image data.
		mapImage.mapParam = parameter;
		return mapImage;
	}

	@Override
	public MapParameter getDefaultMapParameter(String mapName) {
		return getMapParameter(mapName);
	}

	@Override
	public MapParameter getMapParameter(String mapName) {
		// Only the single map named in defaultMapParameter is served. The match is case-sensitive,
		// and a null mapName throws NullPointerException.
		if (!mapName.equals(defaultMapParameter.name)) {
			throw new IllegalArgumentException();
		}
		// A copy is returned, so callers can change it without altering the shared default.
		return new MapParameter(defaultMapParameter);
	}

	/**
	 * @param pixel 像素
	 * @return 像素值按照现在的dpi返回毫米的值
	 */
	protected double pixelToMillMeter(int pixel) {
		// Uses 25.4 mm per inch at the current dpi. For example, 96 pixels at 96 dpi give 25.4 mm.
		return (pixel * 25.4) / dpi;
	}

	@Override
	public List<String> getNames() {
		// Always a one-element list, because this provider holds exactly one map.
		return Arrays.asList(defaultMapParameter.name);
	}

	/**
	 * Measurement and query operations are not offered by this provider; each throws
	 * NotSupportedException.
	 */
	@Override
	public MeasureResult measureDistance(String mapName, Point2D[] points, MeasureParameter measureParam) {
		throw new NotSupportedException();
	}

	@Override
	public MeasureResult measureArea(String mapName, Point2D[] points, MeasureParameter measureParam) {
		throw new NotSupportedException();
	}

	@Override
	public QueryResult queryByDistance(String mapName, Geometry centerGeom, double radiusDistance,
			QueryParameterSet queryParam) {
		throw new NotSupportedException();
	}

	@Override
	public QueryResult queryByGeometry(String mapName, Geometry queryGeom, SpatialQueryMode spatialQueryMode,
			QueryParameterSet queryParam) {
		throw new NotSupportedException();
	}

	@Override
	public QueryResult queryByBounds(String mapName, Rectangle2D bounds, QueryParameterSet queryParam) {
		throw new NotSupportedException();
	}

	@Override
	public QueryResult queryBySQL(String mapName, QueryParameterSet queryParam) {
		throw new NotSupportedException();
	}

	/**
	 * The methods from here down to getProjectionExtent all refuse the call. updateMap is the
	 * exception in style: it throws UnsupportedOperationException with a message.
	 */
	public MapParameter setDefaultMapParameter(MapParameter mapParam) {
		throw new NotSupportedException();
	}

	public MapImage viewEntire(String mapName, MapParameter mapParam, ImageOutputOption outputOption) {
		throw new NotSupportedException();
	}

	public Overview getOverview(MapParameter mapParam, ImageOutputOption outputOption) {
		throw new NotSupportedException();
	}

	@Override
	public QueryResult findNearest(final String name, final Geometry geometry, final double maxDistance,
			final QueryParameterSet queryParams) {
		throw new NotSupportedException();
	}

	public void clearCache(String mapName, Rectangle2D bounds) {
		throw new NotSupportedException();
	}

	public QueryResult queryByKeywords(final String mapName, final KeywordsQueryParameterSet queryParam) {
		throw new NotSupportedException();
	}

	public VectorTileData getVectorTile(VectorTileParameter vectorTileParameter) {
		throw new NotSupportedException();
	}

	public void updateVectorStyle(String layerName, VectorStyleType styleType, String style) {
		throw new NotSupportedException();
	}

	public byte[] getSymbolData(String symbolId, OutputFormat format) {
		throw new NotSupportedException();
	}

	public byte[] getMVTTile(VectorTileParameter vectorTileParameter) {
		throw new NotSupportedException();
	}

	@Override
	public VectorStyle getVectorStyle(String mapName, String[] layerNames, VectorStyleType type) {
		throw new NotSupportedException();
	}

	@Override
	public VectorStyle getVectorStyle(VectorStyleParameter vectorStyleParam) {
		throw new NotSupportedException();
	}

	@Override
	public String getResource(String mapName, ResourceParameter param) {
		throw new NotSupportedException();
	}

	@Override
	public byte[] getResource(String mapName, ResourceParameter param, Point2D[] clientWH) {
		throw new NotSupportedException();
	}

	public String[] listMVTSprites(MapParameter mapParam) {
		throw new NotSupportedException();
	}

	public String getMVTSpriteJson(MapParameter mapParam, String type) {
		throw new NotSupportedException();
	}

	public byte[] getMVTSpriteResource(MapParameter mapParam, String name) {
		throw new NotSupportedException();
	}

	public byte[] getSDFFonts(String fontstack, String range) {
		throw new NotSupportedException();
	}

	public boolean updateMap(MapParameter mapParam) {
		throw new UnsupportedOperationException("updateMap unsupported!");

	}

	public Rectangle2D getProjectionExtent(String mapName) {
		throw new NotSupportedException();
	}
}
