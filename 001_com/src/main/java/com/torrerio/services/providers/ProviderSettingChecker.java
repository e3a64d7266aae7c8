/*
 * Validates a transportation network analysis setting against the real workspace and datasets, and
 * builds a SettingChecked that holds only the values that passed. check is the entry point. It
 * resolves the workspace and network dataset through getWorkspace and getDatasetVector, then tests
 * each field with checkField against a list of allowed FieldTypes, while checkRuleFields,
 * checkWeightFieldInfos and checkTurnDataset handle the grouped settings. A failed edge ID,
 * from/to node ID or node ID check, or having no usable weight pair, makes check log an error and
 * return null; problems with optional settings only log a warning and leave that value unset.
 * Messages come from the shared static ResourceManager and are logged through one class-level
 * LocLogger.
 */
package com.torrerio.services.providers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.Environment;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.Workspace;
import com.torrerio.services.components.commontypes.WeightFieldInfo;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

class ProviderSettingChecker {
    /**
     * Base name of the path guide description bundle; resolvePathGuideDescriptionBundle returns it
     * as is or with "_" and a language suffix appended.
     */
    private static final String pathGuideItemDescriptionBundleName = "com.torrerio.services.providers.PathGuideItemDescription";
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.UGCTransportationAnalystProviderResource");
    /**
     * Captures the JVM default locale once, when the class loads, for all localized log text.
     */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    /**
     * Logs under the UGCTransportationAnalystProvider category rather than under this class.
     */
    private static LocLogger logger = locLoggerFactory.getLocLogger(UGCTransportationAnalystProvider.class);

    /**
     * Passed to WorkspaceContainer.get whenever a workspace is looked up; the no-argument
     * constructor leaves it null.
     */
    protected Object provider;

    public ProviderSettingChecker() {
    }

    public ProviderSettingChecker(UGCTransportationAnalystProvider provider) {
        this.provider = provider;
    }

