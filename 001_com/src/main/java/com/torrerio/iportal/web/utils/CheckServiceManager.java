/*
 * Runs two daemon timers, one scheduling CheckServiceOfflineTask and one scheduling
 * DynamicHarvestTask, with periods taken from ServiceCheckSetting in minutes; start replaces any
 * running timer and task, and dispose cancels both.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.server.config.ServiceCheckSetting;

import java.util.Timer;

import org.apache.commons.lang3.StringUtils;

public class CheckServiceManager {

	/**
	 * One minute; the check intervals and delays below are multiples of it.
	 */
	private final static long defaultInterval = 1000 * 60;//milliseconds

	private SingleServiceCheck singleServiceCheck = new SingleServiceCheck();

	private BatchServiceCheck batchServiceCheck = new BatchServiceCheck();

	public void start(ServiceCheckSetting serviceCheckSetting) {
		if (serviceCheckSetting != null) {
			this.singleServiceCheck.start(parseInterval(serviceCheckSetting.singleCheckInterval));
			this.batchServiceCheck.start(parseInterval(serviceCheckSetting.batchCheckInterval));
		} else {
            // With no setting both checks use their built-in periods, 30 and 60 minutes.
            this.singleServiceCheck.start(0);
            this.batchServiceCheck.start(0);

		}
	}

	/**
	 * A blank or non-numeric value gives 0, which start treats as keep the current period.
	 */
	private int parseInterval(String interval) {
		if (StringUtils.isNotBlank(interval)) {
			try {
				return Integer.valueOf(interval);
			} catch (NumberFormatException ex) {
				return 0;
			}
		}
		return 0;
	}


	public void dispose() {
		this.singleServiceCheck.stop();
		this.batchServiceCheck.stop();
	}


	static class SingleServiceCheck {

		private static final String timerNamePrefix = "check-service-offline-timer-";

		/**
		 * A positive interval overwrites this, and a later start with 0 keeps that overwritten
		 * value rather than returning to 30 minutes.
		 */
		private long checkPeriod = 30 * defaultInterval;
		private long checkDelay = 2 * defaultInterval;

		private Timer timer;
		private CheckServiceOfflineTask offlineTask;

		public void start(int checkInterval) {
			// Minutes to milliseconds: an interval of 10 gives 10 * 60000 = 600000 ms, and the
			// product is computed as long.
			if (checkInterval > 0) {
				checkPeriod = checkInterval * defaultInterval;
			}

			// Cancelling the old task and timer first keeps a repeated start from leaving two
			// timers running.
			if (offlineTask != null) {
				offlineTask.cancel();
			}

			if (timer != null) {
				timer.cancel();
			}

			timer = new Timer(timerNamePrefix, true);
			offlineTask = new CheckServiceOfflineTask();
			timer.schedule(offlineTask, checkDelay, checkPeriod);
		}


		public void stop() {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}

			if (offlineTask != null) {
				offlineTask.cancel();
				offlineTask = null;
			}
		}

	}

	static class BatchServiceCheck {

		private static final String timerNamePrefix = "dynamic-harvest-timer-";

		private long checkPeriod = 60 * defaultInterval;
		private long checkDelay = 3 * defaultInterval;

		private Timer timer;
		private DynamicHarvestTask harvestTask;

		public void start(int checkInterval) {
			if (checkInterval > 0) {
				checkPeriod = checkInterval * defaultInterval;
			}

			if (harvestTask != null) {
				harvestTask.cancel();
			}

			if (timer != null) {
				timer.cancel();
			}

			timer = new Timer(timerNamePrefix, true);
			harvestTask = new DynamicHarvestTask();
			timer.schedule(harvestTask, checkDelay, checkPeriod);
		}


		public void stop() {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}

			if (harvestTask != null) {
				harvestTask.cancel();
				harvestTask = null;
			}
		}

	}

}
