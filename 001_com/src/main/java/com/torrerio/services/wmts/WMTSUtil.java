/*
 * Turns the path attributes of a WMTS GetTile request into the rendering parameters for one tile.
 * fillPublicTileParametersByRequest reads the layer, matrix set, matrix, style, row and column
 * into a WMTSGetTileParameter, using getIntegerFromString for the row and column. The two
 * getWMTSTileParameter overloads then start from the layer's default map or image parameters and
 * look up the tile matrix set and matrix in the capabilities. They switch to the well-known scale
 * set's coordinate system when it names one, then set the viewer, scale, resolution, bounds and
 * center of the requested tile. The only shared state is the static message lookup used for
 * exception text.
 */
package com.torrerio.services.wmts;

import com.torrerio.services.components.Image;
import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.resource.WMTSResource;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.TypedResourceManager;

import org.restlet.Request;
import org.restlet.data.Reference;

/**
 * <p>
 * 功能：WMTS服务相关的工具类
 * </p>
 */
public class WMTSUtil {

	// 服务资源
	private static TypedResourceManager<WMTSResource> resourceManager = new TypedResourceManager(WMTSResource.class);
	
    /**
     * Private so the class is used only through its static helpers.
     */
    private WMTSUtil() {
    }
	
	/**
	 * <p>
	 * getWMTSTileParmater:根据 WMTSGetTileParameter 信息创建 MapParameter 实例.
	 * </p>
	 */
	public static MapParameter getWMTSTileParameter(WMTSGetCapabilities wmtsGC, Map mapComponent, String layer, String tileMatrixSetID, String tileMatrixID, int tileRow, int tileCol) {
		MapParameter mapParameter=null;
		try {
			mapParameter = mapComponent.getDefaultMapParameter(layer);
			// An EPSG code of zero or less means the default parameters carry none, so one is
			// derived from the coordinate system itself.
			if(mapParameter.prjCoordSys.epsgCode<=0) {
				mapParameter.prjCoordSys.epsgCode = PrjCoordSysConversionTool.getEpsgCode(mapParameter.prjCoordSys);
			}
		} catch (MapException e) {
			// A map component failure is rethrown as a WMTS service error with a localized
			// message, keeping the cause.
			throw new WMTSServiceException(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_GETMAP_NULL), e);
		}
		// The set and the matrix are found by their identifiers in the capabilities, the matrix
		// inside the chosen set.
		TileMatrixSet tileMatrixSet = WMTSConfigTool.getTileMatrixSet(wmtsGC.getTileMatrixSetList(), tileMatrixSetID);		
		TileMatrix tileMatrix = WMTSConfigTool.getTileMatrix(tileMatrixSet, tileMatrixID);
		// 固定参考系，若用户指定了固定参考系的 tilematrixset ，重置地图的坐标系
		WellknownScaleSets.WellknownScaleInfo info = WellknownScaleSets.getWellknownScaleInfo(WellknownScaleSets.getWellknownScale(tileMatrixSet.wellKnownScaleSet));
		// A well-known set such as GoogleMapsCompatible fixes the output system (EPSG 3857), so a
		// layer in another system is reprojected on the fly; CUSTOM yields a null system and the
		// layer keeps its own.
		if (info.prjCoordSys != null && !info.prjCoordSys.equals(mapParameter.prjCoordSys)) {
			mapParameter.prjCoordSys = info.prjCoordSys;
			mapParameter.dynamicProjection = true;
		}
		// The unit defaults to degrees when the system or its unit is missing; it only matters in
		// the dpi fallback below.
		Unit unit = Unit.DEGREE;
		if (mapParameter.prjCoordSys != null && mapParameter.prjCoordSys.coordUnit != null) {
			unit = mapParameter.prjCoordSys.coordUnit;
		}
		mapParameter.viewer = WMTSConfigTool.getTileViewer(tileMatrix);
		// Stores the scale as a fraction, e.g. a denominator of 559082264.03 gives about 1.79e-9.
		mapParameter.scale = 1.0 / tileMatrix.scaleDenominator;
		//计算范围
		ScaleMember scaleMember = new WellknownScaleSets().getScaleMember(WellknownScaleSets.getWellknownScale(tileMatrixSet.wellKnownScaleSet), Integer.valueOf(tileMatrixID));
		// The line above parses the matrix identifier as a list index, so a non-numeric identifier
		// throws NumberFormatException. The fresh WellknownScaleSets never has its custom list
		// filled, so CUSTOM sets always get null and take the dpi branch, as do indexes past the
		// end of a standard list.
		double res = 0;
		if (scaleMember != null) {
			res = scaleMember.getPixelSize();
		} else {
			double dpi = tileMatrixSet.dpi;
			res = TileTool.scaleToResolution(mapParameter.scale, dpi, unit);
		}
		// Only this overload passes the capabilities' reversed EPSG bounding box text to the
		// bounds calculation.
		String strBounds = wmtsGC.getEpsgsBoundingBoxReversed();
		mapParameter.viewBounds = WMTSConfigTool.getTileBounds(tileMatrix, tileRow, tileCol, res, mapParameter.prjCoordSys, strBounds);
		// The center is taken from the computed tile bounds so viewer, bounds and center describe
		// the same tile.
		mapParameter.center = mapParameter.viewBounds.center();
		return mapParameter;
	}
	
	/**
	 * <p>
	 * getWMTSTileParmater:根据 WMTSGetTileParameter 信息创建 ImageServiceParameter 实例.
	 * </p>
	 */
	public static ImageServiceParameter getWMTSTileParameter(WMTSGetCapabilities wmtsGC, Image imageComponent, String layer, String tileMatrixSetID, String tileMatrixID, int tileRow, int tileCol) {
		ImageServiceParameter imageParameter=null;
		try {
			// Same steps as the map overload, applied to an image service's default parameters;
			// ImageException is wrapped the same way.
			imageParameter = imageComponent.getDefaultImageServiceParameter(layer);
			if(imageParameter.prjCoordSys.epsgCode<=0) {
				imageParameter.prjCoordSys.epsgCode = PrjCoordSysConversionTool.getEpsgCode(imageParameter.prjCoordSys);
			}
		} catch (ImageException e) {
			throw new WMTSServiceException(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_GETMAP_NULL), e);
		}
		TileMatrixSet tileMatrixSet = WMTSConfigTool.getTileMatrixSet(wmtsGC.getTileMatrixSetList(), tileMatrixSetID);
		
		TileMatrix tileMatrix = WMTSConfigTool.getTileMatrix(tileMatrixSet, tileMatrixID);
		
		WellknownScaleSets.WellknownScaleInfo info = WellknownScaleSets.getWellknownScaleInfo(WellknownScaleSets.getWellknownScale(tileMatrixSet.wellKnownScaleSet));
		if (info.prjCoordSys != null && !info.prjCoordSys.equals(imageParameter.prjCoordSys)) {
			imageParameter.prjCoordSys = info.prjCoordSys;
			imageParameter.dynamicProjection = true;
		}
		Unit unit = Unit.DEGREE;
		if (imageParameter.prjCoordSys != null && imageParameter.prjCoordSys.coordUnit != null) {
			unit = imageParameter.prjCoordSys.coordUnit;
		}
		imageParameter.viewer = WMTSConfigTool.getTileViewer(tileMatrix);
		imageParameter.scale = 1.0 / tileMatrix.scaleDenominator;
		//计算范围
		ScaleMember scaleMember = new WellknownScaleSets().getScaleMember(WellknownScaleSets.getWellknownScale(tileMatrixSet.wellKnownScaleSet), Integer.valueOf(tileMatrixID));
		double res = 0;
		if (scaleMember != null) {
			res = scaleMember.getPixelSize();
		} else {
			double dpi = tileMatrixSet.dpi;
			res = TileTool.scaleToResolution(imageParameter.scale, dpi, unit);
		}
		// Unlike the map overload, no bounding box text from the capabilities is passed here.
		imageParameter.viewBounds = WMTSConfigTool.getTileBounds(tileMatrix, tileRow, tileCol, res, imageParameter.prjCoordSys);
		imageParameter.center = imageParameter.viewBounds.center();
		return imageParameter;		
	}

	/**
	 * <p>
	 * fillPublicTileParametersByRequest:填充公有属性
	 * </p>
	 */
	public static void fillPublicTileParametersByRequest(WMTSGetTileParameter tileParameter, Request request) {		
		// The layer and tile matrix set names are URL-decoded; the tile matrix and style are
		// stored as they arrive.
		tileParameter.layer = Reference.decode((String) request.getAttributes().get("layerName"));	
		tileParameter.tileMatrixSet = Reference.decode((String) request.getAttributes().get("TileMatrixSet"));
		tileParameter.tileMatrix = (String) request.getAttributes().get("TileMatrix"); 
		tileParameter.style = (String) request.getAttributes().get("style");		
		// TileRow gets no suffix stripping, so a value such as "3.png" fails to parse.
		String tileRow = (String) request.getAttributes().get("TileRow");		
		tileParameter.tileRow = getIntegerFromString(tileRow, "TileRow");
		String tileCol = (String) request.getAttributes().get("TileCol");
		// TileCol may end in a format suffix: "12.png" has '.' at index 2, so "12" is kept. A '.'
		// at index 0 is not stripped, and ".png" then fails in Double.parseDouble.
		if (tileCol.indexOf('.') >= 1) {
			tileCol = tileCol.substring(0, tileCol.indexOf('.'));
		}
		tileParameter.tileCol = getIntegerFromString(tileCol, "TileCol");
	}

	/**
	 * <p>
	 * getIntegerFromString:从字符串中取解析出整数
	 * </p>
	 */
	public static int getIntegerFromString(String param, String locator) {
		// Parsing as a double accepts "7.0" as 7, while "7.5" leaves a remainder of 0.5 and is
		// rejected with InvalidParameterValue naming the locator; text that is not a number throws
		// NumberFormatException instead.
		double dbValue = Double.parseDouble(param);
		double temp = dbValue % 1;
		if (temp != 0) {
			throw new WMTSServiceException(resourceManager.getMessage(WMTSResource.TILERESOURCE_REQUESTPARAM_NULL, locator), WMTSExceptionCodeValue.InvalidParameterValue, locator);
		}
		return (int) dbValue;
	}	
	
	/**
	 * <p>Title:getLastExtension</p>
	 * <p>Description: 从请求的 Reference 对象中获取扩展名，例如，extension1.extension2.extension3，则返回 extension3.</p>
	 * @param resourceReference
	 * @return 返回请求的最后一个扩展名
	 */
	public static String getLastExtension(Reference resourceReference) {
		// Only the reference is checked; a reference without extensions is not an error.
		if (resourceReference == null) {
			throw new IllegalArgumentException("reference");
		}
		String fileExt = "";
		String[] extensions = resourceReference.getExtensionsAsArray();
		// Only the part after the last dot is kept: "a.b.c" gives "c", and a reference with no
		// extension returns the empty default.
		if (extensions != null && extensions.length > 0) {
			fileExt = extensions[extensions.length - 1];
		}
		return fileExt;
	}


}
