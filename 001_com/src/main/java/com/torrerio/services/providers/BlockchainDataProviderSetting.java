/*
 * Holds the settings for a blockchain data provider: a dataset alias, either a network
 * configuration file or a certificate mapping with a signature, user and certificate mappings,
 * modifying users, and a per-core thread multiplier. Settings are built empty and filled through
 * setters, from six strings, or copied from another instance. equals and hashCode cover the same
 * fields, so equal settings hash alike.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.DataProviderSetting;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * BlockChain 数据服务参数设置类。
 */
public class BlockchainDataProviderSetting extends DataProviderSetting implements Serializable {

	private static final long serialVersionUID = -1L;
	/**
	 * Has no setter, so it keeps "BCGIS" unless the copy constructor takes another instance's
	 * value.
	 */
	private String dbType = "BCGIS";
	private String alise;
	private String networkConfigFile = null;
	private String modifyUsers = null;
	private String blockchainSign = null;
	private String userCertMapping = null;
	private String certKVMapping = null;
	/**
	 * Defaults to 8; the six-argument constructor never sets it, so only the setter or a copy
	 * changes it.
	 */
	private int threadsPerCore = 8;

	public BlockchainDataProviderSetting() {

	}

	/**
	 * 创建 BlockchainDataProviderSetting 对象。
	 *
	 * @param alise
	 * @param networkConfigFile
	 * @param modifyUsers
	 * @param blockchainSign
	 * @param certKVMapping
	 * @param userCertMapping
	 */
	public BlockchainDataProviderSetting(String alise, String networkConfigFile, String modifyUsers,
			String blockchainSign, String certKVMapping, String userCertMapping) {
		// dbType and threadsPerCore keep their defaults. The arguments arrive with certKVMapping
		// before userCertMapping, so callers must pass them in that order.
		this.alise = alise;
		this.networkConfigFile = networkConfigFile;
		this.modifyUsers = modifyUsers;
		this.blockchainSign = blockchainSign;
		this.userCertMapping = userCertMapping;
		this.certKVMapping = certKVMapping;
	}

	/**
	 * Copies every field this class declares, plus the inherited maxFeatures. A null argument
	 * throws NullPointerException on the first read.
	 */
	public BlockchainDataProviderSetting(BlockchainDataProviderSetting setting) {
		this.dbType = setting.dbType;
		this.alise = setting.alise;
		this.networkConfigFile = setting.networkConfigFile;
		this.modifyUsers = setting.modifyUsers;
		this.blockchainSign = setting.blockchainSign;
		this.userCertMapping = setting.userCertMapping;
		this.certKVMapping = setting.certKVMapping;
		this.threadsPerCore = setting.threadsPerCore;
		this.maxFeatures = setting.maxFeatures;
	}

	/**
	 * 获取工作线程倍数
	 * @return
	 */
	public int getThreadsPerCore() {
		return threadsPerCore;
	}

	/**
	 * 设置工作线程倍数
	 * @param threadsPerCore
	 */
	public void setThreadsPerCore(int threadsPerCore) {
		this.threadsPerCore = threadsPerCore;
	}

	/**
	 * 获取 BlockChain 数据源类型。
	 *
	 * @return 类型为：String。
	 */
	public String getDbType() {
		return dbType;
	}

	public String getAlise() {
		return alise;
	}

	/**
	 *
	 * @param database 数据集。
	 */
	public void setAlise(String database) {
		// The alias is stored under the name database; getAlise returns exactly this value.
		this.alise = database;
	}

	public String getNetworkConfigFile() {
		return networkConfigFile;
	}

	public String getModifyUsers() {
		return modifyUsers;
	}

	public void setModifyUsers(String modifyUsers) {
		this.modifyUsers = modifyUsers;
	}

	public String getCertKVMapping() {
		return certKVMapping;
	}

	public void setCertKVMapping(String certKVMapping) {
		this.certKVMapping = certKVMapping;
	}

	public String getUserCertMapping() {
		return userCertMapping;
	}

	public void setUserCertMapping(String userCertMapping) {
		this.userCertMapping = userCertMapping;
	}

	public String getBlockchainSign() {
		return blockchainSign;
	}

	public void setBlockchainSign(String blockchainSign) {
		this.blockchainSign = blockchainSign;
	}

	public void setNetworkConfigFile(String networkConfigFile) {
		this.networkConfigFile = networkConfigFile;
	}

	@Override
	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		} else if (obj == this) {
			return true;
		} else if (!(obj instanceof BlockchainDataProviderSetting)) {
			return false;
		}
		BlockchainDataProviderSetting mapProviderObj = (BlockchainDataProviderSetting) obj;
		// Starts from the base class's equality and then compares all eight fields declared here,
		// so two settings match only if every one of them is equal.
		return new EqualsBuilder().appendSuper(super.equals(obj)).append(this.dbType, mapProviderObj.dbType)
				.append(this.alise, mapProviderObj.alise)
				.append(this.networkConfigFile, mapProviderObj.networkConfigFile)
				.append(this.blockchainSign, mapProviderObj.blockchainSign)
				.append(this.certKVMapping, mapProviderObj.certKVMapping)
				.append(this.userCertMapping, mapProviderObj.userCertMapping)
				.append(this.modifyUsers, mapProviderObj.modifyUsers)
				.append(this.threadsPerCore, mapProviderObj.threadsPerCore)
				.isEquals();
	}

	@Override
	public int hashCode() {
		// Hashes the same fields equals compares, on top of the base hash, so objects that are
		// equal also get the same hash code.
		return new HashCodeBuilder().appendSuper(super.hashCode()).append(this.dbType).append(this.alise)
				.append(this.networkConfigFile)
				.append(this.modifyUsers).append(this.blockchainSign).append(this.certKVMapping)
				.append(this.userCertMapping)
				.append(this.threadsPerCore)
				.hashCode();
	}

}
