package com.torrerio.services.components.commontypes;

/**
 * <br>
 * 文件名称：StorageInfo.java <br>
 * <br>
 * 文件描述：存储信息类 <br>
 * <br>
 * 
 */
public class StorageInfo {

    /**
     * 存储格式
     */
    public StorageFormat storageFormat;
    /**
     * 切图的时候用来给bundle编号,
     */
    public int packetSize;
}
