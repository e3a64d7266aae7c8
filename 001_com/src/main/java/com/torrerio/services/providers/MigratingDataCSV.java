/*
 * Imports a CSV file into a target datasource as a point dataset, then registers the datasets that
 * were created. createDatasourceRsDataInfo builds an ImportSettingCSV, in which the x and y
 * columns form the points, the mode is overwrite and an R-tree index is requested, and runs a
 * DataImport obtained from a replaceable factory. Column types from the request are then applied
 * to the source field infos. The DataStore import and the export overrides do nothing.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Lists;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.data.SpatialIndexInfo;
import com.torrerio.data.SpatialIndexType;
import com.torrerio.data.conversion.DataImport;
import com.torrerio.data.conversion.ImportDataInfoCSV;
import com.torrerio.data.conversion.ImportDataInfos;
import com.torrerio.data.conversion.ImportMode;
import com.torrerio.data.conversion.ImportResult;
import com.torrerio.data.conversion.ImportSettingCSV;
import com.torrerio.services.components.commontypes.DataIdNotExistsException;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.ImportDataSetting;
import com.torrerio.services.components.commontypes.ImportDataSettingCSV;
import com.torrerio.services.components.commontypes.RsDataInfo;
import com.torrerio.services.providers.util.CommontypesConversion;

import java.io.OutputStream;

import org.apache.commons.lang3.ArrayUtils;
import org.geotools.data.DataStore;

/**
 * Only the datasource import path does work; the other overrides are empty or return null.
 */
public class MigratingDataCSV extends AbstractMigratingData {

    /**
     * 数据导入对象工厂
     *
     */
    private DataImportFactory importFactory = () -> {
        // Each call makes a fresh DataImport, which createDatasourceRsDataInfo disposes after its
        // single run.
        return new DataImport();
    };

    /**
     * Lets code in the same package supply another DataImport source in place of the default.
     */
    protected void setDataImportFactory(DataImportFactory dataImportFactory) {
        this.importFactory = dataImportFactory;
    }

    /**
     * 创建一个导入设置
     *
     * @param importSettingArg 导入设置
     * @param datasource       导入的目标数据源
     * @return 创建好的通用的导入设置
     */
    private ImportSettingCSV createImportSetting(ImportDataSetting importSettingArg,
                                                 Datasource datasource) {
        ImportDataSettingCSV importDataSettingCSV = null;

        // The request is expected to be an ImportDataSettingCSV; its fields are read directly
        // below.
        if (importSettingArg instanceof ImportDataSettingCSV) {
            importDataSettingCSV = (ImportDataSettingCSV)importSettingArg;
        }

        ImportSettingCSV importSettingCSV = new ImportSettingCSV(importDataSettingCSV.dataPath,
                datasource);
        // Requests that the import go ahead even when the CSV yields no records.
        importSettingCSV.setImportEmptyDataset(true);
        importSettingCSV.setSeparator(importDataSettingCSV.separator);
        // The same two column indexes serve as the point coordinates and, later, as the columns
        // trimmed out of the field type list.
        int[] indexs = new int[] {importDataSettingCSV.xIndex, importDataSettingCSV.yIndex};
        importSettingCSV.setIndexsAsPoint(indexs);
        importSettingCSV.setImportMode(ImportMode.OVERWRITE);
        // Each import gets a name generated from the "datasetcsv" prefix, and the data is
        // overwritten if that name already exists.
        importSettingCSV.setTargetDatasetName(generateName("datasetcsv"));
        // Longitude/latitude is the default; it is replaced only when the request's coordinate
        // system converts to a non-null value.
        importSettingCSV.setTargetPrjCoordSys(new PrjCoordSys(PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE));
        importSettingCSV.setSpatialIndex(new SpatialIndexInfo(SpatialIndexType.RTREE));
        PrjCoordSys udbPrjCoordSys = CommontypesConversion.getUGOPrjCoordSys(importSettingArg.dataPrjCoordSys());
        if (udbPrjCoordSys != null) {
            importSettingCSV.setTargetPrjCoordSys(udbPrjCoordSys);
        }
        // Only switches the header row on; when firstRowIsHead is false, the setting's default is
        // left in place.
        if (importDataSettingCSV.firstRowIsHead) {
            importSettingCSV.setFirstRowIsField(true);
        }
        com.torrerio.data.FieldType[] importFieldTypes =
                getUGOFieldTypes(importDataSettingCSV.fieldTypes);

        // With no usable field types, or nothing left after trimming, the setting is returned
        // without type overrides.
        if (importFieldTypes == null) {
            return importSettingCSV;
        }
        com.torrerio.data.FieldType[] refreshedImportFieldTypes =
                trimFieldTypes(importFieldTypes, indexs);
        if (refreshedImportFieldTypes == null) {
            return importSettingCSV;
        }

        applyFieldTypes(importSettingCSV, refreshedImportFieldTypes);
        return importSettingCSV;
    }

