package com.torrerio.services.components;

import static org.junit.Assert.assertEquals;

import com.torrerio.server.config.MetaInfo;
import com.torrerio.server.config.TypeDefinition;
import com.torrerio.server.config.impl.SystemConfigParser;
import com.torrerio.services.components.impl.MapImpl;
import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.components.spi.ProviderInfo;
import com.torrerio.services.components.spi.ProviderInfoResolver;
import com.torrerio.services.components.spi.ServiceDiscovery;
import com.torrerio.services.providers.OpenStreetMapProviderSetting;
import com.torrerio.services.providers.ZXYTilesMapProvider;
import com.torrerio.services.providers.ZXYTilesMapProviderSetting;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The provider descriptors under META-INF/extensions/providers: the server's type catalogue lists
 * each provider by alias with its setting type, and a Map component over a MapContext finds the
 * provider of a setting through them. The management REST keeps a published provider's setting
 * as the class its descriptor names, so each descriptor names classes of the build.
 */
public class ProviderDescriptorsTest {

    @Test
    public void serverTypeCatalogueNamesProvidersByAliasWithTheirSettingTypes() throws Exception {
        // The shipped system config names no provider types: the catalogue comes from the descriptors.
        SystemConfigParser parser = new SystemConfigParser(new File("src/main/webapp/WEB-INF/iserver-system.xml"));
        parser.parse();
        MetaInfo metaInfo = parser.getMetaInfo();
        TypeDefinition zxy = null;
        // If several definitions share the alias, the last one wins. If none has it, zxy stays
        // null and the assertions fail with a NullPointerException.
        for (TypeDefinition definition : metaInfo.providerTypeDefinitions) {
            if ("ZXYTilesMap".equals(definition.alias)) {
                zxy = definition;
            }
        }
        // type holds the provider class and configType its setting class, both as fully qualified
        // names.
        assertEquals(ZXYTilesMapProvider.class.getName(), zxy.type);
        assertEquals(ZXYTilesMapProviderSetting.class.getName(), zxy.configType);
    }

    @Test
    public void mapComponentOverMapContextFindsTheProviderOfItsSetting() {
        OpenStreetMapProviderSetting setting = new OpenStreetMapProviderSetting();
        setting.setMapNames("local");
        setting.setMapUrl("http://127.0.0.1:1/{z}/{x}/{y}.png");
        MapContext context = new MapContext();
        context.setMapProviderSettings(Collections.<MapProviderSetting>singletonList(setting));
        // No provider instance is given: MapImpl finds the provider for the OpenStreetMap setting
        // through the descriptors.
        List<String> names = new MapImpl(context).getMapNames();
        assertEquals(Collections.singletonList("local"), names);
    }

    @Test
    public void everyDescriptorNamesAProviderAndASettingClassOfTheBuild() throws Exception {
        ClassLoader loader = getClass().getClassLoader();
        // Every descriptor must name an implementation and a parameter type that this class loader
        // can load, otherwise ClassNotFoundException fails the test.
        for (ProviderInfo descriptor : new ServiceDiscovery().discover(new ProviderInfoResolver(), "META-INF/extensions/providers")) {
            // not initialised: the engine's providers load the native library in their initialisers
            Class.forName(descriptor.getImplementation(), false, loader);
            Class.forName(descriptor.getParamType(), false, loader);
        }
    }
}
