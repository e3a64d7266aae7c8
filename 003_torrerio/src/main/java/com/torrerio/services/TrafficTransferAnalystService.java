/*
 * Runs public-transit transfer analysis against a shared workspace: it finds stops on a line,
 * finds lines through a stop, and computes transfer routes between two stops. It also lists data
 * sources and datasets and builds the transfer network model. The constructor checks a license and
 * then calls initialize, which takes the workspace from WorkspaceContainer and creates the
 * TrafficTransferAnalyst. Each of the three query methods holds the lock while it validates the
 * request parameter, loads or reuses the model, and runs the analyst. serviceStatus is shared
 * state: start, stop and restart change it, and every query and listing method throws while it is
 * STOPPED.
 */
package com.torrerio.services;

import com.torrerio.analyst.networkanalyst.NetworkBuilder;
import com.torrerio.analyst.networkanalyst.TrafficTransferAnalyst;
import com.torrerio.analyst.networkanalyst.TrafficTransferAnalystParameter;
import com.torrerio.analyst.networkanalyst.TrafficTransferAnalystResult;
import com.torrerio.analyst.networkanalyst.TrafficTransferAnalystSetting;
import com.torrerio.analyst.networkanalyst.TransferGuide;
import com.torrerio.analyst.networkanalyst.TransferGuideItem;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.Datasources;
import com.torrerio.data.ProductType;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Workspace;
import com.torrerio.services.commontypes.DataSourceInfo;
import com.torrerio.services.commontypes.DatasetInfo;
import com.torrerio.services.commontypes.DatasetType;
import com.torrerio.services.commontypes.Rect2D;
import com.torrerio.services.commontypes.ServerConfigInfo;
import com.torrerio.services.commontypes.ServiceStatus;
import com.torrerio.services.commontypes.ServiceType;
import com.torrerio.services.commontypes.TrafficTransferAnalystParam;
import com.torrerio.services.commontypes.TrafficTransferGuide;
import com.torrerio.services.commontypes.TrafficTransferGuideItem;
import com.torrerio.services.commontypes.TrafficTransferResult;
import com.torrerio.services.utility.Tool;
import com.torrerio.services.utility.logging.LogType;
import com.torrerio.services.utility.logging.Logger;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One analyst and one loaded model are kept per service instance, so any request can change the
 * model that later requests use.
 */
public class TrafficTransferAnalystService extends Service implements ITrafficTransferAnalystService {

	/**
	 * Supplies the localized log and exception texts by key; a key with no entry affects only the
	 * message text.
	 */
	private ResourceManager resource = new ResourceManager("com.torrerio.services.service");
	/**
	 * Replaced by each successful or failed initialize call, so a model loaded before a restart or
	 * start is discarded.
	 */
	protected TrafficTransferAnalyst analyst = null;
	protected Workspace superWorkspace = null;
	/**
	 * Holds the constructor's three-element array only when the first initialize succeeded; start
	 * and restart rerun initialize from it.
	 */
	private Object initializeInfo = null;
	/**
	 * Cleared by initialize and set after analyst.loadModel succeeds; while true, queries without
	 * loadModel reuse the current model.
	 */
	protected boolean modelLoaded = false;
	/**
	 * Used as the log target; set in the constructor, while serviceName is set later inside
	 * initialize.
	 */
	private String logName = null;
	private String serviceName = null;
	/**
	 * Taken by the three query methods only, so a model load and the search that follows it run as
	 * one unit per call.
	 */
	private ReentrantLock lock = new ReentrantLock();

	// 公交换乘分析服务的构造函数
	public TrafficTransferAnalystService(ServerConfigInfo.TrafficTransferAnalystServiceInfo serviceInfo, ServerConfigInfo.ServerInfo serverInfo, ServerConfigInfo.WorkspaceInfo workspaceInfo) throws Exception {
		this.logName = serviceInfo.name;
		// With no license, initialize never runs and initializeInfo stays null, so later start and
		// restart calls log a warning and end STOPPED.
		if (checkLicsences()) {
			Object[] params = new Object[3];
			params[0] = serviceInfo;
			params[1] = serverInfo;
			params[2] = workspaceInfo;
			// The array order here (service info, server info, workspace info) must match the
			// casts in initialize.
			if (this.initialize(params)) {
				this.initializeInfo = params;
				Logger.debug(this.resource.getMessage("TrafficTransferAnalystService.TrafficTransferAnalystService.init.success"), LogType.FILE, this.logName);
			} else {
				Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.TrafficTransferAnalystService.init.fail"), LogType.FILE, this.logName);
			}
		} else {
			Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.TrafficTransferAnalystService.init.admissionjudgement.fail"), LogType.FILE, this.logName);
		}
	}

	/** 真检查权限 */
	private boolean checkLicsences(){
		boolean isLicensed = false;

		// Both steps must return 0: connect with the transfer product type, then verify; any other
		// code leaves the result false.
		Service.InternalLicense internalLicense =  new InternalLicense();
		Logger.debug(this.resource.getMessage("ClusterService.checkLicsences.beginCheck"), LogType.FILE, "ClusterService");
		int iReturn = -1;

		iReturn = internalLicense.connect(ProductType.ISERVER_TRAFFIC_TRANSFER);

		if(iReturn == 0) {
			iReturn = internalLicense.verify();
			if(iReturn == 0) {
				isLicensed = true;
			}
		}
		
		return isLicensed;
	}

