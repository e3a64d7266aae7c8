/*
 * Wraps a 3D spatial query or 3D relative-position request in a runner whose run() calls one
 * SpatialAnalyst method. The base constructor copies every request field into protected state and
 * a new result setting. Each factory picks the dataset variant when operateDataset is non-blank
 * and the region variant otherwise. Dataset variants pass operateDataset with
 * operateDatasetFilter, while region variants pass operateGeometry with bottomAltitude and
 * extendedHeight instead. Callers create a runner through a factory and then call run().
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetSpatialQuery3DResultSetting;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.PositionMode;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.SpatialQuery3DResult;
import com.torrerio.services.rest.commontypes.DatasetSpatialQuery3DPostParameter;

public abstract class SpatialAnalystRestSpatialQuery3DRunner {

    protected SpatialAnalyst spatialAnalyst;
    protected String sourceDataset;
    protected QueryParameter sourceDatasetFilter;
    protected String operateDataset;
    /**
     * Read only by the spatial-query runners; the relative-position runners ignore it, although it
     * is still converted at construction.
     */
    protected PositionMode posMode;
    protected QueryParameter operateDatasetFilter;
    protected Geometry operateGeometry;
    /**
     * Used only by the region runners; the dataset runners never read these two values.
     */
    protected double bottomAltitude;
    protected double extendedHeight;

    protected DatasetSpatialQuery3DResultSetting resultSetting;

    /**
     * Reads every request field unconditionally, so the parameter must be non-null, unlike the
     * model-builder base constructor, which tolerates any settings object.
     */
    protected SpatialAnalystRestSpatialQuery3DRunner(
            SpatialAnalyst spatialAnalyst, String sourceDataset, DatasetSpatialQuery3DPostParameter parameter) {
        this.spatialAnalyst = spatialAnalyst;
        this.sourceDataset = sourceDataset;
        resultSetting = new DatasetSpatialQuery3DResultSetting();
        this.resultSetting.operateDatasetFields = parameter.operateDatasetFields;
        this.resultSetting.sourceDatasetFields = parameter.sourceDatasetFields;
        this.resultSetting.dataReturnOption = parameter.dataReturnOption;
        this.operateDataset = parameter.operateDataset;
        this.operateDatasetFilter = parameter.operateDatasetFilter;
        this.sourceDatasetFilter = parameter.sourceDatasetFilter;
        // The conversion runs for every request, including relative-position ones that never read
        // posMode, so an unrecognised positionMode name makes construction of those runners fail
        // too.
        this.posMode = PositionMode.valueOf(parameter.positionMode);
        this.operateGeometry = parameter.operateRegion;
        this.bottomAltitude = parameter.bottomAltitude;
        this.extendedHeight = parameter.extendedHeight;
    }

    private static boolean hasOperateDataset(DatasetSpatialQuery3DPostParameter parameter) {
        // For example " \t" trims to "" and gives false, so a blank name selects the region
        // runner, just as null does.
        return null != parameter.operateDataset && parameter.operateDataset.trim().length() != 0;
    }

    public abstract SpatialQuery3DResult run();

    /**
     * Never returns null. A non-blank operateDataset selects the dataset-to-dataset runner;
     * anything else, including null or whitespace, selects the region runner.
     */
    public static SpatialAnalystRestSpatialQuery3DRunner createRelativePosition3DInstance(
            SpatialAnalyst spatialAnalyst, String sourceDataset,
            DatasetSpatialQuery3DPostParameter parameter) throws UnknownOperationException {
        if (hasOperateDataset(parameter)) {
            return new DatasetRelativePosition3DDatasetRunner(spatialAnalyst, sourceDataset, parameter);
        } else {
            return new RegionRelativePosition3DDatasetRunner(spatialAnalyst, sourceDataset, parameter);
        }
    }

    /**
     * Same selection rule as the relative-position factory, for the spatial-query runners, which
     * also pass posMode to SpatialAnalyst.
     */
    public static SpatialAnalystRestSpatialQuery3DRunner createSpatialQuery3DInstance(
            SpatialAnalyst spatialAnalyst, String sourceDataset,
            DatasetSpatialQuery3DPostParameter parameter) throws UnknownOperationException {
        if (hasOperateDataset(parameter)) {
            return new DatasetSpatialQuery3DDatasetRunner(spatialAnalyst, sourceDataset, parameter);
        } else {
            return new RegionSpatialQuery3DDatasetRunner(spatialAnalyst, sourceDataset, parameter);
        }
    }

    protected static class DatasetRelativePosition3DDatasetRunner extends SpatialAnalystRestSpatialQuery3DRunner {
        protected DatasetRelativePosition3DDatasetRunner(SpatialAnalyst spatialAnalyst, String sourceDataset,
                                                         DatasetSpatialQuery3DPostParameter parameter) {
            super(spatialAnalyst, sourceDataset, parameter);
        }

        @Override
        public SpatialQuery3DResult run() {
            return spatialAnalyst.getRelativePosition3D(sourceDataset, sourceDatasetFilter,
                    operateDataset, operateDatasetFilter, resultSetting);
        }
    }

    protected static class RegionRelativePosition3DDatasetRunner extends SpatialAnalystRestSpatialQuery3DRunner {
        protected RegionRelativePosition3DDatasetRunner(SpatialAnalyst spatialAnalyst, String sourceDataset,
                                                        DatasetSpatialQuery3DPostParameter parameter) {
            super(spatialAnalyst, sourceDataset, parameter);
        }

        @Override
        public SpatialQuery3DResult run() {
            // Uses the region overload of getRelativePosition3D; operateDataset and
            // operateDatasetFilter are still stored but ignored on this path.
            return spatialAnalyst.getRelativePosition3D(sourceDataset, sourceDatasetFilter,
                    operateGeometry, bottomAltitude, extendedHeight, resultSetting);
        }
    }

    protected static class DatasetSpatialQuery3DDatasetRunner extends SpatialAnalystRestSpatialQuery3DRunner {
        protected DatasetSpatialQuery3DDatasetRunner(SpatialAnalyst spatialAnalyst, String sourceDataset,
                                                     DatasetSpatialQuery3DPostParameter parameter) {
            super(spatialAnalyst, sourceDataset, parameter);
        }

        @Override
        public SpatialQuery3DResult run() {
            return spatialAnalyst.spatialQuery3D(sourceDataset, sourceDatasetFilter,
                    operateDataset, operateDatasetFilter, posMode, resultSetting);
        }
    }

    protected static class RegionSpatialQuery3DDatasetRunner extends SpatialAnalystRestSpatialQuery3DRunner {
        protected RegionSpatialQuery3DDatasetRunner(SpatialAnalyst spatialAnalyst, String sourceDataset,
                                                    DatasetSpatialQuery3DPostParameter parameter) {
            super(spatialAnalyst, sourceDataset, parameter);
        }

        @Override
        public SpatialQuery3DResult run() {
            // Region overload of spatialQuery3D: operateGeometry with bottomAltitude and
            // extendedHeight takes the place of the operate dataset and its filter.
            return spatialAnalyst.spatialQuery3D(sourceDataset, sourceDatasetFilter,
                    operateGeometry, bottomAltitude, extendedHeight, posMode, resultSetting);
        }
    }

    protected static class UnknownOperationException extends Exception {

        private static final long serialVersionUID = 1L;

        public UnknownOperationException() {
            super();
        }

    }
}
