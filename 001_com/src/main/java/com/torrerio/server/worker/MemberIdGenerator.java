package com.torrerio.server.worker;

/**
 * 生成工作结点的ID。该ID需要在同一集群下尽量保持唯一，且在多次启动服务时尽量保持稳定。
 * 
 */
public interface MemberIdGenerator {
    /**
     * 生成工作结点的ID。ID字符串只能包含字母、数字、下划线和减号。
     * @return 工作结点的ID。
     */
    String generate();
}
