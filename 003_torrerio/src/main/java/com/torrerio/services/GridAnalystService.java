/*
 * Runs grid and surface analysis requests against one shared workspace and reports the datasources
 * and datasets it holds. The constructor checks the license and packs the three config objects
 * into an array, which initialize unpacks by position to open the workspace; start and restart
 * rerun initialize with that saved array. The info and analysis methods each hold gridLock, read
 * superWorkspace, and return a plain string name or array; failures mostly end up as log warnings
 * and an empty or null result. Service status moves through STARTING, STARTED, STOPPING and
 * STOPPED, and stop drops the workspace reference.
 */
package com.torrerio.services;

import com.torrerio.analyst.gridanalyst.InterpolationAnalyst;
import com.torrerio.analyst.gridanalyst.InterpolationIDWParameter;
import com.torrerio.analyst.gridanalyst.SearchMode;
import com.torrerio.analyst.gridanalyst.SurfaceAnalyst;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.Datasources;
import com.torrerio.data.ProductType;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Workspace;
import com.torrerio.services.commontypes.DataSourceInfo;
import com.torrerio.services.commontypes.DatasetInfo;
import com.torrerio.services.commontypes.DatasetType;
import com.torrerio.services.commontypes.InterpolationParameter;
import com.torrerio.services.commontypes.PixelFormat;
import com.torrerio.services.commontypes.Rect2D;
import com.torrerio.services.commontypes.ServerConfigInfo;
import com.torrerio.services.commontypes.ServiceStatus;
import com.torrerio.services.commontypes.ServiceType;
import com.torrerio.services.commontypes.SurfaceExtractParameter;
import com.torrerio.services.utility.Tool;
import com.torrerio.services.utility.logging.LogType;
import com.torrerio.services.utility.logging.Logger;
import com.torrerio.services.util.ResourceManager;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Lifecycle state (serviceStatus, lockTarget) comes from Service; this class adds the workspace,
 * the saved init array and its own lock.
 */
public class GridAnalystService extends Service implements IGridAnalystService {
	/**
	 * Set from the service config name in the constructor, before initialize runs, so every log
	 * line goes under this service's name.
	 */
	private String logName = null;
	/**
	 * The workspace every query and analysis method reads; stop and restart set it to null, and
	 * only initialize sets it again.
	 */
	protected Workspace superWorkspace = null;
	
    /**
     * The Object[3] of service info, server info and workspace info, saved only after a successful
     * initialize, so start and restart can rerun it; it stays null if the first initialize failed.
     */
    private Object initializeInfo = null;
    private String serviceName;
    /**
     * Serialises start, restart and every data method, so only one analysis touches superWorkspace
     * at a time; stop and initialize lock lockTarget instead.
     */
    protected final ReentrantLock gridLock = new ReentrantLock();
    /**
     * Supplies the localised log and error texts looked up by key throughout.
     */
    private ResourceManager resource = new ResourceManager("com.torrerio.services.service");

    /**
     * Always throws, so callers cannot send free-form commands to this service.
     */
    public String customInvoke(String jsonCommand) throws Exception {
        throw new UnsupportedOperationException();
    }

    public String getServiceID() throws Exception {
        return serviceName;
    }

    public ServiceType getType() throws Exception {
        return ServiceType.GRIDANALYSTSERVICE;
    }

    /**
     * Holds gridLock and then calls initialize, which locks lockTarget, so the locks are taken in
     * that order; any new path that needs both must take them the same way to avoid deadlock.
     */
    public boolean restart() throws Exception {
        boolean startResult = false;
        gridLock.lock();
        try {
            // A running service is first marked STOPPING and its workspace dropped, so a failed
            // reinitialise leaves no old workspace in place.
            if (serviceStatus.equals(ServiceStatus.STARTED)) {
                serviceStatus = ServiceStatus.STOPPING;
                if (superWorkspace != null) {
                    superWorkspace = null;
                }
            }
            // From here on, restart behaves like start, except that start returns early when the
            // service is already STARTED.
            serviceStatus = ServiceStatus.STARTING;
            if (initializeInfo != null) {
                if (initializeInfo instanceof Object[]) {
                    try {
                        startResult = initialize(initializeInfo);
                        if (!startResult) {
                            Logger.warning(resource.getMessage("GridAnalystService.restart.exception.message.returnFalse"),
                                    LogType.FILE, logName);
                        }
                    } catch (Exception exception) {
                        Logger.warning(Tool.getExceptionMsg(resource.getMessage("GridAnalystService.restart.exception"), exception),
                                LogType.FILE, logName);
                    }
                } else {
                    Logger.warning(resource.getMessage("GridAnalystService.restart.exception.message.fail"),
                            LogType.FILE, logName);
                }
            } else {
                Logger.warning(resource.getMessage("GridAnalystService.restart.exception.message.initializeInfo.null"), LogType.FILE, logName);
            }
            // initialize has already set the status; this sets it again from the result, so a
            // thrown exception, which leaves startResult false, still ends in STOPPED.
            if (startResult) {
                serviceStatus = ServiceStatus.STARTED;
                Logger.debug(resource.getMessage("GridAnalystService.restart.success"), LogType.FILE, logName);
            } else {
                serviceStatus = ServiceStatus.STOPPED;
            }
        } finally {
            gridLock.unlock();
        }
        return startResult;
    }

