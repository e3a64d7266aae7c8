/*
 * Runs network analyses (closest facility, path, TSP, service area) and edge and turn weight
 * updates against a workspace, and lists its datasources and datasets. The constructor checks a
 * license and calls initialize, which fetches the workspace, sets serviceStatus and stores the
 * arguments that start and restart replay later. initializingNetworkAnalystModel must load a model
 * into the shared transportationAnalyst before analysis calls return data; it builds a
 * TransportationAnalystSetting from a NetworkModelSetting and skips reloading when the setting
 * matches the last one that loaded. Each analysis converts the service-side NetworkAnalystParam
 * into a TransportationAnalystParameter, runs the analyst, converts the result and its geometries
 * back to commontypes, then disposes the parameter and result. The public operations serialize on
 * one ReentrantLock, which is per instance or the static Tool.lock depending on the multithreading
 * setting.
 */
package com.torrerio.services;

import com.torrerio.analyst.networkanalyst.TransportationAnalyst;
import com.torrerio.analyst.networkanalyst.TransportationAnalystParameter;
import com.torrerio.analyst.networkanalyst.TransportationAnalystResult;
import com.torrerio.analyst.networkanalyst.TransportationAnalystSetting;
import com.torrerio.analyst.networkanalyst.WeightFieldInfos;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.Datasources;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoLineM;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoText;
import com.torrerio.data.GeometryType;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.PointM;
import com.torrerio.data.PointMs;
import com.torrerio.data.ProductType;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.TextPart;
import com.torrerio.data.Workspace;
import com.torrerio.services.commontypes.DataSourceInfo;
import com.torrerio.services.commontypes.DatasetInfo;
import com.torrerio.services.commontypes.DirectionType;
import com.torrerio.services.commontypes.FeatureType;
import com.torrerio.services.commontypes.Geometry;
import com.torrerio.services.commontypes.NetworkAnalystParam;
import com.torrerio.services.commontypes.NetworkAnalystResult;
import com.torrerio.services.commontypes.NetworkModelSetting;
import com.torrerio.services.commontypes.PathGuide;
import com.torrerio.services.commontypes.PathGuideItem;
import com.torrerio.services.commontypes.PathParam;
import com.torrerio.services.commontypes.Point2D;
import com.torrerio.services.commontypes.ProximityParam;
import com.torrerio.services.commontypes.Rect2D;
import com.torrerio.services.commontypes.ServerConfigInfo;
import com.torrerio.services.commontypes.ServiceAreaParam;
import com.torrerio.services.commontypes.ServiceAreaResult;
import com.torrerio.services.commontypes.ServiceStatus;
import com.torrerio.services.commontypes.ServiceType;
import com.torrerio.services.commontypes.SideType;
import com.torrerio.services.commontypes.TSPPathParam;
import com.torrerio.services.commontypes.TurnTableSetting;
import com.torrerio.services.commontypes.TurnType;
import com.torrerio.services.commontypes.WeightFieldInfo;
import com.torrerio.services.utility.Tool;
import com.torrerio.services.utility.logging.LogType;
import com.torrerio.services.utility.logging.Logger;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 提供网络分析服务实现类。
 */
public class NetworkAnalystService extends Service implements INetworkAnalystService {

	/**
	 * 超级工作空间
	 */
	protected Workspace superWorkspace = null;

	/**
	 * 权重字段集合
	 */
	protected WeightFieldInfos weightFieldInfos = new WeightFieldInfos();

	/**
	 * 交通分析器
	 */
	protected TransportationAnalyst transportationAnalyst = null;

	/**
	 * 服务初始化的信息
	 */
	private Object initializeInfo = null;
	/**
	 * Log target passed to most Logger calls; set from config.name as the constructor's first
	 * step, so it is known before any logging in initialize.
	 */
	private String logName = null;
	/**
	 * Set by initialize from the configured service name and returned by getServiceID; it stays
	 * null if initialize never reaches a well-formed config.
	 */
	private String serviceName = null;

	/**
	 * 当前网络模型设定。已使用“模型设定”完成模型加载，当需要加载新的模型时，模型设定与当前的一致时，不需要再加载
	 */
	private NetworkModelSetting currentModelSetting = null;

	/**
	 * Message bundle; every log text and exception message here is looked up by key, some with an
	 * inserted argument such as a datasource name.
	 */
	private ResourceManager resource = new ResourceManager(
			"com.torrerio.services.service");
	private Object object = new Object();
	/**
	 * Guards transportationAnalyst, currentModelSetting and superWorkspace across public calls;
	 * being reentrant lets getNetworkPointDataset take it again while getDatasetInfos already
	 * holds it on the same thread.
	 */
	private ReentrantLock lock = new ReentrantLock();
	/**
	 * Copied from the server configuration; false makes the constructor replace the per-instance
	 * lock with the static Tool.lock.
	 */
	private boolean multithread = false;

	/**
	 * The license check runs first, and initialize is attempted only if it passes. Only a
	 * successful initialize stores the argument triple in initializeInfo, so after a failed
	 * license check or a failed initialize, start and restart find initializeInfo null, log a
	 * warning and return false.
	 */
	NetworkAnalystService(ServerConfigInfo.NetworkAnalystServiceInfo config,
			ServerConfigInfo.ServerInfo serverConfig,
			ServerConfigInfo.WorkspaceInfo workspaceConfig) throws Exception {
		this.logName = config.name;
		// With multithreading off, every instance built this way locks on the same static
		// Tool.lock, so calls serialize across all its users rather than only within this service.
		this.multithread = serverConfig.multithreading;
		if (!this.multithread) {
			this.lock = Tool.lock;
		}
		if (this.checkLicsences()) {
			// The element order config, serverConfig, workspaceConfig must match the index casts
			// in initialize, which read params[0], params[1] and params[2] in that order.
			Object[] initializeParam = { config, serverConfig, workspaceConfig };
			if (this.initialize(initializeParam)) {
				this.initializeInfo = initializeParam;
				Logger.debug(
						this.resource
								.getMessage("NetworkAnalystService.initialize.success"),
						LogType.FILE, this.logName);
			} else {
				Logger.warning(
						this.resource
								.getMessage("NetworkAnalystService.initialize.failed"),
						LogType.FILE, this.logName);
			}
		} else {
			Logger.warning(
					this.resource
							.getMessage("NetworkAnalystService.initialize.admissonjudgement.fail"),
					LogType.FILE, this.logName);
		}
	}

	/**
	 * Both steps must return 0: connect to the network product license, then verify it. Any other
	 * code from either step, or a failed connect that skips verify, yields false.
	 */
	private boolean checkLicsences() {
		boolean result = false;
		InternalLicense license = new InternalLicense();
		Logger.debug(
				this.resource
						.getMessage("ClusterService.checkLicsences.beginCheck"),
				LogType.FILE, "ClusterService");
		// Starts at -1 so that only an explicit 0 from the license calls counts as success.
		int error = -1;
		error = license.connect(ProductType.ISERVER_NETWORK);
		if (error == 0) {
			error = license.verify();
			if (error == 0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 初始化该服务
	 * 
	 * 线程安全：否
	 * 
	 * @param config
	 *            初始化参数
	 */
	protected boolean initialize(Object config) throws Exception {
		// Accepts only a three-element Object[] laid out as the constructor builds it; a wrong
		// element type throws ClassCastException out of this method. A null or non-array config
		// logs a warning and leaves the service STOPPED.
		boolean result = false;
		String errormsg = "";
		if (config != null) {
			if (config instanceof Object[]) {
				// STARTING is set only on the well-formed branch; the status is settled to STARTED
				// or STOPPED at the end whichever branch ran.
				this.serviceStatus = ServiceStatus.STARTING;
				Object[] params = (Object[]) config;
				ServerConfigInfo.NetworkAnalystServiceInfo lconfig = (ServerConfigInfo.NetworkAnalystServiceInfo) params[0];
				ServerConfigInfo.ServerInfo serverConfig = (ServerConfigInfo.ServerInfo) params[1];
				ServerConfigInfo.WorkspaceInfo workspaceConfig = (ServerConfigInfo.WorkspaceInfo) params[2];
				this.serviceName = lconfig.name;
				// A non-null workspace is the only condition for success; it becomes
				// superWorkspace, which the model setup and the listing methods read.
				Workspace workspace = WorkspaceContainer
						.getWorkspaceInstance(workspaceConfig);
				if (workspace != null) {
					this.superWorkspace = workspace;
					result = true;
				} else {
					errormsg = this.resource.getMessage("NetworkAnalystService.initialize.getWorkspace.null");
					// 打印日志
					Logger.warning(errormsg, LogType.FILE, this.logName);
				}
			} else {
				errormsg = this.resource.getMessage("NetworkAnalystService.initialize.param.notDefault");
				// 打印日志
				Logger.warning(errormsg, LogType.FILE, this.logName);
			}
		} else {
			errormsg = this.resource.getMessage("NetworkAnalyst.initialize.param.null");
			Logger.warning(errormsg, LogType.FILE, this.logName);
		}

		// The final status depends only on result, so a missing workspace leaves the service
		// STOPPED and later analysis calls throw the service-halt exception.
		if (result) {
			this.serviceStatus = ServiceStatus.STARTED;
		} else {
			this.serviceStatus = ServiceStatus.STOPPED;
		}
		return result;
	}

	/**
	 * 在服务运行一个命令执行前所要执行的操作
	 * 
	 * 线程安全：是
	 * 
	 * @param command
	 *            命令的句柄
	 * @param isValidCommand
	 *            标示这个命令是否有效
	 */
	protected void handleBeforeCommand(Object command, Boolean isValidCommand) {

	}

	/**
	 * 在服务运行完一个命令后所要执行的清理操作
	 * 
	 * 线程安全：是
	 * 
	 * @param command
	 *            命令的句柄
	 */
	protected void handleAfterCommand(Object command) {

	}

	/**
	 * 对空间点集合进行快速最近设施分析。
	 * 
	 * 线程安全：是
	 * 
	 * @param eventPoint
	 *            触发最近设施分析的事件点
	 * @param proximityParam
	 *            最近设施分析需要的参数
	 * @return 快速最近设施分析的结果
	 */
	public NetworkAnalystResult closestFacility(Point2D eventPoint,
			ProximityParam proximityParam) throws Exception {

		// Created before any check so that a failure inside the analysis step can still be
		// returned as this object carrying a message.
		NetworkAnalystResult networkAnalystResult = new NetworkAnalystResult();
		// The stopped check runs before the lock is taken and throws, so a halted service never
		// reaches the analyst.
		if (ServiceStatus.STOPPED.equals(this.serviceStatus)) {
			String message = this.resource.getMessage("NetworkAnalystService.exception.message.Servicehalt");
			Logger.warning(
					this.resource.getMessage("NetworkAnalystService.closestFacility.exception")
							+ message, LogType.FILE, this.logName);
			throw new Exception(message);
		}
		// Every exit after this point, including the IllegalArgumentExceptions below, passes
		// through the finally block that releases the lock.
		this.lock.lock();
		try {
			Logger.debug(
					this.resource.getMessage("NetworkAnalystService.closestFacility.enterByEvent"),
					LogType.FILE, this.logName);
			Object object = null;
			String errorMessage = "";
			// The argument checks log and throw IllegalArgumentException; they sit outside the
			// inner try, so they reach the caller instead of being turned into result.message.
			if (eventPoint == null) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.closestFacility.exception.message.eventPoint.null");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.closestFacility.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new IllegalArgumentException(errorMessage);
			}

			if (proximityParam == null) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.closestFacility.exception.message.proximityParam.null");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.closestFacility.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new IllegalArgumentException(errorMessage);
			}

			// facilityCount must be at least 1; 0 and negative counts are rejected here.
			if (proximityParam.facilityCount <= 0) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.closestFacility.exception.message.facilityCount.zero");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.closestFacility.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new IllegalArgumentException(errorMessage);
			}

			if (proximityParam.networkAnalystParam == null) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.closestFacility.exception.message.proximityParam.networkAnalystParam.null");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.closestFacility.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new IllegalArgumentException(errorMessage);
			}

			// At least one of nodeIDs or point2Ds must be non-empty; when both are given,
			// getTransportationAnalystParameter uses point2Ds and ignores nodeIDs.
			if ((proximityParam.networkAnalystParam.nodeIDs == null || proximityParam.networkAnalystParam.nodeIDs.length == 0)
					&& (proximityParam.networkAnalystParam.point2Ds == null || proximityParam.networkAnalystParam.point2Ds.length == 0)) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.closestFacility.exception.message.nodeIDsAndPoints.null");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.closestFacility.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new IllegalArgumentException(errorMessage);
			}

