/*
 * Builds one vector-tile feature from a map Feature: the geometry is clipped to the tile bounds,
 * simplified by a VectorGeometryConverter, and then emitted in pixel or map coordinates along with
 * typed attributes. The constructor that takes a Feature clips at once. The one without a Feature
 * needs setFeature and then reload before toVectorFeature has anything to return. One validPoints
 * set lives for the whole life of the generator and is handed to every convert call. A vertex kept
 * in one feature is therefore also kept where the same coordinates show up in features processed
 * later by the same instance.
 */
package com.torrerio.services.components.vectortile;

import com.google.common.collect.Sets;
import com.torrerio.services.components.commontypes.CoordinateType;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.VectorFeature;
import com.torrerio.services.components.commontypes.VectorGeometry;
import com.torrerio.services.util.GeometryClipper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 矢量对象的生成器
 *
 */
public class VectorFeatureGenerator {

    //原始map的几何
    Feature feature;

    //需要转换的字段
    FieldType[] fieldTypes;
    //是否返回属性
    boolean returnAttributes;
    //是否返回裁切边
    boolean returnCutEdges;
    //坐标类型
    CoordinateType coordinateType;

    //裁切图的参数
    private Rectangle2D clipBounds;
    //裁切的结果
    private GeometryClipper.ClipResult clipResult;
    //实际使用的构造器
    private VectorGeometryConverter.VectorGeometryGenerator vectorGeometryGenerator;
    //转换用的构造器
    private VectorGeometryConverter vectorGeometryConverter;

    private static final String NAME_FIELD_KEY = "name";

    /**
     * Hash codes of the Point2D vertices kept as segment ends during simplification. The set is
     * never cleared, so it keeps growing across reload calls.
     */
    private Set<Integer> validPoints = Sets.newHashSet();

    /**
     * 构造空对象
     *
     * @param fieldTypes
     * @param clipBounds
     * @param returnCutEdges
     * @param returnAttributes
     * @param pixelGeometryConverter
     * @param coordinateType
     */
    public VectorFeatureGenerator(FieldType[] fieldTypes, Rectangle2D clipBounds, boolean returnCutEdges, boolean returnAttributes,
                                  VectorGeometryConverter pixelGeometryConverter, CoordinateType coordinateType) {
        // No clipping happens here. Until setFeature and reload are called,
        // vectorGeometryGenerator stays null, and toVectorFeature returns null.
        this.fieldTypes = fieldTypes;
        this.clipBounds = clipBounds;
        this.returnAttributes = returnAttributes;
        this.returnCutEdges = returnCutEdges;
        this.coordinateType = coordinateType;
        this.vectorGeometryConverter = pixelGeometryConverter;

    }

    /**
     *
     * @param feature
     * @param fieldTypes
     * @param clipBounds
     * @param returnCutEdges 是否返回裁切边
     * @param returnAttributes  是否返回属性
     * @param pixelGeometryConverter
     * @param coordinateType
     */
    public VectorFeatureGenerator(Feature feature, FieldType[] fieldTypes, Rectangle2D clipBounds, boolean returnCutEdges, boolean returnAttributes,
                                  VectorGeometryConverter pixelGeometryConverter, CoordinateType coordinateType) {
        this.feature = feature;
        this.fieldTypes = fieldTypes;
        this.clipBounds = clipBounds;
        this.returnAttributes = returnAttributes;
        this.returnCutEdges = returnCutEdges;
        this.coordinateType = coordinateType;
        this.vectorGeometryConverter = pixelGeometryConverter;
        // Clipping runs inside the constructor, so feature and its geometry must be non-null when
        // this constructor is used.
        clipGeometry();
    }


    public void setFeature(Feature feature) {
        // Replacing the feature does not re-clip it. reload must follow, or toVectorFeature still
        // converts the previously clipped geometry.
        this.feature = feature;
    }

    /**
     * 重新加载并更新数据
     */
    public void reload() {
        clipGeometry();
    }

