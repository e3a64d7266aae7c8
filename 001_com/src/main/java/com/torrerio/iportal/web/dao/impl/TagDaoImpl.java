/*
 * Stores and queries tags for six kinds of owner (maps, services, apps, groups, data and scenes)
 * through MyBatis statements in the Tag namespace on one shared SqlSession. Every kind follows the
 * same pattern: an insert writes a list of tag strings together with the owner id, the user name
 * and the current time in milliseconds; a delete takes a list of owner ids; a search pads the
 * keywords through DaoTool before running the query. Null or empty input lists to inserts and list
 * deletes return false without running any SQL.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.TagResult;
import com.torrerio.iportal.web.commontypes.TagSearchParameter;
import com.torrerio.iportal.web.dao.TagDao;
import com.torrerio.iportal.web.utils.DaoTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("tagDao")
public class TagDaoImpl implements TagDao {

	@Autowired
	public SqlSession session;

	@Override
	public boolean insertMapTags(Integer id, String userName, List<String> tags) {
		// A null or empty tag list returns false before any SQL runs, so false here means either
		// nothing to insert or no row inserted.
		if (tags == null || tags.size() == 0) {
			return false;
		}
		Map params = new HashMap();
		params.put("mapId", id);
		params.put("userName", userName);
		params.put("tags", tags);
		// createTime is read once per call, so every tag in one batch carries the same millisecond
		// timestamp.
		params.put("createTime", System.currentTimeMillis());
		// True when at least one row was inserted; the count is not compared with tags.size().
		return session.insert("Tag.insertMapTags", params) > 0;
	}

	@Override
	public boolean deleteMapTags(Integer id) {
		// Wrapping the single id in a list routes it through the list overload, sharing its empty
		// check and statement.
		List list = new ArrayList();
		list.add(id);
		return deleteMapTags(list);
	}

	@Override
	public boolean deleteMapTags(List<Integer> ids) {
		if (ids == null || ids.size() == 0) {
			return false;
		}
		// True when any row was deleted, even if some ids had no tags.
		return session.delete("Tag.deleteMapTagsByIds", ids) > 0;
	}

	@Override
	public List<TagResult> selectMapTags(TagSearchParameter parameter) {
		// 如果不为空的话在关键字两边添加%
		DaoTool.buildKeyword(parameter.keywords);
		// No restoreKeyword call follows, so whatever buildKeyword changed in parameter.keywords
		// stays that way after the list is returned.
		return session.selectList("Tag.selectMapTags", parameter);
	}

	@Override
	public List<String> selectMapTagsById(Integer id) {
		// Returns only the tag strings of one map, not TagResult rows.
		return session.selectList("Tag.selectMapTagsById", id);
	}

	@Override
	public boolean insertServiceTags(Integer id, String userName, List<String> tags) {
		if (tags == null || tags.size() == 0) {
			return false;
		}
		Map params = new HashMap();
		// Same shape as insertMapTags; only the owner key changes, here serviceId, which
		// Tag.insertServiceTags reads.
		params.put("serviceId", id);
		params.put("userName", userName);
		params.put("tags", tags);
		params.put("createTime", System.currentTimeMillis());
		return session.insert("Tag.insertServiceTags", params) > 0;
	}

	@Override
	public boolean deleteServiceTags(Integer id) {
		// Same single-id wrapper as deleteMapTags; only maps and services offer this single-id
		// form.
		List<Integer> ids = new ArrayList();
		ids.add(id);
		return deleteServiceTags(ids);
	}

	@Override
	public boolean deleteServiceTags(List<Integer> ids) {
		if (ids == null || ids.size() == 0) {
			return false;
		}
		// True when any row was deleted, as with the map tags.
		return session.delete("Tag.deleteServiceTagsByIds", ids) > 0;
	}

	@Override
	public boolean deleteTagsByServiceRootUrlIds(List<Integer> serviceRootIds) {
		if (serviceRootIds == null || serviceRootIds.size() == 0) {
			return false;
		}
		// Takes service root URL ids, not service ids, and passes the whole list straight to the
		// statement.
		return session.delete("Tag.deleteTagsByServiceRootUrlIds", serviceRootIds) > 0;
	}

	@Override
	public List<TagResult> selectServiceTags(TagSearchParameter parameter) {
		// 如果不为空的话在关键字两边添加%
		DaoTool.buildKeyword(parameter.keywords);
		// As in selectMapTags, the padded keywords are left in the parameter after the query.
		return session.selectList("Tag.selectServiceTags", parameter);
	}

	@Override
	public List<String> selectServiceTagsById(Integer id) {
		return session.selectList("Tag.selectServiceTagsById", id);
	}

	@Override
	public boolean insertAppTags(Integer id, String userName, List<String> tags) {
		if (tags == null || tags.size() == 0) {
			return false;
		}
		Map params = new HashMap();
		// Owner key is appId; the rest of the map matches the other inserts.
		params.put("appId", id);
		params.put("userName", userName);
		params.put("tags", tags);
		params.put("createTime", System.currentTimeMillis());
		return session.insert("Tag.insertAppTags", params) > 0;
	}

	@Override
	public List<String> selectAppTagsById(Integer id) {
		return session.selectList("Tag.selectAppTagsById", id);
	}

	@Override
	public boolean deleteAppTags(List<Integer> ids) {
		if (ids == null || ids.size() == 0) {
			return false;
		}
		// Statement name lacks the ByIds suffix the other list deletes use, so a rename must
		// follow this exact string.
		return session.delete("Tag.deleteAppTags", ids) > 0;
	}


	@Override
	public List<TagResult> selectAppTags(TagSearchParameter parameter) {
		// 如果不为空的话在关键字两边添加%
		DaoTool.buildKeyword(parameter.keywords);
		return session.selectList("Tag.selectAppTags", parameter);
	}

	@Override
	public boolean insertGroupTags(Integer id, String userName, List<String> tags) {
		if (tags == null || tags.size() == 0) {
			return false;
		}
		Map params = new HashMap();
		// Owner key is groupId.
		params.put("groupId", id);
		params.put("userName", userName);
		params.put("tags", tags);
		params.put("createTime", System.currentTimeMillis());
		return session.insert("Tag.insertGroupTags", params) > 0;
	}

	@Override
	public List<String> selectGroupTagsById(Integer id) {
		return session.selectList("Tag.selectGroupTagsById", id);
	}

	@Override
	public boolean deleteGroupTags(List<Integer> ids) {
		if (ids == null || ids.size() == 0) {
			return false;
		}
		return session.delete("Tag.deleteGroupTagsByIds", ids) > 0;
	}

	@Override
	public List<TagResult> selectGroupTags(TagSearchParameter parameter) {
		// 如果不为空的话在关键字两边添加%
		DaoTool.buildKeyword(parameter.keywords);
		// Keywords stay padded after this query, as in the other tag searches.
		return session.selectList("Tag.selectGroupTags", parameter);
	}

	@Override
	public boolean insertDataTags(Integer id, String userName, List<String> tags) {
		if (tags == null || tags.size() == 0) {
			return false;
		}
		Map params = new HashMap();
		// Owner key is dataId.
		params.put("dataId", id);
		params.put("userName", userName);
		params.put("tags", tags);
		params.put("createTime", System.currentTimeMillis());
		return session.insert("Tag.insertDataTags", params) > 0;
	}

	@Override
	public boolean deleteDataTags(List<Integer> ids) {
		if (ids == null || ids.size() == 0) {
			return false;
		}
		return session.delete("Tag.deleteDataTagsByIds", ids) > 0;
	}

	@Override
	public List<String> selectDataTagsById(Integer id) {
		return session.selectList("Tag.selectDataTagsById", id);
	}

	@Override
	public List<TagResult> selectDataTags(TagSearchParameter parameter) {
		// 如果不为空的话在关键字两边添加%
		DaoTool.buildKeyword(parameter.keywords);
		// Keywords stay padded after this query.
		return session.selectList("Tag.selectDataTags", parameter);
	}

	@Override
	public boolean insertSceneTags(Integer id, String userName, List<String> tags) {
		if (tags == null || tags.size() == 0) {
			return false;
		}
		Map params = new HashMap();
		// Owner key is sceneId.
		params.put("sceneId", id);
		params.put("userName", userName);
		params.put("tags", tags);
		params.put("createTime", System.currentTimeMillis());
		return session.insert("Tag.insertSceneTags", params) > 0;
	}

	@Override
	public boolean deleteSceneTags(List<Integer> ids) {
		if (ids == null || ids.size() == 0) {
			return false;
		}
		return session.delete("Tag.deleteSceneTagsByIds", ids) > 0;
	}

	@Override
	public List<TagResult> selectSceneTags(TagSearchParameter parameter) {
		// 如果不为空的话在关键字两边添加%
		DaoTool.buildKeyword(parameter.keywords);
		// Keywords stay padded after this query.
		return session.selectList("Tag.selectSceneTags", parameter);
	}

	@Override
	public List<String> selectSceneTagsById(Integer id) {
		// Returns the plain tag strings of one scene, like the other ById selects.
		return session.selectList("Tag.selectSceneTagsById", id);
	}

}
