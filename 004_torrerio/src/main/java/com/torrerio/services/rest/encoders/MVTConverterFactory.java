/*
 * Turns vector tile data into a Mapbox Vector Tile protobuf. A converter made by createConverter
 * builds one MVT layer per record set. Each feature's geometry becomes a JTS geometry through a
 * nested converter factory, and JtsAdapter then turns that into MVT features tagged with the
 * feature's attributes and id. A per-layer MvtLayerProps collects the attribute keys and values
 * and writes them into the layer once all of the layer's features are in. Pixel geometries are
 * read from a flat point array split by part counts; regions are regrouped into shells and holes
 * by ring area and containment, and text geometries add their strings and style as attributes. An
 * optional tile parameter sets the layer extent from the viewer width.
 */
package com.torrerio.services.rest.encoders;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.services.components.commontypes.MapGeometry;
import com.torrerio.services.components.commontypes.PixelGeometry;
import com.torrerio.services.components.commontypes.PixelGeometryText;
import com.torrerio.services.components.commontypes.TextStyle;
import com.torrerio.services.components.commontypes.VectorFeature;
import com.torrerio.services.components.commontypes.VectorGeometry;
import com.torrerio.services.components.commontypes.VectorRecordSet;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.wdtinc.mapbox_vector_tile.VectorTile;
import com.wdtinc.mapbox_vector_tile.adapt.jts.IGeometryFilter;
import com.wdtinc.mapbox_vector_tile.adapt.jts.IUserDataConverter;
import com.wdtinc.mapbox_vector_tile.adapt.jts.JtsAdapter;
import com.wdtinc.mapbox_vector_tile.adapt.jts.UserDataKeyValueMapConverter;
import com.wdtinc.mapbox_vector_tile.build.MvtLayerBuild;
import com.wdtinc.mapbox_vector_tile.build.MvtLayerParams;
import com.wdtinc.mapbox_vector_tile.build.MvtLayerProps;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.impl.CoordinateArraySequence;

/**
 * MVT转换器工厂，用于创建各类型的转换器
 *
 */
public class MVTConverterFactory {

    /******************************************* 常量 *************************************************/

    private static final String mvtTextKey = "MVT_TEXT";
    /**
     * Attribute key for a text geometry's rotations and style, stored together as one JSON string
     * next to the MVT_TEXT keys.
     */
    private static final String textStyleKey = "TEXT_STYLE_INFO";
    /**
     * Joins the text key and an index, giving keys such as MVT_TEXT_1 for the second text.
     */
    private static final String joinSeparator = "_";

    /******************************************* 对外接口 *************************************************/

    public MVTConverter createConverter(VectorTileData tileData) {
        // Without a tile parameter, layers keep the extent from the default MvtLayerParams.
        return createConverter(tileData, null);
    }

    public MVTConverter createConverter(VectorTileData tileData, VectorTileParameter tileParameter) {
        // Each call returns a new converter bound to this tile and parameter.
        return new MVTConverterImpl(tileData, tileParameter);
    }

    /**
     * convert handles a whole tile; getFeature is also exposed so that a single feature can be
     * converted against a caller's own layer props.
     */
    public interface MVTConverter {
        VectorTile.Tile convert();

        List<VectorTile.Tile.Feature> getFeature(VectorFeature geometry, MvtLayerProps layerProps);
    }

    /**
     * tileData must be non-null when convert runs; tileParameter may be null.
     */
    static class MVTConverterImpl implements MVTConverter {
        VectorTileData tileData;
        VectorTileParameter tileParameter;

        MVTConverterImpl(VectorTileData tileData, VectorTileParameter tileParameter) {
            this.tileData = tileData;
            this.tileParameter = tileParameter;
        }

        @Override
        public VectorTile.Tile convert() {
            VectorTile.Tile.Builder builder = VectorTile.Tile.newBuilder();
            // A tile with no record sets yields an empty tile with no layers.
            if (tileData.recordsets != null) {
                for (VectorRecordSet recordSet : tileData.recordsets) {
                    VectorTile.Tile.Layer layer = buildLayer(recordSet);
                    if (layer != null) {
                        builder.addLayers(layer);
                    }
                }
            }
            return builder.build();
        }

