/*
 * Holds a scheduler name as a plain property with a getter and a setter.
 */
package com.torrerio.geoprocessor.jobscheduling.manager;

/**
 * 启动消息解析
 */
class StartUpContentParser {
	private String schedName;

	public String getSchedName() {
		return schedName;
	}

	public void setSchedName(String schedName) {
		this.schedName = schedName;
	}

}
