package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.MapSearchParameter;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.commontypes.ViewerMapAttributes;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.List;

/**
 * 用于操作地图数据的操作接口
 */
public interface ViewerMapDao {
    /**
     * 向资源库添加一个新的地图
     * @param viewerMap 地图数据
     * @return 添加是否成功
     */
    public boolean insertMap(ViewerMap viewerMap);

    /**
     * 删除指定的地图,物理删除,同时删除地图下面的分享数据，收藏数据。
     * @param ids 地图id集合
     * @return 是否删除成功
     */
    public boolean deleteMaps(List<Integer> ids);

    /**
     * 更新地图信息
     * @param viewerMap 新的地图信息
     * @return 更新是否成功
     */
    public boolean updateMap(ViewerMap viewerMap);

    /**
     * 更新地图的属性信息(null值不会更新),不再使用的属性信息字段被修改时同步UpdateTime
     * @param attributes
     * @return
     */
    boolean updateMapAttributes(ViewerMapAttributes attributes);

    /**
     * 修改地图是否为initServer的地图
     * @param mapId  地图id
     * @param status 地图状态
     * @param user 用户
     * @return 是否修改成功
     * @deprecated 这个地图状态目前设计结果没有那么使用。
     */
    @Deprecated
    boolean updateMapStatus(Integer mapId, MapSearchParameter.ViewerMapStatus status, User user);

    /**
     * 更新地图访问量,原来访问量+1
     * @param mapId
     * @return 是否更新成功
     */
    boolean updateMapVisitCount(Integer mapId);

    /**
     * Current visit total of a map, as incremented by updateMapVisitCount.
     */
    Integer selectMapVisitCount(Integer mapId);

    /**
     * 根据地图ID查询对应的地图信息
     * @param mapId 地图ID
     * @return 地图信息
     */
    ViewerMap selectMapById(Integer mapId);

    /**
     * 根据查询条件查询对应的地图信息
     * @param searchParameter 查询条件
     * @return 分页的地图信息集合
     */
    Page<ViewerMap> selectMaps(MapSearchParameter searchParameter);

    /**
     * 设置底图
     * @param ids 装载底图的ID
     * @param isBottomMap 是否是底图
     * @return 是否设置成功
     */
    boolean updateIsBottomMaps(List<Integer> ids, boolean isBottomMap);

    /**
     * 根据地图名称判断该用户资源库中该地图是否已存在
     * @param mapName 地图名称
     * @return 是否存在
     */
    boolean isLoaded(String mapName);

    /**
     * 根据地图ID查询其所属用户
     * @param mapId 地图ID
     * @return 地图所属用户名
     */
    String selectUserNameByMapId(Integer mapId);

    /**
     * 根据地图名称和iServer地址在该资源库查询对应的地图ID
     * @param mapName 地图名称
     * @param serverAddress iServer地址
     * @return 地图ID
     */
    Integer selectIServerMapId(String mapName, String serverAddress);

    /**
     * 更新原iserver下所有地图的地址为新地址
     * @param oldAddress 原iserver下地址
     * @param newAddress 输入的新的iserver地址
     * @return 是否更新成功
     */
    boolean updateMapsAddress(String oldAddress, String newAddress);

    /**
     * 根据地图Id设置缩略图
     * @param mapId 地图ID
     * @param thumbnail 缩略图
     * @return 是否设置成功
     */
    boolean updateThumbnailByMapId(Integer mapId, String thumbnail);

    /**
     * Records a single visit timestamp for a map; these rows feed the time range queries below.
     */
    boolean insertMapVisitTime(Integer mapId, long accessTime);

    /**
     * Visits of a map recorded between fromTime and toTime.
     */
    Integer selectVisitCountInTimeRange(Integer mapId, Long fromTime, Long toTime);

    /**
     * Rank of a map by visit count within the same time range.
     */
    Integer selectVisitRank(Integer mapId, Long fromTime, Long toTime);

    /**
     * 验证指定id的地图是否都存在
     * @param ids 地图id
     * @return 是否都存在
     */
    boolean selectMapsIsExist(List<Integer> ids);

}
