package com.torrerio.server.config;

/**
 * <p>
 * Title: 配置信息自检接口
 * </p>
 * 
 * <p>
 * Description: 信息对象如果实现此接口，则信息对象可以快速进行自检是否存在问题，适用于存储信息较多
 * 且相互之间有耦合的信息存储对象不适于用于界面信息验证或格式验证等
 * </p>
 * 
 */
public interface ConfigValidatable {
	/**
	 * 验证当前配置是否存在问题
	 * 
	 * @throws InvalidConfigException
	 *             当配置信息存在问题时
	 */
	void validate() throws InvalidConfigException;

}
