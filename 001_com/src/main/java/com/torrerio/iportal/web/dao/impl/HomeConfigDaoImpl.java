/*
 * Persists home page configurations through MyBatis statements in the HomeConfig namespace.
 * Insert, update and delete succeed only when exactly one row changes, while updateActive accepts
 * any changed row.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.IportalHomeConfig;
import com.torrerio.iportal.web.dao.HomeConfigDao;

import java.util.HashMap;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("homeConfigDao")
public class HomeConfigDaoImpl implements HomeConfigDao {

    @Autowired
    public SqlSession session;

    @Override
    public boolean insertHomeConfig(IportalHomeConfig config) {
        // A configuration needs a user name to be stored. Before the insert it is marked inactive
        // and stamped with the current time in milliseconds, replacing whatever the caller set.
        int result=0;
        if (config!=null&&config.getUserName()!=null){
            config.setActive(false);
            config.setCreateTime(System.currentTimeMillis());
            result=session.insert("HomeConfig.insertHomeConfig",config);
        }
        return result==1;
    }

    @Override
    public boolean updateHomeConfig(IportalHomeConfig config) {
        int result=session.update("HomeConfig.updateHomeConfig",config);
        return result==1;
    }

    @Override
    public boolean deleteConfig(Integer id) {
        int result=session.delete("HomeConfig.deleteHomeConfig",id);
       return result==1;
    }

    @Override
    public IportalHomeConfig selectConfigById(Integer id) {
        return session.selectOne("HomeConfig.selectHomeConfig",id);
    }

	@Override
	public boolean updateActive(Integer id, Boolean active) {
		// The id and the new flag go in one map; more than one matched row still counts as
		// success.
		Map<String, Object> mapKey = new HashMap<>();
        mapKey.put("id", id);
        mapKey.put("active", active);
        int result = session.update("HomeConfig.updateActive", mapKey);
        return result > 0;
	}
}
