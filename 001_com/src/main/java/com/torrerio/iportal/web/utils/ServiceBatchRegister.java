package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.BatchRegisterSetting;
import com.torrerio.services.security.User;

/**
 * 批量注册服务的接口
 *
 */
public interface ServiceBatchRegister {
	
	/**
	 * 
	 * 批量注册服务
	 * @param registerSetting 批量注册服务结构体
	 * @param user 发布任务所属账户
	 * @return
	 */
    public BatchTaskRate batchRegister(BatchRegisterSetting registerSetting, User user);
}
