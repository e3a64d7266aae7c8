/*
 * Models one map layer for storage and transfer: identity, display settings, data source, optional
 * features and markers, style and spatial reference. Each structured property has typed accessors
 * plus String twins that serialize it with JsonConverter and parse it back. The String setters
 * skip empty input and catch parse errors. As a result, bad JSON in one stored value leaves only
 * that property as it was while the others still load. Features and markers are parsed as typed
 * arrays and then copied into lists.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.rest.util.JsonConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class Layer {

    public Integer id;
    public Integer mapId;
    public String identifier;
    // 图层标题
    public String title = Constant.LAYER_DEFAULT_TITLE;
    // 图层名称
    public String name;
    public String url;
    // 图层透明度
    public double opacity = 1.0;
    // 显示层级
    public Integer zindex;
    public LayerType layerType;
    /**
     * Starts visible; being a Boolean it can still be set to null explicitly.
     */
    public Boolean isVisible = true;
    public String datasourceName;
    public SourceType type;
    public List<String> subLayers;

    /**
     * Stays null until it is assigned directly or through setFeaturesString; the same holds for
     * markers.
     */
    public List<Feature> features;
    public List<Marker> markers;
    public LayerStyle style;
    public PrjCoordSys prjCoordSys;
    public Rectangle2D bounds;
    public List<Double> scales;
    public String cartoCSS;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getMapId() {
        return mapId;
    }

    public void setMapId(Integer mapId) {
        this.mapId = mapId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public double getOpacity() {
        return opacity;
    }

    public void setOpacity(double opacity) {
        this.opacity = opacity;
    }

    public Integer getZindex() {
        return zindex;
    }

    public void setZindex(Integer zindex) {
        this.zindex = zindex;
    }

    public LayerType getLayerType() {
        return layerType;
    }

    public void setLayerType(LayerType layerType) {
        this.layerType = layerType;
    }

    public Boolean getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(Boolean isVisible) {
        this.isVisible = isVisible;
    }

    public String getDatasourceName() {
        return datasourceName;
    }

    public void setDatasourceName(String datasourceName) {
        this.datasourceName = datasourceName;
    }

    public PrjCoordSys getPrjCoordSys() {
        return prjCoordSys;
    }

    public Rectangle2D getBounds() {
        return bounds;
    }

    public List<Double> getScales() {
        return scales;
    }

    public SourceType getType() {
        return type;
    }

    public void setType(SourceType type) {
        this.type = type;
    }

    public List<String> getSubLayers() {
        return subLayers;
    }

    public List<Feature> getFeatures() {
        return features;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public LayerStyle getStyle() {
        return style;
    }

    public void setPrjCoordSys(PrjCoordSys prjCoordSys) {
        this.prjCoordSys = prjCoordSys;
    }

    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    public void setScales(List<Double> scales) {
        this.scales = scales;
    }

    public void setSubLayers(List<String> subLayers) {
        this.subLayers = subLayers;
    }

    public void setFeatures(List<Feature> features) {
        this.features = features;
    }

    public void setMarkers(List<Marker> markers) {
        this.markers = markers;
    }

    public void setStyle(LayerStyle style) {
        this.style = style;
    }

    // 以 JSON 字符串形式读写各属性，解析失败时保持原值
    public String getPrjCoordSysString() {
        // Serializes the field as it currently is, null included; setPrjCoordSysString is the
        // reverse step used when reading back.
        return JsonConverter.toJson(prjCoordSys);
    }

    public void setPrjCoordSysString(String prjCoordSysString) {
        // Null or empty input is skipped, so a blank stored value never clears a projection that
        // is already set.
        if (StringUtils.isNotEmpty(prjCoordSysString)) {
            try {
                // Only JSONException is caught; any other runtime exception thrown during parsing
                // still reaches the caller.
                this.prjCoordSys = JsonConverter.parseJson(prjCoordSysString, PrjCoordSys.class);
            } catch (JSONException e) {

            }
        }
    }

    public String getBoundsString() {
        return JsonConverter.toJson(bounds);
    }

    public void setBoundsString(String boundsString) {
        if (StringUtils.isNotEmpty(boundsString)) {
            try {
                this.bounds = JsonConverter.parseJson(boundsString, Rectangle2D.class);
            } catch (JSONException e) {

            }
        }
    }

    public String getScalesString() {
        return JsonConverter.toJson(scales);
    }

    public void setScalesString(String scalesString) {
        if (StringUtils.isNotEmpty(scalesString)) {
            try {
                // Parsed with the raw List class, unlike features and markers, which go through
                // typed arrays.
                this.scales = JsonConverter.parseJson(scalesString, List.class);
            } catch (JSONException e) {

            }
        }
    }

    public String getSubLayersString() {
        return JsonConverter.toJson(subLayers);
    }

    public void setSubLayersString(String subLayersString) {
        if (StringUtils.isNotEmpty(subLayersString)) {
            try {
                // Like scales, sub-layer names are parsed with the raw List class and replace the
                // whole list when parsing succeeds.
                this.subLayers = JsonConverter.parseJson(subLayersString, List.class);
            } catch (JSONException e) {

            }
        }
    }

    public String getFeaturesString() {
        return JsonConverter.toJson(features);
    }

    public void setFeaturesString(String featuresString) {
        if (StringUtils.isNotEmpty(featuresString)) {
            try {
                // Parsed as a Feature array so the elements are Feature instances.
                Feature[] parsedFeatures = JsonConverter.parseJson(featuresString, Feature[].class);
                // A null parse result clears the list. Otherwise the array is copied into a new
                // ArrayList, which, unlike the fixed-size Arrays.asList view, allows adding and
                // removing features later.
                this.features = parsedFeatures == null ? null : new ArrayList<Feature>(Arrays.asList(parsedFeatures));
            } catch (JSONException e) {

            }
        }
    }

    public String getMarkersString() {
        return JsonConverter.toJson(markers);
    }

    public void setMarkersString(String markersString) {
        if (StringUtils.isNotEmpty(markersString)) {
            try {
                // Parsed as a Marker array so the elements are Marker instances.
                Marker[] parsedMarkers = JsonConverter.parseJson(markersString, Marker[].class);
                // Handled like features: null clears markers; otherwise a parsed array of three
                // markers becomes a resizable list of size three.
                this.markers = parsedMarkers == null ? null : new ArrayList<Marker>(Arrays.asList(parsedMarkers));
            } catch (JSONException e) {

            }
        }
    }

    public String getStyleString() {
        return JsonConverter.toJson(style);
    }

    public void setStyleString(String styleString) {
        if (StringUtils.isNotEmpty(styleString)) {
            try {
                // The whole style object is replaced at once, so the point, line and polygon
                // styles all come from the same string.
                this.style = JsonConverter.parseJson(styleString, LayerStyle.class);
            } catch (JSONException e) {

            }
        }
    }

}
