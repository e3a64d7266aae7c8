/*
 * Turns JTS geometries into Mapbox vector tile features. LayerBuilderGenerator is a Runnable that
 * reprojects one geometry when the target projection differs from the source and clips it to the
 * expanded tile envelope. It then converts the result to tile coordinates through JtsAdapter,
 * splits it with GeoPackageGeometryConversion, and adds the encoded features, each carrying one
 * fixed id, to a set shared with other generators. All of that work runs under the write lock of a
 * ReentrantReadWriteLock passed in by the caller, so generators sharing the set and the layer
 * properties can run on separate threads. The LayerOperate types pick whether a layer keeps the
 * geometry or draws its centroid, and toFieldValue turns attribute strings into typed values.
 */
package com.torrerio.services.providers.util;

import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.LogUtil;
import com.wdtinc.mapbox_vector_tile.VectorTile;
import com.wdtinc.mapbox_vector_tile.adapt.jts.IGeometryFilter;
import com.wdtinc.mapbox_vector_tile.adapt.jts.IUserDataConverter;
import com.wdtinc.mapbox_vector_tile.adapt.jts.JtsAdapter;
import com.wdtinc.mapbox_vector_tile.adapt.jts.TileGeomResult;
import com.wdtinc.mapbox_vector_tile.adapt.jts.UserDataKeyValueMapConverter;
import com.wdtinc.mapbox_vector_tile.build.MvtLayerParams;
import com.wdtinc.mapbox_vector_tile.build.MvtLayerProps;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang3.StringUtils;
import org.geotools.geometry.jts.GeometryClipper;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.slf4j.cal10n.LocLogger;

public class MVTLayerQueryBase {
    protected static final LocLogger logger = LogUtil.getLocLogger(MVTLayerQueryBase.class);

    protected static final String REGION_THEME_LABEL_POSTFIX = "_ip";

    /**
     * 转为参数fieldType的字段类型
     */
    protected Object toFieldValue(String valueString, FieldType fieldType) {
        // Blank strings and a null type come back unchanged, so an empty attribute stays a string
        // instead of failing to parse.
        if (StringUtils.isBlank(valueString) || fieldType == null) {
            return valueString;
        }

        switch (fieldType) {
            // Boolean.parseBoolean never throws: any text other than "true", in any case, gives
            // false.
            case BOOLEAN:
                return Boolean.parseBoolean(valueString);
            // BYTE and INT16 are widened to Integer, so "12" typed INT16 gives Integer 12; text
            // such as "1.5" typed INT32 throws NumberFormatException to the caller.
            case BYTE:
            case INT16:
            case INT32:
                return Integer.parseInt(valueString);
            case SINGLE:
            case DOUBLE:
                return Double.parseDouble(valueString);
            case INT64:
                return Long.parseLong(valueString);
            // Any other field type, such as text, is returned as the original string.
            default:
                return valueString;
        }
    }

    /**
     * 适配geotools生成mvt的过滤器，全部都保留
     */
    public class AcceptAllIGeometryFilter implements IGeometryFilter {

        /**
         * Returning true keeps every geometry that JtsAdapter.createTileGeom produces, so nothing
         * is dropped by filtering.
         */
        @Override
        public boolean accept(Geometry geometry) {
            return true;
        }
    }

    /**
     * 给mvt的feature附上id值
     */
    public class SetFeatureIdUserDataConverter implements IUserDataConverter {
        /**
         * Attribute tagging is delegated to the library's key-value converter, which reads the
         * tags from the geometry's user data.
         */
        UserDataKeyValueMapConverter tagConverter = new UserDataKeyValueMapConverter();

        long featureId;

        SetFeatureIdUserDataConverter(long featureId) {
            this.featureId = featureId;
        }

        @Override
        public void addTags(Object o, MvtLayerProps mvtLayerProps, VectorTile.Tile.Feature.Builder builder) {
            // The id is set before the tags are added, and every feature built with this converter
            // gets the same id, so all parts split from one source geometry share it.
            builder.setId(featureId);
            tagConverter.addTags(o, mvtLayerProps, builder);
        }
    }

    /**
     * Maps a source geometry to the geometry drawn for a layer and carries that layer's name.
     */
    public interface LayerOperate{
        Geometry getGeometry(Geometry geometry);
        String getLayerName();
    }

    public abstract class AbstractLayerOperate implements LayerOperate{
        private String layerName;
        public AbstractLayerOperate(String layerName){
            this.layerName = layerName;
        }
        @Override
        public String getLayerName(){
            return layerName;
        }
    }

