/*
 * Imports a zipped workspace into a target database and exports a stored workspace back out as a
 * compressed file workspace. Import opens the first `.smwu`/`.sxwu` found and copies all of its
 * datasources' datasets into the target. It then rebinds map layers to the copied datasets, strips
 * `"<dataset>."` prefixes from theme and filter expressions, and saves the workspace into the
 * target database under a generated name. Export reopens the stored workspace through
 * `workspaceFactory`, saves it as a temporary SMWU, copies the packet's datasets into a new UDB
 * inside it, and compresses the temp directory. `mapFactory` and `workspaceFactory` can be
 * replaced through their setters, and both flows go through them.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Lists;
import com.torrerio.data.Dataset;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.Datasources;
import com.torrerio.data.EngineType;
import com.torrerio.data.Maps;
import com.torrerio.data.ObjectsRuntimeException;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Workspace;
import com.torrerio.data.WorkspaceType;
import com.torrerio.datacatalog.resource.AllResource;
import com.torrerio.mapping.Layer;
import com.torrerio.mapping.LayerGroup;
import com.torrerio.mapping.Layers;
import com.torrerio.mapping.Map;
import com.torrerio.mapping.Theme;
import com.torrerio.mapping.ThemeLabel;
import com.torrerio.mapping.ThemeRange;
import com.torrerio.mapping.ThemeUnique;
import com.torrerio.services.components.commontypes.DataIdNotExistsException;
import com.torrerio.services.components.commontypes.ExportedFileType;
import com.torrerio.services.components.commontypes.ImportDataSetting;
import com.torrerio.services.components.commontypes.RsDataInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.geotools.data.DataStore;
import org.slf4j.cal10n.LocLogger;

public class MigratingDataWorkSpace extends AbstractMigratingData {

  private static final ResourceManager resourceManager = new ResourceManager(AllResource.class);
  public static final LocLogger locLogger = LogUtil.getLocLogger(MigratingDataWorkSpace.class, resourceManager);


  /**
   * Defaults to the shared `DefaultMapFactory.INSTANCE`. `replaceLayerDataset` asks it for a
   * factory on each map.
   */
  private MyMapFactory mapFactory = () -> DefaultMapFactory.INSTANCE;

  interface MyMapFactory {
    DefaultMapFactory getNewInstance();
  }

  protected void setMyMapFactory(MyMapFactory myMapFactory) {
    this.mapFactory = myMapFactory;
  }

  /**
   * Default factory: `getNewInstance` returns an unopened `Workspace`. `open` maps the
   * service-side connection fields onto a data-layer connection and signals failure with an empty
   * `Optional` rather than an exception.
   */
  private WorkspaceFactory workspaceFactory = new WorkspaceFactory() {
    @Override
    public Workspace getNewInstance() {
      return new Workspace();
    }

    @Override
    public Optional<Workspace> open(WorkspaceConnectionInfo wsInfo) {
      com.torrerio.data.WorkspaceConnectionInfo connectionInfo = new com.torrerio.data.WorkspaceConnectionInfo();
      if (wsInfo.database != null) {
        connectionInfo.setDatabase(wsInfo.database);
      }

      if (wsInfo.driver != null) {
        connectionInfo.setDriver(wsInfo.driver);
      }

      if (wsInfo.name != null) {
        connectionInfo.setName(wsInfo.name);
      }

      if (wsInfo.password != null) {
        connectionInfo.setPassword(wsInfo.password);
      }

      // The type is always set, parsed from the `wsInfo.type` string produced by
      // `toConnectionInfo`.
      connectionInfo.setType((WorkspaceType) WorkspaceType.parse(WorkspaceType.class, wsInfo.type));
      if (wsInfo.username != null) {
        connectionInfo.setUser(wsInfo.username);
      }
      // A server whose lowercased text contains `".s"` (such as a path ending in `.smwu`) is
      // resolved through `Tool.getApplicationPath`. Other values, such as a database host, are
      // used as given.
      if (wsInfo.server != null && wsInfo.server.toLowerCase().contains(".s")) {
        connectionInfo.setServer(Tool.getApplicationPath(wsInfo.server));
      } else {
        connectionInfo.setServer(wsInfo.server);
      }
      // An empty server ends the attempt early with an error log and an empty `Optional`.
      if (StringUtils.isEmpty(connectionInfo.getServer())) {
        locLogger.error("open workspace( {} ) failed. details: {}", wsInfo.toString(), "connectionInfo.getServer() is empty.");
        return Optional.empty();
      }
      Workspace workspace = new Workspace();
      boolean open = false;
      // An `ObjectsRuntimeException` or `NullPointerException` from `open` is treated as a failed
      // open rather than propagated.
      try {
        locLogger.info("starting open workspace " + wsInfo.name);
        open = workspace.open(connectionInfo);
      } catch (ObjectsRuntimeException oe) {
        locLogger.info("starting open workspace " + wsInfo.name);
        open = false;
      } catch (NullPointerException ex) {
        open = false;
      }
      if (open) {
        locLogger.info("finished open workspace " + wsInfo.name);
        return Optional.of(workspace);
      } else {
        // On failure the new workspace is disposed, so a workspace only leaves this method when it
        // opened.
        if (workspace != null) {
          locLogger.warn("failed open workspace " + wsInfo.name);
          workspace.dispose();
        }
        return Optional.empty();
      }
    }
  };

  protected void setWorkspaceFactory(WorkspaceFactory workspaceFactory) {
    this.workspaceFactory = workspaceFactory;
  }

  interface WorkspaceFactory {
    Workspace getNewInstance();

    Optional<Workspace> open(WorkspaceConnectionInfo wsInfo);
  }

  @Override
  RsDataInfo createDatasourceRsDataInfo(Datasource targetDs, ImportDataSetting dataSetting) {
    List<String> dtNames;
    Workspace workspace = null;
    List<String> mapNames;
    List<Datasource> datasources;
    com.torrerio.data.WorkspaceConnectionInfo createConn = null;
    try {
      datasources = Lists.newArrayList();
      // Built before the workspace is opened, so the finally block can dispose it on every path.
      createConn = getMetaDatasetOrNull(targetDs);
      workspace = openFirstWorkspace(dataSetting.dataPath);
      if (workspace == null) {
        throw new IllegalArgumentException("there is no avaliable workspace in the zip file");
      }
      Datasources srcDss = workspace.getDatasources();
      // Null entries are skipped, and only non-null datasources are copied and later closed.
      for (int i = 0; i < srcDss.getCount(); i++) {
        if (srcDss.get(i) != null) {
          datasources.add(srcDss.get(i));
        }
      }

      if (datasources.size() < 1) {
        throw new IllegalArgumentException("no avaliable datasources on workspace of " + workspace.getConnectionInfo());
      }
      dtNames = copyDatasetToPg(datasources, targetDs);
      String targetAlias = targetDs.getAlias();
      // A source datasource that already uses the target's alias is renamed with `generateName`,
      // so the target can be added to this workspace under its own alias.
      if (srcDss.contains(targetAlias)) {
        srcDss.modifyAlias(targetAlias, generateName(targetAlias));
      }
      // The target is opened inside the workspace so that layers can be bound to the copied
      // datasets through it.
      Datasource ds = workspace.getDatasources().open(targetDs.getConnectionInfo());
      mapNames = Lists.newArrayList();
      Maps maps = workspace.getMaps();
      for (int i = 0; i < maps.getCount(); i++) {
        mapNames.add(maps.get(i));
      }
      replaceLayerDataset(maps, dtNames, mapNames, workspace, ds);

      closeDatasourcesQuitely(datasources);
      // The workspace is written into the target database using the connection built by
      // `getMetaDatasetOrNull`. A false result aborts before any `RsDataInfo` is saved.
      if (!workspace.saveAs(createConn)) {
        throw new IllegalArgumentException("workspace save as to pg failed!");
      }
      // The new workspace's connection is stored with the record, and export later reopens the
      // workspace from it.
      return createAndSaveRsDataInfo(dtNames, toConnectionInfo(createConn), dataSetting.dataType, targetDs);
    } finally {
      if (createConn != null) {
        createConn.dispose();
      }
      closeWorkspace(workspace);
    }
  }

  @Override
  void exportDatasource(RsDataInfo rsDataInfo, Datasource sourceDatasource, OutputStream out) throws DataIdNotExistsException {
    File file = null;
    try {
      prepareWorkspaceDatasources(rsDataInfo);
      file = compressFileManager.getCompressFile(rsDataInfo.dataId, ExportedFileType.WORKSPACE);
      compress(file, out);
    } finally {
      deleteTempDirQuitely(file);
    }
  }

  @Override
  void exportDataStore(RsDataInfo rsDataInfo, DataStore dataStore, OutputStream out) throws DataIdNotExistsException {

  }

  @Override
  RsDataInfo createDataStoreRsDataInfo(DataStore dataStore, ImportDataSetting dataSetting,
                                       com.torrerio.services.components.commontypes.DatasourceConnectionInfo targetDSInfo) {
    return null;
  }

  /**
   * Field-by-field copy. The type is stored as the enum name, which the default factory's `open`
   * parses back.
   */
  private WorkspaceConnectionInfo toConnectionInfo(com.torrerio.data.WorkspaceConnectionInfo srcInfo) {
    WorkspaceConnectionInfo result = new WorkspaceConnectionInfo();
    result.database = srcInfo.getDatabase();
    result.driver = srcInfo.getDriver();
    result.name = srcInfo.getName();
    result.server = srcInfo.getServer();
    result.type = srcInfo.getType().name();
    result.username = srcInfo.getUser();
    result.password = srcInfo.getPassword();
    return result;
  }

  /**
   * Each map is opened by name, its layers are rebound, and its XML is written back at its index
   * in `maps`. Any exception stops the loop as an `IllegalArgumentException`. For every map, the
   * workspace is saved and the map is closed and disposed, even on failure.
   */
  protected void replaceLayerDataset(Maps maps, List<String> gdbDatasetNames,
                                     List<String> mapNames, Workspace workspace, Datasource ds) {
    for (String mapName : mapNames) {
      Map map = null;
      try {
        map = mapFactory.getNewInstance().newMap(workspace);
        map.open(mapName);
        Layers layers = map.getLayers();
        for (int i = 0; i < layers.getCount(); i++) {

          Layer layer = layers.get(i);
          updateLayer(layer, gdbDatasetNames, ds);

        }
        maps.setMapXML(maps.indexOf(mapName), map.toXML());
      } catch (Exception e) {
        throw new IllegalArgumentException(e.getMessage(), e);
      } finally {
        workspace.save();

        if (map != null) {
          map.close();
          map.dispose();
        }

      }
    }
  }

  /**
   * The direct members of a group go through `updateLayerDataset`, followed by the layer itself.
   * Members that are groups are not descended into.
   */
  private void updateLayer(Layer layer, List<String> names, Datasource ds) {
    if (layer instanceof LayerGroup) {
      LayerGroup groupLayer = (LayerGroup) layer;
      int count = groupLayer.getCount();
      for (int j = 0; j < count; j++) {
        updateLayerDataset(groupLayer.get(j), names, ds);
      }
    }
    updateLayerDataset(layer, names, ds);

  }

  /**
   * The layer is left unchanged when it has no dataset, when no copied name matches, or when the
   * target lacks the matched dataset. Expressions are only rewritten after the rebind succeeds.
   */
  private void updateLayerDataset(Layer layer, List<String> names, Datasource ds) {
    Dataset originalDt = layer.getDataset();
    // 图层的数据集可能为null
    if (originalDt == null) {
      return;
    }
    String newName = findMatchingName(names, originalDt.getName());
    if (newName == null) {
      return;
    }
    Dataset dt = ds.getDatasets().get(newName);
    if (dt == null) {
      return;
    }
    layer.setDataset(dt);
    String originalDtName = originalDt.getName();
    replaceThemeExpressions(layer.getTheme(), originalDtName);
    QueryParameter displayFilter = layer.getDisplayFilter();
    if (displayFilter == null) {
      return;
    }

    String attributeFilter = displayFilter.getAttributeFilter();
    if (StringUtils.isNoneBlank(attributeFilter)) {
      // 将原查询条件里的表达式进行替换, alpha.aa = 1 转为 aa = 1
      displayFilter.setAttributeFilter(attributeFilter.replace(originalDtName + ".", ""));

    }
  }

  // 1. 标签专题图的labelExpression
  // 2. 单值专题图
  // 3. 分段专题图
  private void replaceThemeExpressions(Theme theme, String originalDtName) {
    // Only label, unique and range themes are rewritten, and any other theme type is left
    // unchanged. For example, with `originalDtName` `"roads"`, `"roads.NAME"` becomes `"NAME"`.
    if (theme == null) {
      return;
    }
    if (theme instanceof ThemeLabel) {
      ThemeLabel themeLabel = (ThemeLabel) theme;
      String labelExpression = themeLabel.getLabelExpression();
      if (StringUtils.isNoneBlank(labelExpression)) {
        themeLabel.setLabelExpression(labelExpression.replace(originalDtName + ".", ""));
      }
    } else if (theme instanceof ThemeUnique) {
      ThemeUnique unique = (ThemeUnique) theme;
      String uniqueExpression = unique.getUniqueExpression();
      if (StringUtils.isNoneBlank(uniqueExpression)) {
        unique.setUniqueExpression(uniqueExpression.replace(originalDtName + ".", ""));
      }
    } else if (theme instanceof ThemeRange) {
      ThemeRange range = (ThemeRange) theme;
      String rangeExpression = range.getRangeExpression();
      if (StringUtils.isNoneBlank(rangeExpression)) {
        range.setRangeExpression(rangeExpression.replace(originalDtName + ".", ""));
      }
    }
  }

  // 找出workspace中名称匹配的数据集
  private String findMatchingName(List<String> names, String name) {
    // A copied name is compared by its text before the last `"_"`. For example, `"land_use_2"`
    // gives `"land_use"`, which matches a layer dataset named `"land_use"`. A non-empty name
    // without `"_"` makes `substring(0, -1)` throw `StringIndexOutOfBoundsException`.
    for (String n : names) {
      if (StringUtils.isEmpty(n)) {
        continue;
      }
      String ac = n.substring(0, n.lastIndexOf("_"));
      if (ac.equals(name)) {
        return n;
      }
    }
    return null;
  }

  /**
   * Returns a new connection to the target's database with a generated workspace name. The type is
   * PGIS for PGGIS, PGSQL for POSTGRESQL, and left unset for other engines.
   */
  private com.torrerio.data.WorkspaceConnectionInfo getMetaDatasetOrNull(Datasource target) {
    // 获取工作空间连接信息
    com.torrerio.data.WorkspaceConnectionInfo targetWsInfo = new com.torrerio.data.WorkspaceConnectionInfo();
    targetWsInfo.setDatabase(target.getConnectionInfo().getDatabase());
    targetWsInfo.setDriver(target.getConnectionInfo().getDriver());
    targetWsInfo.setName(generateName("workspace"));
    targetWsInfo.setServer(target.getConnectionInfo().getServer());
    targetWsInfo.setUser(target.getConnectionInfo().getUser());
    targetWsInfo.setPassword(target.getConnectionInfo().getPassword());

    if (EngineType.PGGIS == target.getEngineType()) {
      targetWsInfo.setType(WorkspaceType.PGIS);
    } else if (EngineType.POSTGRESQL == target.getEngineType()) {
      targetWsInfo.setType(WorkspaceType.PGSQL);
    }

    return targetWsInfo;
  }

  /**
   * `openWorkspace` throws when an open fails instead of returning null, so a file that fails to
   * open ends the search with that exception.
   */
  private Workspace openFirstWorkspace(String compressPath) {
    Collection<File> files = getTargetFileCollection(compressPath, new String[]{"smwu", "sxwu"});
    for (File dtFile : files) {
      Workspace workspace = openWorkspace(dtFile.getAbsolutePath());
      if (workspace != null) {
        return workspace;
      }
    }
    return null;
  }

  /**
   * The type is chosen from the file extension, ignoring case. The connection info is disposed in
   * finally whether or not the open succeeds.
   */
  private Workspace openWorkspace(String workspaceStr) {
    Workspace workspace = workspaceFactory.getNewInstance();
    com.torrerio.data.WorkspaceConnectionInfo connInfo = null;
    try {
      connInfo = new com.torrerio.data.WorkspaceConnectionInfo();
      connInfo.setServer(workspaceStr);
      String ext = FilenameUtils.getExtension(new File(workspaceStr).getName());
      if (WorkspaceType.SMWU.name().equalsIgnoreCase(ext)) {
        connInfo.setType(WorkspaceType.SMWU);
      }
      if (WorkspaceType.SXWU.name().equalsIgnoreCase(ext)) {
        connInfo.setType(WorkspaceType.SXWU);
      }
      if (!workspace.open(connInfo)) {
        throw new IllegalArgumentException(workspaceStr + " workspace open failed!");
      }
    } finally {
      connInfo.dispose();
    }
    return workspace;
  }

  private void closeWorkspace(Workspace workspace) {
    if (workspace == null) {
      return;
    }
    workspace.close();
    workspace.dispose();
  }

  /**
   * Returns without writing anything when the stored workspace cannot be opened or has no
   * datasources. Otherwise it saves a temporary SMWU copy and opens it as `workspaceS`. It then
   * creates a UDB there, falling back to opening one when `create` returns null, copies the
   * packet's datasets into it, and saves.
   */
  private void prepareWorkspaceDatasources(RsDataInfo rsDataInfo) {
    WorkspaceConnectionInfo connectionInfo = rsDataInfo.workspaceConnInfo;
    Optional<Workspace> workspace = workspaceFactory.open(connectionInfo);
    if (!workspace.isPresent()) {
      return;
    }
    List<Datasource> disposeValues = Lists.newArrayList();
    Workspace workspace1 = workspace.get();
    Workspace workspaceS = workspaceFactory.getNewInstance();

    com.torrerio.data.WorkspaceConnectionInfo wsInfo1 = null;
    DatasourceConnectionInfo dsInfo1 = null;
    try {
      List<Datasource> srcDss = Lists.newArrayList();
      wsInfo1 = createTempWorkspaceInfo(rsDataInfo.dataId, connectionInfo.name);
      Datasources srcDss1 = workspace1.getDatasources();
      for (int i = 0; i < srcDss1.getCount(); i++) {
        if (srcDss1.get(i) != null) {
          srcDss.add(srcDss1.get(i));
        }
      }
      if (srcDss.size() < 1) {
        locLogger.warn("no avaliable datasources on workspace of " + connectionInfo);
        return;
      }
      // The first source datasource's alias is put back on the new UDB just before the save, so
      // the exported workspace shows that alias. The temporary alias is the workspace name.
      String aliasExport = srcDss.get(0).getAlias();
      String aliasTemp = connectionInfo.name;
      dsInfo1 = createTempDatasourceInfo(rsDataInfo.dataId, aliasTemp);
      List<String> allDatasourceNameInPacket = helper.getDatasetNamesInPacket(rsDataInfo);
      if (!workspace1.saveAs(wsInfo1)) {
        throw new IllegalArgumentException("workspace save as to File failed!");
      }
      if (!workspaceS.open(wsInfo1)) {
        throw new IllegalArgumentException("open temp workspace failed!");
      }
      Datasources dests = workspaceS.getDatasources();
      Datasource dest = dests.create(dsInfo1);
      if (dest == null) {
        dest = dests.open(dsInfo1);
      }

      copyDatasetToUDB(srcDss, dest, allDatasourceNameInPacket);
      // Datasources carried into the temporary workspace under a source alias are closed before
      // the save.
      srcDss.stream().forEach(srcDs -> {
        if (dests.contains(srcDs.getAlias())) {
          dests.close(srcDs.getAlias());
        }
      });
      disposeValues.addAll(srcDss);
      disposeValues.add(dest);
      // 在保存workspace前修改回原先的alias
      workspaceS.getDatasources().modifyAlias(aliasTemp, aliasExport);
    } finally {
      // These steps run on every path, including the early return, and each close is wrapped so a
      // failure does not skip the ones after it.
      workspaceS.save();
      closeDatasourcesQuitely(disposeValues);
      closeWorkspaceQuietly(workspaceS);
      closeWorkspaceQuietly(workspace1);
      if (wsInfo1 != null) {
        wsInfo1.dispose();
      }
      if (dsInfo1 != null) {
        dsInfo1.dispose();
      }
    }
  }

  /**
   * Any exception from `close` or `dispose` is logged at debug and swallowed.
   */
  private void closeWorkspaceQuietly(Workspace workspace) {
    try {
      workspace.close();
      workspace.dispose();
    } catch (Exception e) {
      // 忽略所有异常
      locLogger.debug("some exception is thrown when closing workspace ", e);
    }
  }

  /**
   * For example, name `"city"` gives `<tempDir>/city.smwu`, with the temp directory taken from
   * `getTempDir` for the data id and the WORKSPACE type.
   */
  private com.torrerio.data.WorkspaceConnectionInfo createTempWorkspaceInfo(String rsDataInfoId, String wsInfoName) {
    com.torrerio.data.WorkspaceConnectionInfo result = new com.torrerio.data.WorkspaceConnectionInfo();
    result.setName(wsInfoName);
    result.setType(WorkspaceType.SMWU);
    ExportedFileType type = ExportedFileType.WORKSPACE;
    String newWorkspacePath = getTempDir(rsDataInfoId, wsInfoName, type).getAbsolutePath() + "/" + wsInfoName + ".smwu";
    result.setServer(newWorkspacePath);
    return result;
  }

  /**
   * The alias passed in is the workspace name, so this calls `getTempDir` with the same arguments
   * as `createTempWorkspaceInfo`. The `.udb` therefore sits next to the `.smwu` in the directory
   * that export compresses. Auto-connect is set on the new datasource.
   */
  private DatasourceConnectionInfo createTempDatasourceInfo(String rsDataInfoId, String tempDsAlias) {
    DatasourceConnectionInfo result = new DatasourceConnectionInfo();
    result.setAlias(tempDsAlias);
    result.setEngineType(EngineType.UDB);
    ExportedFileType type = ExportedFileType.WORKSPACE;
    String newDatasourcePath = getTempDir(rsDataInfoId, tempDsAlias, type).getAbsolutePath() + "/" + tempDsAlias + ".udb";
    result.setServer(newDatasourcePath);
    result.setAutoConnect(true);
    return result;
  }
}
