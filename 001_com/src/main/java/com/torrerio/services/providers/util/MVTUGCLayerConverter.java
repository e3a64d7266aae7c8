/*
 * Turns the records of one Recordset into Mapbox vector tile layers for a single tile, whose
 * bounds, source projection and pixel extent are fixed when the converter is built. generateMVT
 * gives each dataset zero, one or two layers: a plain geometry layer when its name is in
 * normalDatasets, and a centroid label layer when it is in regionLabelDatasets, each described by
 * a LayerOperate. For every record it collects the fields as string properties and reprojects the
 * geometry if needed. It then hands the geometry to each LayerOperate, clips and scales the result
 * into tile coordinates, and adds the features to that layer's set. After the loop the recordset
 * is closed, and one MvtLayerProps table shared by all layers is written into each built layer;
 * LayerBuilderGenerator runs the same clip-and-encode step for one feature as a Runnable.
 */
package com.torrerio.services.providers.util;

import com.google.common.collect.Sets;
import com.torrerio.data.Geometry;
import com.torrerio.data.Recordset;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.providers.QueryHelper;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.CoordinateConversionToolUseUGO;
import com.torrerio.services.util.LogUtil;
import com.wdtinc.mapbox_vector_tile.VectorTile;
import com.wdtinc.mapbox_vector_tile.adapt.jts.IGeometryFilter;
import com.wdtinc.mapbox_vector_tile.adapt.jts.IUserDataConverter;
import com.wdtinc.mapbox_vector_tile.adapt.jts.JtsAdapter;
import com.wdtinc.mapbox_vector_tile.adapt.jts.UserDataKeyValueMapConverter;
import com.wdtinc.mapbox_vector_tile.build.MvtLayerBuild;
import com.wdtinc.mapbox_vector_tile.build.MvtLayerParams;
import com.wdtinc.mapbox_vector_tile.build.MvtLayerProps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.GeometryFactory;
import org.opengis.feature.Feature;
import org.slf4j.cal10n.LocLogger;

/**
 * An instance holds state for one tile only and changes no fields in generateMVT, so it can encode
 * several recordsets of that tile.
 */
public class MVTUGCLayerConverter {

    /**
     * Dataset names, without the data source, that get a plain geometry layer; a name may also be
     * in regionLabelDatasets, which gives that dataset two layers.
     */
    Set<String> normalDatasets = Sets.newHashSet();
    Set<String> regionLabelDatasets = Sets.newHashSet();
    /**
     * Tile bounds in sourcePrj; generateMVT converts a copy of it into the target projection
     * before clipping.
     */
    Rectangle2D bounds;

    private String dataSourceName;
    private PrjCoordSys sourcePrj;
    /**
     * Marks label layers: dataset "Rivers" in data source "World" gives the layer name
     * "Rivers_ip@World".
     */
    protected static final String REGION_THEME_LABEL_POSTFIX = "_ip";
    private static final LocLogger logger = LogUtil.getLocLogger(MVTUGCLayerConverter.class);
    /**
     * Used as the extent in MvtLayerParams when clipping, with a tile size of 256, and set as each
     * layer's extent, so feature coordinates run from 0 to pixelWidth.
     */
    int pixelWidth;

    public MVTUGCLayerConverter(Set<String> normalDatasets, Set<String> regionLabelDatasets, Rectangle2D bounds,
            String dataSourceName, PrjCoordSys sourcePrj, int pixelWidth) {
        this.normalDatasets = normalDatasets;
        this.regionLabelDatasets = regionLabelDatasets;
        this.bounds = bounds;
        this.dataSourceName = dataSourceName;
        this.sourcePrj = sourcePrj;
        this.pixelWidth = pixelWidth;
    }

    /**
     * Parses the text after the last '.' of the feature ID as a long: "roads.42" gives 42. With no
     * dot, lastIndexOf returns -1, so the whole ID is parsed, and a non-numeric tail throws
     * NumberFormatException.
     */
    protected long findLongFeatureId(Feature feature) {
        return Long.valueOf(feature.getIdentifier().getID()
                .substring(feature.getIdentifier().getID().lastIndexOf('.') + 1));
    }

