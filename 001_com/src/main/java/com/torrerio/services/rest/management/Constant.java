/*
 * Non-instantiable holder of string keys shared by the management code. Some are URL parameter
 * names for component sets, provider sets and providers. The rest are keys for looking up
 * server-side objects such as the server manager, tile components, workspace info, monitoring, the
 * repository and several server kinds.
 */
package com.torrerio.services.rest.management;

public final class Constant {

	/**
	 * Private, so the class serves only as a namespace for its constants.
	 */
	private Constant() {
	}

	/**
	 * Values are compared as literal strings, so callers must match spelling and case exactly:
	 * processingserver is all lower case, while sparkServerManager is camel case.
	 */
	public static final String COMPONENTSETURLPARAMNAME = "componentSetName";
	public static final String PROVIDERSETURLPARAMNAME = "providerSetName";
	public static final String PROVIDERURLPARAMNAME = "providerName";
	public static final String PROVIDERSETCONFIGID = "providerSet";
	public static final String CONFIGKEY = "managementServiceConfig";
	public static final String SERVERMANAGERKEY = "serverManager";

	public static final String TILEMASTER = "tileMaster";
	public static final String MAPCOMPONENTHELPER = "mapComponentHelper";
    /**
     * Unlike the other constants, this holds a dotted package-style name rather than a single key.
     */
    public static final String SERVER_IMPL= "com.torrerio.server.serverimpl";

    public static final String TILESOURCECONTAINERPARAMNAME = "tileSourceContainer";
	public static final String TILESTOREMANAGERPARAMNAME = "tileStoreManager";
    public static final String WORKSPACEINFOGETTERPARAMNAME = "workspaceInfoGetter";
    public static final String MULTIWORKERCONFIGURATIONNAME = "multiWorkerConfiguration";
    public static final String SERVERCONFIGURATION = "serverConfiguration";
	public static final String TILEDELIVERY = "tileDelivery";
	public static final String MONITORMANAGERKEY = "monitorManager";
    public static final String REPOSITORYMANGER = "repositoryManager";
    public static final String PROCESSINGSERVER = "processingserver";
    public static final String SPARKSERVERMANAGER = "sparkServerManager";
    public static final String BIGDATASERVER = "bigdataserver";
    public static final String STREAMINGSERVER = "streamingserver";
    public static final String GEOPROCESSINGSERVER = "geoprocessingserver";
    public static final String MACHINELEARNINGSERVER = "machinelearningserver";
    public static final String METAINFOCONTAINER = "metaInfocontainer";

}