        private VectorTile.Tile.Layer buildLayer(VectorRecordSet recordSet) {
            // Props are created fresh for each layer because MVT key and value tables are indexed
            // per layer; shared props would point tags at another layer's entries.
            MvtLayerProps layerProps = new MvtLayerProps();
            MvtLayerParams mvtLayerParams = new MvtLayerParams();
            // The layer takes the record set's name and default layer parameters.
            VectorTile.Tile.Layer.Builder layer = MvtLayerBuild.newLayerBuilder(recordSet.layerName, mvtLayerParams);

            for (VectorFeature geometry : recordSet.features) {
                // The returned list is empty when the feature's geometry cannot be built.
                List<VectorTile.Tile.Feature> featureList = getFeature(geometry, layerProps);
                layer.addAllFeatures(featureList);
            }

            // When a viewer is given, the extent equals its width, so pixel coordinates are
            // measured against it; for example, a viewer 256 pixels wide gives extent 256.
            if (tileParameter != null && tileParameter.viewer != null) {
                layer.setExtent(tileParameter.viewer.getWidth());
            }
            // Keys and values are written only after every feature has registered its tags;
            // writing them earlier would leave later tags without entries.
            MvtLayerBuild.writeProps(layer, layerProps);
            return layer.build();
        }

        @Override
        public List<VectorTile.Tile.Feature> getFeature(VectorFeature vectorFeature, MvtLayerProps layerProps) {
            // A geometry that cannot be built gives an empty list, so the feature is left out of
            // the layer.
            org.locationtech.jts.geom.Geometry geometry = convertGeometry(vectorFeature);
            if (geometry == null) {
                return Lists.newArrayList();
            }
            // normalize rewrites the geometry in place into JTS's canonical form before encoding.
            geometry.normalize();
            // The geometry's user data, which is the attribute map set by the pixel converter,
            // becomes the feature's tags, and the wrapper below stamps the feature id.
            return JtsAdapter.toFeatures(Lists.newArrayList(geometry), layerProps, new SetFeatureIdUserDataConverter(vectorFeature.id));
        }

        private Geometry convertGeometry(VectorFeature vectorFeature) {
            // A new converter is chosen for each feature, based on its geometry's class.
            GeometryConverterFactory.GeometryConverter converter = GeometryConverterFactory.createGeometryConverter(vectorFeature.geometry,
                vectorFeature.attributes, tileParameter);
            return converter.convert();
        }

        /**
         * 将id由userData转为Feature的setId()
         */
        class SetFeatureIdUserDataConverter implements IUserDataConverter {
            /**
             * Adds the attribute tags once the id has been set.
             */
            UserDataKeyValueMapConverter keyValueConverter = new UserDataKeyValueMapConverter();
            long featureId;

            SetFeatureIdUserDataConverter(long featureId) {
                this.featureId = featureId;
            }

            @Override
            public void addTags(Object userData, MvtLayerProps mvtLayerProps, VectorTile.Tile.Feature.Builder tag) {
                // The id comes from the VectorFeature, because a JTS geometry has no feature id
                // field of its own.
                tag.setId(featureId);
                keyValueConverter.addTags(userData, mvtLayerProps, tag);
            }
        }

        private class AcceptAllIGeometryFilter implements IGeometryFilter {

            @Override
            public boolean accept(org.locationtech.jts.geom.Geometry geometry) {
                return true;
            }
        }

        private static class GeometryConverterFactory {
            /**
             * One factory with default precision builds every JTS geometry here.
             */
            static final GeometryFactory geometryFactory = new GeometryFactory();

            interface GeometryConverter {
                org.locationtech.jts.geom.Geometry convert();
            }

            static GeometryConverter createGeometryConverter(VectorGeometry vectorGeometry, Map<String, Object> attributes, VectorTileParameter tileParameter) {
                // Map geometries go to the map converter; any other geometry is cast to
                // PixelGeometry, so any other VectorGeometry subtype fails with
                // ClassCastException.
                if (vectorGeometry instanceof MapGeometry) {
                    return new MapGeometryConverter((MapGeometry) vectorGeometry, tileParameter);
                } else {
                    return new PixelGeometryConverter((PixelGeometry) vectorGeometry, attributes);
                }
            }

            static class MapGeometryConverter implements GeometryConverter {
                MapGeometry mapGeometry;
                VectorTileParameter tileParameter;

                MapGeometryConverter(MapGeometry vectorGeometry, VectorTileParameter tileParameter) {
                    this.mapGeometry = vectorGeometry;
                    this.tileParameter = tileParameter;
                }

                @Override
                public org.locationtech.jts.geom.Geometry convert() {
                    // TODO 坐标转换？
                    return null;
                }
            }

