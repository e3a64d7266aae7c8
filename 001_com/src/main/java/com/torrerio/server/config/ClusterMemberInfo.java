/*
 * Serializable description of one cluster member: its id, host name, IP and port, agent id, URI
 * root, and status and role flags. Every boolean flag starts false.
 */
package com.torrerio.server.config;

import java.io.Serializable;

public class ClusterMemberInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id;
	public String hostName;
	public String ip;
	public int port;
	public String agentId;
	public boolean active;
	public boolean isControllable = false;
	public boolean isOffLine = false;
	public boolean isAgent = false;
	public boolean isTileWorker = false;
	public boolean isSparkWorker = false;
	public boolean isLocalWorker = false;
	public String uriRoot;
	public boolean authorized;
	public ClusterMemberInfo() {

	}

}
