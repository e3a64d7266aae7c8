/*
 * Holds the network names, user bindings, timestamps and status that describe a certificate, as
 * public fields with bean getters and setters. BCUserCert extends it and fills these fields. The
 * name it is keyed by comes from Named.
 */
package com.torrerio.services.cert;

import com.torrerio.server.config.Named;

import java.util.Map;

public class BCUserCertResponse extends Named {
	/**
	 * Holds one channel name when filled by BCUserCert's map constructor.
	 */
	public String channels;
	public Map<String, Object> certKVMapping;

	/**
	 * Shared, not duplicated, by BCUserCert's copy constructor, unlike the users array.
	 */
	public Map<String, String[]> userCertMapping;

	public String[] users;

	public String orgs;

	public String parentCertName;

	public String orderers;
	public String peers;
	public String chaincodes;

	public String dataServiceNames;

	/**
	 * Timestamps are kept as strings. The map constructor stores decimal milliseconds here and in
	 * createTime, and "" in expireTime when none is given.
	 */
	public String importTime;
	public String createTime;
	public String expireTime;
	public String description;
	public String status;// "true" 或 "false"，表示节点是否在线
	/**
	 * A boxed Boolean, so it stays null unless set; BCUserCert's map constructor sets it to false.
	 */
	public Boolean isAdmin;


	public String getChannels() {
		return channels;
	}

	public void setChannels(String channel) {
		this.channels = channel;
	}

	public Map<String, Object> getCertKVMapping() {
		return certKVMapping;
	}

	public void setCertKVMapping(Map<String, Object> certKVMapping) {
		this.certKVMapping = certKVMapping;
	}

	public Map<String, String[]> getUserCertMapping() {
		return userCertMapping;
	}

	public void setUserCertMapping(Map<String, String[]> userCertMapping) {
		this.userCertMapping = userCertMapping;
	}

	public String[] getUsers() {
		return users;
	}

	public void setUsers(String[] users) {
		this.users = users;
	}

	public String getOrgs() {
		return orgs;
	}

	public void setOrgs(String orgs) {
		this.orgs = orgs;
	}

	public String getParentCertName() {
		return parentCertName;
	}

	public void setParentCertName(String parentCertName) {
		this.parentCertName = parentCertName;
	}

	public String getOrderers() {
		return orderers;
	}

	public void setOrderers(String orderers) {
		this.orderers = orderers;
	}

	public String getPeers() {
		return peers;
	}

	public void setPeers(String peers) {
		this.peers = peers;
	}

	public String getChaincodes() {
		return chaincodes;
	}

	public void setChaincodes(String chaincodes) {
		this.chaincodes = chaincodes;
	}

	public String getDataServiceNames() {
		return dataServiceNames;
	}

	public void setDataServiceNames(String dataServiceNames) {
		this.dataServiceNames = dataServiceNames;
	}


	public String getImportTime() {
		return importTime;
	}

	public void setImportTime(String importTime) {
		this.importTime = importTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * The bean accessors for isAdmin are named getIAdmin and setIAdmin.
	 */
	public Boolean getIAdmin() {
		return isAdmin;
	}

	public void setIAdmin(Boolean admin) {
		this.isAdmin = admin;
	}

}
