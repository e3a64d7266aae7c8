/*
 * Converts a MapParameter into WMS GetMap parameters and fetches the image and its URL through a
 * WMSClient. The setters must run first. getWMSMapImage reads the client, the version, the
 * capabilities and the stored map parameter, and the logger and resource are needed before
 * storageCache can report a failure. Requested layer names are reduced to visible ones that also
 * appear in the capabilities document, ordered by reverseLayerOrder. Blank request fields are then
 * filled from the stored map parameter. storageCache writes image bytes to a file and logs, rather
 * than throws, on write failure.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;
import com.torrerio.services.components.spi.ogc.WMSClient;
import com.torrerio.services.components.spi.ogc.WMSMapParameter;
import com.torrerio.services.providers.LayerListVisitorUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.cache.ImageCacheHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * WMS GetMap 请求的抽象实现，负责参数转换、请求图层的筛选以及本地缓存的写入。
 */
abstract class AbstractWMSGetMapImage implements WMSGetMapImage {
	protected WMSClient wmsClient;
	/**
	 * Stored as a copy. Its name becomes the WMS mapName, and it supplies the fallback values in
	 * fillMissingParameters.
	 */
	protected MapParameter mapParameter;
	protected ImageOutputOption outputOption;
	protected String version;
	protected ImageCacheHelper cacheHelper;
	/** 为 true 时按请求顺序输出图层，否则按倒序输出。 */
	protected boolean reverseLayerOrder = false;
	protected LocLogger locLogger;
	protected ResourceManager resource;
	/**
	 * Must be set before a map request, because getRequestLayers reads its layers without a null
	 * check.
	 */
	private WMSCapabilities capabilities = null;
	/**
	 * Versions 1.0.0 and 1.1.1 carry the projection in srs. Any other version uses crs.
	 */
	private static final String VERSION_1_0_0 = "1.0.0";
	private static final String VERSION_1_1_1 = "1.1.1";
	private static final String EPSG_PREFIX = "EPSG:";

	protected static final String TEMP_DIR = "temp";

	@Override
	public void setWMSClient(WMSClient wmsClient) {
		this.wmsClient = wmsClient;
	}

	@Override
	public void setMapParameter(MapParameter mapParameter) {
		this.mapParameter = new MapParameter(mapParameter);
	}

	@Override
	public void setImageOutputOption(ImageOutputOption outputOption) {
		this.outputOption = new ImageOutputOption(outputOption);
	}

	@Override
	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public void setCapabilities(WMSCapabilities capabilities) {
		this.capabilities = capabilities;
	}

	@Override
	public void setCacheHelper(ImageCacheHelper cacheHelper) {
		this.cacheHelper = cacheHelper;
	}

	@Override
	public void setLogger(LocLogger logger) {
		this.locLogger = logger;
	}

	@Override
	public void setResource(ResourceManager resource) {
		this.resource = resource;
	}

	@Override
	public void setReverseLayerOrder(boolean reverseLayerOrder) {
		this.reverseLayerOrder = reverseLayerOrder;
	}

	protected MapImage getWMSMapImage(MapParameter mapParam, ImageOutputOption outputOption) {
		MapImage result = new MapImage();
		// Working on a copy leaves the caller's parameter untouched.
		MapParameter mapParameter = new MapParameter(mapParam);

		WMSMapParameter wmsMapParam = new WMSMapParameter();
		convertToWMSMapParam(wmsMapParam, mapParameter, outputOption);

		// The image and its URL are built from the same request parameters and version, so the URL
		// reproduces the fetched image.
		result.imageData = wmsClient.getMap(version, wmsMapParam);
		result.mapParam = new MapParameter(mapParameter);
		// Stamped with the time of the fetch, not any time reported by the server.
		result.lastModified = System.currentTimeMillis();

		result.imageUrl = wmsClient.getMapUrl(version, wmsMapParam);
		mapParameter.bounds = this.mapParameter.bounds;
		return result;
	}

	/** 将 MapParameter 转换为 WMS 请求参数。 */
	protected WMSMapParameter convertToWMSMapParam(WMSMapParameter wmsMapParam, MapParameter mapParam,
			ImageOutputOption option) {
		wmsMapParam.center = mapParam.center;
		// BMP maps to image/bmp and JPG to image/jpeg. Every other format, including a null one,
		// falls back to image/png.
		if (option.format == OutputFormat.BMP) {
			wmsMapParam.format = "image/bmp";
		} else if (option.format == OutputFormat.JPG) {
			wmsMapParam.format = "image/jpeg";
		} else {
			wmsMapParam.format = "image/png";
		}

		wmsMapParam.transparent = option.transparent;

		// Output size in pixels comes from the viewer rectangle.
		wmsMapParam.height = mapParam.viewer.getHeight();
		wmsMapParam.width = mapParam.viewer.getWidth();

		// 只请求服务端存在的可见图层
		wmsMapParam.layers = getRequestLayers(mapParam.layers);
		// A request in which no layer is both visible and present in the capabilities fails here,
		// before any network call.
		if (wmsMapParam.layers.length == 0) {
			throw new IllegalArgumentException("No layer requested");
		}
		wmsMapParam.bounds = mapParam.viewBounds;
		wmsMapParam.mapName = this.mapParameter.name;

		wmsMapParam.styles = new String[0];
		// For example, version 1.1.1 with epsgCode 4326 sets srs to "EPSG:4326". A null version
		// throws NullPointerException.
		if (version.equals(VERSION_1_0_0) || version.equals(VERSION_1_1_1)) {
			wmsMapParam.srs = EPSG_PREFIX + mapParam.prjCoordSys.epsgCode;
		} else {
			wmsMapParam.crs = EPSG_PREFIX + mapParam.prjCoordSys.epsgCode;
		}
		// 填充缺省参数
		fillMissingParameters(wmsMapParam, mapParameter);
		return wmsMapParam;
	}

