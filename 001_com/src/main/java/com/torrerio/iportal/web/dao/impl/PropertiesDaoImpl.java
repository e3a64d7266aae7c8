/*
 * Stores named string properties through "Properties" statements, passing the name and value in a
 * map under "propertyname" and "propertyvalue". Each write reports success only when exactly one
 * row was affected, so a name with no row, or a name matching several rows, yields false.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.dao.PropertiesDao;

import java.util.HashMap;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository(value = "propertiesDao")
public class PropertiesDaoImpl implements PropertiesDao {

	@Autowired
	public SqlSession session;

	@Override
	public String selectProperty(String name) {
		// MyBatis selectOne returns null when no row matches and throws when more than one row
		// does.
		return session.selectOne("Properties.selectCurrentDBVersion", name);
	}

	@Override
	public boolean insertProperty(String name, String value) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("propertyname", name);
		map.put("propertyvalue", value);
		int insert = session.insert("Properties.insertProperty", map);
		return insert == 1;
	}

	@Override
	public boolean updateProperty(String name, String value) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("propertyname", name);
		map.put("propertyvalue", value);
		int update = session.update("Properties.updateProperty", map);
		return update == 1;
	}

	@Override
	public boolean deleteProperty(String name) {
		int update = session.delete("Properties.deleteProperty", name);
		return update == 1;
	}

}
