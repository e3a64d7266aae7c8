/*
 * Reads and writes data item records through MyBatis statements in the DataItem namespace; write
 * methods turn an update count into a boolean. The two paging searches each run a list query and a
 * count query with the same parameter and fill a Page from them. The keyword search also prepares
 * the parameter's keywords with DaoTool around both queries. Ownership and existence checks
 * compare a matched-row count against the number of ids asked about.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemSearchParameter;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.dao.DataItemDao;
import com.torrerio.iportal.web.utils.DaoTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("dataItemDao")
public class DataItemDaoImpl implements DataItemDao {

    @Autowired
    public SqlSession session;

    @Override
    public Page<DataItem> selectDataItems(DataItemSearchParameter parameter) {
        Page<DataItem> result = null;
        List<DataItem> dataItems = session.selectList("DataItem.selectDataItems", parameter);
        Integer count = session.selectOne("DataItem.selectDataItemCount", parameter);
        result = new Page<>();
        result.content = dataItems;
        result.currentPage = parameter.currentPage;
        result.pageSize = parameter.pageSize;
        result.total = count;
        result.calculateTotalPage();
        return result;
    }

    @Override
    public boolean insertDataItem(DataItem dataItem) {
        // An item without a storage id is refused without touching the database; blank covers
        // null, empty and whitespace-only strings.
        if (dataItem == null || StringUtils.isBlank(dataItem.storageId))
            return false;
        int result = session.insert("DataItem.insertDataItem", dataItem);
        return result > 0;
    }

    @Override
    public boolean deleteDataItem(List<Integer> dataIds) {
        // An empty id list returns false without running the delete; otherwise any deleted row
        // counts as success, so deleting 2 of 3 ids still returns true.
        if (dataIds == null || dataIds.size() == 0)
            return false;
        Map<String, List<Integer>> mapKey = new HashMap<>();
        mapKey.put("ids", dataIds);
        int result = session.delete("DataItem.deleteDataItems", mapKey);
        return result > 0;
    }

    @Override
    public String getDataItemIdByStorageId(String storageId) {
        return session.selectOne("DataItem.getDataItemIdByStorageId", storageId);
    }

    @Override
    public String getStorageIdByDataItemId(String dataItemId) {
        return session.selectOne("DataItem.getStorageIdByDataItemId", dataItemId);
    }

    @Override
    public boolean updateDataSize(Integer id, long size) {
        Map<String, Object> mapKey = new HashMap<>();
        mapKey.put("id", id);
        mapKey.put("size", size);
        int result = session.update("DataItem.updateDataSize", mapKey);
        return result > 0;

    }

    @Override
    public boolean updateServiceStatus(Integer id, DataItem.ServiceStatus status) {
        Map<String, Object> mapKey = new HashMap<>();
        mapKey.put("id", id);
        mapKey.put("serviceStatus", status);
        int result = session.update("DataItem.updateServiceStatus", mapKey);
        return result > 0;
    }

	@Override
	public boolean updateDataItem(DataItem item) {
		int result = session.insert("DataItem.updateDataItem", item);
        return result > 0;
	}

	@Override
	public long getUserCurrentCapacity(String userName) {
		// A null result is reported as 0 used capacity; a non-null result must be a Long for the
		// cast to succeed.
		Object capacity = session.selectOne("DataItem.getUserCurrentCapacity", userName);
		if(capacity != null){
			return (Long)capacity;
		}
		else 
			return 0;
	}

	@Override
	public boolean isAuthorByDataItemId(User user, List<Integer> dataItemIds) {
		if (user == null || dataItemIds == null || dataItemIds.size() == 0)
            return false;
        Map<String, Object> mapKey = new HashMap<>();
        mapKey.put("dataIds", dataItemIds);
        mapKey.put("userName", user.name);
        int result = session.selectOne("DataItem.isAuthorByDataItemId", mapKey);
		
		// True only when every id matched: for 3 ids of which the user created 2, the count is 2
		// and the check fails.
		return result == dataItemIds.size();
	}
	
	@Override
	public String selectCreatorByDataItemId(Integer dataItemId) {
		// A null id returns null without querying.
		if (null != dataItemId) {
			return session.selectOne("DataItem.selectCreatorByDataItemId", dataItemId);
		}
		return null;
	}

	@Override
	public Page<DataItem> selectDataItem(DataItemSearchParameter parameter) {
		Page<DataItem> result = null;
		// Keywords are prepared before both queries and restored after them, so the list and the
		// count see the same keywords; if either query throws, restoreKeyword is not reached.
		DaoTool.buildKeyword(parameter.keywords);
		List<DataItem> dataItems = session.selectList("DataItem.selectDataItem", parameter);
		Integer count = session.selectOne("DataItem.selectDataItemCounts", parameter);
		result = new Page<>();
		result.content = dataItems;
		result.currentPage = parameter.currentPage;
		result.pageSize = parameter.pageSize;
		result.total = count;
		result.calculateTotalPage();
		DaoTool.restoreKeyword(parameter.keywords);
		return result;
	}


	@Override
	public DataItem getDataItemByDataID(Integer id) {
		return session.selectOne("DataItem.getDataItemByDataId", id);
	}
	
	@Override
	public boolean verifyDataIsExist(Integer[] dataIds) {
		Map<String,Object> mapKey = new HashMap<String,Object>();
		mapKey.put("ids", dataIds);
		int count = session.selectOne("DataItem.getDatacountByDataIds", mapKey);
		// True only when the count query matched as many rows as ids were given, e.g. 4 ids with 3
		// found gives false.
		return count == dataIds.length;
	}

	@Override
	public boolean updateCoordType(Integer id, DataItem.DataCoordType coordType) {
		Map<String, Object> mapKey = new HashMap<>();
        mapKey.put("id", id);
        mapKey.put("coordType", coordType);
        int result = session.update("DataItem.updateCoordType", mapKey);
        return result > 0;
	}

	@Override
	public boolean updateStatus(Integer id, StoredItemInfo.Status status) {
		Map<String, Object> mapKey = new HashMap<>();
        mapKey.put("id", id);
        mapKey.put("status", status);
        int result = session.update("DataItem.updateStatus", mapKey);
        return result > 0;
	}


}
