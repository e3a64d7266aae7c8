/*
 * Wraps a workspace to resolve, create and delete datasets named by a sign of the form
 * "dataset@datasource", and to work out where analysis results are stored. The constructor picks a
 * scratch datasource: the first one in the workspace, or a new memory datasource when the
 * workspace has none. Only a memory datasource created this way is hidden from getDatasourceNames
 * and getDatasource(int). Lookups split a sign at '@', resolve the alias (scratch datasource
 * first, then the workspace) and ask that datasource's Datasets for the name. A lock-guarded list
 * lets callers reserve result signs and release them, and the setting's datasourceNames can
 * restrict which datasources are listed.
 */
package com.torrerio.services.providers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.DynamicSegmentManager;
import com.torrerio.services.components.commontypes.DataReturnMode;
import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 管理SpatialAnalystWorkspace的类
 *
 */
class SpatialAnalystWorkspaceManager {
    /**
     * Supplies the localized texts for every message key used in the exceptions and log lines
     * below.
     */
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.providers.SpatialAnalystProvider");

    /**
     * Given in the constructor and never replaced; the methods below read it through getWorkspace.
     */
    private IWorkspace workspace;

    /**
     * 保存已经存在的图层的key的列表，所有用到此列表的操作都要先lock，防止线程不安全的情况
     */
    private List<String> existDatasetList = new ArrayList<String>();

    /**
     * Guards existDatasetList; only addDatasetToExistList and removeDatasetFromExistList take it.
     */
    private ReentrantLock lock;

    /**
     * Can be null when creating the memory datasource fails, in which case only a warning is
     * logged.
     */
    private Datasource tmpDatasource;

    /**
     * True only when tmpDatasource is a memory datasource created here; that is the case in which
     * it is left out of listings and index lookups.
     */
    private boolean tmpDatasourceCreated = false;

    private UGCSpatialAnalystProviderSetting setting;

    /**
     *
     * @param workspace 工作空间。
     * @param setting 读取Provider的配置信息。
     */
    public SpatialAnalystWorkspaceManager(IWorkspace workspace, UGCSpatialAnalystProviderSetting setting) {
        super();
        this.workspace = workspace;
        this.setting = setting;
        // The lock and the workspace must be set before initTmpDatasource runs, because that
        // method reads getWorkspace.
        lock = new ReentrantLock();
        initTmpDatasource();
    }

    private void initTmpDatasource() {
        IWorkspace workspace = getWorkspace();
        IDatasources datasources = workspace.getDatasources();
        // When the workspace already has datasources, index 0 is reused as scratch space and the
        // flag stays false, so that datasource stays visible to callers.
        if (workspace.getDatasources().getCount() > 0) {
            logger.debug(resourceManager
                    .getMessage("SpatialAnalystWorkspaceManager.createTmpDatasource.useFirstDatasourceAsTmpDatasource"));
            tmpDatasource = workspace.getDatasources().get(0);
        } else {
            // With an empty workspace, a memory datasource is created instead and flagged so it
            // can be hidden.
            tmpDatasource = datasources.createMemoryDatasource();
            tmpDatasourceCreated = true;
            if (tmpDatasource == null) {
                logger.warn(resourceManager
                        .getMessage("SpatialAnalystWorkspaceManager.createTmpDatasource.createTmpDatasource.failed"));
            }
        }
    }

    public String getSceneXml(String sceneName) {
        return workspace.getUGOWorkspace().getScenes().getSceneXML(sceneName);
    }

    public String getWorkSpacePath() {
        // The server value of the connection info is what this class returns as the workspace
        // path.
        return this.workspace.getUGOWorkspace().getConnectionInfo().getServer();
    }

    /**
     * 返回工作空间中包含的所有数据源名称，因为在开放的数据源中可能存在用于应用的存储系统的数据源，用户不能看到也不能操作此类
     * 特殊的数据源，所以只有 "isDatasourceNameAllowed" 这个方法返回 true 的数据源会被放在返回列表中。
     * 
     * @return 工作空间包含的所有数据源名称。
     */
    public List<String> getDatasourceNames() {
        IDatasources dss = getWorkspace().getDatasources();
        // A null collection gives an empty immutable list rather than an exception.
        if (dss == null) {
            return Collections.emptyList();
        }

        List<String> datasourceNames = new ArrayList<String>();
        for (int i = 0; i < dss.getCount(); i++) {
            Datasource ds = dss.get(i);
            if (ds == null) {
                continue;
            }
            String datasourceName = ds.getAlias();
            // Datasources whose alias is null or only whitespace are never listed.
            if (datasourceName == null || datasourceName.trim().length() == 0) {
                continue;
            }
            // Only a self-created scratch datasource is skipped; a reused first datasource is
            // still listed.
            if (ds == tmpDatasource && tmpDatasourceCreated) {
                continue;
            }
            if (isDatasourceNameAllowed(datasourceName)) {
                datasourceNames.add(datasourceName);
            }
        }

        return datasourceNames;
    }

