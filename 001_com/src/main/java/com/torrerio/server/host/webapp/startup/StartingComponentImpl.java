/*
 * Default StartingComponent: holds the product description, the logo resource and a MemoryAppender
 * that collects startup logs. init attaches the configured filters to the appender and hooks it
 * into log4j, so setLogFilters and setLogAppender take effect only if called before it.
 * getLogInfos reads new log entries from the appender and adds the recorded startup failure, if
 * any.
 */
package com.torrerio.server.host.webapp.startup;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.spi.Filter;

/**
 * {@link StartingComponent} 的默认实现。
 */
public class StartingComponentImpl implements StartingComponent {

    private MemoryAppender memoryAppender = new MemoryAppender();

    private List<Filter>   logFilters     = Collections.emptyList();

    private Throwable      failedReason   = null;

    private String         productDescription = "";

    private String                 logoResource;

    private byte[] logo = null;

    @Override
    public void init() {
        for (Filter logFilter : logFilters) {
            memoryAppender.addFilter(logFilter);
        }
        // Filters are added before the appender is attached to the root logger, so no event
        // reaches it unfiltered.
        memoryAppender.init();
    }

    @Override
    public void setProductDescription(String productName) {
        this.productDescription = productName;
    }

    @Override
    public void setLogFilters(List<Filter> filters) {
        this.logFilters = filters;
    }

    @Override
    public void setLogAppender(MemoryAppender appender) {
        this.memoryAppender = appender;
    }

    @Override
    public void dispose() {
        memoryAppender.destroy();
    }

    @Override
    public void setInitFailedReason(Throwable throwable) {
        this.failedReason = throwable;
    }

    @Override
    public StartingLogInfos getLogInfos(int offset) {
        StartingLogInfos logInfos = memoryAppender.getLogInfos(offset);
        // Once a reason is set, failure details are attached on every poll, with the stack given
        // as one string per frame.
        if (failedReason != null) {
            logInfos.failedMessage = this.failedReason.toString();
            StackTraceElement[] stackTraceElements = this.failedReason.getStackTrace();
            logInfos.stackTraceInfos = new String[stackTraceElements.length];
            for (int i = 0; i < stackTraceElements.length; i++) {
                logInfos.stackTraceInfos[i] = stackTraceElements[i].toString();
            }
        }
        return logInfos;
    }

    @Override
    public String getProductDescription() {
        return productDescription;
    }

    @Override
    public void setLogoResource(String logoResource) {
        this.logoResource = logoResource;
    }

    @Override
    public byte[] getLogo() throws IOException {

        // Loaded from the context class loader on the first call and cached, so later calls return
        // the same array and later changes to logoResource have no effect.
        if(logo == null) {
            InputStream data = null;
            try {
                data = Thread.currentThread().getContextClassLoader().getResourceAsStream(logoResource);
                logo = IOUtils.toByteArray(data);
            } finally {
                IOUtils.closeQuietly(data);
            }
        }

        return logo;
    }
}
