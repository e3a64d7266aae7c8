/*
 * Public boolean flags reporting whether traffic transfer analysis is supported and which edition,
 * license or dataset kinds are missing.
 */
package com.torrerio.services.rest.management;

public class TrafficTransferAnalystResult {
    public boolean isSupport;
    public boolean isStandardVersion;
    public boolean noTALicense;
    public boolean noLineDataset;
    public boolean noPointDataset;
    public boolean noTabularDataset;
}
