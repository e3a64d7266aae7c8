/*
 * Summary for a cluster overview: the cluster setting, the member list, and two authorization
 * counts that start at zero.
 */
package com.torrerio.services.rest.management;

import com.torrerio.server.config.ClusterMemberInfo;
import com.torrerio.server.config.ClusterSetting;

import java.util.List;

/**
 * <p>Description: 集群管理，集群概览的概览信息对象</p>
 */
public class ClusterOverview {
	public ClusterSetting setting;// 集群设置，主要包含所有的独立成员信息和当前已使用授权点数
	public int reporterUsedCount = 0;// 已使用授权点数
	public int memberAuthorizedCount = 0;// 已授权点数
	public List<ClusterMemberInfo> members;// 独立成员集合
}
