/*
 * Runs a daily background cleanup of "temp" folders under the server's output directory and under
 * any provider output path configured through MapProviderSetting. clearFileTimed schedules a
 * ClearFileTimerTask on a daemon Timer whose first run lands at the configured clock time and then
 * repeats every 24 hours, and destroy cancels it. The time fields and the delete mode are static
 * state read when the task is scheduled, so the package-private setters only matter if called
 * before clearFileTimed.
 */
package com.torrerio.server.host.webapp.handlers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.config.Config;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.host.webapp.resource.Resource;
import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.util.DeleteDirectoryUtils;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * @brief
 *  专门用来删除output目录下的temp及其子文件夹下的文件，每天在设定时间删除一次
 */
public final class ClearTempDirTask {

    // log properties
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    private static final LocLogger logger = locLoggerFactory.getLocLogger(ClearTempDirTask.class);
    // resourceManager
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");

    /**
     * Holds the timer created by clearFileTimed so destroy can cancel it; it stays null until a
     * non-null Config is passed.
     */
    private static Timer timer = null;
    /**
     * Time of day for each run, by default 03:00:00.000 local time; hour is applied to the 24-hour
     * HOUR_OF_DAY field.
     */
    private static int hour = 3;
    private static int minute = 0;
    private static int second = 0;
    private static int millisecond = 0;

    enum DeleteType {
        PRE_DAY,
        ALL
    }

    // 默认只删除前一天的
    private static DeleteType deleteType = DeleteType.PRE_DAY;

    private ClearTempDirTask(){

    }

    /**
     * 启动每天定时执行的临时目录清理任务
     * @param config Config 配置对象
     */
    public static void clearFileTimed(Config config) {
        if (config != null){
            // The second constructor argument makes the timer thread a daemon, so it does not keep
            // the JVM alive at shutdown.
            timer = new Timer(ClearTempDirTask.class.getSimpleName() + "-clearFileTimed", true);
            // The period is one day in milliseconds (86,400,000); the delete mode is copied into
            // the task here, so a later setDeleteType does not change an already scheduled task.
            timer.schedule(new ClearFileTimerTask(config, deleteType), getInitialDelay(), 24 * 60 * 60 * 1000);
        }
    }

    public static void destroy() {
        if (timer != null) {
            // cancel stops future runs and purge drops the cancelled task from the queue; the
            // field itself is not cleared.
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * Returns milliseconds until the next configured time. For 03:00 and a current time of 10:00,
     * today's 03:00 lies 7 hours in the past, so the result is 24h - 7h = 17 hours; at 01:00 it is
     * simply 2 hours.
     */
    private static long getInitialDelay(){
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);

        long initialTime = calendar.getTimeInMillis();
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long intervalTime = initialTime - currentTime;
        //今天的设定时间已过时，intervalTime将会是负值，此时改为到明天设定时间的间隔
        if (intervalTime < 0){
            intervalTime = 24 * 60 * 60 * 1000 - (currentTime - initialTime);
        }
        return intervalTime;
    }

    static void setHour(int hour){
        ClearTempDirTask.hour = hour;
    }

    static void setMinute(int minute){
        ClearTempDirTask.minute = minute;
    }

    static void setSecond(int second){
        ClearTempDirTask.second = second;
    }

    static void setMillisecond(int millisecond){
        ClearTempDirTask.millisecond = millisecond;
    }

    static void setDeleteType(DeleteType deleteType){
        ClearTempDirTask.deleteType = deleteType;
    }

    /**
     * Timer body that cleans the main output temp folder first and then each qualifying provider's
     * temp folder, using the delete mode fixed at construction.
     */
    static class ClearFileTimerTask extends TimerTask {

        Config config = null;
        DeleteType deleteType = DeleteType.PRE_DAY;

        /**
         *
         * @param config Config 配置对象
         * @param deleteAllTempDir 用于确定是删除所有temp目录还是只删除前一天的目录
         */
        ClearFileTimerTask(Config config, DeleteType deleteAllTempDir){
            this.config = config;
            this.deleteType = deleteAllTempDir;
        }

        @Override
        public void run() {
            String outputDirectory = this.getOutputDirectory();
            // Skips both a real null and the literal text "null".
            if (outputDirectory != null && !outputDirectory.equals("null")) {
                deleteTempDirectory(outputDirectory);
            }
            // Each provider is handled inside its own try, so an exception from one provider's
            // path is logged and the loop goes on to the rest.
            for (ProviderSetting providerSetting : this.config.listProviderSettings()) {
                try {
                    if(providerSetting.config instanceof MapProviderSetting) {
                        // localDirectory 服务的output目录自定义设置
                        String localDirectory = ((MapProviderSetting) providerSetting.config).getOutputPath();

                        if (localDirectory != null && !localDirectory.equals("null")) {
                            deleteTempDirectory(localDirectory);
                        }
                    }
                } catch (Exception e) {
                    logger.error(e.getMessage());
                }
            }
        }


        private String getOutputDirectory(){
            File outputDir = null;
            try {
                String iserverHome = Tool.getIserverHome();
                outputDir = new File(iserverHome, "/output");
                // The canonical path resolves "." and ".." segments and links; if that throws
                // IOException the plain absolute path is used instead.
                return outputDir.getCanonicalPath();
            } catch (IOException e) {
                return outputDir.getAbsolutePath();
            }
        }

        private void deleteTempDirectory(String localDirectory){

            if(StringUtils.isBlank(localDirectory)){
                return;
            }

            String tempDirectory = localDirectory + "/temp";
            // Backslashes are turned into forward slashes, so "D:\out" becomes "D:/out/temp".
            tempDirectory = tempDirectory.replaceAll("\\\\","/");
            File dir = new File(tempDirectory);

            if (dir.exists()){
                // PRE_DAY hands the path to DeleteDirectoryUtils with the argument 1; ALL removes
                // the whole temp directory with deleteQuietly, which reports no errors.
                if (deleteType.equals(DeleteType.PRE_DAY)){
                    DeleteDirectoryUtils.deleteDirectory(tempDirectory, 1);
                } else {
                    FileUtils.deleteQuietly(new File(tempDirectory));
                }
                // Logged after either delete call returns, without checking its result.
                logger.info(resourceManager.getMessage(Resource.DirDeletedBySystem.name(), tempDirectory));
            }

        }


    }

}
