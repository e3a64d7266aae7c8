/*
 * Builds an in-memory description of a relational schema of 23 tables once, when the class loads.
 * Each table maps column names to DBColumnInfo records that carry type, key, uniqueness and
 * foreign-key details. The private constructor fills the outer map through initTables, which calls
 * one builder per table. Each builder starts from a fresh auto-increment primary key made by
 * createIdColumn and then adds typed columns, wiring foreign keys by setting public fields on
 * DBColumnInfo. Callers reach the result only through getInstance and getCurrentTablesStructure,
 * and they all share the same map.
 */
package com.torrerio.iportal.web.database;

import com.torrerio.iportal.web.commontypes.DBColumnInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A static field initializer creates the singleton, so the constructor and every builder run
 * during class initialization. The column-name constants are compile-time String constants and are
 * usable at that point. A non-constant static field declared after the instance field would still
 * be null while the builders run, so any new shared value a builder reads must be a constant or be
 * declared before that field.
 */
public class DBStructureConstructor {
    // constants
    private static final String userNameColumn = "userName";
    /**
     * Each constant is used both as the key in a table's column map and as the name passed to
     * DBColumnInfo, which keeps the key equal to the stored name. Some builders pass literals such
     * as "title", "description", "createTime" and "dirName" instead. These equal the constants, so
     * they give the same keys. Keys are case-sensitive: "serviceID" in dataItemServices is a
     * different key from serviceIdColumn.
     */
    private static final String nameColumn = "name";
    private static final String titleColumn = "title";
    private static final String descriptionColumn = "description";
    private static final String thumbnailColumn = "thumbnail";
    private static final String statusColumn = "status";
    private static final String createTimeColumn = "createTime";
    private static final String updateTimeColumn = "updateTime";
    private static final String mapIdColumn = "mapId";
    private static final String typeColumn = "type";
    private static final String checkStatusColumn = "checkStatus";
    private static final String offlineColumn = "offline";
    private static final String serviceIdColumn = "serviceId";
    private static final String dataIdColumn = "dataId";
    private static final String groupIdColumn = "groupId";
    private static final String groupNameColumn = "groupName";
    private static final String centerColumn = "center";
    private static final String levelColumn = "level";
    private static final String extentColumn = "extent";
    private static final String controlsColumn = "controls";
    private static final String epsgCodeColumn = "epsgCode";
    private static final String sourceTypeColumn = "sourceType";
    private static final String isDefaultBottomMapColumn = "isDefaultBottomMap";
    private static final String visitCountColumn = "visitCount";
    private static final String unitsColumn = "units";
    private static final String idColumn = "id";
    private static final String identifierColumn = "identifier";
    private static final String urlColumn = "url";
    private static final String opacityColumn = "opacity";
    private static final String zindexColumn = "zindex";
    private static final String layerTypeColumn = "layerType";
    private static final String isVisibleColumn = "isVisible";
    private static final String datasourceNameColumn = "datasourceName";
    private static final String prjCoordSysColumn = "prjCoordSys";
    private static final String boundsColumn = "bounds";
    private static final String scalesColumn = "scales";
    private static final String subLayersColumn = "subLayers";
    private static final String featuresColumn = "features";
    private static final String markersColumn = "markers";
    private static final String styleColumn = "style";
    private static final String serviceRootUrlIdColumn = "serviceRootUrlId";
    private static final String resTitleColumn = "resTitle";
    private static final String linkPageColumn = "linkPage";
    private static final String metadataColumn = "metadata";
    private static final String verifyReasonColumn = "verifyReason";
    private static final String enableColumn = "enable";
    private static final String versionColumn = "version";
    private static final String isBatchColumn = "isBatch";
    private static final String rootUrlColumn = "rootUrl";
    private static final String cartoCssColumn = "cartoCSS";
    private static final String sceneNameColumn = "sceneName";
    private static final String sceneUrlColumn = "sceneUrl";
    private static final String sceneIdColumn = "sceneId";
    private static final String appIdColumn = "appId";
    private static final String proxiedUrlColumn = "proxiedUrl";
    private static final String dirIdColumn = "dirId";
    private static final String dirNameColumn = "dirName";
    private static final String weightColumn = "weight";
    private static final String serviceNodeColumn = "serviceNode";
    private static final String serviceNameColumn = "serviceName";
    private static final String serviceTypeColumn = "serviceType";
    private static final String serviceStatusColumn = "serviceStatus";
    // static singleton instance
    private static DBStructureConstructor instance = new DBStructureConstructor();

    // Map of table name -> (column name -> column info)
    private Map<String, Map<String, DBColumnInfo>> tablesStructure = new LinkedHashMap<String, Map<String, DBColumnInfo>>();

    /**
     * Private, so the static field holds the only instance. Filling the map inside the constructor
     * means the structure is complete before getInstance can hand it out.
     */
    private DBStructureConstructor() {
        // Must run before the instance is published. The map field is already initialized at this
        // point, because instance field initializers run before the constructor body.
        initTables();
    }

    /**
     * Returns the eagerly built instance. JVM class initialization finishes the constructor before
     * any thread can read the static field, so this getter needs no lazy-creation branch.
     */
    public static DBStructureConstructor getInstance() {
        return instance;
    }

    /**
     * Returns the singleton's own LinkedHashMap, not a copy. The inner column maps and
     * DBColumnInfo objects are the live ones too, so a change any caller makes is seen by every
     * later caller. Example: get("layers").get("mapId") yields a record whose fkRefTableName is
     * "maps" and fkRefColumnName is "id". Looking up "maps" and then "id" yields the primary-key
     * record built by createIdColumn.
     */
    public Map<String, Map<String, DBColumnInfo>> getCurrentTablesStructure() {
        return tablesStructure;
    }

