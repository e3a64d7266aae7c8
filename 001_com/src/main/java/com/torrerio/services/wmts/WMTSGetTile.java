/*
 * Renders one WMTS tile as encoded image bytes, either from a map or from an image service. The
 * constructor copies the tile address and output format from the request parameter. It requires at
 * least one of the two sources plus a configuration. getTile uses the map and getImageServiceTile
 * uses the image, so a caller must pick the method that matches the source it supplied. Both
 * methods follow the same steps: resolve the tile's rendering parameter through
 * WMTSGetCapabilities and WMTSUtil, set the output options, render, and return the bytes.
 */
package com.torrerio.services.wmts;

import com.torrerio.services.components.Image;
import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.ImageServiceImage;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.resource.WMTSResource;
import com.torrerio.services.util.TypedResourceManager;

/**
 * 执行 GetTile。
 */
public class WMTSGetTile {
	private String layer;
	private OutputFormat format;
	private String tileMatrixSet;
	private String tileMatrix;
	private int tileRow;
	private int tileCol;
	private String baseUri;
	private Map map = null;
	private Image image = null;
	private WMTSConfig config = null;
	
	private static TypedResourceManager<WMTSResource> resourceManager = new TypedResourceManager<WMTSResource>(
			WMTSResource.class);

	/**
	 * 构造 WMTSGetTile 对象。
	 * 
	 * @param parameter
	 *            GetTile 参数
	 * @param image
	 *            ImageService 实例，用于获取地图影像
	 * @param map
	 *            Map 实例，用于获取地图影像
	 * @param config
	 *            WMTSConfig 配置信息
	 * @param baseUri
	 *            服务地址
	 */
	public WMTSGetTile(WMTSGetTileParameter parameter, Image image, Map map, WMTSConfig config, String baseUri) {

		this.layer = parameter.layer;
		this.format = parameter.format;
		this.tileMatrixSet = parameter.tileMatrixSet;
		this.tileMatrix = parameter.tileMatrix;
		this.tileRow = parameter.tileRow;
		this.tileCol = parameter.tileCol;
		this.baseUri = baseUri;

		// 至少有一个非空
		if (map == null && image == null) {
			throw new WMTSServiceException(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_GETMAP_NULL));
		}
		this.map = map;
		this.image = image;
		if (config == null) {
			throw new WMTSServiceException(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_WMTSCONFIG_NULL));
		}
		this.config = config;
	}

	/**
	 * 执行 GetTile。
	 * 
	 * @return byte[] 切片图像二进制数据
	 */
	public final byte[] getTile() {
		
		WMTSGetCapabilities getCapabilities = new WMTSGetCapabilities(map, this.config, baseUri);
		MapParameter parameter = WMTSUtil.getWMTSTileParameter(getCapabilities, map, layer, tileMatrixSet,
				tileMatrix, tileRow, tileCol);
		// Each tile is rendered with RectifyType.BYVIEWBOUNDS, which ties the output to the view
		// bounds computed for the tile.
		parameter.rectifyType = RectifyType.BYVIEWBOUNDS;

		ImageOutputOption option = new ImageOutputOption();
		option.format = format;
		// The request's format must be set, since equals is called on it. Only PNG output is
		// transparent; every other format is rendered opaque.
		if (format.equals(OutputFormat.PNG)) {
			option.transparent = true;
		} else {
			option.transparent = false;
		}
		// Every tile request uses the same three settings: binary data, caching enabled, and an
		// image returned.
		parameter.returnType = ReturnType.BINARY;
		parameter.cacheEnabled = true;
		parameter.returnImage = true;
		MapImage mapImage = null;
		try {
			mapImage = map.getTileImage(parameter, option);
		} catch (MapException mapException) {
			// A rendering failure surfaces as a WMTSServiceException that carries the MapException
			// as its cause.
			throw new WMTSServiceException(
					resourceManager.getMessage(WMTSResource.WMTSRESOURCE_GETMAPIMAGE_FAILURE), mapException);
		}
		byte[] result = null;
		// A null image becomes a zero-length array rather than null.
		if (mapImage != null) {
			result = mapImage.imageData;
		} else {
			result = new byte[0];
		}
		return result;
	}

	/**
	 * 执行 GetTile。
	 * 
	 * @return byte[] 切片图像二进制数据
	 */
	public final byte[] getImageServiceTile() {
		
		// Follows the same steps as getTile, but the capabilities and the tile parameter are built
		// from the image service.
		WMTSGetCapabilities getCapabilities = new WMTSGetCapabilities(image, this.config, baseUri);
		ImageServiceParameter imageServiceParameter = WMTSUtil.getWMTSTileParameter(getCapabilities, image, layer,
				tileMatrixSet, tileMatrix, tileRow, tileCol);
		imageServiceParameter.rectifyType = RectifyType.BYVIEWBOUNDS;
		ImageOutputOption option  = new ImageOutputOption();
		option.format = format;
		if (format.equals(OutputFormat.PNG)) {
			option.transparent = true;
		} else {
			option.transparent = false;
		}
		imageServiceParameter.returnType = ReturnType.BINARY;
		imageServiceParameter.cacheEnabled = true;
		imageServiceParameter.returnImage = true;
		ImageServiceImage imageServiceImage = null;
		try {
			imageServiceImage = image.getTileImage(imageServiceParameter, option);
		} catch (ImageException mapException) {
			// An ImageException is wrapped the same way as a MapException, with the same failure
			// message.
			throw new WMTSServiceException(
					resourceManager.getMessage(WMTSResource.WMTSRESOURCE_GETMAPIMAGE_FAILURE), mapException);
		}
		byte[] result = null;
		if (imageServiceImage != null) {
			result = imageServiceImage.imageData;
		} else {
			result = new byte[0];
		}
		return result;
	}
	
}
