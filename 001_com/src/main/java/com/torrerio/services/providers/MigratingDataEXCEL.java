/*
 * Imports an Excel sheet into a datasource as a single point dataset. It creates an empty dataset
 * with a generated name and wraps it in a row reader. The reader is configured with the X/Y column
 * indexes and field types from the setting. A parser chosen by file extension streams the rows
 * into that reader, and the new dataset's name is then recorded through createAndSaveRsDataInfo.
 * Parser creation goes through a replaceable factory field, so the format choice can be swapped
 * with setExcelParserFactory before an import runs.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Lists;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.datacatalog.datastoreserver.ExcelParser;
import com.torrerio.datacatalog.datastoreserver.impl.Excel03Parser;
import com.torrerio.datacatalog.datastoreserver.impl.Excel07Parser;
import com.torrerio.datacatalog.datastoreserver.impl.MyIRowReader;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DataIdNotExistsException;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.ImportDataSetting;
import com.torrerio.services.components.commontypes.ImportDataSettingExcel;
import com.torrerio.server.config.Named;
import com.torrerio.services.components.commontypes.RsDataInfo;
import com.torrerio.services.components.commontypes.TitleGeoField;

import java.io.OutputStream;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.geotools.data.DataStore;

/**
 * Excel对接类
 */
public class MigratingDataEXCEL extends AbstractMigratingData {
    /**
     * Builds the parser for a given row reader and file path; returning null means the format is
     * not handled, which the import turns into an IllegalArgumentException.
     */
    interface ExcelParserFactory {
        ExcelParser getnewInstace(MyIRowReader reader, String path);
    }

    private static final String XLS_EXTENSION = "xls";
    private static final String XLSX_EXTENSION = "xlsx";


    /**
     * The extension is compared ignoring case: "report.XLSX" gets an Excel07Parser, "old.xls" gets
     * an Excel03Parser, and "data.csv" or a path with no extension yields null.
     */
    private ExcelParserFactory parserFactory = (reader, path) -> {
        String ext = FilenameUtils.getExtension(path);
        ExcelParser parser;
        if (ext.equalsIgnoreCase(XLSX_EXTENSION)) {
            parser = new Excel07Parser(reader, path);
        } else if (ext.equalsIgnoreCase(XLS_EXTENSION)) {
            parser = new Excel03Parser(reader, path);
        } else {
            parser = null;
        }
        return parser;
    };

    /**
     * Takes effect only for imports started after the call, since the factory is read inside
     * createDatasourceRsDataInfo.
     */
    protected void setExcelParserFactory(ExcelParserFactory excelParserFactory) {
        this.parserFactory = excelParserFactory;
    }

    /**
     * The dataset name comes from generateName with the base "dataExcel", and the type is always
     * POINT.
     */
    private DatasetVectorInfo randomNameSuffix() {
        DatasetVectorInfo dataSetVectorInfo = new DatasetVectorInfo();
        dataSetVectorInfo.name = generateName("dataExcel");
        dataSetVectorInfo.type = DatasetType.POINT;
        return dataSetVectorInfo;
    }

    @Override
    void exportDatasource(RsDataInfo packet, Datasource datasource, OutputStream stream) throws DataIdNotExistsException {

    }


    @Override
    RsDataInfo createDatasourceRsDataInfo(Datasource datasource, ImportDataSetting setting) {
        RsDataInfo packet;
        // The type check runs before anything is created, so a wrong setting leaves the datasource
        // untouched.
        if (!(setting instanceof ImportDataSettingExcel)) {
            throw new IllegalArgumentException("input setting not ImportDataSettingExcel");
        }
        ImportDataSettingExcel excelSetting = (ImportDataSettingExcel) setting;
        DatasetVectorInfo dataSetVectorInfo = randomNameSuffix();
        dataSetVectorInfo.prjCoordSys = setting.dataPrjCoordSys();
        BigDataQueryHelper dataHelper = new BigDataQueryHelper();
        Named named;
        try {
            // A DataException is rethrown as IllegalStateException carrying only its message; a
            // null result is treated as a failed creation as well.
            named = dataHelper.createDataset(datasource, dataSetVectorInfo);
        } catch (DataException e) {
            throw new IllegalStateException(e.getMessage());
        }
        if (named == null) {
            throw new IllegalStateException("fail to create target dataset ");
        }
        // The dataset is fetched back by the generated name and cast to DatasetVector, because the
        // row reader writes into a vector dataset.
        Dataset dataset = datasource.getDatasets().get(dataSetVectorInfo.name);
        MyIRowReader rowReader = new MyIRowReader((DatasetVector) dataset);

        TitleGeoField geoField = new TitleGeoField();
        // Column indexes are passed as their decimal text, for example xIndex 2 becomes "2".
        geoField.setX(String.valueOf(excelSetting.xIndex));
        geoField.setY(String.valueOf(excelSetting.yIndex));
        rowReader.setGeoField(geoField);
        // The setting's field types are converted to the engine's FieldType values before the
        // reader receives them.
        com.torrerio.data.FieldType[] fieldType = getUGOFieldTypes(excelSetting.fieldTypes);
        rowReader.setFieldTypes(fieldType);
        // The setting's dataPath decides the parser, so its extension must be xls or xlsx for the
        // default factory.
        ExcelParser parser = parserFactory.getnewInstace(rowReader, setting.dataPath);
        if (parser == null) {
            throw new IllegalArgumentException("create excleParser failed");
        }
        try {
            // Any exception from parsing is wrapped with its cause kept, unlike the
            // dataset-creation failure above.
            parser.process();
        } catch (Exception e) {
            throw new IllegalArgumentException("parse Excel data failed", e);
        }
        // The result describes exactly one dataset, the one filled by the parser.
        List<String> dataSetNames = Lists.newArrayList(dataSetVectorInfo.name);
        packet = createAndSaveRsDataInfo(dataSetNames, null, setting.dataType, datasource);
        return packet;
    }

    @Override
    RsDataInfo createDataStoreRsDataInfo(DataStore dataStore, ImportDataSetting setting, DatasourceConnectionInfo connInfo) {
        return null;
    }

    @Override
    void exportDataStore(RsDataInfo packet, DataStore dataStore, OutputStream stream) throws DataIdNotExistsException {

    }
}
