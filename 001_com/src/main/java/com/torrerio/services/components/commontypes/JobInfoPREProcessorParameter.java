package com.torrerio.services.components.commontypes;

/**
 * Carries a JobInfo to be worked on before a job runs.
 */
public class JobInfoPREProcessorParameter {
	public JobInfo jobInfo;
}
