/*
 * Validates a transfer analysis setting against the datasets it names and produces a checked
 * setting that also carries those datasets. check works on a copy and walks the line, stop and
 * relation sub-settings in that order; for each it opens the dataset through getDataset and
 * buildConnectionInfo, then hands setting and dataset to a dedicated check method. A missing or
 * wrongly typed dataset, or a missing or wrongly typed required field, makes the whole check
 * return null after a localized warning. Invalid optional fields only log a warning and are
 * dropped from the checked sub-setting. All messages come from one static resource bundle shared
 * by every instance.
 */
package com.torrerio.services.providers;

import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.FieldType;
import com.torrerio.services.providers.resource.UGCTrafficTransferAnalystProviderResource;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import org.slf4j.cal10n.LocLogger;

class TrafficTransferProviderSettingChecker extends ProviderSettingChecker {
    /**
     * Bundle and logger are static and shared by every checker; each warning below looks up its
     * text here by a key constant from the provider's resource class.
     */
    private static ResourceManager resource          = new ResourceManager(
                                                             "resource.UGCTrafficTransferAnalystProviderResource");
    private static LocLogger       logger            = LogUtil.getLocLogger(TrafficTransferProviderSettingChecker.class,
                                                                            resource);

    /**
     * 根据Provider构造TrafficTransferProviderSettingChecker
     *
     * @param ugcTrafficTransferAnalystProvider Provider
     */
    public TrafficTransferProviderSettingChecker(UGCTrafficTransferAnalystProvider ugcTrafficTransferAnalystProvider) {
        // Stores the provider in the field inherited from ProviderSettingChecker.
        this.provider = ugcTrafficTransferAnalystProvider;
    }


