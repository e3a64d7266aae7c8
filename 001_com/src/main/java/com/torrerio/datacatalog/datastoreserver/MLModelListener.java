/*
 * Listener notified with a whole list of MLModelDetailInfo objects, rather than with one model at
 * a time.
 */
package com.torrerio.datacatalog.datastoreserver;

import com.torrerio.services.components.commontypes.MLModelDetailInfo;

import java.util.List;

public interface MLModelListener {

    /**
     * 即将发布的模型更新的回调接口
     */
    public void onMLModelListenerUpdataed(List<MLModelDetailInfo> mlModels);

}
