/*
 * Answers questions about a workspace given as a connection string: datasource aliases, dataset
 * names filtered by type, field names and captions, map names, and whether scenes exist. Most
 * query methods follow the same order: acquireWorkspace parses the string and obtains the
 * workspace from WorkspaceContainer under a fresh handler object, the private list helpers walk
 * datasources, datasets and field infos, and releaseWorkspace hands the same workspace and handler
 * back to the container. Queries keyed by a data-store connection string are delegated to an
 * HBase-backed getter. getValidateResult combines license flags with a single walk over all
 * datasets, in which several DatasetVisitor callbacks each fill part of the capability result.
 */
package com.torrerio.server.worker;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.Datasources;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.Maps;
import com.torrerio.data.Workspace;
import com.torrerio.server.api.WorkspaceInfoGetter;
import com.torrerio.server.master.GeoToolsDataStoreInfoGetter;
import com.torrerio.server.master.HBaseDataStoreInfoGetter;
import com.torrerio.server.common.LicenseTypesStruct;
import com.torrerio.services.components.commontypes.NetworkAnalyst3DPublishCapability;
import com.torrerio.services.components.commontypes.TADefaultPublishCapability;
import com.torrerio.services.components.commontypes.TrafficTransferAnalystResult;
import com.torrerio.services.components.commontypes.ValidateInfo;
import com.torrerio.services.components.commontypes.ValidateResult;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.providers.WorkspaceContainer;
import com.torrerio.services.util.WorkspaceSaveTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * The only field is the data-store delegate. Each workspace-string query obtains and gives back
 * its own workspace use within the call, so no workspace is held between calls.
 */
public class WorkspaceInfoTool implements WorkspaceInfoGetter {

    /**
     * Answers the connection-info forms of the datasource-name and dataset-name queries. One
     * instance is created per tool and reused.
     */
    private GeoToolsDataStoreInfoGetter dataStoreInfoGetter = new HBaseDataStoreInfoGetter();

    /**
     * Walks datasources in index order and, within each, datasets in index order, offering each
     * dataset to every visitor still in the list. A visitor that returns true is finished and is
     * dropped, so later datasets are not offered to it. Once no visitor remains, the walk stops
     * early. Null datasources are skipped. Example: with three visitors, if one returns true on
     * the second dataset, the third dataset is offered to only two.
     */
    private void visitDatasets(Workspace workspace, DatasetVisitor... visitors) {
        // The list is copied into an ArrayList because the fixed-size list from Arrays.asList does
        // not support the iterator.remove call below.
        List<DatasetVisitor> visitorList = new ArrayList<>(Arrays.asList(visitors));
        Datasources datasources = workspace.getDatasources();
        int datasourceCount = datasources.getCount();
        for (int i = 0; i < datasourceCount; i++) {
            Datasource datasource = datasources.get(i);
            if (datasource == null) {
                continue;
            }
            Datasets datasets = datasource.getDatasets();
            int datasetCount = datasets.getCount();
            for (int j = 0; j < datasetCount; j++) {
                Dataset dataset = datasets.get(j);
                // Removing through the iterator, rather than through the list inside a for-each,
                // keeps the loop from throwing ConcurrentModificationException.
                Iterator<DatasetVisitor> iterator = visitorList.iterator();
                while (iterator.hasNext()) {
                    DatasetVisitor datasetVisitor = iterator.next();
                    boolean result = datasetVisitor.visit(dataset);
                    if (result) {
                        iterator.remove();
                    }
                }
                // This is checked once per dataset, after every remaining visitor has seen it, so
                // a dataset is never offered to only part of the list.
                if (visitorList.isEmpty()) {
                    return;
                }
            }
        }
    }

