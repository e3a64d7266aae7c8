/*
 * Turns the outputs of a spatial analysis into a DatasetSpatialAnalystResult. The output can be a
 * vector dataset, a plain dataset, an array of geometries, or a build context that also holds the
 * analysis status. The DataReturnMode in the caller's DataReturnOption decides what is filled in:
 * a dataset reference "name@alias", a recordset read from the dataset, or both. When only a
 * recordset is wanted, the temporary result dataset is deleted through the shared
 * SpatialAnalystWorkspaceManager. On success the context variant can also replace an existing
 * dataset of the same name.
 */
package com.torrerio.services.providers;

import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.Geometry;
import com.torrerio.data.Recordset;
import com.torrerio.services.components.commontypes.DataReturnMode;
import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang3.StringUtils;

/**
 * 数据集结果构建辅助类
 */
class DatasetSpatialAnalystResultBuilder {

    /**
     * Message bundle for the failure texts put into result.message; the keys looked up below are
     * all under this bundle name.
     */
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.providers.SpatialAnalystProvider");

    /**
     * Used to delete result datasets that are not handed back to the caller.
     */
    private SpatialAnalystWorkspaceManager workspaceManager;

    public DatasetSpatialAnalystResultBuilder(SpatialAnalystWorkspaceManager workspaceManager) {
        this.workspaceManager = workspaceManager;
    }

    /**
     * 构造返回的空间数据库分析结果
     *
     * @param resultDsv       结果数据集
     * @param option          用户指定的返回参数
     * @param attributeFilter 属性过滤条件，为空时返回全部记录
     * @return 经过处理之后的数据集
     */
    public DatasetSpatialAnalystResult buileNotDeleteResultDateset(DatasetVector resultDsv, DataReturnOption option,
                                                                   String attributeFilter) {
        DatasetSpatialAnalystResult result;
        // A null mode counts as a dataset return, so build(Dataset) fills succeed, message and the
        // "name@alias" reference in that case.
        if (isReturnDataset(option.dataReturnMode)) {
            result = build(resultDsv);
        } else {
            result = new DatasetSpatialAnalystResult();
            // No dataset reference is wanted here, so success only means the analysis produced a
            // dataset.
            result.succeed = (resultDsv != null);
            if (isRecordsetReturned(option.dataReturnMode) && !result.succeed) {
                result.message = resourceManager.getMessage(
                        "DatasetSpatialAnalystResultBuilder.buildByDataset.resultRecordset.null");
            }
        }
        // Returning here on failure guarantees result.recordset is non-null whenever it is
        // dereferenced further down.
        if (!result.succeed) {
            return result;
        }
        if (isRecordsetReturned(option.dataReturnMode)) {
            Recordset recordset;
            // With a filter, only matching records are read through a QueryParameter built for
            // this dataset; without one, the whole dataset is read with a static cursor.
            if (!StringUtils.isEmpty(attributeFilter)) {
                recordset = resultDsv.query(QueryHelper.getQueryParameter(new QueryParameter(resultDsv.getName(),
                        attributeFilter), resultDsv));
            } else {
                recordset = resultDsv.getRecordset(false, CursorType.STATIC);
            }
            // The recordset is converted starting at record 0 and limited by option.expectCount.
            result.recordset = QueryHelper.getRecordset(recordset, 0, option.expectCount);
        }
        if (DataReturnMode.RECORDSET_ONLY.equals(option.dataReturnMode)) {
            // 此时 recordset 中实际含有 结果数据集名，置为 null，以满足 RECORDSET_ONLY 的要求（此时只需要返回 recordset），
            // 对于 DATASET_ONLY 和 DATASET_AND_RECORDSET 来说，该属性要保持同 DatasetSpatialAnalystResult.dataset
            // 一致，保持为结果数据集名。
            result.recordset.datasetName = null;
        }
        return result;
    }

    /**
     * 构造返回的空间数据库分析结果
     *
     * @param resultDsv 结果数据集
     * @param option    用户指定的返回参数
     * @return 经过处理之后的数据集
     */
    public DatasetSpatialAnalystResult build(DatasetVector resultDsv, DataReturnOption option) {
        // A null filter means every record of the result dataset is read.
        DatasetSpatialAnalystResult result = buileNotDeleteResultDateset(resultDsv, option, null);
        // 只需返回 recordset 时删除结果临时数据集，返回 dataset 时保留
        if (DataReturnMode.RECORDSET_ONLY.equals(option.dataReturnMode) && resultDsv != null) {
            workspaceManager.deleteDataset(resultDsv);
        }
        return result;
    }

