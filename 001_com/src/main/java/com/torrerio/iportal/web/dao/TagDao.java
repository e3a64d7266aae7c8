package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.TagResult;
import com.torrerio.iportal.web.commontypes.TagSearchParameter;

import java.util.List;

/**
 * 标签数据Dao：地图、服务、应用、群组、数据、场景的标签
 */
public interface TagDao {
    /**
     * Each resource kind has its own insert, delete and select methods; the insert methods all
     * take the object id, the user name and the tag list.
     */
    boolean insertMapTags(Integer id, String userName, List<String> tags);

    boolean deleteMapTags(Integer id);

    boolean deleteMapTags(List<Integer> ids);

    /**
     * Returns TagResult entries matching the parameter, whereas the ById methods return only the
     * tag strings of one object.
     */
    List<TagResult> selectMapTags(TagSearchParameter parameter);

    List<String> selectMapTagsById(Integer id);

    boolean insertServiceTags(Integer id, String userName, List<String> tags);

    boolean deleteServiceTags(Integer id);

    boolean deleteServiceTags(List<Integer> ids);

    /**
     * Takes service root address ids rather than service ids.
     */
    boolean deleteTagsByServiceRootUrlIds(List<Integer> serviceRootIds);

    List<TagResult> selectServiceTags(TagSearchParameter parameter);

    List<String> selectServiceTagsById(Integer id);

    boolean insertAppTags(Integer id, String userName, List<String> tags);

    List<String> selectAppTagsById(Integer id);

    boolean deleteAppTags(List<Integer> ids);

    List<TagResult> selectAppTags(TagSearchParameter parameter);

    boolean insertGroupTags(Integer id, String userName, List<String> tags);

    List<String> selectGroupTagsById(Integer id);

    boolean deleteGroupTags(List<Integer> ids);

    List<TagResult> selectGroupTags(TagSearchParameter parameter);

    boolean insertDataTags(Integer id, String userName, List<String> tags);

    boolean deleteDataTags(List<Integer> ids);

    List<String> selectDataTagsById(Integer id);

    List<TagResult> selectDataTags(TagSearchParameter parameter);

    boolean insertSceneTags(Integer id, String userName, List<String> tags);

    boolean deleteSceneTags(List<Integer> ids);

    List<TagResult> selectSceneTags(TagSearchParameter parameter);

    List<String> selectSceneTagsById(Integer id);
}
