/*
 * Obtains Quartz schedulers through the StdSchedulerFactory stored in the servlet context under
 * the factory key attribute.
 */
package com.torrerio.geoprocessor.jobscheduling.util;

import javax.servlet.http.HttpServletRequest;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

public class SchedulerActionUtil
{
	public static StdSchedulerFactory getSchedulerFactory(HttpServletRequest request)
	{
		return (StdSchedulerFactory) request.getSession().getServletContext().getAttribute("org.quartz.impl.StdSchedulerFactory.KEY");
	}

	public static Scheduler getScheduler(HttpServletRequest request, String name)
	{
		StdSchedulerFactory factory = SchedulerActionUtil.getSchedulerFactory(request);
		Scheduler scheduler = null;
		try
		{
			// A SchedulerException is swallowed here, so callers must handle a null scheduler.
			scheduler = factory.getScheduler(name);
		}
		catch (SchedulerException e2)
		{
		}
		return scheduler;
	}
}