    /**
     * Returns null for a null setting, for a workspace or dataset lookup failure, or when a
     * required field check fails; otherwise returns a SettingChecked filled with the accepted
     * values.
     */
    public SettingChecked check(TransportationAnalystSetting setting) {
        if (setting == null) {
            return null;
        }
        // Works on a new setting object, so defaults written below, such as edgeNameField, go to
        // it rather than to the caller's instance.
        setting = new TransportationAnalystSetting(setting);
        SettingChecked checked = new SettingChecked();
        Workspace workspace = null;
        DatasetVector dataset = null;
        try {
            workspace = getWorkspace(setting);
            dataset = getDatasetVector(setting);
            // A failed open throws IllegalStateException, which the catch below does not handle,
            // so it reaches the caller instead of producing a null result.
            if (!dataset.isOpen() && !dataset.open()) {
                throw new IllegalStateException(resourceManager.getMessage("ProviderSettingChecker.check.openDataset.failed", dataset.getName()));
            }
        } catch (GetDatasetException e) {
            // Covers both workspace and dataset lookup failures; the exception already carries a
            // localized message naming the failing part.
            logger.error(e.getMessage());
            return null;
        }

        checked.workspace = workspace;
        checked.dataset = dataset;
        checked.workspaceConnectString = setting.workspaceConnectString;
        checked.workspaceType = setting.workspaceType;
        checked.datasetName = setting.datasetName;
        checked.datasourceName = setting.datasourceName;
        // 设置barrierEdges
        if (setting.barrierEdges != null && setting.barrierEdges.length != 0) {
            // A fresh array keeps checked from sharing the setting's barrier array; a null or
            // empty input leaves the checked field unset.
            checked.barrierEdges = new int[setting.barrierEdges.length];
            copyIntArray(setting.barrierEdges, checked.barrierEdges);
        }
        // 设置barrierNodes
        if (setting.barrierNodes != null && setting.barrierNodes.length != 0) {
            checked.barrierNodes = new int[setting.barrierNodes.length];
            copyIntArray(setting.barrierNodes, checked.barrierNodes);
        }
        // 检查edgeIDField
        FieldType[] filterTypes = new FieldType[]{FieldType.INT32, FieldType.INT16};
        FieldCheckResult checkResult = checkField(dataset, setting.edgeIDField, filterTypes);
        if (!FieldCheckResult.SUCCESS.equals(checkResult)) {
            logger.error(resourceManager.getMessage("ProviderSettingChecker.check.edgeIDField.illegal", new Object[]{setting.edgeIDField, getInvalidFieldMsg(checkResult)}));
            return null;
        }
        checked.edgeIDField = setting.edgeIDField;

        // 检查起始点字段
        checkResult = checkField(dataset, setting.fromNodeIDField, filterTypes);
        if (!FieldCheckResult.SUCCESS.equals(checkResult)) {
            logger.error(resourceManager.getMessage("ProviderSettingChecker.check.fromNodeIDField.illegal", new Object[]{setting.fromNodeIDField, getInvalidFieldMsg(checkResult)}));
            return null;
        }
        checked.fromNodeIDField = setting.fromNodeIDField;

        //检查nodeIDField
        checkResult = checkField(dataset.getChildDataset(), setting.nodeIDField, filterTypes);
        if (!FieldCheckResult.SUCCESS.equals(checkResult)) {
            logger.error(resourceManager.getMessage("ProviderSettingChecker.check.nodeIDField.illegal", new Object[]{setting.nodeIDField, getInvalidFieldMsg(checkResult)}));
            return null;
        }
        checked.nodeIDField = setting.nodeIDField;

        // Rule field problems only produce a warning; the check goes on without rule settings.
        checkRuleFields(dataset, checked, setting);

        // 容限为负且不是 -1 时忽略
        if (setting.tolerance < 0 && setting.tolerance != -1) {
            logger.warn(resourceManager.getMessage("ProviderSettingChecker.check.tolerance.lessThanZero"));
        } else {
            checked.tolerance = setting.tolerance;
        }

        // 检查终点字段
        checkResult = checkField(dataset, setting.toNodeIDField, filterTypes);
        if (!FieldCheckResult.SUCCESS.equals(checkResult)) {
            logger.error(resourceManager.getMessage("ProviderSettingChecker.check.toNodeIDField.illegal", new Object[]{setting.toNodeIDField, getInvalidFieldMsg(checkResult)}));
            return null;
        }
        checked.toNodeIDField = setting.toNodeIDField;

        // 检查权重字段
        if (!checkWeightFieldInfos(checked, dataset, setting.weightFieldInfos)) {
            logger.error(resourceManager.getMessage("ProviderSettingChecker.check.weightFieldInfos.illegal"));
            return null;
        }
        // 检查转向表
        try {
            // A blank turn table connect string is filled from the network setting first, because
            // checkTurnDataset compares it with equals and needs it non-null.
            if (setting.turnDatasetInfo != null && isBlank(setting.turnDatasetInfo.workspaceConnectString)) {
                // 如果没有设置转向表工作空间，则使用路网默认工作空间连接信息
                setting.turnDatasetInfo.workspaceConnectString = setting.workspaceConnectString;
            }
            checkTurnDataset(checked, setting.turnDatasetInfo);
        } catch (InvalidTurnDatasetException e) {
            logger.warn(e.getMessage());
        }
        // 检查边名称
        if (StringUtils.isEmpty(setting.edgeNameField)) {
            setting.edgeNameField = setting.edgeIDField;
        }
        // Null types accept a field of any type.
        checkResult = checkField(dataset, setting.edgeNameField, null);
        if (!FieldCheckResult.SUCCESS.equals(checkResult)) {
            // An unset name is normal for these optional fields and is not logged; only a wrong
            // name or a wrong type is.
            if (!FieldCheckResult.NULL_FIELD_NAME.equals(checkResult)) {
                logger.warn(resourceManager.getMessage("ProviderSettingChecker.check.edgeNameField.illegal", new Object[]{setting.edgeNameField, getInvalidFieldMsg(checkResult)}));
            }
        } else {
            checked.edgeNameField = setting.edgeNameField;
        }
        // 检查节点名称字段
        checkResult = checkField(dataset.getChildDataset(), setting.nodeNameField, null);
        if (!FieldCheckResult.SUCCESS.equals(checkResult)) {
            if (!FieldCheckResult.NULL_FIELD_NAME.equals(checkResult)) {
                logger.warn(resourceManager.getMessage("ProviderSettingChecker.check.nodeNameField.illegal", new Object[]{setting.nodeNameField, getInvalidFieldMsg(checkResult)}));
            }
        } else {
            checked.nodeNameField = setting.nodeNameField;
        }
        // 确定路径引导描述文件所用语言包
        checked.pathGuideDescriptionLanguage = resolvePathGuideDescriptionBundle(setting);

        // 检查 poolSize
        if (setting.poolSize == 0) {
            int processorCount = Runtime.getRuntime().availableProcessors();

            // 按 CPU 个数来设置线程池个数
            checked.poolSize = processorCount;
            logger.info(resourceManager.getMessage("ProviderSettingChecker.check.setPoolSizeToProcessorCount", new Integer[]{Integer.valueOf(processorCount)}));
        } else if (setting.poolSize < 0) {
            int processorCount = Runtime.getRuntime().availableProcessors();
            int ompNumThreads = Environment.getOMPNumThreads();
            if (ompNumThreads == 0) {
                checked.poolSize = processorCount;
            } else {
                checked.poolSize = processorCount / ompNumThreads;
                if (checked.poolSize == 0) {
                    checked.poolSize = 1;
                }
            }
            logger.info(resourceManager.getMessage("ProviderSettingChecker.check.computePoolSize", new Object[]{Integer.valueOf(processorCount), Integer.valueOf(ompNumThreads), Integer.valueOf(checked.poolSize)}));
        } else {
            // Positive values are used unchanged, with no upper limit.
            checked.poolSize = setting.poolSize;
        }

        checked.autoCheckNetwork = setting.autoCheckNetwork;
        // 设置路网的方向字段
        checked.directionField = setting.directionField;

        // 检查节点 nodeIDFilterField 字段
        checkResult = checkField(dataset.getChildDataset(), setting.nodeIDFilterField, new FieldType[]{FieldType.BOOLEAN});
        if (!FieldCheckResult.SUCCESS.equals(checkResult)) {
            if (!FieldCheckResult.NULL_FIELD_NAME.equals(checkResult)) {
                logger.warn("nodeIDFilterField setted error, using default instead!");
            }
        } else {
            checked.nodeIDFilterField = setting.nodeIDFilterField;
        }

        checked.initFacilityAnalyst = setting.initFacilityAnalyst;
        return checked;
    }

