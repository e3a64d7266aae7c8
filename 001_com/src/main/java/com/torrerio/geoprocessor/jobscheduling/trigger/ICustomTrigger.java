package com.torrerio.geoprocessor.jobscheduling.trigger;

import org.quartz.Trigger;

/**
 * 根据用户选择规则、动态创建触发器<br>
 *
 */
public interface ICustomTrigger {

	/**
	 * 自定义触发器
	 * 
	 * @return 触发器
	 */
	Trigger makeTrigger(String cornExp);

	/**
	 * 根据表达式获取下一次的触发时间
	 * 
	 * @param cornExp
	 * @return
	 */
	String getNextFireTime(String cornExp);

	/**
	 * Returns the reason for the last failed makeTrigger or getNextFireTime call.
	 */
	String getMsg();
}
