package com.torrerio.server.rpc;

import java.rmi.RemoteException;

/**
 * @Description: 用于注册对象的注册表，通过此类可以获取相应对象的远程调用代理．
 *
 * 注册表使用两个参数来检索对象，一个是集群成员，另一个是对象名称．由于在集群内所有成员之间，
 * 对象名称和接口名称是一致的，可以直接使用接口名称作为对象名称．除此之外，还可以通过方法参
 * 数决定是使用当前集群成员，还是使用指定的集群成员．
 *
 */
public interface Registry {

    /**
     * 将指定对象注册到注册表中．
     *
     * @param objectName 要注册的对象名称
     * @param service 要注册的对象
     * @param serviceInterface 对象的接口
     * @param <T> 对象类型
     * @throws RemoteException
     */
    <T> void rebind(String objectName, Class<T> serviceInterface, T service) throws RemoteException;

    /**
     * 将指定对象注册到注册表中，对象名称由对象接口的类名决定．
     *
     * @param serviceInterface 对象的接口
     * @param service 要注册的对象
     * @param <T> 对象类型
     * @throws RemoteException
     */
    <T> void rebind(Class<T> serviceInterface, T service) throws RemoteException;

    /**
     * 从注册表中移除指定的对象．
     *
     * @param objectName 对象名称
     * @param <T> 对象的类型
     */
    <T> void unbind(String objectName);

    /**
     * 从注册表中移除指定的对象．
     *
     * @param serviceInterface 对象的接口，通过该接口的类名来查找要移除的对象
     * @param <T> 对象类型
     */
    <T> void unbind(Class<T> serviceInterface);

    /**
     * 通过对象名称、接口、成员名称来获取注册的对象
     *
     * @param memberName 将要使用的集群成员的名称
     * @param objectName 对象名称
     * @param serviceInterface 对象的接口
     * @param <T> 对象类型
     * @return 指定对象的远程代理
     */
    <T> T get(String memberName, String objectName, Class<T> serviceInterface);

    /**
     * 通过对象接口和成员名称来获取注册的对象，对象名称由该对象接口的类名决定．
     *
     * @param memberName 将要使用的集群成员的名称
     * @param serviceInterface 对象的接口
     * @param <T> 对象类型
     * @return 指定对象的远程代理
     */
    <T> T get(String memberName, Class<T> serviceInterface);

    /**
     * 通过对象接口来获取注册的对象，对象名称由该对象接口的类名决定．该方法会自动选择当前的集群成员．
     *
     * @param serviceInterface 对象的接口
     * @param <T> 对象类型
     * @return 指定对象的远程代理
     */
    <T> T get(Class<T> serviceInterface);
}
