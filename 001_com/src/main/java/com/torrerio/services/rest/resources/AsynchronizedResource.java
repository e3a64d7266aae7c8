/*
 * Algorithm resource that always handles POST asynchronously. It reserves an ID, returns the child
 * URL at once, and leaves the work to an AsynchronizedTask on a new Timer. It reuses the parent's
 * decoding, validation and repository lookup, and it replaces only createChild.
 */
package com.torrerio.services.rest.resources;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.TempObjRepository;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * 
 * 空间分析中算法的异步方式的资源类,不想返回结果的可以使用该类进行封装
 *
 */
public abstract class AsynchronizedResource extends AlgorithmResultSetResource {
    private ResourceManager resourceManager = new ResourceManager("resource/rest");

	public AsynchronizedResource(Context context, Request request, Response response) {
		super(context, request, response);
	}
    
	@Override
	public PostResult createChild(Object entity) throws HttpException {
    	PostResult result = new PostResult();
        if (entity == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("requestEntity.null"));
        }
        if (entity instanceof Map) {
            Map inParameters = (Map) entity;
            checkRequestEntityObjectValid(inParameters);
            TempObjRepository tempObjRepository = getArithParamAndResultDepository();
            String asynchronizedID =tempObjRepository.getAsynchronizedID(getArithName()); 
            String remainingURL = getRemainingURL();
            result.childUrl = remainingURL+"/"+asynchronizedID;
            
            result.isAsynchronizedReturn = true;
            
            double timeLength = HttpUtil.getTempObjHoldTime(getRestContext().getRestConfig().getDefaultHoldTime(), getURLParameter());
            
            // The task runs after 100 ms on this Timer's own thread and calls this resource's
            // runArithmetic.
            AsynchronizedTask task = new AsynchronizedTask(tempObjRepository, getArithName(), inParameters, asynchronizedID, timeLength, this);
            java.util.Timer timer = new java.util.Timer();
            timer.schedule(task, 100);
        }

        return result;
    }
	
	@Override
	public abstract Object runArithmetic(Map inputArgs) ;
}