	/** 获取请求图层中在服务能力文档里也存在的图层名。 */
	private String[] getRequestLayers(List<Layer> layers) {
		// Requested names are collected by one visitor pass and available names by a second pass
		// over the capabilities. Both lists are de-duplicated and skip hidden or blank-named
		// layers.
		List<String> requestLayers = new ArrayList<String>();
		LayerListVisitorUtil.LayerVisitor visitor = new WMSLayerVisitor(requestLayers);
		LayerListVisitorUtil.visitAllLayer(layers, visitor);

		List<String> availableLayers = new ArrayList<String>();
		visitor = new WMSLayerVisitor(availableLayers);
		LayerListVisitorUtil.visitAllLayer(capabilities.layers, visitor);

		List<String> result = new ArrayList<String>();
		// Membership is an exact, case-sensitive string match. With requested [a, b, c] all
		// available, the result is [c, b, a] by default and [a, b, c] when reverseLayerOrder is
		// true.
		for (int i = 0; i < requestLayers.size(); i++) {
			String requestLayer = requestLayers.get(i);
			if (availableLayers.contains(requestLayer)) {
				if (reverseLayerOrder) {
					result.add(requestLayer);
				} else {
					result.add(0, requestLayer);
				}

			}
		}
		return result.toArray(new String[result.size()]);
	}

	/** 填充缺省参数  */
	private void fillMissingParameters(WMSMapParameter wmsMapParam, MapParameter mapParam) {
		// Each field is replaced only when it is missing, empty, below 1 or invalid, so values set
		// by convertToWMSMapParam are kept.
		if (wmsMapParam.layers == null || wmsMapParam.layers.length < 1) {
			List<Layer> layers = mapParam.layers;
			wmsMapParam.layers = new String[layers.size()];
			for (int i = 0; i < layers.size(); i++) {
				wmsMapParam.layers[i] = layers.get(i).name;
			}
		}

		if (wmsMapParam.format == null || wmsMapParam.format.length() < 1) {
			wmsMapParam.format = "image/png";
		}

		if (wmsMapParam.height < 1) {
			wmsMapParam.height = mapParam.viewer.getHeight();
		}

		if (wmsMapParam.width < 1) {
			wmsMapParam.width = mapParam.viewer.getWidth();
		}

		if (wmsMapParam.srs == null || wmsMapParam.srs.length() < 1) {
			wmsMapParam.srs = EPSG_PREFIX + mapParam.prjCoordSys.epsgCode;
		}

		if (wmsMapParam.crs == null || wmsMapParam.crs.length() < 1) {
			wmsMapParam.crs = EPSG_PREFIX + mapParam.prjCoordSys.epsgCode;
		}

		if (wmsMapParam.bounds == null || !wmsMapParam.bounds.isValid()) {
			wmsMapParam.bounds = mapParam.viewBounds;
		}
	}

	/** 收集可见图层名的 WMS 图层访问器。 */
	private static class WMSLayerVisitor implements LayerListVisitorUtil.LayerVisitor {
		private List<String> layerNames = null;

		public WMSLayerVisitor(List<String> layernames) {
			layerNames = layernames;
		}

		public void visit(Layer layer) {
			// Hidden layers and layers with blank names are never requested. A repeated name is
			// kept once, at its first position.
			if (!layer.visible || StringUtils.isBlank(layer.name)) {
				return;
			}

			if (!layerNames.contains(layer.name)) {
				layerNames.add(layer.name);
			}
		}
	}

	/**
	 * 将图片数据写入缓存文件。
	 * @param imagedata 图片数据
	 * @param filename 缓存文件路径
	 */
	public void storageCache(byte[] imagedata, String filename) {
		File cacheFile = new File(filename);
		// Any existing file at the path is removed before the new bytes are written.
		if (cacheFile.exists()) {
			cacheFile.delete();
		}
		File parentFile = cacheFile.getParentFile();
		// Writing happens only when the parent directory exists or can be created. Otherwise
		// nothing is written and nothing is reported.
		if ((parentFile.exists()) || (parentFile.mkdirs())) {
			try {
				FileUtils.writeByteArrayToFile(cacheFile, imagedata);
			} catch (IOException e) {
				// An I/O failure is logged as a localized warning and not rethrown, so a failed
				// cache write never fails the map request.
				locLogger.warn(resource.getMessage("WMSGetMapImage.storageCache.IOException", e.getMessage()));
			}
		}
	}
}
