/*
 * Holds per-job run statistics: total, success, failure and running counts, plus the last run time
 * and result, all keyed by a job id. Fields start as empty strings and zeros, never null.
 */
package com.torrerio.geoprocessor.jobscheduling.util;

import java.util.Date;

public class JobActionAccount {

	private String jobId = "";

	private int total = 0;

	private int numOfSuccess = 0;

	private int numOfFail = 0;

	private int numOfRunning = 0;

	private String lastExeTime = "";

	private String lastExeResul = "";

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getNumOfSuccess() {
		return numOfSuccess;
	}

	public void setNumOfSuccess(int numOfSuccess) {
		this.numOfSuccess = numOfSuccess;
	}

	public int getNumOfFail() {
		return numOfFail;
	}

	public void setNumOfFail(int numOfFail) {
		this.numOfFail = numOfFail;
	}

	public int getNumOfRunning() {
		return numOfRunning;
	}

	public void setNumOfRunning(int numOfRunning) {
		this.numOfRunning = numOfRunning;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getLastExeTime() {
		return lastExeTime;
	}

	/**
	 * The Date is converted to text when it is set, through CustomDateFormatUtil with the argument
	 * 0, so getLastExeTime returns that string and never a Date.
	 */
	public void setLastExeTime(Date date) {
		this.lastExeTime = CustomDateFormatUtil.createInstance().dateFormat(
				0, date);
	}

	public String getLastExeResul() {
		return lastExeResul;
	}

	public void setLastExeResul(String lastExeResul) {
		this.lastExeResul = lastExeResul;
	}

}