    /**
     * Insertion order into the LinkedHashMap is the iteration order callers see. Every table that
     * a foreign key targets is inserted before all tables that reference it, so a caller walking
     * the map in order meets each referenced table before its referrers. A new table must be put
     * after every table its foreign keys name to keep that property. Table keys mix cases, such as
     * "serviceMapList" and "dataItems", and foreign keys must spell them exactly.
     */
    private void initTables() {
        // Placed first because every foreign key that refers to a user names user_infos.name as
        // its target.
        tablesStructure.put("user_infos", buildUserInfosTable());
        // groupinfos references only user_infos (through creator), which is already present.
        // groupmembers, groupapplyinfo, groupinviteinfo, tag_map_services and permission later
        // refer to its id.
        tablesStructure.put("groupinfos", buildGroupInfosTable());
        tablesStructure.put("maps", buildMapsTable());
        tablesStructure.put("layers", buildLayersTable());
        tablesStructure.put("mapvisitdetail", buildMapVisitDetailTable());
        // servicerooturls has no foreign keys. It must come before services, whose
        // serviceRootUrlId points at its id.
        tablesStructure.put("servicerooturls", buildServiceRootUrlsTable());
        // services follows servicerooturls and user_infos. It precedes serviceMapList,
        // servicescenelist, tag_map_services and permission, which all refer to services.id.
        tablesStructure.put("services", buildServicesTable());
        tablesStructure.put("serviceMapList", buildServiceMapListTable());
        tablesStructure.put("servicescenelist", buildServiceSceneListTable());
        tablesStructure.put("apps", buildAppsTable());
        tablesStructure.put("scenes", buildScenesTable());
        // dataItems declares no foreign keys. dataItemServices, tag_map_services and permission
        // refer to its id, and all three are inserted after it.
        tablesStructure.put("dataItems", buildDataItemsTable());
        tablesStructure.put("dataItemServices", buildDataItemServicesTable());
        // tag_map_services references user_infos, maps, services, apps, groupinfos, dataItems and
        // scenes, all inserted above it.
        tablesStructure.put("tag_map_services", buildTagMapServicesTable());
        // permission refers to maps, services, dataItems, user_infos, groupinfos and scenes, all
        // inserted above it.
        tablesStructure.put("permission", buildPermissionTable());
        tablesStructure.put("homeconfigs", buildHomeConfigsTable());
        tablesStructure.put("properties", buildPropertiesTable());
        // The three group tables from here on reference groupinfos.id and user_infos.name, both
        // already present.
        tablesStructure.put("groupmembers", buildGroupMembersTable());
        tablesStructure.put("groupapplyinfo", buildGroupApplyInfoTable());
        tablesStructure.put("groupinviteinfo", buildGroupInviteInfoTable());
        tablesStructure.put("message", buildMessageTable());
        // directoryinfos must stay before directoryresources, whose dirId points at
        // directoryinfos.id.
        tablesStructure.put("directoryinfos", buildDirectoryInfosTable());
        tablesStructure.put("directoryresources", buildDirectoryResourcesTable());

    }

    /**
     * Saved maps, owned through userName, a foreign key to user_infos.name rather than to its id.
     * The returned HashMap does not keep insertion order, so callers cannot rely on column order
     * here or in any other table.
     */
    private Map<String, DBColumnInfo> buildMapsTable() {
        Map<String, DBColumnInfo> columns = new HashMap<>();
        columns.put(idColumn, createIdColumn());
        // The owner reference passes false as the fourth constructor argument, as the id column
        // does. Every descriptive column below passes true.
        DBColumnInfo userNameColumnInfo = new DBColumnInfo(userNameColumn, 0, DBColumnInfo.ColumnType.STRING, false);
        userNameColumnInfo.isForeignKey = true;
        userNameColumnInfo.fkRefTableName = "user_infos";
        userNameColumnInfo.fkRefColumnName = nameColumn;
        columns.put(userNameColumn, userNameColumnInfo);
        columns.put(titleColumn, new DBColumnInfo(titleColumn, 0, DBColumnInfo.ColumnType.STRING, true));
        columns.put(descriptionColumn, new DBColumnInfo(descriptionColumn, 0, DBColumnInfo.ColumnType.TEXT, true));
        columns.put(thumbnailColumn, new DBColumnInfo(thumbnailColumn, 0, DBColumnInfo.ColumnType.TEXT, true));
        columns.put(centerColumn, new DBColumnInfo(centerColumn, 0, DBColumnInfo.ColumnType.TEXT, true));
        columns.put(levelColumn, new DBColumnInfo(levelColumn, 0, DBColumnInfo.ColumnType.INT, true));
        columns.put(extentColumn, new DBColumnInfo(extentColumn, 0, DBColumnInfo.ColumnType.TEXT, true));

        columns.put(controlsColumn, new DBColumnInfo(controlsColumn, 0, DBColumnInfo.ColumnType.TEXT, true));
        columns.put(epsgCodeColumn, new DBColumnInfo(epsgCodeColumn, 0, DBColumnInfo.ColumnType.INT, true));
        columns.put(sourceTypeColumn, new DBColumnInfo(sourceTypeColumn, 0, DBColumnInfo.ColumnType.STRING, true));
        columns.put(isDefaultBottomMapColumn,
                new DBColumnInfo(isDefaultBottomMapColumn, 0, DBColumnInfo.ColumnType.BOOLEAN, true));
        columns.put(visitCountColumn, new DBColumnInfo(visitCountColumn, 0, DBColumnInfo.ColumnType.INT, true));
        columns.put(statusColumn, new DBColumnInfo(statusColumn, 0, DBColumnInfo.ColumnType.STRING, true));
        columns.put(unitsColumn, new DBColumnInfo(unitsColumn, 0, DBColumnInfo.ColumnType.STRING, true));
        // createTime and updateTime are LONG here and in every other table that has them. The
        // other time columns (visitTime, joinTime, applyTime, inviteTime, lastModfiedTime) are
        // LONG as well.
        columns.put(createTimeColumn, new DBColumnInfo(createTimeColumn, 0, DBColumnInfo.ColumnType.LONG, true));
        columns.put(updateTimeColumn, new DBColumnInfo(updateTimeColumn, 0, DBColumnInfo.ColumnType.LONG, true));
        return columns;
    }

    /**
     * Builds a new DBColumnInfo on each call, so each table owns its own id record, and flags set
     * on one table's id do not reach another's. Every builder puts this record under idColumn, the
     * column each id-based foreign key names as its target.
     */
    private DBColumnInfo createIdColumn() {
        DBColumnInfo idColumnInfo = new DBColumnInfo(idColumn, 0, DBColumnInfo.ColumnType.INT, false);
        // The primary-key and auto-increment flags are set after construction because the
        // constructor takes only the name, the second argument, the type and the fourth argument.
        idColumnInfo.isPrimaryKey = true;
        idColumnInfo.isAutoIncrement = true;
        return idColumnInfo;
    }

