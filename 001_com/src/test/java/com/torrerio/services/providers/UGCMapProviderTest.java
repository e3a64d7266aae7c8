package com.torrerio.services.providers;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.ServiceBeanBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The engine-backed map provider as the services config names it, on a workspace file: the
 * provider sets the engine's map environment when its class is initialised, which goes to the
 * native engine that the stand-in does not have; the server's builder takes the failure and
 * publishes no provider.
 */
public class UGCMapProviderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aWorkspaceMapProviderGoesToTheEngineAndIsNotPublishedWithoutIt() throws Exception {
        try {
            Class.forName(UGCMapProvider.class.getName());
            fail("the map provider initialised without the native engine");
        } catch (UnsatisfiedLinkError expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("EnvironmentNative"));
        }

        File workspace = folder.newFile("world.smwu");
        UGCMapProviderSetting setting = new UGCMapProviderSetting();
        setting.setWorkspacePath(workspace.getAbsolutePath());
        setting.setOutputPath(folder.newFolder("output").getAbsolutePath());
        ProviderSetting providerSetting = new ProviderSetting("ugc-world", "com.torrerio.services.providers.UGCMapProvider");
        providerSetting.config = setting;
        assertNull(new ServiceBeanBuilder(new HashMap<String, String>())
                .buildProvider(providerSetting, new ArrayList<Object>(), true));
    }
}
