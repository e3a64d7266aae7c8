/*
 * Declares scene operations: single and batch adds, updates of a whole scene or only its
 * attributes, paged searches over all scenes or one user's, lookup by id, visit counting,
 * deletion, share settings and a read-permission check. Updates, deletions and share changes take
 * the acting User, except the visit-count update; adds and queries do not.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.SceneInfoAttributes;
import com.torrerio.iportal.web.commontypes.SceneSearchParameter;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.List;

public interface SceneInfoComponent {


    boolean addSceneInfo(SceneInfo sceneInfo);

    boolean addSceneInfos(List<SceneInfo> sceneInfos);

    boolean updateSceneInfo(SceneInfo sceneInfo,User user);

    boolean updateSceneInfoAttributes(SceneInfoAttributes sceneAttrs,User user);

    Page<SceneInfo> getSceneInfos(SceneSearchParameter param);

    SceneInfo getSceneInfoById(Integer sceneId);

    boolean updateSceneVisitCount(Integer sceneId);

    String getUserNameBySceneId(Integer sceneId);

    Page<SceneInfo> getSceneInfosByUser(SceneSearchParameter param);

    boolean deleteSceneInfos(List<Integer> sceneId,User user);

    boolean deleteSceneInfo(
            Integer sceneId,
            User user);

    /**
     * Takes a list of scene ids together with one list of share entities, while
     * getSceneShareSetting reads the entities of a single scene id.
     */
    boolean updateSceneShareSettings(List<Integer> sceneId,List<IportalAuthorizeEntity> param,User user);

    List<IportalAuthorizeEntity> getSceneShareSetting( Integer sceneId);

    boolean hasReadScenePermission(Integer sceneId, User user);
}
