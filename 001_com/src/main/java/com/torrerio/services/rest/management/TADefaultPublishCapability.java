/*
 * Public-field holder reporting whether default publishing is supported, the network dataset
 * count, the single datasource and dataset names, which Sm fields exist, and license flags.
 */
package com.torrerio.services.rest.management;

public class TADefaultPublishCapability {
    public boolean support;
    public int networkDatasetCount;
    public String sigleNetworkDatasourceName;
    public String sigleNetworkDatasetName;
    public boolean hasSmLengthField;
    public boolean hasSmEdgeIDField;
    public boolean hasSmNodeIDField;
    public boolean hasSmFNodeField;
    public boolean hasSmTNodeField;
    public boolean iServerStandard;
    public boolean noTALicense;
}
