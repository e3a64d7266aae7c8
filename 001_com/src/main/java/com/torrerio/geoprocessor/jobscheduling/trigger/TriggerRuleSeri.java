/*
 * Serializable holder of a trigger's name, expression, mode and rule text, each starting as an
 * empty string.
 */
package com.torrerio.geoprocessor.jobscheduling.trigger;

import java.io.Serializable;

public class TriggerRuleSeri implements Serializable {

	/**
	 * Changing this value makes instances serialized earlier fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 5819039733580366220L;

	/*触发器名称*/
	private String triggerName="";
	/* 表达式*/
	private String triggerExp = "";
	/* 表达式触发模式*/
	private String triggerMode = "";
	/* 表达式触发规则*/
	private String triggerRule = "";
	public String getTriggerExp() {
		return triggerExp;
	}
	public void setTriggerExp(String triggerExp) {
		this.triggerExp = triggerExp;
	}
	public String getTriggerRule() {
		return triggerRule;
	}
	public void setTriggerRule(String triggerRule) {
		this.triggerRule = triggerRule;
	}
	public String getTriggerMode() {
		return triggerMode;
	}
	public void setTriggerMode(String triggerMode) {
		this.triggerMode = triggerMode;
	}
	public String getTriggerName() {
		return triggerName;
	}
	public void setTriggerName(String triggerName) {
		this.triggerName = triggerName;
	}
	
}
