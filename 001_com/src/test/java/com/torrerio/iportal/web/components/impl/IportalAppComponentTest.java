package com.torrerio.iportal.web.components.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.iportal.database.DatabaseContext;
import com.torrerio.iportal.web.commontypes.AppSearchParameter;
import com.torrerio.iportal.web.commontypes.Feature;
import com.torrerio.iportal.web.commontypes.GroupMessageInfo;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity.EntityType;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity.PermissionType;
import com.torrerio.iportal.web.commontypes.IportalApp;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.LayerType;
import com.torrerio.iportal.web.commontypes.Marker;
import com.torrerio.iportal.web.commontypes.MapSearchParameter;
import com.torrerio.iportal.web.commontypes.MessageInfo;
import com.torrerio.iportal.web.commontypes.MessageObjectType;
import com.torrerio.iportal.web.commontypes.MessageParameter;
import com.torrerio.iportal.web.commontypes.MessageStatus;
import com.torrerio.iportal.web.commontypes.MessageStatusSetting;
import com.torrerio.iportal.web.commontypes.MessageType;
import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.SceneInfoAttributes;
import com.torrerio.iportal.web.commontypes.SceneSearchParameter;
import com.torrerio.iportal.web.commontypes.ServiceRootUrl;
import com.torrerio.iportal.web.commontypes.ServiceRootUrlStatus;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.TagSearchParameter;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.components.IportalAppComponent;
import com.torrerio.iportal.web.components.MessageComponent;
import com.torrerio.iportal.web.components.SceneInfoComponent;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.components.TagComponent;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.dao.IportalUserDao;
import com.torrerio.iportal.web.dao.MessageDao;
import com.torrerio.iportal.web.dao.PropertiesDao;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.security.PermissionDAO;
import com.torrerio.services.security.User;
import com.torrerio.services.security.UsernamePasswordRealmListener;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The portal database on SQLite, connected as IportalWebHandler.initSettings connects it: the
 * listener's upgrade builds the schema, then applications, maps, scenes, service root addresses and
 * messages are registered, found and deleted through the portal's components.
 */
