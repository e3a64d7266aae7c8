/*
 * Serialises a LayerCollection into JSON text by string concatenation. encode writes each layer
 * through encodeLayer in top-level mode, which emits fixed placeholder values, a layerSetting that
 * names the map, and each sub-layer once in sub-layer mode. In sub-layer mode, UGC layer types
 * fill in dataset, style, theme and image settings through the Business helpers. Only one level of
 * sub-layers is written, because sub-layer mode never emits subLayers.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.JoinItem;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.Theme;
import com.torrerio.services.components.commontypes.UGCGridLayer;
import com.torrerio.services.components.commontypes.UGCImageLayer;
import com.torrerio.services.components.commontypes.UGCMapLayer;
import com.torrerio.services.components.commontypes.UGCThemeLayer;
import com.torrerio.services.components.commontypes.UGCVectorLayer;
import com.torrerio.services.iserver2.commontypes.Business;
import com.torrerio.services.iserver2.commontypes.Encoder;

/**
 * 此类用于处理LayerCollection对象序列化成Json字符串
 */
public final class LayerCollectionEncode {
	private LayerCollectionEncode() {
	}

	/**
	 * Returns null for anything other than a LayerCollection and an empty string for an empty one.
	 * Layers are joined by commas with no enclosing brackets, so the result is not a JSON array by
	 * itself.
	 */
	public static String encode(Object resultObject) {
		String layerCollection = null;
		if (resultObject instanceof LayerCollection) {
			LayerCollection collection = (LayerCollection) resultObject;
			int size = collection.size();
			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0; i < size; i++) {
				Layer layer = collection.get(i);
				// true selects top-level mode for each layer.
				String json = encodeLayer(layer, true);
				stringBuffer.append(json);
				if (i != size - 1) {
					stringBuffer.append(",");
				}
			}
			layerCollection = stringBuffer.toString();
		}
		return layerCollection;
	}

	/**
	 * Builds JSON by hand. Caption, name and description are escaped before being appended.
	 */
	private static String encodeLayer(Layer layer, boolean encodeSubLayers) {
		// A null layer yields an empty string, which encode still joins with commas.
		StringBuffer json = new StringBuffer();
		if (layer != null) {
			json.append("{");
			// In top-level mode a missing caption falls back to the name; a sub-layer without a
			// caption gets no caption key.
			if (layer.caption != null) {
				json.append("\"caption\":\"");
				json.append(Encoder.escapeJson(layer.caption));
				json.append(QUOTE_COMMA);
			} else if (encodeSubLayers) {
				json.append("\"caption\":\"");
				json.append(Encoder.escapeJson(layer.name));
				json.append(QUOTE_COMMA);
			}
			if (layer.name != null) {
				json.append("\"name\":\"");
				json.append(Encoder.escapeJson(layer.name));
				json.append(QUOTE_COMMA);
			} else {
				json.append("\"name\":null,");
			}

			// These keys carry constants rather than layer fields; opaqueRate here is always 100,
			// even where layerSetting reports the layer's own rate.
			json.append("\"isSymbolScalable\":");
			json.append(false);
			json.append(",");
			json.append("\"symbolScale\":");
			json.append(0d);
			json.append(",");
			json.append("\"minScale\":");
			json.append(0d);
			json.append(",");
			json.append("\"minVisibleGeometrySize\":");
			json.append(0);

			json.append(",");
			json.append("\"opaqueRate\":");
			json.append(100);

			json.append(",");
			json.append("\"queryable\":");
			json.append(layer.queryable);
			json.append(",");

			json.append("\"visible\":");
			json.append(layer.visible);
			json.append(",");

			// Description is written only for sub-layers.
			if (!encodeSubLayers && layer.description != null) {
				json.append("\"description\":\"");
				json.append(Encoder.escapeJson(layer.description));
				json.append(QUOTE_COMMA);
			}

			json.append("\"layerSetting\":{");
			// Top-level layers get a fixed map reference with layerSettingType 12; a sub-layer
			// that is not a UGCMapLayer gets an empty layerSetting object.
			if (encodeSubLayers) {
				json.append("\"mapName\":\"" + Encoder.escapeJson(layer.name) + "\",\"serviceAddress\":null,\"servicePort\":0,\"layerSettingType\":12");
			} else if (layer instanceof UGCMapLayer) {
				UGCMapLayer ugcMapLayer = (UGCMapLayer) layer;
				int brightness = 0;
				int contrast = 0;
				int superMapLayerType = 0;
				DatasetInfo datasetInfo = null;
				// Starts from the map layer's own rate; only the image branch replaces it.
				int opaqueRate = ugcMapLayer.opaqueRate;
				Style style = null;
				Color specialColor = null;
				Theme theme = null;
				JoinItem[] joinItems = null;
				int layerSettingType = -1;
				// Branches are tested in this order and the first matching instanceof wins.
				// superMapLayerType is 1 for grid, 2 for image and 0 for theme and vector;
				// layerSettingType is 1 for each matched type and stays -1 for a UGCMapLayer that
				// matches none.
				if (layer instanceof UGCGridLayer) {
					UGCGridLayer ugcGridLayer = (UGCGridLayer) layer;
					superMapLayerType = 1;
					layerSettingType = 1;
					datasetInfo = ugcGridLayer.datasetInfo;
					specialColor = new Color(ugcGridLayer.specialColor);
				} else if (layer instanceof UGCImageLayer) {
					UGCImageLayer ugcImageLayer = (UGCImageLayer) layer;
					superMapLayerType = 2;
					layerSettingType = 1;
					brightness = ugcImageLayer.brightness;
					contrast = ugcImageLayer.contrast;
					datasetInfo = ugcImageLayer.datasetInfo;
					opaqueRate = ugcImageLayer.opaqueRate;
				} else if (layer instanceof UGCThemeLayer) {
					UGCThemeLayer ugcThemeLayer = (UGCThemeLayer) layer;
					superMapLayerType = 0;
					layerSettingType = 1;
					datasetInfo = ugcThemeLayer.datasetInfo;
					// An empty joinItems array is treated like null, so no joinItems key is
					// written.
					if (ugcThemeLayer.joinItems != null && ugcThemeLayer.joinItems.length > 0) {
						joinItems = ugcThemeLayer.joinItems;
					}
					theme = ugcThemeLayer.theme;
				} else if (layer instanceof UGCVectorLayer) {
					UGCVectorLayer ugcVectorLayer = (UGCVectorLayer) layer;
					superMapLayerType = 0;
					layerSettingType = 1;
					datasetInfo = ugcVectorLayer.datasetInfo;
					style = ugcVectorLayer.style;
				}
				// Each later key writes its own leading comma, so optional keys can be skipped
				// without leaving a trailing comma.
				json.append("\"brightness\":");
				json.append(brightness);

				json.append(",");
				json.append("\"contrast\":");
				json.append(contrast);

				json.append(",");
				json.append("\"datasetInfo\":");
				json.append(Business.getDatasetInfoJson(datasetInfo));
				if (joinItems != null && joinItems.length > 0) {
					json.append(",");
					json.append("\"joinItems\":[");
					json.append(Business.getJoinItems(joinItems));
					json.append("]");
				}

				json.append(",");
				json.append("\"layerSettingType\":");
				json.append(layerSettingType);
				
				json.append(",");
				json.append("\"opaqueRate\":");
				json.append(opaqueRate);

				if (specialColor != null) {
					json.append(",");
					json.append("\"specialValueColor\":");
					json.append(Business.getColorJson(specialColor));
				}

				if (style != null) {
					json.append(",");
					json.append("\"style\":");
					json.append(Business.getStyleJson(style));
				}

				json.append(",");
				json.append("\"superMapLayerType\":");
				json.append(superMapLayerType);

				if (theme != null) {
					json.append(",");
					json.append("\"theme\":");
					json.append(Business.getThemeJson(theme));
				}

				// Only image layers append transparent and transparentColor after the theme.
				if (layer instanceof UGCImageLayer) {
					UGCImageLayer ugcImageLayer = (UGCImageLayer) layer;

					json.append(",");
					json.append("\"transparent\":");
					json.append(ugcImageLayer.transparent);

					json.append(",");
					Color transparentColor = ugcImageLayer.transparentColor;
					json.append("\"transparentColor\":");
					json.append(Business.getColorJson(transparentColor));
				}
			}
			// Closes layerSetting; displayFilter is always written as an empty string.
			json.append("},");

			json.append("\"displayFilter\":\"\",");

			json.append("\"maxScale\":");
			json.append(0d);

			// maxScale has no trailing comma, so subLayers opens with its own comma when present.
			// Sub-layers are encoded in sub-layer mode, so their own subLayers are not written.
			if (layer.subLayers != null && encodeSubLayers) {
				json.append(",");
				json.append("\"subLayers\":[");
				int size = layer.subLayers.size();
				for (int i = 0; i < size; i++) {
					Layer subLayer = layer.subLayers.get(i);
					json.append(encodeLayer(subLayer, false));
					if (i != size - 1) {
						json.append(",");
					}
				}
				json.append("]");
			}
			json.append("}");
		}
		return json.toString();
	}

	private static final String QUOTE_COMMA = "\",";
}
