package com.torrerio.services.cert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.torrerio.server.config.CustomSecurityInfoStorageSetting;
import com.torrerio.server.config.SQLiteSecurityInfoStorageSetting;
import com.torrerio.server.config.SecuritySetting;
import com.torrerio.services.cert.dao.BCDefaultSecurityInfoDAO;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Blockchain certificates stored in their SQLite database (iserver-blockchain.db in the config
 * directory) through BlockchainManager, set up the way BCSecurityHandler does.
 */
public class BlockchainManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void storesAnAdminCertificateWithItsUserCertificateAndBoundUsers() throws Exception {
        SecuritySetting setting = new SecuritySetting();
        BlockchainManager manager = null;
        try {
            manager = start(setting);

            BCAdminCert admin = new BCAdminCert();
            fill(admin);
            admin.name = "org1admin";
            admin.isAdmin = true;
            Map<String, java.util.List<String>> channels = new HashMap<>();
            channels.put("mychannel", Arrays.asList("geocc", "mapcc"));
            admin.extendedInfo = Collections.singletonMap("peer0", channels);
            manager.addBCAdminCert(admin);

            BCUserCert user = new BCUserCert();
            fill(user);
            user.name = "alicecert";
            user.isAdmin = false;
            user.parentCertName = "org1admin";
            user.users = new String[] {"alice"};
            user.mapServiceNames = "map-world/rest";
            manager.addBCUserCert(user);
            assertEquals("map-world/rest", manager.getBCUserCert("alicecert").mapServiceNames);

            // a new storage on the same database file, as after a restart
            manager.reload(true);
            BCAdminCert storedAdmin = manager.getBCAdminCert("org1admin");
            assertEquals(Arrays.asList("geocc", "mapcc"), storedAdmin.extendedInfo.get("peer0").get("mychannel"));
            assertArrayEquals(new String[] {"alicecert"}, storedAdmin.bcUserCerts);

            BCUserCertUpdate update = new BCUserCertUpdate();
            BCUserCert stored = manager.getBCUserCert("alicecert");
            update.users = stored.users;
            update.fileContent = stored.fileContent;
            update.bindUsers = new String[] {"bob"};
            update.unBindUsers = new String[] {"alice"};
            update.description = "bob only";
            manager.alterBCUserCert("alicecert", update);
            BCUserCert storedUser = manager.getBCUserCert("alicecert");
            assertArrayEquals(new String[] {"bob"}, storedUser.users);
            assertEquals("bob only", storedUser.description);

            manager.removeBCAdminCert("org1admin");
            assertNull(manager.getBCAdminCert("org1admin"));
            assertEquals(1, manager.getAllBCUserCert().size());
        } finally {
            System.clearProperty("iserver.config");
            if (manager != null) {
                manager.dispose();
            }
        }
    }

    @Test
    public void aStorageThatCannotBeCreatedLeavesTheOldOneInUse() throws Exception {
        SecuritySetting setting = new SecuritySetting();
        BlockchainManager manager = null;
        try {
            manager = start(setting);
            BCAdminCert admin = new BCAdminCert();
            fill(admin);
            admin.name = "org1admin";
            admin.isAdmin = true;
            admin.extendedInfo = Collections.emptyMap();
            manager.addBCAdminCert(admin);

            // a storage setting of another type: the blockchain storage cannot be built from it
            setting.storageSetting = new CustomSecurityInfoStorageSetting();
            try {
                manager.reload(true);
                fail();
            } catch (IllegalStateException expected) {
            }
            manager.reload(false);
            assertEquals("org1admin", manager.getBCAdminCert("org1admin").name);
        } finally {
            System.clearProperty("iserver.config");
            if (manager != null) {
                manager.dispose();
            }
        }
    }

    /** A manager on a new SQLite database in the config folder, set up the way BCSecurityHandler does. */
    private BlockchainManager start(SecuritySetting setting) throws Exception {
        new File(folder.getRoot(), "iserver-blockchain.db").createNewFile();
        System.setProperty("iserver.config", folder.getRoot().getAbsolutePath());
        setting.storageSetting = new SQLiteSecurityInfoStorageSetting();
        BlockchainManager manager = new BlockchainManager(setting);
        manager.setBCSecurityInfoDAO(new BCDefaultSecurityInfoDAO());
        manager.reload(true);
        return manager;
    }

    private static void fill(BCAdminCert cert) {
        cert.orgs = "Org1";
        cert.peers = "peer0";
        cert.channels = "mychannel";
        cert.chaincodes = "geocc";
        cert.orderers = "orderer";
        cert.caName = "admin";
        cert.caPassword = "adminpw";
        cert.dataServiceNames = "";
        cert.mapServiceNames = "";
        cert.fileContent = "name: org1";
    }

    private static void fill(BCUserCert cert) {
        cert.orgs = "Org1";
        cert.peers = "peer0";
        cert.channels = "mychannel";
        cert.chaincodes = "geocc";
        cert.orderers = "orderer";
        cert.caName = "alice";
        cert.caPassword = "alicepw";
        cert.dataServiceNames = "";
        cert.mapServiceNames = "";
        cert.fileContent = "name: alice";
    }
}
