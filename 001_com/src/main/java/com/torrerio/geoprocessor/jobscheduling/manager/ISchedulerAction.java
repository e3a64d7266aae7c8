package com.torrerio.geoprocessor.jobscheduling.manager;

import java.util.Map;

/***
 * 引擎具体操作接口
 * 
 *
 */
public interface ISchedulerAction {
	/***
	 * 执行操作
	 * 
	 * @param msgBody
	 *            消息体
	 * @param staticData
	 *            静态数据
	 * @return String
	 */
	public String doAction(String msgBody, Map staticData);
}