    /**
     * 检查指定换乘算法配置是否正确
     * @param trafficTransferAnalystSetting 待检查配置
     * @return 配置正确则返回检查后的配置，不正确则返回null
     */
    public TrafficTransferAnalystSettingChecked check(TrafficTransferAnalystSetting trafficTransferAnalystSetting){
        // Every failure in this method, a null argument included, is reported as a null return
        // rather than an exception.
        if (trafficTransferAnalystSetting == null) {
            return null;
        }
        // The checks run on a copy whose present sub-settings are rebuilt, so the caller's object
        // is only read.
        TrafficTransferAnalystSetting correctTrafficTransferAnalystSetting = new TrafficTransferAnalystSetting(trafficTransferAnalystSetting);
        TransferLineSetting correctTransferLineSetting;
        TransferStopSetting correctTransferStopSetting;
        TransferRelationSetting correctTransferRelationSetting;

        // 校验 换乘线图层配置
        if(correctTrafficTransferAnalystSetting.transferLineSetting == null){
            return null;
        }
        // getDataset returns null when the dataset cannot be opened, and checkTransferLineSetting
        // turns a null dataset into a null result, so an unreadable line dataset ends the check
        // here.
        DatasetVector lineDataset = getDataset(
                correctTrafficTransferAnalystSetting.workspaceConnectString,
                correctTrafficTransferAnalystSetting.transferLineSetting.datasourceName,
                correctTrafficTransferAnalystSetting.transferLineSetting.datasetName);
        correctTransferLineSetting = checkTransferLineSetting(correctTrafficTransferAnalystSetting.transferLineSetting,lineDataset);
        if(correctTransferLineSetting == null){
            return null;
        }
        // 校验 换乘站图层配置
        if(correctTrafficTransferAnalystSetting.transferStopSetting == null){
            return null;
        }
        DatasetVector stopDataset = getDataset(
                correctTrafficTransferAnalystSetting.workspaceConnectString,
                correctTrafficTransferAnalystSetting.transferStopSetting.datasourceName,
                correctTrafficTransferAnalystSetting.transferStopSetting.datasetName);
        correctTransferStopSetting = checkTransferStopSetting(correctTrafficTransferAnalystSetting.transferStopSetting,stopDataset);
        if(correctTransferStopSetting == null){
            return null;
        }
        // 校验 换乘关系表配置
        if(correctTrafficTransferAnalystSetting.transferRelationSetting == null){
            return null;
        }
        DatasetVector relationDataset = getDataset(
                correctTrafficTransferAnalystSetting.workspaceConnectString,
                correctTrafficTransferAnalystSetting.transferRelationSetting.datasourceName,
                correctTrafficTransferAnalystSetting.transferRelationSetting.datasetName);
        // The network and path datasets are looked up only when their names are set; both come
        // from the datasource named for the relation table.
        DatasetVector networkDataset = null;
        if(correctTrafficTransferAnalystSetting.transferRelationSetting.datasetNetworkName != null){
            networkDataset = getDataset(correctTrafficTransferAnalystSetting.workspaceConnectString,
                                                   correctTrafficTransferAnalystSetting.transferRelationSetting.datasourceName,
                                                   correctTrafficTransferAnalystSetting.transferRelationSetting.datasetNetworkName);
        }
        DatasetVector pathDataset = null;
        if(correctTrafficTransferAnalystSetting.transferRelationSetting.datasetPathName != null){
            pathDataset = getDataset(correctTrafficTransferAnalystSetting.workspaceConnectString,
                                               correctTrafficTransferAnalystSetting.transferRelationSetting.datasourceName,
                                               correctTrafficTransferAnalystSetting.transferRelationSetting.datasetPathName);
        }

        correctTransferRelationSetting = checkTransferRelationSetting(correctTrafficTransferAnalystSetting.transferRelationSetting,
                                                                      relationDataset,
                                                                      networkDataset,
                                                                      pathDataset);
        if(correctTransferRelationSetting == null){
            return null;
        }
        // 组合返回结果
        TrafficTransferAnalystSettingChecked trafficTransferAnalystSettingResolved = new TrafficTransferAnalystSettingChecked();
        trafficTransferAnalystSettingResolved.transferLineSetting = correctTransferLineSetting;
        trafficTransferAnalystSettingResolved.transferStopSetting = correctTransferStopSetting;
        trafficTransferAnalystSettingResolved.transferRelationSetting = correctTransferRelationSetting;
        trafficTransferAnalystSettingResolved.lineDataset = lineDataset;
        trafficTransferAnalystSettingResolved.stopDataset = stopDataset;
        trafficTransferAnalystSettingResolved.relationDataset = relationDataset;
        trafficTransferAnalystSettingResolved.networkDataset = networkDataset;
        trafficTransferAnalystSettingResolved.pathDataset = pathDataset;
        // A null or whitespace-only name is replaced by the checked line setting's datasetName and
        // datasourceName joined by @; a non-blank name is kept as given, untrimmed.
        if((correctTrafficTransferAnalystSetting.name == null || correctTrafficTransferAnalystSetting.name.trim().length()<1)){
            trafficTransferAnalystSettingResolved.name = correctTransferLineSetting.datasetName + "@" + correctTransferLineSetting.datasourceName;
        }else{
            trafficTransferAnalystSettingResolved.name = correctTrafficTransferAnalystSetting.name;
        }
        trafficTransferAnalystSettingResolved.workspaceConnectString = correctTrafficTransferAnalystSetting.workspaceConnectString;
        trafficTransferAnalystSettingResolved.mergeTolerance = correctTrafficTransferAnalystSetting.mergeTolerance;
        trafficTransferAnalystSettingResolved.snapTolerance = correctTrafficTransferAnalystSetting.snapTolerance;
        // lineDataset cannot be null here, because checkTransferLineSetting returns null for a
        // null dataset. The unit is null only when set so explicitly, since the default is METER.
        if(correctTrafficTransferAnalystSetting.unit == null){
            trafficTransferAnalystSettingResolved.unit = CommontypesConversion.getUnit(lineDataset.getPrjCoordSys().getDistanceUnit());
        }
        else{
            trafficTransferAnalystSettingResolved.unit = correctTrafficTransferAnalystSetting.unit;
        }
        trafficTransferAnalystSettingResolved.walkingTolerance = correctTrafficTransferAnalystSetting.walkingTolerance;

        return trafficTransferAnalystSettingResolved;
    }

