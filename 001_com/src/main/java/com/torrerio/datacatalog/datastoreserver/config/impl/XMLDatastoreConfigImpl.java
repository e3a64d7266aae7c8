/*
 * Loads the data-store configuration from a directory and exposes the parsed lists along with a
 * writer for the same file. An existing datastores file is preferred. Otherwise the datacatalog
 * file is used, created with an "application" root if needed, and the writer is told it is the
 * newer layout. The three parsers fill the lists once, at construction. Changes made through the
 * writer go to disk and are not reflected in the lists held here.
 */
package com.torrerio.datacatalog.datastoreserver.config.impl;

import com.google.common.base.MoreObjects;
import com.torrerio.datacatalog.datastoreserver.config.DataStoreConfig;
import com.torrerio.datacatalog.datastoreserver.config.DataStoreConfigWriter;
import com.torrerio.services.components.commontypes.BigDataFileShareInfo;
import com.torrerio.services.components.commontypes.DataStoreMachine;
import com.torrerio.services.components.commontypes.MLModelFileShareInfo;
import com.torrerio.services.components.commontypes.SpatialDataStoreInfo;
import com.torrerio.server.config.InvalidConfigException;

import java.io.File;
import java.util.List;

public class XMLDatastoreConfigImpl implements DataStoreConfig {

  private String configPath;
  private List<BigDataFileShareInfo> bigDataFileShareInfos;
  private List<MLModelFileShareInfo> mlModelFileShareInfos;
  private List<DataStoreMachine> dataStoreMachines;
  private DataStoreConfigWriter configWriter;
  private List<SpatialDataStoreInfo> spatialDataStoreInfos;

  /**
   * Used only by copy(), which fills in just the fields it needs.
   */
  XMLDatastoreConfigImpl() {}
  public XMLDatastoreConfigImpl(String configPath) throws InvalidConfigException {
    if (configPath == null) {
      throw new IllegalArgumentException("configPath null");
    }
    File configDirectory = new File(configPath);
    // A missing or non-directory path is rejected with IllegalArgumentException. Parse failures
    // surface as InvalidConfigException from loadConfig.
    if (!configDirectory.exists()) {
      throw new IllegalArgumentException("datastore config directory " + configPath + "does not exists");
    }
    if (!configDirectory.isDirectory()) {
      throw new IllegalArgumentException("datastore config directory " + configPath + "is not a directory");
    }
    // Stays false only when the datastores file exists. This flag is passed both to the parsers
    // and to the writer so they agree on the layout.
    boolean isNewConfigFile = false;
    File datastoresConfigFile = resolveChildFile(configDirectory, Constants.DATASTORES_FILE_NAME);
    if (datastoresConfigFile.exists()) {
      loadConfig(datastoresConfigFile, isNewConfigFile);
      configWriter = new XMLDataStoreConfigWriter(datastoresConfigFile,isNewConfigFile);
    } else {
      isNewConfigFile = true;
      datastoresConfigFile = resolveChildFile(configDirectory, Constants.DATACATALOG_FILE_NAME);
      String rootTag = "application";
      // The file is created before loadConfig, so the parsers always find a file to read.
      BigDataConfigUtils.ensureConfigFileExists(datastoresConfigFile, rootTag);
      loadConfig(datastoresConfigFile, isNewConfigFile);
      configWriter = new XMLDataStoreConfigWriter(datastoresConfigFile,isNewConfigFile);
    }
    this.configPath = configPath;
  }

  private File resolveChildFile(File configDirectory, String name) {
    return new File(configDirectory, name);
  }

  private void loadConfig(File file, boolean isNewConfigFile) throws InvalidConfigException {
    // The file-share parser supplies both the big-data file shares and the spatial data stores.
    // Machines and ML models each get their own parser over the same file.
    BigDataFileShareInfoParser parser = new BigDataFileShareInfoParser(file, isNewConfigFile);
    parser.parse();
    this.bigDataFileShareInfos = parser.getBigDataFileShareInfos();
    this.spatialDataStoreInfos = parser.getSpatialDataStoreInfos();
    DataStoreMachineParser dataStoreMachineParser = new DataStoreMachineParser(file);
    dataStoreMachineParser.parse();
    this.dataStoreMachines = dataStoreMachineParser.getDataStores();
    MLModelInfoParser mlModelInfoParser = new MLModelInfoParser(file, isNewConfigFile);
    mlModelInfoParser.parse();
    this.mlModelFileShareInfos = mlModelInfoParser.getMlModelFileShareInfos();
  }

  @Override
  public DataStoreConfig copy() {
    // The copy shares the same list instance and config path. Its other lists and its writer stay
    // null.
    XMLDatastoreConfigImpl datastoreConfig = new XMLDatastoreConfigImpl();
    datastoreConfig.bigDataFileShareInfos = this.bigDataFileShareInfos;
    datastoreConfig.configPath = this.configPath;
    return datastoreConfig;
  }

  @Override
  public List<BigDataFileShareInfo> getBigDataFileShareInfos() {
    return this.bigDataFileShareInfos;
  }

  @Override
  public List<MLModelFileShareInfo> getMlModelFileShareInfos() {
    return mlModelFileShareInfos;
  }

  @Override
  public List<SpatialDataStoreInfo> getSpatialDataStoreInfos() {
    return spatialDataStoreInfos;
  }
  
  @Override
  public List<DataStoreMachine> getDataStoreMachines(){
    return dataStoreMachines;
  }

  public String getConfigPath() {
    return this.configPath;
  }

  @Override
  public DataStoreConfigWriter getWriter() {
    return this.configWriter;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("bigDataFileShareInfos", bigDataFileShareInfos)
        .add("configPath", configPath).add("configWriter", configWriter).toString();
  }

}
