/*
 * Callback contract for cluster Member changes, with one Member on add or delete and a pair on
 * update.
 */
package com.torrerio.services.cluster.api;

import com.torrerio.services.components.commontypes.Member;

public interface ClusterMembersListener {
	public void addMember(Member m);

	public void updateMember(Member o, Member n);

	public void deleteMember(Member m);
}