    /**
     * 检查换乘线图层配置
     * @param lineSetting 待检查换乘线图层配置
     * @param lineDataset 换乘线图层数据集
     * @return 检查后的换乘线图层配置 部分不合法会自动修正
     */
    private TransferLineSetting checkTransferLineSetting(TransferLineSetting lineSetting, DatasetVector lineDataset) {
        TransferLineSetting checkedLineSetting;
        // A missing setting and a missing dataset both count as failure.
        if (lineSetting == null || lineDataset == null) {
            return null;
        }
        // Starts from an empty setting and assigns only fields that pass, so a rejected or blank
        // optional field is left at the new object's default.
        checkedLineSetting = new TransferLineSetting();

        // 数据集类型检查
        if (!DatasetType.LINE.equals(lineDataset.getType())) {
            logger.warn(resource.getMessage(
                    UGCTrafficTransferAnalystProviderResource.TRAFFICTRANSFERPROVIDERSETTINGCHECKER_CHECK_TRANSFERLINESETTING_DATASETTYPE_ILLEGAL,
                    lineSetting.datasetName));
            return null;
        }
        // 线ID字段检查--必须
        FieldType[] fieldTypes = new FieldType[]{FieldType.INT32, FieldType.INT64};
        ProviderSettingChecker.FieldCheckResult checkResult = checkField(lineDataset, lineSetting.lineIDField, fieldTypes);
        if (!ProviderSettingChecker.FieldCheckResult.SUCCESS.equals(checkResult)) {
            logger.warn(
                    resource.getMessage(
                            UGCTrafficTransferAnalystProviderResource.TRAFFICTRANSFERPROVIDERSETTINGCHECKER_CHECK_TRANSFERLINESETTING_LINEIDFIELD_ILLEGAL,
                            lineSetting.lineIDField, getInvalidFieldMsg(checkResult)));
            return null;
        } else {
            checkedLineSetting.lineIDField = lineSetting.lineIDField;
        }
        // 线长度字段--可选
        checkedLineSetting.lengthField = lineSetting.lengthField;
        // 名称字段检查--必须
        fieldTypes = new FieldType[]{FieldType.TEXT, FieldType.WTEXT};
        checkResult = checkField(lineDataset, lineSetting.nameField, fieldTypes);
        if (!ProviderSettingChecker.FieldCheckResult.SUCCESS.equals(checkResult)) {
            logger.warn(
                    resource.getMessage(
                            UGCTrafficTransferAnalystProviderResource.TRAFFICTRANSFERPROVIDERSETTINGCHECKER_CHECK_TRANSFERLINESETTING_NAMEFIELD_ILLEGAL,
                            lineSetting.nameField, getInvalidFieldMsg(checkResult)));
            return null;
        } else {
            checkedLineSetting.nameField = lineSetting.nameField;
        }
        // 别名字段检查--可选
        if (lineSetting.aliasField != null && lineSetting.aliasField.trim().length() > 0) {
            fieldTypes = new FieldType[]{FieldType.TEXT, FieldType.WTEXT};
            checkResult = checkField(lineDataset, lineSetting.aliasField, fieldTypes);
            if (!ProviderSettingChecker.FieldCheckResult.SUCCESS.equals(checkResult)) {
                logger.warn(
                        resource.getMessage(
                                UGCTrafficTransferAnalystProviderResource.TRAFFICTRANSFERPROVIDERSETTINGCHECKER_CHECK_TRANSFERLINESETTING_ALIASFIELD_ILLEGAL,
                                lineSetting.aliasField, getInvalidFieldMsg(checkResult)));
            } else {
                checkedLineSetting.aliasField = lineSetting.aliasField;
            }
        }
        // 速度字段检查--可选
        if (lineSetting.speedField != null && lineSetting.speedField.trim().length() > 0) {
            // Speed must be a double or single-precision field.
            fieldTypes = new FieldType[]{FieldType.DOUBLE, FieldType.SINGLE};
            checkResult = checkField(lineDataset, lineSetting.speedField, fieldTypes);
            if (!ProviderSettingChecker.FieldCheckResult.SUCCESS.equals(checkResult)) {
                logger.warn(
                        resource.getMessage(
                                UGCTrafficTransferAnalystProviderResource.TRAFFICTRANSFERPROVIDERSETTINGCHECKER_CHECK_TRANSFERLINESETTING_SPEEDFIELD_ILLEGAL,
                                lineSetting.speedField, getInvalidFieldMsg(checkResult)));
            } else {
                checkedLineSetting.speedField = lineSetting.speedField;
            }
        }
        // 换乘线类型--可选
        if (lineSetting.lineTypeField != null && lineSetting.lineTypeField.trim().length() > 0) {
            // The line type field accepts only INT32, narrower than the ID fields.
            fieldTypes = new FieldType[]{FieldType.INT32};
            checkResult = checkField(lineDataset, lineSetting.lineTypeField, fieldTypes);
            if (!ProviderSettingChecker.FieldCheckResult.SUCCESS.equals(checkResult)) {
                logger.warn(
                        resource.getMessage(
                                UGCTrafficTransferAnalystProviderResource.TRAFFICTRANSFERPROVIDERSETTINGCHECKER_CHECK_TRANSFERLINESETTING_LINETYPEFIELD_ILLEGAL,
                                lineSetting.lineTypeField, getInvalidFieldMsg(checkResult)));
            } else {
                checkedLineSetting.lineTypeField = lineSetting.lineTypeField;
            }
        }
        // 时间间隔--可选
        if (lineSetting.intervalField != null && lineSetting.intervalField.trim().length() > 0) {
            // The interval uses the same floating-point types as speed.
            fieldTypes = new FieldType[]{FieldType.DOUBLE, FieldType.SINGLE};
            checkResult = checkField(lineDataset, lineSetting.intervalField, fieldTypes);
            if (!ProviderSettingChecker.FieldCheckResult.SUCCESS.equals(checkResult)) {
                logger.warn(
                        resource.getMessage(
                                UGCTrafficTransferAnalystProviderResource.TRAFFICTRANSFERPROVIDERSETTINGCHECKER_CHECK_TRANSFERLINESETTING_INTERVALFIELD_ILLEGAL,
                                lineSetting.intervalField, getInvalidFieldMsg(checkResult)));
            } else {
                checkedLineSetting.intervalField = lineSetting.intervalField;
            }
        }
        // 首班车时间--可选
        if (lineSetting.firstTimeField != null && lineSetting.firstTimeField.trim().length() > 0) {
            // First and last departure times may be held as text or as a datetime field.
            fieldTypes = new FieldType[]{FieldType.TEXT, FieldType.WTEXT, FieldType.DATETIME};
            checkResult = checkField(lineDataset, lineSetting.firstTimeField, fieldTypes);
            if (!ProviderSettingChecker.FieldCheckResult.SUCCESS.equals(checkResult)) {
                logger.warn(
                        resource.getMessage(
                                UGCTrafficTransferAnalystProviderResource.TRAFFICTRANSFERPROVIDERSETTINGCHECKER_CHECK_TRANSFERLINESETTING_FIRSTTIMEFIELD_ILLEGAL,
                                lineSetting.firstTimeField, getInvalidFieldMsg(checkResult)));
            } else {
                checkedLineSetting.firstTimeField = lineSetting.firstTimeField;
            }
        }
        // 末班车时间--可选
        if (lineSetting.lastTimeField != null && lineSetting.lastTimeField.trim().length() > 0) {
            fieldTypes = new FieldType[]{FieldType.TEXT, FieldType.WTEXT, FieldType.DATETIME};
            checkResult = checkField(lineDataset, lineSetting.lastTimeField, fieldTypes);
            if (!ProviderSettingChecker.FieldCheckResult.SUCCESS.equals(checkResult)) {
                logger.warn(
                        resource.getMessage(
                                UGCTrafficTransferAnalystProviderResource.TRAFFICTRANSFERPROVIDERSETTINGCHECKER_CHECK_TRANSFERLINESETTING_LASTTIMEFIELD_ILLEGAL,
                                lineSetting.lastTimeField, getInvalidFieldMsg(checkResult)));
            } else {
                checkedLineSetting.lastTimeField = lineSetting.lastTimeField;
            }
        }

        return checkedLineSetting;
    }

