/*
 * Quartz job that performs a scheduled restart by running the shutdown script in the working
 * directory. It reads its ScheduledRestartTask from the job data under "task", where
 * ScheduledRestartTask.update put it. It uses that task's restarting flag so that only the first
 * firing does anything.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.server.host.webapp.resource.Resource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.cal10n.LocLogger;

/**
 * 定时重启任务
 */
public class ScheduledRestartJob implements Job {
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");
    private static LocLogger logger = LogUtil.getLocLogger(ScheduledRestartJob.class, resourceManager);

    public ScheduledRestartJob() {
    }

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        JobDataMap map = context.getJobDetail().getJobDataMap();
        // The same task instance that scheduled this job, so the flag set below is visible to
        // later firings.
        ScheduledRestartTask task = (ScheduledRestartTask) map.get("task");

        boolean isReStarting = task.isRestarting();
        if (isReStarting) {
            return;
        }
        boolean isWindows = System.getProperty("os.name").toLowerCase().contains("windows");
        // The script is resolved against the user.dir system property, so it must sit in the
        // process's working directory.
        final String fileName = isWindows ? "shutdown.bat" : "shutdown.sh";
        File shutdownFile = new File(new File(System.getProperty("user.dir")), fileName);
        logger.warn(resourceManager.getMessage(Resource.ScheduledRestartBegin));

        try {
            //此flag置为true，每次到重启时间点时，不会重复执行重启任务
            task.setRestarting(true);
            runCommand(shutdownFile.getAbsolutePath());
        } catch (IOException e) {
            // FileNotFoundException from runCommand is an IOException, so a missing script ends up
            // logged here.
            logger.error(resourceManager.getMessage(Resource.ScheduledRestartBeginException, e.getMessage()));
        }
    }

    private  void runCommand(String command) throws IOException {
        logger.debug("start execute command:"+command);
        List<String> cmd = new ArrayList<String>();
        // ProcessBuilder uses the given list directly rather than a copy, so the entries added
        // below form the command it starts.
        ProcessBuilder pb = new ProcessBuilder(cmd);
        boolean isWindows = System.getProperty("os.name").toLowerCase().contains("windows");
        if (isWindows) {
            // Windows runs "cmd /c script" and other systems run "sh script".
            cmd.add("cmd");
            cmd.add("/c");
        } else {
            cmd.add("sh");
        }
        File commandFile = new File(command);
        if (!commandFile.exists()) {
            throw new FileNotFoundException(commandFile.getAbsolutePath() + " not exist.");
        }
        cmd.add(command);
        // stderr is merged into stdout, so the single stream read below carries both.
        pb.redirectErrorStream(true);
        Process process = pb.start();
        String encoding = "UTF-8";
        // The process output is read with UTF-8 and logged at debug level.
        logger.debug(Tool.getTextFromStream(process.getInputStream(), encoding));
    }


}
