/*
 * Persists viewer maps and their layers through MyBatis statements in the ViewerMap namespace on
 * one injected SqlSession. Inserts and updates write the map row first, then stamp each layer with
 * the map id and insert the layers in one batch, with @Transactional grouping those statements.
 * Reads rebuild a map by loading its layers and visit count, while the paged search pads keywords,
 * runs a content query and a count query, attaches simplified layers and then restores the
 * keywords. Recorded visits feed both the per-map count and a rank based on how many maps have
 * more visits.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.MapSearchParameter;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.commontypes.ViewerMapAttributes;
import com.torrerio.iportal.web.dao.ViewerMapDao;
import com.torrerio.iportal.web.utils.DaoTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("viewerMapDao")
public class ViewerMapDaoImpl implements ViewerMapDao {
	@Autowired
	public SqlSession session;

	@Override
	@Transactional
	public boolean insertMap(ViewerMap map) {
		// The loop below copies map.getId() into each layer, so insertViewerMap has to leave the
		// generated id on the map object.
		int result = session.insert("ViewerMap.insertViewerMap", map);
		List<Layer> layers = map.getLayers();
		// Layers go in only when exactly one map row was inserted; a null layer list skips them,
		// while an empty list still reaches insertLayers.
		if (result == 1 && layers != null) {
			for (Layer layer : layers) {
				layer.setMapId(map.getId());
			}
			session.insert("ViewerMap.insertLayers", layers);
		}
		// Only the map insert decides the result; the layer insert's row count is not checked.
		return result == 1;
	}

	@Override
	@Transactional
	public boolean deleteMaps(List<Integer> ids) {
		if (ids == null || ids.size() == 0) {
			return false;
		}
		Map params = new HashMap();
		params.put("mapIds", ids);
		// Map rows are removed in one statement over the whole list, while layers are removed one
		// statement per id.
		int result1 = session.delete("ViewerMap.deleteMapsById", params);
		for (Integer id : ids) {
			session.delete("ViewerMap.deleteLayers", id);
		}
		// True when any map row was deleted; the layer delete counts are ignored.
		return result1 > 0;
	}

	@Override
	@Transactional
	public boolean updateMap(ViewerMap viewerMap) {
		Map params = new HashMap();
		// Wrapped under the key map, so the statement reads the map's properties through that
		// prefix.
		params.put("map", viewerMap);
		int result1 = session.update("ViewerMap.updateMap", params);
		if(result1 == 1){
			// Layers are replaced only when the map row updated and the new list is non-empty; a
			// null or empty list leaves the existing layers as they were.
			if(viewerMap.layers != null && viewerMap.layers.size() > 0){
				// Old layers are deleted first so the map ends up with exactly the new list rather
				// than old plus new.
				session.delete("ViewerMap.deleteLayers", viewerMap.getId());
				List<Layer> layers = viewerMap.getLayers();
				if (layers != null) {
					for (Layer layer : layers) {
						layer.setMapId(viewerMap.getId());
					}
					session.insert("ViewerMap.insertLayers", layers);
				}
			}
		}
		return result1 == 1;
	}

	@Override
	public boolean updateMapAttributes(ViewerMapAttributes mapAttributes) {
		// A null argument or missing id returns false without a query.
		if (mapAttributes == null || mapAttributes.id == null) {
			return false;
		}
		return session.update("ViewerMap.updateMapAttributes", mapAttributes) == 1;
	}

	/**
	 * 更新地图状态
	 *
	 * @param id
	 * @param status
	 * @param user
	 *            为空时不更新；当status为PUBLISHED时，同时传入该用户的用户名
	 */
	@Override
	@Deprecated
	public boolean updateMapStatus(Integer id, MapSearchParameter.ViewerMapStatus status, User user) {
		if (user == null) {
			return false;
		}
		Map params = new HashMap();
		params.put("mapId", id);
		params.put("status", status);
		// userName is added only for PUBLISHED, so for any other status, or a null one, the
		// statement sees no userName key.
		if (status != null && status.equals(MapSearchParameter.ViewerMapStatus.PUBLISHED)) {
			params.put("userName", user.name);
		}
		return session.update("ViewerMap.updateMapStatus", params) > 0;
	}

	@Override
	public boolean updateMapVisitCount(Integer id) {
		return session.update("ViewerMap.updateMapVisitCount", id) > 0;
	}

	@Override
	public Integer selectMapVisitCount(Integer id) {
		return session.selectOne("ViewerMap.selectMapVisitCount", id);
	}

	@Override
	public ViewerMap selectMapById(Integer id) {
		ViewerMap map = null;
		map = session.selectOne("ViewerMap.selectMapById", id);
		if (map != null) {
			// The full layer statement is used here, whereas selectMaps attaches only the simple
			// layers.
			map.setLayers(session.selectList("ViewerMap.selectLayersByMapId", id));
			// 查询地图访问次数
			Integer visitCount = selectVisitCountInTimeRange(map.id, null, null);
			map.setVisitCount(visitCount);
		}
		return map;
	}

	@Override
	public Page<ViewerMap> selectMaps(MapSearchParameter parameter) {
		// 如果不为空的话在关键字两边添加%
		DaoTool.buildKeyword(parameter.keywords);
		List<ViewerMap> content = null;
		Integer total = null;
		// unique is a Boolean, so null behaves like false and picks the non-unique content and
		// count statements.
		if (parameter.unique != null && parameter.unique) {
			content = session.selectList("ViewerMap.selectMapsUnique", parameter);
			total = session.selectOne("ViewerMap.selectMapCountUnique", parameter);
		} else {
			content = session.selectList("ViewerMap.selectMaps", parameter);
			total = session.selectOne("ViewerMap.selectMapCount", parameter);
		}
		// Each map on the page costs one more query for its layers: a page of 20 maps runs 22
		// statements in all.
		if (content != null) {
			for (ViewerMap map : content) {
				map.setLayers(session.selectList("ViewerMap.selectSimpleLayersByMapId", map.getId()));
			}
		}
		Page<ViewerMap> page = new Page<>();
		page.content = content;
		page.currentPage = parameter.currentPage;
		page.pageSize = parameter.pageSize;
		page.total = total;
		page.calculateTotalPage();
		// 去除前后多余的%
		DaoTool.restoreKeyword(parameter.keywords);
		// restoreKeyword runs after both queries, so the search and the count both use the padded
		// keywords, which are undone before the parameter goes back to the caller.
		return page;
	}

	@Override
	public boolean updateIsBottomMaps(List<Integer> ids, boolean isBottomMap) {
		Map params = new HashMap();
		params.put("mapIds", ids);
		params.put("isBottomMap", isBottomMap);
		return session.update("ViewerMap.updateIsBottomMaps", params) > 0;
	}

	@Override
	public boolean isLoaded(String address) {
		Map params = new HashMap();
		params.put("instance", address);
		// True when the count of maps matching this instance address is above zero.
		return session.<Integer>selectOne("ViewerMap.isLoaded", params) > 0;
	}

	@Override
	public String selectUserNameByMapId(Integer id) {
		return session.selectOne("ViewerMap.selectUserNameById", id);
	}

	@Override
	public Integer selectIServerMapId(String instance, String mapName) {
		Map params = new HashMap();
		params.put("instance", instance);
		params.put("title", mapName);
		// The map name reaches the statement under the key title.
		return session.selectOne("ViewerMap.selectIServerMapId", params);
	}
	
	/**
	 * 将图层和地图中的旧服务地址替换为新地址
	 * @param oldServerAddress
	 * @param newServerAddress
	 * @return 始终为true
	 */
	@Override
	@Transactional
	public boolean updateMapsAddress(String oldServerAddress, String newServerAddress) {
		Map params = new HashMap();
		params.put("oldAddress", oldServerAddress);
		params.put("newAddress", newServerAddress);
		// Layers are updated before maps in one transaction, sharing one parameter map; neither
		// row count is checked.
		session.update("ViewerMap.updateLayersAddress",params);
		session.update("ViewerMap.updateMapsAddress",params);
		return true;
	}

	@Override
	public boolean updateThumbnailByMapId(Integer mapId, String thumbnail) {
		Map params = new HashMap();
		params.put("newThumbnail", thumbnail);
		params.put("mapId", mapId);
		// The update count is discarded, so true comes back even when no map has this id.
		session.update("ViewerMap.updateThumbnailByMapId",params);
		return true;
	}

	/**
	 * 插入地图访问信息
	 */
	@Override
	public boolean insertMapVisitTime(Integer mapId, long visitTime) {
		Map params = new HashMap();
		params.put("mapId", mapId);
		params.put("visitTime", visitTime);
		// visitTime is a primitive long, so every recorded visit carries a time value; true only
		// when one row went in.
		return session.insert("ViewerMap.insertMapVisitTime", params) == 1;
	}

	/**
	 * 获取地图在某一段时间内的访问次数
	 */
	@Override
	public Integer selectVisitCountInTimeRange(Integer mapId, Long beginTime, Long endTime) {
		Map params = new HashMap();
		params.put("mapId", mapId);
		params.put("startTime", beginTime);
		params.put("endTime", endTime);
		return session.selectOne("ViewerMap.selectVisitCountInTimeRange", params);
	}

	/**
	 * 获取地图某一段时间内的排名
	 */
	@Override
	public Integer selectVisitRank(Integer mapId, Long beginTime, Long endTime) {
		// The existence check goes through selectMapById, which also loads layers and a visit
		// count; a null or unknown id returns 0, below any real rank since ranks start at 1.
		if (mapId != null && this.selectMapById(mapId) != null) {
			Map params = new HashMap();
			params.put("mapId", mapId);
			params.put("startTime", beginTime);
			params.put("endTime", endTime);
			// 查询访问量比这个大的数据
			List<HashMap<String, Object>> lists = session.selectList("ViewerMap.selectBiggerVisitCounts", params);
			if (lists == null || lists.size() == 0) {
				return 1;
			} else {
				// Rank is one more than the number of maps with more visits: if 3 maps beat this
				// one it ranks 4; the empty branch gives the same 1 as size + 1.
				return lists.size() + 1;
			}
		}
		return 0;
	}

	@Override
	public boolean selectMapsIsExist(List<Integer> ids) {
		if (ids == null || ids.size() == 0) {
			return false;
		}
		// True only when the count of matching maps equals the number of ids given, e.g. ids [2,
		// 7] need a count of 2.
		int result = session.<Integer>selectOne("ViewerMap.selectMapsCount", ids);
		return result == ids.size();
	}
}
