/*
 * Builds the configuration objects needed to publish a data file as a service. A provider setting
 * is chosen by data item type and wraps a type-specific setting that points at the file. A
 * component setting refers to that provider by name, and a REST interface setting is bound to the
 * components through the shared name "rest". A provider and its component therefore end up with
 * the same name. The SVTILES case also reads the site given through setOutputSite.
 */
package com.torrerio.iserver.service.remotepublish.util;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.services.components.DataConfig;
import com.torrerio.services.components.impl.DataImpl;
import com.torrerio.services.components.impl.MapImpl;
import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.providers.SMTilesMapProvider;
import com.torrerio.services.providers.SMTilesMapProviderSetting;
import com.torrerio.services.providers.SVTilesMapProvider;
import com.torrerio.services.providers.SVTilesMapProviderSetting;
import com.torrerio.services.providers.TPKMapProvider;
import com.torrerio.services.providers.TPKMapProviderSetting;
import com.torrerio.services.providers.UGCDataProvider;
import com.torrerio.services.providers.UGCDataProviderSetting;
import com.torrerio.services.providers.UGCMapProvider;
import com.torrerio.services.providers.UGCMapProviderSetting;
import com.torrerio.services.providers.UGCV5TileProvider;
import com.torrerio.services.providers.UGCV5TileProviderSetting;
import com.torrerio.services.rest.RestServlet;

import java.io.File;

public class BeanSettingFactory {

    /**
     * Shared by the REST interface setting and both component settings, which is how the
     * components are bound to that interface.
     */
    private static final String REST_NAME = "rest";

    /**
     * Read only by the SVTILES branch; if it was never set, the site string starts with "null/".
     */
    private String outputSite;

    public ProviderSetting newMapProviderSetting(File dataFile, DataItem.DataItemType dataItemType, String name) {
        // Chooses the provider class from the data item type; SMTILES and MBTILES share one
        // provider, and any unlisted type throws IllegalStateException. A null type throws
        // NullPointerException at the switch.
        switch (dataItemType) {
            case WORKSPACE:
                return createUGCMapProviderSetting(dataFile, name);
            case TPK:
                return createTPKProviderSetting(dataFile, name);
            case SVTILES:
                return createSVTilesProviderSetting(dataFile, name);
            case SMTILES:
            case MBTILES:
                return createSMTilesProviderSetting(dataFile, name);
            case UGCV5:
                return createUGCV5ProviderSetting(dataFile, name);
            default:
                throw new IllegalStateException("unsupported DataItemType:" + dataItemType);
        }
    }

    private ProviderSetting createUGCV5ProviderSetting(File dataFile, String name) {
        UGCV5TileProviderSetting providerSetting = new UGCV5TileProviderSetting();
        applyCommonSettings(providerSetting, name);
        providerSetting.configFile = dataFile.getAbsolutePath();
        return createProviderSetting(providerSetting, name, UGCV5TileProvider.class);
    }

    private ProviderSetting createTPKProviderSetting(File dataFile, String name) {
        TPKMapProviderSetting tpkProviderSetting = new TPKMapProviderSetting();
        applyCommonSettings(tpkProviderSetting, name);
        tpkProviderSetting.setTilePackagePath(dataFile.getAbsolutePath());
        return createProviderSetting(tpkProviderSetting, name, TPKMapProvider.class);
    }

    private ProviderSetting createSVTilesProviderSetting(File dataFile, String name) {
        SVTilesMapProviderSetting svTilesProviderSetting = new SVTilesMapProviderSetting();
        svTilesProviderSetting.setFilePath(dataFile.getAbsolutePath());
        // The site is outputSite, a slash and the provider name, e.g. "site" and "m1" give
        // "site/m1".
        svTilesProviderSetting.setOutputSite(outputSite + '/' + name);
        return createProviderSetting(svTilesProviderSetting, name, SVTilesMapProvider.class);
    }

