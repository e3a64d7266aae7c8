/*
 * Manages records of services published from data items, via MyBatis statements in the
 * DataItemService namespace. Methods keyed by a service id return false or null for a blank id
 * instead of querying. Write methods report success when at least one row changed.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataServiceInfo;
import com.torrerio.iportal.web.dao.DataItemServiceDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("dataItemServiceDao")
public class DataItemServiceDaoImpl implements DataItemServiceDao {

    @Autowired
    public SqlSession session;

    @Override
    public List<DataServiceInfo> getDataServiceInfosByDataId(Integer dataItemId) {
        // A null data item id yields null, not an empty list, so callers must check for it.
        if (null == dataItemId)
            return null;
        return session.selectList("DataItemService.getDataServiceInfos", dataItemId);
    }

    @Override
    public boolean addService(DataServiceInfo info) {
        if (info == null)
            return false;
        int result = session.insert("DataItemService.insertDataService", info);
        return result > 0;
    }

    @Override
    public boolean updateServiceStatusByServiceID(String serviceID, DataItem.ServiceStatus serviceStatus) {
        if (StringUtils.isBlank(serviceID))
            return false;
        Map<String, String> map = new HashMap<>();
        map.put("serviceID", serviceID);
        // The status goes into the parameter map as its string form because the map holds only
        // strings.
        map.put("serviceStatus", serviceStatus.toString());
        int result = session.update("DataItemService.updateDataItemServiceStatus", map);
        return result > 0;
    }

    @Override
    public List<String> getServiceIDsBydataId(Integer dataItemId) {
        if (null == dataItemId)
            return null;
        return session.selectList("DataItemService.getServiceIDsBydataId", dataItemId);
    }

    @Override
    public boolean deleteServiceByServiceID(String serviceID) {
        if (StringUtils.isBlank(serviceID))
            return false;
        int result = session.delete("DataItemService.deleteDataItemService", serviceID);
        return result > 0;
    }

    @Override
    public List<String> getDataItemServiceIDs() {
        return session.selectList("DataItemService.getDataItemServiceIDs");
    }

    @Override
    public DataServiceInfo getDataServiceInfoByServiceId(String serviceid) {
        if (StringUtils.isBlank(serviceid))
            return null;
        List<DataServiceInfo> serviceInfos = session.selectList("DataItemService.getDataItemServiceByServiceId", serviceid);
        // Only a single match is returned; no row, or several rows for the same service id, both
        // give null.
        if (serviceInfos.size() == 1)
            return serviceInfos.get(0);
        return null;
    }

    @Override
    public boolean updateAccessCount(String serviceID, long accessCount) {
        // A blank service id is refused before the map is built; the count is boxed as a Long in
        // the parameter map.
        if (StringUtils.isBlank(serviceID))
            return false;
        Map<String, Object> map = new HashMap<>();
        map.put("serviceID", serviceID);
        map.put("accessCount", accessCount);
        int result = session.update("DataItemService.updateAccessCount", map);
        return result > 0;

    }
}
