/*
 * Turns a REST request for a 3D model analysis into an object whose run() calls the matching
 * SpatialAnalyst method. The covered analyses are section, plane projection, shadow volume,
 * sunlight, geometry body, 3D buffer, border extraction, model clip and 3D vector extraction.
 * Callers get an instance from a static create...Instance factory and then call run();
 * construction stores what run() needs, so run() mostly forwards fields. The base constructor
 * always creates a fresh result setting. When the settings object is a
 * DatasetSpatialAnalyst3DPostParameter, it also fills the filters, operate dataset, shadow,
 * sunlight and operate geometry. The buffer, border, clip and vector-extraction constructors then
 * overwrite part of that state from their own request types.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.BorderType;
import com.torrerio.services.components.commontypes.BufferAnalyst3DParameter;
import com.torrerio.services.components.commontypes.ClipType;
import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.ConstraintType;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalyst3DResultSetting;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Geometry3D;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.ShadowVolumeParameter;
import com.torrerio.services.components.commontypes.ShadowVolumeType;
import com.torrerio.services.components.commontypes.SpatialAnalyst3DResult;
import com.torrerio.services.components.commontypes.SunlightParameter;
import com.torrerio.services.rest.commontypes.DatasetBorderPostParameter;
import com.torrerio.services.rest.commontypes.DatasetBuffer3DPostParameter;
import com.torrerio.services.rest.commontypes.DatasetClipPostParameter;
import com.torrerio.services.rest.commontypes.DatasetExtractVector3DPostParameter;
import com.torrerio.services.rest.commontypes.DatasetShadowVolumePostParameter;
import com.torrerio.services.rest.commontypes.DatasetSpatialAnalyst3DPostParameter;
import com.torrerio.services.rest.commontypes.DatasetSunlightPostParameter;

/**
 * 剖切等三维模型空间分析服务类
 */
public abstract class SpatialAnalystRestSpatiaModelBuilder3DRunner {

    /**
     * Shared state that the subclasses' run() methods read; in this class it is assigned only
     * inside constructors.
     */
    protected SpatialAnalyst spatialAnalyst;
    protected String sourceDataset;
    protected QueryParameter sourceDatasetFilter;
    protected String operateDataset;
    protected QueryParameter operateDatasetFilter;
    protected Geometry operateGeometry;

    /**
     * Only the shadow-volume runner reads shadowSetting, and only the sunlight runner reads
     * sunlightSetting. Both stay null unless the settings object is a
     * DatasetSpatialAnalyst3DPostParameter that carries them.
     */
    protected DatasetShadowVolumePostParameter shadowSetting;
    protected DatasetSunlightPostParameter sunlightSetting;

    /**
     * Created anew in every base constructor, so it is never null when a subclass constructor or
     * run() uses it, and no two runners share one.
     */
    protected DatasetSpatialAnalyst3DResultSetting resultSetting;

    /**
     * Assigned only by the 3D buffer runner; it stays null in every other runner.
     */
    protected BufferAnalyst3DParameter bufferSetting;

    /**
     * Accepts any settings object, but copies fields only when it is a
     * DatasetSpatialAnalyst3DPostParameter. Otherwise, including null (instanceof is false for
     * null), every field except spatialAnalyst, sourceDataset and the new resultSetting stays
     * null.
     */
    protected SpatialAnalystRestSpatiaModelBuilder3DRunner(
            SpatialAnalyst spatialAnalyst, String sourceDataset, Object settings) {
        this.spatialAnalyst = spatialAnalyst;
        this.sourceDataset = sourceDataset;
        resultSetting = new DatasetSpatialAnalyst3DResultSetting();
        if (settings instanceof DatasetSpatialAnalyst3DPostParameter) {
            DatasetSpatialAnalyst3DPostParameter param = (DatasetSpatialAnalyst3DPostParameter) settings;
            this.resultSetting.operateDatasetFields = param.operateDatasetFields;
            this.resultSetting.sourceDatasetFields = param.sourceDatasetFields;
            this.resultSetting.dataReturnOption = param.dataReturnOption;
            this.operateDataset = param.operateDataset;
            this.operateDatasetFilter = param.operateDatasetFilter;
            this.sourceDatasetFilter = param.sourceDatasetFilter;
            this.shadowSetting = param.shadowSetting;
            this.sunlightSetting = param.sunlightSetting;
            // The request's operateRegion becomes operateGeometry, which the plane-projection and
            // geometry-body runners pass on.
            this.operateGeometry = param.operateRegion;
        }
    }

