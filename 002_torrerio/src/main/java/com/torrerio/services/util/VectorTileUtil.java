/*
 * Works out how many pixels each queryable sublayer's vector tile should be expanded by, using
 * either a compact expands string or the layer styles. The string has one entry per top-level
 * layer index, written "i:" or "i_N:", followed by comma-separated sublayer entries "j_N".
 * getDefaultExpands writes such a string for text sublayers. getVectorLayers reads it back through
 * two parseLayerExpand passes, first the top-level entry and then the sublayer entry. It calls
 * getDefaultExpandPixels when neither level gives a value.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.UGCMapLayer;
import com.torrerio.services.components.commontypes.UGCVectorLayer;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.commontypes.VectorTileLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class VectorTileUtil {
	
	/** 图层扩展表达式的匹配模式 */
	private static final String LAYER_EXPAND_PATTERN = ".*?(%d(_[0-9]+)?:(.*?)),[^,:]*:.*?";
	/**
	 * Appended to the expands string so the last layer entry is also followed by the ",X:"
	 * boundary that the depth-0 pattern requires; the depth-1 parse appends it too, which gives
	 * the last sublayer entry a trailing comma.
	 */
	private static final String ENTRY_SEPARATOR = ",:";
	private static final String NAME_FIELD = "Name";

	/**
	 * 获取文字图层默认向外扩展像素值 默认范围表达式及扩展像素值
	 */
	public static String getDefaultExpands(MapParameter mapParameter,
			int expandPixel_) {
		StringBuilder sb = new StringBuilder();
		// Only TEXT sublayers get an entry, but a layer without any still gets its "i:" prefix.
		// Example: layer 0 with text sublayers 1 and 3, layer 1 with none, and expandPixel_ 5 give
		// "0:1_5,3_5,1:".
		for (int i = 0; i < mapParameter.layers.size(); i++) {
			sb.append(String.format("%d:", i));
			Layer layer = mapParameter.layers.get(i);
			boolean firstTextItem = true;
			for (int j = 0; j < layer.subLayers.size(); j++) {
				Layer layer_ = layer.subLayers.get(j);
				if (layer_ instanceof UGCVectorLayer) {
					UGCVectorLayer ugcVectorLayer = (UGCVectorLayer) layer_;
					if (ugcVectorLayer.datasetInfo.type
							.equals(DatasetType.TEXT)) {
						if (!firstTextItem) {
							sb.append(String.format(","));
						}
						firstTextItem = false;
						sb.append(String.format("%d_%d", j, expandPixel_));
					}
				}
			}
			if (i < mapParameter.layers.size() - 1) {
				sb.append(String.format(","));
			}
		}
		return sb.toString();
	}

	public static VectorTileLayer[] getVectorLayers(MapParameter mapParameter,
			String expands, int pickRadius) {
		List<VectorTileLayer> vectorTileLayers = new ArrayList<VectorTileLayer>();
		for (int i = 0; i < mapParameter.layers.size(); i++) {
			Layer layer = mapParameter.layers.get(i);
			LayerExpand layerExpand = parseLayerExpand(i, 0, expands, -1);
			for (int j = 0; j < layer.subLayers.size(); j++) {
				Layer layer_ = layer.subLayers.get(j);
				if (!isQueryableLayer(layer_)) {
					continue;
				}
				// The top-level value (or -1) is passed as the fallback, so sublayers without
				// their own "j_N" inherit an "i_N:" value. With "0:1_5,3_5,1:", sublayer 3 of
				// layer 0 gets 5, while sublayer 2 gets -1 and then a style default.
				int expandPixel = parseLayerExpand(j, layerExpand.depth + 1,
						layerExpand.expression, layerExpand.expandPixel).expandPixel;
				if (expandPixel < 0) {
					expandPixel = getDefaultExpandPixels(mapParameter, layer_,
							pickRadius);
				}
				VectorTileLayer vectorTileLayer = new VectorTileLayer();
				vectorTileLayer.name = layer_.name;
				vectorTileLayer.expandPixels = (expandPixel);
				if (layer_ instanceof UGCMapLayer) {
					UGCMapLayer ugcMapLayer = ((UGCMapLayer) layer_);
					vectorTileLayer.minScale = ugcMapLayer.minScale;
					vectorTileLayer.maxScale = ugcMapLayer.maxScale;
				}
				vectorTileLayer.searchFields = new String[] { NAME_FIELD };
				vectorTileLayers.add(vectorTileLayer);
			}
		}
		return vectorTileLayers.toArray(new VectorTileLayer[vectorTileLayers
				.size()]);
	}

	public static int getDefaultExpandPixels(MapParameter mapParameter,
			Layer layer_, int pickRadius) {
		int expandPixel;
		// Point sublayers use half the marker size and any other non-text type uses half the line
		// width, converted from millimetres to pixels and rounded up. For example, a 4 mm marker
		// at 96 dpi gives ceil(2 * 96 / 25.4) = ceil(7.56) = 8. Layers that are not UGCVectorLayer
		// get 2.
		if (layer_ instanceof UGCVectorLayer) {
			UGCVectorLayer ugcvectorLayer = ((UGCVectorLayer) layer_);
			if (ugcvectorLayer.datasetInfo.type.equals(DatasetType.POINT)) {
				expandPixel = (int) Math.ceil(mmToPixels(mapParameter,
						ugcvectorLayer.style.markerSize / 2.0));
			} else if (ugcvectorLayer.datasetInfo.type.equals(DatasetType.TEXT)) {
				// Text layers return pickRadius directly, so the minimum of 2 applied below does
				// not reach them.
				return pickRadius;
			} else {
				expandPixel = (int) Math.ceil(mmToPixels(mapParameter,
						ugcvectorLayer.style.lineWidth / 2.0));
			}
		} else {
			expandPixel = 2;
		}
		if (expandPixel < 2) {
			expandPixel = 2;
		}
		return expandPixel;
	}

	public static int getDefaultExpandPixels(MapParameter mapParameter,
			String layerName, int pickRadius) {
		// Returns 0 rather than a style-based default when neither a top-level layer nor a
		// sublayer has this name.
		Layer layer = findLayer(mapParameter, layerName);
		if (null == layer) {
			return 0;
		}
		return getDefaultExpandPixels(mapParameter, layer, pickRadius);
	}

	private static Layer findLayer(MapParameter mapParameter,
			String layerName) {
		for (Layer layer : mapParameter.layers) {
			if (layer.name.equals(layerName)) {
				return layer;
			}
			if (layer.subLayers == null) {
				continue;
			}
			layer = layer.subLayers.get(layerName);
			if (layer != null) {
				return layer;
			}
		}
		return null;
	}

	private static double mmToPixels(MapParameter mapParameter, double value) {
		// Without a projected coordinate system the conversion uses a fixed 96 dpi; with one, dpi
		// comes from the map scale and the ground size of one screen pixel (view width divided by
		// viewer width). 25.4 is millimetres per inch.
		double dpi = 96.0;
		if (mapParameter.prjCoordSys != null) {
			Unit coordUnit = mapParameter.prjCoordSys.coordUnit;
			double resolutionExact = mapParameter.viewBounds.width()
					/ mapParameter.viewer.getWidth();
			dpi = TileTool.getDpiByScaleAndResolution(
					mapParameter.scale, resolutionExact, coordUnit);
		}
		return (value * dpi) / 25.4;
	}

	private static boolean isQueryableLayer(Layer layer_) {
		boolean isQueryable = true;
		// UGCLayer instances are queryable only when visible and of POINT, TEXT, LINE or REGION
		// type; all other layers use their own queryable flag.
		if (layer_ instanceof UGCLayer) {
			UGCLayer ugcLayer = (UGCLayer) layer_;
			DatasetType datasetType = ugcLayer.datasetInfo.type;
			if (ArrayUtils.contains(
					new DatasetType[] { DatasetType.POINT, DatasetType.TEXT,
							DatasetType.LINE, DatasetType.REGION }, datasetType)) {
				if (!ugcLayer.visible) {
					isQueryable = false;
				}
			} else {
				isQueryable = false;
			}
		} else {
			isQueryable = layer_.queryable;
		}
		return isQueryable;
	}

	private static class LayerExpand {
		public int depth;
		public String expression;
		public int expandPixel = -1;
	}

	/**
	 * Depth 0 finds top-level entry layerIndex in the whole string; depth 1 finds sublayer entry
	 * layerIndex within a depth-0 expression. On empty input, no match or any other depth, it
	 * returns curExpandPixels unchanged with a null expression.
	 */
	private static LayerExpand parseLayerExpand(int layerIndex, int depth,
			String expandsInS, int curExpandPixels) {
		LayerExpand layerExpand = new LayerExpand();
		layerExpand.depth = depth;
		layerExpand.expandPixel = curExpandPixels;
		if (StringUtils.isEmpty(expandsInS)) {
			return layerExpand;
		}
		Pattern p;
		String s;
		Matcher m;
		if (depth == 0) {
			// Group 2 is the optional "_N" after the index, and group 3 lazily takes text up to
			// the next ",X:" boundary. For index 0 on "0:1_5,3_5,1:,:", group 3 is "1_5,3_5".
			p = Pattern.compile(String.format(LAYER_EXPAND_PATTERN, layerIndex));
			s = expandsInS + ENTRY_SEPARATOR; 
			m = p.matcher(s);
			if (!m.matches()) {
				return layerExpand;
			}
			String expandPixelInS = m.group(2);
			if (!StringUtils.isEmpty(expandPixelInS)) {
				layerExpand.expandPixel = Integer.parseInt(expandPixelInS
						.substring(1));
			}
			layerExpand.expression = m.group(3);
		} else if (depth == 1) {
			// This pattern needs a comma before the index, so a comma is prepended to the
			// expression to let its first sublayer entry match as well.
			p = Pattern.compile(String.format(
					".*?,%d(_[0-9]+)?([^,]*),.*", layerIndex));
			s = "," + expandsInS + ENTRY_SEPARATOR;
			m = p.matcher(s);
			if (!m.matches()) {
				return layerExpand;
			}
			String expandPixelInS = m.group(1);
			if (!StringUtils.isEmpty(expandPixelInS)) {
				layerExpand.expandPixel = Integer.parseInt(expandPixelInS
						.substring(1));
			}
			layerExpand.expression = m.group(2);
		}
		return layerExpand;
	}

}
