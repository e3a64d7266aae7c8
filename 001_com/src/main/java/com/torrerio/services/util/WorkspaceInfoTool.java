/*
 * Lists what a workspace described by a connection string holds: datasource aliases, names of
 * datasets of one type inside a datasource, field names or captions of a dataset or of its child
 * dataset, map names, and whether any scene exists. The public methods share one sequence: parse
 * the connection string, record whether WorkspaceContainer already had an entry under the info's
 * hashCode, fetch the workspace through WorkspaceContainer.get with a new lock object, walk it
 * with the private helpers, then pass the recorded flag to releaseWorkspace. The helpers resolve a
 * datasource by alias and then a dataset by name, giving empty lists or null instead of throwing
 * when something is absent.
 */
package com.torrerio.services.util;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.Datasources;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.Maps;
import com.torrerio.data.Workspace;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.providers.WorkspaceContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 获取UGC目录信息工具类
 */
public class WorkspaceInfoTool {

    /**
     * 获取UGC所有的数据源
     *
     * @param connectionString
     */
    public static List<String> getDatasourceNames(String connectionString) {
        // The connection string is parsed first because both the container key and the get call
        // are derived from the parsed info.
        WorkspaceConnectionInfo workspaceConnectionInfo = WorkspaceConnectionInfo.parse(connectionString);
        boolean isContain;
        // The membership check runs before get, so the flag reflects the container's state prior
        // to this call; releaseWorkspace relies on that flag.
        isContain = WorkspaceContainer.contains(String.valueOf(workspaceConnectionInfo.hashCode()));
        // A new lock object per call, handed to both get and remove so the two calls in this
        // method use the same one.
        final Object lock = new Object();
        Workspace workspace = WorkspaceContainer.get(workspaceConnectionInfo, lock);

        List<String> datasourceNames = new ArrayList<String>();
        // A null workspace yields an empty datasource list, so the result is simply empty.
        List<Datasource> sourceList = getDatasourceList(workspace);
        for (Datasource datasource : sourceList) {
            // Aliases are collected in the order the datasources are indexed in the workspace.
            datasourceNames.add(datasource.getAlias());
        }

        releaseWorkspace(workspace, isContain, lock);
        return datasourceNames;
    }

    /**
     * 获取某个数据源下的所有网络数据集的名称
     *
     * @param connectionString
     * @param datasourceAlias
     */
    public static List<String> getNetworkDatasetNames(String connectionString, String datasourceAlias) {
        WorkspaceConnectionInfo workspaceConnectionInfo = WorkspaceConnectionInfo.parse(connectionString);
        boolean isContain;
        isContain = WorkspaceContainer.contains(String.valueOf(workspaceConnectionInfo.hashCode()));
        final Object lock = new Object();
        Workspace workspace = WorkspaceContainer.get(workspaceConnectionInfo, lock);

        List<String> networkDatasetNames = new ArrayList<String>();
        // The helper returns an empty list for a null or empty alias or one that matches no
        // datasource, so the loop then adds nothing.
        List<Dataset> datasetList = getDatasetsByDatasource(workspace, datasourceAlias);
        for (Dataset dataset : datasetList) {
            // Only datasets whose type equals DatasetType.NETWORK are named; all other types are
            // skipped.
            if (DatasetType.NETWORK.equals(dataset.getType())) {
                networkDatasetNames.add(dataset.getName());
            }
        }

        releaseWorkspace(workspace, isContain, lock);
        return networkDatasetNames;
    }

    /**
     * 获取某个数据源下的所有点数据集的名称
     *
     * @param connectionString
     * @param datasourceAlias
     */
    public static List<String> getPointDatasetNames(String connectionString, String datasourceAlias) {
        WorkspaceConnectionInfo workspaceConnectionInfo = WorkspaceConnectionInfo.parse(connectionString);
        boolean isContain;
        isContain = WorkspaceContainer.contains(String.valueOf(workspaceConnectionInfo.hashCode()));
        final Object lock = new Object();
        Workspace workspace = WorkspaceContainer.get(workspaceConnectionInfo, lock);

        List<String> pointDatasetNames = new ArrayList<String>();
        List<Dataset> datasetList = getDatasetsByDatasource(workspace, datasourceAlias);
        for (Dataset dataset : datasetList) {
            // Same walk as the network listing but filtered on DatasetType.POINT.
            if (DatasetType.POINT.equals(dataset.getType())) {
                pointDatasetNames.add(dataset.getName());
            }
        }
        releaseWorkspace(workspace, isContain, lock);
        return pointDatasetNames;
    }

