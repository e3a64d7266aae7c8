package com.torrerio.services.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
 * The engine-backed 3D provider as the services config names it, on a workspace file: it asks the
 * engine's licence API for the 3D licence before anything else, which refuses while the API has no
 * backend; the server's builder takes the failure and publishes no provider.
 */
public class UGCRealspaceProviderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aWorkspaceSceneProviderStopsAtTheLicenceAndIsNotPublished() throws Exception {
        // The workspace file is empty. The licence check comes before it is opened.
        File workspace = folder.newFile("scene.smwu");
        UGCRealspaceProviderSetting setting = new UGCRealspaceProviderSetting();
        setting.setWorkspacePath(workspace.getAbsolutePath());
        ProviderSetting providerSetting = new ProviderSetting("ugc-scene", UGCRealspaceProvider.class.getName());
        providerSetting.config = setting;
        // A null here means the builder took the licence failure rather than passing it on.
        assertNull(new ServiceBeanBuilder(new HashMap<String, String>())
                .buildProvider(providerSetting, new ArrayList<Object>(), true));
        try {
            // The constructor alone, with no setting, already fails at the licence check. The
            // message is pinned exactly, so any change to its text breaks this test.
            new UGCRealspaceProvider();
            fail("the 3D provider started without a licence");
        } catch (InvalidLicenseException expected) {
            assertEquals("Ugcrealspace provider create license checker fail", expected.getMessage());
        }
    }
}
