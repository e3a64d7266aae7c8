package com.torrerio.server.api;

import com.torrerio.server.commontypes.Sequence;

/**
 * 
 * Sequence 校验接口 负责实例化 Sequence 后,对 Sequence 的有效性进行校验
 */
public interface SequenceValidator {

	/**
	 * Sequence 校验 
	 * 
	 * @param serviceName 检验的服务名
	 * @param sequence 传入的 sequence
	 * @return 返回校验结果
	 */
	boolean validate(String serviceName, Sequence sequence);
	
    /**
     * 批量 Sequence 校验
     * @param serviceNames
     * @param sequence
     * @return
     */
    boolean[] validate(String[] serviceNames, Sequence sequence);
}
