/*
 * Imports a GeoJSON file into a datasource. The file is parsed into a list of features, and the
 * dataset type is taken from the first feature that carries a geometry type. A dataset with a
 * unique random name is created, every parsed feature is handed to an AddFeaturesAction to be
 * written, and the dataset name is recorded through createAndSaveRsDataInfo. Both the file parser
 * and the action are stored in instance fields and reused on later imports on the same object. The
 * action comes from a factory that setAddFeatureActionFactory can replace.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Lists;
import com.torrerio.data.Datasource;
import com.torrerio.datacatalog.datastoreserver.AddFeaturesAction;
import com.torrerio.datacatalog.datastoreserver.GeoJsonFileParser;
import com.torrerio.datacatalog.datastoreserver.impl.DefaultAddFeaturesAction;
import com.torrerio.datacatalog.datastoreserver.impl.GeoJsonFileParserImpl;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DataIdNotExistsException;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.ImportDataSetting;
import com.torrerio.server.config.Named;
import com.torrerio.services.components.commontypes.RsDataInfo;

import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

import org.geotools.data.DataStore;

public class MigratingDataGeoJSON extends AbstractMigratingData {
    /**
     * Supplies the action that writes parsed features into the created dataset.
     */
    interface AddFeatureActionFactory {
        AddFeaturesAction getnewInstance();
    }

    private AddFeatureActionFactory addFeatureActionFactory = () -> {
        return new DefaultAddFeaturesAction();
    };
    /**
     * Created on the first import from the factory and kept for every later import on this
     * instance.
     */
    private AddFeaturesAction addFeaturesAction;
    /**
     * Assigned only when the path passes the extension check, and it keeps its value across later
     * calls.
     */
    private GeoJsonFileParser fileParser;

    /**
     * Only affects the action if it is set before the first import, because the action is cached
     * once created.
     */
    protected void setAddFeatureActionFactory(AddFeatureActionFactory addFeatuesActionFactory) {
        this.addFeatureActionFactory = addFeatuesActionFactory;
    }

    @Override
    void exportDatasource(RsDataInfo packet, Datasource datasource, OutputStream stream) throws DataIdNotExistsException {

    }

    @Override
    RsDataInfo createDatasourceRsDataInfo(Datasource datasource, ImportDataSetting setting) {
        // The check is case-sensitive: "roads.geojson" matches, while "roads.GEOJSON" or
        // "roads.json" do not.
        if (setting.dataPath.endsWith(".geojson")) {
            fileParser = new GeoJsonFileParserImpl();
        }

        if (fileParser == null) {
            throw new IllegalArgumentException("failed to create file parser,caused by:can't support file"
                    + setting.dataPath);
        }

        if (addFeaturesAction == null) {
            addFeaturesAction = addFeatureActionFactory.getnewInstance();
        }

        // The whole file is parsed into memory before the dataset is created.
        List<Feature> featureList = fileParser.parse(setting.dataPath);
        DatasetVectorInfo datasetVectorInfo = null;
        // Features are scanned in file order, and the first one whose geometry and geometry type
        // are both non-null decides the dataset. For example, [no geometry, LINE, POINT] gives a
        // LINE dataset; since createDatasetInfo never returns null, the loop stops at that
        // feature.
        for (Feature feature : featureList) {
            if (feature.geometry != null && feature.geometry.type != null) {
                datasetVectorInfo = createDatasetInfo(feature.geometry.type);
            }
            if (datasetVectorInfo != null) {
                // The projection from the setting is attached only to the chosen dataset
                // description.
                datasetVectorInfo.prjCoordSys = setting.dataPrjCoordSys();
                break;
            }
        }
        BigDataQueryHelper dataHelper = new BigDataQueryHelper();
        Named named;
        try {
            // A DataException keeps only its message in the IllegalStateException, and a null
            // result is reported as a failure too.
            named = dataHelper.createDataset(datasource, datasetVectorInfo);
        } catch (DataException e) {
            throw new IllegalStateException(e.getMessage());
        }

        if (named == null) {
            throw new IllegalStateException("failed to parser the geojson ");
        }
        // The full parsed list is passed on, including features without geometry.
        addFeaturesAction.action(datasource, datasetVectorInfo.name, featureList);
        List<String> dataSetNames = Lists.newArrayList(datasetVectorInfo.name);
        return createAndSaveRsDataInfo(dataSetNames, null, setting.dataType, datasource);
    }

    @Override
    RsDataInfo createDataStoreRsDataInfo(DataStore dataStore, ImportDataSetting setting, DatasourceConnectionInfo connInfo) {
        return null;
    }

    @Override
    void exportDataStore(RsDataInfo packet, DataStore dataStore, OutputStream stream) throws DataIdNotExistsException {

    }

    /**
     * POINT, LINE and REGION map to the matching dataset type; any other geometry type leaves
     * vectorInfo.type at its default.
     */
    private DatasetVectorInfo createDatasetInfo(GeometryType type) {
        DatasetVectorInfo vectorInfo = new DatasetVectorInfo();
        vectorInfo.name = generateUniqueName("dataGeoJson");
        if (type == GeometryType.POINT) {
            vectorInfo.type = DatasetType.POINT;
        }
        if (type == GeometryType.LINE) {
            vectorInfo.type = DatasetType.LINE;
        }
        if (type == GeometryType.REGION) {
            vectorInfo.type = DatasetType.REGION;
        }
        return vectorInfo;
    }

    /**
     * Produces names such as "dataGeoJson_123456789".
     */
    private String generateUniqueName(String baseName) {
        return new StringBuffer().append(baseName).append("_").append(randomNameSuffix()).toString();
    }

    /**
     * The value comes from the hash of a fresh random UUID. Math.abs makes it non-negative for
     * every hash except Integer.MIN_VALUE, which it returns unchanged.
     */
    private int randomNameSuffix() {
        return Math.abs(UUID.randomUUID().toString().hashCode());
    }
}