    /**
     * True only when operateDataset has at least one character left after trim(). For example "  "
     * trims to "" and gives false, and null gives false without trim() being called.
     */
    private static boolean hasOperateDataset(DatasetSpatialAnalyst3DPostParameter param) {
        return param.operateDataset != null
                && param.operateDataset.trim().length() != 0;
    }

    /**
     * Performs the analysis with the state captured at construction and returns the SpatialAnalyst
     * result as is.
     */
    public abstract SpatialAnalyst3DResult run();

    /**
     * Builds a runner only when operateDataset is null or blank; a non-blank operateDataset makes
     * this return null, so callers must check for null before calling run(). The plane-projection,
     * shadow-volume, sunlight and geometry-body factories below follow the same rule.
     */
    public static SpatialAnalystRestSpatiaModelBuilder3DRunner createSectionInstance(
            SpatialAnalyst spatialAnalyst, String sourceDataset,
            DatasetSpatialAnalyst3DPostParameter param) throws UnknownOperationException {
        if (hasOperateDataset(param)) {
            return null;
        } else {
            return new DatasetSectionRunner(spatialAnalyst, sourceDataset,
                    param);
        }
    }

    public static SpatialAnalystRestSpatiaModelBuilder3DRunner createPlaneProjectionInstance(
            SpatialAnalyst spatialAnalyst, String sourceDataset,
            DatasetSpatialAnalyst3DPostParameter param) throws UnknownOperationException {
        if (hasOperateDataset(param)) {
            return null;
        } else {
            return new DatasetPlaneProjectionRunner(spatialAnalyst,
                    sourceDataset, param);
        }
    }

    public static SpatialAnalystRestSpatiaModelBuilder3DRunner createShadowVolumeInstance(
            SpatialAnalyst spatialAnalyst, String sourceDataset,
            DatasetSpatialAnalyst3DPostParameter param) throws UnknownOperationException {
        if (hasOperateDataset(param)) {
            return null;
        } else {
            return new DatasetShadowVolumeRunner(spatialAnalyst, sourceDataset,
                    param);
        }
    }

    public static SpatialAnalystRestSpatiaModelBuilder3DRunner createSunlightInstance(
            SpatialAnalyst spatialAnalyst, String sourceDataset,
            DatasetSpatialAnalyst3DPostParameter param) throws UnknownOperationException {
        if (hasOperateDataset(param)) {
            return null;
        } else {
            return new DatasetSunlightRunner(spatialAnalyst, sourceDataset,
                    param);
        }
    }

    public static SpatialAnalystRestSpatiaModelBuilder3DRunner createGeoBodyInstance(
            SpatialAnalyst spatialAnalyst, String sourceDataset,
            DatasetSpatialAnalyst3DPostParameter param) throws UnknownOperationException {
        if (hasOperateDataset(param)) {
            return null;
        } else {
            return new DatasetGeoBodyRunner(spatialAnalyst, sourceDataset, param);
        }
    }

    /**
     * These four factories never return null; they construct their runner unconditionally, so any
     * failure comes from the runner constructor, such as the name lookups in the border and clip
     * runners.
     */
    public static SpatialAnalystRestSpatiaModelBuilder3DRunner createBuffer3DInstance(SpatialAnalyst spatialAnalyst,
                                                                                      String sourceDataset,
                                                                                      DatasetBuffer3DPostParameter datasetBufferParameter) throws UnknownOperationException {
        return new DatasetBuffer3DRunner(spatialAnalyst, sourceDataset, datasetBufferParameter);
    }

    public static SpatialAnalystRestSpatiaModelBuilder3DRunner createBorderInstance(SpatialAnalyst spatialAnalyst,
                                                                                    String sourceDataset,
                                                                                    DatasetBorderPostParameter datasetBorderPostParameter) throws UnknownOperationException {
        return new DatasetBorderRunner(spatialAnalyst, sourceDataset, datasetBorderPostParameter);
    }