    /**
     * Already running returns true at once without touching the workspace; returning inside try
     * still runs the finally block, so gridLock is always released.
     */
    public boolean start() throws Exception {
		boolean startResult=false; 
        gridLock.lock();
        try {
        	if(ServiceStatus.STARTED.equals(serviceStatus)){
        		return true;
        	}
        	// Every path below ends in STARTED or STOPPED, never leaving STARTING behind; any
        	// failure is logged and gives false rather than throwing.
        	serviceStatus = ServiceStatus.STARTING;
            if (initializeInfo != null) {
                if (initializeInfo instanceof Object[]) {
                    try {
                        startResult = initialize(initializeInfo);
                        if (!startResult) {
                            Logger.warning(resource.getMessage("GridAnalystService.start.warning.initialize.returnFalse"),
                                    LogType.FILE, logName);
                        }
                    } catch (Exception exception) {
                        Logger.warning(Tool.getExceptionMsg(resource.getMessage("GridAnalystService.start.exception"), exception),
                        		LogType.FILE, logName);
                    }
                } else {
                    Logger.warning(resource.getMessage("GridAnalystService.start.warning.initializeInfo.lawLess"),
                    		LogType.FILE, logName);
                }
            } else {
                Logger.warning(resource.getMessage("GridAnalystService.start.warning.initializeInfo.null"),
                		LogType.FILE, logName);
            }
            if (startResult) {
                serviceStatus = ServiceStatus.STARTED;
                Logger.debug(resource.getMessage("GridAnalystService.start.success"),
                		LogType.FILE, logName);
            } else {
                serviceStatus = ServiceStatus.STOPPED;
            }
        } finally {
            gridLock.unlock();
        }
        return startResult;
    }

    /**
     * Always returns true: an already stopped service returns at once, and otherwise the workspace
     * reference is cleared and the status becomes STOPPED.
     */
    public boolean stop() throws Exception {
    	boolean stopResult=true; 
    	
    	// Locks lockTarget, the same monitor initialize uses, so a stop cannot interleave with an
    	// initialize that is setting superWorkspace.
    	synchronized(lockTarget){
    		if(ServiceStatus.STOPPED.equals(serviceStatus)){
    			return true;
    		}
	    	serviceStatus = ServiceStatus.STOPPING;		

			//置状态并释放占用的内存空间
			if(superWorkspace != null)
				superWorkspace = null;
			
			Logger.debug(resource.getMessage("GridAnalystService.exception.message.Servicehalt"), LogType.FILE,
					logName);
			
			
			serviceStatus = ServiceStatus.STOPPED;		
			return stopResult;
    	}
    }

    /**
     * Empty hooks; no command pre- or post-processing happens in this service.
     */
    protected void handleBeforeCommand(Object commands, Boolean isAsyn) {
    }

    protected void handleAfterCommand(Object datasetOjb) {
    }

    // Tries each iServer edition until one license connects and verifies.
    private boolean checkLicsences() {
        boolean licensed = false;
        Service.InternalLicense license = new Service.InternalLicense();
        Logger.debug(resource.getMessage("ClusterService.checkLicsences.beginCheck"), LogType.FILE, "ClusterService");
        // Editions are tried in this order and the first that passes wins, so a standard license
        // is enough even when higher ones exist.
        ProductType[] types = {ProductType.ISERVER_STANDARD, ProductType.ISERVER_PROFESSIONAL,
                ProductType.ISERVER_ENTERPRISE};
        for (int i = 0; i < types.length; i++) {
            // Both calls return 0 on success; && means verify runs only after a successful connect
            // for that edition.
            if (license.connect(types[i]) == 0 && license.verify() == 0) {
                licensed = true;
                break;
            }
        }
        return licensed;
    }

