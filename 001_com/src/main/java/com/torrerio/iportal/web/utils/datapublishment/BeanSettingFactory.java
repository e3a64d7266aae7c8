/*
 * Builds the server configuration records needed to publish one data file as a map service.
 * newMapProviderSetting picks a type-specific provider configuration from the DataItem type, fills
 * in its file path and output locations, and wraps it in a ProviderSetting that records the
 * provider class name. newMapRestComponentSetting then ties a map component to that provider by
 * name, and newDefaultRestInterfaceSetting describes the servlet interface the component refers to
 * through the shared name "rest". The output path and site given to the setters are shared by
 * every provider built afterward, so they should be set before newMapProviderSetting is called.
 */
package com.torrerio.iportal.web.utils.datapublishment;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.services.components.impl.MapImpl;
import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.providers.SMTilesMapProvider;
import com.torrerio.services.providers.SMTilesMapProviderSetting;
import com.torrerio.services.providers.SVTilesMapProvider;
import com.torrerio.services.providers.SVTilesMapProviderSetting;
import com.torrerio.services.providers.TPKMapProvider;
import com.torrerio.services.providers.TPKMapProviderSetting;
import com.torrerio.services.providers.UGCMapProvider;
import com.torrerio.services.providers.UGCMapProviderSetting;
import com.torrerio.services.providers.UGCV5TileProvider;
import com.torrerio.services.providers.UGCV5TileProviderSetting;
import com.torrerio.services.rest.RestServlet;
import com.torrerio.services.util.Tool;

import java.io.File;

public class BeanSettingFactory {
    /**
     * Shared by the component's interfaceNames and the interface's name, so the two records refer
     * to each other.
     */
    private static final String restInterfaceName = "rest";
    /**
     * Resolved through Tool.getApplicationPath when set; each provider writes to a subdirectory of
     * it named after the provider.
     */
    private String outputPath;
    private String outputSite;

    /**
     * MBTILES and SMTILES both map to the SMTiles provider, and any other type throws
     * IllegalStateException; a null type makes the switch itself throw NullPointerException.
     */
    public ProviderSetting newMapProviderSetting(File target, DataItem.DataItemType type, String name) {
        ProviderSetting setting;
        switch (type) {
            case SVTILES:
                setting = createSvTilesProviderSetting(target, name);
                break;
            case MBTILES:
            case SMTILES:
                setting = createSmTilesProviderSetting(target, name);
                break;
            case TPK:
                setting = createTpkProviderSetting(target, name);
                break;
            case WORKSPACE:
                setting = createUgcProviderSetting(target, name);
                break;
            case UGCV5:
                setting = createUgcV5ProviderSetting(target, name);
                break;
            default:
                throw new IllegalStateException("unsupported DataItemType:" + type);

        }

        return setting;
    }

    private ProviderSetting createUgcV5ProviderSetting(File target, String name) {
        UGCV5TileProviderSetting providerSetting = new UGCV5TileProviderSetting();
        configureOutput(providerSetting, name);
        providerSetting.configFile = target.getAbsolutePath();
        return createProviderSetting(providerSetting, name, UGCV5TileProvider.class);
    }

    private ProviderSetting createTpkProviderSetting(File target, String name) {
        TPKMapProviderSetting providerSetting = new TPKMapProviderSetting();
        configureOutput(providerSetting, name);
        providerSetting.setTilePackagePath(target.getAbsolutePath());
        return createProviderSetting(providerSetting, name, TPKMapProvider.class);
    }

    private ProviderSetting createSvTilesProviderSetting(File target, String name) {
        SVTilesMapProviderSetting providerSetting = new SVTilesMapProviderSetting();
        providerSetting.setFilePath(target.getAbsolutePath());
        // Unlike the other providers, the SVTiles setting gets only an output site, not an output
        // path.
        providerSetting.setOutputSite(outputSite + '/' + name);
        return createProviderSetting(providerSetting, name, SVTilesMapProvider.class);
    }

    private ProviderSetting createSmTilesProviderSetting(File target, String name) {
        SMTilesMapProviderSetting providerSetting = new SMTilesMapProviderSetting();
        providerSetting.setFilePath(target.getAbsolutePath());
        configureOutput(providerSetting, name);
        return createProviderSetting(providerSetting, name, SMTilesMapProvider.class);
    }

    private ProviderSetting createUgcProviderSetting(File target, String name) {
        UGCMapProviderSetting providerSetting = new UGCMapProviderSetting();
        providerSetting.setWorkspacePath(target.getAbsolutePath());
        configureOutput(providerSetting, name);
        return createProviderSetting(providerSetting, name, UGCMapProvider.class);
    }

    /**
     * The type is stored as the fully qualified class name, so for TPK it becomes
     * com.torrerio.services.providers.TPKMapProvider.
     */
    private ProviderSetting createProviderSetting(Object conf, String name,
                                                  Class<?> type) {
        ProviderSetting providerSetting = new ProviderSetting();
        providerSetting.config = conf;
        providerSetting.name = name;
        providerSetting.type = type.getName();

        return providerSetting;
    }

    private void configureOutput(MapProviderSetting providerSetting, String name) {
        // With outputPath /srv/out, outputSite tiles and name world, this gives the path
        // /srv/out/world and the site tiles/world. An unset site gives null/world, and an unset
        // path leaves java.io.File with only the name, relative to the working directory.
        providerSetting.setOutputPath(new File(outputPath, name).getAbsolutePath());
        providerSetting.setOutputSite(outputSite + '/' + name);
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = Tool.getApplicationPath(outputPath);
    }

    public void setOutputSite(String outputSite) {
        this.outputSite = outputSite;
    }

    /**
     * The provider's name serves as both the component name and its provider list, which is how
     * the component finds its provider; the component is enabled and bound to the "rest"
     * interface.
     */
    public ComponentSetting newMapRestComponentSetting(ProviderSetting provider) {
        ComponentSetting componentSetting = new ComponentSetting();
        componentSetting.enabled = true;
        componentSetting.interfaceNames = restInterfaceName;
        componentSetting.providers = provider.name;
        componentSetting.type = MapImpl.class.getName();
        componentSetting.name = provider.name;
        return componentSetting;
    }

    /**
     * Only the name and the servlet class name are filled in.
     */
    public InterfaceSetting newDefaultRestInterfaceSetting() {
        InterfaceSetting defaultRestInterfaceSetting = new InterfaceSetting();
        defaultRestInterfaceSetting.name = restInterfaceName;
        defaultRestInterfaceSetting.type = RestServlet.class.getName();

        return defaultRestInterfaceSetting;
    }
}
