package com.torrerio.iportal.web.components.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemSearchParameter;
import com.torrerio.iportal.web.commontypes.GroupBasicInfo;
import com.torrerio.iportal.web.commontypes.GroupResourceEntity.GroupResourceType;
import com.torrerio.iportal.web.commontypes.GroupResourceParameter;
import com.torrerio.iportal.web.commontypes.GroupRole;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity.EntityType;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity.PermissionType;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.MapSearchParameter;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceSearchParameter;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.GroupInfoComponent;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.dao.IportalUserDao;
import com.torrerio.iportal.web.dao.PropertiesDao;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo.DataBaseType;
import com.torrerio.services.security.User;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/**
 * The portal database on this machine's MariaDB and PostgreSQL (database, user and password
 * "iportal" on loopback, made by .ci/run): the context builds the schema from an empty database
 * and connects again to it, and a service shared with a group, the group and a data item are
 * stored, found and deleted through the portal's components.
 */
public class ServerDatabasesTest {
    /**
     * Null while disconnected; runJobs disconnects and connects again in the middle of a test.
     */
    private IportalDatabaseContextBuilder builder;

    @After
    public void destroy() {
        disconnect();
    }

    /**
     * The null check lets destroy run after runJobs has disconnected or after a connect that
     * failed, without disconnecting twice.
     */
    private void disconnect() {
        if (builder != null) {
            PortalDatabase.disconnect(builder);
            builder = null;
        }
    }

    private void connect(DataBaseType type, String jdbcUrl) {
        DataSourceConnectionPoolInfo poolInfo = new DataSourceConnectionPoolInfo();
        poolInfo.dbType = type;
        poolInfo.driverClass = type.getDriverClassName();
        poolInfo.jdbcUrl = jdbcUrl;
        // The account .ci/run creates on both servers.
        poolInfo.username = "iportal";
        poolInfo.password = "iportal";
        builder = PortalDatabase.connect(poolInfo);
    }

    private <T> T bean(String name, Class<T> type) {
        return type.cast(builder.getIportalDatabaseContext().getBeanFactory().getBean(name));
    }

    private static User user(String name) {
        User user = new User();
        user.name = name;
        user.roles = new String[0];
        return user;
    }

    @Test
    public void onMariaDB() throws Exception {
        String url = "jdbc:mariadb://127.0.0.1:3306/iportal";
        try (Connection connection = DriverManager.getConnection(url, "iportal", "iportal"); Statement statement = connection.createStatement()) {
            // With foreign key checks off for this session, the tables can be dropped in whatever
            // order SHOW TABLES lists them.
            statement.execute("SET FOREIGN_KEY_CHECKS = 0");
            java.util.List<String> tables = new java.util.ArrayList<>();
            try (java.sql.ResultSet result = statement.executeQuery("SHOW TABLES")) {
                while (result.next()) {
                    tables.add(result.getString(1));
                }
            }
            for (String table : tables) {
                statement.execute("DROP TABLE " + table);
            }
        }
        // MariaDB is driven as the MYSQL type, through the mariadb JDBC URL.
        runJobs(DataBaseType.MYSQL, url);
    }

    @Test
    public void onPostgreSQL() throws Exception {
        String url = "jdbc:postgresql://127.0.0.1:5432/iportal";
        try (Connection connection = DriverManager.getConnection(url, "iportal", "iportal"); Statement statement = connection.createStatement()) {
            // Dropping and recreating the public schema leaves an empty database, so the context
            // builds the whole schema.
            statement.execute("DROP SCHEMA public CASCADE");
            statement.execute("CREATE SCHEMA public");
        }
        runJobs(DataBaseType.POSTGRESQL, url);
    }

