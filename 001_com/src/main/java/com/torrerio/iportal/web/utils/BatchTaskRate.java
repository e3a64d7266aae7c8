/*
 * Progress record for one batch job, with synchronized methods: workers add successes, failures
 * and result objects, readers get a rate computed from them, and each record gets a random UUID as
 * its harvest id.
 */
package com.torrerio.iportal.web.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BatchTaskRate implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String harvestId;
	private int taskCount = 0;
	private int successCount = 0;
	private int failedCount = 0;
	/**
	 * Starts at 1 and is kept whenever taskCount is 0, so an empty batch reads as done.
	 */
	private float rate = 1;
	private List<Object> result = new ArrayList<Object>();

	public BatchTaskRate(int taskCount){
		this.harvestId = UUID.randomUUID() + "";
		this.taskCount = taskCount;
	}
	
	public synchronized float getRate(){
		// Recomputed on each read: 3 successes and 1 failure of 4 tasks give 0.75.
		if(taskCount != 0){
			this.rate = (float)(successCount + failedCount) / taskCount;
		}
		
		return this.rate;
	}
	
	public synchronized void addSuccessCount(){
		this.successCount ++;
	}

	public synchronized void addFailedCount(){
		this.failedCount ++;
	}
	
	public synchronized void addResult(Object object){
		this.result.add(object);
	}
	
	

	/**
	 * Returns the live list, not a copy, so callers read it outside the lock.
	 */
	public synchronized List<Object> getResult() {
		return result;
	}

	public String getHarvestId() {
		return harvestId;
	}

	public synchronized int getTaskCount() {
		return taskCount;
	}

	public synchronized int getSuccessCount() {
		return successCount;
	}

	public synchronized int getFailedCount() {
		return failedCount;
	}

	public void setHarvestId(String harvestId) {
		this.harvestId = harvestId;
	}

	public synchronized void setTaskCount(int taskCount) {
		this.taskCount = taskCount;
	}

	public synchronized void setSuccessCount(int successCount) {
		this.successCount = successCount;
	}

	public synchronized void setFailedCount(int failedCount) {
		this.failedCount = failedCount;
	}

	public synchronized void setResult(List<Object> result) {
		this.result = result;
	}

	public synchronized void setRate(float rate) {
		this.rate = rate;
	}
	
}