    public static SpatialAnalystRestSpatiaModelBuilder3DRunner createClipInstance(SpatialAnalyst spatialAnalyst,
                                                                                  String sourceDataset,
                                                                                  DatasetClipPostParameter datasetClipPostParameter) throws UnknownOperationException {
        return new DatasetClipRunner(spatialAnalyst, sourceDataset, datasetClipPostParameter);
    }

    public static SpatialAnalystRestSpatiaModelBuilder3DRunner createExtractVector3DInstance(SpatialAnalyst spatialAnalyst,
                                                                                  String sourceDataset,
                                                                                  DatasetExtractVector3DPostParameter datasetExtractVector3DPostParameter) throws UnknownOperationException {
        return new DatasetExtractVector3DRunner(spatialAnalyst, sourceDataset, datasetExtractVector3DPostParameter);
    }

    protected static class DatasetSectionRunner extends SpatialAnalystRestSpatiaModelBuilder3DRunner {
        private Geometry3D[] regions;

        protected DatasetSectionRunner(SpatialAnalyst spatialAnalyst,
                                       String sourceDataset, DatasetSpatialAnalyst3DPostParameter param) {
            super(spatialAnalyst, sourceDataset, param);
            // Keeps a reference to the request's own regions array rather than a copy, so changes
            // made to that array before run() are seen by getSection.
            this.regions = param.regions;
        }

        @Override
        public SpatialAnalyst3DResult run() {
            return spatialAnalyst.getSection(sourceDataset, sourceDatasetFilter, regions, resultSetting);
        }

    }

    protected static class DatasetPlaneProjectionRunner extends SpatialAnalystRestSpatiaModelBuilder3DRunner {
        protected DatasetPlaneProjectionRunner(SpatialAnalyst spatialAnalyst,
                                               String sourceDataset, DatasetSpatialAnalyst3DPostParameter param) {
            super(spatialAnalyst, sourceDataset, param);
        }

        @Override
        public SpatialAnalyst3DResult run() {
            // The cast requires operateGeometry, taken from the request's operateRegion, to be a
            // Geometry3D. A plain Geometry throws ClassCastException here, while null passes the
            // cast and reaches planeProjection as null.
            return spatialAnalyst.planeProjection(sourceDataset,
                    sourceDatasetFilter, (Geometry3D) operateGeometry,
                    resultSetting);
        }

    }

    /**
     * Builds its ShadowVolumeParameter inside run(), not at construction, so a missing
     * shadowSetting only fails when run() is called, not in createShadowVolumeInstance.
     */
    protected static class DatasetShadowVolumeRunner extends SpatialAnalystRestSpatiaModelBuilder3DRunner {

        protected DatasetShadowVolumeRunner(SpatialAnalyst spatialAnalyst,
                                            String sourceDataset, DatasetSpatialAnalyst3DPostParameter param) {
            super(spatialAnalyst, sourceDataset, param);
        }

        @Override
        public SpatialAnalyst3DResult run() {
            // Requires shadowSetting to be non-null, or the first field read throws
            // NullPointerException. Each call creates a new parameter object filled field by field
            // from the request.
            ShadowVolumeParameter parameter = new ShadowVolumeParameter();
            parameter.year = this.shadowSetting.year;
            parameter.month = this.shadowSetting.month;
            parameter.day = this.shadowSetting.day;
            parameter.hour = this.shadowSetting.hour;
            parameter.minute = this.shadowSetting.minute;
            parameter.second = this.shadowSetting.second;
            // Looked up by name with valueOf, so the value must match a ShadowVolumeType constant
            // name exactly, case included; a failed lookup throws before shadowVolume is reached.
            parameter.shadowLightType = ShadowVolumeType.valueOf(this.shadowSetting.shadowLightType);
            parameter.viewerPosition = this.shadowSetting.viewerPosition;
            parameter.timeZone = this.shadowSetting.timeZone;

            return spatialAnalyst.shadowVolume(sourceDataset,
                    sourceDatasetFilter, parameter, resultSetting);
        }

    }

    /**
     * Like the shadow runner, converts its settings inside run(), so each call builds a new
     * SunlightParameter and errors from missing settings appear at run() time.
     */
    protected static class DatasetSunlightRunner extends SpatialAnalystRestSpatiaModelBuilder3DRunner {
        protected DatasetSunlightRunner(SpatialAnalyst spatialAnalyst,
                                        String sourceDataset, DatasetSpatialAnalyst3DPostParameter param) {
            super(spatialAnalyst, sourceDataset, param);
        }

