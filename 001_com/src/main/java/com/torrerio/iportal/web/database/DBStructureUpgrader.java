/*
 * Brings the portal database schema and seed data up to the latest DBVersion when the stored state
 * is behind. upgrade first asks needsUpgrade, which treats any of these as a reason to run: a
 * missing properties or dataItemServices table, a missing dbVersion property, or a version that is
 * unknown or older. It then walks the table definitions from DBStructureConstructor, adding absent
 * columns to existing tables and creating tables that are absent. After that it seeds the GUEST
 * user, fills empty nicknames, records the latest version and registers data services. The schema
 * steps come first, so the tables the later steps use already exist.
 */
package com.torrerio.iportal.web.database;

import com.torrerio.iportal.web.commontypes.DBColumnInfo;
import com.torrerio.iportal.web.commontypes.DBVersion;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemSearchParameter;
import com.torrerio.iportal.web.commontypes.DataServiceInfo;
import com.torrerio.iportal.web.commontypes.DataServiceParameter;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.dao.DBStructureDao;
import com.torrerio.iportal.web.dao.DataItemDao;
import com.torrerio.iportal.web.dao.DataItemServiceDao;
import com.torrerio.iportal.web.dao.IportalUserDao;
import com.torrerio.iportal.web.dao.PropertiesDao;
import com.torrerio.iportal.web.utils.datapublishment.MonitorNodesInfoUtils;
import com.torrerio.services.components.commontypes.Page;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("dbStructureUpgrader")
public class DBStructureUpgrader {
	
	@Autowired
	private DBStructureDao structureDao;
	@Autowired
	private PropertiesDao propertiesDao;
	@Autowired
	public IportalUserDao iportalUserDao;
	@Autowired
	private DataItemDao dataItemDao;
	@Autowired
	private DataItemServiceDao dataItemServiceDao;

	private DBStructureConstructor structureConstructor = DBStructureConstructor.getInstance();

	public void upgrade() {
		if (!needsUpgrade()) {
			return;
		}
		// Each entry maps a table name to its defined columns, keyed by column name.
		Map<String, Map<String, DBColumnInfo>> defineTables = structureConstructor.getCurrentTablesStructure();
		for (Entry<String, Map<String, DBColumnInfo>> defineTable : defineTables.entrySet()) {
			String tableName = defineTable.getKey();
			Map<String, DBColumnInfo> tableColumns = defineTable.getValue();
			// An empty map is read as an absent table. A table with any columns only gets its
			// missing columns added; nothing is dropped or altered.
			Map<String, DBColumnInfo> existsTable = structureDao.getTableStructure(tableName);
			if (existsTable.size() > 0) {
				addMissingColumns(tableName, tableColumns, existsTable);
			} else {
				// tableColumns is not passed here; only existing tables are patched column by
				// column.
				structureDao.createTable(tableName);
			}
		}
		ensureGuestUser();
		fillMissingNicknames();
		// The version is written after the schema, guest and nickname steps, so an exception in
		// any of them leaves the old version and the next upgrade call runs again. A failure in
		// createDataServices, which runs afterwards, does not trigger a rerun.
		updateDbVersion();
		createDataServices();
	}

	/**
	 * Copies each data item that has a serviceId into a RESTMAP service record on the local node.
	 * Create and update time are set to the same millisecond value.
	 */
	private void createDataServices() {
		DataItemSearchParameter param=new DataItemSearchParameter();
		param.currentPage = 1;
		// Page 1 with a page size of Integer.MAX_VALUE loads every data item in a single page.
		param.pageSize = Integer.MAX_VALUE;
		Page<DataItem> dataItems = dataItemDao.selectDataItems(param);
		if (dataItems.content == null || dataItems.content.isEmpty()) {
			return;
		}
		for (DataItem dataItem : dataItems.content) {
			// isEmpty skips items whose serviceId is null as well as empty ones.
			if (!StringUtils.isEmpty(dataItem.serviceId)) {
				DataServiceInfo service = new DataServiceInfo();
				service.dataID = dataItem.id;
				service.serviceID = dataItem.serviceId;
				service.serviceNode = MonitorNodesInfoUtils.LOCAL_NODE_ID;
				service.serviceStatus = dataItem.serviceStatus;
				service.serviceType = DataServiceParameter.DataServiceType.RESTMAP;
				service.createTime = new Date().getTime();
				service.updateTime = service.createTime;
				dataItemServiceDao.addService(service);
			}
		}
		
	}

	/**
	 * Columns are compared by name only. A defined column whose name already exists is left
	 * unchanged, even if its type differs.
	 */
	private void addMissingColumns(String tableName, Map<String, DBColumnInfo> defineTable,
			Map<String, DBColumnInfo> existsTable) {
		for (Entry<String, DBColumnInfo> defineColumn : defineTable.entrySet()) {
			String columnName = defineColumn.getKey();
			DBColumnInfo columnInfo = defineColumn.getValue();
			if (!existsTable.containsKey(columnName)) {
				structureDao.addColumn(tableName, columnInfo);
			}
		}
	}

	/**
	 * Returns true at the first reason it finds. For example, a stored name that matches no
	 * DBVersion constant makes EnumUtils return null, which never equals the latest version, so
	 * the upgrade runs.
	 */
	private boolean needsUpgrade() {
		if (structureDao.getTableStructure("properties").size() == 0) {
			return true;
		}
		if (structureDao.getTableStructure("dataItemServices").size() == 0) {
			return true;
		}
		boolean needUpgrade = false;
		String currentVersion = propertiesDao.selectProperty("dbVersion");
		DBVersion dbVersion = null;
		if (currentVersion == null) {
			needUpgrade = true;
		} else {
			dbVersion = EnumUtils.getEnum(DBVersion.class, currentVersion);
			if (DBVersion.getLatestVersion().equals(dbVersion)) {
				needUpgrade = false;
			} else {
				needUpgrade = true;
			}
		}
		return needUpgrade;
	}

	/**
	 * Inserts the property on the first run and updates it on later runs, both times with the
	 * latest version's toString.
	 */
	private void updateDbVersion() {
		String dbVersion = propertiesDao.selectProperty("dbVersion");
		DBVersion currentVersion = DBVersion.getLatestVersion();
		if (dbVersion == null) {
			propertiesDao.insertProperty("dbVersion", currentVersion.toString());
		} else {
			propertiesDao.updateProperty("dbVersion", currentVersion.toString());
		}

	}

	/**
	 * Adds a GUEST user with an empty role array only when none is stored, so repeated upgrades do
	 * not insert it twice.
	 */
	private void ensureGuestUser() {
		IportalUser guestUser = iportalUserDao.selectUserInfo("GUEST");
		if (guestUser == null) {
			guestUser = new IportalUser();
			guestUser.name = "GUEST";
			guestUser.roles = new String[0];
			guestUser.nickname = "GUEST";
			iportalUserDao.insertUser(guestUser);
		}
	}

	/**
	 * Any user whose nickname is null, empty or only whitespace gets the user name as nickname.
	 * For example, user "editor" with nickname " " ends up with nickname "editor".
	 */
	private void fillMissingNicknames() {
		List<String> allUserNames = iportalUserDao.selectAllUserNames();
		for (String userName : allUserNames) {
			IportalUser user = iportalUserDao.selectUserInfo(userName);
			if (StringUtils.isBlank(user.nickname)) {
				iportalUserDao.updateNickname(userName, userName);
			}
		}
	}

}