    /**
     * Reads the recordset from its current position to EOF and always closes and disposes it, even
     * when an exception escapes, so the caller must not use it afterwards. dataPrj and ugoMapPrj
     * decide how geometries are reprojected, while targetPrj only reprojects the tile bounds.
     * Returns one layer per matching LayerOperate.
     */
    public List<VectorTile.Tile.Layer> generateMVT(Recordset recordset, boolean retAttribute, PrjCoordSysType dataPrj,
            com.torrerio.data.PrjCoordSys ugoMapPrj, PrjCoordSys targetPrj) {
        List<LayerOperate> layerOperates = new ArrayList<>();
        String datasetName = recordset.getDataset().getName();
        // When a dataset matches both sets, the plain layer is added first and so holds index 0 in
        // every parallel list below.
        if (normalDatasets.contains(datasetName)) {
            layerOperates.add(new NotRegionLabel(datasetName + "@" + dataSourceName));
        }
        if (regionLabelDatasets.contains(datasetName)) {
            layerOperates.add(new RegionLabel(datasetName + REGION_THEME_LABEL_POSTFIX + "@" + dataSourceName));
        }
        // size is 0 when the dataset is in neither set; the records are still read and disposed,
        // but an empty list is returned.
        int size = layerOperates.size();
        // featureSets, layerBuilders and layerOperates are parallel lists indexed by layer
        // position; the concurrent sets also accept adds from several threads and drop features
        // that are equal.
        List<Set<VectorTile.Tile.Feature>> featureSets = new ArrayList<>();
        List<VectorTile.Tile.Layer.Builder> layerBuilders = new ArrayList<>();
        for (LayerOperate layerOperate : layerOperates) {
            layerBuilders.add(MvtLayerBuild.newLayerBuilder(layerOperate.getLayerName(), new MvtLayerParams()));
            featureSets.add(Sets.<VectorTile.Tile.Feature>newConcurrentHashSet());
        }
        // One property table for all layers: keys and values from both layers go into it, and the
        // whole table is written into each layer at the end.
        MvtLayerProps layerProps = new MvtLayerProps();
        GeometryFactory geometryFactory = new GeometryFactory();
        Rectangle2D mvtBounds = new Rectangle2D(bounds);
        mvtBounds = CoordinateConversionTool.convert(mvtBounds, sourcePrj, targetPrj);
        final Envelope mvtEnvelope = new Envelope(mvtBounds.getLeft(), mvtBounds.getRight(), mvtBounds.getBottom(),
                mvtBounds.getTop());
        // Grows the clip box by 1% of the tile width on every side, using the width for the y axis
        // too: a width of 1000 gives extra = 10, so x and y each extend 10 beyond the tile.
        double extra = mvtEnvelope.getWidth() / 100d;
        final Envelope mvtEnvelopeExpand = new Envelope(mvtEnvelope.getMinX() - extra, mvtEnvelope.getMaxX() + extra,
                mvtEnvelope.getMinY() - extra, mvtEnvelope.getMaxY() + extra);
        // Returns the upper-cased field names, and their positions are used below as field
        // indexes.
        List<String> returnFields = QueryHelper.getUpperFieldNames(recordset);
        com.torrerio.data.PrjCoordSys prjCoordSys = recordset.getDataset().getPrjCoordSys();
        // UGO reprojection is needed only when a map projection is given, neither side is a plane
        // system, and the two systems differ.
        boolean isUgoConvert = ugoMapPrj != null && !CoordinateConversionToolUseUGO.isPlaneCoordSys(prjCoordSys)
                && !CoordinateConversionToolUseUGO.isPlaneCoordSys(ugoMapPrj)
                && !prjCoordSys.equals(ugoMapPrj);
        try {
            // An empty recordset, or one positioned before the first record, leaves the loop at
            // once.
            while (!recordset.isBOF() && !recordset.isEOF()) {
                Map<String, String> properties = new HashMap<String, String>();
                for (String fieldName : returnFields) {
                    // Function fields resolve their return name with false and other fields with
                    // true. The upper-cased name is looked up in returnFields, and its position is
                    // read as the recordset field index, so that list must follow the recordset's
                    // field order. Names not found are skipped.
                    String upperFieldName = QueryHelper.isFunctionAsField(fieldName) ?
                            QueryHelper.getReturnFieldName(fieldName, false).toUpperCase() :
                            QueryHelper.getReturnFieldName(fieldName, true).toUpperCase();
                    int index = returnFields.indexOf(upperFieldName);
                    if (index != -1) {
                        Object value = recordset.getFieldValue(index);
                        // Null values become an empty string, and Date values go through
                        // QueryHelper.formatDate instead of toString.
                        String strValue = "";
                        if (value != null) {
                            if (!(value instanceof Date)) {
                                strValue = value.toString();
                            } else {
                                strValue = QueryHelper.formatDate((Date) value);
                            }
                        }
                        // The property key keeps the return name's original case, although the
                        // lookup above was case-insensitive.
                        properties.put(QueryHelper.getReturnFieldName(fieldName, false), strValue);
                    }
                }
                Geometry ugoGeometry = recordset.getGeometry();
                // The finally disposes the native geometry on every path. A conversion failure
                // here is not caught, so it ends the loop, and the outer finally then closes the
                // recordset.
                try {
                    if (ugoGeometry != null) {
                        com.torrerio.services.components.commontypes.Geometry geometry = null;
                        // Three cases: no reprojection; UGO reprojection of the whole geometry
                        // when dataPrj is null; or, when both are present, a point-by-point
                        // transform chosen from dataPrj's code and the map's EPSG code.
                        if (!isUgoConvert || null == dataPrj) {
                            if (isUgoConvert) {
                                ugoGeometry = CoordinateConversionToolUseUGO.convert(ugoGeometry, prjCoordSys, ugoMapPrj);
                            }
                            geometry = CommontypesConversion.getGeometry(ugoGeometry);
                        } else {
                            CloudTransformationUtil.ConvertType convertType = CloudTransformationUtil
                                    .parseConvertTypeFromCode(dataPrj.value(),
                                            ugoMapPrj.getEPSGCode());
                            geometry = CommontypesConversion.getGeometry(ugoGeometry);
                            // The points are overwritten in place, so geometry keeps its parts and
                            // only the coordinates change.
                            for (Point2D p : geometry.points) {
                                Point2D tempP = CloudTransformationUtil.convert(p, convertType);
                                p.x = tempP.x;
                                p.y = tempP.y;
                            }
                        }
                        final org.locationtech.jts.geom.Geometry jtsGeometry = GeoPackageGeometryConversion
                                .getJtsGeometry(geometry);
                        for (int i = 0; i < size; i++) {
                            VectorTile.Tile.Layer.Builder layerBuilder = layerBuilders.get(i);
                            Set<VectorTile.Tile.Feature> featureSet = featureSets.get(i);
                            // NotRegionLabel returns the same jtsGeometry instance, so the user
                            // data and normalize below change it in place; RegionLabel gets a new
                            // centroid point.
                            final org.locationtech.jts.geom.Geometry undoGeometry = layerOperates.get(i)
                                    .getGeometry(jtsGeometry);
                            if (layerBuilder != null && undoGeometry != null) {
                                // The properties map becomes user data that
                                // UserDataKeyValueMapConverter, through
                                // SetFeatureIdUserDataConverter, turns into feature tags.
                                undoGeometry.setUserData(properties);
                                undoGeometry.normalize();
                                try {
                                    // Flattens collections into single geometries, clips them to
                                    // the expanded box, and maps mvtEnvelope onto 0..pixelWidth
                                    // tile coordinates.
                                    List<org.locationtech.jts.geom.Geometry> features = JtsAdapter
                                            .createTileGeom(JtsAdapter.flatFeatureList(undoGeometry),
                                                    mvtEnvelope, mvtEnvelopeExpand, geometryFactory,
                                                    new MvtLayerParams(256, pixelWidth),
                                                    new AcceptAllIGeometryFilter()).mvtGeoms;
                                    featureSet.addAll(
                                            JtsAdapter.toFeatures(features, layerProps, new SetFeatureIdUserDataConverter(recordset.getID())));
                                } catch (Exception e) {
                                    logger.debug("geotools转换geometry失败：" + e);
                                }
                            }
                        }
                    }
                } finally {
                    if (ugoGeometry != null) {
                        ugoGeometry.dispose();
                    }
                }
                // Advancing is outside the inner try, so it runs only when the geometry step
                // finished without an exception.
                recordset.moveNext();
            }
        } finally {
            closeRecordset(recordset);
        }
        List<VectorTile.Tile.Layer> layers = new ArrayList<>();
        // Features are added only after all records are read, and writeProps follows so the shared
        // table holds every tag referenced by any layer's features.
        for (int i = 0; i < size; i++) {
            VectorTile.Tile.Layer.Builder layerBuilder = layerBuilders.get(i);
            layerBuilder.addAllFeatures(featureSets.get(i));
            layerBuilder.setExtent(pixelWidth);
            MvtLayerBuild.writeProps(layerBuilder, layerProps);
            layers.add(layerBuilder.build());
        }
        return layers;
    }