        @Override
        public SpatialAnalyst3DResult run() {
            // Requires sunlightSetting and its keys, colors and queryDatasets to be non-null.
            // clone() is called on each of those three, so a null one throws NullPointerException
            // before sunlightAnalysis runs.
            SunlightParameter parameter = new SunlightParameter();
            parameter.startMonth = this.sunlightSetting.startMonth;
            parameter.startDay = this.sunlightSetting.startDay;
            parameter.startHour = this.sunlightSetting.startHour;
            parameter.startMinute = this.sunlightSetting.startMinute;
            parameter.startSecond = this.sunlightSetting.startSecond;
            parameter.endMonth = this.sunlightSetting.endMonth;
            parameter.endDay = this.sunlightSetting.endDay;
            parameter.endHour = this.sunlightSetting.endHour;
            parameter.endMinute = this.sunlightSetting.endMinute;
            parameter.endSecond = this.sunlightSetting.endSecond;
            parameter.keys = this.sunlightSetting.keys.clone();
            parameter.colors = this.sunlightSetting.colors.clone();
            parameter.timeInterval = this.sunlightSetting.timeInterval;
            parameter.segemetThreshold = this.sunlightSetting.segemetThreshold;
            parameter.queryDatasets = this.sunlightSetting.queryDatasets
                    .clone();
            parameter.isLonlat = this.sunlightSetting.isLonlat;
            parameter.timeZone = this.sunlightSetting.timeZone;
            parameter.distanceThreshold = this.sunlightSetting.distanceThreshold;

            return spatialAnalyst.sunlightAnalysis(sourceDataset,
                    sourceDatasetFilter, parameter, resultSetting);
        }

    }

    protected static class DatasetGeoBodyRunner extends SpatialAnalystRestSpatiaModelBuilder3DRunner {
        private String[] queryDatasets;
        private boolean lonlat;

        protected DatasetGeoBodyRunner(SpatialAnalyst spatialAnalyst,
                                       String sourceDataset, DatasetSpatialAnalyst3DPostParameter param) {
            super(spatialAnalyst, sourceDataset, param);
            // queryDatasets keeps the request's own array reference, whereas the sunlight runner
            // clones its queryDatasets.
            queryDatasets = param.queryDatasets;
            lonlat = param.isLonlat;
        }

        @Override
        public SpatialAnalyst3DResult run() {
            return spatialAnalyst.buildGeoBody(sourceDataset,
                    sourceDatasetFilter, operateGeometry, queryDatasets, lonlat,
                    resultSetting);
        }

    }

    protected static class DatasetBuffer3DRunner extends SpatialAnalystRestSpatiaModelBuilder3DRunner {
        protected DatasetBuffer3DRunner(SpatialAnalyst spatialAnalyst, String sourceDataset,
                                        DatasetBuffer3DPostParameter datasetBufferPostParameter) {
            super(spatialAnalyst, sourceDataset, datasetBufferPostParameter);
            // These assignments run after the base constructor, so they replace whatever it set
            // for sourceDatasetFields, dataReturnOption and the source filter;
            // operateDatasetFields keeps the base constructor's value. The request's
            // filterQueryParameter becomes the source filter.
            this.resultSetting.sourceDatasetFields = datasetBufferPostParameter.datasetFields;
            this.resultSetting.dataReturnOption = datasetBufferPostParameter.dataReturnOption;
            this.sourceDatasetFilter = datasetBufferPostParameter.filterQueryParameter;

            // bufferSetting is built only here, from the request's distance, joinType and
            // resultType, and is the only runner-specific value that buffer3D receives.
            this.bufferSetting = new BufferAnalyst3DParameter();
            this.bufferSetting.distance = datasetBufferPostParameter.distance;
            this.bufferSetting.joinType = datasetBufferPostParameter.joinType;
            this.bufferSetting.resultType = datasetBufferPostParameter.resultType;
        }

        @Override
        public SpatialAnalyst3DResult run() {
            return spatialAnalyst.buffer3D(sourceDataset, sourceDatasetFilter, bufferSetting, resultSetting);
        }
    }

