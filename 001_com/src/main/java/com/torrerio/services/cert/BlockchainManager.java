/*
 * Keeps in-memory maps of user and admin certificates, keyed by name and loaded from a
 * BCSecurityInfoDAO. Each add, alter and remove goes through the DAO and then reloads both maps
 * while holding the write lock; getters take the read lock. The storage is built through a factory
 * with a fixed SQLite database path and handed to the DAO by reloadStorage. The DAO and setting
 * must be set, and reloadSecurityInfoFromDAO run, before any getter, because the maps are null
 * until the first load. A static holder shares one manager through setInstance and getInstance.
 */
package com.torrerio.services.cert;

import com.sun.mail.iap.ConnectionException;
import com.torrerio.server.config.Named;
import com.torrerio.server.config.SQLiteSecurityInfoStorageSetting;
import com.torrerio.server.config.SecurityInfoStorageSetting;
import com.torrerio.server.config.SecuritySetting;
import com.torrerio.services.cert.dao.BCSecurityInfoDAO;
import com.torrerio.services.cert.storages.BCDefaultStorageFactory;
import com.torrerio.services.cert.storages.BCStorage;
import com.torrerio.services.cert.storages.BCStorageFactory;
import com.torrerio.services.security.storages.StorageSettingValidException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.ini4j.Ini;
import org.slf4j.cal10n.LocLogger;

public class BlockchainManager {

	private static final ResourceManager resourceManager = new ResourceManager("resource.securityManageResources");

	private static final LocLogger logger = LogUtil.getLocLogger(BlockchainManager.class, resourceManager);

	/**
	 * The read/write lock guards userCertMap and adminCertMap; readers share access, while writers
	 * exclude everyone.
	 */
	private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
	private Lock readLock = rwLock.readLock();
	private Lock writeLock = rwLock.writeLock();

	/**
	 * Null until the first reloadSecurityInfoFromDAO, then replaced wholesale on each reload
	 * rather than updated in place.
	 */
	private Map<String, BCUserCert> userCertMap; // BCUserCert

	private Map<String, BCAdminCert> adminCertMap; // BCAdminCert
	private BCSecurityInfoDAO securityInfoDAO;

	private SecuritySetting setting;
	private BCStorage storage;
	private boolean reloading;

	/**
	 * Default factory; createStorage(SecurityInfoStorageSetting) delegates to it.
	 */
	private BCStorageFactory storageFactory = new BCDefaultStorageFactory();

	/**
	 * Volatile, so a manager published through setInstance is visible to other threads. Nothing
	 * creates one lazily; getInstance returns null until a manager is set.
	 */
	private static volatile BlockchainManager instance;

	/**
	 * 是否将信息缓存到内存中
	 */
	private boolean cacheInfoToMemory = true;
	private boolean disableRememberMe;

	private Ini ini;

	public BlockchainManager() {

	}

	/**
	 * Copies the cacheInfoToMemory and disableRememberMe flags from the setting; a null setting
	 * throws NullPointerException.
	 */
	public BlockchainManager(SecuritySetting setting) {
		this();
		this.setting = setting;
		this.cacheInfoToMemory = setting.cacheInfoToMemory;
		this.disableRememberMe = setting.disableRememberMe;
	}

	public void dispose() {
		if (securityInfoDAO != null) {
			securityInfoDAO.dispose();
		}
	}


	public static void setInstance(BlockchainManager manager) {
		instance = manager;
	}

	public static BlockchainManager getInstance() {
		return instance;
	}

	public SecuritySetting getSetting() {
		return setting;
	}

	public void setSetting(SecuritySetting setting) {
		this.setting = setting;
	}

	/**
	 * 设置securityInfoDAO
	 *
	 * @param value BCSecurityInfoDAO
	 */
	public void setBCSecurityInfoDAO(BCSecurityInfoDAO value) {
		securityInfoDAO = value;

	}

	/**
	 * 重新加载安全存储
	 *
	 * @throws ConnectionException
	 */
	public void reloadStorage() throws ConnectionException {
		// The new storage is created before the old one is disposed, so the old one stays in use
		// if creation fails.
		BCStorage newStorage = createStorage();
		if (newStorage == null) {
			throw new IllegalStateException("failed to create blockchain storage");
		}
		if (storage != null) {
			storage.dispose();
		}
		storage = newStorage;

		// The DAO must already be set; otherwise this throws NullPointerException after the old
		// storage has been disposed.
		securityInfoDAO.setStorage(storage);
	}

