/*
 * Turns raw query results into vector record sets for a tile. Each added QueryResult is wrapped in
 * a generator that, during construction, clips every feature of every non-empty recordset to the
 * tile bounds and converts it with the shared VectorGeometryConverter. The nested generators read
 * the outer handler's flags (returnAttributes, returnCutEdges, coordinateType) and its converter
 * directly, so all conversion settings are fixed per handler. toVectorRecordSets only collects the
 * already-built results: first in the order the query results were added, then in recordset order
 * within each. Features that clip to nothing are dropped from their record set.
 */
package com.torrerio.services.components.vectortile;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.torrerio.services.components.commontypes.CoordinateType;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.VectorFeature;
import com.torrerio.services.components.commontypes.VectorGeometry;
import com.torrerio.services.components.commontypes.VectorRecordSet;
import com.torrerio.services.util.GeometryClipper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class ExpandLayersHandler {

    /**
     * One entry per addQueryResult call; the clipping and conversion are done when each entry is
     * created, not in toVectorRecordSets.
     */
    private final List<VectorRecordSetsGenerator> recordSetsGenerators = Lists.newArrayList();
    private boolean returnAttributes;
    private boolean returnCutEdges;
    private VectorGeometryConverter pixelGeometryConverter;
    private static final String NAME_KEY = "name";
    /**
     * The constructor always overwrites this default with its argument, so a null argument leaves
     * it null, and toVectorGeometry then takes the map-coordinate branch.
     */
    private CoordinateType coordinateType = CoordinateType.Pixel;

    public ExpandLayersHandler(boolean returnAttributes
            , boolean returnCutEdges, VectorGeometryConverter pixelGeometryConverter, CoordinateType coordinateType) {
        this.returnAttributes = returnAttributes;
        this.returnCutEdges = returnCutEdges;
        this.pixelGeometryConverter = pixelGeometryConverter;
        this.coordinateType = coordinateType;
    }

    /**
     * Clips and converts the whole result right away and returns this handler so calls can be
     * chained into toVectorRecordSets; queryResult must be non-null.
     */
    public ExpandLayersHandler addQueryResult(QueryResult queryResult, Rectangle2D bounds, Rectangle viewer) {
        recordSetsGenerators.add(newVectorRecordSetsGenerator(queryResult.recordsets, bounds, viewer));
        return this;
    }

    /**
     * Builds a fresh list on each call from the stored generators, so calling it twice gives two
     * lists holding the same VectorRecordSet objects.
     */
    public List<VectorRecordSet> toVectorRecordSets() {
        ArrayList<VectorRecordSet> recordSets = Lists.newArrayList();
        for (final VectorRecordSetsGenerator setsGenerator : recordSetsGenerators) {
            setsGenerator.toVectorRecordSet(recordSets);
        }
        return recordSets;
    }

    public VectorRecordSetsGenerator newVectorRecordSetsGenerator(Recordset[] recordsets, Rectangle2D bounds, Rectangle viewer) {
        return new VectorRecordSetsGenerator(recordsets, bounds, viewer);
    }

    private class VectorRecordSetsGenerator {
        private Recordset[] recordsets;
        private Rectangle2D clipBounds;
        private Rectangle clipViewer;
        private List<VectorRecordSetGenerator> recordSetGenerators = Lists.newArrayList();

        public VectorRecordSetsGenerator(Recordset[] recordsets, Rectangle2D clipBounds, Rectangle clipViewer) {
            // A null recordsets array is treated as empty and produces no record sets.
            this.recordsets = recordsets == null ? new Recordset[0] : recordsets;
            this.clipBounds = clipBounds;
            this.clipViewer = clipViewer;
            for (Recordset recordSet : this.recordsets) {
                // Recordsets without features get no generator, so no VectorRecordSet, not even an
                // empty one, appears for them in the output.
                if (recordSet.features == null || recordSet.features.length == 0) {
                    continue;
                }
                recordSetGenerators.add(newVectorRecordSetGenerator(recordSet, this.clipBounds, this.clipViewer));
            }
        }

        public VectorRecordSetGenerator newVectorRecordSetGenerator(Recordset recordset, Rectangle2D bounds, Rectangle viewer) {
            return new VectorRecordSetGenerator(recordset, bounds, viewer);
        }

        public void toVectorRecordSet(List<VectorRecordSet> recordSets) {
            for (VectorRecordSetGenerator generator : recordSetGenerators) {
                recordSets.add(generator.getVectorRecordSet());
            }
        }


        /**
         * Converts one recordset into one VectorRecordSet inside its constructor; the result is
         * kept and handed out by getVectorRecordSet.
         */
        private class VectorRecordSetGenerator {
            private final List<VectorFeatureGenerator> featureGenerators = Lists.newArrayList();
            private Recordset recordSet;
            private Rectangle clipViewer;
            private Rectangle2D clipBounds;
            /**
             * Shared by every feature of this recordset during conversion: each feature generator
             * passes this same set to pixelGeometryConverter.convert, and the set is cleared once
             * the record set is built.
             */
            private Set<Integer> processedIndices = Sets.newHashSet();
            private VectorRecordSet vectorRecordSet;

            public VectorRecordSetGenerator(Recordset recordSet, Rectangle2D clipBounds, Rectangle clipViewer) {
                this.recordSet = recordSet;
                this.clipBounds = clipBounds;
                this.clipViewer = clipViewer;

                Feature[] recordSetFeatures = this.recordSet.features == null ? new Feature[0] : this.recordSet.features;
                // Each feature generator clips and converts its geometry in its own constructor,
                // in feature order, so all conversions finish before buildVectorRecordSet runs.
                for (final Feature feature : recordSetFeatures) {
                    featureGenerators.add(newVectorFeatureGenerator(feature, this.recordSet.fieldTypes));
                }
                this.vectorRecordSet = buildVectorRecordSet();
                this.processedIndices.clear();
            }

            public VectorRecordSet getVectorRecordSet() {
                return vectorRecordSet;
            }

            private VectorRecordSet buildVectorRecordSet() {
                VectorRecordSet vectorRecordSet = new VectorRecordSet();
                // fields and fieldTypes are cloned only when non-empty; otherwise the record set
                // keeps whatever values a new VectorRecordSet starts with.
                if (ArrayUtils.isNotEmpty(this.recordSet.fields)) {
                    vectorRecordSet.fields = this.recordSet.fields.clone();
                }
                if (ArrayUtils.isNotEmpty(this.recordSet.fieldTypes)) {
                    vectorRecordSet.fieldTypes = this.recordSet.fieldTypes.clone();
                }
                List<VectorFeature> vectorFeatures = new ArrayList<>(this.recordSet.features.length);
                for (VectorFeatureGenerator vectorFeatureGenerator : featureGenerators) {
                    VectorFeature vectorFeature = vectorFeatureGenerator.toVectorFeature();
                    // A null feature means the geometry clipped away entirely or converted to no
                    // points, so the record set can end up with fewer features than the recordset,
                    // even none.
                    if (vectorFeature == null) {
                        continue;
                    }
                    vectorFeatures.add(vectorFeature);
                }
                vectorRecordSet.features = vectorFeatures.toArray(new VectorFeature[vectorFeatures.size()]);
                vectorRecordSet.layerName = this.recordSet.datasetName;
                return vectorRecordSet;
            }

            public VectorFeatureGenerator newVectorFeatureGenerator(Feature feature, FieldType[] fieldTypes) {
                return new VectorFeatureGenerator(feature, fieldTypes);
            }

            private class VectorFeatureGenerator {
                Feature feature;
                FieldType[] fieldTypes;
                VectorGeometryConverter.VectorGeometryGenerator geometryResult;
                private GeometryClipper.ClipResult clipResult;

                /**
                 * Clipping and conversion happen here rather than in toVectorFeature, against the
                 * clipBounds of the enclosing recordset generator.
                 */
                public VectorFeatureGenerator(Feature feature, FieldType[] fieldTypes) {
                    this.feature = feature;
                    this.fieldTypes = fieldTypes;
                    this.clipResult = GeometryClipper.clip(this.feature.geometry, clipBounds);
                    // A geometry lying wholly outside clipBounds leaves no points; geometryResult
                    // stays null and toVectorFeature later returns null.
                    if (this.clipResult.geometry.points.length == 0) {
                        this.geometryResult = null;
                        return;
                    }

                    int[] cutEdges = this.clipResult.cutEdges;
                    // Cut edges are withheld from the converter when not requested, and
                    // toVectorGeometry clears them again on the output geometry.
                    if (!returnCutEdges) {
                        cutEdges = null;
                    }
                    this.geometryResult = pixelGeometryConverter.convert(processedIndices, this.clipResult.geometry, cutEdges);
                }

                public VectorFeature toVectorFeature() {
                    VectorGeometry vectorGeometry = this.toVectorGeometry();
                    if (vectorGeometry == null || vectorGeometry.pointsLength() == 0) {
                        return null;
                    }

                    VectorFeature vectorFeature = new VectorFeature();
                    vectorFeature.id = this.feature.getID();
                    vectorFeature.geometry = vectorGeometry;
                    // Attributes and searchValues are filled only when attributes are requested
                    // and the feature has values; fieldValues is read at the same index as
                    // fieldNames, so the two arrays run in parallel.
                    if (returnAttributes && !ArrayUtils.isEmpty(this.feature.fieldValues)) {
                        Map<String, Object> attributes = new HashMap<>();
                        List<String> searchValues = new ArrayList<>();
                        for (int index = 0; index < this.feature.fieldNames.length; index++) {
                            final String fieldName = this.feature.fieldNames[index];
                            final String fieldValue = this.feature.fieldValues[index];
                            // A value is typed only when fieldTypes has an entry at this index;
                            // otherwise the raw string is stored.
                            attributes.put(fieldName, fieldTypes != null && fieldTypes.length > index ? this.convertValue(fieldValue, fieldTypes[index]) : fieldValue);
                            // Fields whose lower-cased name contains "name" feed the search text,
                            // duplicates included. Example: fields NAME, NAME_EN and ID with
                            // values "A", "B" and "7" give searchValues "A,B".
                            if (fieldName.toLowerCase().contains(NAME_KEY)) {
                                searchValues.add(fieldValue);
                            }
                        }
                        vectorFeature.attributes = attributes;
                        vectorFeature.searchValues = StringUtils.join(searchValues.toArray(new String[searchValues.size()]), ",");
                    }
                    return vectorFeature;
                }

                private Object convertValue(String source, FieldType fieldType) {
                    // Blank strings and missing types pass through unchanged, so an empty value
                    // stays a string instead of failing to parse.
                    if (StringUtils.isBlank(source) || fieldType == null) {
                        return source;
                    }
                    switch (fieldType) {
                        case BOOLEAN:
                            // Any text other than "true", ignoring case, becomes false; for
                            // example "1" yields false.
                            return Boolean.parseBoolean(source);
                        case BYTE:
                        case INT16:
                        case INT32:
                            // BYTE, INT16 and INT32 all become Integer; text that does not parse,
                            // such as "3.5", throws NumberFormatException out of toVectorFeature.
                            return Integer.parseInt(source);
                        case DOUBLE:
                        case SINGLE:
                            return Double.parseDouble(source);
                        case INT64:
                            // INT64 becomes Long, so a value beyond the int range, such as
                            // 3000000000, is kept.
                            return Long.parseLong(source);
                        default:
                            return source;
                    }
                }

                private VectorGeometry toVectorGeometry() {
                    if (this.geometryResult == null) {
                        return null;
                    }

                    VectorGeometry vectorGeometry = null;
                    // Pixel coordinates are used only when coordinateType is exactly Pixel; any
                    // other value, null included, selects map coordinates.
                    if (CoordinateType.Pixel.equals(coordinateType)) {
                        vectorGeometry = this.geometryResult.convertToPixelGeometry();
                    } else {
                        vectorGeometry = this.geometryResult.convertToMapGeometry();
                    }
                    if (!returnCutEdges) {
                        vectorGeometry.cutEdges = null;
                    }
                    return vectorGeometry;
                }
            }
        }
    }
}