    /**
     * Layers of saved maps. mapId links each layer to maps.id, and maps is inserted before layers
     * in initTables.
     */
    private Map<String, DBColumnInfo> buildLayersTable() {
        Map<String, DBColumnInfo> columns = new HashMap<>();
        columns.put(idColumn, createIdColumn());
        // Passes false as the fourth argument, like the owner references in other tables. The same
        // column in tag_map_services and permission passes true.
        DBColumnInfo mapIdColumnInfo = new DBColumnInfo(mapIdColumn, 0, DBColumnInfo.ColumnType.INT, false);
        mapIdColumnInfo.isForeignKey = true;
        mapIdColumnInfo.fkRefTableName = "maps";
        mapIdColumnInfo.fkRefColumnName = idColumn;
        columns.put(mapIdColumn, mapIdColumnInfo);
        columns.put(identifierColumn, new DBColumnInfo(identifierColumn, 0, DBColumnInfo.ColumnType.STRING, true));
        columns.put(titleColumn, new DBColumnInfo(titleColumn, 0, DBColumnInfo.ColumnType.STRING, true));
        columns.put(nameColumn, new DBColumnInfo(nameColumn, 0, DBColumnInfo.ColumnType.STRING, true));
        columns.put(urlColumn, new DBColumnInfo(urlColumn, 0, DBColumnInfo.ColumnType.TEXT, true));
        // opacity is the only DOUBLE column in the schema. Every other numeric column is INT or
        // LONG.
        columns.put(opacityColumn, new DBColumnInfo(opacityColumn, 0, DBColumnInfo.ColumnType.DOUBLE, true));
        columns.put(zindexColumn, new DBColumnInfo(zindexColumn, 0, DBColumnInfo.ColumnType.INT, true));
        columns.put(layerTypeColumn, new DBColumnInfo(layerTypeColumn, 0, DBColumnInfo.ColumnType.STRING, true));
        columns.put(isVisibleColumn, new DBColumnInfo(isVisibleColumn, 0, DBColumnInfo.ColumnType.BOOLEAN, true));
        columns.put(datasourceNameColumn,
                new DBColumnInfo(datasourceNameColumn, 0, DBColumnInfo.ColumnType.STRING, true));
        columns.put(prjCoordSysColumn, new DBColumnInfo(prjCoordSysColumn, 0, DBColumnInfo.ColumnType.TEXT, true));
        columns.put(boundsColumn, new DBColumnInfo(boundsColumn, 0, DBColumnInfo.ColumnType.TEXT, true));
        columns.put(scalesColumn, new DBColumnInfo(scalesColumn, 0, DBColumnInfo.ColumnType.TEXT, true));
        columns.put(typeColumn, new DBColumnInfo(typeColumn, 0, DBColumnInfo.ColumnType.STRING, true));
        columns.put(subLayersColumn, new DBColumnInfo(subLayersColumn, 0, DBColumnInfo.ColumnType.TEXT, true));
        columns.put(featuresColumn, new DBColumnInfo(featuresColumn, 0, DBColumnInfo.ColumnType.TEXT, true));
        columns.put(markersColumn, new DBColumnInfo(markersColumn, 0, DBColumnInfo.ColumnType.TEXT, true));
        columns.put(styleColumn, new DBColumnInfo(styleColumn, 0, DBColumnInfo.ColumnType.TEXT, true));
        columns.put(cartoCssColumn, new DBColumnInfo(cartoCssColumn, 0, DBColumnInfo.ColumnType.TEXT, true));
        return columns;
    }

    /**
     * Service records with two foreign keys: serviceRootUrlId to servicerooturls.id and userName
     * to user_infos.name. Both targets are inserted before services in initTables.
     */
    private Map<String, DBColumnInfo> buildServicesTable() {

        Map<String, DBColumnInfo> columns = new HashMap<>();
        columns.put(idColumn, createIdColumn());
        // Unlike userName below, this reference passes true as the fourth constructor argument,
        // the same value the descriptive columns use.
        DBColumnInfo rootUrlIdColumnInfo = new DBColumnInfo(serviceRootUrlIdColumn, 0, DBColumnInfo.ColumnType.INT,
                true);
        rootUrlIdColumnInfo.isForeignKey = true;
        rootUrlIdColumnInfo.fkRefTableName = "servicerooturls";
        rootUrlIdColumnInfo.fkRefColumnName = idColumn;
        columns.put(serviceRootUrlIdColumn, rootUrlIdColumnInfo);
        DBColumnInfo userNameColumnInfo = new DBColumnInfo(userNameColumn, 0, DBColumnInfo.ColumnType.STRING, false);
        userNameColumnInfo.isForeignKey = true;
        userNameColumnInfo.fkRefTableName = "user_infos";
        userNameColumnInfo.fkRefColumnName = nameColumn;
        columns.put(userNameColumn, userNameColumnInfo);
        columns.put(resTitleColumn, new DBColumnInfo(resTitleColumn, 0, DBColumnInfo.ColumnType.STRING, true));
        columns.put(linkPageColumn, new DBColumnInfo(linkPageColumn, 0, DBColumnInfo.ColumnType.TEXT, true));
        columns.put(metadataColumn, new DBColumnInfo(metadataColumn, 0, DBColumnInfo.ColumnType.TEXT, true));
        columns.put(descriptionColumn, new DBColumnInfo(descriptionColumn, 0, DBColumnInfo.ColumnType.TEXT, true));
        columns.put(checkStatusColumn, new DBColumnInfo(checkStatusColumn, 0, DBColumnInfo.ColumnType.STRING, true));
        columns.put(verifyReasonColumn, new DBColumnInfo(verifyReasonColumn, 0, DBColumnInfo.ColumnType.TEXT, true));
        columns.put(enableColumn, new DBColumnInfo(enableColumn, 0, DBColumnInfo.ColumnType.BOOLEAN, true));
        columns.put(typeColumn, new DBColumnInfo(typeColumn, 0, DBColumnInfo.ColumnType.STRING, true));
        columns.put(versionColumn, new DBColumnInfo(versionColumn, 0, DBColumnInfo.ColumnType.STRING, true));
        columns.put(isBatchColumn, new DBColumnInfo(isBatchColumn, 0, DBColumnInfo.ColumnType.BOOLEAN, true));
        columns.put(offlineColumn, new DBColumnInfo(offlineColumn, 0, DBColumnInfo.ColumnType.BOOLEAN, true));
        columns.put(proxiedUrlColumn, new DBColumnInfo(proxiedUrlColumn, 0, DBColumnInfo.ColumnType.TEXT, true));
        columns.put(createTimeColumn, new DBColumnInfo(createTimeColumn, 0, DBColumnInfo.ColumnType.LONG, true));
        columns.put(updateTimeColumn, new DBColumnInfo(updateTimeColumn, 0, DBColumnInfo.ColumnType.LONG, true));
        return columns;
    }

    /**
     * Declares no foreign key of its own and is the target of services.serviceRootUrlId. Its
     * status and offline columns are separate records from the same-named columns in maps and
     * services.
     */
    private Map<String, DBColumnInfo> buildServiceRootUrlsTable() {

        Map<String, DBColumnInfo> columns = new HashMap<>();
        columns.put(idColumn, createIdColumn());
        columns.put(rootUrlColumn, new DBColumnInfo(rootUrlColumn, 0, DBColumnInfo.ColumnType.TEXT, true));
        columns.put(statusColumn, new DBColumnInfo(statusColumn, 0, DBColumnInfo.ColumnType.STRING, true));
        columns.put(offlineColumn, new DBColumnInfo(offlineColumn, 0, DBColumnInfo.ColumnType.BOOLEAN, true));
        return columns;
    }

