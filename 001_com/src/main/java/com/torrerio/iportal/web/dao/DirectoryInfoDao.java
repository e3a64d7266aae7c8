package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.DirResSearchParameter;
import com.torrerio.iportal.web.commontypes.DirWeightSetting;
import com.torrerio.iportal.web.commontypes.DirectoryResource;
import com.torrerio.iportal.web.commontypes.DirectorySearchParameter;
import com.torrerio.iportal.web.commontypes.MoveDirOrResSetting;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;
import java.util.Map;

/**
 * 添加基本(资源)目录结构Dao
 */
public interface DirectoryInfoDao {

    /**
     * 插入一个新的基础目录
     * @param dirInfo 资源目录信息
     * @return 插入结果
     * */
    public Integer insertDirectoryInfo(BasicDirInfo dirInfo);

    /**
     * 验证指定目录名在给定的父目录下是否存在
     * @param parentId 父目录ID
     * @param userId 用户ID
     * @param dirNames 资源名称集合
     * @param resourceType 资源的类型，1地图 2数据 3场景 4服务
     */
    public boolean verifyDirNameIsExist(Integer parentId,
                                        Integer userId,
                                        List<String> dirNames,
                                        BasicDirInfo.DirectoryResourceType resourceType);

    /**
     * 批量获取指定id集合的目录名
     * @param ids id集合
     * @return 资源目录名的集合
     * */
    public List<String> selectDirNames(List<Integer> ids);

    /**
     * 根据目录id集合，删除相关联的目录，要删除该目录下所有子目录包括该目录所有的资源
     * @param ids 目录ID集合
     * @return 是否删除成功
     * */
    public boolean deleteDirectories(List<Integer> ids);

    /**
     * 根据目录id和资源id列表，删除指定目录下的资源
     * @param dirIds 目录ID集合
     * @param resourceIds 资源ID集合
     * @return 是否删除成功
     * */
    public boolean deleteDirResources(List<Integer> dirIds, List<Integer> resourceIds);

    /**
     * 获取资源目录结构的最大层级,=0,该用户没有添加目录
     * @return 具体level值,存在返回对应level，不存在返回0
     */
    public Integer getMaxLevel();

    /**
     * 根据用户名和目录类型查询当前目录下最大的权重值
     * @param parentId 父目录id
     * @param resourceType 资源类型
     * @param userId 用户ID
     * @return 权重最大值
     * */
    public Integer getMaxWeight(Integer parentId,BasicDirInfo.DirectoryResourceType resourceType,Integer userId);

    /**
     * 通过ID获取资源目录结构信息
     * @param dirId 目录ID
     * @return 基本资源目录信息
     * */
    public BasicDirInfo getDirInfoById(Integer dirId);

    /**
     * 根据指定目录id集合查询,将目录下的子目录id一并查出,包括该目录id
     * */
    public List<Integer> getSubDirIds(List<Integer> dirIds);

    /**
     * 根据父目录id查询其下的子目录id,用于目录迁移
     * */
    public List<Integer> getSubDirIdsByParentId(Integer parentId);

    /**
     * 根据目录ID和资源类型查询该目录相关联的所有资源ID的集合
     * @param dirIds 目录ID集合
     * @param resourceType 资源类型，1地图 2数据 3场景 4服务
     * @return 资源id集合
     * */
    public List<Integer> getResourceIdsByDirIds(List<Integer> dirIds, BasicDirInfo.DirectoryResourceType resourceType);

    /**
     * Paged maps that may be placed under the directory described by the parameter.
     */
    public Page<DirectoryResource> getAvailableMapsbyDirId(DirResSearchParameter parameter);

    /**
     * Paged services that may be placed under the directory described by the parameter; same
     * contract as the map variant.
     */
    public Page<DirectoryResource> getAvailableServicesbyDirId(DirResSearchParameter parameter);

    /**
     * Paged scenes that may be placed under the directory described by the parameter; same
     * contract as the map variant.
     */
    public Page<DirectoryResource> getAvailableScenesbyDirId(DirResSearchParameter parameter);

    /**
     * Renames the directory identified inside dirInfo; to keep names unique, check the new name
     * first with verifyDirNameIsExist under the same parent, user and resource type.
     */
    public boolean updateDirName(BasicDirInfo dirInfo);

    /**
     * 插入资源时，同时将对应的资源插入到用户当前目录下
     * @param dirId 目录ID
     * @param ResourceId 资源ID
     * @return 是否插入成功
     * */
    public boolean insertResourceIdbyDirId(Integer dirId, Integer ResourceId);

    /**
     * 查询目录信息
     * @param parameter 目录查询参数
     * @return 某用户对应某资源类型下的某个目录的目录信息
     * */
    public Page<BasicDirInfo> getDirectories(DirectorySearchParameter parameter);

    /**
     * 根据目录Id获取Map资源信息集合
     * @param params
     * @return
     */
    public List<DirectoryResource> getMapsOfDirId(Map<String, Object> params);

    /**
     * 根据目录Id获取Service资源信息集合
     * @param params
     * @return
     */
    public List<DirectoryResource> getServicesOfDirId(Map<String, Object> params);

    /**
     * 根据目录Id获取Scene资源信息集合
     * @param params
     * @return
     */
    public List<DirectoryResource> getScenesOfDirId(Map<String, Object> params);

    /**
     * Ids of the groups the named user belongs to, used to widen directory resource queries to
     * group-shared resources.
     */
    public List<Integer> getGroupIdsByCurrentUser(String userName);

    /**
     * Moves a directory under a new parent as described by the setting; checkDirType guards that
     * source and target directories hold the same resource type.
     */
    public boolean moveDirectory(MoveDirOrResSetting moveDirectory);

    /**
     * 实现资源在不同目录的迁移，即更新资源目录的关系
     * @param moveDirectoryResources 资源迁移参数
     * @return
     */
    public boolean updateDirResources(MoveDirOrResSetting moveDirectoryResources);

    /**
     * 检验拖动的源目录id和目标目录id是否同一种类型的目录，不是同一种目录无法进行目录迁移
     * @param move 目录迁移参数
     * @return
     */
    public boolean checkDirType(MoveDirOrResSetting move);

    /**
     * 检验迁移的资源是不是在对应的迁移目录下，不在则无法进行资源迁移
     * @param resourceIds 被迁移的资源ID集合
     * @param resourceType 资源类型
     * @return
     */
    public boolean checkResourceInDir(List<Integer> resourceIds, BasicDirInfo.DirectoryResourceType resourceType);

    /**
     * 检验迁移的资源是不是在目标目录下已经存在，存在则无法进行资源迁移
     * @param resourceIds 被迁移的地图或服务ID
     * @param dirId 目标目录ID
     * @return
     */
    public boolean checkResourceIsExist(List<Integer> resourceIds, Integer dirId);

    /**
     * Checks whether the listed resources of the given type are already attached to some
     * directory.
     */
    public boolean checkResourcesIsExistinDir(List<Integer> resourceIds, BasicDirInfo.DirectoryResourceType resourceType);

    /**
     * Updates the ordering weight of a directory; new directories take their weight from
     * getMaxWeight under the same parent, type and user.
     */
    public boolean updateDirWeight(DirWeightSetting setting);

    /**
     * Looks up the id of the directory matching the fields set on basicDirInfo.
     */
    public Integer getDirId(BasicDirInfo basicDirInfo);

}