	/**
	 * Takes the three-element array from the constructor and sets serviceStatus to STARTED only
	 * when a workspace instance was found, otherwise STOPPED. It returns the same flag, and a
	 * wrong element type throws ClassCastException to the caller.
	 */
	@Override
	protected boolean initialize(Object initParams) throws Exception {
		boolean success = false;
		if (initParams != null) {
			if (initParams instanceof Object[]) {
				// Queries see STARTING rather than STOPPED during setup, so they are not rejected
				// by the status check meanwhile.
				this.serviceStatus = ServiceStatus.STARTING;
				Object[] params = (Object[]) initParams;
				ServerConfigInfo.TrafficTransferAnalystServiceInfo serviceInfo = (ServerConfigInfo.TrafficTransferAnalystServiceInfo) params[0];
				ServerConfigInfo.ServerInfo serverInfo = (ServerConfigInfo.ServerInfo) params[1];
				ServerConfigInfo.WorkspaceInfo workspaceInfo = (ServerConfigInfo.WorkspaceInfo) params[2];
				// Set before the workspace lookup, so getServiceID returns the name even when
				// initialize fails.
				this.serviceName = serviceInfo.name;
				Workspace workspaceInstance = WorkspaceContainer.getWorkspaceInstance(workspaceInfo);
				if (workspaceInstance != null) {
					this.superWorkspace = workspaceInstance;
					success = true;
				} else {
					Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.initialize.getWorkspace.null"), LogType.FILE, this.logName);
				}
				// A fresh analyst is created even when the workspace is missing; clearing
				// modelLoaded forces the next query to load its model.
				this.analyst = new TrafficTransferAnalyst();
				this.modelLoaded = false;
			} else {
				Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.initialize.init.paramNotArray"), LogType.FILE, this.logName);
			}
		} else {
			Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.initialize.init.paramNull"), LogType.FILE, this.logName);
		}
		if (success) {
			this.serviceStatus = ServiceStatus.STARTED;
		} else {
			this.serviceStatus = ServiceStatus.STOPPED;
		}
		return success;
	}

