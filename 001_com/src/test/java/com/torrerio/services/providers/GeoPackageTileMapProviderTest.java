package com.torrerio.services.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.ServiceBeanBuilder;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.tilesource.DatabaseFile;
import com.torrerio.services.tilesource.GeoPackageTileSourceInfo;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.ImageTileset;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TilesetGetter;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The GeoPackage map provider over the tiles of a GeoPackage file: tiles put through the GeoPackage
 * tile store, the provider built by the server's ServiceBeanBuilder over that file publishes the
 * tile table as a map and draws map images from the stored tile of the requested place.
 */
public class GeoPackageTileMapProviderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void mapImagesAreDrawnFromTheStoredTiles() throws Exception {
        // One level over the world in degrees: two tiles of 180 degrees, west red, east green.
        ImageMetaData metaData = new ImageMetaData();
        metaData.mapName = "world";
        metaData.tileWidth = 256;
        metaData.tileHeight = 256;
        metaData.tileFormat = OutputFormat.PNG;
        metaData.mapStatusHashCode = "1";
        metaData.originalPoint = new Point2D(-180, 90);
        metaData.bounds = new Rectangle2D(-180, -90, 180, 90);
        metaData.prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(4326);
        metaData.resolutions = new double[] { 0.703125 };
        metaData.scaleDenominators = new double[] { 2.95E8 };
        TilesetGetter getter = new TilesetGetter(new GeoPackageTileSourceInfo(folder.newFolder("gpkg").getAbsolutePath()));
        ImageTileset tileset = (ImageTileset) getter.getTileset(metaData, true);
        String file = ((DatabaseFile) tileset).getDatabaseFilePath();
        tileset.put(new ImageTileInfo(new Tile(0, 0, 0.703125, 2.95E8, null), OnlineTileProvidersTest.png(Color.RED)));
        tileset.put(new ImageTileInfo(new Tile(1, 0, 0.703125, 2.95E8, null), OnlineTileProvidersTest.png(Color.GREEN)));
        getter.dispose();

        GeoPackageMapProviderSetting setting = new GeoPackageMapProviderSetting();
        setting.setFilePath(file);
        setting.setOutputPath(folder.newFolder("output").getAbsolutePath());
        ProviderSetting providerSetting = new ProviderSetting("gpkg-tiles", GeoPackageMapProvider.class.getName());
        providerSetting.config = setting;
        GeoPackageMapProvider provider = (GeoPackageMapProvider) new ServiceBeanBuilder(new HashMap<String, String>())
                .buildProvider(providerSetting, new ArrayList<Object>(), true);

        assertEquals(1, provider.getNames().size());
        String map = provider.getNames().get(0);
        assertTrue(map, map.startsWith("world"));
        double scale = provider.getSupportScales(map)[0];
        assertEquals(0x00FF00, OnlineTileProvidersTest.centerColor(provider, map, scale, new Rectangle2D(0, -90, 180, 90)));
        assertEquals(0xFF0000, OnlineTileProvidersTest.centerColor(provider, map, scale, new Rectangle2D(-180, -90, 0, 90)));
    }

    /** A bounds query in the map's Web Mercator over two tables stored in degrees finds the features of each table. */
    @Test
    public void aBoundsQueryOverTwoTablesFindsTheFeaturesOfEach() throws Exception {
        GeoPackageMapProviderSetting setting = new GeoPackageMapProviderSetting();
        setting.setFilePath(new File("src/main/webapp/WEB-INF/data/luqiao_mysql.gpkg").getAbsolutePath());
        setting.setDefaultMapPrjCoordSys(3857);
        GeoPackageMapProvider provider = (GeoPackageMapProvider) new ServiceBeanBuilder(new HashMap<String, String>())
                .buildProvider(new ProviderSetting("gpkg-map", GeoPackageMapProvider.class.getName(), setting), new ArrayList<Object>(), true);
        QueryParameter town = new QueryParameter();
        town.name = "town@luqiao_mysql";
        QueryParameter point = new QueryParameter();
        point.name = "point@luqiao_mysql";
        QueryParameterSet query = new QueryParameterSet();
        query.queryParams = new QueryParameter[] {town, point};
        QueryResult all = provider.queryBySQL("luqiao_mysql", new QueryParameterSet(query));
        QueryResult inBounds = provider.queryByBounds("luqiao_mysql", new Rectangle2D(13503054, 3312160, 13525318, 3331174), query);
        assertEquals(2, inBounds.recordsets.length);
        assertTrue(all.recordsets[1].features.length > 0);
        assertEquals(all.recordsets[0].features.length, inBounds.recordsets[0].features.length);
        assertEquals(all.recordsets[1].features.length, inBounds.recordsets[1].features.length);
    }
}
