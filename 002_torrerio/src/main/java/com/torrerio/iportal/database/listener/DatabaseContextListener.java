package com.torrerio.iportal.database.listener;

import com.torrerio.iportal.database.event.DatabaseContextEvent;

/**
 * The callbacks run in DatabaseContext's thread, after init completes and after destroy has closed
 * the resources.
 */
public interface DatabaseContextListener {
	/**
	 * 初始化DatabaseContext
	 * @param contextEvent 触发事件
	 */
	public void onInitDatabaseContext(DatabaseContextEvent contextEvent);

	/**
	 * 销毁DatabaseContext
	 * @param contextEvent 触发事件
	 */
	public void onDestroyDatabaseContext(DatabaseContextEvent contextEvent);
}