            /**
             * Builds a JTS geometry from a pixel geometry and attaches the feature's attributes,
             * plus any text extras, as user data.
             */
            static class PixelGeometryConverter implements GeometryConverter {
                PixelGeometry pixelGeometry;
                Map<String, Object> attributes;

                PixelGeometryConverter(PixelGeometry vectorGeometry, Map<String, Object> attributes) {
                    this.pixelGeometry = vectorGeometry;
                    this.attributes = attributes;
                }

                @Override
                public org.locationtech.jts.geom.Geometry convert() {
                    org.locationtech.jts.geom.Geometry geometry;
                    switch (pixelGeometry.type) {
                        // Points and texts both become a MultiPoint; texts differ only in the
                        // attributes added below.
                        case POINT:
                        case TEXT:
                            geometry = toPointGeometry();
                            break;
                        case LINE:
                            geometry = toLineGeometry();
                            break;
                        case REGION:
                            geometry = toPolygonGeometry();
                            break;
                        default:
                            // Unknown types return null before the attributes are touched, so the
                            // feature is dropped.
                            return null;
                    }
                    // A null map is replaced by a new one; a map that was given is the feature's
                    // own and is changed in place.
                    attributes = attributes == null ? Maps.<String, Object>newHashMap() : attributes;
                    if (pixelGeometry instanceof PixelGeometryText) {//文本特有属性
                        PixelGeometryText pixelGeometryText = (PixelGeometryText) pixelGeometry;
                        String[] texts = pixelGeometryText.texts == null ? ArrayUtils.EMPTY_STRING_ARRAY : pixelGeometryText.texts;
                        // Texts map by index: the texts a, empty, c give MVT_TEXT=a and
                        // MVT_TEXT_2=c, because empty texts are skipped but still use up their
                        // index; null texts count as none.
                        for (int i = 0; i < texts.length; i++) {
                            String text = texts[i];
                            if (StringUtils.isEmpty(text)) {
                                continue;
                            }
                            if (i == 0) {
                                attributes.put(mvtTextKey, text);
                            } else {
                                attributes.put(StringUtils.joinWith(joinSeparator, mvtTextKey, i), text);
                            }
                        }
                        // The style entry is added for every text geometry, even one with no
                        // texts.
                        attributes.put(textStyleKey, (new TextInfo(pixelGeometryText.rotations, pixelGeometryText.textStyle)).toJSON());
                    }
                    // Only a non-empty map becomes user data, so a geometry with no attributes
                    // gets no tags.
                    if (geometry != null && !attributes.isEmpty()) {
                        geometry.setUserData(attributes);
                    }
                    return geometry;
                }

                /**
                 * Shared zero-length hole array for polygons that have only a shell.
                 */
                private static final LinearRing[] emptyRings = new LinearRing[0];
                /**
                 * 扩展PixelGeometry，使其包含某些额外信息。
                 * 目前仅包号文本信息：初始旋转角度和文本样式
                 */
                private class TextInfo{
                    /**
                     * 文本允许最佳角度
                     */
                    public final double[] rotations;
                    /**
                     * 文本初始样式
                     */
                    public final TextStyle textStyle;

                    TextInfo(double[] rotations, TextStyle textStyle){
                        this.rotations = rotations;
                        this.textStyle = textStyle;
                    }

                    /**
                     * fastjson serializes the rotations and style into one string so that they fit
                     * in a single attribute value.
                     */
                    public String toJSON(){
                        return JSON.toJSONString(this);
                    }
                }

                /**
                 * Holds one ring, a hole-free polygon built from it for area ordering and
                 * containment tests, and the hole flag taken from part topology.
                 */
                private class PolygonPair {
                    LinearRing ring;
                    Polygon polygon;
                    /**
                     * -1 means the area is not yet computed; a polygon's area is never negative.
                     */
                    double area = -1;
                    boolean isHole;

                    PolygonPair(LinearRing ring, boolean isHole) {
                        this.ring = ring;
                        this.polygon = new Polygon(ring, emptyRings, geometryFactory);
                        this.isHole = isHole;
                    }

                    private double getArea() {
                        if (area == -1) {
                            area = polygon.getArea();
                        }
                        return area;
                    }

                    /**
                     * Any exception from the JTS covers test is treated as not covering.
                     */
                    public boolean covers(PolygonPair pair) {
                        try {
                            return polygon.covers(pair.polygon);
                        }catch (Exception ignore){

                            return false;
                        }
                    }
                }

