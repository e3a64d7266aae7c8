/*
 * Works out each layer's extent in every coordinate system a WMS capabilities document advertises,
 * and maps SRS or CRS strings to EPSG codes. setLayerBounds merges the configured systems into the
 * capabilities and then visits the filtered layers with WMSLayerVisitor, which converts each
 * layer's bounds from the default map projection into every listed system. tranform switches a map
 * request to the requested EPSG projection, and getQueryCenter turns a query pixel into map
 * coordinates.
 */
package com.torrerio.services.wms;

import com.torrerio.services.components.commontypes.BoundsWithCRS;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.Point;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.WMSLayer;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;
import com.torrerio.services.components.spi.ogc.WMSMapParameter;
import com.torrerio.services.components.spi.ogc.WMSQueryParameter;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class DefaultWMSPrjUtil extends WMSPrjUtilBase {

	public DefaultWMSPrjUtil(WMSParameter wmsParamter, String[] srsFromConfig,
			String[] crsFromConfig) {
		super(wmsParamter);
		// Both arrays are copied, so later changes to the caller's arrays have no effect; a null
		// array throws NullPointerException.
		this.srsFromConfig = Arrays.copyOf(srsFromConfig, srsFromConfig.length);
		this.crsFromConfig = Arrays.copyOf(crsFromConfig, crsFromConfig.length);
	}

	/**
	 * 合并配置的坐标系，并计算各图层在各坐标系下的范围
	 */
	@Override
	public void setLayerBounds(WMSCapabilities capabilities) {
		capabilities.crss = mergerArray(capabilities.crss, crsFromConfig);
		capabilities.srss = mergerArray(capabilities.srss, srsFromConfig);

		List<Rectangle2D> list = new ArrayList<Rectangle2D>();
		ComputeBoundsVisitor visitor = new ComputeBoundsVisitor(list);
		LayerListVisitorUtil.visitAllLayer(capabilities.layers, visitor);
		// If no layer anywhere in the tree has bounds, nothing is converted and the layers keep
		// their existing boundsWithCRSs.
		if (list.size() == 0) {
			return;
		}

		// The default map parameter supplies the source projection that every layer's bounds are
		// converted from.
		WMSLayerVisitor visitor2 = new WMSLayerVisitor(this, capabilities, getDefaultMapParameter());
		LayerListVisitorUtil.visitAllLayer(filterLayers(capabilities.layers), visitor2);
	}

	@Override
	public void tranform(WMSMapParameter wmsParam, WMSParameter mapParam) {
		mapParam.viewBounds = wmsParam.bounds;
		// For example, "EPSG:3857" against a map in 4326 switches the projection and turns on
		// dynamic projection; "CRS:1" maps to code 1, and an unknown CRS code gives 0, which
		// leaves the projection unchanged.
		int srsCode = getEpsgCode(wmsParam.srs);
		int originalCode = mapParam.prjCoordSys.epsgCode;
		if ((srsCode > 0) && (srsCode != originalCode)) {
			mapParam.prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(srsCode);
			mapParam.dynamicProjection = true;
		}
	}

	// 将带CRS:84或者EPSG的字符串转化成全部是EPSG标号的整数， 比如EPSG:2415，crs:1等
	protected int getEpsgCode(String srsOrCrs) {
		// The flag value 2 is Pattern.CASE_INSENSITIVE, and matches() requires the whole string to
		// be a word prefix, a colon and digits. "EPSG:" with no digits reaches parseInt with an
		// empty string, which throws NumberFormatException.
		String pat = "\\w*:(\\d*)";
		Pattern pattern = Pattern.compile(pat, 2);
		Matcher matcher = pattern.matcher(srsOrCrs);
		if (matcher.matches()) {
			int code = Integer.parseInt(matcher.group(1));
			// Only the prefixes "EPSG" and "epsg" count as EPSG; "Epsg:4326" falls through to
			// crsToEpsg, which returns 0.
			if ((srsOrCrs.startsWith("EPSG")) || (srsOrCrs.startsWith("epsg"))) {
				return code;
			}
			return crsToEpsg(code);
		}
		throw new IllegalArgumentException("");
	}

	/**
	 * CRS:84 is longitude and latitude in WGS84, which is EPSG 4326; 1 is passed through, and
	 * every other code gives 0.
	 */
	protected int crsToEpsg(int code) {
		if (code == 84) {
			return 4326;
		}
		if (1 == code) {
			return 1;
		}
		return 0;
	}

	@Override
	public Point2D getQueryCenter(WMSQueryParameter queryParam) {
		// The pixel is placed in an image rectangle of the request's width and height, then scaled
		// into the request bounds.
		Point pt = new Point();
		pt.x = queryParam.x;
		pt.y = queryParam.y;
		return Utils.pointPixelToPoint2D(pt, queryParam.bounds, new Rectangle(0, 0, queryParam.width,
				queryParam.height));
	}

	/**
	 * Collects the non-null bounds of every visited layer; the caller uses the list only to check
	 * whether any exist.
	 */
	private static class ComputeBoundsVisitor implements
			LayerListVisitorUtil.LayerVisitor {
		private List<Rectangle2D> layerBounds = null;

		public ComputeBoundsVisitor(List<Rectangle2D> layerBounds) {
			this.layerBounds = layerBounds;
		}

		@Override
		public void visit(Layer layer) {
			if (layer.bounds != null) {
				this.layerBounds.add(layer.bounds);
			}
		}
	}

	private static class WMSLayerVisitor implements
			LayerListVisitorUtil.LayerVisitor {
		private WMSCapabilities capabilities = null;
		private WMSParameter mapParameter = null;
		private DefaultWMSPrjUtil prjUtil = null;

		public WMSLayerVisitor(DefaultWMSPrjUtil prjUtil,
				WMSCapabilities capabilities,
				WMSParameter defaultMapParameter) {
			this.prjUtil = prjUtil;
			this.capabilities = capabilities;
			this.mapParameter = defaultMapParameter;
		}

		/**
		 * A missing version is treated as 1.1.1, so legacy layers take their systems from the srss
		 * list rather than crss.
		 */
		private boolean isLegacyWmsVersion() {
			String version = this.capabilities.version;
			if (version == null) {
				version = "1.1.1";
			}
			return (version.equalsIgnoreCase("1.0.0")) || (version.equalsIgnoreCase("1.1.1"));
		}

		@Override
		public void visit(Layer layer) {
			if (!(layer instanceof WMSLayer)) {
				return;
			}
			WMSLayer wmsLayer = (WMSLayer) layer;
			List<BoundsWithCRS> boundsWithCRSs = new ArrayList<BoundsWithCRS>();
			String[] supportedSrsCrses = this.isLegacyWmsVersion() ? this.capabilities.srss : this.capabilities.crss;
			for (String srsCrs : supportedSrsCrses) {
				// When the EPSG:4326 extent is computed, it also becomes the layer's
				// latLonBoundingBox.
				if (srsCrs.equalsIgnoreCase(DefaultWMSPrjUtil.DEFAULT_SRS)) {
					BoundsWithCRS boundsWithCRS = computeCRSBounds(wmsLayer, mapParameter.prjCoordSys, DefaultWMSPrjUtil.DEFAULT_SRS);
					wmsLayer.latLonBoundingBox = new Rectangle2D(boundsWithCRS);
					boundsWithCRSs.add(boundsWithCRS);
				} else {
					boundsWithCRSs.add(this.computeCRSBounds(wmsLayer, mapParameter.prjCoordSys, srsCrs));
				}
			}
			// This replaces the layer's previous list, with one entry per advertised system, in
			// list order.
			wmsLayer.boundsWithCRSs = boundsWithCRSs.toArray(new BoundsWithCRS[boundsWithCRSs.size()]);
		}

		/**
		 * A positive EPSG code converts the bounds into that projection, while a code of 0 copies
		 * the source bounds unchanged under the given label.
		 */
		protected BoundsWithCRS computeCRSBounds(WMSLayer wmsLayer, PrjCoordSys sourcePrj, String srsOrCrs) {
			BoundsWithCRS boundsWithCRS = new BoundsWithCRS();
			boundsWithCRS.crs = srsOrCrs;

			Rectangle2D bounds = wmsLayer.bounds;
			int epsgCode = prjUtil.getEpsgCode(srsOrCrs);
			Rectangle2D converBounds;
			double oldRight = bounds.getRight();
			if (epsgCode > 0) {
				PrjCoordSys targetPrj = PrjCoordSysConversionTool.getPrjCoordSys(epsgCode);
				converBounds = CoordinateConversionTool.convert(bounds,
						sourcePrj, targetPrj);
				// This corrects an extent that wraps the antimeridian in a geographic target. For
				// example, a right edge of 170 that converts to -175 flips sign and moves 345
				// degrees, so it is set to 180.
				if (PrjCoordSysConversionTool.isGCS(targetPrj)
						&& oldRight < 0.0D != converBounds.getRight() < 0.0D && Math.abs(converBounds.getRight() - oldRight) > 180.0D) {
					converBounds.setRight(180.0D);
				}
			} else {
				converBounds = new Rectangle2D(bounds);
			}
			boundsWithCRS.leftBottom = converBounds.leftBottom;
			boundsWithCRS.rightTop = converBounds.rightTop;
			WMSUtil.correctSinglePointBound(boundsWithCRS);
			return boundsWithCRS;
		}
	}

	private String[] srsFromConfig;
	private String[] crsFromConfig;
	private static final String DEFAULT_SRS = "EPSG:4326";
}
