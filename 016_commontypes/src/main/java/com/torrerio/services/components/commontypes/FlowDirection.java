package com.torrerio.services.components.commontypes;

/**
 * 追踪算法的取值类型。
 */
public enum FlowDirection {
	/**	上游追踪。 */
	UPSTREAM,
	
	/**	下游追踪。  */
	DOWNSTREAM
	}