    /**
     * Rows tied to services.id through serviceId. The other three columns use string literals
     * rather than constants, so a rename must change both the key and the name argument on the
     * same line to keep them equal.
     */
    private Map<String, DBColumnInfo> buildServiceMapListTable() {
        Map<String, DBColumnInfo> columns = new HashMap<>();
        columns.put(idColumn, createIdColumn());
        DBColumnInfo serviceIdColumnInfo = new DBColumnInfo(serviceIdColumn, 0, DBColumnInfo.ColumnType.INT, false);
        serviceIdColumnInfo.isForeignKey = true;
        serviceIdColumnInfo.fkRefTableName = "services";
        serviceIdColumnInfo.fkRefColumnName = idColumn;
        columns.put(serviceIdColumn, serviceIdColumnInfo);
        columns.put("mapTitle", new DBColumnInfo("mapTitle", 0, DBColumnInfo.ColumnType.TEXT, true));
        columns.put("mapUrl", new DBColumnInfo("mapUrl", 0, DBColumnInfo.ColumnType.TEXT, true));
        columns.put("mapThumbnail", new DBColumnInfo("mapThumbnail", 0, DBColumnInfo.ColumnType.TEXT, true));
        return columns;
    }

    /**
     * Apps owned through the userName foreign key. The table has createTime but no updateTime,
     * unlike maps and services. Its id is the target of appId in tag_map_services.
     */
    private Map<String, DBColumnInfo> buildAppsTable() {
        Map<String, DBColumnInfo> columns = new HashMap<>();
        columns.put(idColumn, createIdColumn());
        DBColumnInfo userNameColumnInfo = new DBColumnInfo(userNameColumn, 0, DBColumnInfo.ColumnType.STRING, false);
        userNameColumnInfo.isForeignKey = true;
        userNameColumnInfo.fkRefTableName = "user_infos";
        userNameColumnInfo.fkRefColumnName = nameColumn;
        columns.put(userNameColumn, userNameColumnInfo);
        columns.put("appName", new DBColumnInfo("appName", 0, DBColumnInfo.ColumnType.STRING, true));
        columns.put("address", new DBColumnInfo("address", 0, DBColumnInfo.ColumnType.TEXT, true));
        columns.put(thumbnailColumn, new DBColumnInfo(thumbnailColumn, 0, DBColumnInfo.ColumnType.TEXT, true));
        columns.put(descriptionColumn, new DBColumnInfo(descriptionColumn, 0, DBColumnInfo.ColumnType.TEXT, true));
        columns.put(typeColumn, new DBColumnInfo(typeColumn, 0, DBColumnInfo.ColumnType.STRING, true));
        columns.put(createTimeColumn, new DBColumnInfo(createTimeColumn, 0, DBColumnInfo.ColumnType.LONG, true));

        return columns;
    }

    /**
     * Pairs a userName and a tag with references to six resource tables: mapId, serviceId, appId,
     * groupId, dataId and sceneId. Each is a foreign key to the id of its table. userName and tag
     * pass false as the fourth argument, and all six resource references pass true.
     */
    private Map<String, DBColumnInfo> buildTagMapServicesTable() {
        Map<String, DBColumnInfo> columns = new HashMap<>();
        columns.put(idColumn, createIdColumn());
        DBColumnInfo userNameColumnInfo = new DBColumnInfo(userNameColumn, 0, DBColumnInfo.ColumnType.STRING, false);
        userNameColumnInfo.isForeignKey = true;
        userNameColumnInfo.fkRefTableName = "user_infos";
        userNameColumnInfo.fkRefColumnName = nameColumn;
        columns.put(userNameColumn, userNameColumnInfo);
        // tag is a plain STRING with no foreign-key flags, so tag values are not linked to any
        // other table.
        columns.put("tag", new DBColumnInfo("tag", 0, DBColumnInfo.ColumnType.STRING, false));

        DBColumnInfo mapIdColumnInfo = new DBColumnInfo(mapIdColumn, 0, DBColumnInfo.ColumnType.INT, true);
        mapIdColumnInfo.isForeignKey = true;
        mapIdColumnInfo.fkRefTableName = "maps";
        mapIdColumnInfo.fkRefColumnName = idColumn;
        columns.put(mapIdColumn, mapIdColumnInfo);

        DBColumnInfo serviceIdColumnInfo = new DBColumnInfo(serviceIdColumn, 0, DBColumnInfo.ColumnType.INT, true);
        serviceIdColumnInfo.isForeignKey = true;
        serviceIdColumnInfo.fkRefTableName = "services";
        serviceIdColumnInfo.fkRefColumnName = idColumn;
        columns.put(serviceIdColumn, serviceIdColumnInfo);

        DBColumnInfo appIdColumnInfo = new DBColumnInfo(appIdColumn, 0, DBColumnInfo.ColumnType.INT, true);
        appIdColumnInfo.isForeignKey = true;
        appIdColumnInfo.fkRefTableName = "apps";
        appIdColumnInfo.fkRefColumnName = idColumn;
        columns.put(appIdColumn, appIdColumnInfo);


        DBColumnInfo groupIdColumnInfo = new DBColumnInfo(groupIdColumn, 0, DBColumnInfo.ColumnType.INT, true);
        groupIdColumnInfo.isForeignKey = true;
        groupIdColumnInfo.fkRefTableName = "groupinfos";
        groupIdColumnInfo.fkRefColumnName = idColumn;
        columns.put(groupIdColumn, groupIdColumnInfo);


        // The target table name "dataItems" must match the key used in initTables exactly,
        // including case, for a lookup through the outer map to succeed.
        DBColumnInfo dataIdColumnInfo = new DBColumnInfo(dataIdColumn, 0, DBColumnInfo.ColumnType.INT, true);
        dataIdColumnInfo.isForeignKey = true;
        dataIdColumnInfo.fkRefTableName = "dataItems";
        dataIdColumnInfo.fkRefColumnName = idColumn;
        columns.put(dataIdColumn, dataIdColumnInfo);

        DBColumnInfo sceneIdColumnInfo = new DBColumnInfo(sceneIdColumn, 0, DBColumnInfo.ColumnType.INT, true);
        sceneIdColumnInfo.isForeignKey = true;
        sceneIdColumnInfo.fkRefTableName = "scenes";
        sceneIdColumnInfo.fkRefColumnName = idColumn;
        columns.put(sceneIdColumn, sceneIdColumnInfo);


        columns.put(createTimeColumn, new DBColumnInfo(createTimeColumn, 0, DBColumnInfo.ColumnType.LONG, true));

        return columns;
    }


