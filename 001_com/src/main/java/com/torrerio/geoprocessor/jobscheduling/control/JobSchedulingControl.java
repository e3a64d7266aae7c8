/*
 * Wraps one Quartz Scheduler and changes its run state: start or resume, standby, and shutdown
 * with or without waiting. The scheduler is picked at construction through JobSchedulerFactory or
 * passed in. Each operation logs and returns when it is null, and SchedulerExceptions are logged
 * rather than thrown.
 */
package com.torrerio.geoprocessor.jobscheduling.control;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;

// 计划任务的实例化,调度器的状态管理, 计划任务中调度器是运行计划作业的引擎，负责调度器的状态修改，比如
// 启动，暂停，关闭。
public class JobSchedulingControl {
  static Log log = LogFactory.getLog(JobSchedulingControl.class);
  // 调度器
  private Scheduler scheduler;

  // 根据调度器名称 实例化一个计划任务的启动，暂停，关闭的操作，名称的背后实际是确定哪一个
  // 具体的scheduler
  public JobSchedulingControl(String schedName) {
    // A null or empty name selects the default scheduler.
    if (schedName == null || schedName.length() < 1) {
      this.scheduler = JobSchedulerFactory.getInstance().getSchedulerByDefault();
    } else {
      this.scheduler = JobSchedulerFactory.getInstance().getSchedulerByName(
          schedName);
    }
  }

  // 获取一个默认的任务调度控制者
  public JobSchedulingControl() {
    this.scheduler = JobSchedulerFactory.getInstance().getSchedulerByDefault();
  }

  // 利用调度器 实例化一个计划任务的启动，暂停，关闭的操作
  public JobSchedulingControl(Scheduler scheduler) {
    this.scheduler = scheduler;
  }

  // 启动引擎服务
  public void startScheduler() {
    if (this.scheduler == null) {
      log.info("scheduler 实例化失败。。");
      return;
    }
    try {
      // start() runs a scheduler that was never started and also resumes one left in standby; a
      // running one is only logged.
      if (!this.scheduler.isStarted() || this.scheduler.isInStandbyMode()) {
        this.scheduler.start();
        log.info("Scheduler:" + this.scheduler.getSchedulerName()
            + " started at " + new Date());
      } else {
        log.info("Scheduler:" + this.scheduler.getSchedulerName()
            + " already started");
      }
    } catch (SchedulerException e) {
      log.error(e);
    }
  }

  // 进入等待服务
  public void standByScheduler() {
    if (this.scheduler == null) {
      log.info("scheduler 实例化失败。。");
      return;
    }
    try {
      if (!this.scheduler.isInStandbyMode()) {
        this.scheduler.standby();
        log.info("Scheduler :" + this.scheduler.getSchedulerName()
            + "standby at " + new Date());
      } else {
        log.info("Scheduler :" + this.scheduler.getSchedulerName()
            + " already in standby");
      }
    } catch (SchedulerException e) {
      log.error(e);
    }
  }

  // 强制关闭
  public void shutDownSchedulerWithForce() {
    if (this.scheduler == null) {
      log.info("scheduler 实例化失败。。");
      return;
    }
    try {
      // Passing false means shutdown returns without waiting for executing jobs to finish.
      this.scheduler.shutdown(false);
      log.info("Scheduler shutDown with force at " + new Date());
    } catch (SchedulerException e) {
      log.error(e);
    }
  }

  // 等待关闭
  public void shutDownSchedulerWithWait() {
    if (this.scheduler == null) {
      log.info("scheduler 实例化失败。。");
      return;
    }
    try {
      // Passing true means shutdown blocks until executing jobs complete; the thread then pauses
      // 100 ms before logging.
      this.scheduler.shutdown(true);
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      log.info("Scheduler shutDown with wait at " + new Date());
    } catch (SchedulerException e) {
      log.error(e);
    }
  }

  public Scheduler getScheduler() {
    return this.scheduler;
  }

  public void setScheduler(Scheduler scheduler) {
    // A null argument is ignored and the current scheduler is kept.
    if (scheduler == null) {
      return;
    } else {
      this.scheduler = scheduler;
    }
  }
}