    /**
     * 判断指定的数据源名称是否允许，这里简单判断是由 datasourceNames 配置项中是否存在指定的名称来决定数据源的过滤
     */
    private boolean isDatasourceNameAllowed(String datasourceName) {
        UGCSpatialAnalystProviderSetting setting = getSetting();
        // ArrayUtils.isEmpty is true for both null and zero length, so an unset list means no
        // filtering.
        if (ArrayUtils.isEmpty(setting.datasourceNames)) {
            // 没有配置数据源的时候，打开所有的数据源
            return true;
        }
        // An exact, case-sensitive match: with datasourceNames = {"World"}, "World" is listed and
        // "world" is not.
        return ArrayUtils.contains(setting.datasourceNames, datasourceName);
    }

    /**
     * 返回随机的结果数据集名称
     */
    public String getAvailableDatasetSign(Datasource datasource) {
        String dsName = datasource.getAlias();
        String ds = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        // Eight characters drawn from the 62-character alphabet above make up the random part of
        // the name.
        String availableDsSign = RandomStringUtils.random(8, ds);
        // The datasource's Datasets is asked for a usable name based on "RS_" plus the random
        // part; for datasource "World" a result looks like "RS_a1B2c3D4@World".
        String dsName2 = datasource.getDatasets().getAvailableDatasetName("RS_" + availableDsSign);
        return dsName2 + datasetSeparator + dsName;
    }

    /**
     * 向已经存在的图层列表添加新图层，如果已经存在此图层，则抛出异常
     */
    public void addDatasetToExistList(String resultDataset) {
        // The lock is held across both the check and the add, so two threads cannot both pass the
        // check with the same sign.
        lock.lock();
        try {
            // A duplicate sign throws IllegalArgumentException and leaves the list unchanged.
            checkDatasetNotExist(resultDataset);
            existDatasetList.add(resultDataset);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Reads existDatasetList without locking, so callers must already hold lock.
     */
    private void checkDatasetNotExist(String resultDataset) {
        if (existDatasetList.contains(resultDataset)) {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    "SpatialAnalystWorkspaceManager.checkDatasetExistAndThrowException.targetDataset.exist",
                    resultDataset));
        }
    }

