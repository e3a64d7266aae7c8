/*
 * A lazily created single factory that builds Quartz schedulers with StdSchedulerFactory from the
 * properties supplied by ConfigResourceLoader. Before initializing, it sets
 * org.quartz.scheduler.instanceName to the wanted name. getSchedulerByDefault uses the fixed name
 * "DefaultSchedulerName". Failures become null results, so callers must check for null.
 */
package com.torrerio.geoprocessor.jobscheduling.control;

import com.torrerio.geoprocessor.jobscheduling.resource.ConfigResourceLoader;

import java.util.Properties;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.SchedulerRepository;
import org.quartz.impl.StdSchedulerFactory;

// 调度器Scheduler工厂类,目的实例化标准或者自自定义的 Scheduler
public class JobSchedulerFactory {
    private static JobSchedulerFactory instance = null;

    // 获取一个默认的Scheduler,如果一个标准的Scheduler没有创建，则根据配置实例化一个，默认标准的名
    // 为：DefaultSchedulerName
    public Scheduler getSchedulerByDefault() {
        // StdSchedulerFactory.getScheduler returns the scheduler already registered under the
        // configured instance name or creates it, so repeated calls with one name share one
        // scheduler.
        Scheduler scheduler = getSchedulerByName("DefaultSchedulerName");
        if (scheduler == null) {
            // Reached only when the named lookup returned null, that is, when configuration is
            // missing or initialization failed; the fallback uses the same name and settings.
            scheduler = createSchedulerByDefault();
        }
        return scheduler;
    }

    // 获取用默认方式使用StdScheduler实例化一个默认标准Scheduler
    public Scheduler createSchedulerByDefault() {
        String defaultSchedName = "DefaultSchedulerName";
        Scheduler sched = null;
        try {

            sched = createSchedulerByStdWithName(defaultSchedName);

        } catch (Exception ex) {
            sched = null;
        }
        return sched;
    }

    // 根据调度器的名称实例化一个标准的sheduler
    public synchronized Scheduler createSchedulerByStdWithName(
            String schedulerName) throws Exception {
        StdSchedulerFactory factory = new StdSchedulerFactory();
        Properties prop =
                ConfigResourceLoader.getInstance().getProp();
        if (prop == null) {
            // Missing configuration is thrown as a plain Exception, which createSchedulerByDefault
            // turns into null.
            throw new Exception("资源配置出错，请重新读取");
        }
        // 设置作业计划的名称
        String propName = "org.quartz.scheduler.instanceName";
        String instanceName = prop.getProperty(propName);
        // An absent instance name is set to schedulerName and a non-empty one is replaced; an
        // empty one is left as it is.
        if (instanceName == null) {
            prop.put("org.quartz.scheduler.instanceName", schedulerName);
        } else {
            if (instanceName.length() > 0) {
                prop.setProperty(propName, schedulerName);
            }
        }
        try {
            factory.initialize(prop);
            return factory.getScheduler();
        } catch (SchedulerException e) {
            return null;
        }

    }

    // 获取一个指定名称的Scheduler，如果没有实例化则根据自定义的方式实例化这个指定名称的Scheduler
    public synchronized Scheduler getSchedulerByName(String name) {
        StdSchedulerFactory factory = new StdSchedulerFactory();
        String propName = "org.quartz.scheduler.instanceName";
        Properties prop =
                ConfigResourceLoader.getInstance().getProp();
        if (prop == null) {
            return null;
        }
        try {
            // Here the name always overwrites the configured instance name, unlike in
            // createSchedulerByStdWithName.
            prop.put(propName, name);
            factory.initialize(prop);
            return factory.getScheduler();
        } catch (SchedulerException e) {
        }
        return null;
    }


    // 根据一个SchedulerFactory实例和scheduler的名称获取相应的Scheduler
    public synchronized Scheduler getSchedulerByName(
            StdSchedulerFactory stdFactory, String schedName) {
        if (stdFactory == null) {
            return null;
        }
        if (schedName == null) {
            return null;
        }
        if (schedName.trim().length() <= 0) {
            return null;
        }
        Scheduler scheduler;
        try {
            // Only looks the name up among schedulers already created and does not create one.
            scheduler = stdFactory.getScheduler(schedName);
        } catch (SchedulerException exception) {
            scheduler = null;
        }
        return scheduler;
    }

    // 判断名称为schedulName的Scheduler是否存在
    public boolean schedulerIsExits(String schedulName) {
        // 检测是否SchedulerRepository中存在 则为存在
        if (SchedulerRepository.getInstance().lookup(schedulName) != null) {
            return true;
        } else {
            return false;
        }
    }

    // 保持SchedulerFactory对象为单例
    public static synchronized JobSchedulerFactory getInstance() {
        // Because the method is synchronized, concurrent first calls still create a single
        // instance.
        if (instance == null) {
            instance = new JobSchedulerFactory();
        }
        return instance;
    }
}
