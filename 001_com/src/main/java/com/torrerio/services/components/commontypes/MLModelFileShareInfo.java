package com.torrerio.services.components.commontypes;

import com.google.common.collect.Lists;
import com.torrerio.services.datastore.commontypes.DataStoreInfo;
import com.torrerio.services.datastore.commontypes.DataStoreType;

import java.util.List;

/**
 * 机器学习模型所在的文件共享（含 .sdm 模型描述文件的目录）
 */
public class MLModelFileShareInfo extends DataStoreInfo {
    private static final long serialVersionUID = 1L;
    public String name;
    public String url;
    public String userName;
    /**
     * 目录中找到的模型；为空时注册会在目录中查找
     */
    public List<MLModelDetailInfo> mlModelList;

    /**
     * The data store type is always MLMODEL for instances made here, and the model list starts
     * empty, not null.
     */
    public MLModelFileShareInfo() {
        setDatastoreType(DataStoreType.MLMODEL);
        this.mlModelList = Lists.newArrayList();
    }

    /**
     * The source's model list must not be null. The copy gets a new list that shares the same
     * model objects.
     */
    public MLModelFileShareInfo(MLModelFileShareInfo info) {
        super(info);
        this.name = info.name;
        this.url = info.url;
        this.userName = info.userName;
        this.mlModelList = Lists.newArrayList(info.mlModelList);
    }
}
