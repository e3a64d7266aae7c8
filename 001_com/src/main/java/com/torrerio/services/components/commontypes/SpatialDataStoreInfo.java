/*
 * Describes a spatial data store: its name, engine type, datasource connection, datasets and
 * whether its data may be updated. The no-argument constructor marks the store as spatial through
 * the inherited type setter. The copy constructor makes a deep copy, duplicating the connection
 * and each dataset instead of sharing them.
 */
package com.torrerio.services.components.commontypes;

import com.google.common.collect.Lists;
import com.torrerio.services.datastore.commontypes.DataStoreInfo;
import com.torrerio.services.datastore.commontypes.DataStoreType;

import java.util.List;

public class SpatialDataStoreInfo extends DataStoreInfo {

    private static final long serialVersionUID = 4210594005115419198L;

    /**
     * 数据存储服务名称
     */
    public String name;

    /**
     * 数据存储类型
     */
    public EngineType type;

    public DatasourceConnectionInfo connectionInfo;
    /**
     * 数据集
     */
    public List<SpatialDatasetInfo> datasets;

    /**
     * 是否可编辑。true ： 可编辑，即当前数据是可以更新或插入的。 false ：不可编辑，即当前数据只能用于获取或查询的。
     */
    public boolean editable;

    public SpatialDataStoreInfo() {
        super();
        this.setDatastoreType(DataStoreType.SPATIAL);
    }

    public SpatialDataStoreInfo(SpatialDataStoreInfo info) {
        super(info);
        // A null argument is rejected here, after the parent constructor has already run.
        if (info == null) {
            throw new IllegalArgumentException();
        }
        this.name = info.name;
        this.type = info.type;
        if (info.connectionInfo != null) {
            this.connectionInfo = info.connectionInfo.copy();
        }
        // A null list stays null, and null entries are kept in place, so the copy has the source's
        // size and order.
        if (info.datasets != null) {
            this.datasets = Lists.newArrayList();
            for (SpatialDatasetInfo dataset : info.datasets) {
                if (dataset == null) {
                    this.datasets.add(null);
                } else {
                    this.datasets.add(new SpatialDatasetInfo(dataset));
                }
            }
        }
        this.editable = info.editable;
    }

}
