package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;
import com.torrerio.services.security.User;

import java.util.List;

/**
 * 地图列表查询参数
 */
public class MapSearchParameter extends SearchParameter {

    /**
     * 查找用户组下资源
     */
    public String[] userNames;

    /**
     * User the search runs for; the field is public and carries no check of its own.
     */
    public User currentUser;

    /**
     * Directory filter, and isNotInDir defaults to false so the filter is not reversed unless set.
     */
    public Integer[] dirIds;

    /**
     * A Boolean wrapper, so a caller may still set it to null rather than true or false.
     */
    public Boolean isNotInDir = false;

    public List<Integer> resourceIds;

    public List<Integer> groupIds;

    /**
     * 地图源类型
     */
    public SourceType[] sourceTypes;

    /**
     * 查询出的信息是否排重
     */
    public Boolean unique;

    /**
     * 地图标签
     */
    public String[] tags;

    /**
     * 是否查询建议名字
     */
    public Boolean suggest;

    /**
     * 查询类型
     */
    public OrderBy[] orderBy;

    /**
     * 查询单个实例
     */
    public String[] permitInstances;

    /**
     * 只检索某几种入库状态的地图
     * 
     * @deprecated 已废弃，所有地图都以"已发布"的状态入库
     */
    @Deprecated
    public ViewerMapStatus mapStatus;

    /**
     * A primitive int, so a request that leaves it out gets 0 rather than null.
     */
    public int epsgCode;

    /**
     * 上次地图更新开始时间
     */
    public Long updateStart;

    /**
     * 上次地图更新结束时间
     */
    public Long updateEnd;

    /**
     * Bounds on the visit time; both are Long and may be null when not given.
     */
    public Long visitStart;

    public Long visitEnd;

    /**
     * 只返回已发布的地图
     * 
     * @deprecated 已废弃，所有地图都以"已发布"的状态入库
     */
    @Deprecated
    public static enum ViewerMapStatus {
        /**
         * 保存状态
         */
        SAVED, /**
                * 发布状态
                */
        PUBLISHED
    }

    /**
     * 地图排序字段 <br/>
     * [图例]<br/>
     * <table border="1"> <tr> <td width="15%">{@link #USERNAME}</td> <td width="15%">{@link #TITLE}</td> <td
     * width="15%">{@link #VISITCOUNT}</td> <td width="15%">{@link #CREATETIME}</td> <td
     * width="25%">{@link #UPDATETIME}</td> </tr> <tr> <td width="15%">{@link #STATUS}</td>
     * <td width="15%">{@link #SOURCETYPE}</td> </tr> </table>
     * <p>Title: MapOrderBy</p>
     */
    public enum MapOrderBy {
        /**
         * 按用户名排序
         */
        USERNAME,
        /**
         * 按地图标题排序
         */
        TITLE,
        /**
         * 按查看量排序
         */
        VISITCOUNT,
        /**
         * 按创建时间排序
         */
        CREATETIME,
        /**
         * 按更新时间排序
         */
        UPDATETIME,
        /**
         * 按照来源排序
         */
        SOURCETYPE,
        /**
         * 按照状态排序
         */
        STATUS,
        /**
         * 按照用户的昵称
         */
        NICKNAME
    };
}
