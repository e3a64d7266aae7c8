/*
 * Returns the state of one tile worker, as reported by the tile master for the worker ID taken
 * from the request path, for GET and HEAD.
 */
package com.torrerio.services.rest.resources.impl;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 单个切片工作者的状态资源
 */
public class TileWorkerStateResource extends ManagerResourceBase {
    /**
     * Worker ID resolved once in the constructor, with everything from its first dot onward
     * removed.
     */
    protected String workerID;

    public TileWorkerStateResource(Context context, Request request,
                                   Response response) {
        super(context,request,response);
        this.setSupportedOperations(this.util.supportedOperations("GET","HEAD"));
        this.workerID = this.buildBaseVariableMap();
    }
    @Override
    public final Object getResourceContent(){
        return this.util.getTileMaster().getWorkerState(workerID);
    }

    private String buildBaseVariableMap(){
         String workerID = (String) this.getRequest().getAttributes().get("workerID");
        // 在Linux中, 有效文件名中可以包含'.',这使得URL地址不容易区分出workerID
        // 使用'.'作为资源地址的分隔符, 如果worker名中出现了'.',则资源地址会解析出错
        // 所以, 如果workerID中包含'.',则截取'.'前面的部分作为workerID
        int dotIndex = workerID.indexOf('.');
        if (dotIndex != -1) {
            // For example "worker1.json" becomes "worker1"; an ID without a dot is kept as is.
            workerID = workerID.substring(0, dotIndex);
        }
        return  workerID;
    }
}