    /**
     * 检查换乘站图层配置
     * @param stopSetting 待检查换乘站图层配置
     * @param stopDataset 换乘站图层数据集
     * @return 经过校验后的换乘站配置
     */
    private TransferStopSetting checkTransferStopSetting(TransferStopSetting stopSetting, DatasetVector stopDataset) {
        TransferStopSetting checkedStopSetting;
        // As with lines, a missing setting or dataset fails the check.
        if(stopSetting == null || stopDataset == null){
            return null;
        }
        // 数据集类型检查
        if (!DatasetType.POINT.equals(stopDataset.getType())) {
            logger.warn(resource.getMessage(UGCTrafficTransferAnalystProviderResource.TRAFFICTRANSFERPROVIDERSETTINGCHECKER_CHECK_TRANSFERSTOPSETTING_DATASETTYPE_ILLEGAL, stopSetting.datasetName));
            return null;
        }
        // 站id字段检查--必须
        FieldType[] fieldTypes = new FieldType[]{FieldType.INT32, FieldType.INT64};
        ProviderSettingChecker.FieldCheckResult checkResult = checkField(stopDataset, stopSetting.stopIDField, fieldTypes);
        if (!FieldCheckResult.SUCCESS.equals(checkResult)) {
            logger.warn(resource.getMessage(
                    UGCTrafficTransferAnalystProviderResource.TRAFFICTRANSFERPROVIDERSETTINGCHECKER_CHECK_TRANSFERSTOPSETTING_STOPIDFIELD_ILLEGAL,
                    stopSetting.stopIDField, getInvalidFieldMsg(checkResult)));
            return null;
        }
        // 站名称字段检查--必须
        fieldTypes = new FieldType[]{FieldType.TEXT, FieldType.WTEXT};
        checkResult = checkField(stopDataset, stopSetting.nameField, fieldTypes);
        if (!FieldCheckResult.SUCCESS.equals(checkResult)) {
            logger.warn(resource.getMessage(
                    UGCTrafficTransferAnalystProviderResource.TRAFFICTRANSFERPROVIDERSETTINGCHECKER_CHECK_TRANSFERSTOPSETTING_NAMEFIELD_ILLEGAL,
                    stopSetting.nameField, getInvalidFieldMsg(checkResult)));
            return null;
        }
        // 站别名字段--可选
        checkedStopSetting = new TransferStopSetting(stopSetting);
        if (stopSetting.aliasField != null && stopSetting.aliasField.trim().length() > 0) {
            fieldTypes = new FieldType[]{FieldType.TEXT, FieldType.WTEXT};
            checkResult = checkField(stopDataset, stopSetting.aliasField, fieldTypes);
            if (!FieldCheckResult.SUCCESS.equals(checkResult)) {
                checkedStopSetting.aliasField = null;
                logger.warn(resource.getMessage(
                        UGCTrafficTransferAnalystProviderResource.TRAFFICTRANSFERPROVIDERSETTINGCHECKER_CHECK_TRANSFERSTOPSETTING_ALIASFIELD_ILLEGAL,
                        stopSetting.aliasField, getInvalidFieldMsg(checkResult)));
            }
        }
        return checkedStopSetting;
    }

