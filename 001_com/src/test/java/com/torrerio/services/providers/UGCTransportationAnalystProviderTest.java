package com.torrerio.services.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
 * The engine-backed network analysis providers as the services config names them, on data of a
 * workspace file: each asks the engine's licence API for its licence (network analysis, public
 * transport transfer, 3D network analysis) before anything else, which refuses while the API has
 * no backend; the server's builder takes the failure and publishes no provider.
 */
public class UGCTransportationAnalystProviderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aNetworkProviderStopsAtTheLicenceAndIsNotPublished() throws Exception {
        File workspace = folder.newFile("roads.smwu");
        TransportationAnalystSetting setting = new TransportationAnalystSetting();
        setting.workspaceConnectString = workspace.getAbsolutePath();
        setting.datasourceName = "roads";
        setting.datasetName = "RoadNet";
        ProviderSetting providerSetting = new ProviderSetting("ugc-network", UGCTransportationAnalystProvider.class.getName());
        providerSetting.config = setting;
        assertNull(new ServiceBeanBuilder(new HashMap<String, String>())
                .buildProvider(providerSetting, new ArrayList<Object>(), true));
        try {
            new UGCTransportationAnalystProvider(setting);
            fail("the network provider started without a licence");
        } catch (InvalidLicenseException expected) {
            assertEquals("UGCTransportation analyst provider constructor license illegal", expected.getMessage());
        }
    }

    @Test
    public void aTransferProviderStopsAtTheLicenceAndIsNotPublished() throws Exception {
        TrafficTransferAnalystSetting setting = new TrafficTransferAnalystSetting();
        setting.workspaceConnectString = folder.newFile("bus.smwu").getAbsolutePath();
        ProviderSetting providerSetting = new ProviderSetting("ugc-transfer", UGCTrafficTransferAnalystProvider.class.getName());
        providerSetting.config = setting;
        assertNull(new ServiceBeanBuilder(new HashMap<String, String>())
                .buildProvider(providerSetting, new ArrayList<Object>(), true));
        try {
            new UGCTrafficTransferAnalystProvider(setting);
            fail("the transfer provider started without a licence");
        } catch (InvalidLicenseException expected) {
            assertEquals("Ugctraffictransferanalystprovider constructor license illegal", expected.getMessage());
        }
    }

    /** 3D network settings on other datasets are other settings. */
    @Test
    public void networkSettings3DOnOtherDatasetsDiffer() {
        UGCNetworkAnalyst3DSetting setting = new UGCNetworkAnalyst3DSetting();
        setting.datasetName = "PipeNet";
        UGCNetworkAnalyst3DSetting other = new UGCNetworkAnalyst3DSetting();
        other.datasetName = "GasNet";
        assertFalse(setting.equals(other));
    }

    @Test
    public void a3DNetworkProviderStopsAtTheLicenceAndIsNotPublished() throws Exception {
        UGCNetworkAnalyst3DSetting setting = new UGCNetworkAnalyst3DSetting();
        setting.workspaceConnectString = folder.newFile("pipes.smwu").getAbsolutePath();
        setting.datasourceName = "pipes";
        setting.datasetName = "PipeNet";
        ProviderSetting providerSetting = new ProviderSetting("ugc-network3d", UGCNetworkAnalyst3DProvider.class.getName());
        providerSetting.config = setting;
        assertNull(new ServiceBeanBuilder(new HashMap<String, String>())
                .buildProvider(providerSetting, new ArrayList<Object>(), true));
        try {
            new UGCNetworkAnalyst3DProvider();
            fail("the 3D network provider started without a licence");
        } catch (InvalidLicenseException expected) {
            assertEquals("Networkanalyst3dresource license illegal", expected.getMessage());
        }
    }
}
