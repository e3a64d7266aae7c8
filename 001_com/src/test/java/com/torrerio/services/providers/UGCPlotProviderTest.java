package com.torrerio.services.providers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.DefaultProviderContext;

import java.io.File;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The plotting provider as the server starts it (a provider context holding its setting): its
 * licence check stays in force, and without a licence it refuses before it loads any symbol
 * library or touches the SML folder.
 */
public class UGCPlotProviderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void refusesToStartWithoutALicence() throws Exception {
        // Only a path: the folder is not created here, so its absence at the end shows the
        // provider never made it.
        File icons = new File(folder.getRoot(), "icons");
        UGCPlotProviderSetting setting = new UGCPlotProviderSetting();
        // This symbol file is empty. The licence refusal comes before it is read.
        setting.setSymbolLibPaths(new String[] { folder.newFile("symbols.plot").getAbsolutePath() });
        setting.setSymbolIconOutputPath(icons.getAbsolutePath());
        setting.setSymbolIconOutputSite("http://127.0.0.1/output/icons");
        ProviderSetting providerSetting = new ProviderSetting("plot", UGCPlotProvider.class.getName());
        providerSetting.config = setting;

        UGCPlotProvider provider = new UGCPlotProvider();
        try {
            provider.setProviderContext(new DefaultProviderContext(providerSetting, new HashMap<String, String>()));
            fail("the plot provider started without a licence");
        } catch (InvalidLicenseException expected) {
            // the licence API has no backend here and refuses
        }
        // The refusal comes before the icon output folder is created.
        assertFalse(icons.exists());
    }
}