    /**
     * Per-user home configurations, owned through userName. jsContent, cssContent and active pass
     * false as the fourth argument, while title and the time columns pass true.
     */
    private Map<String, DBColumnInfo> buildHomeConfigsTable() {
        Map<String, DBColumnInfo> columns = new HashMap<>();
        columns.put(idColumn, createIdColumn());
        DBColumnInfo userNameColumnInfo = new DBColumnInfo(userNameColumn, 0, DBColumnInfo.ColumnType.STRING, false);
        userNameColumnInfo.isForeignKey = true;
        userNameColumnInfo.fkRefTableName = "user_infos";
        userNameColumnInfo.fkRefColumnName = nameColumn;
        columns.put(userNameColumn, userNameColumnInfo);
        columns.put("title", new DBColumnInfo("title", 0, DBColumnInfo.ColumnType.STRING, true));
        columns.put("jsContent", new DBColumnInfo("jsContent", 0, DBColumnInfo.ColumnType.TEXT, false));
        columns.put("cssContent", new DBColumnInfo("cssContent", 0, DBColumnInfo.ColumnType.TEXT, false));
        columns.put("active", new DBColumnInfo("active", 0, DBColumnInfo.ColumnType.BOOLEAN, false));
        columns.put(createTimeColumn, new DBColumnInfo(createTimeColumn, 0, DBColumnInfo.ColumnType.LONG, true));
        columns.put(updateTimeColumn, new DBColumnInfo(updateTimeColumn, 0, DBColumnInfo.ColumnType.LONG, true));
        return columns;
    }

    /**
     * The users table, target of every user foreign key in this schema. name and nickname are the
     * only columns in the schema flagged unique, and only name is used as a foreign-key target.
     */
    private Map<String, DBColumnInfo> buildUserInfosTable() {
        Map<String, DBColumnInfo> columns = new HashMap<>();
        columns.put(idColumn, createIdColumn());
        // Flagged unique. Every user foreign key references users by this string rather than by
        // id.
        DBColumnInfo nameColumnInfo = new DBColumnInfo(nameColumn, 0, DBColumnInfo.ColumnType.STRING, false);
        nameColumnInfo.isUnique = true;
        columns.put(nameColumn, nameColumnInfo);
        columns.put("email", new DBColumnInfo("email", 0, DBColumnInfo.ColumnType.TEXT, true));
        // nickname is unique as well but is not referenced by any foreign key shown here.
        DBColumnInfo nicknameColumnInfo = new DBColumnInfo("nickname", 0, DBColumnInfo.ColumnType.STRING, false);
        nicknameColumnInfo.isUnique = true;
        columns.put("nickname", nicknameColumnInfo);
        columns.put("passwordQuestion", new DBColumnInfo("passwordQuestion", 0, DBColumnInfo.ColumnType.TEXT, true));
        return columns;
    }

    /**
     * Permission rows. The six foreign keys mapId, serviceId, dataId, userName, groupId and
     * sceneId all pass true as the fourth argument. Besides id, permissionType is the only column
     * passing false. groupName and roleName are plain strings without foreign-key flags, so
     * groupName is not linked to groupinfos.
     */
    private Map<String, DBColumnInfo> buildPermissionTable() {
        Map<String, DBColumnInfo> columns = new HashMap<>();
        columns.put(idColumn, createIdColumn());
        DBColumnInfo mapIdColumnInfo = new DBColumnInfo(mapIdColumn, 0, DBColumnInfo.ColumnType.INT, true);
        mapIdColumnInfo.isForeignKey = true;
        mapIdColumnInfo.fkRefTableName = "maps";
        mapIdColumnInfo.fkRefColumnName = idColumn;
        columns.put(mapIdColumn, mapIdColumnInfo);
        DBColumnInfo serviceIdColumnInfo = new DBColumnInfo(serviceIdColumn, 0, DBColumnInfo.ColumnType.INT, true);
        serviceIdColumnInfo.isForeignKey = true;
        serviceIdColumnInfo.fkRefTableName = "services";
        serviceIdColumnInfo.fkRefColumnName = idColumn;
        columns.put(serviceIdColumn, serviceIdColumnInfo);
        DBColumnInfo dataIdColumnInfo = new DBColumnInfo(dataIdColumn, 0, DBColumnInfo.ColumnType.INT, true);
        dataIdColumnInfo.isForeignKey = true;
        dataIdColumnInfo.fkRefTableName = "dataItems";
        dataIdColumnInfo.fkRefColumnName = idColumn;
        columns.put(dataIdColumn, dataIdColumnInfo);
        // Here userName passes true. The owner userName in maps, services, apps, tag_map_services,
        // homeconfigs, scenes, dataItems and groupmembers passes false.
        DBColumnInfo userNameColumnInfo = new DBColumnInfo(userNameColumn, 0, DBColumnInfo.ColumnType.STRING, true);
        userNameColumnInfo.isForeignKey = true;
        userNameColumnInfo.fkRefTableName = "user_infos";
        userNameColumnInfo.fkRefColumnName = nameColumn;
        columns.put(userNameColumn, userNameColumnInfo);
        columns.put(groupNameColumn, new DBColumnInfo(groupNameColumn, 0, DBColumnInfo.ColumnType.STRING, true));
        columns.put("roleName", new DBColumnInfo("roleName", 0, DBColumnInfo.ColumnType.STRING, true));
        columns.put("permissionType", new DBColumnInfo("permissionType", 0, DBColumnInfo.ColumnType.STRING, false));
        DBColumnInfo groudIdColumnInfo = new DBColumnInfo(groupIdColumn, 0, DBColumnInfo.ColumnType.INT, true);
        groudIdColumnInfo.isForeignKey = true;
        groudIdColumnInfo.fkRefTableName = "groupinfos";
        groudIdColumnInfo.fkRefColumnName = idColumn;
        columns.put(groupIdColumn, groudIdColumnInfo);
        DBColumnInfo sceneIdColumnInfo = new DBColumnInfo(sceneIdColumn, 0, DBColumnInfo.ColumnType.INT, true);
        sceneIdColumnInfo.isForeignKey = true;
        sceneIdColumnInfo.fkRefTableName = "scenes";
        sceneIdColumnInfo.fkRefColumnName = idColumn;
        columns.put(sceneIdColumn, sceneIdColumnInfo);
        return columns;
    }

    /**
     * Key-value settings with two STRING columns, propertyname and propertyvalue. No foreign keys.
     */
    private Map<String, DBColumnInfo> buildPropertiesTable() {
        Map<String, DBColumnInfo> columns = new HashMap<>();
        columns.put(idColumn, createIdColumn());
        columns.put("propertyname", new DBColumnInfo("propertyname", 0, DBColumnInfo.ColumnType.STRING, true));
        columns.put("propertyvalue", new DBColumnInfo("propertyvalue", 0, DBColumnInfo.ColumnType.STRING, true));
        return columns;
    }

