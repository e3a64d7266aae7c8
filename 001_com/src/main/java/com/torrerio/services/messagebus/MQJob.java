package com.torrerio.services.messagebus;

import org.quartz.Job;
import org.quartz.JobExecutionContext;

/**
 * The scheduled commit of a message queue: MQTask names each job after its queue, and at the
 * queue's commit time the job has the message bus send that queue's messages.
 */
public class MQJob implements Job {
    @Override
    public void execute(JobExecutionContext context) {
        // The name of the job key is the queue name, as MQTask sets it.
        MessageBus.getInstance().sendMessages(context.getJobDetail().getKey().getName());
    }
}
