package com.torrerio.services.util.log;

/**
 * 操作日志的基本信息：用户名称、客户端地址和发起请求的完整 URL，追加在每条操作日志的消息之后。
 */
public class OperationLogBasicInfo {
    public String userName;
    public String clientAddress;
    public String requestURL;

    @Override
    public String toString() {
        // Starts with a space so it can be appended straight after the message.
        return " [userName=" + userName + ", clientAddress=" + clientAddress + ", requestURL=" + requestURL + "]";
    }
}