    /**
     * Data items, target of dataId in dataItemServices, tag_map_services and permission. This is
     * the only table whose userName column carries no foreign-key flags.
     */
    private Map<String, DBColumnInfo> buildDataItemsTable() {
        Map<String, DBColumnInfo> columns = new HashMap<>();
        columns.put(idColumn, createIdColumn());
        columns.put("storageId", new DBColumnInfo("storageId", 0, DBColumnInfo.ColumnType.STRING, false));
        columns.put(userNameColumn, new DBColumnInfo(userNameColumn, 0, DBColumnInfo.ColumnType.STRING, false));
        columns.put("fileName", new DBColumnInfo("fileName", 0, DBColumnInfo.ColumnType.STRING, true));
        columns.put(descriptionColumn, new DBColumnInfo(descriptionColumn, 0, DBColumnInfo.ColumnType.TEXT, true));
        columns.put(thumbnailColumn, new DBColumnInfo(thumbnailColumn, 0, DBColumnInfo.ColumnType.TEXT, true));
        columns.put("size", new DBColumnInfo("size", 0, DBColumnInfo.ColumnType.INT, true));
        columns.put(typeColumn, new DBColumnInfo(typeColumn, 0, DBColumnInfo.ColumnType.STRING, true));
        // serviceId here is a STRING with no foreign-key flags, while the same-named column in
        // permission, tag_map_services, serviceMapList and servicescenelist is an INT reference to
        // services.id.
        columns.put(serviceIdColumn, new DBColumnInfo(serviceIdColumn, 0, DBColumnInfo.ColumnType.STRING, true));
        columns.put(serviceStatusColumn, new DBColumnInfo(serviceStatusColumn, 0, DBColumnInfo.ColumnType.STRING, true));
        columns.put("lastModfiedTime", new DBColumnInfo("lastModfiedTime", 0, DBColumnInfo.ColumnType.LONG, true));
        columns.put("coordType", new DBColumnInfo("coordType", 0, DBColumnInfo.ColumnType.STRING, true));
        columns.put(statusColumn, new DBColumnInfo(statusColumn, 0, DBColumnInfo.ColumnType.STRING, true));
        return columns;
    }


    /**
     * Rows tied to dataItems.id through dataId. serviceNode, serviceType and serviceStatus pass
     * false as the fourth argument, and serviceName passes true. accessCount is LONG.
     */
    private Map<String, DBColumnInfo> buildDataItemServicesTable() {
        Map<String, DBColumnInfo> columns = new HashMap<>();
        columns.put(idColumn, createIdColumn());
        DBColumnInfo dataIdColumnInfo = new DBColumnInfo(dataIdColumn, 0, DBColumnInfo.ColumnType.INT, true);
        dataIdColumnInfo.isForeignKey = true;
        dataIdColumnInfo.fkRefTableName = "dataItems";
        dataIdColumnInfo.fkRefColumnName = idColumn;
        columns.put(dataIdColumn, dataIdColumnInfo);
        // Keyed "serviceID" with a capital D, so a lookup with serviceIdColumn ("serviceId") will
        // not find it. It is a STRING with no foreign-key flags.
        columns.put("serviceID", new DBColumnInfo("serviceID", 0, DBColumnInfo.ColumnType.STRING, false));
        columns.put(serviceNodeColumn, new DBColumnInfo(serviceNodeColumn, 0, DBColumnInfo.ColumnType.STRING, false));
        columns.put(serviceNameColumn, new DBColumnInfo(serviceNameColumn, 0, DBColumnInfo.ColumnType.STRING, true));
        columns.put(serviceTypeColumn, new DBColumnInfo(serviceTypeColumn, 0, DBColumnInfo.ColumnType.STRING, false));
        columns.put(serviceStatusColumn, new DBColumnInfo(serviceStatusColumn, 0, DBColumnInfo.ColumnType.STRING, false));
        columns.put(createTimeColumn, new DBColumnInfo(createTimeColumn, 0, DBColumnInfo.ColumnType.LONG, true));
        columns.put(updateTimeColumn, new DBColumnInfo(updateTimeColumn, 0, DBColumnInfo.ColumnType.LONG, true));
        columns.put("accessCount", new DBColumnInfo("accessCount", 0, DBColumnInfo.ColumnType.LONG, true));
        return columns;
    }

    /**
     * Groups. isEnabled, isPublic and isNeedCheck are BOOLEAN. Here createTime and updateTime pass
     * false as the fourth argument, whereas maps and services pass true for them.
     */
    private Map<String, DBColumnInfo> buildGroupInfosTable() {
        Map<String, DBColumnInfo> columns = new HashMap<>();
        columns.put(idColumn, createIdColumn());
        columns.put(groupNameColumn, new DBColumnInfo(groupNameColumn, 0, DBColumnInfo.ColumnType.STRING, false));
        columns.put("icon", new DBColumnInfo("icon", 0, DBColumnInfo.ColumnType.STRING, true));
        columns.put("isEnabled", new DBColumnInfo("isEnabled", 0, DBColumnInfo.ColumnType.BOOLEAN, false));
        columns.put("isPublic", new DBColumnInfo("isPublic", 0, DBColumnInfo.ColumnType.BOOLEAN, false));
        // The key is a literal and the name comes from descriptionColumn. Both are "description",
        // so the key and stored name agree.
        columns.put("description", new DBColumnInfo(descriptionColumn, 0, DBColumnInfo.ColumnType.TEXT, true));
        columns.put("resourceSharer", new DBColumnInfo("resourceSharer", 0, DBColumnInfo.ColumnType.STRING, false));
        columns.put("isNeedCheck", new DBColumnInfo("isNeedCheck", 0, DBColumnInfo.ColumnType.BOOLEAN, false));
        // creator is the group's user reference and points at user_infos.name, like userName does
        // in other tables.
        DBColumnInfo creatorColumnInfo = new DBColumnInfo("creator", 0, DBColumnInfo.ColumnType.STRING, false);
        creatorColumnInfo.isForeignKey = true;
        creatorColumnInfo.fkRefTableName = "user_infos";
        creatorColumnInfo.fkRefColumnName = nameColumn;
        columns.put("creator", creatorColumnInfo);
        columns.put("createTime", new DBColumnInfo("createTime", 0, DBColumnInfo.ColumnType.LONG, false));
        columns.put(updateTimeColumn, new DBColumnInfo(updateTimeColumn, 0, DBColumnInfo.ColumnType.LONG, false));
        return columns;
    }

    /**
     * Membership rows linking groupinfos.id and user_infos.name. groupRole is a plain string, and
     * joinTime and roleUpdateTime are LONG. Every column except memberDescription passes false as
     * the fourth argument.
     */
    private Map<String, DBColumnInfo> buildGroupMembersTable() {
        Map<String, DBColumnInfo> columns = new HashMap<>();
        columns.put(idColumn, createIdColumn());
        DBColumnInfo groupIdColumnInfo = new DBColumnInfo(groupIdColumn, 0, DBColumnInfo.ColumnType.INT, false);
        groupIdColumnInfo.isForeignKey = true;
        groupIdColumnInfo.fkRefTableName = "groupinfos";
        groupIdColumnInfo.fkRefColumnName = idColumn;
        columns.put(groupIdColumn, groupIdColumnInfo);
        columns.put("groupRole", new DBColumnInfo("groupRole", 0, DBColumnInfo.ColumnType.STRING, false));
        DBColumnInfo userColumnInfo = new DBColumnInfo(userNameColumn, 0, DBColumnInfo.ColumnType.STRING, false);
        userColumnInfo.isForeignKey = true;
        userColumnInfo.fkRefTableName = "user_infos";
        userColumnInfo.fkRefColumnName = nameColumn;
        columns.put(userNameColumn, userColumnInfo);
        columns.put("memberDescription", new DBColumnInfo("memberDescription", 0, DBColumnInfo.ColumnType.TEXT, true));
        columns.put("joinTime", new DBColumnInfo("joinTime", 0, DBColumnInfo.ColumnType.LONG, false));
        columns.put("roleUpdateTime", new DBColumnInfo("roleUpdateTime", 0, DBColumnInfo.ColumnType.LONG, false));
        return columns;
    }

