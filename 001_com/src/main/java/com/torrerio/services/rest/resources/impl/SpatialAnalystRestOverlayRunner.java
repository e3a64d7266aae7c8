/*
 * Turns a dataset overlay POST parameter into a command that calls one overlay operation on the
 * spatial analyst component. newInstance picks a concrete runner from the operation name and from
 * whether an operate dataset is named. The shared constructor copies the request fields, and each
 * runner's run passes them to the matching analyst method. Callers create a runner with
 * newInstance and then call run to get the result. An unrecognized operation name raises
 * UnknownOperationException.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetOverlayResultSetting;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.rest.commontypes.DatasetOverlayPostParameter;

public abstract class SpatialAnalystRestOverlayRunner {

    /**
     * Component that every run implementation delegates to.
     */
    protected SpatialAnalyst spatialAnalyst;
    /**
     * Name of the dataset the overlay is applied to. It comes in separately from the request body.
     */
    protected String sourceDataset;
    protected QueryParameter sourceDatasetFilter;
    protected String operateDataset;
    protected QueryParameter operateDatasetFilter;
    /**
     * Copied from parameter.operateRegions. Only the region runners pass these; the dataset
     * runners pass operateDataset and operateDatasetFilter instead.
     */
    protected Geometry[] operateGeometries;
    /**
     * Built fresh for each runner from the request's field lists, return option and tolerance, and
     * handed unchanged to every analyst call.
     */
    protected DatasetOverlayResultSetting resultSetting;

    /**
     * Copies every field whatever subclass is being built, so each runner also keeps the operand
     * values it never uses. A null parameter fails with a NullPointerException on the first field
     * read.
     */
    protected SpatialAnalystRestOverlayRunner(SpatialAnalyst spatialAnalyst, String sourceDataset,
            DatasetOverlayPostParameter parameter) {
        this.spatialAnalyst = spatialAnalyst;
        this.sourceDataset = sourceDataset;
        this.resultSetting = new DatasetOverlayResultSetting();
        this.resultSetting.operateDatasetFields = parameter.operateDatasetFields;
        this.resultSetting.sourceDatasetFields = parameter.sourceDatasetFields;
        this.resultSetting.dataReturnOption = parameter.dataReturnOption;
        this.resultSetting.tolerance = parameter.tolerance;
        this.operateDataset = parameter.operateDataset;
        this.operateDatasetFilter = parameter.operateDatasetFilter;
        this.operateGeometries = parameter.operateRegions;
        this.sourceDatasetFilter = parameter.sourceDatasetFilter;
    }

    /**
     * True only when the name has non-whitespace content. Null, "" and "   " all give false, which
     * routes the operation to the region runner. For example, "roads " trims to length 5 and
     * selects the dataset runner.
     */
    private static boolean hasOperateDataset(DatasetOverlayPostParameter parameter) {
        return parameter.operateDataset != null && parameter.operateDataset.trim().length() != 0;
    }

    /**
     * Returns whatever the analyst method returns. The runners add no checks or error handling of
     * their own, so analyst exceptions propagate to the caller.
     */
    public abstract DatasetSpatialAnalystResult run();

    /**
     * Maps the operation name to one of fourteen runners, seven operations times a dataset or
     * region operand, ignoring case and surrounding whitespace.
     */
    public static SpatialAnalystRestOverlayRunner newInstance(SpatialAnalyst spatialAnalyst, String sourceDataset,
            DatasetOverlayPostParameter parameter) throws UnknownOperationException {
        // A null operation throws NullPointerException here rather than UnknownOperationException.
        String operation = parameter.operation.trim();
        // For example, " Clip " trims to "Clip" and matches ignoring case. With operateDataset
        // "rivers" it yields a DatasetClipDatasetRunner, and with a blank operateDataset it yields
        // a RegionClipDatasetRunner.
        if ("clip".equalsIgnoreCase(operation)) {
            if (hasOperateDataset(parameter)) {
                return new DatasetClipDatasetRunner(spatialAnalyst, sourceDataset, parameter);
            } else {
                return new RegionClipDatasetRunner(spatialAnalyst, sourceDataset, parameter);
            }
        } else if ("erase".equalsIgnoreCase(operation)) {
            if (hasOperateDataset(parameter)) {
                return new DatasetEraseDatasetRunner(spatialAnalyst, sourceDataset, parameter);
            } else {
                return new RegionEraseDatasetRunner(spatialAnalyst, sourceDataset, parameter);
            }
        } else if ("identity".equalsIgnoreCase(operation)) {
            if (hasOperateDataset(parameter)) {
                return new DatasetIdentityDatasetRunner(spatialAnalyst, sourceDataset, parameter);
            } else {
                return new RegionIdentityDatasetRunner(spatialAnalyst, sourceDataset, parameter);
            }
        } else if ("intersect".equalsIgnoreCase(operation)) {
            if (hasOperateDataset(parameter)) {
                return new DatasetIntersectDatasetRunner(spatialAnalyst, sourceDataset, parameter);
            } else {
                return new RegionIntersectDatasetRunner(spatialAnalyst, sourceDataset, parameter);
            }
        } else if ("union".equalsIgnoreCase(operation)) {
            if (hasOperateDataset(parameter)) {
                return new DatasetUnionDatasetRunner(spatialAnalyst, sourceDataset, parameter);
            } else {
                return new RegionUnionDatasetRunner(spatialAnalyst, sourceDataset, parameter);
            }
        } else if ("update".equalsIgnoreCase(operation)) {
            if (hasOperateDataset(parameter)) {
                return new DatasetUpdateDatasetRunner(spatialAnalyst, sourceDataset, parameter);
            } else {
                return new RegionUpdateDatasetRunner(spatialAnalyst, sourceDataset, parameter);
            }
        } else if ("xor".equalsIgnoreCase(operation)) {
            if (hasOperateDataset(parameter)) {
                return new DatasetXORDatasetRunner(spatialAnalyst, sourceDataset, parameter);
            } else {
                return new RegionXORDatasetRunner(spatialAnalyst, sourceDataset, parameter);
            }
        } else {
            // Reached for any name other than the seven above, such as "difference". The exception
            // carries no message, so the caller must supply its own error text.
            throw new UnknownOperationException();
        }

    }

    /**
     * Dataset-operand clip: passes both dataset names, each with its own query filter, plus the
     * shared result setting.
     */
    protected static class DatasetClipDatasetRunner extends SpatialAnalystRestOverlayRunner {

        protected DatasetClipDatasetRunner(SpatialAnalyst spatialAnalyst, String sourceDataset,
                DatasetOverlayPostParameter parameter) {
            super(spatialAnalyst, sourceDataset, parameter);
        }

        @Override
        public DatasetSpatialAnalystResult run() {
            return spatialAnalyst.clip(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter,
                    resultSetting);
        }
    }

    /**
     * Region-operand clip: ignores the operate dataset and its filter and passes the request's
     * regions in their place.
     */
    protected static class RegionClipDatasetRunner extends SpatialAnalystRestOverlayRunner {

        protected RegionClipDatasetRunner(SpatialAnalyst spatialAnalyst, String sourceDataset,
                DatasetOverlayPostParameter parameter) {
            super(spatialAnalyst, sourceDataset, parameter);
        }

        @Override
        public DatasetSpatialAnalystResult run() {
            return spatialAnalyst.clip(sourceDataset, sourceDatasetFilter, operateGeometries, resultSetting);
        }

    }

    /**
     * Dataset-operand erase, using the same argument order as the clip runner: source, source
     * filter, operate dataset, operate filter, setting.
     */
    protected static class DatasetEraseDatasetRunner extends SpatialAnalystRestOverlayRunner {

        protected DatasetEraseDatasetRunner(SpatialAnalyst spatialAnalyst, String sourceDataset,
                DatasetOverlayPostParameter parameter) {
            super(spatialAnalyst, sourceDataset, parameter);
        }

        @Override
        public DatasetSpatialAnalystResult run() {
            return spatialAnalyst.erase(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter,
                    resultSetting);
        }
    }

    /**
     * Region-operand erase: passes the source dataset and its filter with the request's regions.
     */
    protected static class RegionEraseDatasetRunner extends SpatialAnalystRestOverlayRunner {

        protected RegionEraseDatasetRunner(SpatialAnalyst spatialAnalyst, String sourceDataset,
                DatasetOverlayPostParameter parameter) {
            super(spatialAnalyst, sourceDataset, parameter);
        }

        @Override
        public DatasetSpatialAnalystResult run() {
            return spatialAnalyst.erase(sourceDataset, sourceDatasetFilter, operateGeometries, resultSetting);
        }

    }

    /**
     * Dataset-operand identity: passes both datasets and both filters to the analyst's identity
     * method.
     */
    protected static class DatasetIdentityDatasetRunner extends SpatialAnalystRestOverlayRunner {

        protected DatasetIdentityDatasetRunner(SpatialAnalyst spatialAnalyst, String sourceDataset,
                DatasetOverlayPostParameter parameter) {
            super(spatialAnalyst, sourceDataset, parameter);
        }

        @Override
        public DatasetSpatialAnalystResult run() {
            return spatialAnalyst.identity(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter,
                    resultSetting);
        }
    }

    /**
     * Region-operand identity: the regions replace the operate dataset and its filter.
     */
    protected static class RegionIdentityDatasetRunner extends SpatialAnalystRestOverlayRunner {

        protected RegionIdentityDatasetRunner(SpatialAnalyst spatialAnalyst, String sourceDataset,
                DatasetOverlayPostParameter parameter) {
            super(spatialAnalyst, sourceDataset, parameter);
        }

        @Override
        public DatasetSpatialAnalystResult run() {
            return spatialAnalyst.identity(sourceDataset, sourceDatasetFilter, operateGeometries, resultSetting);
        }

    }

    /**
     * Dataset-operand intersect: passes both datasets and both filters.
     */
    protected static class DatasetIntersectDatasetRunner extends SpatialAnalystRestOverlayRunner {

        protected DatasetIntersectDatasetRunner(SpatialAnalyst spatialAnalyst, String sourceDataset,
                DatasetOverlayPostParameter parameter) {
            super(spatialAnalyst, sourceDataset, parameter);
        }

        @Override
        public DatasetSpatialAnalystResult run() {
            return spatialAnalyst.intersect(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter,
                    resultSetting);
        }
    }

    /**
     * Region-operand intersect: passes the source dataset, its filter and the regions.
     */
    protected static class RegionIntersectDatasetRunner extends SpatialAnalystRestOverlayRunner {

        protected RegionIntersectDatasetRunner(SpatialAnalyst spatialAnalyst, String sourceDataset,
                DatasetOverlayPostParameter parameter) {
            super(spatialAnalyst, sourceDataset, parameter);
        }

        @Override
        public DatasetSpatialAnalystResult run() {
            return spatialAnalyst.intersect(sourceDataset, sourceDatasetFilter, operateGeometries, resultSetting);
        }

    }

    /**
     * Dataset-operand xor, selected for the operation name "xor" when an operate dataset is named.
     */
    protected static class DatasetXORDatasetRunner extends SpatialAnalystRestOverlayRunner {

        protected DatasetXORDatasetRunner(SpatialAnalyst spatialAnalyst, String sourceDataset,
                DatasetOverlayPostParameter parameter) {
            super(spatialAnalyst, sourceDataset, parameter);
        }

        @Override
        public DatasetSpatialAnalystResult run() {
            return spatialAnalyst.xor(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter,
                    resultSetting);
        }
    }

    /**
     * Region-operand xor, selected for "xor" when operateDataset is null or blank.
     */
    protected static class RegionXORDatasetRunner extends SpatialAnalystRestOverlayRunner {

        protected RegionXORDatasetRunner(SpatialAnalyst spatialAnalyst, String sourceDataset,
                DatasetOverlayPostParameter parameter) {
            super(spatialAnalyst, sourceDataset, parameter);
        }

        @Override
        public DatasetSpatialAnalystResult run() {
            return spatialAnalyst.xor(sourceDataset, sourceDatasetFilter, operateGeometries, resultSetting);
        }

    }

    /**
     * Dataset-operand union: passes both datasets and both filters.
     */
    protected static class DatasetUnionDatasetRunner extends SpatialAnalystRestOverlayRunner {

        protected DatasetUnionDatasetRunner(SpatialAnalyst spatialAnalyst, String sourceDataset,
                DatasetOverlayPostParameter parameter) {
            super(spatialAnalyst, sourceDataset, parameter);
        }

        @Override
        public DatasetSpatialAnalystResult run() {
            return spatialAnalyst.union(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter,
                    resultSetting);
        }
    }

    /**
     * Region-operand union: passes the source dataset, its filter and the regions.
     */
    protected static class RegionUnionDatasetRunner extends SpatialAnalystRestOverlayRunner {

        protected RegionUnionDatasetRunner(SpatialAnalyst spatialAnalyst, String sourceDataset,
                DatasetOverlayPostParameter parameter) {
            super(spatialAnalyst, sourceDataset, parameter);
        }

        @Override
        public DatasetSpatialAnalystResult run() {
            return spatialAnalyst.union(sourceDataset, sourceDatasetFilter, operateGeometries, resultSetting);
        }

    }

    /**
     * Dataset-operand update: passes both datasets and both filters to the analyst's update
     * method.
     */
    protected static class DatasetUpdateDatasetRunner extends SpatialAnalystRestOverlayRunner {

        protected DatasetUpdateDatasetRunner(SpatialAnalyst spatialAnalyst, String sourceDataset,
                DatasetOverlayPostParameter parameter) {
            super(spatialAnalyst, sourceDataset, parameter);
        }

        @Override
        public DatasetSpatialAnalystResult run() {
            return spatialAnalyst.update(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter,
                    resultSetting);
        }
    }

    /**
     * Region-operand update: passes the source dataset, its filter and the regions.
     */
    protected static class RegionUpdateDatasetRunner extends SpatialAnalystRestOverlayRunner {

        protected RegionUpdateDatasetRunner(SpatialAnalyst spatialAnalyst, String sourceDataset,
                DatasetOverlayPostParameter parameter) {
            super(spatialAnalyst, sourceDataset, parameter);
        }

        @Override
        public DatasetSpatialAnalystResult run() {
            return spatialAnalyst.update(sourceDataset, sourceDatasetFilter, operateGeometries, resultSetting);
        }

    }

    /**
     * Checked and without a message. Because newInstance declares it, every caller must handle an
     * unknown operation name.
     */
    protected static class UnknownOperationException extends Exception {
        private static final long serialVersionUID = 1L;

        public UnknownOperationException() {
        }
    }

}