    public DatasetGrid getDatasetGrid(String gridDataset) {
        Dataset dataset = getDataset(gridDataset);
        DatasetGrid datasetGrid = null;
        // A missing dataset and a non-grid dataset both throw IllegalArgumentException, but with
        // different message keys.
        if (dataset == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    "SpatialAnalystWorkspaceManager.getDatasetVectorOrGrid.null", gridDataset));
        }
        if (dataset instanceof DatasetGrid) {
            datasetGrid = (DatasetGrid) dataset;
        } else {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    "UGCSpatialAnalystProvider.getDatasetGrid.datasetType.notGrid", gridDataset));
        }
        return datasetGrid;
    }

    public Dataset getDataset(String datasetSign) {
        if (datasetSign == null) {
            throw new InvalidDatasetSignExcpetion(
                    resourceManager.getMessage("SpatialAnalystWorkspaceManager.getDataset.datasetSign.null"));
        }

        // Leading and trailing whitespace is ignored before parsing.
        String trimed = datasetSign.trim();

        if (trimed.length() == 0) {
            throw new InvalidDatasetSignExcpetion(
                    resourceManager.getMessage("SpatialAnalystWorkspaceManager.getDataset.datasetSign.empty"));
        }

        // The first '@' splits the sign: "A@B@C" gives dataset "A" and datasource alias "B@C".
        int atPos = trimed.indexOf(datasetSeparator);

        // Rejects a sign with no '@' (-1), one starting with '@' (empty dataset name, as in
        // "@World"), or one ending with '@' (empty datasource name, as in "Roads@").
        if (atPos <= 0 || atPos == trimed.length() - 1) {
            throw new InvalidDatasetSignExcpetion(resourceManager
                    .getMessage("SpatialAnalystWorkspaceManager.getDataset.datasetSign.illegal", datasetSign));
        }

        String datasetName = trimed.substring(0, atPos);

        String datasourceName = trimed.substring(atPos + 1);

        // An unknown datasource throws InvalidDatasourceNameException; a missing dataset in a
        // known datasource is passed back as whatever Datasets.get returns.
        return getDatasetFromNames(datasourceName, datasetName);
    }

    // 对datasourceName进行合法性校验
    public Datasource getDatasource(String datasourceName) {
        if (UGCProviderTool.isEmptyString(datasourceName)) {
            throw new InvalidDatasourceNameException(
                    resourceManager.getMessage("SpatialAnalystWorkspaceManager.getDatasource.datasourceName.empty"));
        }

        // Existence is checked by findDatasourceByAlias, so this never returns null.
        return lookupDatasource(datasourceName);
    }

    // 假定datasourceName合法且不为null
    private Datasource lookupDatasource(String datasourceName) {
        return findDatasourceByAlias(datasourceName);
    }

    // 假定datasource name合法
    // 不对datasourceName进行合法性检查
    private Dataset getDatasetFromNames(String datasourceName, String datasetName) {
        Datasource datasource = lookupDatasource(datasourceName);
        return getDatasetFromDatasource(datasource, datasetName);
    }

    // 不对datasetName进行合法性校验
    // 假定datasource不为null且可用
    private Dataset getDatasetFromDatasource(Datasource datasource, String datasetName) {
        Datasets datasets = datasource.getDatasets();
        if (datasets == null) {
            throw new IllegalStateException(resourceManager.getMessage(
                    "SpatialAnalystWorkspaceManager.getDatasetNoNullCheck.getDatasets.returnNull"));
        }
        // A null result is turned into an exception by getDataset(String, String), getDatasetGrid
        // and getDatasetVector, but getDataset(String) returns it as is.
        return datasets.get(datasetName);
    }

    private Datasource findDatasourceByAlias(String datasourceName) {
        // The scratch datasource is matched by alias before the workspace is searched.
        if (tmpDatasource.getAlias().equals(datasourceName)) {
            return tmpDatasource;
        }

        IWorkspace workspace = getWorkspace();
        IDatasources datasources = workspace.getDatasources();
        Datasource datasource = datasources.get(datasourceName);

        // An unknown alias always throws InvalidDatasourceNameException rather than returning
        // null.
        if (datasource == null) {
            throw new InvalidDatasourceNameException(resourceManager.getMessage(
                    "SpatialAnalystWorkspaceManager.getDatasourceNoEmptyStringCheck.datasourceName.notExist",
                    datasourceName));
        }

        return datasource;
    }

    /**
     * 返回指定名称的数据集
     * 
     * @param datasourceName 数据源名称。
     * @param datasetName 数据集名称。
     * @return 指定名称的数据集对象。
     */
    public Dataset getDataset(String datasourceName, String datasetName) {

        // Null names get distinct exception types, so callers can tell a bad datasource from a bad
        // dataset.
        if (datasourceName == null) {
            throw new InvalidDatasourceNameException(resourceManager
                    .getMessage("SpatialAnalystWorkspaceManager.getDatasetByDatasourceNameAndDatasetName.datasourceName.null"));
        }

        if (datasetName == null) {
            throw new InvalidDatasetNameException(resourceManager
                    .getMessage("SpatialAnalystWorkspaceManager.getDatasetByDatasourceNameAndDatasetName.datasetName.null"));
        }

        // getDatasource rejects empty or unknown datasource names before the dataset is looked up.
        Dataset dataset = getDatasetFromDatasource(getDatasource(datasourceName), datasetName);

        if (dataset == null) {
            throw new InvalidDatasetNameException(resourceManager.getMessage(
                    "SpatialAnalystWorkspaceManager.getDatasetByDatasourceNameAndDatasetName.dataset.notExist",
                    datasetName));
        }
        return dataset;
    }

    /**
     * Separates the dataset name (left) from the datasource alias (right) in every sign;
     * isDatasetExist, deleteDataset and getAvailableDatasetName split on the literal "@" as well.
     */
    private static final char datasetSeparator = '@';

    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());

    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);

    /**
     * Instance field initializers run before the constructor body, so the logger is ready when
     * initTmpDatasource uses it.
     */
    LocLogger logger = loggerFactory.getLocLogger(this.getClass());

    public String getTmpDatasetSign() {
        // Generates a random result sign located in the scratch datasource.
        return getAvailableDatasetSign(tmpDatasource);
    }

    public void removeDatasetFromExistList(String mergeResultDataset) {
        lock.lock();
        try {
            // Removing a sign that was never added does nothing.
            existDatasetList.remove(mergeResultDataset);
        } finally {
            lock.unlock();
        }
    }

    public String getAvailableDatasetSign(DatasetVector dataset) {
        // The generated sign points into the same datasource as the given dataset.
        return getAvailableDatasetSign(dataset.getDatasource());
    }

    public DatasetVector getDatasetVector(String datasetSign) {
        Dataset dataset = getDataset(datasetSign);
        if (dataset == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    "SpatialAnalystWorkspaceManager.getDatasetVectorOrGrid.null", datasetSign));
        } else if (!(dataset instanceof DatasetVector)) {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    "SpatialAnalystWorkspaceManager.getDatasetVector.datasetType.notVector", datasetSign));
        }

        return (DatasetVector) dataset;
    }

    public boolean isDatasetExist(String datasetSign) {
        if (datasetSign == null) {
            return false;
        }
        if (datasetSign.indexOf(datasetSeparator) == -1) {
            return false;
        }

        // split drops trailing empty strings, so "Roads@" gives one part and returns false, and
        // "A@B@C" gives three parts and returns false.
        String[] pair = datasetSign.split("@");
        if (pair.length != 2) {
            return false;
        }

        IWorkspace workspace = getWorkspace();
        IDatasources datasources = workspace.getDatasources();
        String datasourceName = pair[1];
        String datasetName = pair[0];
        // Unlike getDataset(String), this looks only in the workspace's datasources and does not
        // check the scratch alias first.
        Datasource ds = datasources.get(datasourceName);
        return ds != null && ds.getDatasets().get(datasetName) != null;
    }

    public boolean deleteDataset(String datasetSign) {
        if (datasetSign == null) {
            return true; // null to delete is succession
        }
        // A sign with no '@', or one that does not split into exactly two parts, is also reported
        // as deleted without touching anything.
        if (datasetSign.indexOf(datasetSeparator) == -1) {
            return true;
        }

        String[] pair = datasetSign.split("@");
        if (pair.length != 2) {
            return true;
        }

        IWorkspace workspace = getWorkspace();
        IDatasources datasources = workspace.getDatasources();
        String datasourceName = pair[1];
        String datasetName = pair[0];
        Datasource ds = datasources.get(datasourceName);
        Dataset dataset = getDatasetFromDatasource(ds, datasetName);

        // 删除dataset时，先删对应的分段整饰
        if (dataset instanceof DatasetVector) {
            DynamicSegmentManager.removeDynamicSegmentInfos((DatasetVector) dataset);
        }

        // The result is whatever Datasets.delete reports for the name.
        return ds.getDatasets().delete(datasetName);
    }

    /**
     * 验证结果集的保存位置，结果集如果指定的已经存在，并且 deleteExistResultDataset 设置为 true， 则尝试删除此结果集。公共处理结果集保存位置的入口
     * 
     * @param sourceDataset 源数据集。
     * @param resultSetting 结果保存。
     * @return 数据保存的参数设置。
     */
    public DataReturnOption checkDataReturnOption(String sourceDataset, DataReturnOption resultSetting) {
        // Later steps only read from this local option; a null argument is replaced by a default
        // one.
        if (resultSetting == null) {
            resultSetting = new DataReturnOption();
        } else {
            resultSetting = new DataReturnOption(resultSetting);
        }

        DataReturnOption result = new DataReturnOption();
        // With no mode given, the result defaults to DATASET_ONLY.
        result.dataReturnMode = resultSetting.dataReturnMode == null ? DataReturnMode.DATASET_ONLY
                : resultSetting.dataReturnMode;

        // The alias keeps its leading '@': "Roads@World" gives "@World". sourceDataset must
        // contain '@', because substring(-1) would throw.
        String sourceDatasourceAlias = sourceDataset.substring(sourceDataset.lastIndexOf(datasetSeparator));

        String dataset = resultSetting.dataset == null ? null : resultSetting.dataset.trim();

        if (dataset == null || dataset.length() == 0) {
            // A blank target gets a generated name in the source datasource, for example
            // "RS_a1B2c3D4@World". It then passes through the checks below unchanged.
            dataset = getAvailableDatasetName(sourceDatasourceAlias.substring(1)) + sourceDatasourceAlias;
        }

        boolean deleteExistResultDataset = resultSetting.deleteExistResultDataset;

        // A bare name is placed in the source datasource: "Out" becomes "Out@World".
        if (dataset.indexOf(datasetSeparator) == -1) {
            // 只有数据集名称
            dataset += sourceDatasourceAlias;
        } else {
            // A target of "@Other" names only a datasource; a generated name is put in front of it
            // and deletion is turned off.
            if (dataset.startsWith("@")) {
                // 只有数据源名称
                dataset = getAvailableDatasetName(sourceDatasourceAlias) + dataset;

                // 既然是随机，肯定不存在，也就不需要删除
                deleteExistResultDataset = false;
            } else if (dataset.endsWith("@")) {
                // 补充数据源名称
                dataset += sourceDatasourceAlias.substring(1);
            }
        }

        result.dataset = dataset;
        result.deleteExistResultDataset = deleteExistResultDataset;
        // An existing target is deleted here, before the option is returned; the boolean result of
        // the delete is not used.
        if (deleteExistResultDataset) {
            deleteDataset(dataset);
        }

        return result;
    }

    /**
     * 返回数据源下一个可用的数据集名称。
     * 
     * @param datasourceAlias 数据源别名。
     * @return 数据集名称。
     */
    protected String getAvailableDatasetName(String datasourceAlias) {
        Datasource datasource = getDatasource(datasourceAlias);
        String dsSign = getAvailableDatasetSign(datasource);
        // Keeps only the dataset part of the sign: "RS_a1B2c3D4@World" gives "RS_a1B2c3D4".
        return dsSign.split("@")[0];
    }

    // 返回普通数据源，不包括用于临时数据的数据源
    public Datasource getDatasource(int index) {

        IWorkspace workspace = getWorkspace();
        IDatasources datasources = getWorkspace().getDatasources();
        int realIndex = 0;
        Datasource datasource = null;
        // When the scratch datasource was created here, indices skip it. With datasources [A, tmp,
        // B], index 1 gives B, and an out-of-range index gives null.
        if (tmpDatasourceCreated) {
            // The loop stops as soon as the requested datasource is found.
            for (int i = 0; i < datasources.getCount() && datasource == null; i++) {
                Datasource currentDatasource = datasources.get(i);
                if (currentDatasource == tmpDatasource) {
                    continue;
                }

                if (realIndex == index) {
                    datasource = currentDatasource;
                }
                realIndex++;
            }
        } else {
            datasource = workspace.getDatasources().get(index);
        }
        return datasource;
    }

    public Datasource getTmpDatasource() {
        return tmpDatasource;
    }

    public boolean deleteDataset(Dataset toDelete) {
        // 删除dataset时，先删对应的分段整饰
        if (toDelete instanceof DatasetVector) {
            DynamicSegmentManager.removeDynamicSegmentInfos((DatasetVector) toDelete);
        }

        // Deletes through the dataset's own datasource, by name.
        return toDelete.getDatasource().getDatasets().delete(toDelete.getName());
    }

    public DatasetVector createDatsetVector(String name, DatasetType datasetType) {
        // The name must contain '@'; the datasource alias after it is resolved, and may throw,
        // before the dataset name is checked.
        int datasetSpliterPos = name.indexOf(datasetSeparator);

        Datasource targetDatasource = getDatasource(name.substring(datasetSpliterPos + 1));

        // 数据集名称不能超过30个字符
        String datasetName = name.substring(0, datasetSpliterPos);
        // Names of up to 30 characters pass; a 31-character name throws IllegalArgumentException.
        if (datasetName.length() > 30) {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    "SpatialAnalystWorkspaceManager.createDatsetVector.datasetName.illegal", datasetName));
        }

        DatasetVectorInfo vectorInfo = new DatasetVectorInfo();
        vectorInfo.setName(datasetName);
        vectorInfo.setType(datasetType);

        // The new vector dataset is described only by its name and type.
        return targetDatasource.getDatasets().create(vectorInfo);
    }

    public DatasetVector createDatsetVectorFromTemplate(String name, DatasetVector templateDataset) {
        int datasetSpliterPos = name.indexOf(datasetSeparator);

        Datasource targetDatasource = getDatasource(name.substring(datasetSpliterPos + 1));

        // 数据集名称不能超过30个字符
        String datasetName = name.substring(0, datasetSpliterPos);
        if (datasetName.length() > 30) {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    "SpatialAnalystWorkspaceManager.createDatsetVectorFromTemplate.datasetName.illegal", datasetName));
        }

        // Equal to datasetName; the template supplies the structure of the new dataset.
        String targetName = name.substring(0, datasetSpliterPos);

        return targetDatasource.getDatasets().createFromTemplate(targetName, templateDataset);
    }

    /**
     * Used by isDatasourceNameAllowed instead of reading the field directly.
     */
    protected UGCSpatialAnalystProviderSetting getSetting() {
        return setting;
    }

    protected IWorkspace getWorkspace() {
        return this.workspace;
    }

}