    /**
     * Null or whitespace-only counts as blank.
     */
    private boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Example: " __en_US " trims to "__en_US", drops its leading underscores to "en_US" and
     * returns the base name plus "_en_US" if that bundle loads. A blank language, or a bundle that
     * fails to load, yields the base name.
     */
    private String resolvePathGuideDescriptionBundle(TransportationAnalystSetting setting) {
        if (setting.pathGuideDescriptionLanguage == null
                || setting.pathGuideDescriptionLanguage.trim().length() == 0) {
            return pathGuideItemDescriptionBundleName;
        }
        String lang = setting.pathGuideDescriptionLanguage.trim();
        int skipCount = -1;
        // skipCount ends at the index of the first character that is not an underscore, or at the
        // length if every character is one.
        while (++skipCount < lang.length()) {
            if (lang.charAt(skipCount) != '_') {
                break;
            }
        }
        if (skipCount != 0) {
            lang = lang.substring(skipCount);
        }

        try {
            // Loaded only to show that the bundle exists; any exception falls back to the base
            // bundle.
            ResourceBundle.getBundle(pathGuideItemDescriptionBundleName + "_" + lang);
        } catch (Exception e) {
            return pathGuideItemDescriptionBundleName;
        }
        return pathGuideItemDescriptionBundleName + "_" + lang;
    }

    /**
     * Copies the rule field and its value lists into checked only when ruleField names an existing
     * field; the empty type array accepts any field type.
     */
    private void checkRuleFields(DatasetVector dataset, TransportationAnalystSetting checked, TransportationAnalystSetting setting) {
        FieldCheckResult result = checkField(dataset, setting.ruleField, new FieldType[0]);
        // A bad name gets a warning and an unset name is skipped silently; in both cases checked
        // keeps no rule values.
        if (FieldCheckResult.INVALID_FIELD_NAME.equals(result) || FieldCheckResult.INVALID_FIELD_TYPE.equals(result)) {
            logger.warn(resourceManager.getMessage("ProviderSettingChecker.checkRules.ruleField.illegal", new Object[]{setting.ruleField, getInvalidFieldMsg(result)}));
            return;
        }
        if (FieldCheckResult.NULL_FIELD_NAME.equals(result)) {
            return;
        }
        checked.ruleField = setting.ruleField;
        // Each list loses its null and empty entries and becomes an empty array, never null, when
        // nothing remains.
        checked.backwardSingleWayRuleValues = filterNonEmptyStrings(setting.backwardSingleWayRuleValues);
        checked.forwardSingleWayRuleValues = filterNonEmptyStrings(setting.forwardSingleWayRuleValues);
        checked.twoWayRuleValues = filterNonEmptyStrings(setting.twoWayRuleValues);
        checked.prohibitedWayRuleValues = filterNonEmptyStrings(setting.prohibitedWayRuleValues);
    }

