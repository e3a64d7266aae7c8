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
 * The general symbol component of a 3D service's REST interface, as the server's general component
 * container builds it from the service's provider setting: the symbol component over a
 * GeneralSymbolProvider, which opens the provider's workspace through WorkspaceContainer, where the
 * engine's licence check stands first and refuses without a licence.
 */
public class GeneralSymbolComponentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void restSymbolComponentOpensTheSceneWorkspaceBehindTheLicenceCheck() throws Exception {
        // The refusal comes before the workspace is read, so an empty file is enough for the
        // provider's path.
        File workspace = folder.newFile("scene.smwu");
        ComponentSetting component = new ComponentSetting();
        component.name = "realspace-scene";
        component.type = "com.torrerio.services.components.impl.RealspaceImpl";
        InterfaceSetting rest = new InterfaceSetting();
        rest.name = "rest";
        rest.type = "com.torrerio.services.rest.RestServlet";
        UGCRealspaceProviderSetting setting = new UGCRealspaceProviderSetting();
        setting.setWorkspacePath(workspace.getAbsolutePath());
        ProviderSetting provider = new ProviderSetting();
        provider.name = "ugc-scene";
        provider.type = UGCRealspaceProvider.class.getName();
        provider.config = setting;

        try {
            // The build must be refused by the licence check; reaching the next line means the
            // workspace was opened without a licence.
            new DefaultGeneralComponentContainer(new HashMap<String, String>()).getCommonsComponent(component,
                    Collections.singletonList(provider), rest);
            fail("the workspace was opened without a licence");
        } catch (InvalidLicenseException e) {
            // The refusal alone does not name the provider, so a frame of
            // GeneralSymbolProvider.setProviderContext on the stack proves the path went through
            // the symbol provider.
            boolean throughGeneralSymbolProvider = false;
            for (StackTraceElement element : e.getStackTrace()) {
                // Any one matching frame sets the flag, and the |= keeps it set through the
                // remaining frames.
                throughGeneralSymbolProvider |= GeneralSymbolProvider.class.getName().equals(element.getClassName())
                        && "setProviderContext".equals(element.getMethodName());
            }
            assertTrue(throughGeneralSymbolProvider);
        }
    }
}