    /**
     * 裁切必要的图
     */
    private void clipGeometry() {
        // If nothing survives the clip, the generator is set to null. buildGeometry then yields
        // null, and toVectorFeature returns null without reading attributes.
        clipResult = GeometryClipper.clip(feature.geometry, clipBounds);
        if (clipResult.geometry.points.length == 0) {
            vectorGeometryGenerator = null;
            return;
        }

        int[] cutEdges = clipResult.cutEdges;
        if (!returnCutEdges) {
            // Passing null makes the converter skip cut-edge bookkeeping and the cut-edge filter,
            // so simplification is free to drop clip-boundary vertices.
            cutEdges = null;
        }

        // The shared validPoints set is filled during simplification. It is read again when points
        // are appended, so vertices already kept elsewhere survive here too.
        vectorGeometryGenerator = vectorGeometryConverter.convert(validPoints, clipResult.geometry, cutEdges);
    }

    /**
     * 生成VectorFeature
     *
     * @return
     */
    public VectorFeature toVectorFeature() {
        VectorGeometry geometry = buildGeometry();
        // Features whose simplified geometry has no points are dropped from the tile altogether,
        // along with their attributes.
        if (geometry == null || geometry.pointsLength() == 0)
            return null;

        VectorFeature vectorFeature = new VectorFeature();
        vectorFeature.id = feature.getID();
        vectorFeature.geometry = geometry;

        if (returnAttributes && !ArrayUtils.isEmpty(feature.fieldValues)) {
            Map<String, Object> fieldInfos = new HashMap<>();
            List<String> nameFieldValues = new ArrayList<>();
            // fieldNames sets the loop length, so fieldValues must have at least as many entries.
            // fieldTypes is matched by position, and any field past its end stays a raw string.
            for (int i = 0; i < feature.fieldNames.length; i++) {
                String fieldName = feature.fieldNames[i];
                String fieldValue = feature.fieldValues[i];
                Object value = (fieldTypes == null || fieldTypes.length <= i) ? fieldValue : parseFieldValue(fieldValue, fieldTypes[i]);
                fieldInfos.put(fieldName, value);
                // The match is a case-insensitive substring test. Both "NAME" and "road_name"
                // match, and their raw string values, not the parsed ones, go into searchValues.
                if (fieldName.toLowerCase().contains(NAME_FIELD_KEY)) {
                    nameFieldValues.add(fieldValue);
                }
            }
            vectorFeature.attributes = fieldInfos;
            // Matching values are joined with commas. For name fields with values "A" and "B" the
            // result is "A,B", and with no name fields it is an empty string.
            vectorFeature.searchValues = StringUtils.join(nameFieldValues.toArray(new String[nameFieldValues.size()]), ",");
        }
        return vectorFeature;
    }

    private Object parseFieldValue(String fieldValue, FieldType fieldType) {
        // Blank strings and missing types pass through unchanged, so an empty numeric field stays
        // "" rather than failing to parse.
        if (StringUtils.isBlank(fieldValue) || fieldType == null) {
            return fieldValue;
        }
        Object value;
        switch (fieldType) {
            case BOOLEAN:
                // Boolean.parseBoolean gives true only for "true", ignoring case. Any other text
                // becomes false.
                value = Boolean.parseBoolean(fieldValue);
                break;
            case BYTE:
            case INT16:
            case INT32:
                // BYTE and the 16/32-bit types all become Integer. Non-numeric text throws
                // NumberFormatException out of toVectorFeature.
                value = Integer.parseInt(fieldValue);
                break;
            case INT64:
                value = Long.parseLong(fieldValue);
                break;
            case SINGLE:
            case DOUBLE:
                value = Double.parseDouble(fieldValue);
                break;
            default:
                value = fieldValue;
        }
        return value;
    }

    private VectorGeometry buildGeometry() {
        if (vectorGeometryGenerator == null) {
            return null;
        }
        VectorGeometry vectorGeometry = null;

        // Any coordinate type other than Pixel, including null, produces map coordinates.
        if (CoordinateType.Pixel.equals(coordinateType)) {
            vectorGeometry = vectorGeometryGenerator.convertToPixelGeometry();
        } else {
            vectorGeometry = vectorGeometryGenerator.convertToMapGeometry();
        }

        // Clears cut edges on the result itself, so none are returned when they were not
        // requested.
        if (!returnCutEdges) {
            vectorGeometry.cutEdges = null;
        }

        return vectorGeometry;
    }


}