public class IportalAppComponentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private IportalDatabaseContextBuilder builder;

    private DatabaseContext context;

    @Before
    public void connect() {
        DataSourceConnectionPoolInfo poolInfo = PortalDatabase.sqlite(folder.getRoot());
        poolInfo.initialPoolSize = "1";
        poolInfo.minPoolSize = "1";
        poolInfo.maxPoolSize = "1";
        poolInfo.maxIdleTime = "0";
        poolInfo.maxWait = "3000";
        builder = PortalDatabase.connect(poolInfo);
        context = builder.getIportalDatabaseContext();
    }

    @After
    public void destroy() {
        PortalDatabase.disconnect(builder);
    }

    private <T> T bean(String name, Class<T> type) {
        return type.cast(context.getBeanFactory().getBean(name));
    }

    /** Portal users, each with his name as nickname. */
    private void addUsers(String... names) {
        for (String name : names) {
            IportalUser user = new IportalUser();
            user.name = name;
            user.nickname = name;
            bean("iportalUserDao", IportalUserDao.class).insertUser(user);
        }
    }

    @Test
    public void upgradeBuildsTheSchemaWithGuestAndVersion() {
        IportalUser guest = bean("iportalUserDao", IportalUserDao.class).selectUserInfo("GUEST");
        assertNotNull(guest);
        assertEquals("GUEST", guest.nickname);
        assertNotNull(bean("propertiesDao", PropertiesDao.class).selectProperty("dbVersion"));
        // the handler takes the security DAO and the realm listener from this one bean
        Object permissionDao = context.getBeanFactory().getBean("iportalPermissionDao");
        assertTrue(permissionDao instanceof PermissionDAO && permissionDao instanceof UsernamePasswordRealmListener);
    }

    @Test
    public void appsAreRegisteredFoundByTagAndDeletedOnlyByTheirOwner() {
        IportalUserDao users = bean("iportalUserDao", IportalUserDao.class);
        IportalUser owner = new IportalUser();
        owner.name = "alice";
        owner.nickname = "Alice";
        users.insertUser(owner);
        IportalAppComponent apps = bean("iportalAppComponent", IportalAppComponent.class);

        IportalApp viewer = new IportalApp();
        viewer.userName = "alice";
        viewer.appName = "viewer";
        viewer.address = "http://127.0.0.1/viewer";
        viewer.type = IportalApp.AppType.WEBAPP;
        viewer.tags = Arrays.asList("roads", "city");
        viewer.createTime = 1L;
        assertTrue(apps.addApp(viewer));
        IportalApp mobile = new IportalApp();
        mobile.userName = "alice";
        mobile.appName = "mobile";
        mobile.address = "http://127.0.0.1/mobile";
        mobile.type = IportalApp.AppType.MOBILEAPP;
        mobile.createTime = 2L;
        assertTrue(apps.addApp(mobile));
        assertTrue(apps.isRegistered("http://127.0.0.1/viewer", "alice"));

        AppSearchParameter byTag = new AppSearchParameter();
        byTag.tags = new String[] { "city" };
        java.util.List<IportalApp> found = apps.getApps(byTag).content;
        assertEquals(1, found.size());
        assertEquals("viewer", found.get(0).appName);
        assertEquals("Alice", found.get(0).nickname);
        assertEquals(Arrays.asList("roads", "city"), found.get(0).tags);

        AppSearchParameter secondPage = new AppSearchParameter();
        secondPage.pageSize = 1;
        secondPage.currentPage = 2;
        secondPage.orderBy = AppSearchParameter.AppOrderBy.CREATETIME;
        assertEquals("mobile", apps.getApps(secondPage).content.get(0).appName);
        assertEquals(2, apps.getApps(secondPage).total);

        User stranger = new User();
        stranger.name = "bob";
        stranger.roles = new String[0];
        assertFalse(apps.deleteApps(Collections.singletonList(viewer.id), stranger));
        // a refused delete keeps the application's tags
        assertEquals(Arrays.asList("roads", "city"), apps.getAppById(viewer.id).tags);
        User alice = new User();
        alice.name = "alice";
        alice.roles = new String[0];
        assertTrue(apps.deleteApps(Collections.singletonList(viewer.id), alice));
        assertNull(apps.getAppById(viewer.id));
    }

    private static IportalAuthorizeEntity grant(String userName, PermissionType type) {
        IportalAuthorizeEntity entity = new IportalAuthorizeEntity();
        entity.setEntityType(EntityType.USER);
        entity.setEntityName(userName);
        entity.setPermissionType(type);
        return entity;
    }

    private static User user(String name) {
        User user = new User();
        user.name = name;
        user.roles = new String[0];
        return user;
    }

    @Test
    public void scenesAreSharedFoundEditedAndDeletedAsGranted() {
        addUsers("alice", "bob");
        SceneInfoComponent scenes = bean("sceneInfoComponent", SceneInfoComponent.class);
        SceneInfo city = new SceneInfo();
        city.name = "city";
        city.url = "http://127.0.0.1/realspace";
        city.userName = "alice";
        city.tags = Arrays.asList("3d");
        city.authorizeSetting = Arrays.asList(grant("GUEST", PermissionType.READ), grant("alice", PermissionType.DELETE));
        city.createTime = 1L;
        city.updateTime = 1L;
        scenes.addSceneInfo(city);
        SceneInfo draft = new SceneInfo();
        draft.name = "draft";
        draft.userName = "alice";
        draft.createTime = 2L;
        draft.updateTime = 2L;
        scenes.addSceneInfo(draft);

        SceneInfo found = scenes.getSceneInfoById(city.id);
        assertEquals(Arrays.asList("3d"), found.tags);
        assertEquals(Arrays.asList(grant("GUEST", PermissionType.READ), grant("alice", PermissionType.DELETE)), found.authorizeSetting);

        // bob sees the scene shared with everybody, not alice's unshared one
        SceneSearchParameter search = new SceneSearchParameter();
        search.currentUser = user("bob");
        java.util.List<SceneInfo> seen = scenes.getSceneInfos(search).content;
        assertEquals(1, seen.size());
        assertEquals("city", seen.get(0).name);
        assertEquals(Arrays.asList("3d"), seen.get(0).tags);

        SceneInfoAttributes renamed = new SceneInfoAttributes();
        renamed.id = city.id;
        renamed.name = "town";
        renamed.tags = Arrays.asList("roads");
        assertFalse(scenes.updateSceneInfoAttributes(renamed, user("bob")));
        assertTrue(scenes.updateSceneInfoAttributes(renamed, user("alice")));
        assertEquals("town", scenes.getSceneInfoById(city.id).name);
        assertEquals(Arrays.asList("roads"), scenes.getSceneInfoById(city.id).tags);

        assertFalse(scenes.deleteSceneInfo(city.id, user("bob")));
        assertTrue(scenes.deleteSceneInfo(city.id, user("alice")));
        assertNull(scenes.getSceneInfoById(city.id));
    }

    @Test
    public void mapsWithLayersAreSharedFoundAndDeletedAsGranted() {
        addUsers("alice", "bob");
        ViewerMapComponent maps = bean("viewerMapComponent", ViewerMapComponent.class);
        ViewerMap roads = new ViewerMap();
        roads.userName = "alice";
        roads.title = "roads";
        roads.center = new Point2D(116.4, 39.9);
        roads.level = 3;
        roads.controls = Arrays.asList("zoom");
        roads.sourceType = SourceType.WMS;
        roads.tags = Arrays.asList("traffic");
        roads.authorizeSetting = Arrays.asList(grant("GUEST", PermissionType.READ), grant("alice", PermissionType.DELETE));
        roads.createTime = 1L;
        roads.updateTime = 1L;
        Layer layer = new Layer();
        layer.name = "roads";
        layer.url = "http://127.0.0.1/wms";
        layer.type = SourceType.WMS;
        layer.layerType = LayerType.OVERLAY_LAYER;
        layer.subLayers = Arrays.asList("highways", "streets");
        layer.zindex = 1;
        roads.layers = Arrays.asList(layer);
        assertTrue(maps.addViewerMap(roads));
        ViewerMap draft = new ViewerMap();
        draft.userName = "alice";
        draft.title = "draft";
        draft.tags = Arrays.asList("traffic");
        draft.createTime = 2L;
        draft.updateTime = 2L;
        assertTrue(maps.addViewerMap(draft));

        ViewerMap found = maps.getViewerMapById(roads.id);
        assertEquals(116.4, found.center.x, 0);
        assertEquals(Arrays.asList("zoom"), found.controls);
        assertEquals(Arrays.asList("traffic"), found.tags);
        assertEquals(roads.authorizeSetting, found.authorizeSetting);
        assertEquals(1, found.layers.size());
        assertEquals("http://127.0.0.1/wms", found.layers.get(0).url);
        assertEquals(Arrays.asList("highways", "streets"), found.layers.get(0).subLayers);

        // bob finds the map shared with everybody with its layers, not alice's unshared one
        MapSearchParameter search = new MapSearchParameter();
        search.currentUser = user("bob");
        java.util.List<ViewerMap> seen = maps.getViewerMaps(search).content;
        assertEquals(1, seen.size());
        assertEquals("roads", seen.get(0).title);
        assertEquals(LayerType.OVERLAY_LAYER, seen.get(0).layers.get(0).layerType);

        // the tag counts both of alice's maps, for bob only the shared one
        TagComponent tags = bean("tagComponent", TagComponent.class);
        TagSearchParameter byOwner = new TagSearchParameter();
        byOwner.userName = "alice";
        assertEquals(2, tags.getMapTags(byOwner).get(0).counts);
        TagSearchParameter asBob = new TagSearchParameter();
        asBob.currentUser = user("bob");
        assertEquals("traffic", tags.getMapTags(asBob).get(0).tag);
        assertEquals(1, tags.getMapTags(asBob).get(0).counts);

        roads.title = "streets";
        assertFalse(maps.updateViewerMap(roads, user("bob")));
        assertFalse(maps.deleteViewerMaps(Arrays.asList(roads.id), user("bob")));
        assertTrue(maps.deleteViewerMaps(Arrays.asList(roads.id), user("alice")));
        assertNull(maps.getViewerMapById(roads.id));
    }

    @Test
    public void mapsAreFoundOncePerTitleRankedByVisitsAndPublishedByTheirOwner() {
        addUsers("alice", "bob");
        ViewerMapComponent maps = bean("viewerMapComponent", ViewerMapComponent.class);
        ViewerMap[] stored = new ViewerMap[3];
        String[] titles = { "world", "world", "roads" };
        for (int i = 0; i < stored.length; i++) {
            stored[i] = new ViewerMap();
            stored[i].userName = "alice";
            stored[i].title = titles[i];
            stored[i].status = MapSearchParameter.ViewerMapStatus.SAVED;
            stored[i].authorizeSetting = Arrays.asList(grant("bob", PermissionType.READWRITE));
            assertTrue(maps.addViewerMap(stored[i]));
        }

        // unique: one map of each title, the first stored
        MapSearchParameter search = new MapSearchParameter();
        search.userNames = new String[] { "alice" };
        search.currentUser = user("alice");
        assertEquals(3, maps.getViewerMaps(search).total);
        search.unique = true;
        search.currentUser = user("alice"); // the search clears it
        Page<ViewerMap> unique = maps.getViewerMaps(search);
        assertEquals(2, unique.total);
        assertEquals(Arrays.asList(stored[0].id, stored[2].id), Arrays.asList(unique.content.get(0).id, unique.content.get(1).id));

        // the rank is one more than the number of maps visited more often; ties share it
        maps.updateVisitCount(stored[2].id);
        maps.updateVisitCount(stored[2].id);
        maps.updateVisitCount(stored[0].id);
        assertEquals(Integer.valueOf(1), maps.getVisitRank(stored[2].id, null, null));
        assertEquals(Integer.valueOf(2), maps.getVisitRank(stored[0].id, null, null));
        assertEquals(Integer.valueOf(3), maps.getVisitRank(stored[1].id, null, null));
        assertEquals(Integer.valueOf(1), maps.getVisitRank(stored[0].id, System.currentTimeMillis() + 60000, null));
        assertEquals(Integer.valueOf(0), maps.getVisitRank(-1, null, null));

        // bob may edit the map but only its owner publishes it
        assertFalse(maps.updateStatusById(stored[0].id, MapSearchParameter.ViewerMapStatus.PUBLISHED, user("bob")));
        assertEquals(MapSearchParameter.ViewerMapStatus.SAVED, maps.getViewerMapById(stored[0].id).status);
        assertTrue(maps.updateStatusById(stored[0].id, MapSearchParameter.ViewerMapStatus.PUBLISHED, user("alice")));
        assertEquals(MapSearchParameter.ViewerMapStatus.PUBLISHED, maps.getViewerMapById(stored[0].id).status);
        assertTrue(maps.updateStatusById(stored[0].id, MapSearchParameter.ViewerMapStatus.SAVED, user("bob")));
        assertEquals(MapSearchParameter.ViewerMapStatus.SAVED, maps.getViewerMapById(stored[0].id).status);
    }

    @Test
    public void serviceRootUrlsAreStoredOnceAndTheirAddressMovesWithTheirMaps() {
        addUsers("alice");
        ServiceInfoComponent services = bean("serviceInfoComponent", ServiceInfoComponent.class);
        ServiceRootUrl root = services.getOrCreateServiceRootUrl("http://127.0.0.1:8090/iserver", ServiceRootUrlStatus.HOSTING);
        assertEquals(root.id, services.getOrCreateServiceRootUrl("http://127.0.0.1:8090/iserver", ServiceRootUrlStatus.UNHOSTING).id);
        assertEquals(Integer.valueOf(1), services.getServiceRootUrlCount());

        ViewerMap world = new ViewerMap();
        world.userName = "alice";
        world.title = "world";
        Layer layer = new Layer();
        layer.url = "http://127.0.0.1:8090/iserver/services/map-world/rest/maps/World";
        world.layers = Arrays.asList(layer);
        ViewerMapComponent maps = bean("viewerMapComponent", ViewerMapComponent.class);
        maps.addViewerMap(world);
        services.updateRootUrlById(root.id, "http://localhost:8090/iserver");
        assertEquals("http://localhost:8090/iserver", services.getServiceRootUrlById(root.id).rootUrl);
        assertEquals("http://localhost:8090/iserver/services/map-world/rest/maps/World",
                maps.getViewerMapById(world.id).layers.get(0).url);

        assertTrue(services.updateServiceRootUrlStatus(Arrays.asList(root.id), ServiceRootUrlStatus.UNHOSTING));
        assertEquals(ServiceRootUrlStatus.UNHOSTING, services.getAllServiceRootUrls().get(0).status);
        assertTrue(services.deleteServiceRootUrls(Arrays.asList(root.id)));
        assertNull(services.getServiceRootUrlById(root.id));
    }

    @Test
    public void mapsKeepTheFeaturesAndMarkersOfTheirLayers() {
        addUsers("alice");
        Feature feature = new Feature();
        feature.setId("f1");
        Marker marker = new Marker();
        marker.setId("m1");
        marker.setIcon("pin.png");
        Layer layer = new Layer();
        layer.name = "drawn";
        layer.features = Arrays.asList(feature);
        layer.markers = Arrays.asList(marker);
        ViewerMap drawn = new ViewerMap();
        drawn.userName = "alice";
        drawn.title = "drawn";
        drawn.layers = Arrays.asList(layer);
        ViewerMapComponent maps = bean("viewerMapComponent", ViewerMapComponent.class);
        assertTrue(maps.addViewerMap(drawn));

        Layer found = maps.getViewerMapById(drawn.id).layers.get(0);
        Feature foundFeature = found.features.get(0);
        Marker foundMarker = found.markers.get(0);
        assertEquals("f1", foundFeature.getId());
        assertEquals("pin.png", foundMarker.getIcon());
    }

    @Test
    public void messagesNeedAttentionUntilReadAndAreDeleted() {
        IportalUserDao users = bean("iportalUserDao", IportalUserDao.class);
        for (String name : new String[] { "alice", "bob" }) {
            IportalUser user = new IportalUser();
            user.name = name;
            user.nickname = name.toUpperCase();
            users.insertUser(user);
        }
        MessageInfo joined = new MessageInfo("alice", MessageType.NOTIFICATION, MessageStatus.UNREAD, MessageObjectType.MEMBER, 1);
        joined.objectInfo = "{\"userName\":\"bob\",\"groupName\":\"team\"}";
        bean("messageDao", MessageDao.class).insertMessage(joined);
        MessageComponent messages = bean("messageCompoment", MessageComponent.class);
        assertEquals(Integer.valueOf(1), messages.getAttentionCount("alice"));
        assertEquals(Integer.valueOf(0), messages.getAttentionCount("bob"));

        MessageParameter toAlice = new MessageParameter();
        toAlice.receiver = "alice";
        MessageInfo found = messages.getMessage(toAlice).content.get(0);
        assertEquals(MessageStatus.UNREAD, found.status);
        // the member the message is about, with the nickname of the user table
        assertEquals("BOB", ((GroupMessageInfo) found.objectInfo).nickname);

        MessageStatusSetting read = new MessageStatusSetting();
        read.ids = Arrays.asList(joined.id);
        read.messageStatus = MessageStatus.READ;
        assertTrue(messages.updateMessageStatus(read));
        assertEquals(Integer.valueOf(0), messages.getAttentionCount("alice"));
        assertTrue(messages.deleteMessageByIds(Arrays.asList(joined.id)));
        assertEquals(0, messages.getMessage(toAlice).content.size());
    }
}
