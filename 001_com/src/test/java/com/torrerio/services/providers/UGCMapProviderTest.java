package com.torrerio.services.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.host.webapp.WebAppStartTest;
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

    /** A copy of a map provider setting keeps its name, so it equals its source. */
    @Test
    public void aCopiedSettingKeepsItsName() {
        UGCMapProviderSetting setting = new UGCMapProviderSetting();
        setting.setName("world");
        assertEquals(setting, setting.clone());
    }

    /**
     * A services config whose UGC map provider names neither a workspace nor a datasource: its
     * setting's check refuses it with the configuration's InvalidConfigException, which the
     * server's start (past the licence gate) logs, passing the provider over, and the other
     * services start.
     */
    @Test
    public void aMapProviderWithoutWorkspaceIsPassedOverAndTheServerStarts() throws Exception {
        File webapp = WebAppStartTest.copy();
        WebAppStartTest.edit(new File(webapp, "WEB-INF/iserver-services.xml"), "<providers>", "<providers>\n<provider class=\""
                + UGCMapProvider.class.getName() + "\" enabled=\"true\" name=\"ugc-none\"><config class=\""
                + UGCMapProviderSetting.class.getName() + "\"/></provider>");
        WebAppStartTest.startWithout(webapp, "environmentCheckHandler");
        try {
            String[] maps = WebAppStartTest.started("/services/map-world/rest/maps.json");
            assertEquals(maps[1], "200", maps[0]);
        } finally {
            WebAppStartTest.stop();
        }
    }
}