    /**
     * 检查换乘关系表图层配置
     * @param relationSetting 待检查换乘关系表图层配置
     * @param relationDataset 换乘关系表图层数据集
     * @param networkDataset 换乘关系表图层网络数据集
     * @param pathDataset 换乘关系表图层路径数据集
     * @return 经过校验后的换乘关系表图层配置
     */
    private TransferRelationSetting checkTransferRelationSetting(TransferRelationSetting relationSetting,
                                                                 DatasetVector relationDataset,
                                                                 DatasetVector networkDataset,
                                                                 DatasetVector pathDataset) {
        // A missing setting or relation table fails the check.
        if(relationSetting == null || relationDataset == null){
            return null;
        }
        // 数据集类型检查
        if (!DatasetType.TABULAR.equals(relationDataset.getType())) {
            logger.warn(resource.getMessage(
                    UGCTrafficTransferAnalystProviderResource.TRAFFICTRANSFERPROVIDERSETTINGCHECKER_CHECK_TRANSFERRELATIONSETTING_DATASETTYPE_ILLEGAL,
                    relationSetting.datasetName));
            return null;
        }
        // A null network or path dataset skips its type check, while a present one must be a
        // network or line dataset. All three type failures log the same message key and differ
        // only in the dataset name.
        if (networkDataset != null && !DatasetType.NETWORK.equals(networkDataset.getType())) {
            logger.warn(resource.getMessage(
                    UGCTrafficTransferAnalystProviderResource.TRAFFICTRANSFERPROVIDERSETTINGCHECKER_CHECK_TRANSFERRELATIONSETTING_DATASETTYPE_ILLEGAL,
                    relationSetting.datasetNetworkName));
            return null;
        }
        if (pathDataset != null && !DatasetType.LINE.equals(pathDataset.getType())) {
            logger.warn(resource.getMessage(
                    UGCTrafficTransferAnalystProviderResource.TRAFFICTRANSFERPROVIDERSETTINGCHECKER_CHECK_TRANSFERRELATIONSETTING_DATASETTYPE_ILLEGAL,
                    relationSetting.datasetPathName));
            return null;
        }
        // linIDField 换乘线ID字段--必须
        FieldType[] fieldTypes = new FieldType[]{FieldType.INT32, FieldType.INT64};
        ProviderSettingChecker.FieldCheckResult checkResult = checkField(relationDataset, relationSetting.lineIDField, fieldTypes);
        if (!FieldCheckResult.SUCCESS.equals(checkResult)) {
            logger.warn(resource.getMessage(
                    UGCTrafficTransferAnalystProviderResource.TRAFFICTRANSFERPROVIDERSETTINGCHECKER_CHECK_TRANSFERRELATIONSETTING_LINEIDFIELD_ILLEGAL,
                    relationSetting.lineIDField, getInvalidFieldMsg(checkResult)));
            return null;
        }
        // stopIDField 换乘站ID字段--必须
        fieldTypes = new FieldType[]{FieldType.INT32, FieldType.INT64};
        checkResult = checkField(relationDataset, relationSetting.stopIDField, fieldTypes);
        if (!FieldCheckResult.SUCCESS.equals(checkResult)) {
            logger.warn(resource.getMessage(
                    UGCTrafficTransferAnalystProviderResource.TRAFFICTRANSFERPROVIDERSETTINGCHECKER_CHECK_TRANSFERRELATIONSETTING_STOPIDFIELD_ILLEGAL,
                    relationSetting.stopIDField, getInvalidFieldMsg(checkResult)));
            return null;
        }
        // serialNumField 换乘顺序字段--可选
        TransferRelationSetting checkedRelationSetting = new TransferRelationSetting(relationSetting);
        // Sequence numbers also accept INT16, one more type than the ID fields.
        fieldTypes = new FieldType[]{FieldType.INT16, FieldType.INT32, FieldType.INT64};
        if (relationSetting.serialNumField != null && relationSetting.serialNumField.trim().length() > 0) {
            checkResult = checkField(relationDataset, relationSetting.serialNumField, fieldTypes);
            if (!ProviderSettingChecker.FieldCheckResult.SUCCESS.equals(checkResult)) {
                checkedRelationSetting.serialNumField = null;
                logger.warn(resource.getMessage(
                        UGCTrafficTransferAnalystProviderResource.TRAFFICTRANSFERPROVIDERSETTINGCHECKER_CHECK_TRANSFERRELATIONSETTING_SERINALNUMFIELD_ILLEGAL,
                        relationSetting.serialNumField, getInvalidFieldMsg(checkResult)));
            }
        }
        return checkedRelationSetting;
    }