    /**
     * dest must be at least src.length long; check sizes it exactly.
     */
    private void copyIntArray(int[] src, int[] dest) {
        System.arraycopy(src, 0, dest, 0, src.length);
    }

    /**
     * Validates the turn table and, on success, stores in setting a copy of its info holding only
     * the valid weight fields, together with the opened dataset. Returns quietly when there is
     * nothing to check and throws InvalidTurnDatasetException for any real fault.
     */
    private void checkTurnDataset(SettingChecked setting, TurnDatasetInfo turnDatasetInfo) throws InvalidTurnDatasetException {
        if (turnDatasetInfo == null) {
            return;
        }
        // No datasource name means no turn table was configured.
        if (StringUtils.isBlank(turnDatasetInfo.datasourceName)) {
            return;
        }
        // 判定转向表的 workspaceConnect 和路网是否一致，不一致的话让它们一致
        if (!turnDatasetInfo.workspaceConnectString.equals(setting.workspaceConnectString)) {
            turnDatasetInfo.workspaceConnectString = setting.workspaceConnectString;
        }
        DatasetVector turnDataset;
        try {
            turnDataset = getDatasetVector(turnDatasetInfo);
        } catch (GetDatasetException e) {
            // 没有显式设置转向表时，不必报错
            if (e.code == GetDatasetException.NULL_WORKSPACE_INFO || e.code == GetDatasetException.NULL_DATASET_CONNECTION_INFO) {
                return;
            }
            String message = resourceManager.getMessage("ProviderSettingChecker.checkTurnDataset.dataset.illegal", e.getMessage());
            throw new InvalidTurnDatasetException(message, e);
        }
        FieldCheckResult checkResult = FieldCheckResult.SUCCESS;
        FieldType[] filterTypes = new FieldType[]{FieldType.INT16, FieldType.INT32};
        // The from-edge, node and to-edge ID fields are all required, and the first one that fails
        // throws.
        checkResult = checkField(turnDataset, turnDatasetInfo.fromEdgeIDField, filterTypes);
        if (!FieldCheckResult.SUCCESS.equals(checkResult)) {
            String message = resourceManager.getMessage("ProviderSettingChecker.checkTurnDataset.fromEdgeIDField.illegal",
                    new Object[]{turnDatasetInfo.fromEdgeIDField, getInvalidFieldMsg(checkResult)});
            throw new InvalidTurnDatasetException(message);
        }
        checkResult = checkField(turnDataset, turnDatasetInfo.nodeIDField, filterTypes);
        if (!FieldCheckResult.SUCCESS.equals(checkResult)) {
            String message = resourceManager.getMessage("ProviderSettingChecker.checkTurnDataset.nodeIDField.illegal",
                    new Object[]{turnDatasetInfo.nodeIDField, getInvalidFieldMsg(checkResult)});
            throw new InvalidTurnDatasetException(message);
        }
        checkResult = checkField(turnDataset, turnDatasetInfo.toEdgeIDField, filterTypes);
        if (!FieldCheckResult.SUCCESS.equals(checkResult)) {
            String message = resourceManager.getMessage("ProviderSettingChecker.checkTurnDataset.toEdgeIDField.illegal",
                    new Object[]{turnDatasetInfo.toEdgeIDField, getInvalidFieldMsg(checkResult)});
            throw new InvalidTurnDatasetException(message);
        }

        // 检查权重字段的合法性
        String[] weightFields = filterNonEmptyStrings(turnDatasetInfo.weightFields);
        FieldType[] filterTypes2 = new FieldType[]{FieldType.DOUBLE, FieldType.SINGLE, FieldType.INT16, FieldType.INT32};
        List<String> validWeightFields = new ArrayList<>();
        if (weightFields != null) {
            for (String weightField : weightFields) {
                checkResult = checkField(turnDataset, weightField, filterTypes2);
                if (!FieldCheckResult.SUCCESS.equals(checkResult)) {
                    String message = resourceManager.getMessage("ProviderSettingChecker.checkTurnDataset.weightField.illegal",
                            new Object[]{weightField, getInvalidFieldMsg(checkResult)});
                    logger.warn(message);
                } else {
                    validWeightFields.add(weightField);
                }
            }
        }
        if (validWeightFields.size() == 0) {
            String message = resourceManager.getMessage("ProviderSettingChecker.checkTurnDataset.weightFields.illegal");
            throw new InvalidTurnDatasetException(message);
        }

        // weightFields is replaced when the valid count differs from the raw input length. For
        // example, ["time", "", "len"] with a text-typed "len" becomes ["time"]. Otherwise the
        // weightFields produced by the copy constructor are kept.
        setting.turnDatasetInfo = new TurnDatasetInfo(turnDatasetInfo);
        if (turnDatasetInfo.weightFields != null && validWeightFields.size() != turnDatasetInfo.weightFields.length) {
            String[] newWeightFields = new String[validWeightFields.size()];
            validWeightFields.toArray(newWeightFields);
            setting.turnDatasetInfo.weightFields = newWeightFields;
        }
        setting.turnDataset = turnDataset;
    }

