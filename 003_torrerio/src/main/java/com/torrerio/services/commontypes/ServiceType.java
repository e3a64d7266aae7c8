package com.torrerio.services.commontypes;

/**
 * 服务类型。
 */
public class ServiceType extends Enum {

    /**
     * Numbered 0 to 5 in declaration order, one number per kind of service listed.
     */
    public static final ServiceType MAPSERVICE = new ServiceType(0);
    public static final ServiceType DATASERVICE = new ServiceType(1);
    public static final ServiceType SPATIALANALYSTSERVICE = new ServiceType(2);
    public static final ServiceType NETWORKANALYSTSERVICE = new ServiceType(3);
    public static final ServiceType TRAFFICTRANSFERANALYSTSERVICE = new ServiceType(4);
    public static final ServiceType GRIDANALYSTSERVICE = new ServiceType(5);

    public ServiceType() {
    }

    private ServiceType(int value) {
        super(value);
    }
}
