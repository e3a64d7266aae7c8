/*
 * TimerTask that runs one algorithm away from the request thread and stores the result under an ID
 * the resource reserved earlier. All of its inputs are fixed at construction, and run() uses them
 * once.
 */
package com.torrerio.services.rest.resources;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.rest.TempObjRepository;
import com.torrerio.services.util.ResourceManager;

import java.util.Locale;
import java.util.Map;
import java.util.TimerTask;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 
 * 空间分析中异步方式时启动TimerTask
 *
 */
public class AsynchronizedTask extends TimerTask {
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory locLoggerFactory=new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = locLoggerFactory.getLocLogger(AsynchronizedTask.class);
    private ResourceManager resourceManager = new ResourceManager("resource/rest");
	
    private TempObjRepository repository = null;
    private String arithName = null;
    private String asynchronizedId = null;
    /**
     * Passed straight to the repository as the lifetime of the stored item. It is not interpreted
     * here.
     */
    private double holdTime = 0;
    private Map params = null;
    private ArithmeticExecuter executer = null;
    
    public AsynchronizedTask(TempObjRepository repository, String arithName,Map params, String asynchronizedId, double holdTime,ArithmeticExecuter executer){
    	this.repository = repository;
    	this.arithName = arithName;
    	this.params = params;
    	this.asynchronizedId = asynchronizedId;
    	this.holdTime = holdTime;
    	this.executer = executer;
    }

	@Override
	public void run() {
		 if(executer != null){
			 Object resultObject = executer.runArithmetic(params);
			 boolean isSuccess = repository.saveSynchronizedItem(arithName, params, resultObject, holdTime, asynchronizedId);
			 if(!isSuccess){
				 repository.remove(arithName, asynchronizedId);
	             logger.warn(resourceManager.getMessage("AsynchronizedTask.run.save.asynchronizedResult.failed"));
		     }
		 }
	}

}