    /**
     * Thrown by checkTurnDataset; check catches it and only logs a warning.
     */
    private static class InvalidTurnDatasetException extends Exception {
        private static final long serialVersionUID = 3871188333232189321L;

        public InvalidTurnDatasetException(String message, Throwable cause) {
            super(message, cause);
        }

        public InvalidTurnDatasetException(String message) {
            super(message);
        }
    }

    /**
     * Maps a failed result to its localized reason for log messages; SUCCESS yields null.
     */
    protected String getInvalidFieldMsg(FieldCheckResult result) {
        String message = null;
        switch (result) {
            case INVALID_FIELD_NAME:
                message = resourceManager.getMessage("ProviderSettingChecker.field.notExist");
                break;
            case INVALID_FIELD_TYPE:
                message = resourceManager.getMessage("ProviderSettingChecker.field.invalidType");
                break;
            case NULL_FIELD_NAME:
                message = resourceManager.getMessage("ProviderSettingChecker.field.nullFieldName");
                break;
        }
        return message;
    }

    /**
     * Runs checkDatasetInfo, then finds the datasource and the dataset by name in the workspace;
     * if either name is not found it throws with code INVALID_DATASOURCE_NAME.
     */
    private Dataset getDataset(UGCDatasetConnectionInfo info) throws GetDatasetException {
        checkDatasetInfo(info);
        String datasourceName = info.datasourceName;
        String datasetName = info.datasetName;
        Workspace workspace = getWorkspace(info);
        Datasource datasource = workspace.getDatasources().get(datasourceName);
        if (datasource == null) {
            throw new GetDatasetException(GetDatasetException.INVALID_DATASOURCE_NAME, resourceManager.getMessage("ProviderSettingChecker.getDataset.datasourceName.illegal", info.datasourceName));
        }
        Dataset dataset = datasource.getDatasets().get(datasetName);
        if (dataset == null) {
            throw new GetDatasetException(GetDatasetException.INVALID_DATASOURCE_NAME, resourceManager.getMessage("ProviderSettingChecker.getDataset.datasetName.illegal", info.datasetName));
        }
        return dataset;
    }

    /**
     * Checks, in order, for null info, then a blank workspace string, datasource name and dataset
     * name, and throws for the first missing one, each with its own code.
     */
    private void checkDatasetInfo(UGCDatasetConnectionInfo info) throws GetDatasetException {
        if (info == null) {
            throw new GetDatasetException(GetDatasetException.NULL_DATASET_CONNECTION_INFO, resourceManager.getMessage("ProviderSettingChecker.checkDatasetInfo.info.null"));
        }
        if (info.workspaceConnectString == null
                || info.workspaceConnectString.trim().length() == 0) {
            throw new GetDatasetException(GetDatasetException.NULL_WORKSPACE_INFO, resourceManager.getMessage(
                    "ProviderSettingChecker.checkDatasetInfo.workspaceConnectString.illegal", info.workspaceConnectString));
        } else if (info.datasourceName == null
                || info.datasourceName.trim().length() == 0) {
            throw new GetDatasetException(GetDatasetException.NULL_DATASOURCE_NAME, resourceManager.getMessage(
                    "ProviderSettingChecker.checkDatasetInfo.datasourceName.illegal", info.datasourceName));
        } else if (info.datasetName == null
                || info.datasetName.trim().length() == 0) {
            throw new GetDatasetException(GetDatasetException.NULL_DATASET_NAME, resourceManager.getMessage(
                    "ProviderSettingChecker.checkDatasetInfo.datasetName.illegal.empty", info.datasetName));
        }
    }