    /**
     * Null is ignored, and dispose runs even if close throws.
     */
    private static void closeRecordset(Recordset recordset) {
        if (recordset != null) {
            try {
                recordset.close();
            } finally {
                recordset.dispose();
            }
        }
    }

    /**
     * Encodes one feature into a shared feature set on whatever thread runs it. The geometry is
     * reprojected from sourcePrj only when a targetPrj is set and differs, then clipped like in
     * generateMVT; the id comes from findLongFeatureId on orgFeature.
     */
    public class LayerBuilderGenerator implements Runnable {

        private GeometryFactory overlayGeometryFactory;
        private Feature orgFeature;
        private VectorTile.Tile.Layer.Builder orgLayerBuilder;
        private org.locationtech.jts.geom.Geometry geometry;
        private PrjCoordSys targetPrj;
        private MvtLayerProps layerProps;
        private Envelope mvtEnvelope;
        private Envelope mvtEnvelopeExpand;
        private Set<VectorTile.Tile.Feature> featureSet;

        public LayerBuilderGenerator(GeometryFactory geometryFactory, Feature orgFeature,
                VectorTile.Tile.Layer.Builder orgLayerBuilder,
                org.locationtech.jts.geom.Geometry geometry, PrjCoordSys targetPrj, MvtLayerProps layerProps,
                Envelope mvtEnvelope, Envelope mvtEnvelopeExpand, Set<VectorTile.Tile.Feature> featureSet) {
            this.overlayGeometryFactory = geometryFactory;
            this.orgFeature = orgFeature;
            this.orgLayerBuilder = orgLayerBuilder;
            this.geometry = geometry;
            this.targetPrj = targetPrj;
            this.layerProps = layerProps;
            this.mvtEnvelope = mvtEnvelope;
            this.mvtEnvelopeExpand = mvtEnvelopeExpand;
            this.featureSet = featureSet;
        }