    /**
     * Returns true only when the string resolves to a workspace, and then calls
     * WorkspaceContainer.remove with the workspace and handler from acquireWorkspace. Returns
     * false when no workspace is found or when acquiring it throws IllegalArgumentException.
     */
    boolean removeWorkspace(String workspaceString) {
        try {
            Pair<Workspace, Object> handlerPair = acquireWorkspace(workspaceString);
            Workspace workspace = handlerPair.getLeft();
            Object handler = handlerPair.getRight();
            if (workspace != null) {
                if (workspace != null) {
                    WorkspaceContainer.remove(workspace, handler);
                }
                return true;
            }
            if (workspace != null) {
                WorkspaceContainer.remove(workspace, handler);
            }
            return false;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Returns the workspace paired with the handler used to obtain it. Callers treat a null
     * workspace as none found, and they pass both values back to releaseWorkspace once they are
     * done.
     */
    private Pair<Workspace, Object> acquireWorkspace(String workspaceString) {
        WorkspaceConnectionInfo workspaceConnectionInfo = WorkspaceConnectionInfo.parse(workspaceString);
        // 用一个新对象标识本次对工作空间的使用，释放时凭它移除
        Object handler = new Object();
        Workspace workspace = WorkspaceContainer.get(workspaceConnectionInfo, handler);
        return new ImmutablePair<>(workspace, handler);
    }

    /**
     * The handler must be the same object that acquireWorkspace created, since the container
     * received the workspace under that handler.
     */
    private void releaseWorkspace(Workspace workspace, Object handler) {
        WorkspaceContainer.remove(workspace, handler);
    }

    /**
     * A null workspace, null Datasources or zero count gives an empty list. Otherwise the entries
     * are copied in index order, exactly as Datasources.get returns them.
     */
    private List<Datasource> listDatasources(Workspace workspace) {
        List<Datasource> datasources = new ArrayList<>();
        if (workspace == null) {
            return new ArrayList<>();
        }
        Datasources ss = workspace.getDatasources();
        if (ss != null && ss.getCount() > 0) {
            for (int index = 0; index < ss.getCount(); index++) {
                Datasource datasource = ss.get(index);
                datasources.add(datasource);
            }
        }
        return datasources;
    }

    /**
     * Uses the first datasource whose alias equals the given alias exactly (case-sensitive
     * String.equals). If two datasources share an alias, only the first is searched. A null or
     * empty alias, an unknown alias, or null Datasets all give an empty list.
     */
    private List<Dataset> listDatasets(Workspace workspace, String datasourceAlias) {
        List<Dataset> datasets = new ArrayList<>();
        if (StringUtils.isEmpty(datasourceAlias)) {
            return datasets;
        }
        List<Datasource> datasources = listDatasources(workspace);
        Datasource datasource = null;
        for (Datasource ds : datasources) {
            // equals is called on the argument, so a datasource whose alias is null simply does
            // not match.
            if (datasourceAlias.equals(ds.getAlias())) {
                datasource = ds;
                break;
            }
        }
        if (datasource != null) {
            Datasets ds = datasource.getDatasets();
            if (ds != null) {
                for (int i = 0; i < ds.getCount(); i++) {
                    Dataset dataset = ds.get(i);
                    datasets.add(dataset);
                }
            }
        }
        return datasets;
    }

    private List<FieldInfo> listFieldInfos(Workspace workspace, String datasourceAlias, String datasetName) {
        return collectFieldInfos(workspace, datasourceAlias, datasetName, false);
    }

    private List<FieldInfo> listChildFieldInfos(Workspace workspace, String datasourceAlias, String datasetName) {
        return collectFieldInfos(workspace, datasourceAlias, datasetName, true);
    }

    /**
     * Finds the named dataset and, only if it is a vector dataset, lists the fields of the dataset
     * itself or, when child is true, of its child dataset. An empty alias or name, a missing
     * dataset, a non-vector dataset, or a null child dataset each yield an empty list.
     */
    private List<FieldInfo> collectFieldInfos(Workspace workspace, String datasourceAlias, String datasetName, boolean child) {
        List<FieldInfo> fieldInfos = new ArrayList<>();
        if (StringUtils.isEmpty(datasourceAlias) || StringUtils.isEmpty(datasetName)) {
            return fieldInfos;
        }
        Dataset dataset = findDataset(workspace, datasourceAlias, datasetName);
        if (dataset instanceof DatasetVector) {
            DatasetVector datasetVector = (DatasetVector) dataset;
            if (child) {
                fieldInfos = listVectorFieldInfos(datasetVector.getChildDataset());
            } else {
                fieldInfos = listVectorFieldInfos(datasetVector);
            }
        }
        return fieldInfos;
    }

    /**
     * Returns the first dataset whose name equals datasetName exactly, or null when none matches.
     * equals is called on datasetName, so it must be non-null whenever the datasource has
     * datasets.
     */
    private Dataset findDataset(Workspace workspace, String datasourceAlias, String datasetName) {
        List<Dataset> datasets = listDatasets(workspace, datasourceAlias);
        Dataset dataset = null;
        for (Dataset ds : datasets) {
            if (datasetName.equals(ds.getName())) {
                dataset = ds;
                break;
            }
        }
        return dataset;
    }

    /**
     * Copies field infos in index order. A null vector dataset or null FieldInfos gives an empty
     * list.
     */
    private List<FieldInfo> listVectorFieldInfos(DatasetVector datasetVector) {
        List<FieldInfo> fieldInfos = new ArrayList<>();
        if (datasetVector == null) {
            return fieldInfos;
        }
        FieldInfos fis = datasetVector.getFieldInfos();
        if (fis != null) {
            for (int i = 0; i < fis.getCount(); i++) {
                FieldInfo fieldInfo = fis.get(i);
                fieldInfos.add(fieldInfo);
            }

        }
        return fieldInfos;
    }

    /**
     * Datasource aliases are returned in datasource order. A null workspace gives an empty list
     * through listDatasources, and the workspace is released after the loop.
     */
    @Override
    public List<String> getDatasourceNames(String workspaceString) {
        Pair<Workspace, Object> handlerPair = acquireWorkspace(workspaceString);
        Workspace workspace = handlerPair.getLeft();
        Object handler = handlerPair.getRight();
        List<String> names = new ArrayList<>();
        for (Datasource ds : listDatasources(workspace)) {
            names.add(ds.getAlias());
        }
        releaseWorkspace(workspace, handler);
        return names;
    }

    /**
     * The finally block hands the workspace back on both the normal return and an exception from a
     * dataset call.
     */
    @Override
    public Collection<? extends String> getTabularDatasetNames(String workspaceString, String datasourceAlias) {
        Pair<Workspace, Object> handlerPair = acquireWorkspace(workspaceString);
        Workspace workspace = handlerPair.getLeft();
        Object handler = handlerPair.getRight();
        List<String> names = new ArrayList<>();
        try {
            for (Dataset ds : listDatasets(workspace, datasourceAlias)) {
                // The constant is the receiver of equals, so a dataset with a null type is not
                // matched and does not throw.
                if (DatasetType.TABULAR.equals(ds.getType())) {
                    names.add(ds.getName());
                }
            }
            return names;
        } finally {
            releaseWorkspace(workspace, handler);
        }
    }

    /**
     * Names of datasets typed NETWORK are returned in dataset order from the first datasource with
     * the given alias.
     */
    @Override
    public List<String> getNetworkDatasetNames(String workspaceString, String datasourceAlias) {
        Pair<Workspace, Object> handlerPair = acquireWorkspace(workspaceString);
        Workspace workspace = handlerPair.getLeft();
        Object handler = handlerPair.getRight();
        List<String> names = new ArrayList<>();
        for (Dataset ds : listDatasets(workspace, datasourceAlias)) {
            if (DatasetType.NETWORK.equals(ds.getType())) {
                names.add(ds.getName());
            }
        }
        releaseWorkspace(workspace, handler);
        return names;
    }

    /**
     * NETWORK3D datasets are kept and every other type is skipped. This is a separate type from
     * NETWORK, so the two lists do not overlap.
     */
    @Override
    public List<String> getNetwork3DDatasetNames(String workspaceString, String datasourceAlias) {
        Pair<Workspace, Object> handlerPair = acquireWorkspace(workspaceString);
        Workspace workspace = handlerPair.getLeft();
        Object handler = handlerPair.getRight();
        List<String> names = new ArrayList<>();
        for (Dataset ds : listDatasets(workspace, datasourceAlias)) {
            if (!DatasetType.NETWORK3D.equals(ds.getType())) {
                continue;
            }
            names.add(ds.getName());
        }
        releaseWorkspace(workspace, handler);
        return names;
    }

    /**
     * Only datasets typed POINT are listed, in dataset order.
     */
    @Override
    public List<String> getPointDatasetNames(String workspaceString, String datasourceAlias) {
        Pair<Workspace, Object> handlerPair = acquireWorkspace(workspaceString);
        Workspace workspace = handlerPair.getLeft();
        Object handler = handlerPair.getRight();
        List<String> names = new ArrayList<>();
        for (Dataset ds : listDatasets(workspace, datasourceAlias)) {
            if (DatasetType.POINT.equals(ds.getType())) {
                names.add(ds.getName());
            }
        }
        releaseWorkspace(workspace, handler);
        return names;
    }

    /**
     * The filter is by Java class rather than DatasetType, so any dataset object that is a
     * DatasetVector is listed, whatever its type value.
     */
    @Override
    public List<String> getVectorDatasetNames(String workspaceString, String datasourceAlias) {
        Pair<Workspace, Object> handlerPair = acquireWorkspace(workspaceString);
        Workspace workspace = handlerPair.getLeft();
        Object handler = handlerPair.getRight();
        List<String> names = new ArrayList<>();
        for (Dataset ds : listDatasets(workspace, datasourceAlias)) {
            if (ds instanceof DatasetVector) {
                names.add(ds.getName());
            }
        }
        releaseWorkspace(workspace, handler);
        return names;
    }

    /**
     * Only datasets typed LINE are listed, in dataset order.
     */
    @Override
    public List<String> getLineDatasetNames(String workspaceString, String datasourceAlias) {
        Pair<Workspace, Object> handlerPair = acquireWorkspace(workspaceString);
        Workspace workspace = handlerPair.getLeft();
        Object handler = handlerPair.getRight();
        List<String> names = new ArrayList<>();
        for (Dataset ds : listDatasets(workspace, datasourceAlias)) {
            if (DatasetType.LINE.equals(ds.getType())) {
                names.add(ds.getName());
            }
        }
        releaseWorkspace(workspace, handler);
        return names;
    }

    /**
     * dataFullName is matched exactly against Dataset.getName. The result holds the top-level
     * field names of a vector dataset, and an empty list for any other kind of dataset.
     */
    @Override
    public List<String> getFieldInfoNames(String workspaceString, String datasourceAlias, String dataFullName) {
        Pair<Workspace, Object> handlerPair = acquireWorkspace(workspaceString);
        Workspace workspace = handlerPair.getLeft();
        Object handler = handlerPair.getRight();
        List<String> names = new ArrayList<>();
        List<FieldInfo> fieldInfos = listFieldInfos(workspace, datasourceAlias, dataFullName);
        for (FieldInfo fieldInfo : fieldInfos) {
            names.add(fieldInfo.getName());
        }
        releaseWorkspace(workspace, handler);
        return names;
    }

    /**
     * Keeps only fields whose type is CHAR, TEXT or WTEXT, in field order. Fields of any other
     * type are left out.
     */
    @Override
    public List<String> getTextFieldInfoNames(String workspaceString, String datasourceAlias, String dataFullName) {
        Pair<Workspace, Object> handlerPair = acquireWorkspace(workspaceString);
        Workspace workspace = handlerPair.getLeft();
        Object handler = handlerPair.getRight();
        List<String> names = new ArrayList<>();
        for (FieldInfo fieldInfo : listFieldInfos(workspace, datasourceAlias, dataFullName)) {
            FieldType type = fieldInfo.getType();
            if (FieldType.CHAR.equals(type) || FieldType.TEXT.equals(type) || FieldType.WTEXT.equals(type)) {
                names.add(fieldInfo.getName());
            }
        }
        releaseWorkspace(workspace, handler);
        return names;
    }

    /**
     * The data-store forms (a GeoTools data store given by its connection info) are answered by
     * the HBase data-store getter, the one {@link com.torrerio.server.master.GeoToolsDataStoreInfoGetter}.
     */
    @Override
    public List<String> getDatasourceInfoNames(String connectionInfo) {
        return dataStoreInfoGetter.getDatasourceInfoNames(connectionInfo);
    }

    /**
     * The delegate answers this query for the named datasource within the data store's connection
     * info.
     */
    @Override
    public List<String> getDatasetNames(String connectionInfo, String datasourceName) {
        return dataStoreInfoGetter.getDatasetNames(connectionInfo, datasourceName);
    }

    /**
     * Captions come in the same field order as getFieldInfoNames gives names for the same
     * arguments, so the two lists line up index by index.
     */
    @Override
    public List<String> getFieldInfoCaptions(String workspaceString, String datasourceAlias, String dataFullName) {
        Pair<Workspace, Object> handlerPair = acquireWorkspace(workspaceString);
        Workspace workspace = handlerPair.getLeft();
        Object handler = handlerPair.getRight();
        List<String> names = new ArrayList<>();
        List<FieldInfo> fieldInfos = listFieldInfos(workspace, datasourceAlias, dataFullName);
        for (FieldInfo fieldInfo : fieldInfos) {
            names.add(fieldInfo.getCaption());
        }
        releaseWorkspace(workspace, handler);
        return names;
    }

    /**
     * The dataset is found here to check for a child dataset, and listChildFieldInfos finds it
     * again with the same workspace and arguments. Names come from the child dataset's fields, not
     * the parent's.
     */
    @Override
    public List<String> getChildFieldNames(String workspaceString, String datasourceAlias, String dataFullName) {
        Pair<Workspace, Object> handlerPair = acquireWorkspace(workspaceString);
        Workspace workspace = handlerPair.getLeft();
        Object handler = handlerPair.getRight();
        List<String> names = new ArrayList<>();
        Dataset dataset = findDataset(workspace, datasourceAlias, dataFullName);
        if (dataset instanceof DatasetVector && ((DatasetVector) dataset).getChildDataset() != null) {
            List<FieldInfo> fieldInfos = listChildFieldInfos(workspace, datasourceAlias, dataFullName);
            for (FieldInfo fieldInfo : fieldInfos) {
                names.add(fieldInfo.getName());
            }
        }
        releaseWorkspace(workspace, handler);
        return names;
    }

    /**
     * Returns true when the workspace has at least one scene, and false when the string resolves
     * to no workspace.
     */
    @Override
    public boolean checkWorkspaceContainsScene(String workspaceString) {
        Pair<Workspace, Object> handlerPair = acquireWorkspace(workspaceString);
        Workspace workspace = handlerPair.getLeft();
        Object handler = handlerPair.getRight();
        if (workspace == null) {
            return false;
        }
        boolean containsScene = workspace.getScenes().getCount() > 0;
        releaseWorkspace(workspace, handler);
        return containsScene;
    }

    /**
     * Only the container is consulted and no workspace is opened. The lookup key is the decimal
     * string of the parsed connection info's hashCode.
     */
    @Override
    public boolean hasWorkspace(String workspace) {
        //按解析后连接信息的哈希值判断容器中是否已有该工作空间
        String connectionInfo = String.valueOf(WorkspaceConnectionInfo.parse(workspace).hashCode());
        return WorkspaceContainer.contains(connectionInfo);
    }

    /**
     * Uses the same key form for a hash that is already computed. For example, hash -42 is looked
     * up as the string "-42".
     */
    @Override
    public boolean hasWorkspace(int workspaceHash) {
        return WorkspaceContainer.contains(String.valueOf(workspaceHash));
    }

    /**
     * The answer comes entirely from WorkspaceSaveTool for the given path.
     */
    @Override
    public boolean isMultiInstanceSupport(String workspacePath) {
        return WorkspaceSaveTool.isMultiInstanceSupport(workspacePath);
    }

    /**
     * Map names are returned in index order. Maps.get(i) yields the name string directly. A null
     * workspace or null Maps gives an empty list.
     */
    @Override
    public List<String> getMapNames(String workspaceString) {
        Pair<Workspace, Object> handlerPair = acquireWorkspace(workspaceString);
        Workspace workspace = handlerPair.getLeft();
        Object handler = handlerPair.getRight();
        if (workspace == null) {
            return new ArrayList<>();
        }
        try {
            List<String> names = new ArrayList<>();
            Maps maps = workspace.getMaps();
            if (maps != null) {
                for (int i = 0; i < maps.getCount(); i++) {
                    names.add(maps.get(i));
                }
            }
            return names;
        } finally {
            releaseWorkspace(workspace, handler);
        }
    }

    /**
     * Every capability object is created before any check, so each of these result fields is
     * non-null even when validateInfo does not name a workspace. The standard-version flags are
     * true only when standard is licensed and neither enterprise nor professional is. For example,
     * standard and professional both set gives false. For a WORKSPACE entry with a value, the
     * datasets are scanned once to fill counts and presence flags.
     */
    @Override
    public ValidateResult getValidateResult(ValidateInfo validateInfo) {
        ValidateResult validateResult = new ValidateResult();
        // A fresh LicenseTypesStruct is constructed on each call, and its flags are read as the
        // constructor leaves them.
        LicenseTypesStruct licenseTypes = new LicenseTypesStruct();
        TADefaultPublishCapability taDefaultPublishCapability = new TADefaultPublishCapability();
        validateResult.taDefaultPublishCapability = taDefaultPublishCapability;
        validateResult.taDefaultPublishCapability.iServerStandard = !licenseTypes.iServerEnterprise && !licenseTypes.iServerProfessional && licenseTypes.iServerStandard;
        validateResult.taDefaultPublishCapability.noTALicense = !licenseTypes.iServerNetwork;

        TrafficTransferAnalystResult trafficTransferAnalystResult = new TrafficTransferAnalystResult();
        trafficTransferAnalystResult.isStandardVersion = !licenseTypes.iServerEnterprise && !licenseTypes.iServerProfessional && licenseTypes.iServerStandard;
        trafficTransferAnalystResult.noTabularDataset = !licenseTypes.iServerTrafficTransfer;
        validateResult.trafficTransferAnalystResult = trafficTransferAnalystResult;

        NetworkAnalyst3DPublishCapability networkAnalyst3DPublishCapability = new NetworkAnalyst3DPublishCapability();
        validateResult.networkAnalyst3DPublishCapability = networkAnalyst3DPublishCapability;

        // equalsIgnoreCase is called on validateInfo.type, so the type must be non-null. A null
        // value skips the scan and returns only the license-based flags.
        if (validateInfo.type.equalsIgnoreCase("WORKSPACE") && validateInfo.value != null) {
            WorkspaceConnectionInfo workspaceConnectionInfo = WorkspaceConnectionInfo.parse(validateInfo.value);
            Workspace workspace = null;
            try {
                // This tool instance, instead of a fresh handler, is the handler here, and the
                // finally block gives the workspace back with the same this.
                workspace = WorkspaceContainer.get(workspaceConnectionInfo, this);
                // Always returns false, so it stays in the visitor list for the whole walk and
                // counts every network dataset in the workspace.
                DatasetVisitor networkCounter = new DatasetVisitor() {
                    @Override
                    public boolean visit(Dataset dataset) {
                        if (DatasetType.NETWORK.equals(dataset.getType())) {
                            taDefaultPublishCapability.networkDatasetCount++;
                            taDefaultPublishCapability.support = true;
                        }
                        return false;
                    }
                };
                // The three flags start true and are cleared as matching datasets are seen. This
                // overwrites the license-based noTabularDataset set above, so from here on it
                // reflects only whether a tabular dataset exists. If no workspace resolves, all
                // three stay true.
                trafficTransferAnalystResult.noLineDataset = true;
                trafficTransferAnalystResult.noPointDataset = true;
                trafficTransferAnalystResult.noTabularDataset = true;
                DatasetVisitor transferDatasetChecker = new DatasetVisitor() {
                    @Override
                    public boolean visit(Dataset dataset) {
                        DatasetType datasetType = dataset.getType();
                        if (DatasetType.LINE.equals(datasetType)) {
                            trafficTransferAnalystResult.noLineDataset = false;
                        } else if (DatasetType.POINT.equals(datasetType)) {
                            trafficTransferAnalystResult.noPointDataset = false;
                        } else if (DatasetType.TABULAR.equals(datasetType)) {
                            trafficTransferAnalystResult.noTabularDataset = false;
                        }
                        // Returns true once a line, a point and a tabular dataset have all been
                        // seen, which drops this checker from the rest of the walk.
                        return !trafficTransferAnalystResult.noLineDataset && !trafficTransferAnalystResult.noPointDataset && !trafficTransferAnalystResult.noTabularDataset;
                    }
                };

                // Stops at the first 3D network dataset, since a single one is enough to set the
                // flag.
                DatasetVisitor network3DFinder = new DatasetVisitor() {
                    @Override
                    public boolean visit(Dataset dataset) {
                        if (DatasetType.NETWORK3D.equals(dataset.getType())) {
                            networkAnalyst3DPublishCapability.hasNetworkDataset3D = true;
                            return true;
                        }
                        return false;
                    }
                };
                // With a null workspace the visitors never run, and hasRealspaceCapability keeps
                // its initial value.
                if (workspace != null) {
                    visitDatasets(workspace, networkCounter, transferDatasetChecker, network3DFinder);
                    validateResult.hasRealspaceCapability = workspace.getScenes().getCount() > 0;
                }
            } finally {
                if (workspace != null) {
                    WorkspaceContainer.remove(workspace, this);
                }
            }
        }
        return validateResult;
    }

    /**
     * Callback for visitDatasets. Returning true means the visitor needs no more datasets and is
     * dropped from the walk.
     */
    private interface DatasetVisitor {
        boolean visit(Dataset dataset);
    }
}