    /**
     * code tells callers why the lookup failed; checkTurnDataset reads it to tell an unset turn
     * table from a broken one.
     */
    protected static class GetDatasetException extends Exception {
        private static final long serialVersionUID = -2174372997102083097L;
        public static final int NULL_WORKSPACE_INFO = 6;
        public static final int NULL_DATASOURCE_NAME = 1;
        public static final int INVALID_DATASOURCE_NAME = 2;
        public static final int NULL_DATASET_NAME = 3;
        public static final int INVALID_DATASET_TYPE = 5;
        public static final int OPEN_WORKSPACE_FAILED = 7;
        public static final int NULL_DATASET_CONNECTION_INFO = 8;

        public int code;

        public GetDatasetException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * Keeps each entry whose name is set and not yet taken and whose back and forward weight
     * fields are both numeric fields of dataset, and stores copies in setting.weightFieldInfos.
     * Returns false for a null array or when no entry survives, and then leaves the setting's
     * weights untouched.
     */
    private boolean checkWeightFieldInfos(TransportationAnalystSetting setting, DatasetVector dataset, WeightFieldInfo[] weightFieldInfos) {
        List<String> weightFieldName = new ArrayList<>();
        if (weightFieldInfos == null) {
            return false;
        }
        List<WeightFieldInfo> validWeightInfos = new ArrayList<>();
        for (int i = 0; i < weightFieldInfos.length; i++) {
            WeightFieldInfo weightInfo = weightFieldInfos[i];
            if (weightInfo == null) {
                logger.warn(resourceManager.getMessage("ProviderSettingChecker.checkWeightInfo.info.null", String.valueOf(i)));
                continue;
            }
            if (weightInfo.name == null) {
                logger.warn(resourceManager.getMessage("ProviderSettingChecker.checkWeightInfo.name.null", String.valueOf(i)));
                continue;
            }
            // A name is recorded only after its fields pass, so a later entry may reuse the name
            // of an earlier invalid one: given A with a null weight field followed by a valid A,
            // the second A is kept.
            if (weightFieldName.contains(weightInfo.name)) {
                logger.warn(resourceManager.getMessage("ProviderSettingChecker.checkWeightInfo.name.repeat", weightInfo.name));
                continue;
            }
            if (weightInfo.backWeightField == null || weightInfo.forwardWeightField == null) {
                logger.warn(resourceManager.getMessage("ProviderSettingChecker.checkWeightInfo.weightField.null", weightInfo.name));
                continue;
            }
            //检查反向权重
            FieldType[] filterTypes = new FieldType[]{FieldType.DOUBLE, FieldType.SINGLE, FieldType.INT16, FieldType.INT32};
            FieldCheckResult checkResult = FieldCheckResult.SUCCESS;
            checkResult = checkField(dataset, weightInfo.backWeightField, filterTypes);
            if (!FieldCheckResult.SUCCESS.equals(checkResult)) {
                logger.warn(resourceManager.getMessage("ProviderSettingChecker.checkWeightInfo.backWeightField.illegal",
                        new Object[]{weightInfo.backWeightField, getInvalidFieldMsg(checkResult)}));
                continue;
            }
            //检查正向权重
            checkResult = checkField(dataset, weightInfo.forwardWeightField, filterTypes);
            if (!FieldCheckResult.SUCCESS.equals(checkResult)) {
                logger.warn(resourceManager.getMessage("ProviderSettingChecker.checkWeightInfo.forwardWeightField.illegal",
                        new Object[]{weightInfo.forwardWeightField, getInvalidFieldMsg(checkResult)}));
                continue;
            }
            weightFieldName.add(weightInfo.name);
            validWeightInfos.add(new WeightFieldInfo(weightInfo));
        }
        if (validWeightInfos.size() == 0) {
            return false;
        }
        setting.weightFieldInfos = new WeightFieldInfo[validWeightInfos.size()];
        validWeightInfos.toArray(setting.weightFieldInfos);
        return true;
    }

