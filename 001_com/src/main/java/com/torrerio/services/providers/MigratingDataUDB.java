/*
 * Imports SuperMap-style UDB files into a target datasource and exports a datasource's packet back
 * out as a compressed UDB. On import, every `.udb` file found under the setting's data path is
 * opened as a UDB-engine datasource, its datasets are copied into the target, and the resulting
 * dataset names are recorded as an `RsDataInfo`. On export, the datasets named in the packet are
 * copied into a new UDB in a temp directory, and the compressed result is written to the stream.
 * The DataStore import and export paths always throw with a localized message.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Lists;
import com.torrerio.data.Datasource;
import com.torrerio.datacatalog.resource.AllResource;
import com.torrerio.services.components.commontypes.DataIdNotExistsException;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.commontypes.ExportedFileType;
import com.torrerio.services.components.commontypes.ImportDataSetting;
import com.torrerio.services.components.commontypes.RsDataInfo;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;

import org.geotools.data.DataStore;

public class MigratingDataUDB extends AbstractMigratingData {
  private static final ResourceManager resourceManager = new ResourceManager(AllResource.class);

  /**
   * Files that open to a null datasource are skipped, so the list can be shorter than the file
   * count. When no file matches, an empty list is returned instead of null.
   */
  private List<Datasource> openDatasources(String sourcePath) {
    Collection<File> files = getTargetFileCollection(sourcePath, new String[]{"udb"});
    if (files != null && files.size() >= 1) {
      List<Datasource> datasources = Lists.newArrayList();
      for (File file : files) {
        File udbFile = file;
        Datasource ds = openDatasource2(udbFile.getAbsolutePath());
        if (ds != null) {
          datasources.add(ds);
        }
      }
      return datasources;
    }
    return Lists.newArrayList();
  }

  /**
   * The file path goes into `server` and the engine is UDB. A null result is filtered out by
   * `openDatasources`.
   */
  private Datasource openDatasource2(String udbPath) {
    DatasourceConnectionInfo dsInfo = new DatasourceConnectionInfo();
    dsInfo.engineType = EngineType.UDB;
    dsInfo.server = udbPath;
    return myDataSourceFactory.getDataSourceFactory().openDatasource(dsInfo);
  }

  @Override
  RsDataInfo createDatasourceRsDataInfo(Datasource targetDs, ImportDataSetting dataSetting) {
    // Declared outside the try so the finally block can close whatever was opened. It is still
    // null if `openDatasources` itself fails.
    List<Datasource> srcDatasources = null;
    try {
      srcDatasources = openDatasources(dataSetting.dataPath);
      // An archive with no openable `.udb` file is rejected before any copy starts.
      if (srcDatasources.isEmpty() || srcDatasources.size() < 1) {
        throw new IllegalArgumentException("there is no udb file available in the zip file");
      }
      List<String> dtNames = copyDatasetToPg(srcDatasources, targetDs);
      return createAndSaveRsDataInfo(dtNames, null, dataSetting.dataType, targetDs);
    } catch (Exception e) {
      // Every failure, including the empty-archive case above, reaches the caller as an
      // `IllegalArgumentException` that keeps the original message and cause.
      throw new IllegalArgumentException(e.getMessage(), e);
    } finally {
      closeDatasourcesQuitely(srcDatasources);
    }
  }

  @Override
  void exportDatasource(RsDataInfo rsDataInfo, Datasource sourceDatasource, OutputStream out) throws DataIdNotExistsException {
    // Holds the temporary UDB for closing in finally. It is only added after compression has
    // succeeded.
    List<Datasource> disposeValues = Lists.newArrayList();
    File file = null;
    try {
      List<String> allDatasourceNameInPacket = helper.getDatasetNamesInPacket(rsDataInfo);
      DatasourceConnectionInfo conn = new DatasourceConnectionInfo();
      conn.alias = sourceDatasource.getAlias();
      conn.engineType = EngineType.UDB;
      File tempDir = getTempDir(rsDataInfo.dataId, sourceDatasource.getAlias(), ExportedFileType.UDB);
      // For example, alias `"roads"` gives `<tempDir>/roads.udb`, which `openOrCreateDatasource`
      // creates when it does not yet exist.
      String udbFile = tempDir.getAbsolutePath() + File.separator + sourceDatasource.getAlias() + ".udb";
      conn.server = udbFile;
      Datasource udbDs4Dts = myDataSourceFactory.getDataSourceFactory().openOrCreateDatasource(conn);
      // Only the datasets named in the packet are copied from the source into the new UDB.
      copyDatasetToUDB(Lists.newArrayList(sourceDatasource), udbDs4Dts, allDatasourceNameInPacket);
      file = compressFileManager.getCompressFile(rsDataInfo.dataId, ExportedFileType.UDB);
      compress(file, out);
      disposeValues.add(udbDs4Dts);
    } finally {
      closeDatasourcesQuitely(disposeValues);
      deleteTempDirQuitely(file);
    }
  }

  @Override
  RsDataInfo createDataStoreRsDataInfo(DataStore dataStore, ImportDataSetting dataSetting, DatasourceConnectionInfo targetDSInfo) {
    String message = resourceManager.getMessage(AllResource.NOT_SUPPORT_IMPORT_UDB);
    throw new IllegalArgumentException(message);
  }

  @Override
  void exportDataStore(RsDataInfo rsDataInfo, DataStore dataStore, OutputStream out) throws DataIdNotExistsException {
    String message = resourceManager.getMessage(AllResource.NOT_SUPPORT_EXPORT_UDB);
    throw new IllegalArgumentException(message);
  }
}
