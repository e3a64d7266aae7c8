/*
 * Adapts cluster membership callbacks to a DataDeploy instance; each of the three events is passed
 * straight through with its arguments unchanged, and the listener keeps no state of its own.
 */
package com.torrerio.server.impl.control;

import com.torrerio.server.api.DataDeploy;
import com.torrerio.services.cluster.api.ClusterMembersListener;
import com.torrerio.services.components.commontypes.Member;

/**
 * 服务器节点加入、删除与更新监听器
 * <p/>
 * 当某一个服务器节点加入、删除或更新时，交由 DataDeploy 处理
 */
public final class ClusterMembersChangeListener implements ClusterMembersListener {
    /**
     * Assigned only by the constructor; every callback goes to it.
     */
    private DataDeploy dataDeploy = null;

    public ClusterMembersChangeListener(DataDeploy dataDeploy) {
        this.dataDeploy = dataDeploy;
    }

    @Override
    public void addMember(Member member) {
        dataDeploy.addMember(member);
    }

    @Override
    public void deleteMember(Member member) {
        dataDeploy.deleteMember(member);
    }

    @Override
    public void updateMember(Member member, Member newMember) {
        // The old member comes first and the replacement second, in the order received.
        dataDeploy.updateMember(member, newMember);
    }
}
