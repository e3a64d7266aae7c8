/*
 * Holds the settings for a blockchain map provider on top of the GeoTools style and cache
 * settings. Alongside the fixed "BCGIS" type it carries a dataset alias, and either a network
 * configuration file or a certificate mapping with a signature. equals and hashCode both build on
 * the base class and cover the same five fields.
 */
package com.torrerio.services.providers;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class BlockchainMapProviderSetting extends GeoToolsMapProviderSetting {
	private static final long serialVersionUID = -1L;
	/**
	 * Has no setter; only the copy constructor assigns it, from another instance.
	 */
	private String dbType = "BCGIS";
	private String alise;
	private String networkConfigFile = null;
	private String blockchainSign = null;
	private String certKVMapping = null;

	public BlockchainMapProviderSetting() {
	}

	/**
	 * 创建 BlockchainMapProviderSetting 对象。
	 * @param alise 区块链服务数据集别名
	 * @param networkConfigFile 区块链服务频道文件路径
	 * @param styleFile         XML 样式文件路径
	 * @param cacheDisabled     标识是否禁用缓存
	 */
	public BlockchainMapProviderSetting(String alise, String networkConfigFile, String styleFile, boolean cacheDisabled) {
		// The style file and cache flag go to the base constructor; the alias and network file are
		// stored here.
		super(styleFile,cacheDisabled);
		this.alise = alise;
		this.networkConfigFile = networkConfigFile;
		this.blockchainSign = blockchainSign;
		this.certKVMapping = certKVMapping;
	}

	/**
	 * The base copy constructor runs first, and then all five fields declared here are copied.
	 */
	public BlockchainMapProviderSetting(BlockchainMapProviderSetting setting) {
		super(setting);
		this.dbType = setting.dbType;
		this.alise = setting.alise;
		this.networkConfigFile = setting.networkConfigFile;
		this.blockchainSign = setting.blockchainSign;
		this.certKVMapping = setting.certKVMapping;
	}

	public String getDbType() {
		return dbType;
	}

	/**
	 * 获取 BlockChain 数据集名称
	 * @return String
	 */
	public String getAlise() {
		return alise;
	}

	/**
	 * 设置 BlockChain 数据集名称
	 * @param database 数据集。
	 */
	public void setAlise(String database) {
		this.alise = database;
	}

	/**
	 * 获取 证书密码匹配数据
	 * @return
	 */
	public String getCertKVMapping() {
		return certKVMapping;
	}

	/**
	 * 设置 证书密码匹配数据
	 * @param certKVMapping
	 */
	public void setCertKVMapping(String certKVMapping) {
		this.certKVMapping = certKVMapping;
	}

	/**
	 * 获取 区块链网络配置签名
	 * @return
	 */
	public String getBlockchainSign() {
		return blockchainSign;
	}

	/**
	 * 设置 区块链网络配置签名
	 * @param blockchainSign
	 */
	public void setBlockchainSign(String blockchainSign) {
		this.blockchainSign = blockchainSign;
	}

	/**
	 * 获取 区块链网络配置
	 * @return String
	 */
	public String getNetworkConfigFile() {
		return networkConfigFile;
	}

	/**
	 * @param networkConfigFile 区块链网络配置。
	 */
	public void setNetworkConfigFile(String networkConfigFile) {
		this.networkConfigFile = networkConfigFile;
	}

	@Override
	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		} else if (obj == this) {
			return true;
		} else if (!(obj instanceof BlockchainMapProviderSetting)) {
			return false;
		}
		BlockchainMapProviderSetting mapProviderObj = (BlockchainMapProviderSetting) obj;
		// Starts from the base class's equality and then compares all five fields declared here,
		// so two settings match only if every one of them is equal.
		return new EqualsBuilder().appendSuper(super.equals(obj))
				.append(this.dbType, mapProviderObj.dbType).append(this.alise, mapProviderObj.alise)
				.append(this.networkConfigFile, mapProviderObj.networkConfigFile)
				.append(this.blockchainSign, mapProviderObj.blockchainSign)
				.append(this.certKVMapping, mapProviderObj.certKVMapping)
				.isEquals();
	}


	@Override
	public int hashCode() {
		// Hashes the same fields equals compares, on top of the base hash, so objects that are
		// equal also get the same hash code.
		return new HashCodeBuilder().appendSuper(super.hashCode()).append(this.dbType).append(this.alise)
				.append(this.networkConfigFile)
				.append(this.blockchainSign).append(this.certKVMapping)
				.hashCode();
	}

}