                /**
                 * A shell ring and the holes accepted into it, which toPolygon turns into one
                 * polygon.
                 */
                private class PolygonLineRingsInfo {
                    PolygonPair shell;
                    /**
                     * holeRings and holePairs grow together: the rings build the polygon and the
                     * pairs serve containment tests.
                     */
                    List<LinearRing> holeRings = Lists.newArrayList();
                    List<PolygonPair> holePairs = Lists.newArrayList();

                    PolygonLineRingsInfo(PolygonPair shell) {
                        this.shell = shell;
                    }

                    /**
                     * A candidate inside an already accepted hole is refused here, so it is
                     * offered to the next shell or starts a shell of its own instead of becoming a
                     * nested hole.
                     */
                    boolean tryAddHole(PolygonPair polygonPair){
                        //保证添加进去的洞都是相互独立的。
                        for (PolygonPair holePair : holePairs){
                            if (holePair.covers(polygonPair)){
                                return false;
                            }
                        }
                        if (shell.covers(polygonPair)){
                            addHole(polygonPair);
                            return true;
                        }
                        return false;
                    }

                    private void addHole(PolygonPair polygonPair){
                        holePairs.add(polygonPair);
                        holeRings.add(polygonPair.ring);
                    }

                    public Polygon toPolygon(){
                        return new Polygon(shell.ring, holeRings.toArray(new LinearRing[holeRings.size()]), geometryFactory);
                    }
                }

                /**
                 * Groups ring parts into polygons: rings are sorted largest first, and each one
                 * becomes a hole of the first shell whose ring covers it, unless it lies inside
                 * one of that shell's holes; otherwise it starts a new shell. For example, with A
                 * of area 100, B of area 20 inside A, and C of area 5 inside B, A is a shell, B
                 * becomes its hole, and C, refused because of B, becomes a second shell, giving a
                 * MultiPolygon.
                 */
                org.locationtech.jts.geom.Geometry toPolygonGeometry() {
                    CoordinatesInfo[] coordinatesList = buildCoordinatesInfos();
                    // No parts means no geometry.
                    if (coordinatesList.length < 1) {
                        return null;
                    }
                    List<PolygonPair> pairs = Lists.newArrayList();
                    for (int i = 0; i < coordinatesList.length; i++) {
                        CoordinatesInfo coordinatesInfo = coordinatesList[i];
                        if (isValidRing(coordinatesInfo.coordinates)) {
                            LinearRing ring = new LinearRing(new CoordinateArraySequence(coordinatesInfo.coordinates), geometryFactory);
                            pairs.add(new PolygonPair(ring, coordinatesInfo.isHole));
                        }
                    }
                    if (pairs.size() < 1) {
                        // If every ring was rejected, there is no geometry.
                        return null;
                    } else if (pairs.size() == 1) {//单个
                        // A single ring becomes a polygon with no holes, whatever its hole flag.
                        return new Polygon(pairs.get(0).ring, new LinearRing[0], geometryFactory);
                    }
                    // 根据面积来排序，保证先遍历大的面，那么它可能可以塞洞，就不需要去遍历小的了。
                    pairs.sort(new Comparator<PolygonPair>() {
                        @Override
                        public int compare(PolygonPair o1, PolygonPair o2) {
                            // The negated compare sorts by area in descending order.
                            return -Double.compare(o1.getArea(), o2.getArea());
                        }
                    });

                    // The largest ring always starts the first shell.
                    List<PolygonLineRingsInfo> lineRingsInfos = Lists.newArrayList(new PolygonLineRingsInfo(pairs.get(0)));
                    // Without usable part topology, every ring after the first is tried as a hole.
                    boolean eachSelfIsHole = hasPartTopology();
                   for (int i = 1; i < pairs.size(); i++) {
                        PolygonPair pair = pairs.get(i);
                        boolean isAdded = false;
                        if (!eachSelfIsHole || pair.isHole){//有区域拓扑信息时，只有洞才尝试往里塞
                            for (PolygonLineRingsInfo polygonLineRingsInfo : lineRingsInfos) {
                                if (polygonLineRingsInfo.tryAddHole(pair)){
                                    isAdded = true;
                                    break;
                                }
                            }
                        }
                        // A ring that no shell accepts, or any ring not flagged as a hole when
                        // topology is present, starts its own shell.
                        if (!isAdded){
                            lineRingsInfos.add(new PolygonLineRingsInfo(pair));
                       }
                    }
                    List<Polygon> polygons = Lists.newArrayList();
                    for (PolygonLineRingsInfo ringsInfo : lineRingsInfos){
                        polygons.add(ringsInfo.toPolygon());
                    }
                    if (polygons.size() == 1){//避免产生单独的 MultiPolygon
                        return polygons.get(0);
                    }
                    return new MultiPolygon(polygons.toArray(new Polygon[polygons.size()]), geometryFactory);
                }

