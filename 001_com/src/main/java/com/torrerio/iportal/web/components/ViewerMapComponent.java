/*
 * Declares map operations: single and batch adds, deletion, paged searches, updates, sharing,
 * visit statistics, thumbnails and permission-group lookups. The two delete methods carry
 * @RequiredPermission with a {mapid} placeholder, which @PermissionParameter(name = "mapid") ties
 * to the map id argument, so the placeholder and the parameter name must stay spelled alike.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.MapDayVisit;
import com.torrerio.iportal.web.commontypes.MapSearchParameter;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.commontypes.ViewerMapAttributes;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.PermissionParameter;
import com.torrerio.services.security.RequiredPermission;
import com.torrerio.services.security.User;

import java.util.List;

public interface ViewerMapComponent {

    boolean addViewerMap(ViewerMap map);

    boolean addViewerMaps(List<ViewerMap> viewerMaps);

    /**
     * The bound argument is a List here, while deleteViewerMapById binds a single Integer under
     * the same name mapid.
     */
    @RequiredPermission(
            key = "deleteViewerMaps",
            pattern = "iportal:maps:{mapid}:delete@{mapid}"
    )
    boolean deleteViewerMaps(
    		@PermissionParameter(name = "mapid") List<Integer> mapId, User user);

    @RequiredPermission(
            key = "deleteViewerMapById",
            pattern = "iportal:maps:{mapid}:delete@{mapid}"
    )
    boolean deleteViewerMapById(
    		@PermissionParameter(name = "mapid") Integer mapId, User user);

    Page<ViewerMap> getViewerMaps(MapSearchParameter searchParameter);

    Page<ViewerMap> getViewerMapsByUser(MapSearchParameter searchParameter);

    ViewerMap getViewerMapById(Integer mapId);

    boolean updateViewerMap(ViewerMap map,User user);

    boolean updateViewerMapAttributes(ViewerMapAttributes mapAttrs,User user);

    /**
     * Sharing comes in three forms: read for one map, write for one map, and write one entity list
     * across a list of map ids.
     */
    List<IportalAuthorizeEntity> getShareSetting(Integer mapId);

    boolean updateShareSetting(Integer mapId, List<IportalAuthorizeEntity> param,User user);

    Integer getVisitCount(Integer mapId);

    boolean updateVisitCount(Integer mapId);

    boolean updateShareSettings(List<Integer> mapIds, List<IportalAuthorizeEntity> entities,User user);

    /**
     * Both status setters are deprecated; each takes a status of the nested
     * MapSearchParameter.ViewerMapStatus type and the acting user.
     */
    @Deprecated
    boolean updateStatusById(Integer mapId, MapSearchParameter.ViewerMapStatus status,User user);

    @Deprecated
    boolean updateStatus(List<Integer> ids ,MapSearchParameter.ViewerMapStatus status ,User user);

    boolean updateIsBottomMaps(List<Integer> resourceId, boolean isTop);

    boolean isLoaded(String datasource);

    Integer getIServerMapId(String iServerName, String iServerLayersName);

    boolean updateThumbnailByMapId(Integer mapId, String thumbnail);

    List<Integer> getMapPermissionGroupIds(Integer resourceId, User user);

    List<IportalAuthorizeEntity> getMapPermissionGroups(Integer resourceId);

	Boolean getIsWritePermissionToMapByUser(Integer resourceId, User user);

    /**
     * The range bounds are primitive long here, whereas getVisitRank takes Long bounds, which may
     * be null.
     */
    List<MapDayVisit> getDayVisitCountInTimeRange(Integer mapId, long startTime, long endTime);

    Integer getVisitRank(Integer returnId, Long startTime, Long endTime);
}