    /**
     * Reports whether the workspace holds at least one scene, using the same acquire and release
     * sequence as the listing methods.
     */
    public static boolean checkWorkspaceContainsScene(String connectionString) {
        WorkspaceConnectionInfo workspaceConnectionInfo = WorkspaceConnectionInfo.parse(connectionString);
        boolean isContain;
        isContain = WorkspaceContainer.contains(String.valueOf(workspaceConnectionInfo.hashCode()));
        final Object lock = new Object();
        Workspace workspace = WorkspaceContainer.get(workspaceConnectionInfo, lock);

        boolean containsScene = false;
        // A null workspace returns false straight away, without calling releaseWorkspace.
        if (workspace == null) {
            return false;
        }
        containsScene = workspace.getScenes().getCount() > 0 ? true : false;

        releaseWorkspace(workspace, isContain, lock);
        return containsScene;
    }

    /**
     * 获取某个数据源下的所有线数据集的名称
     *
     * @param connectionString
     * @param datasourceAlias
     */
    public static List<String> getLineDatasetNames(String connectionString, String datasourceAlias) {
        WorkspaceConnectionInfo workspaceConnectionInfo = WorkspaceConnectionInfo.parse(connectionString);
        boolean isContain;
        isContain = WorkspaceContainer.contains(String.valueOf(workspaceConnectionInfo.hashCode()));
        final Object lock = new Object();
        Workspace workspace = WorkspaceContainer.get(workspaceConnectionInfo, lock);

        List<String> lineDatasetNames = new ArrayList<String>();
        List<Dataset> datasetList = getDatasetsByDatasource(workspace, datasourceAlias);
        for (Dataset dataset : datasetList) {
            // Same walk as the network listing but filtered on DatasetType.LINE.
            if (DatasetType.LINE.equals(dataset.getType())) {
                lineDatasetNames.add(dataset.getName());
            }
        }

        releaseWorkspace(workspace, isContain, lock);
        return lineDatasetNames;
    }

    /**
     * 获取某个数据源下的某个数据集下的所有字段名称
     *
     * @param connectionString
     * @param datasourceAlias
     * @param datasetName
     */
    public static List<String> getFieldInfoNames(String connectionString, String datasourceAlias, String datasetName) {
        WorkspaceConnectionInfo workspaceConnectionInfo = WorkspaceConnectionInfo.parse(connectionString);
        boolean isContain;
        isContain = WorkspaceContainer.contains(String.valueOf(workspaceConnectionInfo.hashCode()));
        final Object lock = new Object();
        Workspace workspace = WorkspaceContainer.get(workspaceConnectionInfo, lock);

        List<String> fieldInfoNames = new ArrayList<String>();
        // Field infos come from the named dataset only when it is a DatasetVector; otherwise the
        // list is empty.
        List<FieldInfo> fieldInfoList = getFieldInfoList(workspace, datasourceAlias, datasetName);
        for (FieldInfo fieldInfo : fieldInfoList) {
            fieldInfoNames.add(fieldInfo.getName());
        }

        releaseWorkspace(workspace, isContain, lock);
        return fieldInfoNames;
    }

    /**
     * 获取指定网络数据集的子数据集的字段名称
     *
     * @param connectionString
     * @param datasourceAlias
     * @param datasetName
     */
    public static List<String> getChildFieldNames(String connectionString, String datasourceAlias, String datasetName) {
        WorkspaceConnectionInfo workspaceConnectionInfo = WorkspaceConnectionInfo.parse(connectionString);
        boolean isContain;
        isContain = WorkspaceContainer.contains(String.valueOf(workspaceConnectionInfo.hashCode()));
        final Object lock = new Object();
        Workspace workspace = WorkspaceContainer.get(workspaceConnectionInfo, lock);

        List<String> childFieldNames = new ArrayList<String>();
        // The dataset is looked up first so that child fields are read only for network datasets;
        // getChildFieldInfos repeats the lookup internally.
        Dataset dataset = findDataset(workspace, datasourceAlias, datasetName);
        if (dataset != null && DatasetType.NETWORK.equals(dataset.getType())) {
            // The child dataset's fields are read through the vector path, so a network dataset
            // that is not a DatasetVector still gives an empty list.
            List<FieldInfo> fieldInfoList = getChildFieldInfos(workspace, datasourceAlias, datasetName);
            for (FieldInfo fieldInfo : fieldInfoList) {
                childFieldNames.add(fieldInfo.getName());
            }
        }

        releaseWorkspace(workspace, isContain, lock);
        return childFieldNames;
    }