                /**
                 * Rejects null and arrays of 1 to 3 coordinates, matching JTS's rule that a
                 * LinearRing has zero or at least four points; an empty array passes.
                 */
                boolean isValidRing(Coordinate[] coordinates) {
                    if (coordinates == null) {
                        return false;
                    } else {
                        int length = coordinates.length;
                        if (length != 0 && length < 4) {
                            return false;
                        }
                        return true;
                    }
                }


                /**
                 * Each part becomes one LineString inside a MultiLineString, even when there is
                 * only one part or none.
                 */
                org.locationtech.jts.geom.Geometry toLineGeometry() {
                    CoordinatesInfo[] coordinatesList = buildCoordinatesInfos();
                    LineString[] lineStrings = new LineString[coordinatesList.length];
                    for (int i = 0; i < coordinatesList.length; i++) {
                        lineStrings[i] = new LineString(new CoordinateArraySequence(coordinatesList[i].coordinates), geometryFactory);
                    }
                    return new MultiLineString(lineStrings, geometryFactory);
                }

                /**
                 * Each part becomes one Point, so each part should hold at most one coordinate,
                 * since a JTS Point accepts no more; the result is always a MultiPoint.
                 */
                org.locationtech.jts.geom.Geometry toPointGeometry() {
                    CoordinatesInfo[] coordinatesList = buildCoordinatesInfos();
                    Point[] points = new Point[coordinatesList.length];
                    for (int i = 0; i < coordinatesList.length; i++) {
                        points[i] = new Point(new CoordinateArraySequence(coordinatesList[i].coordinates), geometryFactory);
                    }
                    return new MultiPoint(points, geometryFactory);
                }

                /**
                 * Splits the flat points array into parts: parts[i] counts points, and points
                 * holds x and y ints in turn, so coordinateAddUp moves two entries per point
                 * across all parts. With parts {3, 2}, part 0 reads points[0..5] and part 1 reads
                 * points[6..9]; points must hold at least twice the total point count.
                 */
                private CoordinatesInfo[] buildCoordinatesInfos(){
                    CoordinatesInfo[] coordinatesList = new CoordinatesInfo[pixelGeometry.parts.length];
                    // 注意！这里有个全局计数。parts的单位是点，coordinates的单位是数字。
                    int coordinateAddUp = 0;
                    boolean hasPartTopo = hasPartTopology();
                    for (int i = 0; i < coordinatesList.length; i++) {
                        CoordinatesInfo partInfo = new CoordinatesInfo();
                        int count = pixelGeometry.parts[i];
                        Coordinate[] coordinates = new Coordinate[count];
                        for (int item = 0; item < count; item++) {
                            int x = pixelGeometry.points[coordinateAddUp];
                            int y = pixelGeometry.points[coordinateAddUp + 1];
                            coordinateAddUp += 2;
                            Coordinate point = new Coordinate(x, y);
                            coordinates[item] = point;
                        }
                        partInfo.coordinates = coordinates;
                        // partTopo 为 -1 的部分记为洞
                        if (hasPartTopo && isRootPart(pixelGeometry.partTopo[i])){
                            partInfo.isHole = true;
                        }
                        coordinatesList[i] = partInfo;
                    }
                    return coordinatesList;
                }


                /**
                 * Topology counts only when partTopo is non-empty and has one entry per part;
                 * otherwise no part is flagged as a hole and every ring is tried as a hole.
                 */
                private boolean hasPartTopology(){
                    return  ArrayUtils.isNotEmpty(pixelGeometry.partTopo) && pixelGeometry.partTopo.length == pixelGeometry.parts.length;
                }

                /**
                 * -1 is the topology value that buildCoordinatesInfos treats as a hole.
                 */
                private boolean isRootPart(int partTopo){
                    return partTopo == -1;
                }

                /**
                 * The coordinates of one part and whether topology marks it as a hole.
                 */
                private class CoordinatesInfo {
                    Coordinate[] coordinates;
                    boolean isHole = false;
                }
            }
        }
    }
}
