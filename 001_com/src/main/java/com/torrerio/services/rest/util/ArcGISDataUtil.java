/*
 * Helpers for the ArcGIS-style data service: a check of which dataset types count as vector
 * layers, and factories for the EditResult objects returned after a failed or a successful edit.
 */
package com.torrerio.services.rest.util;

import com.torrerio.services.agsrest.commontypes.EditResult;
import com.torrerio.services.components.commontypes.DatasetType;

import org.apache.commons.lang3.ArrayUtils;

/** 数据服务的帮助类 */
public class ArcGISDataUtil {
    /**
     * 判断数据是否属于矢量图层
     * 
     * @param datasetType 数据集类型
     * @return 是否为矢量图层
     */
    public static boolean isFeatureLayer(DatasetType datasetType) {
        // Only point, line and region types, in 2D and 3D, plus text count as vector layers; any
        // other type, or null, gives false.
        DatasetType[] featureDatasetTypes = {DatasetType.POINT, DatasetType.POINT3D, DatasetType.LINE,
                DatasetType.LINE3D, DatasetType.REGION, DatasetType.REGION3D, DatasetType.TEXT};
        if (ArrayUtils.contains(featureDatasetTypes, datasetType)) {
            return true;
        }
        return false;
    }

    /**
     * 构造一个编辑失败的 <code>EditResult</code>
     *
     * @param description 错误信息
     * @return <code>EditResult</code> 编辑失败对象
     */
    public static EditResult getFailedEditResult(String description) {
        EditResult dest = new EditResult();
        dest.success = false;
        com.torrerio.services.agsrest.commontypes.Error error = new com.torrerio.services.agsrest.commontypes.Error();
        error.description = description;
        // 编辑错误时，通常为未知错误
        error.code = "1000";
        dest.error = error;
        return dest;
    }

    /**
     * 构造一个编辑成功的 <code>EditResult</code>
     *
     * @param objectID 编辑成功的 objectID
     * @return <code>EditResult</code> 编辑成功对象
     */
    public static EditResult getSuccessEditsResult(int objectID) {
        EditResult dest = new EditResult();
        // 全局 ID
        String globalID = String.valueOf(objectID);
        dest.success = true;
        dest.objectId = objectID;
        // 全局 ID
        dest.globalId = globalID;
        return dest;
    }
}
