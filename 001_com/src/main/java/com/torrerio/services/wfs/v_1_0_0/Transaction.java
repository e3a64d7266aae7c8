package com.torrerio.services.wfs.v_1_0_0;

import com.torrerio.services.OGCException;
import com.torrerio.services.protocols.wfs.v_1_0_0.TransactionParameter;
import com.torrerio.services.protocols.wfs.TransactionResponse;

/**
 * 事务操作。
 * <p>
 * 允许客户端更新，删除或者插入要素实例，并且控制指定要素集合的锁定。
 * 
 * 
 */
public interface Transaction {
    /**
     * 执行事务操作，返回一个TransactionResponse对象。
     * 
     * @param param Transaction操作的参数
     * @return 返回Transaction操作的结果
     * @throws OGCException
     */
    TransactionResponse execute(TransactionParameter param) throws OGCException;
}