    /**
     * 从csv中读取字段类型信息，并与xyIndexs交叉对比；如不匹配，则进行剪裁
     *
     * @param fieldTypes FieldType数组，从csv读取到的字段类型信息
     * @param indexs    [x,y]
     * @return 剪裁后的FieldType数组；参数为空或长度不足时返回null
     */
    private com.torrerio.data.FieldType[] trimFieldTypes(com.torrerio.data.FieldType[] fieldTypes, int[] indexs) {
        // Returning null here means that createImportSetting applies no field types.
        if (fieldTypes == null || fieldTypes.length < 1) {
            return null;
        }
        if (indexs == null || indexs.length < 2) {
            return null;
        }
        com.torrerio.data.FieldType[] refreshedFieldTypes = null;
        // An index at or beyond the array length is skipped. For example, with length 5 and indexes
        // [2,7], only index 2 is removed.
        if (fieldTypes.length <= indexs[0] && fieldTypes.length <= indexs[1]) {
            // When both indexes lie beyond the array, nothing is removed and the same array is
            // returned.
            refreshedFieldTypes = fieldTypes;
        } else if (fieldTypes.length <= indexs[0] && fieldTypes.length > indexs[1]) {
            refreshedFieldTypes = ArrayUtils.remove(fieldTypes, indexs[1]);
        } else if (fieldTypes.length > indexs[0] && fieldTypes.length <= indexs[1]) {
            refreshedFieldTypes = ArrayUtils.remove(fieldTypes, indexs[0]);
        } else {
            // When both indexes fall inside the array, both positions are removed; for length 5
            // with indexes [0,2], three types remain.
            refreshedFieldTypes = ArrayUtils.removeAll(fieldTypes, indexs);
        }
        return refreshedFieldTypes;
    }

    /**
     * 导入数据CSV为数据源
     *
     * @param importSettingArg 导入设置
     * @param udbDataSource   导入的目标数据源
     * @return 返回创建好的数源对应的信息
     */
    @Override
    RsDataInfo createDatasourceRsDataInfo(Datasource udbDataSource,
                                          ImportDataSetting importSettingArg) {
        // The import is taken from the factory rather than built here.
        DataImport dataImport = this.importFactory.getNewInstance();
        ImportSettingCSV importSettingCSV = null;
        try {
            importSettingCSV = createImportSetting(importSettingArg, udbDataSource);
            dataImport.getImportSettings().add(importSettingCSV);
            ImportResult result = dataImport.run();
            // Only the dataset names that this setting reports as successfully imported are
            // registered.
            return createAndSaveRsDataInfo(Lists.newArrayList(result.getSucceedDatasetNames(importSettingCSV)),
                                           null, importSettingArg.dataType, udbDataSource);
        } finally {
            // Disposed in finally, so both native objects are released even when the run fails;
            // the setting is still null if building it threw.
            if (importSettingCSV != null) {
                importSettingCSV.dispose();
            }
            dataImport.dispose();
        }
    }

    /**
     * 将字段类型信息应用到导入设置中的导入的数据集的字段信息
     *
     * @param importSettingCSV    导入设置
     * @param importFieldTypes 字段类型信息
     */
    private void applyFieldTypes(ImportSettingCSV importSettingCSV,
                                 com.torrerio.data.FieldType[] importFieldTypes) {
        // The infos are looked up with an empty name.
        ImportDataInfos importDataInfos = importSettingCSV.getTargetDataInfos("");
        if (importDataInfos == null) {
            return;
        }
        int dataInfoCount = importDataInfos.getCount();

        for (int i = 0; i < dataInfoCount; i++) {

            if (importDataInfos.get(i) instanceof ImportDataInfoCSV) {
                if (importDataInfos.getCount() < 1) {
                    continue;
                }

                ImportDataInfoCSV importDataInfoCSV = (ImportDataInfoCSV)importDataInfos.get(i);
                FieldInfos sourceFieldInfos = importDataInfoCSV.getSourceFieldInfos();
                if (importFieldTypes == null) {
                    return;
                }

                int len = importFieldTypes.length;
                for (int j = 0; j < len; j++) {
                    // Types are matched by position and the loop stops at the shorter of the two
                    // lists, so surplus types are ignored.
                    if (j >= sourceFieldInfos.getCount()) {
                        break;
                    }
                    FieldInfo csvFieldInfo = sourceFieldInfos.get(j);
                    // A null entry keeps the type that was detected for that source field.
                    if (importFieldTypes[j] != null) {
                        csvFieldInfo.setType(importFieldTypes[j]);
                    }
                }
                // The edited source infos become the target infos, and the collection is written
                // back so that the setting takes the change.
                importDataInfoCSV.setTargetFieldInfos(sourceFieldInfos);
                importSettingCSV.setTargetDataInfos(importDataInfos);
            }
        }
    }


    /**
     * 导出数据源，不支持
     *
     * @param exportInfo  导出的数据源信息
     */
    @Override
    void exportDatasource(RsDataInfo rsDataInfo,
                          Datasource exportInfo, OutputStream
                          outputStream) throws DataIdNotExistsException {

    }

    /**
     * 导入数据CSV为数据源，不支持
     *
     * @param importSettingArg 导入设置
     * @param dataStore   导入的目标数据源
     * @return 返回创建好的数源对应的信息
     */
    @Override
    RsDataInfo createDataStoreRsDataInfo(DataStore dataStore,
                                         ImportDataSetting importSettingArg,
                                         DatasourceConnectionInfo
                                                 datasourceConnectionInfo) {
        // Imports into a DataStore are not performed here; callers receive null.
        return null;
    }

    /**
     * Exporting a DataStore is a no-op for CSV.
     */
    @Override
    void exportDataStore(RsDataInfo rsDataInfo, DataStore dataStore, OutputStream outputStream) throws DataIdNotExistsException {

    }
    /**
     * Supplies the DataImport used by each import run; the default field supplies a new instance
     * per call.
     */
    interface DataImportFactory {
        DataImport getNewInstance();
    }

}
