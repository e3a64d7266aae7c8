package com.torrerio.services.rest.resource;

import java.util.Map;

/**
 * 空间分析几何对象接口
 * @param <T> 参数类型
 */
public interface GeometrySpatialAnalystInterface<T> {

	/**
	 * 解析参数，获取参数对象 ,重载
	 * @param obj 地理算法类型
	 * @return 地理算法类型对应的参数
	 */
	public Map<String, Object> getParamObj(Object obj);

	/**
	 * 创建子资源
	 * @param paramObj 参数对象
	 * @return 子资源对象
	 */
	public Object doCreateChild(Map<String, Object> paramObj);

	/**
	 * 返回地理算法类型
	 * @return 地理算法类型名称
	 */
	public String getAlgorithmName();
	
	/**
	 * 获取参数类型
	 * @return 参数类型
	 */
	public Class<T> getParamType();
}
