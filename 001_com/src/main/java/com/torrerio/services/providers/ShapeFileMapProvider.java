/*
 * Opens every .shp file in the configured directory as a GeoTools ShapefileDataStore and registers
 * a query helper for each under its dataset name. The map is named after the directory. Every file
 * uses the charset named in the setting. The WKT for a layer comes from the .prj file named after
 * its type, or from any .prj file when no type is given. Query helpers are found through a layer's
 * dataset name, or through the part of a dataset name before "@".
 */
package com.torrerio.services.providers;

import com.google.common.collect.Maps;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.providers.resource.GeoToolsMapProviderResource;
import com.torrerio.services.providers.util.GeoToolsCommontypesConversion;
import com.torrerio.services.providers.util.GeoToolsQueryHelper;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.geotools.data.DataStore;
import org.geotools.data.FileDataStoreFinder;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.shapefile.files.ShpFileType;

/**
 * <p>Description:Shapefile作为数据源的地图提供者。</p>
 */
public class ShapeFileMapProvider extends AbstractGeoToolsMapProvider {

    private ShapeFileMapProviderSetting setting;
    private File shpDirectory;

    @Override
    protected Map<DatasourceConnectionInfo, DataStore> initDataStores(GeoToolsMapProviderSetting providerSetting) {
        // Any other setting type is rejected before it is cast.
        if (!(providerSetting instanceof ShapeFileMapProviderSetting)) {
            throw new IllegalArgumentException(resource
                    .getMessage(GeoToolsMapProviderResource.SHAPEFILEMAPPROVIDE_SETTING_ILLEGAL));
        }
        setting = (ShapeFileMapProviderSetting) providerSetting;
        if (StringUtils.isBlank(setting.getShpDir())) {
            throw new IllegalArgumentException(resource
                    .getMessage(GeoToolsMapProviderResource.SHAPEFILEMAPPROVIDE_SHAPDIR_EMPTY));
        }
        shpDirectory = new File(Tool.getApplicationPath(setting.getShpDir()));
        if (!shpDirectory.isDirectory() || !shpDirectory.exists()) {
            throw new IllegalArgumentException(resource
                    .getMessage(GeoToolsMapProviderResource.SHAPEFILEMAPPROVIDE_SHAPDIR_NOT_EXIST));
        }
        ConcurrentMap<DatasourceConnectionInfo, DataStore> concurrentDatastoreMap = Maps.newConcurrentMap();
        File[] files = shpDirectory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Same rule as the data provider: the text after the first dot must equal "shp",
                // ignoring case.
                if (ShpFileType.SHP.name().equalsIgnoreCase(name.substring(name.indexOf(".") + 1, name.length()))) {
                    File file = new File(dir, name);
                    ShapefileDataStore dataStore = null;
                    try {
                        String tempName = file.getName();
                        // Removes the four characters of ".shp", so "roads.shp" becomes "roads".
                        String datasetName = tempName.substring(0, tempName.length() - 4);
                        dataStore = (ShapefileDataStore) FileDataStoreFinder.getDataStore(file);
                        // No .cpg lookup and no fallback charset here: the setting's charset is
                        // always used.
                        dataStore.setCharset(Charset.forName(setting.getCharset()));
                        DatasourceConnectionInfo datasourceConnectionInfo = GeoToolsCommontypesConversion.getShpDatasourceConnInfo(datasetName, new File(dir, name).getAbsolutePath());
                        // Keyed by the bare dataset name, which is the key
                        // getQueryHelperByLayerName and getQueryHelperByDataSetName look up.
                        queryHelpers.put(datasetName,new GeoToolsQueryHelper(dataStore));
                        concurrentDatastoreMap.put(datasourceConnectionInfo, dataStore);
                    } catch (IOException e) {
                        // Only the localized message and the exception text are logged. The file
                        // still counts toward files.
                        locLogger.warn(resource.getMessage(GeoToolsMapProviderResource.SHAPEFILEMAPPROVIDE_READ_SHAPEFILE_FAILED),e.getMessage());
                    }
                    return true;
                }
                return false;
            }
        });
        // Only fails when there are no .shp files. If every file fails to open, an empty map is
        // returned.
        if (files.length == 0) {
            throw new IllegalArgumentException(resource.getMessage(GeoToolsMapProviderResource.
                    SHAPEFILEMAPPROVIDE_NO_SHAPEFILE));
        }
        // Names the map after the directory, so "data/china" gives "china".
        mapName = shpDirectory.getName();
        return concurrentDatastoreMap;
    }

    @Override
    protected String getWKTWithoutGeotools(final String typeName) {
        if (shpDirectory == null) {
            return StringUtils.EMPTY;
        }
        File[] prjFiles = shpDirectory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // With a blank typeName any name ending in lowercase ".prj" matches. Otherwise
                // only typeName plus ".prj" matches, ignoring case, so "Roads.PRJ" is found for
                // "roads".
                if ((StringUtils.isBlank(typeName) && (name.endsWith("." + ShpFileType.PRJ.name().toLowerCase())) ||
                        (StringUtils.isNotBlank(typeName) && name.equalsIgnoreCase(typeName + "." + ShpFileType.PRJ.name())))) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        if (prjFiles.length == 0) {
            return StringUtils.EMPTY;
        }
        String wktStr = StringUtils.EMPTY;
        try {
            // Read as UTF-8. A read failure is logged and an empty string is returned.
            wktStr = FileUtils.readFileToString(prjFiles[0], "utf-8");
        } catch (IOException e) {
            locLogger.warn(e.getMessage(), e);
        }
        return wktStr;
    }

    @Override
    protected GeoToolsQueryHelper getQueryHelperByLayerName(String layerName) {
        // An unknown layer name returns null.
        UGCLayer ugcLayer = getLayerByLayerName(layerName);
        if (ugcLayer == null) {
            return null;
        }
        return queryHelpers.get(ugcLayer.datasetInfo.name);
    }

    @Override
    protected GeoToolsQueryHelper getQueryHelperByDataSetName(String dataSetName) {
        if (StringUtils.isBlank(dataSetName)) {
            return null;
        }
        // Everything from the first "@" is dropped, so "roads@china" looks up "roads".
        if (dataSetName.contains("@")) {
            int index = dataSetName.indexOf("@");
            return queryHelpers.get(dataSetName.substring(0,index));
        }else {
            return queryHelpers.get(dataSetName);
        }
    }
}