    /**
     * True for null, DATASET_ONLY and DATASET_AND_RECORDSET, so RECORDSET_ONLY is the only mode
     * that gets no dataset reference.
     */
    public static boolean isReturnDataset(DataReturnMode dataReturnMode) {
        return dataReturnMode == null
                || DataReturnMode.DATASET_ONLY.equals(dataReturnMode)
                || DataReturnMode.DATASET_AND_RECORDSET.equals(dataReturnMode);
    }

    /**
     * Null is not a recordset mode, so a null mode returns a dataset only.
     */
    private boolean isRecordsetReturned(DataReturnMode dataReturnMode) {
        return DataReturnMode.RECORDSET_ONLY.equals(dataReturnMode)
                || DataReturnMode.DATASET_AND_RECORDSET.equals(dataReturnMode);
    }

    /**
     * 构造返回的空间数据库分析结果
     *
     * @param resultDt 结果数据集
     * @return 经过处理之后的数据集
     */
    public DatasetSpatialAnalystResult build(Dataset resultDt) {
        DatasetSpatialAnalystResult result = new DatasetSpatialAnalystResult();
        result.succeed = (resultDt != null);
        if (!result.succeed) {
            result.message = resourceManager.getMessage("DatasetSpatialAnalystResultBuilder.buildByDataset.resultDataset.null");
            return result;
        }
        // The reference joins the dataset name and the datasource alias, e.g. dataset "Buffer_1"
        // in datasource alias "World" gives "Buffer_1@World".
        result.dataset = resultDt.getName() + '@' + resultDt.getDatasource().getAlias();
        return result;
    }

    /**
     * Geometry 类型部分
     */
    public DatasetSpatialAnalystResult build(Geometry[] resultGeos, int expectCount) {
        try {
            DatasetSpatialAnalystResult result = new DatasetSpatialAnalystResult();
            result.recordset = new com.torrerio.services.components.commontypes.Recordset();
            int count = resultGeos.length;
            // The array is cut only when expectCount is positive: with 10 geometries, expectCount
            // 3 gives 3 features, while expectCount 0 or 12 gives all 10.
            if (expectCount > 0 && count >= expectCount) {
                count = expectCount;
            }
            result.recordset.features = new Feature[count];
            Feature[] features = result.recordset.features;
            for (int i = 0; i < features.length; i++) {
                features[i] = new Feature();
                features[i].geometry = CommontypesConversion.getGeometry(resultGeos[i]);
            }
            result.succeed = true;
            return result;
        } finally {
            // Every input geometry is disposed, including those past the expectCount limit and
            // also when conversion throws, so callers must not use the array afterwards.
            for (int i = 0; i < resultGeos.length; i++) {
                resultGeos[i].dispose();
            }
        }
    }

    /**
     * 分析失败时删除结果数据集；已存在同名结果数据集时将其删除，并把结果数据集重命名为该名称
     */
    public DatasetSpatialAnalystResult build(DatasetSpatialAnalystResultBuildContext context) {
        // On failure the result dataset is deleted and a failure message is returned without
        // building a result.
        if (!context.succeed) {
            DatasetSpatialAnalystResult result = new DatasetSpatialAnalystResult();
            result.succeed = false;
            workspaceManager.deleteDataset(context.resultDataset);
            result.message = resourceManager.getMessage("DatasetSpatialAnalystResultBuilder.buildByContext.analyst.failed");
            return result;
        }
        // RECORDSET_ONLY may have deleted resultDataset inside this call. In that case the rename
        // below is skipped.
        DatasetSpatialAnalystResult result = build(context.resultDataset, context.option);
        if (context.existResultDataset != null && isReturnDataset(context.option.dataReturnMode)) {
            String oldName = context.existResultDataset.getName();
            // The existing dataset is looked up by name in the result dataset's own datasource; it
            // is deleted first so that the rename to its name has no clash.
            Datasets datasets = context.resultDataset.getDatasource().getDatasets();
            datasets.delete(oldName);
            datasets.rename(context.resultDataset.getName(), oldName);
            // The reference is rebuilt from the reused name, overwriting the one build set from
            // the temporary name.
            result.dataset = oldName + '@' + context.resultDataset.getDatasource().getAlias();
        }
        return result;
    }
}