    /**
     * Package-private, so instances are created inside com.torrerio.services; initialize runs only
     * if a license passes, otherwise the service keeps initializeInfo null and later starts fail.
     */
    GridAnalystService(ServerConfigInfo.GridAnalystServiceInfo gridAnalysistServiceInfo,
    		ServerConfigInfo.ServerInfo serverInfo,
    		ServerConfigInfo.WorkspaceInfo mapWorkspaceInfo) throws Exception{
    	// lockTarget must exist before initialize synchronises on it below, so it is created here
    	// when nothing has set it yet.
    	if(lockTarget == null)
    		lockTarget = new Object();
    	logName= gridAnalysistServiceInfo.name;
    	if(checkLicsences()){
    		// The order is fixed: initialize casts index 0 to the service info, 1 to the server
    		// info and 2 to the workspace info.
    		Object info[] = new Object[3];
    		info[0] = gridAnalysistServiceInfo;
    		info[1] = serverInfo;
    		info[2] = mapWorkspaceInfo;
    		if(initialize(info)){
    			// initialize already stores the array on success; assigning it here too keeps it
    			// for start and restart.
    			this.initializeInfo = info;
    			Logger.debug(resource.getMessage("GridAnalystService.initialize.success"), LogType.FILE,
    					logName);
    		}else{
    			Logger.warning(resource.getMessage("GridAnalystService.initialize.fail"), LogType.FILE,
    					logName);
    		}
    	}else{
			Logger.warning(resource.getMessage("GridAnalystService.initialize.admissonjudgement.fail"), LogType.FILE,
					logName);
    	}
    }

