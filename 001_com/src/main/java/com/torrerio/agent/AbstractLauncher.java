/*
 * Launches an external server process from a start file in the working directory, with subclasses
 * supplying the file name and the leading command words. The constructor wraps one shared command
 * list in a single ProcessBuilder. start() sets the daemon port in the child's environment, fills
 * that list and launches the process, then hands the merged output to a ReadInputThread. dispose()
 * interrupts that reader.
 */
package com.torrerio.agent;

import com.torrerio.server.host.webapp.ReadInputThread;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.cal10n.LocLogger;

abstract class AbstractLauncher implements IServerLauncher
{
    private static final ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.server.host.webapp.WebAppHost");

    private static final LocLogger logger = LogUtil.getLocLogger(
            AbstractLauncher.class, resourceManager);

    private ProcessBuilder processBuilder;

    private int daemonPort;

    /**
     * ProcessBuilder does not copy the list it is constructed with, so whatever start() adds here
     * becomes the command that is launched.
     */
    private List<String> shellCommands;

    /**
     * Volatile so that dispose(), called on another thread, sees the reader assigned by start().
     */
    private volatile ReadInputThread outputReader;

    protected AbstractLauncher(int daemonPort)
    {
        this.daemonPort = daemonPort;
        shellCommands = new ArrayList<String>();
        processBuilder = new ProcessBuilder(shellCommands);
        // Keeps the child process from inheriting this variable from the current process's
        // environment.
        processBuilder.environment().remove("com.torrerio.server.scheduledRestart");
    }

    @Override
    public void dispose()
    {
        // Reads the volatile field once, so the null check and the interrupt act on the same
        // thread object.
        Thread outputReader = this.outputReader;
        if (outputReader != null)
        {
            outputReader.interrupt();
        }
    }

    @Override
    public void start() throws IOException
    {
        logger.info("restarting iserver.");
        processBuilder.environment().put("com.torrerio.server.daemonport",
                String.valueOf(daemonPort));
        // The subclass's words go first and the start file's path is appended after them, so the
        // file is run by whatever the subclass put in front.
        addShellCommand(shellCommands);

        File currentDirectory = new File(System.getProperty("user.dir"));

        File startFile = new File(currentDirectory, getStartFileName());
        if (!startFile.exists())
        {
            throw new FileNotFoundException(startFile.getAbsolutePath() + " not exit.");
        }
        shellCommands.add(startFile.getCanonicalPath());

        // Merging stderr into stdout lets the single reader thread drain both, so the child cannot
        // block on a full error pipe.
        processBuilder.redirectErrorStream(true);
        Process process = processBuilder.start();

        outputReader = new ReadInputThread(process.getInputStream(), "ReadIServerOutput");
        outputReader.start();
    }

    protected abstract String getStartFileName() throws IOException;

    protected abstract void addShellCommand(List<String> subCommands);

    @Override
    public ProcessBuilder builder()
    {
        return processBuilder;
    }
}
