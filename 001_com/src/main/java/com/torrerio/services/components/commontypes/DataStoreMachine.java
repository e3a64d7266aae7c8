package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 数据存储机器：数据目录从中获取数据存储信息的远程机器
 */
public class DataStoreMachine implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 机器名称
     */
    public String name;
    /**
     * 机器的服务地址
     */
    public String url;

    public DataStoreMachine() {
    }

    /**
     * Copy constructor that copies both fields. It throws NullPointerException when machine is
     * null.
     */
    public DataStoreMachine(DataStoreMachine machine) {
        this.name = machine.name;
        this.url = machine.url;
    }
}
