/*
 * Persists map service records and their child rows (map infos and scenes) through "ServiceInfo"
 * statements on an injected SqlSession. Inserting writes the parent row first, copies its
 * generated id into each child, then batch-inserts the children inside one Spring transaction.
 * Reads rebuild a full service by loading its children with extra queries per service. Status
 * changes add the caller's name to the filter for non-admin users. Other methods cover enable and
 * offline flags, proxied URLs, address rewrites and existence checks by id count.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.CheckInfo;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.MapInfo;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceSceneInfo;
import com.torrerio.iportal.web.commontypes.ServiceSearchParameter;
import com.torrerio.iportal.web.dao.ServiceInfoDao;
import com.torrerio.iportal.web.utils.DaoTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository(value = "serviceInfoDao")
public class ServiceInfoDaoImpl implements ServiceInfoDao {

	@Autowired
	public SqlSession session;

	@Transactional
	@Override
	public Integer insertServiceInfo(ServiceInfo info) {
		int insert = session.insert("ServiceInfo.insertServiceInfo", info);
		List<MapInfo> mapInfos = info.getMapInfos();
		// Children are inserted only after the parent insert succeeds, because they take
		// info.getId(), which is read after that insert. Each MapInfo gets the service id, and
		// then the whole list goes in one batch statement.
		if (insert > 0 && mapInfos != null && mapInfos.size() > 0) {
			for (MapInfo mapInfo : mapInfos) {
				mapInfo.setServiceId(info.getId());
			}
			session.insert("ServiceInfo.insertMapInfos", mapInfos);
		}
		List<ServiceSceneInfo> scenes = info.scenes;
		// Scenes follow the same pattern: stamp serviceId on each one, then insert the list in a
		// single statement.
		if (insert > 0 && scenes != null && scenes.size() > 0) {
			for (ServiceSceneInfo scene : scenes) {
				scene.serviceId = info.getId();
			}
			session.insert("ServiceInfo.insertServiceScenes", scenes);
		}
		// If the parent insert affected no rows, the children are skipped and whatever id the
		// object already held is returned.
		return info.getId();
	}

	@Override
	public boolean updateServiceInfos(List<ServiceInfo> infos) {
		// True only if the updated count equals the list size. For example, 3 infos with 2 rows
		// updated gives false.
		int updated = session.update("ServiceInfo.updateServiceInfos", infos);
		return updated == infos.size();
	}

	@Override
	public boolean updateCheckStatus(List<Integer> ids, CheckInfo checkInfo, User user) {
		// A null user returns false. checkInfo must be non-null, because its fields are read
		// straight away.
		if (user == null) {
			return false;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("checkStatus", checkInfo.checkStatus);
		map.put("ids", ids);
		map.put("verifyReason", checkInfo.verifyReason);
		// Non-admin callers add their name to the map; admins pass only the ids, status and
		// reason.
		if (!user.isRole("ADMIN")) {
			map.put("userName", user.name);
		}
		int update = session.update("ServiceInfo.updateCheckStatus", map);
		return update > 0;
	}

	@Override
	public boolean updateOffline(Integer id, Boolean isOffline) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("offline", isOffline);
		map.put("serviceId", id);
		int update = session.update("ServiceInfo.updateOffline", map);
		// Exactly one changed row is success.
		return update == 1;
	}

	@Override
	public boolean updateEnable(List<Integer> ids, Boolean enable) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("enable", enable);
		map.put("ids", ids);
		int update = session.update("ServiceInfo.updateEnable", map);
		// Any changed row counts as success, even if only some of the ids matched.
		return update > 0;
	}

	@Override
	public boolean updateServiceInfo(ServiceInfo info) {
		int update = session.update("ServiceInfo.updateServiceInfo", info);
		return update == 1;
	}

	@Override
	public boolean deleteServiceInfo(List<Integer> ids) {
		if (ids == null || ids.size() == 0) {
			return false;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		// The ids are wrapped in a map under "serviceIds", while deleteMapInfo passes its list
		// directly.
		map.put("serviceIds", ids);
		int update = session.delete("ServiceInfo.deleteServiceInfo", map);
		return update > 0;
	}

	@Override
	public boolean deleteMapInfo(List<Integer> roorUrlIds) {
		if (roorUrlIds == null || roorUrlIds.size() == 0) {
			return false;
		}
		int update = session.delete("ServiceInfo.deleteMapInfo", roorUrlIds);
		return update > 0;
	}

	@Override
	public boolean deleteMapInfoByRootUrlIds(List<Integer> rootUrlIds) {
		if (rootUrlIds == null || rootUrlIds.size() == 0) {
			return false;
		}
		int update = session.delete("ServiceInfo.deleteMapInfoByRootUrlIds", rootUrlIds);
		return update > 0;
	}

	@Override
	public ServiceInfo selectServiceInfoById(Integer id) {
		// A missing service returns null, and no child queries run. Otherwise two more queries
		// fill in the map infos and scenes, so each service costs three queries.
		ServiceInfo info = session.selectOne("ServiceInfo.selectServiceInfoById", id);
		if (info != null) {
			List<MapInfo> mapInfos = session.selectList("ServiceInfo.selectMapInfosByServiceId", id);
			info.setMapInfos(mapInfos);
			List<ServiceSceneInfo> scenes = session.selectList("ServiceInfo.selectServiceScenesByServiceId", id);
			info.scenes = scenes;
		}
		return info;
	}

	@Override
	public Boolean isBatch(Integer id) {
		return session.selectOne("ServiceInfo.isBatch", id);
	}

	@Override
	public Boolean isRegistered(String linkPage) {
		Integer count = session.selectOne("ServiceInfo.isRegistered", linkPage);
		// A null or zero count means not registered.
		return count != null && count > 0;
	}

	@Override
	public Boolean isEnable(Integer id) {
		return session.selectOne("ServiceInfo.isEnable", id);
	}

	@Override
	public List<ServiceInfo> selectServiceInfoByRootUrlId(Integer rootUrlId) {
		return session.selectList("ServiceInfo.selectServiceInfoByRootUrlId", rootUrlId);
	}

	@Override
	public Page<ServiceInfo> selectServiceInfos(ServiceSearchParameter param) {
		// Keywords are prepared before the list query and stay prepared for the count query
		// further down.
		DaoTool.buildKeyword(param.keywords);
		List<ServiceInfo> list = session.selectList("ServiceInfo.selectServiceInfos", param);
		if (list != null) {
			// Each service on the page triggers two child queries. A page of 10 services therefore
			// costs 1 list query, 20 child queries and 1 count query, 22 in total.
			for (ServiceInfo info : list) {
				List<MapInfo> mapInfos = session.selectList("ServiceInfo.selectMapInfosByServiceId", info.getId());
				info.setMapInfos(mapInfos);
				List<ServiceSceneInfo> scenes = session.selectList("ServiceInfo.selectServiceScenesByServiceId", info.getId());
				info.scenes = scenes;
			}
		}
		Page<ServiceInfo> page = new Page<ServiceInfo>();
		page.content = list;
		page.currentPage = param.currentPage;
		page.pageSize = param.pageSize;
		// The count query reuses the same prepared param, and restoreKeyword runs only after it.
		Integer total = session.selectOne("ServiceInfo.selectServiceCount", param);
		page.total = total;
		page.calculateTotalPage();
		DaoTool.restoreKeyword(param.keywords);
		return page;
	}

	@Override
	public Boolean isOffline(Integer id) {
		return (Boolean) session.selectOne("ServiceInfo.isOffline", id);
	}

	@Override
	public List<ServiceInfo> selectServiceInfosByIsBatch(Boolean isBatch) {
		return session.selectList("ServiceInfo.selectServiceInfosByIsBatch", isBatch);
	}

	@Override
	public CheckStatus selectCheckStatus(Integer id) {
		return session.selectOne("ServiceInfo.selectCheckStatus", id);
	}

	@Override
	public String selectUserName(Integer serviceId) {
		return session.selectOne("ServiceInfo.selectUserNameById", serviceId);
	}

	@Override
	public boolean deleteServiceInfosByRootUrlIds(List<Integer> ids) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("rootUrlIds", ids);
		int update = session.delete("ServiceInfo.deleteServiceInfosByRootUrlIds", map);
		return update > 0;
	}

	/**
	 * Both address rewrites run in one transaction. The method returns true whatever the row
	 * counts are, so true is returned even when no address matched.
	 */
	@Transactional
	@Override
	public boolean updateServicesAddress(String oldIP, String newIP) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("oldAddress", oldIP);
		map.put("newAddress", newIP);
		// Map infos are rewritten first, then services. Both statements read "oldAddress" and
		// "newAddress" from the same map.
		session.update("ServiceInfo.updateMapInfosAddress", map);
		session.update("ServiceInfo.updateServicesAddress", map);
		return true;
	}

	@Transactional
	@Override
	public boolean updateServicesCreateTimeAndUpdateTime(List<Integer> serviceIds, Long createTime, Long updateTime) {
		// A null or empty id list returns false, and no update runs.
		if (serviceIds == null || serviceIds.size() == 0) {
			return false;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("serviceIds", serviceIds);
		map.put("createTime", createTime);
		map.put("updateTime", updateTime);
		int update = session.update("ServiceInfo.updateServicesCreateTimeAndUpdateTime", map);
		return update > 0;
	}

	@Override
	public Boolean isRegistered(String linkPage, String userName) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Only null values are left out of the map; empty strings are still passed as filters.
		if (linkPage != null) {
			map.put("linkPage", linkPage);
		}
		if (userName != null) {
			map.put("userName", userName);
		}
		Integer count = session.selectOne("ServiceInfo.isRegisteredByUser", map);
		return count != null && count > 0;
	}

	@Override
	public MapInfo selectMapInfo(Integer serviceId, String mapName) {
		// A null service id or a blank name returns null without querying.
		if (serviceId == null || StringUtils.isBlank(mapName)) {
			return null;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("serviceId", serviceId);
		map.put("mapName", mapName);
		return session.selectOne("ServiceInfo.selectMapInfo", map);
	}

	@Override
	public ServiceSceneInfo selectServiceSceneInfo(Integer serviceId, String sceneName) {
		if (serviceId == null || StringUtils.isBlank(sceneName)) {
			return null;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("serviceId", serviceId);
		map.put("sceneName", sceneName);
		return session.selectOne("ServiceInfo.selectServiceSceneInfo", map);
	}

    @Override
	public Map<Integer, String> selectAllProxiedServices() {
		// Each row map is read by its "id" and "proxiedUrl" keys and cast. If two rows share an
		// id, the later row replaces the earlier one in the result.
		List<Map<String, Object>> list = session.selectList("ServiceInfo.selectAllProxiedServices");
		Map<Integer, String> result = new HashMap<>();
		for (Map<String, Object> map : list) {
			Integer id = (Integer) map.get("id");
			String proxiedUrl = (String) map.get("proxiedUrl");
			result.put(id, proxiedUrl);
		}
		return result;
	}

	@Override
	public boolean isProxiedUrlAvailable(String proxiedUrl) {
		Integer count = session.selectOne("ServiceInfo.selectExistProxiedServices", proxiedUrl);
		// A URL is available when no stored service uses it: a null or zero count gives true, and
		// any positive count gives false.
		return count == null || count <= 0;
	}

	@Override
	public boolean updateServiceProxiedUrl(Integer serviceId, String proxiedUrl) {
		Map<String, Object> map = new HashMap<>();
		map.put("proxiedUrl", proxiedUrl);
		map.put("serviceId", serviceId);
		// True only when exactly one service row received the new proxied URL.
		int update = session.update("ServiceInfo.updateProxiedUrl", map);
		return update == 1;
	}

	@Override
	public boolean selectServicesIsExist(List<Integer> ids) {
		if (ids == null || ids.size() == 0) {
			return false;
		}
		// Every id exists only when the count equals the list length; for example, 3 ids with a
		// count of 2 return false.
		int count = session.selectOne("ServiceInfo.selectServicesCount", ids);
		return count == ids.size();
	}

}
