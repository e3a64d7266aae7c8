/*
 * Chooses a migration strategy by data type and forwards the abstract migration operations to it.
 * build(DataType) creates the concrete AbstractMigratingData for CSV, workspace, Excel, SHP, UDB
 * or GeoJSON, stores it in the delegate field and returns it. setMigratingData is the other way to
 * fill that field. The overridden create and export methods only pass their arguments through to
 * the current delegate, so one of these two must run before any of them.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Datasource;
import com.torrerio.services.components.commontypes.DataIdNotExistsException;
import com.torrerio.services.components.commontypes.DataType;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.ImportDataSetting;
import com.torrerio.services.components.commontypes.RsDataInfo;

import java.io.OutputStream;

import org.geotools.data.DataStore;

public class DataImportBuilder extends AbstractMigratingData {
  /**
   * Shared by every forwarding method; it stays null until build or setMigratingData assigns it.
   */
  private AbstractMigratingData delegate;

  /**
   * Lets a caller install a strategy directly instead of choosing one by type.
   */
  protected void setMigratingData(AbstractMigratingData delegate){
    this.delegate = delegate;
  }
  
  /* (non-Javadoc)
   * @see com.torrerio.services.providers.AbstractMigratingData#createDatasourceRsDataInfo(com.torrerio.data.Datasource, com.torrerio.services.components.commontypes.ImportDataSetting)
   */
  @Override
  RsDataInfo createDatasourceRsDataInfo(Datasource datasource, ImportDataSetting importDataSetting) {
    return delegate.createDatasourceRsDataInfo(datasource, importDataSetting);
  }

  /**
   * Replaces the delegate with a new instance on each call, so calling build(CSV) and then
   * build(SHP) leaves the SHP strategy in place for later forwarding.
   */
  public AbstractMigratingData build(DataType dataType) {
    // A null dataType throws NullPointerException here, as the switch unboxes the enum value.
    switch (dataType) {
    case CSV:
      delegate = new MigratingDataCSV();
      break;
    case WORKSPACE:
      delegate = new MigratingDataWorkSpace();
      break;
    case EXCEL:
      delegate = new MigratingDataEXCEL();
      break;
    case SHP:
      delegate = new MigratingDataSHP();
      break;
    case UDB:
      delegate = new MigratingDataUDB();
      break;
    case GEOJSON:
      delegate = new MigratingDataGeoJSON();
        break;
    }
    // For a type with no case, the delegate is not changed, so the previous strategy, or null on a
    // first call, is returned.
    return delegate;
  }

  /* (non-Javadoc)
   * @see com.torrerio.services.providers.AbstractMigratingData#exportDatasource(com.torrerio.services.components.commontypes.RsDataInfo, com.torrerio.data.Datasource, java.io.OutputStream)
   */
  @Override
  void exportDatasource(RsDataInfo dataInfo, Datasource datasource, OutputStream os) throws DataIdNotExistsException {
    // Export runs on whichever strategy build or setMigratingData installed last.
    delegate.exportDatasource(dataInfo, datasource, os);
  }

  /* (non-Javadoc)
   * @see com.torrerio.services.providers.AbstractMigratingData#createDataStoreRsDataInfo(org.geotools.data.DataStore, com.torrerio.services.components.commontypes.ImportDataSetting, com.torrerio.services.components.commontypes.DatasourceConnectionInfo)
   */
  @Override
  RsDataInfo createDataStoreRsDataInfo(DataStore dataStore, ImportDataSetting importDataSetting,
      DatasourceConnectionInfo info) {
    // Goes through the same delegate as the datasource variant, so both data store and datasource
    // imports depend on the selected type.
    return delegate.createDataStoreRsDataInfo(dataStore, importDataSetting, info);
  }

  /* (non-Javadoc)
   * @see com.torrerio.services.providers.AbstractMigratingData#exportDataStore(com.torrerio.services.components.commontypes.RsDataInfo, org.geotools.data.DataStore, java.io.OutputStream)
   */
  @Override
  void exportDataStore(RsDataInfo dataInfo, DataStore datastore, OutputStream os) throws DataIdNotExistsException {
    delegate.exportDataStore(dataInfo, datastore, os);
  }

}
