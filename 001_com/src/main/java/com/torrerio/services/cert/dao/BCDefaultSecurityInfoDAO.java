package com.torrerio.services.cert.dao;

import com.torrerio.services.cert.BCAdminCert;
import com.torrerio.services.cert.BCUserCert;
import com.torrerio.services.cert.QueryResult;
import com.torrerio.services.cert.storages.BCStorage;
import com.torrerio.services.security.storages.AdvancedStorage;

/**
 * BCSecurityInfo DAO 默认实现
 */
public class BCDefaultSecurityInfoDAO implements BCSecurityInfoDAO {
	/**
	 * Null until setStorage is called; every delegating method except dispose and
	 * setFormPasswordSavedCount then throws NullPointerException.
	 */
	private BCStorage storage;

	/**
	 * 获取存储器实例
	 */
	@Override
	public BCStorage getStorage() {
		return storage;
	}

	/**
	 * 设置存储器实例
	 * @param storage 存储器实例
	 */
	@Override
	public void setStorage(BCStorage storage) {
		this.storage = storage;
	}

	/**
	 * 释放存储器持有的资源
	 */
	@Override
	public void dispose() {
		// Disposing before a storage is set is a no-op rather than an error.
		if(storage == null) {
			return;
		}
		storage.dispose();
	}

	/**
	 * 添加一条区块链用户证书
	 * @param toAdd 用户证书
	 */
	@Override
	public void addBCUserCert(BCUserCert toAdd) {
		storage.addBCUserCert(toAdd);
	}

	/**
	 * 添加一条区块链的管理员证书信息
	 * @param toAdd 管理员证书
	 */
	@Override
	public void addBCAdminCert(BCAdminCert toAdd) {
		storage.addBCAdminCert(toAdd);
	}

	/**
	 * 查询指定范围的用户证书
	 * @param startIndex 起始索引
	 * @param expectCount 期望返回的个数
	 * @return 用户证书列表
	 */
	@Override
	public QueryResult<BCUserCert> getBCUserCerts(int startIndex, int expectCount) {
		// Range semantics, bounds handling and totalCount are whatever the storage returns;
		// nothing is checked here.
		return storage.getBCUserCerts(startIndex, expectCount);
	}

	/**
	 * 查询指定范围的管理员证书
	 * @param startIndex 起始索引
	 * @param expectCount 期望返回个数
	 * @return 管理员证书列表
	 */
	@Override
	public QueryResult<BCAdminCert> getBCAdminCerts(int startIndex, int expectCount) {
		return storage.getBCAdminCerts(startIndex, expectCount);
	}

	/**
	 * 修改BCUserCert记录
	 * @param name 旧的名称
	 * @param bcBCUserCert 新的BCUserCert
	 */
	@Override
	public void alterBCUserCert(String name, BCUserCert bcBCUserCert) {
		// The name identifies the existing record; the new certificate may carry a different name.
		storage.alterBCUserCert(name, bcBCUserCert);
	}

	/**
	 * 修改BCAdminCert记录
	 * @param name 旧的名称
	 * @param bcBCAdminCert 新的BCAdminCert
	 */
	@Override
	public void alterBCAdminCert(String name, BCAdminCert bcBCAdminCert) {
		storage.alterBCAdminCert(name, bcBCAdminCert);
	}


	/**
	 * 设置密码历史保存条数
	 * @param formPasswordSavedCount 历史保存条数
	 */
	@Override
	public void setFormPasswordSavedCount(int formPasswordSavedCount) {
		// Only AdvancedStorage keeps password history, so for a plain BCStorage (or a null one,
		// since instanceof is false for null) the count is silently ignored.
		if (!isAdvancedStorage()) {
			return ;
		}
		((AdvancedStorage) storage).setFormPasswordSavedCount(formPasswordSavedCount);
	}

	/**
	 * 移除用户
	 * @param names 需要移除的资源名
	 */
	@Override
	public void removeBCUserCerts(String[] names) {
		storage.removeBCUserCerts(names);
	}

	/**
	 * 移除管理员用户
	 * @param names 需要移除的资源名
	 */
	@Override
	public void removeBCAdminCerts(String[] names) {
		storage.removeBCAdminCerts(names);
	}


	/**
	 * Package-private so the cast above is guarded; a null storage counts as not advanced.
	 */
	boolean isAdvancedStorage() {
		return storage instanceof AdvancedStorage;

	}
}