			// A maxImpedance of 0 passes this check; only negative values are rejected.
			if (proximityParam.maxImpedance < 0) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.closestFacility.exception.message.maxImpedance");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.closestFacility.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new IllegalArgumentException(errorMessage);
			}

			// Boolean is immutable, so handleBeforeCommand cannot change the caller's value; the
			// analysis branch below runs whenever validation has passed.
			Boolean isValidCommand = new Boolean(false);
			this.handleBeforeCommand(object, isValidCommand);

			if (!isValidCommand.booleanValue()) {
				try {
					// This exception is thrown inside the inner try, so the catch below turns it
					// into result.message instead of propagating it.
					if (this.transportationAnalyst == null) {
						errorMessage = this.resource.getMessage("NetworkAnalystService.exception.message.transportationAnalyst.null");
						Logger.warning(
								this.resource.getMessage("NetworkAnalystService.closestFacility.exception")
										+ errorMessage, LogType.FILE,
								this.logName);
						throw new Exception(errorMessage);
					}

					// When the model still needs loading, only a warning is logged; the method
					// returns the empty NetworkAnalystResult created at the top, with no message
					// set.
					if (this.transportationAnalyst.isLoadModelNeeded()) {
						errorMessage = this.resource.getMessage("NetworkAnalystService.exception.message.needLoadModel");
						Logger.warning(
								this.resource.getMessage("NetworkAnalystService.closestFacility.exception")
										+ errorMessage, LogType.FILE,
								this.logName);
					} else if (this.transportationAnalyst != null) {
						// Converts the request into an analyst parameter; it throws when neither
						// points nor node IDs are usable, and the catch below reports that as a
						// message.
						TransportationAnalystParameter parameter = this
								.getTransportationAnalystParameter(proximityParam.networkAnalystParam);

						// The service-side point is copied into the data-layer Point2D type that
						// findClosestFacility takes.
						com.torrerio.data.Point2D eventPoint2D = new com.torrerio.data.Point2D(
								eventPoint.x, eventPoint.y);
						TransportationAnalystResult currentResult = this.transportationAnalyst
								.findClosestFacility(parameter, eventPoint2D,
										proximityParam.facilityCount,
										proximityParam.isFromEvent,
										proximityParam.maxImpedance);
						// getNetworkAnalystResult returns null when currentResult is null, and
						// that null replaces the prepared result, so this overload can return
						// null.
						networkAnalystResult = this.getNetworkAnalystResult(
								currentResult,
								proximityParam.networkAnalystParam);

						// 及时释放网络分析参数、分析结果
						parameter.dispose();
						parameter = null;

						if (currentResult != null) {
							currentResult.dispose();
							currentResult = null;
						}
					}
				} catch (Exception e) {
					// Any failure in the analysis step, including a missing analyst, becomes a
					// prefixed message on the returned result instead of an exception.
					errorMessage = Tool.getExceptionMsg("", e);
					Logger.warning(
							this.resource.getMessage("NetworkAnalystService.closestFacility.exception")
									+ errorMessage, LogType.FILE, this.logName);
					networkAnalystResult.message = this.resource.getMessage("NetworkAnalystService.closestFacility.exception")
							+ errorMessage;
				}
			}

			this.handleAfterCommand(object);
			Logger.debug(
					this.resource.getMessage("NetworkAnalyst.closestFacility.exit"),
					LogType.FILE, this.logName);
		} finally {
			this.lock.unlock();
		}
		return networkAnalystResult;
	}

	/**
	 * 对空间点集合进行快速最近设施分析。
	 * 
	 * 线程安全：是
	 * 
	 * @param eventID
	 *            触发最近设施分析的事件点对象ID
	 * @param proximityParam
	 *            最近设施分析需要的参数
	 * @return 快速最近设施分析的结果
	 */
	public NetworkAnalystResult closestFacility(int eventID,
			ProximityParam proximityParam) throws Exception {

		// Same flow as the point-based overload, but the event is a network object ID passed
		// straight to the analyst.
		NetworkAnalystResult networkAnalystResult = new NetworkAnalystResult();
		if (ServiceStatus.STOPPED.equals(this.serviceStatus)) {
			String message = this.resource.getMessage("NetworkAnalystService.exception.message.Servicehalt");
			Logger.warning(
					this.resource.getMessage("NetworkAnalystService.closestFacility.exception")
							+ message, LogType.FILE, this.logName);
			throw new Exception(message);
		}
		this.lock.lock();

		try {

			Logger.debug(
					this.resource.getMessage("NetworkAnalystService.closestFacility.enterByEvent"),
					LogType.FILE, this.logName);
			Object object = null;
			String errorMessage = "";
			// The else-if chain stops at the first failing check. eventID must be strictly
			// positive, so 0 is rejected here, while updateEdgeWeight accepts 0 for its IDs.
			if (eventID <= 0) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.closestFacility.exception.message.eventID.lessThanZero");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.closestFacility.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new IllegalArgumentException(errorMessage);
			} else if (proximityParam == null) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.closestFacility.exception.message.proximityParam.lawLess");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.closestFacility.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new IllegalArgumentException(errorMessage);
			} else if (proximityParam.facilityCount <= 0) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.closestFacility.exception.message.facilityCount.zero");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.closestFacility.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new IllegalArgumentException(errorMessage);
			} else if (proximityParam.networkAnalystParam == null) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.closestFacility.exception.message.proximityParam.networkAnalystParam.null");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.closestFacility.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new IllegalArgumentException(errorMessage);
			} else if ((proximityParam.networkAnalystParam.nodeIDs == null || proximityParam.networkAnalystParam.nodeIDs.length == 0)
					&& (proximityParam.networkAnalystParam.point2Ds == null || proximityParam.networkAnalystParam.point2Ds.length == 0)) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.closestFacility.exception.message.nodeIDsAndPoints.null");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.closestFacility.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new IllegalArgumentException(errorMessage);
			} else if (proximityParam.maxImpedance < 0) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.closestFacility.exception.message.maxImpedance");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.closestFacility.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new IllegalArgumentException(errorMessage);
			}

			// As in the point-based overload, this Boolean cannot be changed by
			// handleBeforeCommand, so the branch below runs after validation.
			Boolean isValidCommand = new Boolean(false);
			this.handleBeforeCommand(object, isValidCommand);

			if (!isValidCommand.booleanValue()) {
				try {
					if (this.transportationAnalyst == null) {
						errorMessage = this.resource.getMessage("NetworkAnalystService.exception.message.transportationAnalyst.null");
						Logger.warning(
								this.resource.getMessage("NetworkAnalystService.closestFacility.exception")
										+ errorMessage, LogType.FILE,
								this.logName);
						throw new Exception(errorMessage);
					}

					// A model that still needs loading produces a warning and an empty result with
					// no message, not an exception.
					if (this.transportationAnalyst.isLoadModelNeeded()) {
						errorMessage = this.resource.getMessage("NetworkAnalystService.exception.message.needLoadModel");
						Logger.warning(
								this.resource.getMessage("NetworkAnalystService.closestFacility.exception")
										+ errorMessage, LogType.FILE,
								this.logName);

					} else {
						TransportationAnalystParameter parameter = this
								.getTransportationAnalystParameter(proximityParam.networkAnalystParam);

						// The eventID is passed unchanged; the other arguments come from
						// proximityParam exactly as in the point-based overload.
						TransportationAnalystResult currentResult = this.transportationAnalyst
								.findClosestFacility(parameter, eventID,
										proximityParam.facilityCount,
										proximityParam.isFromEvent,
										proximityParam.maxImpedance);
						// When the analyst returns null, this assignment makes the method return
						// null.
						networkAnalystResult = this.getNetworkAnalystResult(
								currentResult,
								proximityParam.networkAnalystParam);

						// 及时释放网络分析参数、分析结果
						parameter.dispose();
						parameter = null;

						if (currentResult != null) {
							currentResult.dispose();
							currentResult = null;
						}
					}
				} catch (Exception e) {
					// Errors from the analyst or the conversion end up in result.message; only
					// validation failures and the stopped state throw.
					errorMessage = Tool.getExceptionMsg("", e);
					Logger.warning(
							this.resource.getMessage("NetworkAnalystService.closestFacility.exception")
									+ errorMessage, LogType.FILE, this.logName);
					networkAnalystResult.message = this.resource.getMessage("NetworkAnalystService.closestFacility.exception")
							+ errorMessage;
				}
			}

			this.handleAfterCommand(object);
			Logger.debug(
					this.resource.getMessage("NetworkAnalyst.closestFacility.exit"),
					LogType.FILE, this.logName);
		} finally {
			this.lock.unlock();
		}
		return networkAnalystResult;
	}

	/**
	 * 根据所提供的网络结点和途经点进行路径分析
	 * 
	 * 线程安全：是
	 * 
	 * @param pathParam
	 *            路径分析需要的参数
	 * @return 路径分析结果
	 */
	public NetworkAnalystResult findPath(PathParam pathParam) throws Exception {
		// Path analysis through the given nodes or points, using the same stop, lock, validate,
		// analyse and convert sequence as closestFacility.
		NetworkAnalystResult networkAnalystResult = new NetworkAnalystResult();
		// Checked before locking; a stopped service throws rather than returning a result with a
		// message.
		if (ServiceStatus.STOPPED.equals(this.serviceStatus)) {
			String message = this.resource.getMessage("NetworkAnalystService.exception.message.Servicehalt");
			Logger.warning(
					this.resource.getMessage("NetworkAnalystService.findPath.exception")
							+ message, LogType.FILE, this.logName);
			throw new Exception(message);
		}
		this.lock.lock();

		try {

			Logger.debug("enter findPath.", LogType.FILE, this.logName);
			Object object = null;
			String errorMessage = "";
			// Both null checks and the empty-input check throw IllegalArgumentException to the
			// caller after logging.
			if (pathParam == null) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.findPath.exception.pathParamLawLess");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.findPath.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new IllegalArgumentException(errorMessage);
			} else if (pathParam.networkAnalystParam == null) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.exception.message.transportationAnalyst.null");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.findPath.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new IllegalArgumentException(errorMessage);
			} else if ((pathParam.networkAnalystParam.nodeIDs == null || pathParam.networkAnalystParam.nodeIDs.length == 0)
					&& (pathParam.networkAnalystParam.point2Ds == null || pathParam.networkAnalystParam.point2Ds.length == 0)) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.findPath.exception.nodeIDsAndPoints.null");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.findPath.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new IllegalArgumentException(errorMessage);
			}

			// handleBeforeCommand cannot flip this immutable Boolean, so validated requests always
			// reach the analysis branch.
			Boolean isValidCommand = new Boolean(false);
			this.handleBeforeCommand(object, isValidCommand);

			if (!isValidCommand.booleanValue()) {
				try {
					if (this.transportationAnalyst == null) {
						errorMessage = this.resource.getMessage("NetworkAnalystService.exception.message.transportationAnalyst.null");
						Logger.warning(
								this.resource.getMessage("NetworkAnalystService.findPath.exception")
										+ errorMessage, LogType.FILE,
								this.logName);
						throw new Exception(errorMessage);
					}

					// Without a loaded model the call returns an empty result and only logs the
					// condition.
					if (this.transportationAnalyst.isLoadModelNeeded()) {
						errorMessage = this.resource.getMessage("NetworkAnalystService.exception.message.needLoadModel");
						Logger.warning(
								this.resource.getMessage("NetworkAnalystService.findPath.exception")
										+ errorMessage, LogType.FILE,
								this.logName);
					} else {
						TransportationAnalystParameter parameter = null;
						parameter = this
								.getTransportationAnalystParameter(pathParam.networkAnalystParam);
						// getTransportationAnalystParameter returns null only for a null input,
						// which validation has already excluded, so in practice this guard passes.
						if (parameter != null) {
							// hasLeastEdgeCount is forwarded unchanged to the analyst's findPath.
							TransportationAnalystResult currentResult = this.transportationAnalyst
									.findPath(parameter, pathParam.hasLeastEdgeCount);
							// A null currentResult makes getNetworkAnalystResult return null,
							// which then becomes this method's return value.
							networkAnalystResult = this
									.getNetworkAnalystResult(currentResult,
											pathParam.networkAnalystParam);

							// 及时释放网络分析参数、分析结果
							parameter.dispose();
							parameter = null;

							if (currentResult != null) {
								currentResult.dispose();
								currentResult = null;
							}
						}
					}
				} catch (Exception e) {
					// The caught exception's text is prefixed with the findPath error label and
					// placed on the result instead of being rethrown.
					errorMessage = Tool.getExceptionMsg("", e);
					Logger.warning(
							this.resource.getMessage("NetworkAnalystService.findPath.exception")
									+ errorMessage, LogType.FILE, this.logName);
					networkAnalystResult.message = this.resource.getMessage("NetworkAnalystService.findPath.exception")
							+ errorMessage;
				}
			}

			this.handleAfterCommand(object);
			Logger.debug(
					this.resource.getMessage("NetworkAnalystService.findPath.exitFindPath"),
					LogType.FILE, this.logName);
		} finally {
			this.lock.unlock();
		}
		return networkAnalystResult;
	}

	/**
	 * 根据所提供的网络结点和起始点和终了点，使用最邻近点插入方法计算最优路径（称之为TSP问题，旅行商问题）
	 * 
	 * 线程安全：是
	 * 
	 * @param tspPathParam
	 *            最优路径分析需要的参数
	 * @return 最优路径分析结果
	 */
	public NetworkAnalystResult findTSPPath(TSPPathParam tspPathParam)
			throws Exception {
		// Optimal visiting-order path over the given stops; the structure matches findPath, with
		// isEndNodeAssigned replacing hasLeastEdgeCount.
		NetworkAnalystResult networkAnalystResult = new NetworkAnalystResult();
		// A stopped service is rejected before the lock is taken.
		if (ServiceStatus.STOPPED.equals(this.serviceStatus)) {
			String message = this.resource.getMessage("NetworkAnalystService.exception.message.Servicehalt");
			Logger.warning(this.resource.getMessage("NetworkAnalystService.findTSPPath.exception") + message, LogType.FILE,
					this.logName);
			throw new Exception(message);
		}
		this.lock.lock();
		try {
			Logger.debug(
					this.resource.getMessage("NetworkAnalystService.findTSPPath.enterFindTSPPath"),
					LogType.FILE, this.logName);
			Object object = null;
			String errorMessage = "";
			// Validation failures log and throw IllegalArgumentException; they are outside the
			// inner try and propagate.
			if (tspPathParam == null) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.findTSPPath.exception.message.tspPathParam.lawLess");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.findTSPPath.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new IllegalArgumentException(errorMessage);
			} else if (tspPathParam.networkAnalystParam == null) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.findTSPPath.exception.tspPathParam.networkAnalystParam.null");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.findTSPPath.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new IllegalArgumentException(errorMessage);
			} else if ((tspPathParam.networkAnalystParam.nodeIDs == null || tspPathParam.networkAnalystParam.nodeIDs.length == 0)
					&& (tspPathParam.networkAnalystParam.point2Ds == null || tspPathParam.networkAnalystParam.point2Ds.length == 0)) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.findTSPPath.exception.tspPathParam.networkAnalystParam.nodeIDsAndPoints.null");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.findTSPPath.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new IllegalArgumentException(errorMessage);
			}

			// The immutable Boolean cannot be changed by handleBeforeCommand, so the analysis
			// always follows validation.
			Boolean isValidCommand = new Boolean(false);
			this.handleBeforeCommand(object, isValidCommand);

			if (!isValidCommand.booleanValue()) {
				try {
					if (this.transportationAnalyst == null) {
						errorMessage = this.resource.getMessage("NetworkAnalystService.exception.message.transportationAnalyst.null");
						Logger.warning(
								this.resource.getMessage("NetworkAnalystService.findTSPPath.exception")
										+ errorMessage, LogType.FILE, this.logName);
						throw new Exception(errorMessage);
					}

					// Without a loaded model the method logs a warning and returns the empty
					// result with no message.
					if (this.transportationAnalyst.isLoadModelNeeded()) {
						errorMessage = this.resource.getMessage("NetworkAnalystService.exception.message.needLoadModel");
						Logger.warning(
								this.resource.getMessage("NetworkAnalystService.findTSPPath.exception")
										+ errorMessage, LogType.FILE, this.logName);
					} else {
						TransportationAnalystParameter parameter = null;
						parameter = this
								.getTransportationAnalystParameter(tspPathParam.networkAnalystParam);
						if (parameter != null) {
							// isEndNodeAssigned is forwarded as is to the analyst's findTSPPath.
							TransportationAnalystResult currentResult = this.transportationAnalyst
									.findTSPPath(parameter,
											tspPathParam.isEndNodeAssigned);
							networkAnalystResult = this
									.getNetworkAnalystResult(currentResult,
											tspPathParam.networkAnalystParam);

							// 及时释放网络分析参数、分析结果
							parameter.dispose();
							parameter = null;

							if (currentResult != null) {
								currentResult.dispose();
								currentResult = null;
							}
						}
					}
				} catch (Exception e) {
					// Analyst or conversion failures come back as result.message rather than as an
					// exception.
					errorMessage = Tool.getExceptionMsg("", e);
					Logger.warning(
							this.resource.getMessage("NetworkAnalystService.findTSPPath.exception")
									+ errorMessage, LogType.FILE, this.logName);
					networkAnalystResult.message = this.resource.getMessage("NetworkAnalystService.findTSPPath.exception")
							+ errorMessage;
				}
			}

			this.handleAfterCommand(object);
			Logger.debug(
					this.resource.getMessage("NetworkAnalystService.findTSPPath.exitFindTSPPath"),
					LogType.FILE, this.logName);
		} finally {
			this.lock.unlock();
		}
		return networkAnalystResult;
	}

	/**
	 * 进行服务区域分析，即对指定的网络结点计算在给定权重内可到达的范围构成的面对象
	 * 
	 * 线程安全：是
	 * 
	 * @param serviceAreaParam
	 *            服务区域分析需要的参数
	 * @return 服务区域分析结果
	 */
	public ServiceAreaResult serviceArea(ServiceAreaParam serviceAreaParam)
			throws Exception {
		// Service areas come back as a ServiceAreaResult, which carries the usual path fields plus
		// areaRegions, one polygon per region the analyst returns.
		ServiceAreaResult serviceAreaResult = new ServiceAreaResult();

		// A stopped service throws before the lock is taken.
		if (ServiceStatus.STOPPED.equals(this.serviceStatus)) {
			String message = this.resource.getMessage("NetworkAnalystService.exception.message.Servicehalt");
			Logger.warning(
					this.resource.getMessage("NetworkAnalystService.serviceArea.exception")
							+ message, LogType.FILE, this.logName);
			throw new Exception(message);
		}
		this.lock.lock();
		try {

			Logger.debug(
					this.resource.getMessage("NetworkAnalystService.serviceArea.enterServiceArea"),
					LogType.FILE, this.logName);
			Object object = null;
			String errorMessage = "";
			// The null and empty checks come first; the weight loop in the final else runs only
			// once the weights array is known to be non-empty.
			if (serviceAreaParam == null) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.serviceArea.exception.message.serviceAreaParam.lawLess");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.serviceArea.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new IllegalArgumentException(errorMessage);
			} else if (serviceAreaParam.networkAnalystParam == null) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.serviceArea.exception.message.serviceAreaParam.networkAnalystParam.null");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.serviceArea.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new IllegalArgumentException(errorMessage);
			} else if ((serviceAreaParam.networkAnalystParam.nodeIDs == null || serviceAreaParam.networkAnalystParam.nodeIDs.length == 0)
					&& (serviceAreaParam.networkAnalystParam.point2Ds == null || serviceAreaParam.networkAnalystParam.point2Ds.length == 0)) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.serviceArea.exception.message.serviceAreaParam.networkAnalystParam.nodeIDsAndPoints.null");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.serviceArea.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new IllegalArgumentException(errorMessage);
			} else if (serviceAreaParam.weights == null
					|| serviceAreaParam.weights.length == 0) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.serviceArea.exception.message.serviceAreaParam.weights.null");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.serviceArea.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new IllegalArgumentException(errorMessage);
			} else {
				// Every weight must be strictly positive; for weights {500, 0} the loop rejects
				// index 1 and the whole call throws.
				int count = serviceAreaParam.weights.length;
				for (int i = 0; i < count; i++) {
					if (serviceAreaParam.weights[i] <= 0) {
						errorMessage = this.resource.getMessage("NetworkAnalystService.serviceArea.exception.message.serviceAreaParam.weights.someLessThanZero");
						Logger.warning(
								this.resource.getMessage("NetworkAnalystService.serviceArea.exception")
										+ errorMessage, LogType.FILE,
								this.logName);
						throw new IllegalArgumentException(errorMessage);
					}
				}
			}

			// As elsewhere, handleBeforeCommand cannot change this Boolean, so validated requests
			// go on to the analysis.
			Boolean isValidCommand = new Boolean(false);
			this.handleBeforeCommand(object, isValidCommand);

			if (!isValidCommand.booleanValue()) {
				try {
					if (this.transportationAnalyst == null) {
						errorMessage = this.resource.getMessage("NetworkAnalystService.exception.message.transportationAnalyst.null");
						Logger.warning(
								this.resource.getMessage("NetworkAnalystService.serviceArea.exception")
										+ errorMessage, LogType.FILE,
								this.logName);
						throw new Exception(errorMessage);
					}

					// A model that still needs loading yields an empty ServiceAreaResult with no
					// message.
					if (this.transportationAnalyst.isLoadModelNeeded()) {
						errorMessage = this.resource.getMessage("NetworkAnalystService.exception.message.needLoadModel");
						Logger.warning(
								this.resource.getMessage("NetworkAnalystService.serviceArea.exception")
										+ errorMessage, LogType.FILE,
								this.logName);
					} else {
						TransportationAnalystParameter parameter = null;
						parameter = this
								.getTransportationAnalystParameter(serviceAreaParam.networkAnalystParam);
						if (parameter != null) {
							// Uses the analyst's own ServiceAreaResult type, which also supplies
							// the generated regions read below.
							com.torrerio.analyst.networkanalyst.ServiceAreaResult currentResult = this.transportationAnalyst
									.findServiceArea(
											parameter,
											serviceAreaParam.weights,
											serviceAreaParam.isFromCenter,
											serviceAreaParam.isCenterMutuallyExclusive);

							// The shared conversion fills the path-type fields, which are then
							// copied one by one onto the service-area result.
							NetworkAnalystResult networkAnalystResult = this
									.getNetworkAnalystResult(currentResult,
											serviceAreaParam.networkAnalystParam);
							serviceAreaResult.edges = networkAnalystResult.edges;
							serviceAreaResult.paths = networkAnalystResult.paths;
							serviceAreaResult.message = networkAnalystResult.message;
							serviceAreaResult.nodes = networkAnalystResult.nodes;
							serviceAreaResult.pathGuides = networkAnalystResult.pathGuides;
							serviceAreaResult.stops = networkAnalystResult.stops;
							serviceAreaResult.weights = networkAnalystResult.weights;

							// Each region goes through convertGeometry(data.Geometry), which
							// yields a POLYGON geometry with the closing point of every ring
							// dropped.
							GeoRegion[] geoRegions = currentResult
									.getServiceRegions();
							// When the analyst returns no regions, areaRegions is left unset on
							// the result.
							if (geoRegions != null) {
								int count = geoRegions.length;
								serviceAreaResult.areaRegions = new Geometry[geoRegions.length];
								for (int i = 0; i < count; i++) {
									serviceAreaResult.areaRegions[i] = this
											.convertGeometry(geoRegions[i]);
								}
							}

							// 及时释放网络分析参数、分析结果
							parameter.dispose();
							parameter = null;

							// Disposed after the regions have been converted, since
							// convertGeometry reads their parts.
							currentResult.dispose();

						}
					}
				} catch (Exception e) {
					// Failures inside the analysis become a prefixed message on the
					// ServiceAreaResult.
					errorMessage = Tool.getExceptionMsg("", e);
					Logger.warning(
							this.resource.getMessage("NetworkAnalystService.serviceArea.exception")
									+ errorMessage, LogType.FILE, this.logName);
					serviceAreaResult.message = this.resource.getMessage("NetworkAnalystService.serviceArea.exception")
							+ errorMessage;
				}
			}

			this.handleAfterCommand(object);
			Logger.debug(
					this.resource.getMessage("NetworkAnalystService.serviceArea.exitServiceArea"),
					LogType.FILE, this.logName);
		} finally {
			this.lock.unlock();
		}
		return serviceAreaResult;
	}

	/**
	 * 初始化网络数据集，应在所有网络分析操作之前被调用，若网络模型设置与当前模型相同，可以不进行Load操作，注意：此方法完成后，如需切换网络模型，需要重新进行初始化操作
	 * 
	 * 线程安全：是
	 * 
	 * @param networkModelSetting
	 *            网络模型设置信息
	 * @return 初始化网络数据集是否成功
	 */
	public boolean initializingNetworkAnalystModel(
			NetworkModelSetting networkModelSetting) throws Exception {
		// Loads or reuses the network model; it must succeed before the analysis methods return
		// data. Returns false, after a warning, when loading fails without throwing.
		boolean result = false;

		// Unlike the analysis methods, the lock is taken before the stopped check, and the finally
		// block releases it on that path too.
		this.lock.lock();
		try {
			if (ServiceStatus.STOPPED.equals(this.serviceStatus)) {
				String message = this.resource.getMessage("NetworkAnalystService.exception.message.Servicehalt");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.initializingNetworkAnalystModel.exception")
								+ message, LogType.FILE, this.logName);
				throw new Exception(message);
			}

			Logger.debug(
					this.resource.getMessage("NetworkAnalystService.initializingNetworkAnalystModel.enterInitializingNetworkAnalystModel"),
					LogType.FILE, this.logName);
			String errorMessage = "";
			// Dataset name and datasource name must both be non-null and non-empty, since
			// getAnalystSetting resolves the network dataset from them.
			if (networkModelSetting == null) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.initializingNetworkAnalystModel.exception.message.networkModelSetting.null");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.initializingNetworkAnalystModel.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new IllegalArgumentException(errorMessage);
			} else if (networkModelSetting.networkDatasetName == null
					|| networkModelSetting.networkDatasetName.length() == 0) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.initializingNetworkAnalystModel.exception.message.networkModelSetting.networkDatasetName.nullOrLengthZero");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.initializingNetworkAnalystModel.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new IllegalArgumentException(errorMessage);
			} else if (networkModelSetting.networkDataSourceName == null
					|| networkModelSetting.networkDataSourceName.length() == 0) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.initializingNetworkAnalystModel.exception.message.networkModelSetting.networkDataSourceName.nullOrLengthZero");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.initializingNetworkAnalystModel.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new IllegalArgumentException(errorMessage);
			}

			// Reuse relies on NetworkModelSetting.equals and on the analyst reporting the model as
			// loaded; both must hold to skip the reload.
			if (networkModelSetting.equals(this.currentModelSetting)) {
				if (this.transportationAnalyst != null
						&& !this.transportationAnalyst.isLoadModelNeeded()) {
					result = true;
				}
			}

			// An unchanged setting with a loaded model skips this; a new setting, or a model that
			// needs loading again, rebuilds it.
			if (!result) {
				// 创建网络模型
				result = this.createNetworkAnalystModel(networkModelSetting);
			}

			// A false from createNetworkAnalystModel is logged here; exceptions from it propagate
			// out of this method.
			if (!result) {
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.exception.message.LoadMode.fail"),
						LogType.FILE, this.logName);
			}

			Logger.debug(
					this.resource.getMessage("NetworkAnalystService.initializingNetworkAnalystModel.exit"),
					LogType.FILE, this.logName);

		} finally {
			this.lock.unlock();
		}
		return result;

	}

	/**
	 * 根据网络模型设置信息，创建网络数据集
	 * 
	 * @param networkModelSetting
	 *            网络模型设置信息
	 * @return 创建网络数据集是否成功
	 */
	private boolean createNetworkAnalystModel(
			NetworkModelSetting networkModelSetting) throws Exception {
		// Builds the analyst setting, pushes it into the analyst and loads the model; returns the
		// loadModel result, or false when no setting was built.
		boolean result = false;
		try {
			// getAnalystSetting throws if the datasource or network dataset cannot be resolved;
			// the catch below rethrows that with only its message text.
			TransportationAnalystSetting transportationAnalystSetting = this
					.getAnalystSetting(networkModelSetting);

			if (transportationAnalystSetting != null) {
				// The analyst instance is created once and reused; later loads replace its setting
				// instead of building a new analyst.
				if (this.transportationAnalyst == null) {
					this.transportationAnalyst = new TransportationAnalyst();
				}
				this.transportationAnalyst
						.setAnalystSetting(transportationAnalystSetting);

				// The setting must be set before loadModel, because loading reads the network
				// dataset and fields from it.
				result = this.transportationAnalyst.loadModel();

				if (result) {
					// A copy of the setting is recorded only after a successful load, so the
					// equality shortcut in initializingNetworkAnalystModel matches only a loaded
					// model.
					this.currentModelSetting = new NetworkModelSetting(
							networkModelSetting);
				}
			}
		} catch (Exception e) {
			// The original exception is reduced to its formatted text, logged, and rethrown as a
			// plain Exception.
			String errorMessage = Tool.getExceptionMsg("", e);
			Logger.warning(
					this.resource.getMessage("NetworkAnalystService.createNetworkAnalystModel.exception")
							+ errorMessage, LogType.FILE, this.logName);
			throw new Exception(errorMessage);
		}

		return result;
	}

	/**
	 * 根据网络模型设置，获取交通分析模型设置
	 * 
	 * @param networkModelSetting
	 *            网络模型设置信息
	 * @return 交通分析模型设置
	 */
	protected TransportationAnalystSetting getAnalystSetting(
			NetworkModelSetting networkModelSetting) throws Exception {
		// Maps the service NetworkModelSetting onto the analyst setting, filling defaults for
		// omitted ID fields and weights and resolving the network and turn datasets in
		// superWorkspace. Returns null only for a null input.
		TransportationAnalystSetting result = null;
		if (networkModelSetting != null) {
			result = new TransportationAnalystSetting();
			// 障碍边
			if (networkModelSetting.barrierEdges != null
					&& networkModelSetting.barrierEdges.length > 0) {
				// Barrier arrays are passed through only when non-empty; otherwise the setting
				// keeps its own default.
				result.setBarrierEdges(networkModelSetting.barrierEdges);
			}

			// 障碍点
			if (networkModelSetting.barrierNodes != null
					&& networkModelSetting.barrierNodes.length > 0) {
				result.setBarrierNodes(networkModelSetting.barrierNodes);
			}

			// 默认为SMID
			if (networkModelSetting.edgeIDField != null
					&& networkModelSetting.edgeIDField.length() > 0) {
				// An empty or missing edge ID field falls back to "SMID", logged at info level.
				result.setEdgeIDField(networkModelSetting.edgeIDField);
			} else {
				Logger.info(
						this.resource.getMessage("NetworkAnalystService.getAnalystSetting.networkModelSetting.edgeIDField.nullOrLengthZero"),
						LogType.FILE, this.logName);
				result.setEdgeIDField("SMID");
			}

			if (networkModelSetting.nodeIDField != null
					&& networkModelSetting.nodeIDField.length() > 0) {
				// An empty or missing node ID field falls back to "SMNODEID".
				result.setNodeIDField(networkModelSetting.nodeIDField);
			} else {
				Logger.info(
						this.resource.getMessage("NetworkAnalystService.getAnalystSetting.networkModelSetting.nodeIDField.nullOrLengthZero"),
						LogType.FILE, this.logName);
				result.setNodeIDField("SMNODEID");
			}

			// 边名称字段
			if (networkModelSetting.edgeNameField != null
					&& networkModelSetting.edgeNameField.length() > 0) {
				result.setEdgeNameField(networkModelSetting.edgeNameField);
			}

			// 结点名称字段
			if (networkModelSetting.nodeNameField != null
					&& networkModelSetting.nodeNameField.length() > 0) {
				result.setNodeNameField(networkModelSetting.nodeNameField);
			}

			// 权重字段信息
			if (networkModelSetting.weightFieldInfos != null
					&& networkModelSetting.weightFieldInfos.length > 0) {
				// Each non-null service WeightFieldInfo is copied into a new analyst
				// WeightFieldInfo; null entries are skipped, so the analyst list can be shorter
				// than the input array.
				int count = networkModelSetting.weightFieldInfos.length;
				com.torrerio.analyst.networkanalyst.WeightFieldInfos weightFieldInfos = new com.torrerio.analyst.networkanalyst.WeightFieldInfos();
				for (int i = 0; i < count; i++) {
					WeightFieldInfo weightFieldInfo = networkModelSetting.weightFieldInfos[i];
					if (weightFieldInfo != null) {
						com.torrerio.analyst.networkanalyst.WeightFieldInfo newInfo = new com.torrerio.analyst.networkanalyst.WeightFieldInfo();
						// Empty from-to or to-from field names are left unset on the new entry.
						if (weightFieldInfo.fTWeightField != null
								&& weightFieldInfo.fTWeightField.length() > 0) {
							newInfo.setFTWeightField(weightFieldInfo.fTWeightField);
						}

						if (weightFieldInfo.tFWeightField != null
								&& weightFieldInfo.tFWeightField.length() > 0) {
							newInfo.setTFWeightField(weightFieldInfo.tFWeightField);
						}

						// A null name is skipped, but an empty name is still set.
						if (weightFieldInfo.name != null) {
							newInfo.setName(weightFieldInfo.name);
						}
						weightFieldInfos.add(newInfo);
					}
				}
				result.setWeightFieldInfos(weightFieldInfos);
			} else {
				// With no weight infos, a single default entry named "length" is created that uses
				// "smLength" in both directions.
				Logger.info(
						this.resource.getMessage("NetworkAnalystService.getAnalystSetting.networkModelSetting.fTWeightFields.nullOrLengthZero"),
						LogType.FILE, this.logName);
				com.torrerio.analyst.networkanalyst.WeightFieldInfos newInfos = new com.torrerio.analyst.networkanalyst.WeightFieldInfos();
				com.torrerio.analyst.networkanalyst.WeightFieldInfo newInfo = new com.torrerio.analyst.networkanalyst.WeightFieldInfo();
				newInfo.setName("length");
				newInfo.setFTWeightField("smLength");
				newInfo.setTFWeightField("smLength");
				newInfos.add(newInfo);
				result.setWeightFieldInfos(newInfos);
			}

			// 网络数据集名称和网络数据源名称
			if (networkModelSetting.networkDataSourceName != null
					&& networkModelSetting.networkDataSourceName.length() > 0) {
				if (networkModelSetting.networkDatasetName != null
						&& networkModelSetting.networkDatasetName.length() > 0) {
					Datasources datasources = this.superWorkspace
							.getDatasources();
					if (datasources != null) {
						if (datasources
								.contains(networkModelSetting.networkDataSourceName)) {
							// contains() was checked first, so get() here looks up an alias
							// already known to the collection.
							Datasource datasource = datasources
									.get(networkModelSetting.networkDataSourceName);
							Datasets datasets = datasource.getDatasets();
							if (datasets != null) {
								if (datasets
										.contains(networkModelSetting.networkDatasetName)) {
									Dataset networkDataset = datasets
											.get(networkModelSetting.networkDatasetName);
									// Only a NETWORK dataset is accepted, and it is then cast to
									// DatasetVector for the setting.
									if (DatasetType.NETWORK
											.equals(networkDataset.getType())) {
										result.setNetworkDataset((DatasetVector) networkDataset);
									} else {
										throw new Exception(
												this.resource.getMessage("NetworkAnalystService.getAnalystSetting.dataset")
														+ networkModelSetting.networkDatasetName
														+ this.resource.getMessage("NetworkAnalystService.getAnalystSetting.notDataset"));
									}
								} else {
									throw new Exception(
											this.resource.getMessage("NetworkAnalystService.getAnalystSetting.dataset.noexist",
													networkModelSetting.networkDatasetName));
								}
							} else {
								throw new Exception("datasets is null");
							}
						} else {
							throw new Exception(
									this.resource.getMessage("NetworkAnalystService.getAnalystSetting.datasource.notExist"));
						}
					} else {
						throw new Exception(
								this.resource.getMessage("NetworkAnalystService.getAnalystSetting.workspace.datasource.notExist"));
					}
				} else {
					throw new Exception(
							this.resource.getMessage("NetworkAnalystService.getAnalystSetting.networkModelSetting.networkDatasetName.null"));
				}
			} else {
				throw new Exception(
						this.resource.getMessage("NetworkAnalystService.getAnalystSetting.networkModelSetting.networkDataSourceName.null"));
			}

			// 构建网络时生成的辅助字段
			if (networkModelSetting.tNodeIDField != null
					&& networkModelSetting.tNodeIDField.length() > 0) {
				result.setTNodeIDField(networkModelSetting.tNodeIDField);
			}
			if (networkModelSetting.fNodeIDField != null
					&& networkModelSetting.fNodeIDField.length() > 0) {
				result.setFNodeIDField(networkModelSetting.fNodeIDField);
			}

			// 路径分析时判断两点是否相邻的阈值
			if (networkModelSetting.tolerance > 0) {
				result.setTolerance(networkModelSetting.tolerance);
			} else {
				Logger.info(this.resource.getMessage("NetworkAnalystService.getAnalystSetting.networkModelSetting.tolerance.zero"),
						LogType.FILE, this.logName);
			}

			// 转向表设置
			TurnTableSetting turnTableSetting = networkModelSetting.turnTableSetting;
			// The turn table is optional; a missing datasource, dataset or a non-vector dataset
			// leaves the turn fields unset without raising an error.
			if (turnTableSetting != null) {
				boolean isSetTurnTable = false;
				if (turnTableSetting.turnDataSourceName != null
						&& turnTableSetting.turnDataSourceName.length() > 0) {
					Datasources turnDatasources = this.superWorkspace
							.getDatasources();
					if (turnDatasources != null) {
						// Lookup by name goes straight through get(), without the contains() check
						// used for the network datasource above.
						Datasource turnDatasource = turnDatasources
								.get(turnTableSetting.turnDataSourceName);
						if (turnDatasource != null) {
							Datasets turnDatasets = turnDatasource
									.getDatasets();
							if (turnTableSetting.turnDatasetName != null
									&& turnTableSetting.turnDatasetName.length() > 0) {
								Dataset turnDataset = turnDatasets
										.get(turnTableSetting.turnDatasetName);
								// isVector decides whether the turn dataset is accepted; only then
								// are the turn field names applied.
								if (turnDataset != null && this.isVector(turnDataset)) {
									result.setTurnDataset((DatasetVector) turnDataset);
									isSetTurnTable = true;
								}
							}
						}
					}
				}

				// The turn field names are applied only after a turn dataset has been set, so they
				// never refer to a table the setting lacks.
				if (isSetTurnTable) {
					if (turnTableSetting.turnFromEdgeIDField != null
							&& turnTableSetting.turnFromEdgeIDField.length() > 0) {
						result.setTurnFEdgeIDField(turnTableSetting.turnFromEdgeIDField);
					}

					if (turnTableSetting.turnToEdgeIDField != null
							&& turnTableSetting.turnToEdgeIDField.length() > 0) {
						result.setTurnTEdgeIDField(turnTableSetting.turnToEdgeIDField);
					}

					if (turnTableSetting.turnNodeIDField != null
							&& turnTableSetting.turnNodeIDField.length() > 0) {
						result.setTurnNodeIDField(turnTableSetting.turnNodeIDField);
					}

					if (turnTableSetting.turnWeightFields != null
							&& turnTableSetting.turnWeightFields.length > 0) {
						// The array keeps the input length; a null input entry leaves a null slot
						// at that index.
						int count = turnTableSetting.turnWeightFields.length;
						String[] weightFields = new String[count];
						for (int i = 0; i < count; i++) {
							if (turnTableSetting.turnWeightFields[i] != null) {
								weightFields[i] = turnTableSetting.turnWeightFields[i];
							}
						}
						result.setTurnWeightFields(weightFields);
					}
				}
			}
		}

		return result;
	}

	/**
	 * 将NetworkAnalystParam转换为TransportationAnalystParameter
	 * 
	 * @param networkAnalystParam
	 *            网络分析参数
	 * @return 交通分析参数
	 */
	protected TransportationAnalystParameter getTransportationAnalystParameter(
			NetworkAnalystParam networkAnalystParam) throws Exception {
		// Converts the request into an analyst parameter: barriers and node IDs are copied into
		// fresh int arrays, points into a data-layer Point2Ds, and the return flags are copied
		// across. A null input gives null.
		TransportationAnalystParameter result = null;
		if (networkAnalystParam != null) {
			result = new TransportationAnalystParameter();
			if (networkAnalystParam.barrierEdges != null
					&& networkAnalystParam.barrierEdges.length > 0) {
				// Barrier edges are copied element by element into a new int array, so the analyst
				// never gets the request's own array.
				int count = networkAnalystParam.barrierEdges.length;
				int[] barrierEdgeIDs = new int[count];
				for (int i = 0; i < count; i++) {
					barrierEdgeIDs[i] = networkAnalystParam.barrierEdges[i];
				}
				result.setBarrierEdges(barrierEdgeIDs);
			}

			if (networkAnalystParam.barrierNodes != null
					&& networkAnalystParam.barrierNodes.length > 0) {
				int count = networkAnalystParam.barrierNodes.length;
				int[] barrierNodeIDs = new int[count];
				for (int i = 0; i < count; i++) {
					barrierNodeIDs[i] = networkAnalystParam.barrierNodes[i];
				}
				result.setBarrierNodes(barrierNodeIDs);
			}

			// 点要素数组
			if (networkAnalystParam.point2Ds != null
					&& networkAnalystParam.point2Ds.length > 0) {
				int count = networkAnalystParam.point2Ds.length;
				Point2Ds point2Ds = new Point2Ds();
				for (int i = 0; i < count; i++) {
					Point2D subPoint2D = networkAnalystParam.point2Ds[i];
					// Null point entries are dropped, so the point collection may be smaller than
					// the input array.
					if (subPoint2D != null) {
						com.torrerio.data.Point2D point2D = new com.torrerio.data.Point2D(
								subPoint2D.x, subPoint2D.y);
						point2Ds.add(point2D);
					}
				}
				result.setPoints(point2Ds);
			} else {
				// 结点数组
				if (networkAnalystParam.nodeIDs == null
						|| networkAnalystParam.nodeIDs.length <= 0) {
					String errorMesage = this.resource.getMessage("NetworkAnalystService.getTransportationAnalystParameter.networkAnalystParam.points.null");
					Logger.warning(errorMesage, LogType.FILE, this.logName);
					throw new Exception(errorMesage);
				}

				int count = networkAnalystParam.nodeIDs.length;
				int[] nodeIDs = new int[count];
				for (int i = 0; i < count; i++) {
					nodeIDs[i] = networkAnalystParam.nodeIDs[i];
				}
				result.setNodes(nodeIDs);
			}

			// The weight name is set when non-null, even if empty; an empty turn weight field is
			// not set.
			if (networkAnalystParam.weightName != null) {
				result.setWeightName(networkAnalystParam.weightName);
			}

			// 转向表中权重字段名称
			if (networkAnalystParam.turnWeightField != null
					&& networkAnalystParam.turnWeightField.length() > 0) {
				result.setTurnWeightField(networkAnalystParam.turnWeightField);
			}

			// These flags decide which parts the analyst computes; getNetworkAnalystResult reads
			// the same flags to decide what to copy back.
			result.setEdgesReturn(networkAnalystParam.isEdgesReturn);
			result.setNodesReturn(networkAnalystParam.isNodesReturn);
			result.setPathGuidesReturn(networkAnalystParam.isPathGuidesReturn);
			result.setRoutesReturn(networkAnalystParam.isPathsReturn);
			result.setStopIndexesReturn(networkAnalystParam.isStopsReturn);
		}
		return result;
	}

	/**
	 * 判断是否是矢量数据集
	 * 
	 * @param dataset
	 *            数据集
	 * @return 是否是矢量数据集
	 */
	protected boolean isVector(Dataset dataset) {
		// True for the nine vector-like DatasetType values listed; any other type gives false.
		// getAnalystSetting uses it to accept a turn dataset.
		boolean result = false;
		if (DatasetType.POINT.equals(dataset.getType())
				|| DatasetType.LINE.equals(dataset.getType())
				|| DatasetType.REGION.equals(dataset.getType())
				|| DatasetType.TEXT.equals(dataset.getType())
				|| DatasetType.NETWORK.equals(dataset.getType())
				|| DatasetType.LINEM.equals(dataset.getType())
				|| DatasetType.LINKTABLE.equals(dataset.getType())
				|| DatasetType.CAD.equals(dataset.getType())
				|| DatasetType.TABULAR.equals(dataset.getType())) {
			result = true;
		}

		return result;
	}

	/**
	 * 更新弧段的权重信息，但不会更改网络模型数据集里的数据
	 * 
	 * 线程安全：是
	 * 
	 * @param edgeID
	 *            弧段的ID
	 * @param fromNodeID
	 *            弧段的始止点中的起始点的ID
	 * @param toNodeID
	 *            弧段的始止点中的终止点的ID
	 * @param weightFieldName
	 *            欲更新权重值的权重字段名
	 * @param weight
	 *            新的权重值
	 * @return 权重值
	 */
	public double updateEdgeWeight(int edgeID, int fromNodeID, int toNodeID,
			String weightFieldName, double weight) throws Exception {
		// Changes a weight inside the loaded analyst only; returns what the analyst's
		// updateEdgeWeight returns. -1.0 is the starting value, but every path without a
		// successful analyst call throws first.
		double result = -1.0;

		// A stopped service throws before the lock is taken.
		if (ServiceStatus.STOPPED.equals(this.serviceStatus)) {
			String message = this.resource.getMessage("NetworkAnalystService.exception.message.Servicehalt");
			Logger.warning(
					this.resource.getMessage("NetworkAnalystService.updateEdgeWeight.exception")
							+ message, LogType.FILE, this.logName);
			throw new Exception(message);
		}
		this.lock.lock();
		try {
			String errorMessage = "";

			Logger.warning(
					this.resource.getMessage("NetworkAnalystService.updateEdgeWeight.enterUpdateEdgeWeight"),
					LogType.FILE, this.logName);

			// IDs of 0 are accepted; only negative IDs are rejected.
			if (edgeID < 0) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.updateEdgeWeight.exception.message.edgeID.lessThanZero");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.updateEdgeWeight.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new IllegalArgumentException(errorMessage);
			}

			if (fromNodeID < 0) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.updateEdgeWeight.exception.message.fromNodeID.lessThanZero");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.updateEdgeWeight.exception")
								+ errorMessage, LogType.FILE, this.logName);
				// The fromNodeID, toNodeID and weight-name checks throw IllegalArgumentException
				// without the message that was just logged.
				throw new IllegalArgumentException();
			}

			if (toNodeID < 0) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.updateEdgeWeight.exception.message.toNodeID.lessThanZero");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.updateEdgeWeight.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new IllegalArgumentException();
			}

			if (weightFieldName == null || weightFieldName.length() <= 0) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.updateEdgeWeight.exception.message.weightFieldName.nullOrLengthZero");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.updateEdgeWeight.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new IllegalArgumentException();
			}

			// Only a null analyst is checked; whether a model is loaded is left to the analyst's
			// own call.
			if (this.transportationAnalyst == null) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.exception.message.transportationAnalyst.null");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.updateEdgeWeight.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new IllegalArgumentException(errorMessage);
			}

			// Unlike the analysis methods, a failure here is rethrown to the caller as an
			// Exception carrying the formatted message.
			try {
				result = this.transportationAnalyst.updateEdgeWeight(edgeID,
						fromNodeID, toNodeID, weightFieldName, weight);
			} catch (Exception e) {
				errorMessage = Tool.getExceptionMsg("", e);
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.updateEdgeWeight.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new Exception(errorMessage);
			}

			Logger.warning(
					this.resource.getMessage("NetworkAnalystService.updateEdgeWeight.exit"),
					LogType.FILE, this.logName);
		} finally {
			this.lock.unlock();
		}
		return result;
	}

	/**
	 * 更新转向表中对应结点的权重字段
	 * 
	 * @param nodeID
	 *            结点索引
	 * @param fromEdgeID
	 *            转向表中的来源弧段ID
	 * @param toEdgeID
	 *            转向表中的目标弧段ID
	 * @param weightFieldName
	 *            欲更新的权重字段名
	 * @param weight
	 *            更新后的权重值
	 * @return 权重值
	 */
	public double updateTurnNodeWeight(int nodeID, int fromEdgeID, int toEdgeID,
			String weightFieldName, double weight) throws Exception {
		// Same flow as updateEdgeWeight, applied to a turn entry identified by a node and its from
		// and to edges.
		double result = -1.0;

		// The service-halt check runs before locking.
		if (ServiceStatus.STOPPED.equals(this.serviceStatus)) {
			String message = this.resource.getMessage("NetworkAnalystService.exception.message.Servicehalt");
			Logger.warning(
					this.resource.getMessage("NetworkAnalystService.updateTurnNodeWeight.exception")
							+ message, LogType.FILE, this.logName);
			throw new Exception(message);
		}
		this.lock.lock();
		try {
			String errorMessage = "";

			Logger.warning(
					this.resource.getMessage("NetworkAnalystService.updateTurnNodeWeight.enterUpdateTurnNodeWeight"),
					LogType.FILE, this.logName);

			// IDs of 0 pass; negatives are rejected, and the later checks throw without a message.
			if (nodeID < 0) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.updateTurnNodeWeight.exception.message.nodeID.lessThanZero");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.updateTurnNodeWeight.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new IllegalArgumentException(errorMessage);
			}

			if (fromEdgeID < 0) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.updateTurnNodeWeight.exception.message.fromEdgeID.lessThanZero");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.updateTurnNodeWeight.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new IllegalArgumentException();
			}

			if (toEdgeID < 0) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.updateTurnNodeWeight.exception.message.toEdgeID.lessThanZero");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.updateTurnNodeWeight.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new IllegalArgumentException();
			}

			if (weightFieldName == null || weightFieldName.length() <= 0) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.updateTurnNodeWeight.exception.message.weightFieldName.nullOrLengthZero");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.updateTurnNodeWeight.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new IllegalArgumentException();
			}

			// A missing analyst is reported as an IllegalArgumentException, the same as
			// updateEdgeWeight.
			if (this.transportationAnalyst == null) {
				errorMessage = this.resource.getMessage("NetworkAnalystService.exception.message.transportationAnalyst.null");
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.updateTurnNodeWeight.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new IllegalArgumentException(errorMessage);
			}

			// Failures from the analyst are logged and rethrown with the formatted message.
			try {
				result = this.transportationAnalyst.updateTurnNodeWeight(
						nodeID, fromEdgeID, toEdgeID, weightFieldName, weight);
			} catch (Exception e) {
				errorMessage = Tool.getExceptionMsg("", e);
				Logger.warning(
						this.resource.getMessage("NetworkAnalystService.updateTurnNodeWeight.exception")
								+ errorMessage, LogType.FILE, this.logName);
				throw new Exception(errorMessage);
			}

			Logger.warning(
					this.resource.getMessage("NetworkAnalystService.updateTurnNodeWeight.exitUpdateTurnNodeWeight"),
					LogType.FILE, this.logName);
		} finally {
			this.lock.unlock();
		}
		return result;
	}

	/**
	 * 重新启动服务
	 * 
	 * 线程安全：否
	 * 
	 * @return 重新启动服务是否成功
	 */
	public boolean restart() {

		// Not guarded by the lock. Reinitializes from the arguments the constructor stored; status
		// ends as STARTED on success and STOPPED otherwise.
		boolean result = false;

		// Only a running service drops its workspace reference first; any other state goes
		// straight to reinitialization.
		if (this.serviceStatus.equals(ServiceStatus.STARTED)) {

			this.serviceStatus = ServiceStatus.STOPPING;

			if (this.superWorkspace != null) {
				this.superWorkspace = null;
			}
		}

		// STARTING is set whatever the previous state was; initialize sets the status again as it
		// runs.
		this.serviceStatus = ServiceStatus.STARTING;

		// initializeInfo is set only after a successful constructor initialize, so a service that
		// failed at construction cannot be restarted this way.
		if (this.initializeInfo != null) {
			if (this.initializeInfo instanceof Object[]) {
				try {
					// A thrown exception is logged and result stays false, so the status ends as
					// STOPPED.
					result = this.initialize(this.initializeInfo);
					if (result == false) {
						Logger.warning(this.resource.getMessage("NetworkAnalystService.restart.exception.message.returnFalse"),
								LogType.FILE, this.logName);
					}
				} catch (Exception e) {
					Logger.warning(Tool.getExceptionMsg(this.resource.getMessage("NetworkAnalystService.restart.exception"), e),
							LogType.FILE, this.logName);
				}
			} else {
				Logger.warning(this.resource.getMessage("NetworkAnalystService.restart.exception.message.fail"), LogType.FILE,
						this.logName);
			}
		} else {
			Logger.warning(this.resource.getMessage("NetworkAnalystService.restart.exception.message.initializeInfo.null"),
					LogType.FILE, this.logName);
		}

		// The status is set again here, after what initialize already set.
		if (result) {
			this.serviceStatus = ServiceStatus.STARTED;
			Logger.debug(this.resource.getMessage("NetworkAnalystService.restart.success"), LogType.FILE, this.logName);
		} else {
			this.serviceStatus = ServiceStatus.STOPPED;
		}

		return result;
	}

	/**
	 * 启动服务。
	 * 
	 * 线程安全：否
	 * 
	 * @return 开启服务是否成功
	 */
	public boolean start() {

		// Returns true at once if already STARTED; otherwise replays initialize with the stored
		// constructor arguments.
		boolean result = false;

		if (ServiceStatus.STARTED.equals(this.serviceStatus)) {
			result = true;
			return result;
		}

		this.serviceStatus = ServiceStatus.STARTING;

		// A null initializeInfo means construction never completed initialize, so start logs and
		// fails.
		if (this.initializeInfo != null) {
			if (this.initializeInfo instanceof Object[]) {
				try {
					// Exceptions from initialize are logged and turn into a false result, not a
					// thrown error.
					result = this.initialize(this.initializeInfo);
					if (result == false) {
						Logger.warning(
								this.resource.getMessage("NetworkAnalystService.start.warning.initialize.returnFalse"),
								LogType.FILE, this.logName);
					}
				} catch (Exception e) {
					Logger.warning(Tool.getExceptionMsg(this.resource.getMessage("NetworkAnalystService.start.exception"), e),
							LogType.FILE, this.logName);
				}
			} else {
				Logger.warning(this.resource.getMessage("NetworkAnalystService.start.warning.initializeInfo.lawLess"), LogType.FILE,
						this.logName);
			}
		} else {
			Logger.warning(this.resource.getMessage("NetworkAnalystService.start.warning.initializeInfo.null"), LogType.FILE,
					this.logName);
		}

		// The final status depends only on the result, so a failed start leaves the service
		// STOPPED.
		if (result) {
			this.serviceStatus = ServiceStatus.STARTED;
			Logger.debug(this.resource.getMessage("NetworkAnalystService.start.success"), LogType.FILE, this.logName);
		} else {
			this.serviceStatus = ServiceStatus.STOPPED;
		}

		return result;
	}

	/**
	 * 关闭服务。
	 * 
	 * 线程安全：否
	 * 
	 * @return 关闭服务是否成功
	 */
	public boolean stop() {
		// Returns true in every case; stopping an already stopped service does nothing else.
		boolean result = true;

		if (ServiceStatus.STOPPED.equals(this.serviceStatus)) {
			result = true;
			return result;
		}

		this.serviceStatus = ServiceStatus.STOPPING;

		// Only the workspace reference is dropped; transportationAnalyst and currentModelSetting
		// are kept, and the analysis methods refuse work by checking the status.
		if (this.superWorkspace != null) {
			this.superWorkspace = null;
		}

		Logger.debug(this.resource.getMessage("NetworkAnalystService.exception.message.Servicehalt"), LogType.FILE, this.logName);

		// STOPPED makes every analysis and listing method throw before it takes the lock.
		this.serviceStatus = ServiceStatus.STOPPED;

		return result;
	}

	/**
	 * 获取服务类型
	 * 
	 * 线程安全：否
	 * 
	 * @return 服务类型
	 */
	public ServiceType getType() {
		return com.torrerio.services.commontypes.ServiceType.NETWORKANALYSTSERVICE;
	}

	/**
	 * 转换networkAnalystResult
	 * 
	 * @param currentResult
	 */
	protected NetworkAnalystResult getNetworkAnalystResult(
			TransportationAnalystResult currentResult,
			NetworkAnalystParam networkAnalystParam) {
		// Builds the service result from the analyst result, copying nodes, edges, stops, guides
		// and routes only when the matching flag is set. Weights are copied whatever the flags
		// say. Returns null if either argument is null.
		NetworkAnalystResult result = null;
		if (currentResult != null && networkAnalystParam != null) {
			result = new NetworkAnalystResult();
			if (networkAnalystParam.isNodesReturn) {
				result.nodes = currentResult.getNodes();
			}

			if (networkAnalystParam.isEdgesReturn) {
				result.edges = currentResult.getEdges();
			}

			if (networkAnalystParam.isStopsReturn) {
				result.stops = currentResult.getStopIndexes();
			}

			result.weights = currentResult.getWeights();

			if (networkAnalystParam.isPathGuidesReturn) {
				// Guides are converted into commontypes PathGuide arrays; see getPathGuides for
				// how null entries are handled.
				result.pathGuides = this.getPathGuides(currentResult
						.getPathGuides());
			}

			if (networkAnalystParam.isPathsReturn) {
				// Each route GeoLineM becomes a LINEM geometry through
				// convertGeometry(data.Geometry); a null route array leaves paths unset.
				GeoLineM[] lineMs = currentResult.getRoutes();
				if (lineMs != null) {
					int count = lineMs.length;
					Geometry[] geometrys = new Geometry[count];
					for (int i = 0; i < count; i++) {
						geometrys[i] = this.convertGeometry(lineMs[i]);
					}
					result.paths = geometrys;
				}
			}
		}

		return result;
	}

	/**
	 * 将分析结果中的导航信息转变为commontypes中的导航信息
	 * 
	 * @param guides
	 *            分析结果中的导航信息
	 * @return 导航信息数组
	 */
	protected PathGuide[] getPathGuides(
			com.torrerio.analyst.networkanalyst.PathGuide[] guides) {
		// The output array matches the input length; a null guide leaves a null slot at the same
		// index. A null input returns null.
		PathGuide[] result = null;
		if (guides != null) {
			int count = guides.length;
			result = new PathGuide[count];
			for (int i = 0; i < count; i++) {
				com.torrerio.analyst.networkanalyst.PathGuide subGuide = guides[i];
				if (subGuide != null) {
					result[i] = new PathGuide();
					result[i].items = this.getPathGuideItems(subGuide);
				}
			}
		}
		return result;
	}

	/**
	 * 将分析结果中的导航信息的每个子项转换为前端导航项
	 * 
	 * @param guide
	 *            分析结果中的导航信息
	 * @return 导航项数组
	 */
	protected PathGuideItem[] getPathGuideItems(
			com.torrerio.analyst.networkanalyst.PathGuide guide) {
		// Converts each item of one guide; the output has guide.getCount() slots, and a null item
		// leaves its slot null.
		PathGuideItem[] result = null;
		if (guide != null) {
			int count = guide.getCount();
			result = new PathGuideItem[count];
			for (int i = 0; i < count; i++) {
				com.torrerio.analyst.networkanalyst.PathGuideItem iter = guide
						.get(i);
				if (iter != null) {
					PathGuideItem item = new PathGuideItem();

					// bounds
					Rectangle2D rectangle2D = iter.getBounds();
					if (rectangle2D != null) {
						item.bounds = new com.torrerio.services.commontypes.Rect2D(
								rectangle2D.getLeft(), rectangle2D.getBottom(),
								rectangle2D.getRight(), rectangle2D.getTop());
					}

					// id
					item.id = iter.getID();

					// direction
					com.torrerio.services.commontypes.Enum iDirection = com.torrerio.services.commontypes.DirectionType
							.parse(com.torrerio.services.commontypes.DirectionType.class,
									iter.getDirectionType().value());
					if (iDirection != null) {
						item.directionType = (com.torrerio.services.commontypes.DirectionType) iDirection;
					}

					// distance
					item.distance = iter.getDistance();

					// index
					item.index = iter.getIndex();

					// isEdge
					item.isEdge = iter.isEdge();

					// isStop
					item.isStop = iter.isStop();

					// length
					item.length = iter.getLength();

					// name
					item.name = iter.getName();

					// SideType
					com.torrerio.services.commontypes.Enum iSideType = com.torrerio.services.commontypes.SideType
							.parse(com.torrerio.services.commontypes.SideType.class,
									iter.getSideType().value());
					if (iSideType != null) {
						item.sideType = (com.torrerio.services.commontypes.SideType) iSideType;
					}

					// turnAngle
					item.turnAngle = iter.getTurnAngle();

					// turnType
					com.torrerio.services.commontypes.Enum iTurnType = com.torrerio.services.commontypes.TurnType
							.parse(com.torrerio.services.commontypes.TurnType.class,
									iter.getTurnType().value());
					if (iTurnType != null) {
						item.turnType = (com.torrerio.services.commontypes.TurnType) iTurnType;
					}

					// weight
					item.weight = iter.getWeight();

					result[i] = item;
				}
			}
		}
		return result;
	}

	/**
	 * 将commontypes中的geometry对象转换为数据集的Geometry对象
	 * 
	 * @param geo
	 *            commontypes中的几何对象
	 * @return 数据集的几何对象
	 */
	protected com.torrerio.data.Geometry convertGeometry(Geometry geo) {

		// Builds a data-layer geometry from a commontypes Geometry, choosing the type from
		// geo.feature; an unknown feature is inferred from the point count. Null input or no
		// points gives null, and any exception is swallowed, returning whatever result holds at
		// that moment.
		com.torrerio.data.Geometry result = null;
		try {
			if (geo == null || geo.point2Ds == null || geo.point2Ds.length <= 0) {
				return result;
			} else {
				Point2Ds point2Ds = new Point2Ds();
				// LINEM and POLYGON skip the bulk copy here; each builds its own point lists per
				// part below, and POLYGON without parts fills this empty collection itself.
				if (FeatureType.LINEM.equals(geo.feature)
						|| FeatureType.POLYGON.equals(geo.feature)) {
				} else {
					point2Ds = new Point2Ds();
					// Null points are skipped, so point2Ds can be shorter than geo.point2Ds; LINE
					// without parts and the fallback branch use this list.
					for (int i = 0; i < geo.point2Ds.length; i++) {
						Point2D subPoint = geo.point2Ds[i];
						if (subPoint != null) {
							com.torrerio.data.Point2D point2D = new com.torrerio.data.Point2D(
									subPoint.x, subPoint.y);
							point2Ds.add(point2D);
						}
					}
				}

				if (FeatureType.POINT.equals(geo.feature)) {
					com.torrerio.data.GeoPoint geoPoint = new com.torrerio.data.GeoPoint(
							geo.point2Ds[0].x, geo.point2Ds[0].y);
					geoPoint.setID(geo.id);
					result = geoPoint;
				} else if (FeatureType.LINE.equals(geo.feature)) {
					GeoLine geoLine = new GeoLine();
					int preCount = 0;
					if (geo.parts == null) {
						geoLine.addPart(point2Ds);
					} else {
						// parts holds point counts per part and preCount walks the shared point
						// array. For parts {3, 2} over five points, part 0 takes indices 0 to 2
						// and part 1 takes 3 and 4.
						for (int i = 0; i < geo.parts.length; i++) {
							int partCount = geo.parts[i];
							Point2Ds subPoint2Ds = new Point2Ds();
							for (int j = 0; j < partCount; j++) {
								// 如果点为空，则跳过，进行下一个数据的处理
								if (geo.point2Ds[preCount] != null) {
									subPoint2Ds.add(new com.torrerio.data.Point2D(geo.point2Ds[preCount].x,
											geo.point2Ds[preCount].y));
								}
								// preCount advances even for a skipped null point, so later parts
								// stay aligned with their slice of the array.
								preCount++;
							}
							geoLine.addPart(subPoint2Ds);
						}
					}
					geoLine.setID(geo.id);
					result = geoLine;
				} else if (FeatureType.LINEM.equals(geo.feature)) {
					GeoLineM geoLineM = new GeoLineM();
					int preCount = 0;
					if (geo.parts == null) {
						// Without parts, every non-null point goes into one PointMs part; only X
						// and Y are set on each PointM.
						PointMs subPointMs = new PointMs();
						for (int i = 0; i < geo.point2Ds.length; i++) {
							if (geo.point2Ds[i] != null) {
								PointM subPointM = new PointM();
								subPointM.setX(geo.point2Ds[i].x);
								subPointM.setY(geo.point2Ds[i].y);
								subPointMs.add(subPointM);
							}
						}
						geoLineM.addPart(subPointMs);
					} else {
						// Same part walk as LINE, building PointM entries; a null point is skipped
						// but still counts toward its part.
						for (int j = 0; j < geo.parts.length; j++) {
							int partCount = geo.parts[j];
							PointMs pointMs = new PointMs();
							for (int k = 0; k < partCount; k++) {
								PointM subPointM = new PointM();
								// 如果点为空，则跳过，进行下一个数据的处理
								if (geo.point2Ds[preCount] != null) {
									subPointM.setX(geo.point2Ds[preCount].x);
									subPointM.setY(geo.point2Ds[preCount].y);
									pointMs.add(subPointM);
								}
								preCount++;

							}
							geoLineM.addPart(pointMs);
						}

					}
					geoLineM.setID(geo.id);
					result = geoLineM;
				} else if (FeatureType.POLYGON.equals(geo.feature)) {
					GeoRegion geoRegion = new GeoRegion();
					int preCount = 0;
					int index = 0;
					if (geo.parts == null) {
						// Without parts, every point is added to a single ring; unlike the other
						// branches, this loop does not skip null entries.
						for (int i = 0; i < geo.point2Ds.length; i++) {
							point2Ds.add(new com.torrerio.data.Point2D(geo.point2Ds[i].x,
									geo.point2Ds[i].y));
						}

						geoRegion.addPart(point2Ds);
					} else {
						// Each ring takes the next parts[i] points from the shared array, in the
						// same preCount walk as LINE.
						for (int i = 0; i < geo.parts.length; i++) {
							int partCount = geo.parts[i];
							int tempCount = preCount;
							Point2Ds subPoint2Ds = new Point2Ds();
							for (int j = 0; j < partCount; j++) {
								// 如果点为空，则跳过，进行下一个数据的处理
								if (geo.point2Ds[preCount] != null) {
									com.torrerio.data.Point2D subPoint2D = new com.torrerio.data.Point2D();
									subPoint2D.setX(geo.point2Ds[preCount].x);
									subPoint2D.setY(geo.point2Ds[preCount].y);
									subPoint2Ds.add(subPoint2D);
								}
								preCount++;
							}
							geoRegion.addPart(subPoint2Ds);
						}

					}
					geoRegion.setID(geo.id);
					result = geoRegion;
				} else if (FeatureType.TEXT.equals(geo.feature)) {
					com.torrerio.data.GeoText geoText = new com.torrerio.data.GeoText();

					geoText.setID(geo.id);

					// Every non-null point becomes one text part anchored there; text content is
					// not carried across.
					if (geo.point2Ds != null) {
						int count = geo.point2Ds.length;
						for (int i = 0; i < count; i++) {
							if (geo.point2Ds[i] != null) {
								com.torrerio.data.TextPart textPart = new com.torrerio.data.TextPart();
								textPart.setAnchorPoint(new com.torrerio.data.Point2D(
										geo.point2Ds[i].x, geo.point2Ds[i].y));
								geoText.addPart(textPart);
							}
						}
					}
					result = geoText;
				} else {
					Logger.warning(this.resource.getMessage("NetworkAnalystService.convertGeometry.exception.message.geometry.feature.null"),
									LogType.FILE, this.logName);
					// 一个点为点对象，两个点为线对象，其余为面对象
					if (geo.point2Ds.length == 1) {
						result = new com.torrerio.data.GeoPoint(geo.point2Ds[0].x, geo.point2Ds[0].y);
					} else if (geo.point2Ds.length == 2) {
						GeoLine geoLine = new GeoLine();
						geoLine.addPart(point2Ds);
						result = geoLine;
					} else {
						GeoRegion geoRegion = new GeoRegion();
						geoRegion.addPart(point2Ds);
						result = geoRegion;
					}

					// The ID is set here for every fallback branch, including the bare GeoPoint
					// built above.
					result.setID(geo.id);
				}
			}

		} catch (Exception e) {
			// 转换出错时忽略异常，返回已得到的结果
		}
		
		return result;
	}

	/**
	 * Flattens a data-layer geometry into a commontypes Geometry: all parts' points go into one
	 * point2Ds array, and parts records how many points each part held. Unhandled geometry types
	 * and null input return null.
	 */
	protected Geometry convertGeometry(com.torrerio.data.Geometry geometry) {
		Geometry result = null;
		if (geometry != null) {
			GeometryType geometryType = geometry.getType();
			// 点要素
			if (GeometryType.GEOPOINT.equals(geometryType)) {
				GeoPoint geoPoint = (GeoPoint) geometry;
				Point2D point2D = new Point2D(geoPoint.getX(), geoPoint.getY());
				result = new Geometry();
				// A point geometry always carries exactly one coordinate pair and no parts array.
				result.point2Ds = new Point2D[1]; //个数为1
				result.point2Ds[0] = point2D;
				result.feature = FeatureType.POINT;
				result.id = geometry.getID();
			} else if (GeometryType.GEOLINE.equals(geometryType)) {
				GeoLine geoLine = (GeoLine) geometry;

				result = new Geometry();
				result.feature = FeatureType.LINE;
				result.id = geometry.getID();

				// A line with no parts keeps parts and point2Ds null while feature and id are
				// still set.
				int partCount = geoLine.getPartCount();
				if (partCount > 0) {
					result.parts = new int[partCount];
					ArrayList<Point2D> list = new ArrayList<Point2D>();
					for (int i = 0; i < partCount; i++) {
						Point2Ds subPoint2Ds = geoLine.getPart(i);
						if (subPoint2Ds != null) {
							int pointCount = subPoint2Ds.getCount();
							// parts[i] records the part's full count, but null points are not
							// added, so the totals can differ if a part holds null items.
							result.parts[i] = pointCount;
							// This array is never read; the coordinates go into the shared list
							// instead.
							Point2D[] points = new Point2D[pointCount];
							for (int j = 0; j < pointCount; j++) {
								com.torrerio.data.Point2D point = subPoint2Ds
										.getItem(j);
								if (point != null) {
									list.add(new Point2D(point.getX(), point
											.getY()));
								}
							}
						}
					}

					// The list is copied into a fresh array of exact size; with no points
					// collected, point2Ds stays null.
					int listCount = list.size();
					if (listCount > 0) {
						result.point2Ds = new Point2D[listCount];
						for (int i = 0; i < listCount; i++) {
							if (list.get(i) != null) {
								Point2D subPoint2D = list.get(i);
								result.point2Ds[i] = new Point2D(
										subPoint2D.x, subPoint2D.y);
							}
						}
					}
				}
			} else if (GeometryType.GEOLINEM.equals(geometryType)) {
				GeoLineM geoLineM = (GeoLineM) geometry;

				result = new Geometry();

				result.feature = FeatureType.LINEM;
				result.id = geometry.getID();

				// Same flattening as GEOLINE, taking only X and Y from each PointM, so the measure
				// values are lost.
				int partCount = geoLineM.getPartCount();
				if (partCount > 0) {
					result.parts = new int[partCount];
					ArrayList<Point2D> list = new ArrayList<Point2D>();
					for (int i = 0; i < partCount; i++) {
						PointMs subPointMs = geoLineM.getPart(i);
						if (subPointMs != null) {
							int pointCount = subPointMs.getCount();
							result.parts[i] = pointCount;
							for (int j = 0; j < pointCount; j++) {
								PointM sPointM = subPointMs.getItem(j);
								if (sPointM != null) {
									list.add(new Point2D(sPointM.getX(), sPointM.getY()));
								}
							}
						}
					}
					int listCount = list.size();
					if (listCount > 0) {
						result.point2Ds = new Point2D[listCount];
						for (int i = 0; i < listCount; i++) {
							if (list.get(i) != null) {
								Point2D subPoint2D = list.get(i);
								result.point2Ds[i] = new Point2D(subPoint2D.x, subPoint2D.y);
							}
						}
					}
				}
			} else if (GeometryType.GEOREGION.equals(geometryType)) {
				GeoRegion geoRegion = (GeoRegion) geometry;

				result = new Geometry();

				result.feature = FeatureType.POLYGON;
				result.id = geometry.getID();

				// Rings are flattened in the same way, but the last point of each ring, the one
				// that repeats the first, is left out.
				int partCount = geoRegion.getPartCount();
				if (partCount > 0) {
					result.parts = new int[partCount];
					ArrayList<Point2D> list = new ArrayList<Point2D>();
					for (int i = 0; i < partCount; i++) {
						Point2Ds subPoint2Ds = geoRegion.getPart(i);
						if (subPoint2Ds != null) {
							int pointCount = subPoint2Ds.getCount();
							// 去除最后一个重复的节点
							result.parts[i] = pointCount - 1;
							for (int j = 0; j < pointCount - 1; j++) {
								// 去除最后一个重复的节点
								com.torrerio.data.Point2D point = subPoint2Ds
										.getItem(j);
								if (point != null) {
									list.add(new Point2D(point.getX(), point
											.getY()));
								}
							}
						}
					}

					// 去除最后一个重复的节点后，数组的大小减小一
					int listCount = list.size();
					if (listCount > 0) {
						result.point2Ds = new Point2D[listCount];
						for (int i = 0; i < listCount; i++) {
							if (list.get(i) != null) {
								Point2D subPoint2D = list.get(i);
								result.point2Ds[i] = new Point2D(
										subPoint2D.x, subPoint2D.y);
							}
						}
					}
				}
			} else if (GeometryType.GEOTEXT.equals(geometryType)) {
				GeoText geoText = (GeoText) geometry;

				result = new Geometry();
				result.feature = FeatureType.TEXT;
				result.id = geometry.getID();

				// Each text part contributes its anchor X and Y; a null part leaves a null slot,
				// and the text itself is not kept.
				int partCount = geoText.getPartCount();
				result.point2Ds = new Point2D[partCount];
				for (int i = 0; i < partCount; i++) {
					TextPart textPart = geoText.getPart(i);
					if (textPart != null) {
						result.point2Ds[i] = new Point2D(textPart.getX(), textPart.getY());
					}
				}
			}
		}
		return result;
	}

	public String customInvoke(String message) throws Exception {
		// This service supports no custom commands; every call throws.
		throw new UnsupportedOperationException();
	}

	/**
	 * 获取DataSourceInfo列表。 DataSourceInfo类中只存放DataSource名称。 线程安全：是
	 * 
	 * @return DataSourceInfo列表
	 */
	@Override
	public DataSourceInfo[] getDataSourceInfos() throws Exception {
		// Lists each workspace datasource by alias. A null datasource gets a null array slot and a
		// warning; an exception leaves the partly filled array, or null, as the result.
		DataSourceInfo[] dataSourceInfos = null;

		// A stopped service throws before locking, with a message key specific to this method.
		if (ServiceStatus.STOPPED.equals(this.serviceStatus)) {
			String message = this.resource.getMessage("NetworkAnalystService.getDataSourceInfos.service.stop");
			Logger.warning(
					this.resource.getMessage("NetworkAnalystService.getDataSourceInfos.exception.message")
							+ message, LogType.FILE, this.logName);
			throw new Exception(message);
		}
		this.lock.lock();
		try {

			Logger.debug(
					"enter getDataSourceInfos.", LogType.FILE, this.logName);
			// Nothing can change this Boolean, so the listing below always runs once the status
			// check has passed.
			Boolean isValidCommand = new Boolean(false);
			if (!isValidCommand.booleanValue()) {
				try {
					// superWorkspace is dropped by stop and restart; the status check above is
					// what keeps this from running in that state.
					Datasources datasources = this.superWorkspace
							.getDatasources();
					if (datasources != null) {
						int size = datasources.getCount();
						dataSourceInfos = new DataSourceInfo[size];
						for (int i = 0; i < size; i++) {
							Datasource datasource = datasources.get(i);
							if (datasource != null) {
								dataSourceInfos[i] = new DataSourceInfo();
								// The alias, not a file path, is what getDatasetInfos expects back
								// as its datasourceName.
								dataSourceInfos[i].dataSourceName = datasource
										.getAlias();
							} else {
								Logger.warning(
										"datasource(" + i + ") is null",
										LogType.FILE, this.logName);
							}
						}
					} else {
						Logger.warning(
								this.resource.getMessage("NetworkAnalystService.getDataSourceInfos.exception.message.datasources.null"),
								LogType.FILE, this.logName);
					}
				} catch (Exception e) {
					// Errors are only logged; the caller gets whatever dataSourceInfos holds at
					// that point.
					Logger.warning(Tool.getExceptionMsg(this.resource.getMessage("NetworkAnalystService.getDataSourceInfos.fail"), e),
							LogType.FILE, this.logName);
				}
			}
			Logger.debug(
					this.resource.getMessage("NetworkAnalystService.getDataSourceInfos.exit"),
					LogType.FILE, this.logName);
		} finally {
			this.lock.unlock();
		}
		return dataSourceInfos;
	}

	/**
	 * 通过 DataSource名称获取DatasetInfo列表。 DatasetInfo中存放了Dataset的基本信息。 线程安全：是
	 * 
	 * @param datasourceName
	 *            DataSource名称
	 * @return DatasetInfo列表
	 */
	@Override
	public DatasetInfo[] getDatasetInfos(String datasourceName)
			throws Exception {
		// Describes every dataset of the named datasource: name, bounds, type and owning
		// datasource. A null name, an unknown datasource or a failure returns null or a partly
		// filled array, with warnings logged and no exception.
		DatasetInfo[] datasetInfos = null;

		// A stopped service throws before locking.
		if (ServiceStatus.STOPPED.equals(this.serviceStatus)) {
			String message = this.resource.getMessage("NetworkAnalystService.getDatasetInfos.service.stopped");
			Logger.warning(
					this.resource.getMessage("NetworkAnalystService.getDatasetInfos.exceptionMsg", message), LogType.FILE, this.logName);
			throw new Exception(message);
		}
		this.lock.lock();
		try {

			Logger.debug(
					this.resource.getMessage("enter.getDatasetInfos"), LogType.FILE,
					this.logName);
			Boolean isValidCommand = new Boolean(false);
			if (!isValidCommand.booleanValue()) {
				// A null datasource name is only logged, and the method returns null.
				if (datasourceName == null) {
					Logger.warning(
							this.resource.getMessage("NetworkAnalystService.getDatasetInfos.param.dataSourceName.param.null"),
							LogType.FILE, this.logName);
				} else {
					try {
						Datasources datasources = this.superWorkspace
								.getDatasources();
						if (datasources != null) {
							// Lookup by the given name; a name the collection does not hold is
							// reported in a warning and the method returns null.
							Datasource datasource = datasources
									.get(datasourceName);
							if (datasource != null) {
								Datasets datasets = datasource.getDatasets();
								if (datasets != null) {
									int size = datasets.getCount();
									// One slot per dataset; a null dataset leaves its slot null.
									datasetInfos = new DatasetInfo[size];
									for (int i = 0; i < size; i++) {
										Dataset dataset = datasets.get(i);
										if (dataset != null) {
											datasetInfos[i] = new DatasetInfo();

											// datasetName
											datasetInfos[i].datasetName = dataset
													.getName();

											// bounds
											com.torrerio.data.Rectangle2D rectangle2D = dataset
													.getBounds();
											// Bounds are copied as left, bottom, right, top.
											if (rectangle2D != null) {
												datasetInfos[i].bounds = new Rect2D(
														rectangle2D.getLeft(),
														rectangle2D.getBottom(),
														rectangle2D.getRight(),
														rectangle2D.getTop());
											}

											// datasetType

											if (dataset.getType() != null) {
												// The data-layer type is matched to the service enum
												// by its constant name, so a type with no same-named
												// service constant yields a null parse result.
												com.torrerio.services.commontypes.Enum dataType = com.torrerio.services.commontypes.DatasetType
														.parse(com.torrerio.services.commontypes.DatasetType.class,
																dataset.getType()
																		.name());

												// A POINT dataset is reported as NETWORKPOINT only
												// when getNetworkPointDataset finds a related
												// network dataset; otherwise the parsed type is
												// used, or UNDEFINED when parsing failed.
												if (dataType != null
														&& dataType.equals(com.torrerio.services.commontypes.DatasetType.POINT)
														&& this.getNetworkPointDataset(
																datasets,
																dataset.getName()) != null) {
													datasetInfos[i].datasetType = com.torrerio.services.commontypes.DatasetType.NETWORKPOINT;
												} else if (dataType != null) {
													datasetInfos[i].datasetType = (com.torrerio.services.commontypes.DatasetType) dataType;
												} else {
													datasetInfos[i].datasetType = com.torrerio.services.commontypes.DatasetType.UNDEFINED;
												}

											} else {
												Logger.warning(
														this.resource.getMessage("NetworkAnalystService.getDatasetInfos.dataset.getName.notExist",
																		dataset.getName()), LogType.FILE,
														this.logName);
											}

											// datasouce
											datasetInfos[i].datasourceName = datasourceName;
										} else {
											Logger.warning(
													this.resource.getMessage("NetworkAnalystService.getDatasetInfos.dataset.null",
															i + ""),

													LogType.FILE, this.logName);
										}
									}
								} else {
									Logger.warning(
											this.resource.getMessage("NetworkAnalystService.getDatasetInfos.datasource.datasets.null",
													datasourceName), LogType.FILE, this.logName);
								}
							} else {
								Logger.warning(
										this.resource.getMessage("NetworkAnalystService.getDatasetInfos.notExist",
												datasourceName), LogType.FILE,
										this.logName);
							}
						} else {
							Logger.warning(
									this.resource.getMessage("NetworkAnalystService.getDatasetInfos.null"),
									LogType.FILE, this.logName);
						}
					} catch (Exception e) {
						// Exceptions inside the lookup are logged with the datasource name and
						// leave the array as filled so far.
						Logger.warning(Tool.getExceptionMsg(this.resource.getMessage("NetworkAnalystService.getDatasetInfos.getDatasetInfos.null",
																datasourceName), e), LogType.FILE,
								this.logName);
					}
				}
			}
			Logger.debug(
					this.resource.getMessage("exit.getDatasetInfos"), LogType.FILE,
					this.logName);
		} finally {
			this.lock.unlock();
		}
		return datasetInfos;
	}

	/**
	 * Finds the child dataset of a network dataset from a "<network>_Node" name. It returns null
	 * when either argument is null, when datasets already holds datasetName, or when no NETWORK
	 * dataset named by the prefix exists.
	 */
	private Dataset getNetworkPointDataset(Datasets datasets, String datasetName) {
		Dataset networkPointDataset = null;

		// Reentrant lock taken again; when called from getDatasetInfos the same thread already
		// holds it.
		this.lock.lock();
		try {

			if (datasets == null || datasetName == null) {
				return networkPointDataset;
			} else {
				// The search happens only when the name is absent from this collection; a
				// contained name returns null.
				boolean isContains = datasets.contains(datasetName);
				if (isContains) {
				} else {
					// Uses the last "_Node" in the name: for "Road_Node" the prefix is "Road", and
					// a NETWORK dataset of that name is looked up.
					int lastIndexofNode = datasetName.lastIndexOf("_Node");
					if (lastIndexofNode != -1) {
						Dataset dataset = datasets.get(datasetName.substring(0,
								lastIndexofNode));

						if (dataset != null
								&& DatasetType.NETWORK.equals(dataset.getType())) {
							if (dataset instanceof DatasetVector) {
								DatasetVector networkDataset = (DatasetVector) dataset;
								// The network's child dataset is returned as the point dataset;
								// non-vector or non-network prefix matches give null.
								networkPointDataset = (Dataset) networkDataset
										.getChildDataset();
							}
						}
					}
				}
			}
		} finally {
			this.lock.unlock();
		}
			return networkPointDataset;
	}

	/**
	 * 获取服务的ID
	 * 
	 * @return 服务的ID
	 */
	@Override
	public String getServiceID() {
		// Returns the name set by initialize; null if initialize never read a well-formed
		// configuration.
		return this.serviceName;
	}
}