    /**
     * 获取某个数据源下的某个数据集下的所有字段别名
     *
     * @param connectionString
     * @param datasourceAlias
     * @param datasetName
     */
    public static List<String> getFieldInfoCaptions(String connectionString, String datasourceAlias,
                                                    String datasetName) {
        WorkspaceConnectionInfo workspaceConnectionInfo = WorkspaceConnectionInfo.parse(connectionString);
        boolean isContain;
        isContain = WorkspaceContainer.contains(String.valueOf(workspaceConnectionInfo.hashCode()));
        final Object lock = new Object();
        Workspace workspace = WorkspaceContainer.get(workspaceConnectionInfo, lock);

        List<String> fieldInfoCaptions = new ArrayList<String>();
        List<FieldInfo> fieldInfoList = getFieldInfoList(workspace, datasourceAlias, datasetName);
        for (FieldInfo fieldInfo : fieldInfoList) {
            // Captions are taken in the same order and from the same field list as
            // getFieldInfoNames, so the two results line up index by index.
            fieldInfoCaptions.add(fieldInfo.getCaption());
        }

        releaseWorkspace(workspace, isContain, lock);
        return fieldInfoCaptions;
    }

    /**
     * 获取UGC所有的地图名称
     *
     * @param connectionString
     */
    public static List<String> getMapNames(String connectionString) {
        WorkspaceConnectionInfo workspaceConnectionInfo = WorkspaceConnectionInfo.parse(connectionString);
        boolean isContain;
        isContain = WorkspaceContainer.contains(String.valueOf(workspaceConnectionInfo.hashCode()));
        final Object lock = new Object();
        Workspace workspace = WorkspaceContainer.get(workspaceConnectionInfo, lock);

        List<String> mapNames = new ArrayList<String>();
        // A null workspace gives an empty list and returns before releaseWorkspace is called.
        if (workspace == null) {
            return new ArrayList<String>();
        }
        Maps m = workspace.getMaps();
        if (m != null) {
            for (int i = 0; i < m.getCount(); i++) {
                // Each map entry's toString is used as its name.
                mapNames.add(m.get(i).toString());
            }
        }

        releaseWorkspace(workspace, isContain, lock);
        return mapNames;
    }

    /**
     * 根据缓存释放Workspace
     *
     * @param workspace
     * @param isContain
     * @param lock
     */
    private static void releaseWorkspace(Workspace workspace, boolean isContain, Object lock) {
        // The entry is removed only when it was absent before the caller's get; a workspace that
        // was already in the container before the call stays there.
        if (!isContain) {
            WorkspaceContainer.remove(workspace, lock);
        }
    }

    /**
     * 获取UGC的所有数据源对象
     *
     * @param workspace
     */
    private static List<Datasource> getDatasourceList(Workspace workspace) {
        List<Datasource> datasourceList = new ArrayList<Datasource>();
        // Null workspace gives an empty list, which lets every caller skip its own null check.
        if (workspace == null) {
            return new ArrayList<Datasource>();
        }
        Datasources sources = workspace.getDatasources();
        if (sources != null && sources.getCount() > 0) {
            for (int i = 0; i < sources.getCount(); i++) {
                datasourceList.add(sources.get(i));
            }
        }
        return datasourceList;
    }

    /**
     * 获取某个数据源下所有数据集的对象
     *
     * @param workspace
     * @param datasourceAlias
     */
    private static List<Dataset> getDatasetsByDatasource(Workspace workspace, String datasourceAlias) {
        List<Dataset> datasetList = new ArrayList<Dataset>();
        // A null or empty alias short-circuits before the workspace is touched.
        if (datasourceAlias == null || "".equals(datasourceAlias)) {
            return datasetList;
        }

        List<Datasource> sourceList = getDatasourceList(workspace);
        Datasource source = null;
        for (Datasource datasource : sourceList) {
            // Alias comparison is exact and case-sensitive, and the first matching datasource
            // wins.
            if (datasourceAlias.equals(datasource.getAlias())) {
                source = datasource;
                break;
            }
        }

        if (source != null) {
            Datasets datasets = source.getDatasets();
            if (datasets != null) {
                // Datasets are copied by index into a plain list so callers can iterate and filter
                // them by type.
                for (int i = 0; i < datasets.getCount(); i++) {
                    datasetList.add(datasets.get(i));
                }
            }
        }
        return datasetList;
    }

