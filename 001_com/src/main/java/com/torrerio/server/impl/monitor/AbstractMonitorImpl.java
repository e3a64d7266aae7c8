/*
 * Base for monitor components that turn a node fault into an UNREAD MonitorExceptionInfo record
 * and store it through a MonitorRecordManager. The manager is given at construction and can be
 * swapped later through updateMonitorRecordManager. Store failures are logged and never reach the
 * caller.
 */
package com.torrerio.server.impl.monitor;

import com.torrerio.server.api.MonitorRecordManager;
import com.torrerio.server.commontypes.MonitorExceptionInfo;
import com.torrerio.server.impl.resource.ServerMonitorResource;
import com.torrerio.services.util.ResourceManager;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public abstract class AbstractMonitorImpl {
    static ResourceManager resourceManager = new ResourceManager(ServerMonitorResource.class);
    static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    private static LocLogger logger = loggerFactory.getLocLogger(AbstractMonitorImpl.class);

    private MonitorRecordManager recordManager;

    public AbstractMonitorImpl(MonitorRecordManager recordManager ){
        this.recordManager = recordManager;
    }

    /**
     * Later addMonitorException calls use this manager; records already written are not moved.
     */
    public void updateMonitorRecordManager(MonitorRecordManager recordManager){
        this.recordManager = recordManager;
    }


    public void addMonitorException(String id, MonitorExceptionInfo.MonitorExceptionType type,
                                    MonitorExceptionInfo.MonitorExceptionLevel level, long time,String exceptionContent){
        MonitorExceptionInfo exceptionInfo = new MonitorExceptionInfo();
        exceptionInfo.type = type;
        exceptionInfo.level =level;
        // Every new record starts as UNREAD; the caller cannot choose its status.
        exceptionInfo.status = MonitorExceptionInfo.MonitorExceptionStatus.UNREAD;
        exceptionInfo.nodeId = id;
        exceptionInfo.occurTime = time;
        exceptionInfo.content = exceptionContent;
        try {
            recordManager.addMonitorExceptionInfo(exceptionInfo);
        }catch (RuntimeException e){
            // Any RuntimeException is swallowed and logged at debug level only, so the caller gets
            // no sign that the record was lost. This includes the NullPointerException raised when
            // the manager is null.
            logger.debug(e.getMessage(),e);
        }
    }
}
