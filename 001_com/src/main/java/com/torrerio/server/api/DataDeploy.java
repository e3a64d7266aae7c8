/*
 * Distributes resources to cluster members. Members are added, updated or removed, instance
 * content is deployed to them, and task info for each worker is read back. It is Disposable so its
 * owner can release it.
 */
package com.torrerio.server.api;

import com.torrerio.server.commontypes.ClusterDeployTaskInfo;
import com.torrerio.server.config.Config;
import com.torrerio.services.components.commontypes.Member;
import com.torrerio.services.components.spi.Disposable;

import java.util.Collection;
import java.util.List;

/**
 * 资源分发
 *
 */
public interface DataDeploy extends Disposable {
    public List<ClusterDeployTaskInfo> getDeployInfos();

    /**
     * Looks up one worker's task info by name, while the method above returns all of them.
     */
    public ClusterDeployTaskInfo getDeployInfo(String workerName);

    public void addMember(Member member);
    
    public void deleteMember(Member member);

    /**
     * Takes the member as a String, unlike the Member objects the other member methods use.
     */
    public void updateWorkspace(String member);
    
    public void updateMember(Member oldMember,Member newMember);
    
    /**
     * 发布东西给子
     * @param fromFolder 发布哪里的东西 == "local" : real地址 : 分发虚地址
     * @param index 哪些模块需要发布 可多选 instanceNames
     */
    public void deployInstance(String fromFolder, String[] index);
    
    /**
     * 同步完成更新之前， 先以同步后的config中的为准， 若Node有新增且Config中于此Node匹配，则添加Config中的Node， node有减少，若于Config中匹配，则删除config中的该Node
     * 若node没有变化，匹配的也按照Config中匹配的变化进行
     * @param config
     * @param servicesRealFolders
     */
    void synchronizeConfig(Config config,Collection<String> servicesRealFolders);
}