    private static List<FieldInfo> getFieldInfoList(Workspace workspace, String datasourceAlias, String datasetName) {
        // Reads the dataset's own fields by delegating with isChild false.
        return getFieldInfoList(workspace, datasourceAlias, datasetName, false);
    }

    private static List<FieldInfo> getChildFieldInfos(Workspace workspace, String datasourceAlias, String datasetName) {
        // Reads the child dataset's fields by delegating with isChild true.
        return getFieldInfoList(workspace, datasourceAlias, datasetName, true);
    }

    /**
     * 获取某个数据集的字段信息
     *
     * @param workspace
     * @param datasourceAlias
     * @param datasetName
     * @param isChild 为true时获取子数据集的字段信息
     */
    private static List<FieldInfo> getFieldInfoList(Workspace workspace, String datasourceAlias, String datasetName,
                                                    boolean isChild) {
        List<FieldInfo> fieldInfoList = new ArrayList<FieldInfo>();
        // Both the alias and the dataset name must be non-empty, otherwise no lookup is attempted.
        if (datasourceAlias == null || "".equals(datasourceAlias) || datasetName == null || "".equals(datasetName)) {
            return fieldInfoList;
        }

        Dataset dataset = findDataset(workspace, datasourceAlias, datasetName);

        // instanceof is false for null, so a missing dataset and a non-vector dataset both give an
        // empty list.
        if (dataset instanceof DatasetVector) {
            DatasetVector datasetVector = (DatasetVector) dataset;
            if (isChild) {
                // The child dataset is passed on as returned; getVectorFieldInfos turns a null
                // child into an empty list.
                fieldInfoList = getVectorFieldInfos(datasetVector.getChildDataset());
            } else {
                fieldInfoList = getVectorFieldInfos(datasetVector);
            }
        }
        return fieldInfoList;
    }

    /**
     * 按名称查找指定数据源下的数据集，找不到返回null
     */
    private static Dataset findDataset(Workspace workspace, String datasourceAlias, String datasetName) {
        List<Dataset> datasetList = getDatasetsByDatasource(workspace, datasourceAlias);
        Dataset dataset = null;
        for (Dataset datasetTemp : datasetList) {
            // Name comparison is exact and case-sensitive, and the first dataset with that name is
            // returned.
            if (datasetName.equals(datasetTemp.getName())) {
                dataset = datasetTemp;
                break;
            }
        }
        return dataset;
    }

    /**
     * 获取矢量数据集的所有字段信息
     */
    private static List<FieldInfo> getVectorFieldInfos(DatasetVector datasetVector) {
        List<FieldInfo> result = new ArrayList<FieldInfo>();
        // Null input gives an empty list rather than an exception.
        if (datasetVector == null) {
            return result;
        }
        FieldInfos fieldInfos = datasetVector.getFieldInfos();
        if (fieldInfos != null) {
            for (int i = 0; i < fieldInfos.getCount(); i++) {
                // Field infos are copied by index, keeping the dataset's field order.
                result.add(fieldInfos.get(i));
            }
        }
        return result;
    }

    /**
     * 获取指定数据源下的表格数据集名称
     *
     * @param connectionString
     * @param datasourceAlias
     */
    public static Collection<? extends String> getTabularDatasetNames(String connectionString,
                                                                      String datasourceAlias) {
        // Same acquire, filter and release sequence as the other listings, with the result list
        // created before the workspace is fetched.
        List<String> names = new ArrayList<String>();
        WorkspaceConnectionInfo workspaceConnectionInfo = WorkspaceConnectionInfo.parse(connectionString);
        boolean isContain;
        isContain = WorkspaceContainer.contains(String.valueOf(workspaceConnectionInfo.hashCode()));
        final Object lock = new Object();
        Workspace workspace = WorkspaceContainer.get(workspaceConnectionInfo, lock);
        List<Dataset> datasetList = getDatasetsByDatasource(workspace, datasourceAlias);
        for (Dataset dataset : datasetList) {
            // Only datasets whose type equals DatasetType.TABULAR are named.
            if (DatasetType.TABULAR.equals(dataset.getType())) {
                names.add(dataset.getName());
            }
        }
        releaseWorkspace(workspace, isContain, lock);
        return names;
    }
}