    /**
     * Join requests. groupId refers to groupinfos.id, and both applicant and checkUser refer to
     * user_infos.name, so one row holds two independent user references.
     */
    private Map<String, DBColumnInfo> buildGroupApplyInfoTable() {
        Map<String, DBColumnInfo> columns = new HashMap<>();
        columns.put(idColumn, createIdColumn());
        DBColumnInfo groupIdColumnInfo = new DBColumnInfo(groupIdColumn, 0, DBColumnInfo.ColumnType.INT, false);
        groupIdColumnInfo.isForeignKey = true;
        groupIdColumnInfo.fkRefTableName = "groupinfos";
        groupIdColumnInfo.fkRefColumnName = idColumn;
        columns.put(groupIdColumn, groupIdColumnInfo);
        DBColumnInfo applicantColumnInfo = new DBColumnInfo("applicant", 0, DBColumnInfo.ColumnType.STRING, false);
        applicantColumnInfo.isForeignKey = true;
        applicantColumnInfo.fkRefTableName = "user_infos";
        applicantColumnInfo.fkRefColumnName = nameColumn;
        columns.put("applicant", applicantColumnInfo);
        columns.put("applyReason", new DBColumnInfo("applyReason", 0, DBColumnInfo.ColumnType.TEXT, true));
        columns.put(checkStatusColumn, new DBColumnInfo(checkStatusColumn, 0, DBColumnInfo.ColumnType.STRING, false));
        // checkUser passes false as the fourth argument like applicant, while checkInfo and
        // checkTime pass true.
        DBColumnInfo checkUserColumnInfo = new DBColumnInfo("checkUser", 0, DBColumnInfo.ColumnType.STRING, false);
        checkUserColumnInfo.isForeignKey = true;
        checkUserColumnInfo.fkRefTableName = "user_infos";
        checkUserColumnInfo.fkRefColumnName = nameColumn;
        columns.put("checkUser", checkUserColumnInfo);
        columns.put("checkInfo", new DBColumnInfo("checkInfo", 0, DBColumnInfo.ColumnType.TEXT, true));
        columns.put("applyTime", new DBColumnInfo("applyTime", 0, DBColumnInfo.ColumnType.LONG, false));
        columns.put("checkTime", new DBColumnInfo("checkTime", 0, DBColumnInfo.ColumnType.LONG, true));
        return columns;
    }

    /**
     * Invitations with groupId referring to groupinfos.id.
     */
    private Map<String, DBColumnInfo> buildGroupInviteInfoTable() {
        Map<String, DBColumnInfo> columns = new HashMap<>();
        columns.put(idColumn, createIdColumn());
        DBColumnInfo groupIdColumnInfo = new DBColumnInfo(groupIdColumn, 0, DBColumnInfo.ColumnType.INT, false);
        groupIdColumnInfo.isForeignKey = true;
        groupIdColumnInfo.fkRefTableName = "groupinfos";
        groupIdColumnInfo.fkRefColumnName = idColumn;
        columns.put(groupIdColumn, groupIdColumnInfo);
        // inviter and invitee are two separate foreign keys, both to user_infos.name. Each gets
        // its own DBColumnInfo, so they can be flagged independently.
        DBColumnInfo inviterColumnInfo = new DBColumnInfo("inviter", 0, DBColumnInfo.ColumnType.STRING, false);
        inviterColumnInfo.isForeignKey = true;
        inviterColumnInfo.fkRefTableName = "user_infos";
        inviterColumnInfo.fkRefColumnName = nameColumn;
        columns.put("inviter", inviterColumnInfo);
        DBColumnInfo inviteeColumnInfo = new DBColumnInfo("invitee", 0, DBColumnInfo.ColumnType.STRING, false);
        inviteeColumnInfo.isForeignKey = true;
        inviteeColumnInfo.fkRefTableName = "user_infos";
        inviteeColumnInfo.fkRefColumnName = nameColumn;
        columns.put("invitee", inviteeColumnInfo);
        columns.put("inviteReason", new DBColumnInfo("inviteReason", 0, DBColumnInfo.ColumnType.TEXT, true));
        columns.put("feedbackStatus", new DBColumnInfo("feedbackStatus", 0, DBColumnInfo.ColumnType.STRING, false));
        columns.put("feedbackInfo", new DBColumnInfo("feedbackInfo", 0, DBColumnInfo.ColumnType.TEXT, true));
        columns.put("inviteTime", new DBColumnInfo("inviteTime", 0, DBColumnInfo.ColumnType.LONG, false));
        columns.put("feedbackTime", new DBColumnInfo("feedbackTime", 0, DBColumnInfo.ColumnType.LONG, true));
        return columns;
    }

    /**
     * Visit records tied to maps.id through mapId, with a LONG visitTime.
     */
    private Map<String, DBColumnInfo> buildMapVisitDetailTable() {
        Map<String, DBColumnInfo> columns = new HashMap<>();
        columns.put(idColumn, createIdColumn());
        DBColumnInfo mapIdColumnInfo = new DBColumnInfo(mapIdColumn, 0, DBColumnInfo.ColumnType.INT, false);
        mapIdColumnInfo.isForeignKey = true;
        mapIdColumnInfo.fkRefTableName = "maps";
        mapIdColumnInfo.fkRefColumnName = idColumn;
        columns.put(mapIdColumn, mapIdColumnInfo);
        columns.put("visitTime", new DBColumnInfo("visitTime", 0, DBColumnInfo.ColumnType.LONG, true));
        return columns;
    }
    
