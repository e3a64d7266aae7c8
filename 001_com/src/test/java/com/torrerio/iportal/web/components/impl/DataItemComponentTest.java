package com.torrerio.iportal.web.components.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemSearchParameter;
import com.torrerio.iportal.web.commontypes.DataServiceInfo;
import com.torrerio.iportal.web.commontypes.DataServiceParameter;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity.EntityType;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity.DataPermissionType;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.dao.IportalUserDao;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.services.security.User;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Uploaded data items in the portal database (SQLite): an item is registered with its tags and
 * its owner's rights, found, shared for download, its published service recorded, and deleted
 * only by whom may.
 */
public class DataItemComponentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private IportalDatabaseContextBuilder builder;

    private DataItemComponent data;

    @Before
    public void connect() {
        builder = PortalDatabase.connect(folder.getRoot());
        IportalUserDao users = (IportalUserDao) builder.getIportalDatabaseContext().getBeanFactory().getBean("iportalUserDao");
        for (String name : new String[] { "alice", "bob" }) {
            IportalUser user = new IportalUser();
            user.name = name;
            user.nickname = name.toUpperCase();
            users.insertUser(user);
        }
        data = (DataItemComponent) builder.getIportalDatabaseContext().getBeanFactory().getBean("dataItemComponent");
    }

    @After
    public void destroy() {
        PortalDatabase.disconnect(builder);
    }

    private static User user(String name) {
        User user = new User();
        user.name = name;
        user.roles = new String[0];
        return user;
    }

    private DataItemSearchParameter searchAs(String name) {
        DataItemSearchParameter search = new DataItemSearchParameter();
        search.currentUser = user(name);
        return search;
    }

    @Test
    public void anUploadedItemIsFoundSharedPublishedAndDeleted() {
        DataItem roads = new DataItem();
        roads.storageId = "a1b2";
        roads.fileName = "roads.udb";
        roads.type = DataItem.DataItemType.UDB;
        roads.userName = "alice";
        roads.size = 1024;
        roads.tags = Arrays.asList("roads");
        roads.serviceStatus = DataItem.ServiceStatus.UNPUBLISHED;
        roads.authorizeSetting = new IportalPermissionUtils().addDataDefaultPermission(null, "alice");
        assertTrue(data.addDataItem(roads));
        Integer id = Integer.valueOf(data.getDataItemIdByStorageId("a1b2"));
        assertEquals("a1b2", data.getStorageIdByDataItemId(id.toString()));
        assertEquals(1024L, data.getUserCurrentCapacity("alice"));

        DataItem found = data.getDataItems(searchAs("alice")).content.get(0);
        assertEquals("roads.udb", found.fileName);
        assertEquals("ALICE", found.nickname);
        assertEquals(Collections.singletonList("roads"), found.tags);
        assertTrue(data.getDataItems(searchAs("bob")).content.isEmpty());

        // shared with bob for download: he finds it and may download, not delete
        IportalDataAuthorizeEntity download = new IportalDataAuthorizeEntity();
        download.entityType = EntityType.USER;
        download.entityName = "bob";
        download.dataPermissionType = DataPermissionType.DOWNLOAD;
        assertTrue(data.updateShareSettings(Arrays.asList(id), Arrays.asList(download), user("alice")));
        assertEquals(1, data.getDataItems(searchAs("bob")).content.size());
        assertTrue(data.hasDataPermissionByUser(id, user("bob"), DataPermissionType.DOWNLOAD));
        assertFalse(data.deleteDataItem(Arrays.asList(id), user("bob")));

        // published as a service of this server
        DataServiceInfo service = new DataServiceInfo();
        service.dataID = id;
        service.serviceID = "svc-1";
        service.serviceName = "data-roads";
        service.serviceNode = "127.0.0.1";
        service.serviceStatus = DataItem.ServiceStatus.PUBLISHING;
        service.serviceType = DataServiceParameter.DataServiceType.RESTDATA;
        assertTrue(data.addService(service));
        assertTrue(data.updateServiceStatusByServiceID("svc-1", DataItem.ServiceStatus.PUBLISHED));
        assertTrue(data.updateServiceStatus(id, DataItem.ServiceStatus.PUBLISHED));
        assertEquals(DataItem.ServiceStatus.PUBLISHED, data.getDataServiceInfoByServiceId("svc-1").serviceStatus);
        assertEquals(Arrays.asList("svc-1"), data.getServiceIDsBydataId(id));
        assertEquals(DataItem.ServiceStatus.PUBLISHED, data.getDataItemByDataId(id).serviceStatus);

        assertTrue(data.deleteServiceByServiceID("svc-1"));
        assertTrue(data.deleteDataItem(Arrays.asList(id), user("alice")));
        assertNull(data.getDataItemByDataId(id));
        assertEquals(0L, data.getUserCurrentCapacity("alice"));
    }

    private Integer addItem(String storageId, String owner) {
        DataItem item = new DataItem();
        item.storageId = storageId;
        item.fileName = storageId + ".udb";
        item.type = DataItem.DataItemType.UDB;
        item.userName = owner;
        item.size = 1;
        item.serviceStatus = DataItem.ServiceStatus.UNPUBLISHED;
        item.authorizeSetting = new IportalPermissionUtils().addDataDefaultPermission(null, owner);
        assertTrue(data.addDataItem(item));
        return Integer.valueOf(data.getDataItemIdByStorageId(storageId));
    }

    @Test
    public void aBatchShareGivesEachItemOnlyItsOwnCreatorsRights() {
        Integer alices = addItem("c3d4", "alice");
        Integer bobs = addItem("e5f6", "bob");
        User admin = user("admin");
        admin.roles = new String[] { "ADMIN" };

        assertTrue(data.updateShareSettings(Arrays.asList(alices, bobs), Collections.<IportalDataAuthorizeEntity>emptyList(), admin));
        assertTrue(data.hasDataPermissionByUser(alices, user("alice"), DataPermissionType.DELETE));
        assertTrue(data.hasDataPermissionByUser(bobs, user("bob"), DataPermissionType.DELETE));
        assertFalse(data.hasDataPermissionByUser(bobs, user("alice"), DataPermissionType.DELETE));
    }
}