    public class RegionLabel extends AbstractLayerOperate{
        public RegionLabel(String layerName){
            super(layerName);
        }
        @Override
        public Geometry getGeometry(Geometry geometry) {
            // Region label layers draw a single point at the polygon's centroid instead of the
            // whole area.
            return geometry.getCentroid();
        }
    }

    public class NotRegionLabel extends AbstractLayerOperate{
        public NotRegionLabel(String layerName){
            super(layerName);
        }
        @Override
        public Geometry getGeometry(Geometry geometry) {
            return geometry;
        }
    }

    public class LayerBuilderGenerator implements Runnable{
        private GeometryFactory geometryFactory;
        private Geometry geometry;
        private PrjCoordSys sourcePrj;
        private PrjCoordSys targetPrj;
        private MvtLayerProps layerProps;
        private ReentrantReadWriteLock lock;
        private Envelope envelope;
        /**
         * Larger box used both to clip the geometry and as the clip envelope of createTileGeom,
         * while envelope sets the tile's own extent.
         */
        private Envelope envelopeExpand;
        private Set<VectorTile.Tile.Feature> features;
        /**
         * Extent of the tile coordinate grid, passed with a tile size of 256 to MvtLayerParams.
         */
        private int pixelWidth;
        private long featureId;

        public LayerBuilderGenerator(GeometryFactory geometryFactory, Geometry geometry, PrjCoordSys sourcePrj,
                                     PrjCoordSys targetPrj, MvtLayerProps layerProps, ReentrantReadWriteLock rwl,
                                     Envelope envelope, Envelope envelopeExpand, Set<VectorTile.Tile.Feature> featureSet, int pixelWidth, long id){
            this.geometryFactory = geometryFactory;
            this.geometry = geometry;
            this.sourcePrj = sourcePrj;
            this.targetPrj = targetPrj;
            this.layerProps = layerProps;
            this.lock = rwl;
            this.envelope = envelope;
            this.envelopeExpand = envelopeExpand;
            this.features = featureSet;
            this.pixelWidth = pixelWidth;
            this.featureId = id;
        }

        private void clipAndAddFeatures(){
            // The write lock is held for the whole conversion, so generators sharing this lock run
            // one at a time, and the shared feature set and layer properties are only changed
            // while it is held.
            lock.writeLock().lock();
            try{
                Geometry geo = geometry;
                // Reprojection happens only when a target is given and differs from the source; a
                // null target leaves the coordinates as they are.
                if(null != targetPrj && !targetPrj.equals(sourcePrj)){
                    geo = CoordinateConversionTool.convert(geometry, sourcePrj, targetPrj);
                }
                // clip
                GeometryClipper clip = new GeometryClipper(envelopeExpand);
                // The user data is copied onto the clipped result so that the tag converter can
                // still read the attributes after clipping.
                Geometry geometryRes = clip.clipSafe(geo, false, 0.0);
                if (null != geometryRes){
                    geometryRes.setUserData(geo.getUserData());
                }
                TileGeomResult tileGeom = null;
                tileGeom = JtsAdapter.createTileGeom(JtsAdapter.flatFeatureList(geometryRes),
                        this.envelope, this.envelopeExpand, geometryFactory,
                        new MvtLayerParams(256, this.pixelWidth),
                        new AcceptAllIGeometryFilter());
                List<Geometry> geoList = new ArrayList<>();
                // Each tile geometry is split by GeoPackageGeometryConversion, and the list is
                // refilled in place so that toFeatures encodes only the split parts.
                for(Geometry geometry: tileGeom.mvtGeoms){
                    geoList.addAll(GeoPackageGeometryConversion.getGeosFromMultiPolygonWithHoles(geometry));
                }
                tileGeom.mvtGeoms.clear();
                tileGeom.mvtGeoms.addAll(geoList);
                List<VectorTile.Tile.Feature> tmpFeatures = JtsAdapter.toFeatures(tileGeom.mvtGeoms, layerProps, new SetFeatureIdUserDataConverter(featureId));
                features.addAll(tmpFeatures);
            } finally {
                lock.writeLock().unlock();
            }
        }

        /**
         * Leaves every field null or zero; calling run on such an instance throws inside
         * clipAndAddFeatures, which run catches and logs.
         */
        public LayerBuilderGenerator(){
        }

        @Override
        public void run() {
            // Any exception, such as a failed reprojection or clip, is logged as a warning and
            // swallowed, so a bad geometry adds no features but does not stop the other
            // generators; the finally block has already released the lock.
            try{
                clipAndAddFeatures();
            } catch(Exception e){
                logger.warn("geotools转换geometry失败：", e);
            }
        }
    }
}
