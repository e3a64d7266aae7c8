package com.torrerio.services.components.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.ServiceBeanBuilder;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapConfig;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.providers.GeoPackageMapProvider;
import com.torrerio.services.providers.GeoPackageMapProviderSetting;
import com.torrerio.services.providers.ZXYTilesMapProvider;
import com.torrerio.services.providers.ZXYTilesMapProviderSetting;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

/**
 * The Map component over two providers, built as the server builds them from the services config
 * (ServiceBeanBuilder): each map is answered by the provider that holds it, the shipped tile
 * directory's map by the ZXY tiles provider, the sample GeoPackage's map by the GeoPackage provider.
 */
public class MapImplTest {
    /**
     * Relative paths resolve against the module directory, so the test has to run from there.
     */
    private static final File DATA = new File("src/main/webapp/WEB-INF/data");

    @Test
    public void eachMapIsAnsweredByTheProviderThatHoldsIt() throws Exception {
        ServiceBeanBuilder builder = new ServiceBeanBuilder(new HashMap<String, String>());
        ZXYTilesMapProviderSetting tiles = new ZXYTilesMapProviderSetting();
        tiles.setFilePath(new File(DATA, "zxytiles").getAbsolutePath());
        GeoPackageMapProviderSetting features = new GeoPackageMapProviderSetting();
        features.setFilePath(new File(DATA, "luqiao_mysql.gpkg").getAbsolutePath());
        // Providers are built by the builder the server uses, from a setting and the provider
        // class name.
        List<Object> providers = Arrays.asList(
                builder.buildProvider(new ProviderSetting("zxy-world", ZXYTilesMapProvider.class.getName(), tiles),
                        new ArrayList<Object>(), true),
                builder.buildProvider(new ProviderSetting("gpkg-map", GeoPackageMapProvider.class.getName(), features),
                        new ArrayList<Object>(), true));
        ComponentSetting setting = new ComponentSetting();
        setting.name = "maps";
        setting.type = MapImpl.class.getName();
        // The component finds its providers by name, so this comma-separated list must match the
        // ProviderSetting names above.
        setting.providers = "zxy-world,gpkg-map";
        setting.config = new MapConfig();
        Map map = (Map) builder.buildComponent(setting, providers, null);

        // The names come from both providers: world from the tile directory and luqiao_mysql from
        // the GeoPackage. They are compared as sets, so their order does not matter.
        assertEquals(new TreeSet<>(Arrays.asList("luqiao_mysql", "world")), new TreeSet<>(map.getMapNames()));
        // The tile map's default parameter is in Web Mercator, EPSG 3857.
        assertEquals(3857, map.getDefaultMapParameter("world").prjCoordSys.epsgCode);

        QueryParameter town = new QueryParameter();
        // The layer is named as dataset@datasource, and the query goes to the provider that holds
        // luqiao_mysql.
        town.name = "town@luqiao_mysql";
        QueryParameterSet query = new QueryParameterSet();
        query.queryParams = new QueryParameter[] {town};
        QueryResult result = map.queryBySQL("luqiao_mysql", query);
        assertEquals(2, result.recordsets[0].features.length);

        // A map name that no provider holds raises MapException rather than returning null.
        try {
            map.getDefaultMapParameter("nowhere");
            fail("a map no provider holds");
        } catch (MapException expected) {
        }
    }
}
