/*
 * Works on the one Quartz Scheduler chosen when the instance is built: adding and deleting jobs,
 * deleting a whole group, checking whether a group name is free, and listing job details. Mutating
 * methods report their outcome as strings, either "success" or an error text such as a
 * SchedulerException message, instead of throwing. Lookups return null when the scheduler is
 * missing. findJobInScheduler and the no-argument getJobsInScheduler are built on the per-group
 * getJobsInScheduler, which holds this object's lock while it reads the scheduler.
 */
package com.torrerio.geoprocessor.jobscheduling.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.impl.matchers.GroupMatcher;

// 计划任务中的计划作业操作管理，提供对计划作业增删查的操作接口，管理多个计划作业的操作和状态切换。
public class JobOperatorManager {
    /**
     * Can be null when the factory fails; each method checks this first.
     */
    private Scheduler scheduler;

    // 根据调度器名称实例化一个作业管理实例
    public JobOperatorManager(String schedName) {
        // A null name selects the default scheduler; any other name goes to the factory's named
        // lookup.
        if (schedName == null || schedName.length() < 0) {
            scheduler = JobSchedulerFactory.getInstance().getSchedulerByDefault();
        } else {
            scheduler = JobSchedulerFactory.getInstance().getSchedulerByName(
                    schedName);
        }

    }

    // 实例化一个默认的作业管理实例
    public JobOperatorManager() {
        scheduler = JobSchedulerFactory.getInstance().getSchedulerByDefault();
    }

    // 根据一个指定的调度器实例化作业管理实例
    public JobOperatorManager(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    // 将一个作业添加到指定的scheduler中
    public String addJobToScheduler(JobDetail jobDetail, Trigger trigger) {
        // Returns "scheduler null", the message of a SchedulerException from scheduleJob (for
        // example when the job key is already stored), or "success".
        if (this.scheduler == null) {
            return "scheduler null";
        } else {
            try {
                this.scheduler.scheduleJob(jobDetail, trigger);
            } catch (SchedulerException e) {
                return e.getMessage();
            }
        }
        return "success";
    }

    // 删除一个作业
    public String deleteTheJob(JobKey jbKey) {
        if (this.scheduler == null) {
            return "the scheduler null";
        } else if (jbKey.getName().length() <= 0
                || jbKey.getGroup().length() <= 0) {
            return "need information of job";
        } else {
            try {
                this.scheduler.deleteJob(jbKey);
            } catch (SchedulerException e) {
                return e.getMessage();
            }
        }
        return "success";
    }

    // 获取scheduler中指定group中的所有jobDeatils
    public synchronized List<JobDetail> getJobsInScheduler(String groupName)
            throws SchedulerException {
        if (this.scheduler == null) {
            return null;
        }
        List<JobDetail> jbDetails = new ArrayList<JobDetail>();
        // A null or blank group yields an empty list, while a missing scheduler yields null.
        if ((groupName == null) || (groupName.trim().equals(""))) {
            return jbDetails;
        }
        GroupMatcher<JobKey> machers = GroupMatcher.jobGroupEquals(groupName);
        Set<JobKey> keys = this.scheduler.getJobKeys(machers);
        for (JobKey jKey : keys) {
            JobDetail detail = this.scheduler.getJobDetail(jKey);
            // A job removed between reading the keys and reading its detail comes back null and is
            // skipped.
            if (detail != null) {
                jbDetails.add(detail);
            }
        }
        return jbDetails;
    }

    // 获取指定的job
    public JobDetail findJobInScheduler(JobKey jobKey) {
        if (this.scheduler == null) {
            return null;
        }
        if ((jobKey.getName().trim().length() <= 0)
                || (jobKey.getGroup().trim().length() <= 0)) {
            return null;
        }
        JobDetail tempDetail = null;
        List<JobDetail> lstJobs = null;
        try {
            // Lists the job's whole group and compares names one by one; returns null when none
            // matches or when listing fails.
            lstJobs = this.getJobsInScheduler(jobKey.getGroup());
        } catch (SchedulerException e) {
            e.printStackTrace();
            return null;
        }
        if (lstJobs == null || lstJobs.size() < 1)
            return null;
        for (JobDetail tempJDetail : lstJobs) {
            if (tempJDetail.getKey().getName().equals(jobKey.getName())) {
                return tempJDetail;
            }
        }
        return tempDetail;
    }


    // 删除一个指定的组in Scheduler
    public String deleteGroupInScheduler(String jobGroupName) {
        if (this.scheduler == null) {
            return "scheduler null";
        } else if (jobGroupName == null) {
            return "need group name";
        } else if (jobGroupName.trim().length() <= 0) {
            return "need group name";
        } else {
            Set<JobKey> keySet = null;
            try {
                GroupMatcher<JobKey> machers =
                        GroupMatcher.jobGroupEquals(jobGroupName);
                // Set 转 list
                keySet = this.scheduler.getJobKeys(machers);
            } catch (SchedulerException e1) {
            }

            List<JobKey> jbKeys = new ArrayList<JobKey>();
            if (keySet != null && keySet.size() > 0) {
                for (JobKey key : keySet) {
                    if (key != null) {
                        jbKeys.add(key);
                    }
                }
                try {
                    // All keys of the group are removed in one deleteJobs call.
                    this.scheduler.deleteJobs(jbKeys);
                } catch (SchedulerException e) {
                    return e.getMessage();
                }
                return "success";
            } else {
                return "jobs in group missed..";
            }
        }
    }

    // 判断某个组是否被使用
    public String validationGroupName(String groupName) {
        if (this.scheduler == null) {
            return "scheduler null";
        } else if ((groupName == null) || (groupName.trim().length() <= 0)) {
            return "need group name";
        } else {
            List<String> groupNames = null;
            try {
                groupNames = this.scheduler.getJobGroupNames();
            } catch (SchedulerException e1) {
                return e1.getMessage();
            }
            if (groupNames != null) {
                for (String grName : groupNames) {
                    // Compares against the trimmed input. "false" means some job already uses the
                    // group and "true" means it is free; existing groups [daily] with input "
                    // daily " give "false".
                    if (grName.equals(groupName.trim())) {
                        return "false";
                    }
                }
            }
            return "true";
        }
    }

    // 获取到指定的scheduler中所有的jobDetails
    public List<JobDetail> getJobsInScheduler() {
        if (this.scheduler == null) {
            return null;
        } else {
            List<JobDetail> details = null;
            List<String> groupNames = null;
            try {
                groupNames = this.scheduler.getJobGroupNames();
            } catch (SchedulerException e1) {
                return null;
            }
            // No groups at all gives null, not an empty list.
            if (groupNames == null || groupNames.size() < 1) {
                return null;
            }
            for (String groupName : groupNames) {
                List<JobDetail> groupJobs = null;
                try {
                    groupJobs = this.getJobsInScheduler(groupName);
                } catch (SchedulerException e) {
                    return details;
                }
                if (groupJobs == null) {
                    continue;
                }
                // The first group's list becomes the result and later groups are appended to it;
                // groups A with two jobs and B with one give three details, A's first. A failure
                // on a later group returns what was gathered so far.
                if (details == null) {
                    details = groupJobs;
                } else {
                    for (JobDetail jbDetail : groupJobs) {
                        details.add(jbDetail);
                    }
                }
            }
            return details;
        }
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

}
