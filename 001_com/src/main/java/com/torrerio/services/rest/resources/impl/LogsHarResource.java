/*
 * Reports the .har files found directly in the ../logs directory, a path resolved against the
 * process working directory, with each file's size in readable form. A missing directory or an
 * empty match returns a result with isExisted false and no size map. Otherwise the map is keyed by
 * file name and isExisted is true.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.management.LogsHarResult;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.slf4j.cal10n.LocLogger;

/**
 * 获取Har格式日志文件信息
 */
public class LogsHarResource extends ManagerResourceBase {

    private static ResourceManager resourceManager = ManagementResourceUtil
            .getResourceManager();
    static LocLogger logger = LogUtil.getLocLogger(ComponentSettingSetResource.class, resourceManager);

    public LogsHarResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(util.supportedOperations("GET", "HEAD"));
    }

    @Override
    public final boolean isResourceExist() {
        return true;
    }

    @Override
    public final Object getResourceContent() {

        LogsHarResult logsHarResult = new LogsHarResult();

        File systemLogsHarDir = new File("../logs");
        // isDirectory is already false for a missing path, so either failing check returns early
        // with isExisted false.
        if (!systemLogsHarDir.isDirectory() || !systemLogsHarDir.exists()) {
            logsHarResult.isExisted = false;
            return logsHarResult;
        }

        // Not recursive: only files in ../logs itself whose names end in .har are listed.
        Collection<File> harFiles = FileUtils.listFiles(systemLogsHarDir, new String[] { "har" }, false);

        if (harFiles.size() <= 0) {
            logsHarResult.isExisted = false;
            return logsHarResult;
        }

        logsHarResult.harFileSizes = new HashMap<String, String>();

        for (File harFile : harFiles) {
            String name = harFile.getName();
            // byteCountToDisplaySize rounds down to whole units, so 2048 bytes shows as "2 KB" and
            // 1500 bytes as "1 KB".
            String size = FileUtils.byteCountToDisplaySize(FileUtils.sizeOf(harFile));
            logsHarResult.harFileSizes.put(name, size);
        }
        logsHarResult.isExisted = true;
        return logsHarResult;
    }


}
