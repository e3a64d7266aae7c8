/*
 * Rewrites a worker's log4j properties so that each file appender writes into a subdirectory named
 * after that worker's port, beside the file configured originally. setWorkerStartParams fills the
 * worker-to-port map that getConfig reads, so it must be called first.
 */
package com.torrerio.server.master;

import com.google.common.collect.Maps;
import com.torrerio.server.commontypes.WorkerId;
import com.torrerio.server.commontypes.WorkerStartParam;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class MasterLogBasedLogConfigFactory implements WorkerLog4JConfigFactory {

    private Map<WorkerId, String> workerPorts = Maps.newHashMap();

    /**
     * 在{@code workerLog4jConfig}的基础上，将日志文件放到以Worker端口命名的子目录中。
     */
    @Override
    public Properties getConfig(WorkerId workerId, Properties workerLog4jConfig) {
        Properties log4jConfig = new Properties();
        // Put in before the copied entries, so a log4j.reset key in the input overwrites this
        // value.
        log4jConfig.put("log4j.reset", "true");
        for (Map.Entry<Object, Object> entry : workerLog4jConfig.entrySet()) {
            String key = entry.getKey().toString();
            String value = entry.getValue().toString();
            // Only keys ending in .File are treated as paths. Example: a worker on port 8091 with
            // log4j.appender.A.File=/logs/app.log gets /logs/8091/app.log, and the directory is
            // created first.
            if (StringUtils.endsWith(key, ".File")) {
                File file = new File(value);
                File workerDir = new File(file.getParentFile(), getWorkerSubdir(workerId));
                try {
                    // If the directory cannot be created, the whole call fails with
                    // IllegalStateException.
                    FileUtils.forceMkdir(workerDir);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                try{
                    // The canonical form is used; if computing it throws IOException, the absolute
                    // path is used instead.
                    value = new File(workerDir, file.getName()).getCanonicalPath();
                }catch (IOException e) {
                    value = new File(workerDir, file.getName()).getAbsolutePath();
                }

            }
            log4jConfig.put(key, value);
        }
        return log4jConfig;
    }

    private String getWorkerSubdir(WorkerId workerId) {
        return workerPorts.get(workerId);
    }

    public void setWorkerStartParams(WorkerStartParam[] workerStartParams) {
        for (WorkerStartParam workerStartParam : workerStartParams) {
            workerPorts.put(new WorkerId(workerStartParam.workerId), workerStartParam.port);
        }
    }
}
