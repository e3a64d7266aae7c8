/*
 * Builds an SMWU workspace file for a finished machine learning job and returns its path, or null
 * when saving fails. The file path comes from the result setting and the job name. The source
 * datasource is opened, plus a second one when the result lives in another file. One map is stored
 * for the source dataset and one for the result dataset, each styled by dataset kind and job type.
 * The maps, datasources and workspace are all released in a finally block.
 */
package com.torrerio.machinelearning.publisher;

import com.torrerio.data.ColorGradientType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineType;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.Workspace;
import com.torrerio.data.WorkspaceConnectionInfo;
import com.torrerio.data.WorkspaceType;
import com.torrerio.machinelearning.commontypes.DatabaseOutputSetting;
import com.torrerio.machinelearning.commontypes.FileSystemOutputSetting;
import com.torrerio.machinelearning.commontypes.MachinelearningSetting;
import com.torrerio.machinelearning.commontypes.OutputSetting;
import com.torrerio.mapping.Layers;
import com.torrerio.mapping.Map;
import com.torrerio.mapping.ThemeGridUnique;
import com.torrerio.mapping.ThemeUnique;
import com.torrerio.mapping.ThemeUniqueItem;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class DefaultWorkspaceCreater implements WorkspaceCreater {

    /**
     * Indirection for workspace creation. The constructor installs a factory that returns a new
     * Workspace on each call.
     */
    interface WorkspaceFactory {
        Workspace newWorkspace();
    }

    private static LocLogger logger = LogUtil.getLocLogger(DefaultWorkspaceCreater.class,
            ResourceManager.getCommontypesResource());

    private String jobName;
    private WorkspaceFactory workspaceFactory;

    public DefaultWorkspaceCreater(String jobName) {
        this.jobName = jobName;
        this.workspaceFactory = () -> new Workspace();
    }

    /**
     * Concatenates the path, the job name and ".smwu" with no separator, so outputPath "/out/" and
     * job "job1" give "/out/job1.smwu". The path therefore needs its own trailing separator. The
     * result also overwrites outputSetting.outputPath, which changes the caller's setting. A null
     * setting yields an empty path.
     */
    private String buildWorkspacePath(OutputSetting outputSetting) {
        String workspacePath = "";
        if (outputSetting != null) {
            String path = outputSetting.outputPath;
            workspacePath = StringUtils.join(path, jobName, ".smwu");
            outputSetting.outputPath = workspacePath;
        }
        return workspacePath;
    }

    @Override
    public String createMapAndSaveToWs(MachinelearningSetting jobSetting) {
        boolean isSuccessful = false;
        Workspace workspace = workspaceFactory.newWorkspace();
        WorkspaceConnectionInfo connectionInfo = new WorkspaceConnectionInfo();
        DatasourceConnectionInfo datasourceInfo = new DatasourceConnectionInfo();
        DatasourceConnectionInfo daltaSourceInfo = null;
        connectionInfo.setType(WorkspaceType.SMWU);
        FileSystemOutputSetting source = jobSetting.source;
        FileSystemOutputSetting resultSource = jobSetting.resultSource;

        String workspacePath = buildWorkspacePath(resultSource);
        connectionInfo.setServer(workspacePath);

        if (workspace != null) {
            // The workspace file is created at workspacePath before any datasource is opened, so
            // the later save() writes to that file.
            workspace.create(connectionInfo);
        }
        configureDatasourceInfo(datasourceInfo, source);
        // A second connection is configured only when the result dataset sits in a different file
        // from the source. When the udbPath values are equal, the result is read from the already
        // opened source datasource.
        if (resultSource != null && !source.udbPath.equals(resultSource.udbPath)) {
            daltaSourceInfo = new DatasourceConnectionInfo();
            daltaSourceInfo.setAlias("resultInfo");
            configureDatasourceInfo(daltaSourceInfo, resultSource);
        }
        Map map = null;
        Datasource targetDatasource = null;
        Datasource renDatasource = null;
        Dataset dataset;
        try {
            if (workspace != null) {
                targetDatasource = workspace.getDatasources().open(datasourceInfo);
                dataset = targetDatasource.getDatasets().get(source.datasetName);
                map = new Map(workspace);
                addMapToWorkspace(map, dataset, workspace,jobSetting.type);
                // Switches dataset to the result. If resultSource is null, dataset still refers to
                // the source and the second map repeats it.
                if (resultSource != null) {
                    if (daltaSourceInfo == null) {
                        dataset = targetDatasource.getDatasets().get(resultSource.datasetName);
                    } else {
                        renDatasource = workspace.getDatasources().open(daltaSourceInfo);
                        dataset = renDatasource.getDatasets().get(resultSource.datasetName);
                    }
                }
                // The first map is closed and a fresh Map is built, so the second map starts
                // without the first map's layers.
                map.close();
                map = null;
                map = new Map(workspace);
                addMapToWorkspace(map, dataset, workspace,jobSetting.type);
                // The save outcome decides the return value, and false leads to a null path below.
                isSuccessful = workspace.save();
            }
        } finally {
            // Resources are released whether or not an exception occurred: first the open map,
            // then each datasource, then the workspace.
            if (map != null) {
                map.close();
            }
            if (targetDatasource != null) {
                targetDatasource.close();
            }
            if (renDatasource != null) {
                renDatasource.close();
            }
            if (workspace != null) {
                workspace.dispose();
            }
        }
        // On a failed save the outcome is logged and the path is replaced by null, so callers get
        // null instead of the path to an unsaved file.
        if (!isSuccessful) {
            logger.info("workspace.saved = " + isSuccessful);
            workspacePath = null;
        }
        return workspacePath;
    }

    private void addMapToWorkspace(Map map, Dataset dataset, Workspace workspace, String jobType) {
        Layers layers = map.getLayers();
        // Branches on dataset kind. Image datasets get a plain layer, vector datasets get a
        // unique-value theme chosen by job type, and grid datasets get a unique grid theme. Any
        // other kind adds no layer, but the map is still stored.
        if (dataset instanceof DatasetImage) {
            layers.add(dataset, true).setMinVisibleGeometrySize(0);
        } else {
            if (dataset instanceof DatasetVector) {
                DatasetVector datasetVector = (DatasetVector) dataset;
                ThemeUnique theme = null;

                // jobType must be non-null here, since equals is called on it.
                if (jobType.equals("ml-process:objectdetection")) {

                    theme = ThemeUnique.makeDefault(datasetVector, "category", ColorGradientType.RAINBOW);
                    // If makeDefault returns null, the restyling is skipped and the layer below is
                    // added with a null theme.
                    if (theme != null) {
                        int count = theme.getCount();
                        for (int index = 0; index < count; index++) {
                            ThemeUniqueItem item = theme.getItem(index);
                            GeoStyle style = item.getStyle();
                            style.setLineColor(style.getFillForeColor());
                            style.setLineWidth(0.5);
                            style.setFillOpaqueRate(0);
                            item.setStyle(style);
                        }
                    }
                } else if (jobType.equals("ml-process:sceneclassification")) {
                    // Scene classification results are themed on "class_type" with default item
                    // styles. Any other job type leaves theme null.
                    theme = ThemeUnique.makeDefault(datasetVector, "class_type", ColorGradientType.YELLOWGREEN);
                }
                layers.add(datasetVector, theme, true).setMinVisibleGeometrySize(0);

            } else {
                if (dataset instanceof DatasetGrid) {

                    DatasetGrid grid = (DatasetGrid) dataset;
                    layers.add(dataset, ThemeGridUnique.makeDefault(grid, ColorGradientType.RAINBOW), true)
                            .setMinVisibleGeometrySize(0);
                }
            }
        }
        // Once the layers are set, the map is antialiased, zoomed to its full extent and
        // refreshed, so the XML saved next holds that view.
        map.setAntialias(true);
        map.viewEntire();
        map.refresh();

        // The map is stored in the workspace as XML under the dataset's name, which is why the Map
        // object can be closed afterwards.
        workspace.getMaps().add(dataset.getName(), map.toXML());
    }

    /**
     * Fills datasourceInfo from a database or file output setting. Any other OutputSetting type
     * throws IllegalStateException.
     */
    private void configureDatasourceInfo(DatasourceConnectionInfo datasourceInfo, OutputSetting outputSetting) {
        if (outputSetting instanceof DatabaseOutputSetting) {
            com.torrerio.services.components.commontypes.DatasourceConnectionInfo info =
                    ((DatabaseOutputSetting) outputSetting).datasourceInfo;
            EngineType engineType = null;
            // POSTGIS maps to the PGGIS engine type. Every other engine type is parsed by its
            // constant name, so both enums must share that name.
            if (com.torrerio.services.components.commontypes.EngineType.POSTGIS.equals(info.engineType)) {
                engineType = EngineType.PGGIS;
            } else {
                engineType = (EngineType) EngineType.parse(EngineType.class, info.engineType.name());
            }
            datasourceInfo.setEngineType(engineType);
            if (info.server.contains("mongodb://")) {
                datasourceInfo.setServer(info.server.replace("mongodb://", "").replace("/", ""));
            } else {
                datasourceInfo.setServer(info.server);
            }

            // An empty or null alias keeps any alias already set on datasourceInfo, such as
            // "resultInfo".
            if (!StringUtils.isEmpty(info.alias)) {
                datasourceInfo.setAlias(info.alias);
            }
            datasourceInfo.setDatabase(info.dataBase);
            datasourceInfo.setDriver(info.driver);
            datasourceInfo.setUser(info.user);
            datasourceInfo.setPassword(info.password);
        } else if (outputSetting instanceof FileSystemOutputSetting) {
            String datasourcePath = ((FileSystemOutputSetting) outputSetting).udbPath;
            String alias = null;
            logger.info("datasourcePath = " + datasourcePath);
            String server = datasourcePath;
            // The engine type is parsed from the OutputType constant's name, so a file output type
            // needs an engine type with the same name. The path is used as the server.
            datasourceInfo.setEngineType((EngineType) EngineType.parse(EngineType.class, outputSetting.type.name()));
            datasourceInfo.setServer(server);
        } else {
            throw new IllegalStateException("only support database and filesystem output");
        }
    }

    protected String getJobName() {
        return jobName;
    }

    protected void setJobName(String jobName) {
        this.jobName = jobName;
    }

}