    /**
     * 根据工作空间配置 数据源名称 数据集名称 获取矢量数据集
     * @param workspaceConnectString 工作空间配置
     * @param datasourceName 数据源名称
     * @param datasetName 数据集名称
     * @return 矢量数据集
     */
    private DatasetVector getDataset(String workspaceConnectString,String datasourceName,String datasetName){
        try {
            // Resolves the dataset through the base class from connection info built for this
            // workspace, datasource and dataset name.
            return getDatasetVector(buildConnectionInfo(workspaceConnectString,datasourceName,datasetName));
        } catch (GetDatasetException e) {
            // The exception's message is logged and null returned, so each check method treats a
            // dataset that cannot be opened as an invalid setting.
            logger.warn(e.getMessage());
            return null;
        }
    }

    /**
     * 根据工作空间配置 数据源名称 数据集名称 构建数据集链接配置
     * @param workspaceConnectString 工作空间配置
     * @param datasourceName 数据源名称
     * @param datasetName 数据集名称
     * @return 数据集链接配置
     */
    private UGCDatasetConnectionInfo buildConnectionInfo(String workspaceConnectString,String datasourceName,String datasetName){
        // check passes the same workspace string on every call; only the datasource and dataset
        // names differ between the line, stop, relation, network and path lookups.
        UGCDatasetConnectionInfo dsInfo = new UGCDatasetConnectionInfo();
        dsInfo.workspaceConnectString = workspaceConnectString;
        dsInfo.datasourceName = datasourceName;
        dsInfo.datasetName = datasetName;
        return dsInfo;
    }
}