	private BCStorage createStorage() {
		try {
			// A fresh setting takes only type and permissionFileURI from the configured
			// storageSetting. That setting must be a SQLiteSecurityInfoStorageSetting; a
			// ClassCastException goes to the catch below.
			SQLiteSecurityInfoStorageSetting sqliteSetting = new SQLiteSecurityInfoStorageSetting();
			sqliteSetting.type = setting.storageSetting.type;
			sqliteSetting.permissionFileURI = ((SQLiteSecurityInfoStorageSetting) setting.storageSetting).permissionFileURI;
			// A fixed relative JDBC path, resolved against the process working directory.
			sqliteSetting.securityFileURI = "jdbc:sqlite:./WEB-INF/iserver-blockchain.db";
			return createStorage(sqliteSetting);
		} catch (Exception e) {
			logger.error("failed to create blockchain storage", e);
		}
		// Any failure in building the storage is logged and leaves null for the caller to handle.
		return null;
	}

	private BCStorage createStorage(SecurityInfoStorageSetting setting) throws
			com.torrerio.services.security.storages.ConnectionException, StorageSettingValidException {
		return storageFactory.newInstance(setting);
	}

	/**
	 * 从dao中重新加载安全信息
	 */
	public void reloadSecurityInfoFromDAO() {
		// The user map loads before the admin map. Each call replaces both maps with fresh ones
		// built from the DAO.
		loadUserCerts();
		loadAdminCerts();
	}

	private void loadUserCerts() {
		// Records are keyed by name through toMapByName, so the DAO's records determine the map
		// contents.
		userCertMap = toMapByName(securityInfoDAO.getBCUserCerts(0, 0).records);

	}

	private void loadAdminCerts() {
		adminCertMap = toMapByName(securityInfoDAO.getBCAdminCerts(0, 0).records);
	}

	/**
	 * A later item with the same name replaces the earlier one, so [a named "x", b named "x"]
	 * gives {"x": b}. An empty collection gives an empty map.
	 */
	public static <T extends Named> Map<String, T> toMapByName(Collection<T> named) {
		Map<String, T> map = new HashMap<>();
		for (T item : named) {
			map.put(item.name, item);
		}
		return map;
	}


