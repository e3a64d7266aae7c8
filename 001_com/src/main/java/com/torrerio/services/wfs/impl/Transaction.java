package com.torrerio.services.wfs.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.protocols.wfs.TransactionParameter;
import com.torrerio.services.protocols.wfs.TransactionResponse;

/**
 * 事务（WFS-T）操作接口。
 *
 *
 */
public interface Transaction {
    /**
     * 事务操作。
     * 
     * @param paramter 事务操作参数。
     * @return 事务操作响应信息。
     * @throws OGCException OGC格式异常。
     */
    public TransactionResponse execute(TransactionParameter paramter) throws OGCException;
}
