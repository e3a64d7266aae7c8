package com.torrerio.services;

/**
 * 服务器通信回调函数接口
 * <p/>
 * 1.连接服务端成功(connectSuccess)<br/>
 * 2.连接服务器端失败(connectFailed)<br/>
 * 3.查询请求发送成功(requestSuccess)<br/>
 * 4.查询请求失败(requestFailed)<br/>
 * 5.接收到查询结果(receiveResponse)<br/>
 */
public interface ResponseCallback {
    /**
     * 连接服务端成功
     */
    void connectSuccess();

    /**
     * 连接服务器端失败
     */
    void connectFailed();

    /**
     * 查询请求发送成功
     */
    void requestSuccess();

    /**
     * 查询请求失败
     *
     * @param errorInfo 错误信息
     */
    void requestFailed(String errorInfo);

    /**
     * 接收到查询结果
     *
     * @param featureSet 结果要素集
     */
    void receiveResponse(FeatureSet featureSet);

}
