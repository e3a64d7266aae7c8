package com.torrerio.server.rpc;

/**
 * 设置回调函数的服务接口．
 * <p>
 * 该接口定义了添加回调函数的方法．当需要将回调函数注册到某一对象时，将会调用这个接口
 * 以添加新的回调函数．
 * </p>
 */
public interface CallbackService {

	/**
	 * 添加指定的回调函数到由对象名指定的对象中．
	 * @param objectName 对象名称
	 * @param listenerPath 回调函数的路径
	 * @param methodInfo 回调函数的详细信息
	 */
	void addCallback(String objectName, String listenerPath, MethodInfo methodInfo);

}