	/**
	 * 删除一个用户证书资源
	 *
	 * @param name 证书名
	 */
	public void removeBCUserCert(String name) {
		try {
			writeLock.lock();
			// The write-lock holder may also acquire the read lock of a ReentrantReadWriteLock, so
			// this nested getter does not block. The copy it returns serves only as an existence
			// check.
			BCUserCert cert = getBCUserCert(name);
			if (cert == null) {
				throw new IllegalArgumentException("userCert " + name + " not exists");
			}
			securityInfoDAO.removeBCUserCerts(new String[]{name});

			// The reload runs under the write lock, so readers never see maps that miss this
			// removal.
			reloadSecurityInfoFromDAO();
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * 删除一个管理者证书资源
	 *
	 * @param name 证书名
	 */
	public void removeBCAdminCert(String name) {
		try {
			writeLock.lock();

			BCAdminCert bcAdminCert = getBCAdminCert(name);
			if (bcAdminCert == null) {
				throw new IllegalArgumentException("userCert " + name + " not exists");
			}
			securityInfoDAO.removeBCAdminCerts(new String[]{name});

			reloadSecurityInfoFromDAO();
		} finally {
			writeLock.unlock();
		}
	}


	/**
	 * 修改一个用户证书资源
	 *
	 * @param name      证书名
	 * @param bcUserCert 用户证书对象
	 */
	public void alterBCUserCert(String name, BCUserCert bcUserCert) {
		// Validation happens before locking; a null cert throws IllegalArgumentException without
		// taking the lock.
		checkBCUserCert(bcUserCert);
		try {
			writeLock.lock();
			BCUserCert oldBcUserCert = getBCUserCert(name);
			if (oldBcUserCert == null) {
				throw new IllegalArgumentException("cert not found");
			}
			// The new cert is stored under the existing name, after the check above confirms that
			// name exists.
			securityInfoDAO.alterBCUserCert(name, bcUserCert);
			reloadSecurityInfoFromDAO();
		} finally {
			writeLock.unlock();
		}
	}


	/**
	 * 修改一个管理者证书资源
	 *
	 * @param name       证书名
	 * @param bcAdminCert 管理者证书对象
	 */
	public void alterBCAdminCert(String name, BCAdminCert bcAdminCert) {
		// Same flow as alterBCUserCert, applied to the admin map and the DAO's admin methods.
		checkBCAdminCert(bcAdminCert);

		try {
			writeLock.lock();
			BCAdminCert oldBcAdminCert = getBCAdminCert(name);
			if (oldBcAdminCert == null) {
				throw new IllegalArgumentException("cert not found");
			}
			securityInfoDAO.alterBCAdminCert(name, bcAdminCert);
			reloadSecurityInfoFromDAO();
		} finally {
			writeLock.unlock();
		}
	}


	/**
	 * 查看所有用户证书
	 *
	 * @return List<BCUserCert>
	 */
	public List<BCUserCert> getAllBCUserCert() {
		try {
			readLock.lock();
			// The list holds the cached instances themselves, not copies as getBCUserCert returns.
			List<BCUserCert> rst = new ArrayList<>(userCertMap.values());
			// Leaves out the entry stored under the LDAP_AUTHORIZED key. If there is no such
			// entry, get returns null and nothing is removed unless the list holds a null.
			rst.remove(userCertMap.get(BCSecurityConstants.GROUP_LDAP_AUTHORIZED));
			return rst;
		} finally {
			readLock.unlock();
		}
	}


	public List<BCAdminCert> getAllBCAdminCert() {
		try {
			readLock.lock();
			return new ArrayList<>(adminCertMap.values());
		} finally {
			readLock.unlock();
		}
	}


	public BCUserCert getBCUserCert(String bcUserCertName) {
		// A null name is rejected before locking, even though a HashMap would accept a null key.
		checkNotNull(bcUserCertName, "bcUserCertName");
		try {
			readLock.lock();
			BCUserCert userCert = userCertMap.get(bcUserCertName);
			// Returns a copy, so callers editing the result do not change the cached record.
			return userCert == null ? null : userCert.copy();
		} finally {
			readLock.unlock();
		}
	}

	public BCAdminCert getBCAdminCert(String bCAdminCert) {
		checkNotNull(bCAdminCert, "bcAdminCertName");
		try {
			readLock.lock();
			BCAdminCert adminCert = adminCertMap.get(bCAdminCert);
			return adminCert == null ? null : adminCert.copy();
		} finally {
			readLock.unlock();
		}
	}

	private void checkBCUserCert(BCUserCert user) {
		checkNotNull(user, "bcUserCert");
	}

	private void checkBCAdminCert(BCAdminCert bcAdminCert) {
		checkNotNull(bcAdminCert, "bcAdminCert");
	}

	/**
	 * 添加一个用户证书
	 */
	public void addBCUserCert(BCUserCert bcUserCert) {
		checkBCUserCert(bcUserCert);
		try {
			writeLock.lock();
			// Duplicates are detected by name. A null name makes getBCUserCert throw
			// IllegalArgumentException before the DAO is called.
			BCUserCert cert = getBCUserCert(bcUserCert.name);
			if (cert != null) {
				throw new IllegalArgumentException("用户证书" + bcUserCert.name + "已存在");
			}
			securityInfoDAO.addBCUserCert(bcUserCert);
			reloadSecurityInfoFromDAO();
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * 添加一个管理证书
	 */
	public void addBCAdminCert(BCAdminCert bcAdminCert) {
		// Same flow as addBCUserCert, applied to admin certificates.
		checkBCAdminCert(bcAdminCert);
		try {
			writeLock.lock();
			BCAdminCert cert = getBCAdminCert(bcAdminCert.name);
			if (cert != null) {

				throw new IllegalArgumentException("管理证书" + bcAdminCert.name + "已存在");
			}
			securityInfoDAO.addBCAdminCert(bcAdminCert);
			reloadSecurityInfoFromDAO();
		} finally {
			writeLock.unlock();
		}
	}
	
	/**
	 * Throws IllegalArgumentException with a fixed message for any null target.
	 */
	private static void checkNotNull(Object target, String name) {
		if (target == null) {
			throw new IllegalArgumentException("name can not null");
		}
	}

	/**
	 * With forceReload true, the storage is rebuilt and given to the DAO before both maps reload;
	 * with false, only the maps reload.
	 */
	public void reload(boolean forceReload) throws ConnectionException {
		if (forceReload) {
			reloadStorage();
		}
		reloadSecurityInfoFromDAO();
	}

}
