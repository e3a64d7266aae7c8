package com.torrerio.services.commontypes;

/**
 * 服务状态。
 */
public class ServiceStatus extends Enum {

    /**
     * Numbered 0 to 3 in the order of a start and stop cycle.
     */
    public static final ServiceStatus STARTING = new ServiceStatus(0);
    public static final ServiceStatus STARTED = new ServiceStatus(1);
    public static final ServiceStatus STOPPING = new ServiceStatus(2);
    public static final ServiceStatus STOPPED = new ServiceStatus(3);

    public ServiceStatus() {
    }

    private ServiceStatus(int value) {
        super(value);
    }
}