	/**
	 * Returns the stop IDs of one line from the analyst's model, loading that model from
	 * analaystParam's datasets first when none is loaded yet or loadModel is set. It returns null
	 * when the settings cannot be built or loading fails.
	 */
	public int[] findTrafficStopsByLineID(int lineID, TrafficTransferAnalystParam analaystParam) throws Exception {
		this.lock.lock();
		try {
			// The check runs under the lock, so a query cannot start while another is mid-flight
			// and then see a half-finished status change from this method.
			if (ServiceStatus.STOPPED.equals(this.serviceStatus)) {
				String message = this.resource.getMessage("TrafficTransferAnalystService.findTrafficStopsByLineID.TrafficTransferAnalystService.stop");
				Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.findTrafficStopsByLineID.findTrafficStopsByLine.exception") + message, LogType.FILE, this.logName);
				throw new Exception(message);
			}
			Logger.debug(this.resource.getMessage("TrafficTransferAnalystService.findTrafficStopsByLineID.enter.findTrafficStopByLineID"), LogType.FILE, this.logName);
			int[] stopIDs = null;

			// Any validation failure is rethrown as IllegalArgumentException with the same
			// message, which separates bad input from the stopped-service Exception above.
			try {
				validate(analaystParam);
			} catch (Exception e) {
				throw new IllegalArgumentException(e.getMessage());
			}
			// The datasets named in the request matter only on this branch; once a model is
			// loaded, a request without loadModel uses the earlier model whatever datasets it
			// names.
			if ((!this.modelLoaded) || (analaystParam.loadModel)) {
				TrafficTransferAnalystSetting analystSettting = setTransferAnalystSetting(analaystParam);
				if (analystSettting != null) {
					this.analyst.setAnalystSetting(analystSettting);
					// Settings are applied before loadModel, which builds the model from the line,
					// stop and network datasets chosen in setTransferAnalystSetting.
					if (this.analyst.loadModel()) {
						this.modelLoaded = true;
						if (this.modelLoaded) {
							stopIDs = this.analyst.findStops(lineID);
						}
					} else {
						Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.findTrafficStopsByLineID.loadTrafficModel.fail"), LogType.FILE, this.logName);
					}
				} else {
					Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.findTrafficStopsByLineID.trafficParam.illegal"), LogType.FILE, this.logName);
				}
			} else if (this.modelLoaded) {
				stopIDs = this.analyst.findStops(lineID);
			}
			Logger.debug(this.resource.getMessage("TrafficTransferAnalystService.findTrafficStopsByLineID.exit.findTrafficStopsByLineID"), LogType.FILE, this.logName);
			// Null here means the settings were rejected or the model failed to load; both cases
			// were only logged above.
			return stopIDs;
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * Mirrors findTrafficStopsByLineID step for step, but asks the analyst for the lines that pass
	 * through stopID.
	 */
	public int[] findTrafficLinesByStopID(int stopID, TrafficTransferAnalystParam analystParam) throws Exception {
		this.lock.lock();
		try {
			if (ServiceStatus.STOPPED.equals(this.serviceStatus)) {
				String message = this.resource.getMessage("TrafficTransferAnlystService.findTrafficLinesByStopID.TrafficTransferAnalystService.stop");
				Logger.warning(this.resource.getMessage("TrafficTransferAnlystService.findTrafficLinesByStopID.findTrafficLinesByStopID.exception") + message, LogType.FILE, this.logName);
				throw new Exception(message);
			}
			Logger.debug(this.resource.getMessage("TrafficTransferAnalystService.findTrafficLinesByStopID.enter.findTrafficLineByStopID"), LogType.FILE, this.logName);
			int[] lineIDs = null;

			try {
				validate(analystParam);
			} catch (Exception e) {
				throw new IllegalArgumentException(e.getMessage());
			}
			if ((!this.modelLoaded) || (analystParam.loadModel)) {
				TrafficTransferAnalystSetting analystSettting = setTransferAnalystSetting(analystParam);
				if (analystSettting != null) {
					this.analyst.setAnalystSetting(analystSettting);
					if (this.analyst.loadModel()) {
						this.modelLoaded = true;
						if (this.modelLoaded) {
							lineIDs = this.analyst.findLines(stopID);
						}
					} else {
						Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.findTrafficLinesByStopID.loadTrafficModel.fail"), LogType.FILE, this.logName);
					}
				} else {
					Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.findTrafficLinesByStopID.trafficTransferAnalystParam.illegal"), LogType.FILE, this.logName);
				}
			} else if (this.modelLoaded) {
				lineIDs = this.analyst.findLines(stopID);
			}
			Logger.debug(this.resource.getMessage("TrafficTransferAnalystService.findTrafficLinesByStopID.exit.findTrafficLinesByStopID"), LogType.FILE, this.logName);
			return lineIDs;
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * Computes up to resultCount transfer routes from startStopID to endStopID, loading the model
	 * on the same terms as the other queries. Validation and stopped-service errors are thrown,
	 * while errors during the analysis come back as a result that has only a message set. It
	 * returns null when no model could be loaded.
	 */
	public TrafficTransferResult trafficTransferAnalyst(int startStopID, int endStopID, int resultCount, TrafficTransferAnalystParam analystParam) throws Exception {
		this.lock.lock();
		try {
			if (ServiceStatus.STOPPED.equals(this.serviceStatus)) {
				String message = this.resource.getMessage("TrafficTransferAnalystService.trafficTransferAnalyst.TrafficTransferAnalystService.stop");
				Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.trafficTransferAnalyst.trafficTransferAnylst.exception") + message, LogType.FILE, this.logName);
				throw new Exception(message);
			}
			Logger.debug(this.resource.getMessage("TrafficTransferAnalystService.trafficTransferAnalyst.enter.trafficTransferAnalyst"), LogType.FILE, this.logName);
			TrafficTransferResult trafficTransferResult = null;
			TrafficTransferAnalystResult analystResult = null;
			try {
				validate(analystParam);
			} catch (Exception e) {
				throw new IllegalArgumentException(e.getMessage());
			}
			// From here on, exceptions are caught and turned into a TrafficTransferResult whose
			// message holds the error text, rather than thrown.
			try {
				TrafficTransferAnalystParameter trafficTransferAnalystParameter = new TrafficTransferAnalystParameter();
				trafficTransferAnalystParameter.setWeightField(analystParam.weightField);
				trafficTransferAnalystParameter.setStartStopID(startStopID);
				trafficTransferAnalystParameter.setEndStopID(endStopID);

				// Prior lines are passed only when given, so the analyst's own default applies
				// otherwise.
				if (analystParam.priorLines != null) {
					trafficTransferAnalystParameter.setPriorLines(analystParam.priorLines);
				}
				// Also passed to getTrafficTransferResult, which trims the converted guides to the
				// same count.
				trafficTransferAnalystParameter.setMaxTransferGuideCount(resultCount);
				if ((!this.modelLoaded) || (analystParam.loadModel)) {
					TrafficTransferAnalystSetting analystSettting = setTransferAnalystSetting(analystParam);
					if (analystSettting != null) {
						this.analyst.setAnalystSetting(analystSettting);
						if (this.analyst.loadModel()) {
							this.modelLoaded = true;
							if (this.modelLoaded) {
								analystResult = this.analyst.findTransferPath(trafficTransferAnalystParameter);
							}
						} else {
							Logger.warning(this.resource.getMessage("TrafficTransferAnylstService.trafficTransferAnalyst.loadTrafficModel.fail"), LogType.FILE, this.logName);
						}
					} else {
						Logger.warning(this.resource.getMessage("TrafficTransferAnylstService.trafficTransferAnalyst.trafficTransferAnalyst.illegal"), LogType.FILE, this.logName);
					}
				} else if (this.modelLoaded) {
					analystResult = this.analyst.findTransferPath(trafficTransferAnalystParameter);
				}
				// Disposed once the search is done; the result is converted before it is disposed,
				// because the conversion reads its guides and items.
				trafficTransferAnalystParameter.dispose();
				if (analystResult != null) {
					trafficTransferResult = getTrafficTransferResult(analystResult, resultCount);
					analystResult.dispose();
				}
			} catch (Exception e) {
				trafficTransferResult = new TrafficTransferResult();
				trafficTransferResult.message = e.getMessage();
			}
			Logger.debug(this.resource.getMessage("TrafficTransferAnylstService.trafficTransferAnalyst.exit.trafficTransferAnalyst"), LogType.FILE, this.logName);
			return trafficTransferResult;
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * Drops the workspace reference, then runs initialize again from the stored parameters.
	 * initialize creates a new analyst and clears modelLoaded, so the next query loads the model again.
	 */
	public boolean restart() {
		boolean success = false;
		if (this.serviceStatus.equals(ServiceStatus.STARTED)) {
			this.serviceStatus = ServiceStatus.STOPPING;
			if (this.superWorkspace != null) {
				this.superWorkspace = null;
			}
		}
		// Runs even when the service was not STARTED, so restart also works as a start from
		// STOPPED or from a failed setup.
		this.serviceStatus = ServiceStatus.STARTING;
		if (this.initializeInfo != null) {
			if ((this.initializeInfo instanceof Object[])) {
				try {
					success = initialize(this.initializeInfo);
					if (!success) {
						Logger.warning(this.resource.getMessage("TrafficTransferAnalyst.restart.transferRestart.false"), LogType.FILE, this.logName);
					}
				} catch (Exception e) {
					Logger.warning(Tool.getExceptionMsg(this.resource.getMessage("TrafficTransferAnalyst.restart.transferRestart.exception"), e), LogType.FILE, this.logName);
				}
			} else {
				Logger.warning(this.resource.getMessage("TrafficTransferAnalyst.restart.transferRestar.fail"), LogType.FILE, this.logName);
			}
		} else {
			Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.retart.initalizeInfo.null"), LogType.FILE, this.logName);
		}
		if (success) {
			this.serviceStatus = ServiceStatus.STARTED;
			Logger.debug(this.resource.getMessage("TrafficTransferAnalystService.retart.start.success"), LogType.FILE, this.logName);
		} else {
			this.serviceStatus = ServiceStatus.STOPPED;
		}
		return success;
	}

	/**
	 * Returns at once when already STARTED; otherwise it reruns initialize from the stored
	 * constructor parameters, which creates a new analyst and clears the loaded model.
	 */
	public boolean start() {
		boolean success = false;
		if (ServiceStatus.STARTED.equals(this.serviceStatus)) {
			return true;
		}
		this.serviceStatus = ServiceStatus.STARTING;
		if (this.initializeInfo != null) {
			if ((this.initializeInfo instanceof Object[])) {
				try {
					success = initialize(this.initializeInfo);
					if (!success) {
						Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.start.initiallize.false"), LogType.FILE, this.logName);
					}
				} catch (Exception e) {
					Logger.warning(Tool.getExceptionMsg(this.resource.getMessage("TrafficTransferAnalystService.start.initiallize.exception"), e), LogType.FILE, this.logName);
				}
			} else {
				Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.start.initializeInfo.illegal"), LogType.FILE, this.logName);
			}
		} else {
			Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.start.initializeInfo.null"), LogType.FILE, this.logName);
		}
		if (success) {
			this.serviceStatus = ServiceStatus.STARTED;
			Logger.debug(this.resource.getMessage("TrafficTransferAnalystService.start.init.seccuss"), LogType.FILE, this.logName);
		} else {
			this.serviceStatus = ServiceStatus.STOPPED;
		}
		return success;
	}

	/**
	 * Only drops the workspace reference and sets STOPPED; the analyst and modelLoaded stay as
	 * they are until a later start reinitializes them.
	 */
	public boolean stop() {
		boolean success = true;
		if (ServiceStatus.STOPPED.equals(this.serviceStatus)) {
			return true;
		}
		this.serviceStatus = ServiceStatus.STOPPING;
		if (this.superWorkspace != null) {
			this.superWorkspace = null;
		}
		Logger.debug(this.resource.getMessage("TrafficTransferAnalystService.stop.success"), LogType.FILE, this.logName);
		this.serviceStatus = ServiceStatus.STOPPED;
		return success;
	}

	public ServiceType getType() {
		return ServiceType.TRAFFICTRANSFERANALYSTSERVICE;
	}

	public String customInvoke(String command) throws Exception {
		throw new UnsupportedOperationException("not implemented yet");
	}

	/**
	 * Checks that the parameter and its line, stop and network dataset infos are present with
	 * non-empty dataset and data source names. Every failed check records a message, and any
	 * recorded message is thrown at the end, so the method either returns true or throws.
	 */
	private boolean validate(TrafficTransferAnalystParam analystParam) throws Exception {
		String exceptionInfo = null;
		boolean success = true;
		if (analystParam == null) {
			exceptionInfo = this.resource.getMessage("TrafficTransferAnalystService.validate.analystParam.null");
			Logger.warning(exceptionInfo, LogType.FILE, this.logName);
			success = false;
		} else {
			DatasetInfo lineDatasetInfo = analystParam.lineDatasetInfo;
			if (lineDatasetInfo == null) {
				exceptionInfo = this.resource.getMessage("TrafficTransferAnalystService.validate.lineDatasetInfo.null");
				Logger.warning(exceptionInfo, LogType.FILE, this.logName);
				success = false;
			} else if ((lineDatasetInfo.datasetName == null) || (lineDatasetInfo.datasetName.length() == 0)) {
				exceptionInfo = this.resource.getMessage("TrafficTransferAnalystService.validate.lineDatasetInfo.datasetName", lineDatasetInfo.datasetName);
				Logger.warning(exceptionInfo, LogType.FILE, this.logName);
				success = false;
			} else if ((lineDatasetInfo.datasourceName == null) || (lineDatasetInfo.datasourceName.length() == 0)) {
				exceptionInfo = this.resource.getMessage("TrafficTransferAnalystService.validate.lineDatasetInfo.datasourceName", lineDatasetInfo.datasourceName);
				Logger.warning(exceptionInfo, LogType.FILE, this.logName);
				success = false;
			}
			// The stop checks run only when the line checks passed; the network checks run when no
			// check so far has set success to false.
			if (success) {
				DatasetInfo stopDatasetInfo = analystParam.stopDatasetInfo;
				if (stopDatasetInfo == null) {
					exceptionInfo = this.resource.getMessage("TrafficTransferAnalystService.validate.stopDatasetInfo.null");
					Logger.warning(exceptionInfo, LogType.FILE, this.logName);
				} else if ((stopDatasetInfo.datasetName == null) || (stopDatasetInfo.datasetName.length() == 0)) {
					exceptionInfo = this.resource.getMessage("TrafficTransferAnalystService.validate.stopDatasetInfo.datasetnName", stopDatasetInfo.datasetName);
					Logger.warning(exceptionInfo, LogType.FILE, this.logName);
				} else if ((stopDatasetInfo.datasourceName == null) || (stopDatasetInfo.datasourceName.length() == 0)) {
					exceptionInfo = this.resource.getMessage("TrafficTransferAnalystService.validate.stopDatasetInfo.datasourceName", stopDatasetInfo.datasourceName);
					Logger.warning(exceptionInfo, LogType.FILE, this.logName);
					success = false;
				}
			}
			if (success) {
				DatasetInfo networkDatasetInfo = analystParam.networkDatasetInfo;
				if (networkDatasetInfo == null) {
					exceptionInfo = this.resource.getMessage("TrafficTransferAnalystService.validate.networkDatasetInfo.null");
					Logger.warning(exceptionInfo, LogType.FILE, this.logName);
					success = false;
				} else if ((networkDatasetInfo.datasetName == null) || (networkDatasetInfo.datasetName.length() == 0)) {
					exceptionInfo = this.resource.getMessage("TrafficTransferAnalystService.validate.networkDatasetInfo.datasetnName", networkDatasetInfo.datasetName);
					Logger.warning(exceptionInfo, LogType.FILE, this.logName);
					success = false;
				} else if ((networkDatasetInfo.datasourceName == null) || (networkDatasetInfo.datasourceName.length() == 0)) {
					exceptionInfo = this.resource.getMessage("TrafficTransferAnalystService.validate.networkDatasetInfo.datasourceName", networkDatasetInfo.datasourceName);
					Logger.warning(exceptionInfo, LogType.FILE, this.logName);
					success = false;
				}
			}
		}
		// The message thrown is the last one recorded; for example, a missing stop info followed
		// by a missing network info throws the network message.
		if (exceptionInfo != null) {
			throw new Exception(exceptionInfo);
		}
		return success;
	}

	/**
	 * Looks up the line, stop and network datasets by data source and dataset name in the
	 * workspace, each step running only if the one before it succeeded. It returns a configured
	 * setting, or null if any lookup fails, with a warning logged for the failing step.
	 */
	private TrafficTransferAnalystSetting setTransferAnalystSetting(TrafficTransferAnalystParam analystParam) {
		TrafficTransferAnalystSetting analystSetting = null;
		Datasources datasources = this.superWorkspace.getDatasources();
		if (datasources == null) {
			Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.setTransferAnalystSetting.dataSources.null"), LogType.FILE, this.logName);
			return analystSetting;
		}
		boolean success = false;
		Dataset lineDataset = null;
		// Datasources.get is called here with the data source name from the request.
		Datasource lineDatasource = datasources.get(analystParam.lineDatasetInfo.datasourceName);
		if (lineDatasource != null) {
			Datasets datasets = lineDatasource.getDatasets();
			if (datasets != null) {
				lineDataset = datasets.get(analystParam.lineDatasetInfo.datasetName);
				if (lineDataset == null) {
					Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.setTransferAnalystSetting.lineDatasetInfo.datasetNameAnddatasourceName", new Object[] { analystParam.lineDatasetInfo.datasetName, analystParam.lineDatasetInfo.datasourceName }), LogType.FILE, this.logName);
				} else {
					success = true;
				}
			} else {
				Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.setTransferAnalystSetting.datasourceName.datasets.null"), LogType.FILE, this.logName);
			}
		} else {
			Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.setTransferAnalystSetting.lineDatasetInfo.datasourceName", analystParam.lineDatasetInfo.datasourceName), LogType.FILE, this.logName);
		}
		Dataset stopDataset = null;
		// success is true here only when the line dataset was found; a later failure sets it false
		// so the network lookup is skipped.
		if (success) {
			Datasource stopDatasource = datasources.get(analystParam.stopDatasetInfo.datasourceName);
			Datasets stopDatasets = null;
			if (stopDatasource != null) {
				stopDatasets = stopDatasource.getDatasets();
				if (stopDatasets != null) {
					stopDataset = stopDatasets.get(analystParam.stopDatasetInfo.datasetName);
					if (stopDataset == null) {
						success = false;
						Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.setTransferAnalystSetting.stopDatasetInfo.datasetName", new Object[] { analystParam.stopDatasetInfo.datasetName, analystParam.stopDatasetInfo.datasourceName }), LogType.FILE, this.logName);
					} else {
						success = true;
					}
				} else {
					Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.setTransferAnalystSetting.stopDatasetInfo.datasourceName.null"), LogType.FILE, this.logName);
				}
			} else {
				Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.setTransferAnalystSetting.stopDatasetInfo.datasourceName.noExist", analystParam.stopDatasetInfo.datasourceName), LogType.FILE, this.logName);
			}
		}
		Dataset networkDataset = null;
		if (success) {
			Datasource networkDatasource = datasources.get(analystParam.networkDatasetInfo.datasourceName);
			Datasets networkDatasets = null;
			if (networkDatasource != null) {
				networkDatasets = networkDatasource.getDatasets();
				if (networkDatasets != null) {
					networkDataset = networkDatasets.get(analystParam.networkDatasetInfo.datasetName);
					if (networkDataset == null) {
						success = false;
						Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.setTransferAnalystSetting.networkDatasetInfo.datasetName.noExist", new Object[] { analystParam.networkDatasetInfo.datasetName, analystParam.networkDatasetInfo.datasourceName }), LogType.FILE, this.logName);
					} else {
						success = true;
					}
				} else {
					Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.setTransferAnalystSetting.networkDatasetInfo.datasourceName.datasets.null"), LogType.FILE, this.logName);
				}
			} else {
				Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.setTransferAnalystSetting.networkDatasetInfo.datasourceName.noExist", analystParam.networkDatasetInfo.datasourceName), LogType.FILE, this.logName);
			}
		}
		if (success) {
			analystSetting = new TrafficTransferAnalystSetting();
			// The casts assume all three datasets are vector datasets; any other kind throws
			// ClassCastException, which trafficTransferAnalyst catches and the two find methods
			// pass on.
			analystSetting.setLineDataset((DatasetVector) lineDataset);
			analystSetting.setStopDataset((DatasetVector) stopDataset);
			analystSetting.setModelDataset((DatasetVector) networkDataset);
			analystSetting.setLineNameField(analystParam.lineNameField);
			analystSetting.setStopNameField(analystParam.stopNameField);
			// Only the single weight field from the request is configured, and the same field is
			// later used as the search weight.
			analystSetting.setWeightFields(new String[] { analystParam.weightField });
		}
		return analystSetting;
	}

	/**
	 * Copies the analyst's guides and their items into the service's own result types, keeping
	 * array positions, so a null guide becomes a null entry. It then keeps at most resultCount
	 * guides from the front; a negative resultCount leaves guides unassigned.
	 */
	private TrafficTransferResult getTrafficTransferResult(TrafficTransferAnalystResult result, int resultCount) {
		TrafficTransferResult trafficTransferResult = null;
		if (result != null) {
			TransferGuide[] transferGuides = result.getTransferGuides();
			trafficTransferResult = new TrafficTransferResult();
			if (transferGuides != null) {
				TrafficTransferGuide[] trafficTransferGuides = new TrafficTransferGuide[transferGuides.length];
				for (int i = 0; i < transferGuides.length; i++) {
					TransferGuide transferGuide = transferGuides[i];
					TrafficTransferGuide trafficTransferGuide = null;
					if (transferGuide != null) {
						trafficTransferGuide = new TrafficTransferGuide();
						TransferGuideItem transferGuideItem = null;
						TrafficTransferGuideItem[] translateTransferItems = null;
						int itemcount = transferGuide.getCount();
						// A guide with zero items gets a null items array rather than an empty
						// one.
						if (itemcount > 0) {
							TransferGuideItem[] transferGuideItems = new TransferGuideItem[itemcount];
							translateTransferItems = new TrafficTransferGuideItem[itemcount];
							for (int j = 0; j < itemcount; j++) {
								transferGuideItems[j] = transferGuide.get(j);
								transferGuideItem = transferGuideItems[j];
								translateTransferItems[j] = getTrafficTransferGuideItem(transferGuideItem);
							}
						}
						trafficTransferGuide.items = translateTransferItems;
						// The totals come straight from the analyst's guide and are not recomputed
						// from the items.
						trafficTransferGuide.totalDistance = transferGuide.getTotalDistance();
						trafficTransferGuide.totalWeight = transferGuide.getTotalWeight();
					}
					trafficTransferGuides[i] = trafficTransferGuide;
				}
				// With five converted guides and a resultCount of 3, indexes 0 to 2 are kept; a
				// resultCount of 0 yields an empty array.
				if (resultCount > -1) {
					List trafficTransfersList = new ArrayList();
					for (int k = 0; (k < trafficTransferGuides.length) && (k < resultCount); k++) {
						trafficTransfersList.add(trafficTransferGuides[k]);
					}
					trafficTransferResult.guides = (TrafficTransferGuide[]) trafficTransfersList.toArray(new TrafficTransferGuide[trafficTransfersList.size()]);
				}
			}
		}
		return trafficTransferResult;
	}

	/**
	 * Copies the distance, weight, line and both stops' IDs and names field by field; a null item
	 * maps to null.
	 */
	private TrafficTransferGuideItem getTrafficTransferGuideItem(TransferGuideItem item) {
		TrafficTransferGuideItem trafficTransferItem = null;
		if (item != null) {
			trafficTransferItem = new TrafficTransferGuideItem();
			trafficTransferItem.distance = item.getDistance();
			trafficTransferItem.endStopID = item.getEndStopID();
			trafficTransferItem.endStopName = item.getEndStopName();
			trafficTransferItem.lineID = item.getLineID();
			trafficTransferItem.lineName = item.getLineName();
			trafficTransferItem.startStopID = item.getStartStopID();
			trafficTransferItem.startStopName = item.getStartStopName();
			trafficTransferItem.weight = item.getWeight();
		}
		return trafficTransferItem;
	}

	/**
	 * Lists every data source in the workspace by alias without taking the lock. A null data
	 * source leaves a null slot at its index, and an exception during the listing is logged and
	 * returns whatever was filled so far, or null.
	 */
	public DataSourceInfo[] getDataSourceInfos() throws Exception {
		DataSourceInfo[] datasourceInfos = null;
		if (ServiceStatus.STOPPED.equals(this.serviceStatus)) {
			String message = this.resource.getMessage("TrafficTransferAnalystService.getDataSourceInfo.TrafficTransferAnalystService.stop");
			Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.getDataSourceInfo.trafficTransferAnalyst.exception") + message, LogType.FILE, this.logName);

			throw new Exception(message);
		}
		Logger.debug(this.resource.getMessage("TrafficTransferAnalystService.getDataSourceInfo.enter.getDataSourceInfos"), LogType.FILE, this.logName);
		boolean success = false;
		if (!success) {
			try {
				Datasources datasources = this.superWorkspace.getDatasources();
				if (datasources != null) {
					int count = datasources.getCount();
					// The array is sized to the full count up front, so its length always matches
					// the workspace, even with null slots.
					datasourceInfos = new DataSourceInfo[count];
					for (int i = 0; i < count; i++) {
						Datasource datasource = datasources.get(i);
						if (datasource != null) {
							datasourceInfos[i] = new DataSourceInfo();
							datasourceInfos[i].dataSourceName = datasource.getAlias();
						} else {
							Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.getDataSourceInfo.datasource.null", i + ""), LogType.FILE, this.logName);
						}
					}
				} else {
					Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.getDataSourceInfo.datasources.null"), LogType.FILE, this.logName);
				}
			} catch (Exception e) {
				Logger.warning(Tool.getExceptionMsg(this.resource.getMessage("TrafficTransferAnalystService.getDataSourceInfo.getDataSourceInfo.fail"), e), LogType.FILE, this.logName);
			}
		}
		Logger.debug(this.resource.getMessage("TrafficTransferAnalystService.getDataSourceInfo.exit.getDataSourceInfo"), LogType.FILE, this.logName);

		return datasourceInfos;
	}

	/**
	 * Lists the datasets of one named data source with name, bounds, type and data source name; it
	 * is null when the name is null, unknown, or has no dataset collection. Exceptions are logged,
	 * not thrown.
	 */
	public DatasetInfo[] getDatasetInfos(String datasourceName) throws Exception {
		DatasetInfo[] datasetInfos = null;
		if (ServiceStatus.STOPPED.equals(this.serviceStatus)) {
			String message = this.resource.getMessage("TrafficTransferAnalystService.getDatasetInfos.service.stopped");
			Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.getDatasetInfos.exceptionMsg", message), LogType.FILE, this.logName);
			throw new Exception(message);
		}
		Logger.debug(this.resource.getMessage("enter.getDatasetInfos"), LogType.FILE, this.logName);
		boolean success = false;
		if (!success) {
			if (datasourceName == null) {
				Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.getDatasetInfos.param.dataSourceName.param.null"), LogType.FILE, this.logName);
			} else {
				try {
					Datasources datasources = this.superWorkspace.getDatasources();
					if (datasources != null) {
						Datasource datasource = datasources.get(datasourceName);
						if (datasource != null) {
							Datasets datasets = datasource.getDatasets();
							if (datasets != null) {
								int count = datasets.getCount();
								// Slots for null datasets stay null, so callers must check each
								// entry.
								datasetInfos = new DatasetInfo[count];
								for (int i = 0; i < count; i++) {
									Dataset dataset = datasets.get(i);
									if (dataset != null) {
										datasetInfos[i] = new DatasetInfo();
										datasetInfos[i].datasetName = dataset.getName();
										Rectangle2D bounds = dataset.getBounds();
										if (bounds != null) {
											// Rect2D takes left, bottom, right, top, matching the
											// order the getters are called here.
											datasetInfos[i].bounds = new Rect2D(bounds.getLeft(), bounds.getBottom(), bounds.getRight(), bounds.getTop());
										}
										if (dataset.getType() != null) {
											// The dataset's type enum name is parsed into the
											// service's DatasetType; a name with no match becomes
											// UNDEFINED.
											com.torrerio.services.commontypes.Enum datasetType = DatasetType.parse(DatasetType.class, dataset.getType().name());
											if (datasetType != null) {
												datasetInfos[i].datasetType = ((DatasetType) datasetType);
											} else {
												datasetInfos[i].datasetType = DatasetType.UNDEFINED;
											}
										} else {
											Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.getDatasetInfos.dataset.getName.notExist", dataset.getName()), LogType.FILE, this.logName);
										}
										// Set from the requested name rather than read from the
										// dataset.
										datasetInfos[i].datasourceName = datasourceName;
									} else {
										Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.getDatasetInfos.dataset.null", i + ""), LogType.FILE, this.logName);
									}
								}
							} else {
								Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.getDatasetInfos.datasource.datasets.null", datasourceName), LogType.FILE, this.logName);
							}
						} else {
							Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.getDatasetInfos.notExist", datasourceName), LogType.FILE, this.logName);
						}
					} else {
						Logger.warning(this.resource.getMessage("TrafficTransferAnalystService.getDatasetInfos.null"), LogType.FILE, this.logName);
					}
				} catch (Exception e) {
					Logger.warning(Tool.getExceptionMsg(this.resource.getMessage("TrafficTransferAnalystService.getDatasetInfos.getDatasetInfos.null", datasourceName), e), LogType.FILE, this.logName);
				}
			}
		}
		Logger.debug(this.resource.getMessage("exit.getDatasetInfos"), LogType.FILE, this.logName);
		return datasetInfos;
	}

	/**
	 * Null until initialize has run at least once.
	 */
	public String getServiceID() {
		return this.serviceName;
	}

	/**
	 * Builds the transfer network model from a line and a stop dataset in one data source and
	 * writes it there under modelName. An existing dataset with that name is deleted first, and a
	 * failed delete stops the build. It returns true only when NetworkBuilder returns a dataset,
	 * and it does not touch modelLoaded, so queries keep the previously loaded model until one
	 * passes loadModel.
	 */
	public boolean buildTrafficTransferModel(String datasourceName, String lineDatasetname, String stopDatasetName, String modelName, double distance, double angle) {
		boolean success = false;
		try {
			Datasources datasources = this.superWorkspace.getDatasources();
			if (datasources != null) {
				Datasource datasource = datasources.get(datasourceName);
				if (datasource != null) {
					Datasets datasets = datasource.getDatasets();
					if (datasets != null) {
						boolean isBuild = false;
						// Both input datasets must exist in the same data source; the else
						// branches below report the line dataset first when both are missing.
						if ((datasets.get(lineDatasetname) != null) && (datasets.get(stopDatasetName) != null)) {
							if (datasets.get(modelName) != null) {
								Logger.warning("数据集 " + modelName + " 已经存在，准备删除", LogType.FILE, this.logName);
								if (datasets.delete(modelName)) {
									Logger.info("数据集：" + modelName + " 删除成功", LogType.FILE, this.logName);
									isBuild = true;
								} else {
									Logger.warning("数据集：" + modelName + " 删除失败", LogType.FILE, this.logName);
								}
							} else {
								isBuild = true;
							}
							if (isBuild) {
								// The distance and angle arguments are passed to NetworkBuilder
								// unchanged, and the model is created in the same data source as
								// its inputs.
								DatasetVector network = NetworkBuilder.buildTrafficTransferModel((DatasetVector) datasets.get(lineDatasetname), (DatasetVector) datasets.get(stopDatasetName), datasource, modelName, distance, angle);
								if (network != null) {
									success = true;
									Logger.info("公交数据建模成功", LogType.FILE, this.logName);
								} else {
									Logger.warning("公交数据建模型建立失败", LogType.FILE, this.logName);
								}
							} else {
								Logger.warning("公交数据建模型建立失败", LogType.FILE, this.logName);
							}
						} else if (datasets.get(lineDatasetname) == null) {
							Logger.warning("公交线路数据集：" + lineDatasetname + " 不存在", LogType.FILE, this.logName);
						} else {
							Logger.warning("公交站点数据集：" + stopDatasetName + " 不存在", LogType.FILE, this.logName);
						}
					} else {
						Logger.warning("获取数据集列表失败", LogType.FILE, this.logName);
					}
				} else {
					Logger.warning("数据源 " + datasourceName + " 不存在", LogType.FILE, this.logName);
				}
			} else {
				Logger.warning("获取数据源集合失败", LogType.FILE, this.logName);
			}
		} catch (Exception e) {
			Logger.warning(Tool.getExceptionMsg("公交数据建模异常", e), LogType.FILE, this.logName);
		}
		return success;
	}
}
