package com.torrerio.services.rest.resource;

/**
 * This enum carries no cal10n annotations, so nothing here binds it to a bundle. Its messages use
 * "%1" placeholders, not "{0}".
 */
public enum TrafficTransferAnalystRestResource {

	/**
	 * 该服务下不存在名称为“%1”的网络分析模型。
	 */
	NETWORK_NOT_EXIST,

	/**
	 * 参数 “%1” 不是合法的JSON格式。
	 */
	INVALID_QUERY_STRING_PARAMETER,

	/**
	 * 参数 “%1” 不是合法的JSON格式,points数组长度必须大于 1。
	 */
	INVALID_QUERY_STRING_PARAMETER_POINTS_LENGTH_ERROR,

	/**
	 * 参数 “%1” 不是必需的。
	 */
	INVALID_REQUIRED_PARAMETER,

	/**
	 * 参数 “%1” 未设置。
	 */
	QUERY_STRING_PARAMETER_NOT_EXIST
}