    private ProviderSetting createSMTilesProviderSetting(File dataFile, String name) {
        SMTilesMapProviderSetting smProviderSetting = new SMTilesMapProviderSetting();
        smProviderSetting.setFilePath(dataFile.getAbsolutePath());
        applyCommonSettings(smProviderSetting, name);
        return createProviderSetting(smProviderSetting, name, SMTilesMapProvider.class);
    }

    private ProviderSetting createUGCMapProviderSetting(File dataFile, String name) {
        UGCMapProviderSetting ugcMapSetting = new UGCMapProviderSetting();
        ugcMapSetting.setWorkspacePath(dataFile.getAbsolutePath());
        applyCommonSettings(ugcMapSetting, name);
        return createProviderSetting(ugcMapSetting, name, UGCMapProvider.class);
    }

    private ProviderSetting createProviderSetting(Object setting, String name, Class<?> clazz) {
        // config holds the type-specific setting, type is the provider class's fully qualified
        // name, and name is the provider name that component settings later refer to.
        ProviderSetting providerSetting = new ProviderSetting();
        providerSetting.config = setting;
        providerSetting.name = name;
        providerSetting.type = clazz.getName();
        return providerSetting;
    }

    private void applyCommonSettings(MapProviderSetting mapSetting, String name) {
    }

    public void setOutputPath(String outputPath) {
    }

    public void setOutputSite(String outputSite) {
        this.outputSite = outputSite;
    }

    public InterfaceSetting newDefaultRestInterfaceSetting() {
        // Named "rest" so that components whose interfaceNames holds the same constant are served
        // through RestServlet.
        InterfaceSetting restInterfaceSetting = new InterfaceSetting();
        restInterfaceSetting.name = REST_NAME;
        restInterfaceSetting.type = RestServlet.class.getName();
        return restInterfaceSetting;
    }

    public ProviderSetting newDataProviderSetting(File dataFile, DataItem.DataItemType dataItemType, String name) {
        // Only WORKSPACE data can be published as a data provider; any other type throws
        // IllegalStateException, and a null type throws NullPointerException from equals.
        if (dataItemType.equals(DataItem.DataItemType.WORKSPACE)) {
            UGCDataProviderSetting ugcDataSetting = new UGCDataProviderSetting();
            // Unlike the map providers, the workspace path is taken with getPath, so a relative
            // File stays relative, and enabled is set explicitly.
            ugcDataSetting.setWorkspacePath(dataFile.getPath());
            ProviderSetting providerSetting = new ProviderSetting();
            providerSetting.config = ugcDataSetting;
            providerSetting.name = name;
            providerSetting.enabled = true;
            providerSetting.type = UGCDataProvider.class.getName();
            return providerSetting;
        } else {
            throw new IllegalStateException("unsupported DataItemType:" + dataItemType);
        }
    }

    public ComponentSetting newDataRestComponentSetting(ProviderSetting providerSetting) {
        // Builds an editable data component that reuses the provider's name both as its own name
        // and as its single provider reference, and exposes it on the "rest" interface.
        ComponentSetting dataCompSetting = new ComponentSetting();
        DataConfig dc = new DataConfig();
        dc.setEditable(true);
        dataCompSetting.config = dc;
        dataCompSetting.name = providerSetting.name;
        dataCompSetting.enabled = true;
        dataCompSetting.providers = providerSetting.name;
        dataCompSetting.interfaceNames = REST_NAME;
        dataCompSetting.type = DataImpl.class.getName();
        return dataCompSetting;
    }

    public ComponentSetting newMapRestComponentSetting(ProviderSetting providerSetting) {
        // Same linking as the data component, but for a map component with no extra config.
        ComponentSetting mapCompSetting = new ComponentSetting();
        mapCompSetting.enabled = true;
        mapCompSetting.interfaceNames = REST_NAME;
        mapCompSetting.providers = providerSetting.name;
        mapCompSetting.type = MapImpl.class.getName();
        mapCompSetting.name = providerSetting.name;
        return mapCompSetting;
    }

}
