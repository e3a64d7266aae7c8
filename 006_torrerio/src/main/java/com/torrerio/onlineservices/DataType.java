package com.torrerio.onlineservices;

/**
 * 上传到云门户的数据的类型，按名称发送
 */
public enum DataType {
}
