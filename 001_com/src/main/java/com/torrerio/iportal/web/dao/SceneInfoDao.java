package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.SceneInfoAttributes;
import com.torrerio.iportal.web.commontypes.SceneSearchParameter;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;

/**
 * 场景数据Dao
 */
public interface SceneInfoDao {
    /**
     * 添加场景信息
     * @param sceneInfo 场景信息
     * @return 是否添加成功
     */
    boolean insertSceneInfo(SceneInfo sceneInfo);

    /**
     * 修改场景信息
     * @param sceneInfo 场景信息
     * @return 是否修改成功
     */
    boolean updateSceneInfo(SceneInfo sceneInfo);

    /**
     * 修改场景的属性信息。注意，场景属性中，可以设置位null的，但是null值不会更新到数据库里面
     * @param attributes 场景属性信息
     * @return 是否修该成功
     */
    boolean updateSceneInfoAttributes(SceneInfoAttributes attributes);

    /**
     * 查询场景信息
     * @param searchParameter 查询参数
     * @return 分页的场景信息集合
     */
    Page<SceneInfo> selectScenes(SceneSearchParameter searchParameter);

    /**
     * 根据场景ID查询场景信息,根据用户权限返回符合访问权限的场景信息
     * @param sceneInfoId 场景信息ID
     * @return 场景信息
     */
    SceneInfo selectSceneInfoById(Integer sceneInfoId);

    /**
     * 根据场景ID删除场景信息
     * @param ids 场景ID
     * @return 是否删除成功
     */
    boolean deleteSceneInfos(List<Integer> ids);

    /**
     * 根据场景ID获取场景所属用户名
     * @param sceneId 场景ID
     * @return 场景所属用户名
     */
    String selectUserNameBySceneId(Integer sceneId);

    /**
     * 更新场景地图的访问量,访问量在原基础上+1
     * @param sceneId 场景id
     * @return 是否更新成功
     */
    boolean updateSceneVisitCount(Integer sceneId);

    /**
     * 验证指定id的场景是否都存在
     * @param ids 场景id的集合
     * @return 是否都存在
     */
    boolean selectScenesIsExist(List<Integer> ids);

}
