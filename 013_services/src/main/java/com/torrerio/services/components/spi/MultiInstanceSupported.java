package com.torrerio.services.components.spi;

/**
 * A provider setting that says whether its provider may run in several worker instances at once.
 */
public interface MultiInstanceSupported {

    /**
     * True lets the provider run in several worker instances at once.
     */
    boolean isMultiInstance();

    void setMultiInstance(boolean isEnable);
}
