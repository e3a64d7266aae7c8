/*
 * Marks a data id as synchronizable between cluster members or not, defaulting to true.
 */
package com.torrerio.server.commontypes;

public class DataId {
    private boolean synchronizable = true;

    public DataId() {
    }

    /**
     * Returns this, so the call can be chained after construction.
     */
    public DataId synchronizable(boolean synchronizable) {
        this.synchronizable = synchronizable;
        return this;
    }

    /**
     * <p>标识当前的数据id是否是可以做数据同步的资源。即workspace，iServer的配置数据，各种云的配置及license授权文件等。不用做同步的资源包括
     * : 数据服务用到的资源，即数据库和文件两种数据源</p>
     * <p>注意： 不做数据同步的资源，可能也会需要在集群成员之间做分发</p>
     */
    public boolean synchronizable() {
        return this.synchronizable;
    }
}
