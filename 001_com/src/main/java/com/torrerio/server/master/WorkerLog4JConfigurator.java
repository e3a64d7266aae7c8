/*
 * When a worker starts, this builds its Log4J properties from the template through the config
 * factory. It sends them to that worker's remote Log4J configurator, found through the bean
 * factory.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.WorkerStartedProcesser;
import com.torrerio.server.commontypes.WorkerId;
import com.torrerio.server.commontypes.WorkerStartParam;

import java.util.Properties;

public class WorkerLog4JConfigurator implements WorkerStartedProcesser {
	private WorkerLog4JConfigFactory configFactory;
	private Properties template;
	private WorkerBeanFactory workerBeanFactory;

	@Override
	public void processStarted(WorkerStartParam startParam) {
		WorkerId workerId = new WorkerId(startParam.workerId);
		Properties properties = this.configFactory.getConfig(workerId, this.template);
		workerBeanFactory.getLog4JConfigurator(startParam.workerId).update(properties);
	}

	public void setWorkerBeanFactory(WorkerBeanFactory workerBeanFactory) {
		this.workerBeanFactory = workerBeanFactory;
	}

	public void setWorkerLog4JConfigFactory(WorkerLog4JConfigFactory configFactory) {
		this.configFactory = configFactory;
	}

	public void setTemplate(Properties template) {
		// Only the entries are copied, via putAll; later changes to the caller's Properties object
		// do not reach the template.
		this.template = new Properties();
		this.template.putAll(template);
	}
}
