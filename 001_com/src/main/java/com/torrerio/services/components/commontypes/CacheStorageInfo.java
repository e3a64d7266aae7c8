package com.torrerio.services.components.commontypes;

/**
 * 使用缓存文件存储时需要设置的信息,但是不同的缓存文件格式,需要设置的参数略有不同,为此我们设计了这样的一个信息类。 该类就包换了公有参数,其余的缓存文件格式类就拥有该属性。
 */
public class CacheStorageInfo {

    /**
     * 缓存文件储存的格式。
     */
    public StorageFormat storageFormat;

    /**
     * 缓存文件的包大小。
     */
    public int packetSize;
}