        public LayerBuilderGenerator() {
        }

        private void buildFeatures() {
            org.locationtech.jts.geom.Geometry resultGeometry = geometry;
            if (targetPrj != null && !targetPrj.equals(sourcePrj)) {
                resultGeometry = CoordinateConversionTool.convert(geometry, sourcePrj, targetPrj);
            }
            List<org.locationtech.jts.geom.Geometry> features = JtsAdapter
                    .createTileGeom(JtsAdapter.flatFeatureList(resultGeometry), mvtEnvelope, mvtEnvelopeExpand,
                            overlayGeometryFactory, new MvtLayerParams(256, pixelWidth),
                            new AcceptAllIGeometryFilter()).mvtGeoms;
            List<VectorTile.Tile.Feature> mvtfeatures = JtsAdapter
                    .toFeatures(features, layerProps, new SetFeatureIdUserDataConverter(findLongFeatureId(orgFeature)));
            featureSet.addAll(mvtfeatures);
        }

        @Override
        public void run() {
            // Any exception, including a bad feature ID, is logged as a warning, so the caller's
            // thread gets no failure and that feature is simply missing from the set.
            try {
                buildFeatures();
            } catch (Exception e) {
                logger.warn("geotools转换geometry失败：", e);
            }
        }
    }

    /**
     * A layer variant: decides which geometry a record contributes to the layer, or null to skip
     * it, and names the layer.
     */
    private interface LayerOperate {

        org.locationtech.jts.geom.Geometry getGeometry(org.locationtech.jts.geom.Geometry resultGoemetry);

        String getLayerName();
    }

    public abstract class AbstractLayerOperate implements LayerOperate {

        private String layerName;

        public AbstractLayerOperate(String layerName) {
            this.layerName = layerName;
        }

        @Override
        public String getLayerName() {
            return layerName;
        }

    }

    /**
     * Places one point per record at the geometry's centroid, as label anchors for regions.
     */
    public class RegionLabel extends AbstractLayerOperate {

        public RegionLabel(String layerName) {
            super(layerName);
        }

        @Override
        public org.locationtech.jts.geom.Geometry getGeometry(org.locationtech.jts.geom.Geometry resultGeometry) {
            return resultGeometry.getCentroid();
        }

    }

    /**
     * Passes the record geometry through unchanged, returning the same instance.
     */
    public class NotRegionLabel extends AbstractLayerOperate {

        public NotRegionLabel(String layerName) {
            super(layerName);
        }

        @Override
        public org.locationtech.jts.geom.Geometry getGeometry(org.locationtech.jts.geom.Geometry resultGoemetry) {
            return resultGoemetry;
        }

    }

    /**
     * Sets the fixed feature id before delegating, so every feature created with one instance
     * carries the same id; the key-value converter reads the geometry's user data map as tags.
     */
    class SetFeatureIdUserDataConverter implements IUserDataConverter {

        UserDataKeyValueMapConverter tagConverter = new UserDataKeyValueMapConverter();

        long featureId;

        SetFeatureIdUserDataConverter(long featureId) {
            this.featureId = featureId;
        }

        @Override
        public void addTags(Object o, MvtLayerProps mvtLayerProps, VectorTile.Tile.Feature.Builder vectorTileFeature) {
            vectorTileFeature.setId(featureId);
            tagConverter.addTags(o, mvtLayerProps, vectorTileFeature);
        }
    }

    /**
     * Keeps every geometry, so clipping alone decides what enters the tile.
     */
    private class AcceptAllIGeometryFilter implements IGeometryFilter {

        @Override
        public boolean accept(org.locationtech.jts.geom.Geometry geometry) {
            return true;
        }
    }
}
