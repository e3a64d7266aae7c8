package com.torrerio.services.providers;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.DefaultGeneralComponentContainer;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The general map component of a data service's WCS interface, as the server's general component
 * container builds it from the service's provider setting: the component registered for a Data
 * component under WCSServlet is the general map over a GeneralMapProvider, which opens the
 * provider's workspace through WorkspaceContainer. There the engine's licence check stands first;
 * without a licence it refuses, so the build ends in that refusal.
 */
public class GeneralMapComponentTest {

    /**
     * The refusal comes before the workspace is read, so an empty file under this temporary folder
     * is enough for the provider's path.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void wcsGeneralMapOpensTheProviderWorkspaceBehindTheLicenceCheck() throws Exception {
        File workspace = folder.newFile("world.smwu");
        ComponentSetting component = new ComponentSetting();
        component.name = "data-world";
        component.type = "com.torrerio.services.components.impl.DataImpl";
        InterfaceSetting wcs = new InterfaceSetting();
        wcs.name = "wcs";
        wcs.type = "com.torrerio.services.wcs.WCSServlet";
        UGCDataProviderSetting setting = new UGCDataProviderSetting();
        setting.setWorkspacePath(workspace.getAbsolutePath());
        ProviderSetting provider = new ProviderSetting();
        provider.name = "ugc-world";
        provider.type = "com.torrerio.services.providers.UGCDataProvider";
        provider.config = setting;

        try {
            // The build must be refused by the licence check; reaching the next line means the
            // workspace was opened without a licence.
            new DefaultGeneralComponentContainer(new HashMap<String, String>()).getCommonsComponent(component,
                    Collections.singletonList(provider), wcs);
            fail("the workspace was opened without a licence");
        } catch (InvalidLicenseException e) {
            // The refusal alone does not show which provider was built, so a frame of
            // GeneralMapProvider.setProviderContext on the stack proves the path went through the
            // general map provider.
            boolean throughGeneralMapProvider = false;
            for (StackTraceElement element : e.getStackTrace()) {
                // Any one matching frame sets the flag, and the |= keeps it set through the
                // remaining frames.
                throughGeneralMapProvider |= GeneralMapProvider.class.getName().equals(element.getClassName())
                        && "setProviderContext".equals(element.getMethodName());
            }
            assertTrue(throughGeneralMapProvider);
        }
    }
}