    private boolean init(Object workspaceInfo) {
        ServerConfigInfo.WorkspaceInfo info = (ServerConfigInfo.WorkspaceInfo) workspaceInfo;
        try {
            Workspace workspace = WorkspaceContainer.getWorkspaceInstance(info);
            if (workspace != null) {
                superWorkspace = workspace;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
   
    /**
     * Returns true only when the array has the right form and a workspace is obtained; null or
     * non-array input logs and returns false, and a wrong element type or short array throws from
     * the casts.
     */
    @Override
    protected boolean initialize(Object info) throws Exception {
        boolean initializeResult = false;
        synchronized (lockTarget) {
        	
        	// Both bad-input branches leave initializeResult false, so the status below becomes
        	// STOPPED.
        	if(info == null){
        		Logger.warning(resource.getMessage("GridAnalystService.initialize.param.null"), LogType.FILE,
        				logName);
        	}else if(!(info instanceof Object[])){
        		Logger.warning(resource.getMessage("GridAnalystService.initialize.param.notObjectsForm.fail"), LogType.FILE,
        				logName);
        	}else{
    			// Set before the workspace lookup so a status reader sees STARTING while it runs.
    			serviceStatus = ServiceStatus.STARTING;
    			Object param[] = (Object[]) info;
    			ServerConfigInfo.GridAnalystServiceInfo gridInfo =(ServerConfigInfo.GridAnalystServiceInfo) param[0];
    			ServerConfigInfo.ServerInfo serverInfo=(ServerConfigInfo.ServerInfo) param[1];
    			ServerConfigInfo.WorkspaceInfo workspaceInfo=(ServerConfigInfo.WorkspaceInfo) param[2];
    			// serviceName becomes the ID returned by getServiceID, taken from the same config
    			// name as logName.
    			this.serviceName = gridInfo.name;
    			
    			//配置workspace
    			Workspace workspace = WorkspaceContainer.getWorkspaceInstance(workspaceInfo);
    			// A null workspace leaves superWorkspace and initializeInfo as they were and only
    			// logs, so the result stays false.
    			if(workspace!=null){
    				superWorkspace=workspace;
    				this.initializeInfo = info;
    				initializeResult = true;
    			}else{
    				Logger.warning(resource.getMessage("GridAnalystService.initialize.workspace.null"), 
    						LogType.FILE, logName);
    			}
        	}
        	// Status is decided under lockTarget from the result alone, so callers such as start
        	// see STARTED exactly when true is returned.
        	if(initializeResult)
        		serviceStatus = ServiceStatus.STARTED;
        	else
        		serviceStatus = ServiceStatus.STOPPED;
        }
        
        return initializeResult;
    }
    
    /**
     * Returns one entry per datasource holding its alias as dataSourceName, or null when the
     * workspace has no datasource collection or the lookup throws.
     */
    public DataSourceInfo[] getDataSourceInfos() throws Exception {
    	DataSourceInfo[] dataSourceInfos = null;
    	
    	gridLock.lock();
        try {
        	// Only STOPPED is refused, with an exception carrying the message; STARTING and
        	// STOPPING services go on to read superWorkspace.
        	if(ServiceStatus.STOPPED.equals(serviceStatus)){
        		String stopMsg = resource.getMessage("GridAnalystService.getDataSourceInfos.service.stop");
        		Logger.warning(resource.getMessage("GridAnalystService.getDataSourceInfos.exception.message") + stopMsg,
        				LogType.FILE, logName);
        		
        		throw new Exception(stopMsg);
        	}
        	
            Logger.debug("enter getDataSourceInfos.", LogType.FILE, logName);
            // isAsyn is always false, so the block below always runs.
            Boolean isAsyn = new Boolean(false);
           
            if (!isAsyn) {
				try {
					Datasources datasources = superWorkspace.getDatasources();
					if (datasources != null) {
						int count = datasources.getCount();
						// The array is sized to the full count, so a null datasource leaves a null
						// slot at its index; with three datasources where the second is null the
						// result is [info, null, info].
						dataSourceInfos = new DataSourceInfo[count];
						for (int i = 0; i < count; i++) {
							Datasource datasouceObj = datasources.get(i);
							if (datasouceObj != null) {
								dataSourceInfos[i] = new DataSourceInfo();
								dataSourceInfos[i].dataSourceName = datasouceObj
										.getAlias();
							} else {
								Logger.warning("datasource(" + i + ") is null",
										LogType.FILE, logName);
							}

						}
					} else {
						Logger.warning(
								resource.getMessage("GridAnalystService.getDataSourceInfos.exception.message.datasources.null"),
								LogType.FILE, logName);
					}
				} catch (Exception e) {
					// Any exception inside, including a null superWorkspace, is logged and
					// swallowed; the caller then gets null or a partly filled array instead of an
					// error.
					Logger.warning(Tool.getExceptionMsg(resource.getMessage("GridAnalystService.getDataSourceInfos.fail"), e),
							LogType.FILE, logName);
				}
			}
			Logger.debug(resource.getMessage("GridAnalystService.getDataSourceInfos.exit"), 
	        		LogType.FILE, logName);			    		
        } finally {
        	gridLock.unlock();
        }
        
        return dataSourceInfos;
    }

    /**
     * Lists the datasets of the named datasource as name, bounds, type and datasource name; it
     * returns null for a null name, an unknown datasource, a missing dataset collection or a
     * caught exception.
     */
    public DatasetInfo[] getDatasetInfos(String dataSourceName) throws Exception {
    	DatasetInfo[] datasetInfos = null;
    	
    	gridLock.lock();
        try {
        	// As in getDataSourceInfos, only STOPPED throws; other states proceed.
        	if(ServiceStatus.STOPPED.equals(serviceStatus)){
        		String stopMsg = resource.getMessage("GridAnalystService.getDatasetInfos.service.stopped");
        		Logger.warning(resource.getMessage("GridAnalystService.getDatasetInfos.exceptionMsg", stopMsg),
                		LogType.FILE, logName);
        		
        		throw new Exception(stopMsg);
        	}
        	
        	Logger.debug(resource.getMessage("enter.getDatasetInfos"), LogType.FILE, logName);

                Boolean isAsyn = new Boolean(false);
                if (!isAsyn) {                	
                	 if (null == dataSourceName) {
                         Logger.warning(
                         		resource.getMessage("GridAnalystService.getDatasetInfos.param.dataSourceName.param.null"), 
                         		LogType.FILE,
         	                            logName);
                     } else {
         				try {
         					// 取得数据集
         					Datasources datasources = superWorkspace.getDatasources();
         					if (datasources != null) {
         						Datasource datasource = datasources.get(dataSourceName);
         						if (datasource != null) {
         							Datasets datasets = datasource.getDatasets();
         							if (datasets != null) {
         								int iSize = datasets.getCount();
         								// One slot per dataset; a null dataset leaves its slot
         								// null and logs its index.
         								datasetInfos = new DatasetInfo[iSize];

         								for (int i = 0; i < iSize; i++) {
         									Dataset datasetObj = datasets.get(i);
         									if (datasetObj != null) {
         										datasetInfos[i] = new DatasetInfo();

         										datasetInfos[i].datasetName = datasetObj.getName();
         										Rectangle2D dataSetBound = datasetObj.getBounds();
         										// A dataset without bounds keeps bounds unset;
         										// Rect2D takes left, bottom, right, top in that
         										// order.
         										if(dataSetBound != null)
         											datasetInfos[i].bounds = new Rect2D(dataSetBound.getLeft(), dataSetBound.getBottom(), dataSetBound.getRight(), dataSetBound.getTop());
         										
         										if (datasetObj.getType() != null) {
         											// Types are matched by enum constant name, so a
         											// dataset type with no same-named DatasetType
         											// becomes UNDEFINED; a null type leaves datasetType
         											// at its default and only logs.
         											com.torrerio.services.commontypes.Enum typeObj = DatasetType.parse(
         													DatasetType.class, datasetObj.getType().name());
         											if (typeObj != null) {
         												datasetInfos[i].datasetType = (DatasetType) typeObj;
         											} else {
         												datasetInfos[i].datasetType = DatasetType.UNDEFINED;
         											}
         										} else {
         											Logger.warning(resource.getMessage("GridAnalystService.getDatasetInfos.dataset.getName.notExist", datasetObj.getName()),
         													LogType.FILE, logName);
         										}
         										// The requested name is copied, not read back from
         										// the datasource, so it is the name the caller
         										// passed.
         										datasetInfos[i].datasourceName = dataSourceName;
         									} else {
         										Logger.warning(resource.getMessage("GridAnalystService.getDatasetInfos.dataset.null", i+""), LogType.FILE, logName);
         									}
         								}
         							} else {
         								Logger.warning(resource.getMessage("GridAnalystService.getDatasetInfos.datasource.datasets.null", dataSourceName), LogType.FILE,
         										logName);
         							}
         						} else {
         							Logger.warning(resource.getMessage("GridAnalystService.getDatasetInfos.notExist", dataSourceName), LogType.FILE, logName);
         						}
         					} else {
         						Logger.warning(resource.getMessage("GridAnalystService.getDatasetInfos.null"), LogType.FILE, logName);
         					}
         				} catch (Exception e) {
         					Logger.warning(Tool.getExceptionMsg(resource.getMessage("GridAnalystService.getDatasetInfos.getDatasetInfos.null", dataSourceName), e), LogType.FILE, logName);
         				}
         			}
                }
                Logger.debug(resource.getMessage("exit.getDatasetInfos"), LogType.FILE, logName);
			} finally {
				gridLock.unlock();
			}

        return datasetInfos;
    }

    /**
     * Builds contour lines from point records and returns the new dataset's name, or an empty
     * string when no recordset is returned or extraction gives null.
     */
    public String extractIsoLine(SurfaceExtractParameter surfaceExtractParameter, String dataSourceName, String dataSetName,
                                  String zValueFieldName, String resultDatasetName, double pointInterval) throws Exception {

        String resultSetName = "";
        gridLock.lock();
        try {
            // No status check here and no catch: a null workspace, unknown datasource or dataset,
            // or a non-vector dataset surfaces as an exception to the caller, and gridLock is
            // still released.
            Logger.debug(resource.getMessage("enter.extractIsoLine"), LogType.FILE, logName);
           
					Datasource datasource = superWorkspace.getDatasources().get(dataSourceName);
					Datasets datasets = datasource.getDatasets();
					DatasetVector datasetVector = (DatasetVector) datasource
							.getDatasets().get(dataSetName);

					QueryParameter queryParameter = new QueryParameter();
					// Selects the records with a positive smid, with geometry loaded, as the
					// source points.
					queryParameter.setAttributeFilter("smid > 0");
					queryParameter.setHasGeometry(true);
					 datasetVector.open();
					Recordset sourceRecordset = datasetVector
							.query(queryParameter);

					com.torrerio.analyst.gridanalyst.SurfaceExtractParameter javaSurfaceExtractParameter = new com.torrerio.analyst.gridanalyst.SurfaceExtractParameter();
					// Each field of the service parameter is copied into the analyst library's own
					// parameter type.
					javaSurfaceExtractParameter
							.setDatumValue(surfaceExtractParameter.datumValue);
					javaSurfaceExtractParameter
							.setExpectedZValues(surfaceExtractParameter.expectedZValues);
					javaSurfaceExtractParameter
							.setInterval(surfaceExtractParameter.interval);
					javaSurfaceExtractParameter
							.setResampleTolerance(surfaceExtractParameter.resampleTolerance);
					// The smoothing method is mapped across by its value(); a null smoothMethod in
					// the input throws here.
					javaSurfaceExtractParameter
							.setSmoothMethod((com.torrerio.analyst.gridanalyst.SmoothMethod) com.torrerio.analyst.gridanalyst.SmoothMethod
									.parse(com.torrerio.analyst.gridanalyst.SmoothMethod.class,
											surfaceExtractParameter.smoothMethod.value()));
					javaSurfaceExtractParameter
							.setSmoothness(surfaceExtractParameter.smoothness);

					if (sourceRecordset != null) {

						// The output is written under the name getAvailableDatasetName reports for
						// the requested name, and that reported name, not the requested one, is
						// what gets returned.
						String outDatasetName = datasets.getAvailableDatasetName(resultDatasetName);
						DatasetVector isoLine = null;
						isoLine = SurfaceAnalyst.extractIsoline(
								javaSurfaceExtractParameter, sourceRecordset,
								zValueFieldName, datasource, outDatasetName,
								pointInterval, null);
						if (isoLine != null) {
							resultSetName = outDatasetName;
							
							Logger.debug(resource.getMessage("GridAnalystService.extractIsoLine.success"), LogType.FILE, logName);
						} else {
							Logger.warning(resource.getMessage("GridAnalystService.extractIsoLine.fail"), LogType.FILE, logName);
						}
						 // The recordset is released only after extraction returns; it is never
						 // created when query gave null.
						 sourceRecordset.dispose();
					}
				Logger.debug(resource.getMessage("exit.extractIsoLine"), LogType.FILE, logName);
			} finally {
				gridLock.unlock();
			}
        
        return resultSetName;
    }

    /**
     * Builds contour regions from a vector dataset and returns the output dataset name, or an
     * empty string on failure; the enter log is written before the lock is taken.
     */
    public String extractIsoRegion(SurfaceExtractParameter surfaceExtractParameter, String dataSourceName, String dataSetName,
                                    String zValueFieldName, String resultName, double pointInterval) throws Exception {
        Logger.debug(resource.getMessage("enter.extractIsoRegion"), LogType.FILE, logName);
        
        String resultDatasourceName = "";
        gridLock.lock();
        try {
	            // Same lookup rules as extractIsoLine: nothing is caught and no status is checked,
	            // so bad names or a missing workspace throw.
	            Datasource datasource = superWorkspace.getDatasources().get(dataSourceName);
	            Datasets datasets = datasource.getDatasets();
	            DatasetVector datasetVector = (DatasetVector) datasource.getDatasets().get(dataSetName);
	            QueryParameter queryParameter = new QueryParameter();
	            queryParameter.setAttributeFilter("smid > 0");
	            queryParameter.setHasGeometry(true);
	            Recordset sourceRecordset = datasetVector.query(queryParameter);
	            com.torrerio.analyst.gridanalyst.SurfaceExtractParameter javaSurfaceExtractParameter = new com.torrerio.analyst.gridanalyst.SurfaceExtractParameter();
	            javaSurfaceExtractParameter.setDatumValue(surfaceExtractParameter.datumValue);
	            javaSurfaceExtractParameter.setExpectedZValues(surfaceExtractParameter.expectedZValues);
	            javaSurfaceExtractParameter.setInterval(surfaceExtractParameter.interval);
	            javaSurfaceExtractParameter.setResampleTolerance(surfaceExtractParameter.resampleTolerance);
	            javaSurfaceExtractParameter.setSmoothMethod((com.torrerio.analyst.gridanalyst.SmoothMethod) com.torrerio.analyst.gridanalyst.SmoothMethod
	                    .parse(com.torrerio.analyst.gridanalyst.SmoothMethod.class, surfaceExtractParameter.smoothMethod.value()));
	            javaSurfaceExtractParameter.setSmoothness(surfaceExtractParameter.smoothness);
	
	            String outDatasetName = datasets.getAvailableDatasetName(resultName);
	            // The query result only decides whether extraction runs and is disposed
	            // afterwards; the extraction itself is given datasetVector.
	            if(null!=sourceRecordset) {
	            	DatasetVector isoRegion = SurfaceAnalyst.extractIsoregion(javaSurfaceExtractParameter, datasetVector, zValueFieldName, datasource, outDatasetName, pointInterval, null);
	            	if(isoRegion != null){
	            		resultDatasourceName = outDatasetName;
	            		Logger.debug(resource.getMessage("GridAnalystService.extractIsoRegion.success"), LogType.FILE, logName);
	            	}else{
	            		Logger.warning(resource.getMessage("GridAnalystService.extractIsoRegion.fail"), LogType.FILE, logName);
	            	}
	            	sourceRecordset.dispose();
	            }
	            
	            Logger.debug(resource.getMessage("exit.extractIsoRegion"), LogType.FILE, logName);
        } finally {
            gridLock.unlock();
        }

        return resultDatasourceName;
    }

    /**
     * Extracts contour lines straight from a grid dataset, with no record query, and returns the
     * output name or an empty string.
     */
    public String extractIsolineGrid(SurfaceExtractParameter surfaceExtractParameter, String dataSourceName, String dataSetName,
                                      String resultDatasetName) throws Exception {
        Logger.debug(resource.getMessage("enter.extractIsolineGrid"), LogType.FILE, logName);
        
        String outName = "";
        gridLock.lock();
        try {
            Datasource datasource = superWorkspace.getDatasources().get(dataSourceName);
            // The cast fails with an exception when the named dataset is not a grid.
            DatasetGrid datasetGrid = (DatasetGrid) datasource.getDatasets().get(dataSetName);

            // The output goes into the same datasource as the source grid.
            String outDatasetName = datasource.getDatasets().getAvailableDatasetName(resultDatasetName);

            com.torrerio.analyst.gridanalyst.SurfaceExtractParameter javaSurfaceExtractParameter = new com.torrerio.analyst.gridanalyst.SurfaceExtractParameter();
            javaSurfaceExtractParameter.setDatumValue(surfaceExtractParameter.datumValue);
            javaSurfaceExtractParameter.setExpectedZValues(surfaceExtractParameter.expectedZValues);
            javaSurfaceExtractParameter.setInterval(surfaceExtractParameter.interval);
            javaSurfaceExtractParameter.setResampleTolerance(surfaceExtractParameter.resampleTolerance);
            javaSurfaceExtractParameter.setSmoothMethod
                    ((com.torrerio.analyst.gridanalyst.SmoothMethod)com.torrerio.analyst.gridanalyst.SmoothMethod.parse
                            (com.torrerio.analyst.gridanalyst.SmoothMethod.class, surfaceExtractParameter.smoothMethod.value()));
            javaSurfaceExtractParameter.setSmoothness(surfaceExtractParameter.smoothness);

            // The grid overload of extractIsoline takes no point interval and no recordset.
            DatasetVector isoLineResult = SurfaceAnalyst
            .extractIsoline(javaSurfaceExtractParameter, datasetGrid, datasource, outDatasetName);
			if (isoLineResult != null) {
				outName = outDatasetName;
				
				Logger.debug(resource.getMessage("GridAnalystService.extractIsolineGrid.success"), LogType.FILE, logName);
			} else {
				Logger.warning(resource.getMessage("GridAnalystService.extractIsolineGrid.fail"), LogType.FILE, logName);
			}
			 Logger.debug(resource.getMessage("exit.extractIsolineGrid"),  LogType.FILE, logName);
		} finally {
			gridLock.unlock();
		}

        return outName;
    }

    /**
     * Grid counterpart of extractIsoRegion; it returns the output name, or an empty string when
     * extraction gives null.
     */
    public String extractIsoregionGrid(SurfaceExtractParameter surfaceExtractParameter, String dataSourceName, String dataSetName,
                                       String resultDatasetName) throws Exception {
        Logger.debug(resource.getMessage("enter.extractIsoregionGrid"), LogType.FILE, logName);
        
        // The lock is taken before try, so the finally unlocks only a lock this call actually
        // holds.
        gridLock.lock();
        String datasetName = "";
        try {
        	Datasource datasource = superWorkspace.getDatasources().get(dataSourceName);
        	DatasetGrid datasetGrid = (DatasetGrid)datasource.getDatasets().get(dataSetName);
 	        
        	String outDatasetName = datasource.getDatasets().getAvailableDatasetName(resultDatasetName);
        	
        	com.torrerio.analyst.gridanalyst.SurfaceExtractParameter extractParameter = new com.torrerio.analyst.gridanalyst.SurfaceExtractParameter();
			extractParameter.setDatumValue(surfaceExtractParameter.datumValue);
			extractParameter.setExpectedZValues(surfaceExtractParameter.expectedZValues);
			extractParameter.setInterval(surfaceExtractParameter.interval);
			extractParameter.setResampleTolerance(surfaceExtractParameter.resampleTolerance);
			extractParameter.setSmoothMethod((com.torrerio.analyst.gridanalyst.SmoothMethod) com.torrerio.analyst.gridanalyst.SmoothMethod.parse(com.torrerio.analyst.gridanalyst.SmoothMethod.class, surfaceExtractParameter.smoothMethod.value()));
			extractParameter.setSmoothness(surfaceExtractParameter.smoothness);
        	// Success is judged only by a non-null result, which is not kept.
        	if (SurfaceAnalyst.extractIsoregion(extractParameter, datasetGrid, datasource, outDatasetName, null) != null) {
        		datasetName = outDatasetName;
        		
        		Logger.debug(resource.getMessage("GridAnalystService.extractIsoregionGrid.success"), LogType.FILE, logName);
			} else {
				Logger.warning(resource.getMessage("GridAnalystService.extractIsoregionGrid.fail"), LogType.FILE, logName);
			}
             
              Logger.debug(resource.getMessage("exit.extractIsoregionGrid"), LogType.FILE, logName);
        } finally {
            gridLock.unlock();
        }

        return datasetName;
    }

    /**
     * Interpolates point values from a vector dataset into a new grid in the same datasource and
     * returns the grid's name, or an empty string on failure.
     */
    public String interpolate(InterpolationParameter interpolationParameter, String dataSourceName, String dataSetName,
                              String zValueFieldName, double pointInterval, String resultDataSourceName, PixelFormat pixelFormat) throws Exception {
        Logger.debug(resource.getMessage("enter.interpolate"), LogType.FILE, logName);
 
        String outDatasetName = "";
        gridLock.lock();
        try {
             Datasource srcDatasource = superWorkspace.getDatasources().get(dataSourceName);
             Datasets datasets = srcDatasource.getDatasets();
             DatasetVector datasetVector = (DatasetVector) datasets.get(dataSetName);
             QueryParameter queryParameter = new QueryParameter();
             queryParameter.setAttributeFilter("smid > 0");
             Recordset sourceRecordset = datasetVector.query(queryParameter);
            	 // Always builds an IDW parameter, whatever the request, and fills in only the
            	 // shared fields below.
            	 com.torrerio.analyst.gridanalyst.InterpolationParameter javaInterpolationParameter = new InterpolationIDWParameter();
 					// Bounds are rebuilt from the request's left-bottom and right-top corners as
 					// left, bottom, right, top; a null bounds or corner throws here.
 					javaInterpolationParameter.setBounds(new Rectangle2D(interpolationParameter.bounds.leftBottom.x,
 											interpolationParameter.bounds.leftBottom.y,
 											interpolationParameter.bounds.rightTop.x,
 											interpolationParameter.bounds.rightTop.y));
 					javaInterpolationParameter.setExpectedCount(interpolationParameter.expectedCount);
 					javaInterpolationParameter.setResolution(interpolationParameter.resolution);
 					
 					// Search mode, like pixel format below, is mapped across by its value().
 					SearchMode searchMode = (SearchMode) SearchMode.parse(SearchMode.class, interpolationParameter.searchMode.value());
 					javaInterpolationParameter.setSearchMode(searchMode);
 					// The radius is copied only for fixed-radius KD-tree search; for other modes
 					// the request's searchRadius is ignored.
 					if(javaInterpolationParameter.getSearchMode() == SearchMode.KDTREE_FIXED_RADIUS){
 						javaInterpolationParameter.setSearchRadius(interpolationParameter.searchRadius);
 					}
 				
            
             // resultDataSourceName is used as the requested dataset name, and the available name
             // derived from it is both the write target and the return value.
             String dataset = datasets.getAvailableDatasetName(resultDataSourceName);
             
             com.torrerio.data.PixelFormat javaPixelFormat = (com.torrerio.data.PixelFormat) com.torrerio.data.PixelFormat.parse(com.torrerio.data.PixelFormat.class, pixelFormat.value());
             if(sourceRecordset != null){
	             // Writes the grid into srcDatasource using the chosen z field and point interval;
	             // the recordset is disposed after this whether the result is null or not.
	             DatasetGrid newDatasetGrid = InterpolationAnalyst.interpolate(javaInterpolationParameter, sourceRecordset, zValueFieldName, pointInterval, srcDatasource, dataset, javaPixelFormat);
	             if(newDatasetGrid != null){
		             newDatasetGrid.close();
		             Rectangle2D rectangle2D =  newDatasetGrid.getBounds();
		             System.out.println(rectangle2D);
		             newDatasetGrid.open();
		             rectangle2D =  newDatasetGrid.getBounds();
		             System.out.println(rectangle2D);
	            	 outDatasetName = dataset;
	            	 
	            	 Logger.debug(resource.getMessage("GridAnalystService.interpolate.success"), LogType.FILE, logName);
	             }else{
	            	 Logger.warning(resource.getMessage("GridAnalystService.interpolate.fail"), LogType.FILE, logName);
	             }
	             sourceRecordset.dispose();
             }
             
             
             Logger.debug(resource.getMessage("exit.interpolate"), 
        				LogType.FILE, logName);

        } finally {
        	gridLock.unlock();
        }
        // An empty string means no grid was made: either the query gave no recordset or
        // interpolation returned null.
        return outDatasetName;
    }
    
    
}
