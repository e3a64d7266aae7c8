/*
 * Maps service root URL records to MyBatis statements in the ServiceRootUrl namespace through one
 * injected SqlSession, which every method shares and none opens or closes. Writes turn the
 * affected-row count into their result: the insert throws unless exactly one row changed, the
 * delete needs one row per id, the status update needs at least one row, and the single-record
 * updates need exactly one.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.ServiceRootUrl;
import com.torrerio.iportal.web.commontypes.ServiceRootUrlStatus;
import com.torrerio.iportal.web.dao.ServiceRootUrlDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.jdbc.RuntimeSqlException;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("serviceRootUrlDao")
public class ServiceRootUrlDaoImpl implements ServiceRootUrlDao {

	@Autowired
	public SqlSession session;

	@Override
	public Integer insertServiceRootUrl(ServiceRootUrl serviceRootUrl) {
		// The row count only decides whether to throw; the id returned below is read back from the
		// argument after the insert, so it is set only if the mapped statement writes the
		// generated key into that object.
		Integer result = session.insert("ServiceRootUrl.insertServiceRootUrl", serviceRootUrl);
		if (result != 1) {
			throw new RuntimeSqlException("insert serviceRootUrl error");
		}
		return serviceRootUrl.getId();
	}

	@Override
	public ServiceRootUrl selectServiceRootUrlById(Integer id) {
		return session.selectOne("ServiceRootUrl.selectServiceRootUrlById", id);
	}

	@Override
	public ServiceRootUrl selectServiceRootUrlByUrl(String url) {
		return session.selectOne("ServiceRootUrl.selectServiceRootUrlByUrl", url);
	}

	@Override
	public ServiceRootUrl selectServiceRootUrlByServiceId(Integer id) {
		return session.selectOne("ServiceRootUrl.selectServiceRootUrlByServiceId", id);
	}

	@Override
	public List<ServiceRootUrl> selectServiceRootUrlByStatus(ServiceRootUrlStatus status) {
		Map params = new HashMap();
		params.put("status", status);
		return session.selectList("ServiceRootUrl.selectServiceRootUrlByStatus", params);
	}

	@Override
	public boolean deleteServiceRootUrl(List<Integer> ids) {
		// True only when the deleted row count equals the list size: ids [3, 5, 9] need 3 deleted
		// rows, so an id with no row makes the result false even though the other rows are gone.
		return session.delete("ServiceRootUrl.deleteServiceRootUrl", ids) == ids.size();
	}

	@Override
	public boolean updateServiceRootUrlStatus(List<Integer> ids, ServiceRootUrlStatus status) {
		Map params = new HashMap();
		params.put("ids", ids);
		params.put("status", status);
		// Unlike the delete above, one matched id among many is enough for true.
		return session.update("ServiceRootUrl.updateServiceRootUrlStatus", params) > 0;
	}

	@Override
	public boolean updateRootUrlById(Integer id, String newRootUrl) {
		Map params = new HashMap();
		params.put("id", id);
		params.put("newRootUrl", newRootUrl);
		// Exactly one row must change, so an unknown id gives false.
		return session.update("ServiceRootUrl.updateRootUrlById", params) == 1;
	}

	@Override
	public Integer selectServiceRootUrlCount() {
		return session.selectOne("ServiceRootUrl.selectServiceRootUrlCount");
	}

	@Override
	public boolean updateServiceRootUrlOffline(Integer id, boolean offline) {
		Map params = new HashMap();
		// The statement reads the keys offline and serviceRootId, not the Java parameter name id.
		params.put("offline", offline);
		params.put("serviceRootId", id);
		return session.update("ServiceRootUrl.updateServiceRootUrlOffline", params) == 1;
	}
}