    /**
     * Messages tied to a user through receiver, a foreign key to user_infos.name. type, status,
     * objectType, objectId and both time columns pass false as the fourth argument, and objectInfo
     * passes true.
     */
    private Map<String, DBColumnInfo> buildMessageTable(){
        Map<String, DBColumnInfo> columns = new HashMap<>();
        columns.put(idColumn, createIdColumn());
        DBColumnInfo receiverColumnInfo = new DBColumnInfo("receiver", 0, DBColumnInfo.ColumnType.STRING, false);
        receiverColumnInfo.isForeignKey = true;
        receiverColumnInfo.fkRefTableName = "user_infos";
        receiverColumnInfo.fkRefColumnName = nameColumn;
        columns.put("receiver", receiverColumnInfo);
        columns.put(typeColumn, new DBColumnInfo(typeColumn, 0, DBColumnInfo.ColumnType.STRING, false));
        columns.put(statusColumn, new DBColumnInfo(statusColumn, 0, DBColumnInfo.ColumnType.STRING, false));
        columns.put("objectType", new DBColumnInfo("objectType", 0, DBColumnInfo.ColumnType.STRING, false));
        // objectId is an INT with no foreign-key flags, so it is not tied to any single table's
        // id. objectType is a separate string column.
        columns.put("objectId", new DBColumnInfo("objectId", 0, DBColumnInfo.ColumnType.INT, false));
        columns.put("objectInfo", new DBColumnInfo("objectInfo", 0, DBColumnInfo.ColumnType.STRING, true));
        columns.put(createTimeColumn, new DBColumnInfo(createTimeColumn, 0, DBColumnInfo.ColumnType.LONG, false));
        columns.put(updateTimeColumn, new DBColumnInfo(updateTimeColumn, 0, DBColumnInfo.ColumnType.LONG, false));
        return columns;
    }
    
    /**
     * Scenes owned through userName. scenes.id is the target of sceneId in tag_map_services and
     * permission, and both are inserted after scenes.
     */
    private Map<String, DBColumnInfo> buildScenesTable() {
        Map<String, DBColumnInfo> columns = new HashMap<>();
        columns.put(idColumn, createIdColumn());
        columns.put(nameColumn, new DBColumnInfo(nameColumn, 0, DBColumnInfo.ColumnType.STRING, true));
        columns.put(urlColumn, new DBColumnInfo(urlColumn, 0, DBColumnInfo.ColumnType.TEXT, true));
        columns.put(descriptionColumn, new DBColumnInfo(descriptionColumn, 0, DBColumnInfo.ColumnType.TEXT, true));
        columns.put(visitCountColumn, new DBColumnInfo(visitCountColumn, 0, DBColumnInfo.ColumnType.INT, true));
        DBColumnInfo userNameColumnInfo = new DBColumnInfo(userNameColumn, 0, DBColumnInfo.ColumnType.STRING, false);
        userNameColumnInfo.isForeignKey = true;
        userNameColumnInfo.fkRefTableName = "user_infos";
        userNameColumnInfo.fkRefColumnName = nameColumn;
        columns.put(userNameColumn, userNameColumnInfo);
        columns.put(thumbnailColumn, new DBColumnInfo(thumbnailColumn, 0, DBColumnInfo.ColumnType.TEXT, true));
        columns.put(createTimeColumn, new DBColumnInfo(createTimeColumn, 0, DBColumnInfo.ColumnType.LONG, false));
        columns.put(updateTimeColumn, new DBColumnInfo(updateTimeColumn, 0, DBColumnInfo.ColumnType.LONG, false));
        return columns;
    }
    
    /**
     * Rows tied to services.id, like serviceMapList. Here serviceId passes true as the fourth
     * argument, where serviceMapList passes false.
     */
    private Map<String, DBColumnInfo> buildServiceSceneListTable() {
        Map<String, DBColumnInfo> columns = new HashMap<>();
        columns.put(idColumn, createIdColumn());
        DBColumnInfo serviceIdColumnInfo = new DBColumnInfo(serviceIdColumn, 0, DBColumnInfo.ColumnType.INT, true);
        serviceIdColumnInfo.isForeignKey = true;
        serviceIdColumnInfo.fkRefTableName = "services";
        serviceIdColumnInfo.fkRefColumnName = idColumn;
        columns.put(serviceIdColumn, serviceIdColumnInfo);
        columns.put(sceneNameColumn, new DBColumnInfo(sceneNameColumn, 0, DBColumnInfo.ColumnType.STRING, true));
        columns.put(sceneUrlColumn, new DBColumnInfo(sceneUrlColumn, 0, DBColumnInfo.ColumnType.TEXT, true));
        return columns;
    }

    /**
     * Directories created by the user named in dirCreator, a foreign key to user_infos.name. The
     * "dirName" literal equals dirNameColumn, so the key matches that constant.
     */
    private Map<String, DBColumnInfo> buildDirectoryInfosTable() {
        Map<String, DBColumnInfo> columns = new HashMap<>();
        columns.put(idColumn, createIdColumn());
        DBColumnInfo dirCreatorColumnInfo = new DBColumnInfo("dirCreator", 0, DBColumnInfo.ColumnType.STRING, false);
        dirCreatorColumnInfo.isForeignKey = true;
        dirCreatorColumnInfo.fkRefTableName = "user_infos";
        dirCreatorColumnInfo.fkRefColumnName = nameColumn;
        columns.put("dirCreator", dirCreatorColumnInfo);
        columns.put("dirName", new DBColumnInfo("dirName", 0, DBColumnInfo.ColumnType.STRING, true));
        columns.put("dirType", new DBColumnInfo("dirType", 0, DBColumnInfo.ColumnType.STRING, true));
        columns.put("icon", new DBColumnInfo("icon", 0, DBColumnInfo.ColumnType.STRING, true));
        columns.put("description", new DBColumnInfo(descriptionColumn, 0, DBColumnInfo.ColumnType.TEXT, true));
        columns.put("dirLevel", new DBColumnInfo("dirLevel", 0, DBColumnInfo.ColumnType.INT, false));
        // parentDirId is an INT with no foreign-key flags. It is not declared as a reference to
        // directoryinfos.id, even though directoryresources.dirId is.
        columns.put("parentDirId", new DBColumnInfo("parentDirId", 0, DBColumnInfo.ColumnType.INT, false));
        columns.put(weightColumn, new DBColumnInfo(weightColumn, 0, DBColumnInfo.ColumnType.INT, true));
        columns.put(createTimeColumn, new DBColumnInfo(createTimeColumn, 0, DBColumnInfo.ColumnType.LONG, true));
        columns.put(updateTimeColumn, new DBColumnInfo(updateTimeColumn, 0, DBColumnInfo.ColumnType.LONG, true));
        return columns;
    }

    /**
     * Links directories to resources. dirId is a foreign key to directoryinfos.id, which
     * initTables inserts before this table.
     */
    private Map<String, DBColumnInfo> buildDirectoryResourcesTable() {
        Map<String, DBColumnInfo> columns = new HashMap<>();
        columns.put(idColumn, createIdColumn());
        DBColumnInfo dirIdColumnInfo = new DBColumnInfo(dirIdColumn, 0, DBColumnInfo.ColumnType.INT, true);
        dirIdColumnInfo.isForeignKey = true;
        dirIdColumnInfo.fkRefTableName = "directoryinfos";
        dirIdColumnInfo.fkRefColumnName = idColumn;
        columns.put(dirIdColumn, dirIdColumnInfo);
        // resourceId is an INT with no foreign-key flags, so it is not bound to any particular
        // table's id.
        columns.put("resourceId", new DBColumnInfo("resourceId", 0, DBColumnInfo.ColumnType.INT, false));
        return columns;
    }

}
