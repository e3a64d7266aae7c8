package com.torrerio.services.cert.dao;

import com.torrerio.services.cert.BCAdminCert;
import com.torrerio.services.cert.BCUserCert;
import com.torrerio.services.cert.QueryResult;
import com.torrerio.services.cert.storages.BCStorage;

/**
 * 区块链安全信息数据访问接口
 */
public interface BCSecurityInfoDAO {

	/**
	 * Exposes the same storage instance the DAO delegates to, not a copy.
	 */
	public BCStorage getStorage();

	/**
	 * Must be called before any add, alter, query or remove method is used.
	 */
	public void setStorage(BCStorage storage);

	/**
	 * 添加BCUserCert实例
	 *
	 * @param toAdd 要添加的BCUserCert
	 */
	public void addBCUserCert(BCUserCert toAdd);

	/**
	 * 添加BCADminCert实例
	 *
	 * @param toAdd 待添加的BCADminCert
	 */
	public void addBCAdminCert(BCAdminCert toAdd);

	/**
	 * 修改BCUserCert记录
	 *
	 * @param name 旧的名称
	 * @param bcBCUserCert 新的BCUserCert
	 */
	public void alterBCUserCert(String name, BCUserCert bcBCUserCert);

	/**
	 * 修改BCAdminCert记录
	 *
	 * @param name 要修改的BCADminCert名称
	 * @param bcBCAdminCert  修改后的BCADminCert
	 */
	public void alterBCAdminCert(String name, BCAdminCert bcBCAdminCert);

	/**
	 * 查询指定范围的BCUserCert。
	 *
	 * @param startIndex  起始位置
	 * @param expectCount  期望获得的个数
	 * @return QueryResult<BCUserCert>
	 */
	public QueryResult<BCUserCert> getBCUserCerts(int startIndex, int expectCount);

	/**
	 * 查询指定范围的BCADminCert。
	 *
	 * @param startIndex  起始位置
	 * @param expectCount  期望获得的个数
	 * @return QueryResult<BCADminCert>
	 */
	public QueryResult<BCAdminCert> getBCAdminCerts(int startIndex, int expectCount);

	/**
	 * 设置密码历史保存条数。
	 * 
	 * @param formPasswordSavedCount  密码历史保存条数
	 */
	public void setFormPasswordSavedCount(int formPasswordSavedCount);

	/**
	 * 移除多个用户。
	 * 
	 * @param names 需要移除的用户
	 */
	public void removeBCUserCerts(String[] names);

	/**
	 * 移除多个管理员用户。
	 * 
	 * @param names 需要移除的管理员用户
	 */
	public void removeBCAdminCerts(String[] names);

	/**
	 * 释放对象持有的资源，如IO、网络。
	 */
	public void dispose();
}