    /**
     * Drops null and zero-length strings but keeps whitespace-only ones, so [null, "", " ", "x"]
     * gives [" ", "x"]. Never returns null.
     */
    private String [] filterNonEmptyStrings(String[] inputs) {
        if (inputs == null) {
            return new String[0];
        }
        List<String> tmp = new ArrayList<>();
        for (String s : inputs) {
            if (s != null && s.length() != 0) {
                tmp.add(s);
            }
        }

        if (tmp.size() == 0) {
            return new String[0];
        }

        String[] result = new String[tmp.size()];
        tmp.toArray(result);
        return result;
    }

    /**
     * Only SUCCESS passes; NULL_FIELD_NAME lets callers leave optional settings unset without a
     * warning.
     */
    protected static enum FieldCheckResult {
        SUCCESS, NULL_FIELD_NAME, INVALID_FIELD_NAME, INVALID_FIELD_TYPE
    }

    /**
     * A null or whitespace-only name gives NULL_FIELD_NAME before the dataset is touched, and a
     * null or empty fieldTypes accepts any type. The lookup uses the name untrimmed.
     */
    protected FieldCheckResult checkField(DatasetVector sourceDataset, String fieldName, FieldType[] fieldTypes) {
        if (fieldName == null || fieldName.trim().length() == 0) {
            return FieldCheckResult.NULL_FIELD_NAME;
        }
        if (!sourceDataset.isOpen()) {
            // Opens a closed dataset so that its field infos can be read.
            sourceDataset.open();
        }
        FieldInfos infos = sourceDataset.getFieldInfos();
        FieldInfo info = infos.get(fieldName);
        if (info == null) {
            return FieldCheckResult.INVALID_FIELD_NAME;
        }
        if (fieldTypes != null && !ArrayUtils.isEmpty(fieldTypes)) {
            if (!Arrays.asList(fieldTypes).contains(info.getType())) {
                return FieldCheckResult.INVALID_FIELD_TYPE;
            }
        }
        return FieldCheckResult.SUCCESS;
    }

    /**
     * Rejects, with INVALID_DATASET_TYPE, a dataset that is not a DatasetVector or whose charset
     * is null.
     */
    protected DatasetVector getDatasetVector(UGCDatasetConnectionInfo datasetConnectionInfo) throws GetDatasetException {
        Dataset srcDataset = getDataset(datasetConnectionInfo);
        if (!(srcDataset instanceof DatasetVector)
                || ((DatasetVector) srcDataset).getCharset() == null) {
            throw new GetDatasetException(GetDatasetException.INVALID_DATASET_TYPE, resourceManager.getMessage(
                    "ProviderSettingChecker.getDatasetVector.invalidType", datasetConnectionInfo.datasetName));
        }
        return (DatasetVector) srcDataset;
    }

    /**
     * Parses the connect string and asks WorkspaceContainer for a workspace tied to provider; a
     * null result becomes OPEN_WORKSPACE_FAILED.
     */
    private Workspace getWorkspace(UGCDatasetConnectionInfo datasetConnectionInfo) throws GetDatasetException {
        WorkspaceConnectionInfo workspaceConnectionInfo = WorkspaceConnectionInfo.parse(datasetConnectionInfo.workspaceConnectString);
        Workspace workspace = WorkspaceContainer.get(workspaceConnectionInfo, provider);
        if (null == workspace) {
            throw new GetDatasetException(GetDatasetException.OPEN_WORKSPACE_FAILED, resourceManager
                    .getMessage("ProviderSettingChecker.connectWorkspace.openWorkspace.failed", workspaceConnectionInfo.toString()));
        }
        // The debug message shows the connect string resolved as an absolute, normalized file
        // path.
        logger.debug(resourceManager.getMessage("OpenWorkspaceSucceed",
                FilenameUtils.normalize(new File(datasetConnectionInfo.workspaceConnectString).getAbsolutePath())));
        return workspace;
    }

}
