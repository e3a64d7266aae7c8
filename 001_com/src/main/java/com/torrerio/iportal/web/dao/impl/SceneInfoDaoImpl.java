/*
 * Manages scene records through "SceneInfo" statements on an injected SqlSession. Paged search
 * wraps its list and count queries between DaoTool.buildKeyword and DaoTool.restoreKeyword on
 * param.keywords. Single-row writes return true only when exactly one row is affected, while
 * multi-id deletes return true for any removed row. selectScenesIsExist checks that every id
 * exists by comparing a count with the list size.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.SceneInfoAttributes;
import com.torrerio.iportal.web.commontypes.SceneSearchParameter;
import com.torrerio.iportal.web.dao.SceneInfoDao;
import com.torrerio.iportal.web.utils.DaoTool;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository(value = "sceneInfoDao")
public class SceneInfoDaoImpl implements SceneInfoDao {

	@Autowired
	public SqlSession session;

	@Override
	public boolean insertSceneInfo(SceneInfo info) {
		int insert = session.insert("SceneInfo.insertSceneInfo", info);
		return insert == 1;
	}

	@Override
	public boolean updateSceneInfo(SceneInfo info) {
		int update = session.update("SceneInfo.updateSceneInfo", info);
		return update == 1;
	}

	@Override
	public boolean updateSceneInfoAttributes(SceneInfoAttributes info) {
		// An attribute update needs an id. Without one, the method returns false before querying.
		if (info == null || info.id == null) {
			return false;
		}
		int update = session.update("SceneInfo.updateSceneInfoAttributes", info);
		return update == 1;
	}

	@Override
	public Page<SceneInfo> selectScenes(SceneSearchParameter param) {
		// The keywords are prepared once and shared by the list and count queries. They are handed
		// to restoreKeyword only after both queries have run.
		DaoTool.buildKeyword(param.keywords);
		List<SceneInfo> list = session.selectList("SceneInfo.selectScenes", param);
		Page<SceneInfo> page = new Page<SceneInfo>();
		page.content = list;
		page.currentPage = param.currentPage;
		page.pageSize = param.pageSize;
		// The total comes from the count query, so it does not depend on how many rows the list
		// query returned.
		page.total = (Integer) session.selectOne("SceneInfo.selectSceneCount", param);
		page.calculateTotalPage();
		DaoTool.restoreKeyword(param.keywords);
		return page;
	}

	@Override
	public SceneInfo selectSceneInfoById(Integer id) {
		return session.selectOne("SceneInfo.selectSceneInfoById", id);
	}

	@Override
	public boolean deleteSceneInfos(List<Integer> sceneInfoIds) {
		if (sceneInfoIds == null || sceneInfoIds.size() == 0) {
			return false;
		}
		int delete = session.delete("SceneInfo.deleteSceneInfos", sceneInfoIds);
		return delete > 0;
	}

	@Override
	public String selectUserNameBySceneId(Integer sceneId) {
		// A null id returns null without querying.
		if (sceneId != null) {
			return session.selectOne("SceneInfo.selectUserNameBySceneId", sceneId);
		}
		return null;
	}

	@Override
	public boolean updateSceneVisitCount(Integer sceneId) {
		// True only when exactly one scene row had its visit count changed.
		int update = session.update("SceneInfo.updateSceneVisitCount", sceneId);
		return update == 1;
	}

	@Override
	public boolean selectScenesIsExist(List<Integer> ids) {
		if (ids == null || ids.size() == 0) {
			return false;
		}
		// Every id exists only when the count equals the list length. For [4, 7, 9] with only 4
		// and 9 stored, the count is 2, not 3, so the result is false.
		int count = session.selectOne("SceneInfo.selectScenesCount", ids);
		return count == ids.size();
	}
}