    protected static class DatasetBorderRunner extends SpatialAnalystRestSpatiaModelBuilder3DRunner {
        protected BorderType borderType;
        protected DatasetBorderRunner(SpatialAnalyst spatialAnalyst, String sourceDataset,
                                      DatasetBorderPostParameter datasetBorderPostParameter) {
            super(spatialAnalyst, sourceDataset, datasetBorderPostParameter);
            // Same overwrite order as the buffer runner: the request's own fields win over
            // anything the base constructor stored.
            this.resultSetting.sourceDatasetFields = datasetBorderPostParameter.datasetFields;
            this.resultSetting.dataReturnOption = datasetBorderPostParameter.dataReturnOption;
            this.sourceDatasetFilter = datasetBorderPostParameter.filterQueryParameter;
            // The name lookup happens at construction, so a borderType that names no BorderType
            // constant makes createBorderInstance throw before any runner exists.
            this.borderType = BorderType.valueOf(datasetBorderPostParameter.borderType);
        }

        @Override
        public SpatialAnalyst3DResult run() {
            return spatialAnalyst.extractBorder(sourceDataset, sourceDatasetFilter, borderType, resultSetting);
        }
    }

    protected static class DatasetClipRunner extends SpatialAnalystRestSpatiaModelBuilder3DRunner {
        protected ClipType clipType;
        protected ConstraintType constraintType;
        protected Geometry[] clipRegions;
        protected DatasetClipRunner(SpatialAnalyst spatialAnalyst, String sourceDataset,
                                    DatasetClipPostParameter datasetClipPostParameter) {
            super(spatialAnalyst, sourceDataset, datasetClipPostParameter);
            this.resultSetting.sourceDatasetFields = datasetClipPostParameter.datasetFields;
            this.resultSetting.dataReturnOption = datasetClipPostParameter.dataReturnOption;
            this.sourceDatasetFilter = datasetClipPostParameter.filterQueryParameter;
            // Both lookups run at construction, so an invalid clipType or constraintType makes
            // createClipInstance throw before any runner exists.
            this.clipType = ClipType.valueOf(datasetClipPostParameter.clipType);
            this.constraintType = ConstraintType.valueOf(datasetClipPostParameter.constraintType);
            // When the request's clipRegions is null, the field stays null and modelClip receives
            // null. Otherwise the runner holds its own array, whose elements are the same Geometry
            // objects as the request's.
            if (null != datasetClipPostParameter.clipRegions) {
                this.clipRegions = datasetClipPostParameter.clipRegions.clone();
            }
        }

        @Override
        public SpatialAnalyst3DResult run() {
            return spatialAnalyst.modelClip(sourceDataset, sourceDatasetFilter, clipRegions, clipType, constraintType, resultSetting);
        }
    }

    protected static class DatasetExtractVector3DRunner extends SpatialAnalystRestSpatiaModelBuilder3DRunner {
        protected String sceneName;
        protected String layerName;
        protected double interpolationDistance;
        protected DatasetExtractVector3DRunner(SpatialAnalyst spatialAnalyst, String sourceDataset,
                                    DatasetExtractVector3DPostParameter datasetExtractVecter3DPostParameter) {
            super(spatialAnalyst, sourceDataset, datasetExtractVecter3DPostParameter);
            this.resultSetting.sourceDatasetFields = datasetExtractVecter3DPostParameter.datasetFields;
            this.resultSetting.dataReturnOption = datasetExtractVecter3DPostParameter.dataReturnOption;
            // This request type supplies its source filter as datasetFilter, not as
            // filterQueryParameter as the buffer, border and clip requests do.
            this.sourceDatasetFilter = datasetExtractVecter3DPostParameter.datasetFilter;
            this.sceneName = datasetExtractVecter3DPostParameter.sceneName;
            this.layerName = datasetExtractVecter3DPostParameter.layerName;
            // Copied without any range check and passed unchanged to extractVector3D.
            this.interpolationDistance = datasetExtractVecter3DPostParameter.interpolationDistance;
        }

        @Override
        public SpatialAnalyst3DResult run() {
            return spatialAnalyst.extractVector3D(sourceDataset, sourceDatasetFilter, sceneName, layerName, interpolationDistance, resultSetting);
        }
    }

    protected static class UnknownOperationException extends Exception {
        private static final long serialVersionUID = 1L;

        public UnknownOperationException() {
        }
    }

}