    private void runJobs(DataBaseType type, String url) {
        connect(type, url);
        // The version written by the first start, compared after the second.
        String version = bean("propertiesDao", PropertiesDao.class).selectProperty("dbVersion");
        for (String name : new String[] { "alice", "bob" }) {
            IportalUser user = new IportalUser();
            user.name = name;
            user.nickname = name.toUpperCase();
            bean("iportalUserDao", IportalUserDao.class).insertUser(user);
        }
        // a second start finds the schema complete
        disconnect();
        connect(type, url);
        assertEquals(version, bean("propertiesDao", PropertiesDao.class).selectProperty("dbVersion"));
        assertEquals("BOB", bean("iportalUserDao", IportalUserDao.class).selectUserInfo("bob").nickname);

        GroupInfoComponent groups = bean("groupInfoComponent", GroupInfoComponent.class);
        GroupBasicInfo team = new GroupBasicInfo();
        team.groupName = "team";
        team.creator = "alice";
        team.resourceSharer = GroupRole.MEMBER;
        team.createTime = 1L;
        team.updateTime = 1L;
        assertTrue(groups.addGroup(team));

        IportalAuthorizeEntity toGroup = new IportalAuthorizeEntity();
        toGroup.setEntityType(EntityType.IPORTALGROUP);
        toGroup.setEntityName("team");
        toGroup.entityId = team.id;
        toGroup.setPermissionType(PermissionType.READWRITE);
        ServiceInfo roads = new ServiceInfo();
        roads.resTitle = "roads";
        roads.linkPage = "http://127.0.0.1:8090/iserver/services/roads/rest";
        roads.type = SourceType.MAP;
        roads.userName = "alice";
        roads.checkStatus = CheckStatus.SUCCESSFUL;
        roads.tags = Arrays.asList("streets");
        roads.createTime = 1L;
        roads.updateTime = 1L;
        // Besides the read-write grant to team, the default permissions for alice are added.
        roads.authorizeSetting = new IportalPermissionUtils().addDefaultPermission(Arrays.asList(toGroup), "alice");
        ServiceInfoComponent services = bean("serviceInfoComponent", ServiceInfoComponent.class);
        assertTrue(services.addServiceInfo(roads));
        ServiceSearchParameter search = new ServiceSearchParameter();
        search.tags = new String[] { "streets" };
        search.currentUser = user("bob");
        // Bob is not a member of team, so the service shared with the group is not found for him.
        assertEquals(0, services.getServiceInfos(search).total);
        GroupResourceParameter shared = new GroupResourceParameter();
        shared.groupId = team.id;
        shared.groupResourceType = GroupResourceType.SERVICE;
        assertEquals("roads", groups.getGroupResources(shared, false, user("alice")).content.get(0).resourceName);
        assertFalse(services.isOffline(roads.id));

        DataItemComponent data = bean("dataItemComponent", DataItemComponent.class);
        DataItem item = new DataItem();
        item.storageId = "s-1";
        item.fileName = "roads.csv";
        item.type = DataItem.DataItemType.UDB;
        item.userName = "alice";
        item.size = 10;
        // No grants of its own: only the default data permissions for alice.
        item.authorizeSetting = new IportalPermissionUtils().addDataDefaultPermission(null, "alice");
        assertTrue(data.addDataItem(item));
        // The storage id and the item id map to each other in both directions.
        Integer itemId = Integer.valueOf(data.getDataItemIdByStorageId("s-1"));
        assertEquals("s-1", data.getStorageIdByDataItemId(itemId.toString()));
        DataItemSearchParameter items = new DataItemSearchParameter();
        items.currentUser = user("alice");
        assertEquals(1, data.getDataItems(items).content.size());

        // maps: one of each title, ranked by visits, found by the service of their layers, published by their owner
        ViewerMapComponent maps = bean("viewerMapComponent", ViewerMapComponent.class);
        ViewerMap[] world = new ViewerMap[2];
        for (int i = 0; i < world.length; i++) {
            world[i] = new ViewerMap();
            world[i].userName = "alice";
            world[i].title = "world";
            Layer layer = new Layer();
            layer.url = "http://127.0.0.1:8090/iserver/services/map-world/rest/maps/World";
            world[i].layers = Arrays.asList(layer);
            assertTrue(maps.addViewerMap(world[i]));
        }
        MapSearchParameter unique = new MapSearchParameter();
        unique.unique = true;
        unique.currentUser = user("alice");
        // Two maps titled world give one unique result.
        assertEquals(1, maps.getViewerMaps(unique).total);
        maps.updateVisitCount(world[1].id);
        // world[1] has one visit and world[0] none, so world[0] ranks 2.
        assertEquals(Integer.valueOf(2), maps.getVisitRank(world[0].id, 0L, null));
        // The service path is matched within the layer URLs: map-world/rest occurs in them,
        // map-world/wms111 does not.
        assertTrue(maps.isLoaded("map-world/rest"));
        assertFalse(maps.isLoaded("map-world/wms111"));
        // Both world maps use the service; the id returned is that of world[0], the first stored.
        assertEquals(world[0].id, maps.getIServerMapId("map-world/rest", "world"));
        assertTrue(maps.updateStatusById(world[0].id, MapSearchParameter.ViewerMapStatus.PUBLISHED, user("alice")));
        assertEquals(MapSearchParameter.ViewerMapStatus.PUBLISHED, maps.getViewerMapById(world[0].id).status);

        // deleting a resource first takes its tags, rights and parts along
        assertTrue(services.deleteServiceInfo(roads.id, user("alice")));
        assertNull(services.getServiceInfoById(roads.id));
        assertTrue(data.deleteDataItem(Arrays.asList(itemId), user("alice")));
        assertTrue(groups.deleteGroups(Arrays.asList(team.id), user("alice")));
        // Deleting the group leaves no group resources behind.
        assertTrue(groups.getGroupResources(shared, false, user("alice")).content.isEmpty());
    }
}
