/*
 * Exposes geometry analysis over a shared workspace: buffering one geometry, measuring the
 * distance between two geometries, overlaying two datasets, combining two geometries, and listing
 * datasources and datasets. Each public operation first checks serviceStatus, then takes the lock,
 * converts the incoming service-layer Geometry into an engine geometry with convertGeometry, calls
 * the engine, and converts the result back the same way. The constructor verifies the license and
 * calls initialize, which binds superWorkspace and sets the status. start, stop and restart later
 * reuse the saved initializeInfo to rebind or drop that workspace. Dataset-based analyses write
 * into temporary datasets, either in a datasource owned by the private workspace or in the source
 * datasource itself.
 */
package com.torrerio.services;

import com.torrerio.analyst.spatialanalyst.BufferAnalyst;
import com.torrerio.analyst.spatialanalyst.BufferAnalystGeometry;
import com.torrerio.analyst.spatialanalyst.BufferSideType;
import com.torrerio.analyst.spatialanalyst.OverlayAnalyst;
import com.torrerio.analyst.spatialanalyst.OverlayAnalystParameter;
import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.Datasources;
import com.torrerio.data.EngineType;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoLineM;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoText;
import com.torrerio.data.Geometrist;
import com.torrerio.data.GeometryType;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.PointM;
import com.torrerio.data.PointMs;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.ProductType;
import com.torrerio.data.Recordset;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.TextPart;
import com.torrerio.data.Unit;
import com.torrerio.data.Workspace;
import com.torrerio.services.commontypes.BufferAnalystParam;
import com.torrerio.services.commontypes.DataSourceInfo;
import com.torrerio.services.commontypes.DatasetInfo;
import com.torrerio.services.commontypes.FeatureType;
import com.torrerio.services.commontypes.Geometry;
import com.torrerio.services.commontypes.OverlayAnalystType;
import com.torrerio.services.commontypes.OverlayParam;
import com.torrerio.services.commontypes.OverlayResult;
import com.torrerio.services.commontypes.Point2D;
import com.torrerio.services.commontypes.Rect2D;
import com.torrerio.services.commontypes.ServerConfigInfo;
import com.torrerio.services.commontypes.ServiceStatus;
import com.torrerio.services.commontypes.ServiceType;
import com.torrerio.services.commontypes.SpatialOperationParam;
import com.torrerio.services.commontypes.SpatialOperationType;
import com.torrerio.services.utility.Tool;
import com.torrerio.services.utility.logging.LogType;
import com.torrerio.services.utility.logging.Logger;
import com.torrerio.services.util.ResourceManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds one bound workspace and one lock per service. Operations are accepted only while
 * serviceStatus is not STOPPED. Each analysis call runs its engine work under lock, so calls
 * sharing that lock do not interleave on the temporary datasets or on the reused udbDatasource.
 */
public class SpatialAnalystService extends Service implements ISpatialAnalystService {

	/**
	 * Workspace obtained from WorkspaceContainer in initialize. Every datasource lookup for
	 * buffer, overlay and the info listings goes through it. stop and restart set it to null, so
	 * it is non-null only after a successful initialize and before the next stop or restart.
	 */
	protected Workspace superWorkspace;

	/**
	 * The Object[] of service, server and workspace config, stored only when the first initialize
	 * succeeds. start and restart pass it back to initialize, so if the constructor failed it
	 * stays null and neither method can bring the service up.
	 */
	private Object initializeInfo = null;

	/**
	 * Log target for every Logger call in this class. It is set in the constructor before the
	 * license check, so even license and initialization failures are logged under this service's
	 * name.
	 */
	private String logName = null;

	/**
	 * Set by initialize from the config name and returned by getServiceID. It stays null until
	 * initialize has been given an Object[] parameter.
	 */
	private String serviceName = null;

	/**
	 * Message bundle: every log text and exception message in this class is looked up here by key,
	 * sometimes with extra arguments passed alongside the key.
	 */
	private ResourceManager resource = new ResourceManager(
			"com.torrerio.services.service");

	/**
	 * Temporary datasource used by the dataset-based buffer overload. createUBDSource creates it
	 * on the first call and reuses it on every later call, overwriting only its projection and
	 * units each time.
	 */
	private Datasource udbDatasource = null;

	/**
	 * Per-instance lock, used when multithreading is enabled. When multithreading is off the
	 * constructor replaces it with the shared Tool.lock, so all code locking Tool.lock runs one
	 * call at a time.
	 */
	private ReentrantLock lock = new ReentrantLock();

	/**
	 * Private workspace, separate from superWorkspace, that owns udbDatasource. The temporary
	 * buffer datasets are therefore created outside the shared workspace's datasource list.
	 */
	private Workspace workspace = new Workspace();

	/**
	 * Copied from the server config and read only in the constructor, where it decides which lock
	 * instance the service uses.
	 */
	private boolean multithread = false;

	/**
	 * 本构造函数对给定的服务器信息及要启动的服务器名称初始化<br>
	 * 碰到权限验证错误等异常将抛出
	 * 
	 * @param serviceInfo
	 *            ServerConfigInfo.SpatialAnalystServiceInfo 空间分析服务配置信息，具体参见：{@link ServerConfigInfo.SpatialAnalystServiceInfo}
	 * @param serverInfo
	 *            ServerConfigInfo.ServerInfo 服务配置信息 ，具体参见：{@link ServerConfigInfo.ServerInfo}
	 * @param workspaceInfo
	 *            ServerConfigInfo.WorkspaceInfo 工作空间配置信息，具体参见：{@link ServerConfigInfo.WorkspaceInfo}
	 * @throws Exception
	 *             权限验证不通过或初始化异常
	 */
	SpatialAnalystService(ServerConfigInfo.SpatialAnalystServiceInfo serviceInfo, ServerConfigInfo.ServerInfo serverInfo,
			ServerConfigInfo.WorkspaceInfo workspaceInfo) throws Exception {
		// The log name is assigned before anything can fail, so every warning below lands in this
		// service's log.
		this.logName = serviceInfo.name;
		multithread = serverInfo.multithreading;

		// The lock must be chosen before any public method can run. Swapping it here means every
		// lock()/unlock() pair in this class uses Tool.lock when multithreading is off.
		if (!multithread) {
			lock = Tool.lock;
		}

		// When the license check fails, initialize is never called and initializeInfo stays null,
		// so later start and restart calls only log a warning and end STOPPED.
		if (checkLicsences()) {
			// The three configs are packed in the fixed order that initialize casts them back:
			// service info at index 0, server info at 1, workspace info at 2.
			Object initialzInfo = new Object[] { serviceInfo, serverInfo, workspaceInfo };

			// Exceptions thrown by initialize, such as a failed cast, propagate out of the
			// constructor. A false return only logs a warning and leaves initializeInfo null.
			if (this.initialize(initialzInfo)) {
				this.initializeInfo = initialzInfo;
				Logger.debug(resource.getMessage("SpatialAnalystService.initalize.success"), LogType.FILE, logName);
			} else {
				Logger.warning(resource.getMessage("SpatialAnalystService.initalize.fail"), LogType.FILE, logName);
			}
		} else {
			Logger.warning(resource.getMessage("SpatialAnalystService.initalize.admissonjudgement.fail"), LogType.FILE, logName);
		}
	}

	/**
	 * 验证license是否有效
	 * 
	 * @return boolean true为license有效，false反之
	 */
	private boolean checkLicsences() {
		// The result starts false and stays false unless both license calls succeed.
		boolean licsences = false;
		InternalLicense license = new InternalLicense();
		Logger.debug(resource.getMessage("ClusterService.checkLicsences.beginCheck"), LogType.FILE, "ClusterService");
		int result = -1;
		// Both calls must return 0: connect binds the license to the spatial product type, and
		// verify checks it. Because of the short-circuit &&, verify is never called when connect
		// fails.
		if (license.connect(ProductType.ISERVER_SPATIAL) == 0 && license.verify() == 0) {
			licsences = true;
		}
		return licsences;
	}

	/**
	 * Checks the parameter shape, casts the three configs from the array, and asks
	 * WorkspaceContainer for a workspace. It returns true only when that workspace is non-null.
	 * serviceStatus is STARTING while the work runs and ends STARTED on success, or STOPPED on
	 * null input, non-array input or a missing workspace. A ClassCastException from a wrongly
	 * ordered array escapes before the final status assignment, which leaves serviceStatus at
	 * STARTING.
	 */
	@Override
	protected boolean initialize(Object initializeParam) throws Exception {
		boolean result = false;
		if (null != initializeParam) {
			if (initializeParam instanceof Object[]) {
				serviceStatus = ServiceStatus.STARTING;
				Object[] parameters = (Object[]) initializeParam;
				ServerConfigInfo.SpatialAnalystServiceInfo serviceInfo = (ServerConfigInfo.SpatialAnalystServiceInfo) parameters[0];
				ServerConfigInfo.ServerInfo serverInfo = (ServerConfigInfo.ServerInfo) parameters[1];
				ServerConfigInfo.WorkspaceInfo workspaceInfo = (ServerConfigInfo.WorkspaceInfo) parameters[2];
				this.serviceName = serviceInfo.name;
				// superWorkspace is replaced only on success. On failure the previous value is
				// kept, and after stop or restart that value is null.
				Workspace workspaceInstance = WorkspaceContainer.getWorkspaceInstance(workspaceInfo);
				if (null != workspaceInstance) {
					superWorkspace = workspaceInstance;
					result = true;
				} else {
					Logger.warning(resource.getMessage("SpatialAnalystService.initialize.workspace.null"), LogType.FILE, logName);
				}
			} else {
				Logger.warning(resource.getMessage("SpatialAnalystService.initialize.param.false"), LogType.FILE, logName);
			}
		} else {
			Logger.warning(resource.getMessage("SpatialAnalystService.initialize.param.null"), LogType.FILE, logName);
		}
		if (result) {
			serviceStatus = ServiceStatus.STARTED;
		} else {
			serviceStatus = ServiceStatus.STOPPED;
		}
		return result;
	}

	/**
	 * 根据给定的坐标系、地理坐标单位、距离单位创建临时数据源
	 * 
	 * @param dataSourceName
	 *            String 数据源别名
	 * @param pcSys
	 *            PrjCoordSys 系统坐标
	 * @param coordUnit
	 *            Unit 地理坐标单位
	 * @param distanceUnit
	 *            Unit 距离单位
	 * @return Datasource 临时数据源
	 */
	private Datasource createUBDSource(String dataSourceName, PrjCoordSys pcSys, Unit coordUnit, Unit distanceUnit) {

		// Builds connection info but creates the datasource only on the first call. Later calls
		// return the same udbDatasource, so their dataSourceName alias is not applied; only
		// projection and units are reset to match the caller's source datasource.
		EngineType engineType = null;

		// 通过反射调用EngineType的非公开构造函数得到引擎类型
		Constructor[] enginTypeConstructor = EngineType.class.getDeclaredConstructors();
		// The engine type comes from the first declared constructor of EngineType, called
		// reflectively with the two int arguments below. If the reflective call fails, the
		// exception is only printed, and engineType stays null when it is handed to the connection
		// info.
		Object[] values = new Object[] { 30, 30 };
		enginTypeConstructor[0].setAccessible(true);
		try {
			engineType = (EngineType) enginTypeConstructor[0].newInstance(values);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Server and password are set to empty strings and the alias to the caller's name. These
		// settings take effect only when the datasource is first created below.
		DatasourceConnectionInfo udbConnectInfo = new DatasourceConnectionInfo();

		udbConnectInfo.setEngineType(engineType);
		udbConnectInfo.setServer("");
		udbConnectInfo.setAlias(dataSourceName);
		udbConnectInfo.setPassword("");

		// 数据源尚未创建时创建
		if (udbDatasource == null) {
			udbDatasource = workspace.getDatasources().create(udbConnectInfo);
		}

		// The same datasource is reused across calls, so its projection and units are overwritten
		// every time. Buffer distances are then read in the units of whichever datasource the
		// current caller named.
		udbDatasource.setPrjCoordSys(pcSys);
		udbDatasource.setCoordUnit(coordUnit);
		udbDatasource.setDistanceUnit(distanceUnit);

		return udbDatasource;
	}

	/**
	 * 在数据源中创建一个点数据集<br>
	 * 
	 * @param desDatasource
	 *            Datasource 数据源
	 * 
	 * @return DatasetVector 点对象集
	 */
	private DatasetVector createPointDataset(Datasource desDatasource) {
		// 创建点对象集
		com.torrerio.data.Datasets originpointDatasets = desDatasource.getDatasets();
		DatasetVectorInfo pointDatasetVectorInfo = null;
		String pointDataSetName = "tempPoint";
		int i = 1;
		// Probes names until one is free. With tempPoint and tempPoint1 already present, the loop
		// tries tempPoint, then tempPoint1, and stops at tempPoint2, which is created. The counter
		// starts at 1 and the bare name is always tried first.
		while (originpointDatasets.contains(pointDataSetName)) {
			pointDataSetName = "tempPoint" + i;
			i++;
		}
		pointDatasetVectorInfo = new DatasetVectorInfo(pointDataSetName, DatasetType.POINT);
		return originpointDatasets.create(pointDatasetVectorInfo);
	}

	/**
	 * 在数据源中创建一个线数据集<br>
	 * 
	 * @param desDatasource
	 *            Datasource 数据源
	 * 
	 * @return DatasetVector 线对象集
	 */
	private DatasetVector createLineDataset(Datasource desDatasource) {
		// 创建线对象集
		com.torrerio.data.Datasets originpointDatasets = desDatasource.getDatasets();
		DatasetVectorInfo pointDatasetVectorInfo = null;
		String pointDataSetName = "tempLine";
		int i = 1;
		// Same free-name search as createPointDataset, using the tempLine prefix. The new dataset
		// has type LINE so it can hold the single GeoLine written by buffer.
		while (originpointDatasets.contains(pointDataSetName)) {
			pointDataSetName = "tempLine" + i;
			i++;
		}
		pointDatasetVectorInfo = new DatasetVectorInfo(pointDataSetName, DatasetType.LINE);
		return originpointDatasets.create(pointDatasetVectorInfo);
	}

	/**
	 * 在数据源中创建一个面数据集<br>
	 * 
	 * @param desDatasource
	 *            Datasource 数据源
	 * 
	 * @return DatasetVector 面对象集
	 */
	private DatasetVector createRegionDataset(Datasource desDatasource) {
		// 创建面对象集
		com.torrerio.data.Datasets originRegionDatasets = desDatasource.getDatasets();
		DatasetVectorInfo regionDatasetVectorInfo = null;
		String regionDataSetName = "tempRegion";
		int i = 1;
		// Free-name search with the tempRegion prefix. The dataset holds the input polygon for the
		// polygon branch of the dataset-based buffer.
		while (originRegionDatasets.contains(regionDataSetName)) {
			regionDataSetName = "tempRegion" + i;
			i++;
		}
		regionDatasetVectorInfo = new DatasetVectorInfo(regionDataSetName, DatasetType.REGION);
		return originRegionDatasets.create(regionDatasetVectorInfo);
	}

	/**
	 * 在数据源中创建一个结果面数据集<br>
	 * 
	 * @param rDatasource
	 *            Datasource 数据源
	 * 
	 * @return DatasetVector 面对象集
	 */
	private DatasetVector createResultRegionDataset(Datasource rDatasource) {
		// 创建面对象集
		com.torrerio.data.Datasets rDatasets = rDatasource.getDatasets();
		DatasetVectorInfo regionDatasetVectorInfo = null;
		String regionDataSetName = "tempResultRegion";
		int i = 1;
		// Free-name search with the tempResultRegion prefix. It is kept separate from tempRegion,
		// so within one call the polygon input and its buffer result never share a dataset.
		while (rDatasets.contains(regionDataSetName)) {
			regionDataSetName = "tempResultRegion" + i;
			i++;
		}
		regionDatasetVectorInfo = new DatasetVectorInfo(regionDataSetName, DatasetType.REGION);
		return rDatasets.create(regionDatasetVectorInfo);
	}

	/**
	 * 构建缓冲区<br>
	 * 在工作空间中查找源数据源<br>
	 * 创建临时数据源<br>
	 * 根据查询出来的数据元组判断要素类型<br>
	 * 根据要素类型进行缓冲分析<br>
	 * 
	 * @param geometry
	 *            Geometry 一个几何目标，对其构建buffer。<br>
	 * @param buffertype
	 *            BufferAnalystParam 缓冲区分析参数，具体参见：{@link BufferAnalystParam}<br>
	 * @param datasourceName
	 *            String 构建缓冲区的数据源名称<br>
	 * @return 返回缓冲区地理对象
	 * @throws Exception
	 *             抛出异常表示在处理过程中出现了异常，不能正确执行
	 */
	public Geometry buffer(Geometry geometry, BufferAnalystParam buffertype, String datasourceName) throws Exception {
		Geometry resultGeometry = null;
		String resultMessage = "";
		String message = "";
		// Everything from the status check to cleanup runs under the lock. The temporary datasets
		// live in the shared udbDatasource, and their names are picked by inspecting which names
		// already exist.
		lock.lock();
		try {
			// A stopped service throws a plain Exception, while every bad argument below throws
			// IllegalArgumentException. Both cases log a warning before throwing.
			if (ServiceStatus.STOPPED.equals(serviceStatus)) {
				message = resource.getMessage("SpatialAnalystService.buffer.SpatialAnalystService.stop");
				resultMessage = resource.getMessage("SpatialAnalystService.buffer.exception", message);
				Logger.warning(resultMessage, LogType.FILE, logName);
				throw new Exception(message);
			}
			Logger.debug(resource.getMessage("SpatialAnalystService.buffer.enter"), LogType.FILE, logName);
			if (geometry == null) {
				message = resource.getMessage("SpatialAnalystService.buffer.illegalArgumentExceptionMsg.argument.geometry.null");
				resultMessage = resource.getMessage("SpatialAnalystService.buffer.operate.exception", message);
				Logger.warning(resultMessage, LogType.FILE, logName);
				throw new IllegalArgumentException(message);
			}

			if (buffertype == null) {
				message = resource.getMessage("SpatialAnalystService.buffer.illegalArgumentExceptionMsg.argument.bufferAnalystParam.null");
				resultMessage = resource.getMessage("SpatialAnalystService.buffer.operate.exception", message);
				Logger.warning(resultMessage, LogType.FILE, logName);
				throw new IllegalArgumentException(message);
			}
			// At least 4 segments per semicircle are required. A value of 3 or less is rejected
			// before any conversion or dataset work starts.
			if (buffertype.semicircleLineSegment < 4) {
				message = resource
						.getMessage("SpatialAnalystService.buffer.illegalArgumentExceptionMsg.semicircleLineSegment.lessfour");
				resultMessage = resource.getMessage("SpatialAnalystService.buffer.operate.exception", message);
				Logger.warning(resultMessage, LogType.FILE, logName);
				throw new IllegalArgumentException(message);
			}
			// A null bufferEndType is rejected for every feature type, before the geometry is
			// converted.
			if (buffertype.bufferEndType == null) {
				message = resource.getMessage("SpatialAnalystService.buffer.illegalArgumentExceptionMsg.argument.bufferAnalystParambybufferEndType.null");
				resultMessage = resource.getMessage("SpatialAnalystService.buffer.operate.exception", message);
				Logger.warning(resultMessage, LogType.FILE, logName);
				throw new IllegalArgumentException(message);
			}

			// convertGeometry returns null for empty or unconvertible input, and that null is
			// reported as an illegal geometry. The feature check comes afterwards, so a TEXT
			// geometry, for example, converts successfully and is then rejected as unsupported.
			com.torrerio.data.Geometry udbGeometry = convertGeometry(geometry);
			if (null == udbGeometry) {
				message = resource.getMessage("SpatialAnalystService.buffer.illegalArgumentExceptionMsg.argument.geometry.illegal");
				resultMessage = resource.getMessage("SpatialAnalystService.buffer.operate.exception", message);
				Logger.warning(resultMessage, LogType.FILE, logName);
				throw new IllegalArgumentException(message);
			}
			if (!FeatureType.POINT.equals(geometry.feature) && !FeatureType.LINE.equals(geometry.feature)
					&& !FeatureType.POLYGON.equals(geometry.feature)) {
				message = resource.getMessage("SpatialAnalystService.buffer.illegalArgumentExceptionMsg.unsupportbuffer");
				resultMessage = resource.getMessage("SpatialAnalystService.buffer.operate.exception", message);
				Logger.warning(resultMessage, LogType.FILE, logName);
				throw new IllegalArgumentException(message);
			}
			// 从工作空间中找到符合条件的数据源
			Datasources tempDatasources = superWorkspace.getDatasources();
			// The named datasource supplies only its projection, coordinate unit and distance
			// unit. No records are read from it; the analysis itself runs in the temporary
			// datasource.
			Datasource datasource = tempDatasources.get(datasourceName);

			Unit previousCoordUnit = datasource.getCoordUnit(); // 地理坐标系的坐标单位
			Unit previousDistanceUnit = datasource.getDistanceUnit(); // 距离单位

			// 创建临时的目的数据源
			Datasource desDatasource = createUBDSource("udb", datasource.getPrjCoordSys(), previousCoordUnit, previousDistanceUnit);
			// Only LINE reaches this branch: POINT and POLYGON go to the else branch, and every
			// other feature was rejected above.
			if (!FeatureType.POINT.equals(geometry.feature) && !FeatureType.POLYGON.equals(geometry.feature)) {
				// 缓冲区类型根据Feature来判断，默认为全缓冲
				BufferSideType bufferSideType = null;
				if (buffertype.bufferSideType != null) {
					// The service-layer side type is mapped to the engine enum by name. A name
					// with no engine counterpart is rejected with that name in the message.
					com.torrerio.data.Enum myEnum = BufferSideType.parse(BufferSideType.class, buffertype.bufferSideType.getName());
					if (myEnum == null) {
						message = resource.getMessage(
								"SpatialAnalystService.buffer.linebuffer.illegalArgumentExceptionMsg.unsupportedbuffertype",
								buffertype.bufferSideType.getName());
						resultMessage = resource.getMessage("SpatialAnalystService.buffer.operate.exception", message);
						Logger.warning(resultMessage, LogType.FILE, logName);
						throw new IllegalArgumentException(message);
					}
					bufferSideType = (BufferSideType) myEnum;

					// Distance rules depend on the side: FULL and LEFT need leftDistance > 0, and
					// RIGHT needs rightDistance > 0. For example, side RIGHT with leftDistance 0
					// and rightDistance 5 passes, while side LEFT with leftDistance 0 fails.
					if (buffertype.leftDistance <= 0
							&& (BufferSideType.FULL.equals(bufferSideType) || BufferSideType.LEFT.equals(bufferSideType))) {
						message = resource
								.getMessage("SpatialAnalystService.buffer.linebuffer.illegalArgumentExceptionMsg.leftDistance.lesszero");
						resultMessage = resource.getMessage("SpatialAnalystService.buffer.operate.exception", message);
						Logger.warning(resultMessage, LogType.FILE, logName);
						throw new IllegalArgumentException(message);
					}
					if (buffertype.rightDistance <= 0 && BufferSideType.RIGHT.equals(bufferSideType)) {
						message = resource
								.getMessage("SpatialAnalystService.buffer.linebuffer.illegalArgumentExceptionMsg.rightDistance.lesszero");
						resultMessage = resource.getMessage("SpatialAnalystService.buffer.operate.exception", message);
						Logger.warning(resultMessage, LogType.FILE, logName);
						throw new IllegalArgumentException(message);
					}

				} else {
					// When no side type is given, the line is buffered on both sides using
					// leftDistance. Neither distance is validated in this case.
					bufferSideType = BufferSideType.FULL;
				}

				// The input line is copied into a new record so the engine can buffer from a
				// recordset. update commits the added record before the recordset is passed to
				// createBuffer.
				DatasetVector desDatasetVector = this.createLineDataset(desDatasource);
				GeoLine originLine = new GeoLine((GeoLine) udbGeometry);
				Recordset desRecordset = desDatasetVector.getRecordset(true, CursorType.DYNAMIC);
				desRecordset.addNew(originLine);
				desRecordset.update();

				// 创建目的数据集
				DatasetVector desResultDatasetVector = this.createResultRegionDataset(desDatasource);
				// Success requires both a true result and a change in the record count. If the
				// engine reports true but writes nothing, resultGeometry stays null and the method
				// returns null.
				int before = desResultDatasetVector.getRecordCount();
				// The single distance argument is rightDistance for RIGHT and leftDistance
				// otherwise. FULL is therefore symmetric at leftDistance: leftDistance 10 and
				// rightDistance 2 with FULL gives 10 units on each side.
				boolean bufferAnalystResult = BufferAnalyst.createBuffer(desRecordset, desResultDatasetVector,
						BufferSideType.RIGHT.equals(bufferSideType) ? buffertype.rightDistance : buffertype.leftDistance,
						buffertype.semicircleLineSegment, bufferSideType, true, false);
				int later = desResultDatasetVector.getRecordCount();
				if (bufferAnalystResult && later != before) {
					Recordset resultRecordset = desResultDatasetVector.getRecordset(false, CursorType.DYNAMIC);
					// The result dataset is created empty for this call, so after moveLast the
					// current record is the buffer of the single input record.
					resultRecordset.moveLast();
					GeoRegion resultRegion = (GeoRegion) resultRecordset.getGeometry();
					resultGeometry = convertGeometry(resultRegion);
					resultRecordset.close();
					resultRecordset.dispose();
					desResultDatasetVector.close();
				}
				desRecordset.close();
				desRecordset.dispose();
				desDatasetVector.close();
				// Both temporary datasets are deleted by name, leaving udbDatasource without this
				// call's datasets so the next call can reuse the base names.
				desDatasource.getDatasets().delete(desResultDatasetVector.getName());
				desDatasource.getDatasets().delete(desDatasetVector.getName());
			} else {
				// 点要素做点缓冲，点的左缓冲半径都要大于0，
				if (FeatureType.POINT.equals(geometry.feature) && buffertype.leftDistance <= 0) {
					// Points need a strictly positive radius. The polygon check below rejects only
					// exactly zero, so a negative leftDistance passes for a polygon but fails for
					// a point.
					message = resource
							.getMessage("SpatialAnalystService.buffer.pointbuffer.illegalArgumentExceptionMsg.leftDistance.lesszero");
					resultMessage = resource.getMessage("SpatialAnalystService.buffer.operate.exception", message);
					Logger.warning(resultMessage, LogType.FILE, logName);
					throw new IllegalArgumentException(message);
				}
				// 对面要素做缓冲时，若缓冲半径等于0则报错
				if (FeatureType.POLYGON.equals(geometry.feature) && buffertype.leftDistance == 0) {
					message = resource
							.getMessage("SpatialAnalystService.buffer.polygonbuffer.illegalArgumentExceptionMsg.leftDistance.equalzero");
					resultMessage = resource.getMessage("SpatialAnalystService.buffer.operate.exception", message);
					Logger.warning(resultMessage, LogType.FILE, logName);
					throw new IllegalArgumentException(message);
				}
				// Point and polygon buffers use the overload without a side type and always pass
				// leftDistance. rightDistance and bufferSideType are ignored for these features.
				if (FeatureType.POINT.equals(geometry.feature)) {
					DatasetVector desDatasetVector = this.createPointDataset(desDatasource); // 创建点对象集
					GeoPoint originPoint = new GeoPoint((GeoPoint) udbGeometry);
					Recordset desRecordset = desDatasetVector.getRecordset(true, CursorType.DYNAMIC);
					desRecordset.addNew(originPoint);
					desRecordset.update();
					// 创建目的数据集
					DatasetVector desResultDatasetVector = this.createResultRegionDataset(desDatasource);

					int before = desResultDatasetVector.getRecordCount();

					boolean bufferAnalystResult = BufferAnalyst.createBuffer(desRecordset, desResultDatasetVector, buffertype.leftDistance,
							buffertype.semicircleLineSegment, true, false);
					int later = desResultDatasetVector.getRecordCount();
					if (bufferAnalystResult && later != before) {
						Recordset resultRecordset = desResultDatasetVector.getRecordset(false, CursorType.DYNAMIC);
						resultRecordset.moveLast();
						GeoRegion resultRegion = (GeoRegion) resultRecordset.getGeometry();
						resultGeometry = convertGeometry(resultRegion);
						resultRecordset.dispose();
						desResultDatasetVector.close();
					}
					// The input point record is deleted and committed before its recordset is
					// disposed and its dataset closed and removed.
					desRecordset.deleteAll();
					desRecordset.update();
					desRecordset.dispose();
					desDatasetVector.close();
					desDatasource.getDatasets().delete(desDatasetVector.getName());
					desDatasource.getDatasets().delete(desResultDatasetVector.getName());

				} else if (FeatureType.POLYGON.equals(geometry.feature)) {
					DatasetVector desDatasetVector = this.createRegionDataset(desDatasource); // 创建面对象集
					GeoRegion originRegion = new GeoRegion((GeoRegion) udbGeometry);
					Recordset desRecordset = desDatasetVector.getRecordset(true, CursorType.DYNAMIC);
					desRecordset.addNew(originRegion);
					desRecordset.update();
					// 创建目的数据集
					DatasetVector desResultDatasetVector = this.createResultRegionDataset(desDatasource);

					int before = desResultDatasetVector.getRecordCount();

					boolean bufferAnalystResult = BufferAnalyst.createBuffer(desRecordset, desResultDatasetVector, buffertype.leftDistance,
							buffertype.semicircleLineSegment, true, false);
					int later = desResultDatasetVector.getRecordCount();
					if (bufferAnalystResult && later != before) {
						Recordset resultRecordset = desResultDatasetVector.getRecordset(false, CursorType.DYNAMIC);
						resultRecordset.moveLast();
						GeoRegion resultRegion = (GeoRegion) resultRecordset.getGeometry();
						resultGeometry = convertGeometry(resultRegion);
						resultRecordset.close();
						resultRecordset.dispose();
						desResultDatasetVector.close();
					}
					desRecordset.close();
					desRecordset.dispose();
					desDatasetVector.close();
					desDatasource.getDatasets().delete(desResultDatasetVector.getName());
					desDatasource.getDatasets().delete(desDatasetVector.getName());
				}
			}
			// The converted input is released only after the temporary record has taken its own
			// copy through the GeoPoint, GeoLine or GeoRegion copy constructor.
			udbGeometry.dispose();
			Logger.debug(resource.getMessage("SpatialAnalystService.buffer.exit"), LogType.FILE, logName);
		} finally {
			lock.unlock();
		}
		return resultGeometry;

	}

	/**
	 * 构建缓冲区<br>
	 * 
	 * @param geometry
	 *            Geometry 一个几何目标，对其构建buffer。<br>
	 * @param buffertype
	 *            BufferAnalystParam 缓冲区分析参数，具体参见：{@link BufferAnalystParam}。<br>
	 * @return 返回缓冲区地理对象
	 * @throws Exception
	 *             抛出异常表示在处理过程中出现了异常，不能正确执行
	 */
	public Geometry buffer(Geometry geometry, BufferAnalystParam buffertype) throws Exception {
		// Applies the same argument checks as the overload with a datasource name. The buffer is
		// then computed directly on the geometry by BufferAnalystGeometry, so no temporary
		// datasource or dataset is created and no projection or units are applied.
		Geometry resultGeometry = null;
		String resultMessage = "";
		String message = "";
		lock.lock();
		try {
			if (ServiceStatus.STOPPED.equals(serviceStatus)) {
				message = resource.getMessage("SpatialAnalystService.buffer.SpatialAnalystService.stop");
				resultMessage = resource.getMessage("SpatialAnalystService.buffer.exception", message);
				Logger.warning(resultMessage, LogType.FILE, logName);
				throw new Exception(message);
			}
			Logger.debug(resource.getMessage("SpatialAnalystService.buffer.enter"), LogType.FILE, logName);
			if (geometry == null) {
				message = resource.getMessage("SpatialAnalystService.buffer.illegalArgumentExceptionMsg.argument.geometry.null");
				resultMessage = resource.getMessage("SpatialAnalystService.buffer.operate.exception", message);
				Logger.warning(resultMessage, LogType.FILE, logName);
				throw new IllegalArgumentException(message);
			}
			if (buffertype == null) {
				message = resource.getMessage("SpatialAnalystService.buffer.illegalArgumentExceptionMsg.argument.bufferAnalystParam.null");
				resultMessage = resource.getMessage("SpatialAnalystService.buffer.operate.exception", message);
				Logger.warning(resultMessage, LogType.FILE, logName);
				throw new IllegalArgumentException(message);
			}
			if (buffertype.semicircleLineSegment < 4) {
				message = resource
						.getMessage("SpatialAnalystService.buffer.illegalArgumentExceptionMsg.semicircleLineSegment.lessfour");
				resultMessage = resource.getMessage("SpatialAnalystService.buffer.operate.exception", message);
				Logger.warning(resultMessage, LogType.FILE, logName);
				throw new IllegalArgumentException(message);
			}
			if (buffertype.bufferEndType == null) {
				message = resource.getMessage("SpatialAnalystService.buffer.illegalArgumentExceptionMsg.argument.bufferAnalystParambybufferEndType.null");
				resultMessage = resource.getMessage("SpatialAnalystService.buffer.operate.exception", message);
				Logger.warning(resultMessage, LogType.FILE, logName);
				throw new IllegalArgumentException(message);
			}

			com.torrerio.data.Geometry udbGeo = convertGeometry(geometry);
			// 传入的Geometry不能转换成SuperMap可以识别的数据，报错
			if (udbGeo == null) {
				message = resource.getMessage("SpatialAnalystService.buffer.illegalArgumentExceptionMsg.argument.geometry.illegal");
				resultMessage = resource.getMessage("SpatialAnalystService.buffer.operate.exception", message);
				Logger.warning(resultMessage, LogType.FILE, logName);
				throw new IllegalArgumentException(message);
			}

			// 通用缓冲区分析只针对于点线面做缓冲，如果传入的是其它类型元素，不支持，抛出异常
			if (!FeatureType.POINT.equals(geometry.feature) && !FeatureType.LINE.equals(geometry.feature)
					&& !FeatureType.POLYGON.equals(geometry.feature)) {
				message = resource.getMessage("SpatialAnalystService.buffer.illegalArgumentExceptionMsg.unsupportbuffer");
				resultMessage = resource.getMessage("SpatialAnalystService.buffer.operate.exception", message);
				Logger.warning(resultMessage, LogType.FILE, logName);
				throw new IllegalArgumentException(message);
			}

			// 线要素做缓冲时，路径、左缓冲半径要大于0，缓冲类型可以是全缓冲、左缓冲或右缓冲，右缓冲半径大于0
			if (!FeatureType.POINT.equals(geometry.feature) && !FeatureType.POLYGON.equals(geometry.feature)) {
				BufferSideType bufferSideType = null;
				if (buffertype.bufferSideType != null) {
					com.torrerio.data.Enum myEnum = BufferSideType.parse(BufferSideType.class, buffertype.bufferSideType.getName());
					if (myEnum == null) {
						message = resource.getMessage(
								"SpatialAnalystService.buffer.linebuffer.illegalArgumentExceptionMsg.unsupportedbuffertype",
								buffertype.bufferSideType.getName());
						resultMessage = resource.getMessage("SpatialAnalystService.buffer.operate.exception", message);
						Logger.warning(resultMessage, LogType.FILE, logName);
						throw new IllegalArgumentException(message);
					}
					bufferSideType = (BufferSideType) myEnum;
					if (buffertype.leftDistance <= 0
							&& (BufferSideType.FULL.equals(bufferSideType) || BufferSideType.LEFT.equals(bufferSideType))) {
						message = resource
								.getMessage("SpatialAnalystService.buffer.linebuffer.illegalArgumentExceptionMsg.leftDistance.lesszero");
						resultMessage = resource.getMessage("SpatialAnalystService.buffer.operate.exception", message);
						Logger.warning(resultMessage, LogType.FILE, logName);
						throw new IllegalArgumentException(message);
					}
					if (buffertype.rightDistance <= 0 && BufferSideType.RIGHT.equals(bufferSideType)) {
						message = resource
								.getMessage("SpatialAnalystService.buffer.linebuffer.illegalArgumentExceptionMsg.rightDistance.lesszero");
						resultMessage += resource.getMessage("SpatialAnalystService.buffer.operate.exception", message);
						Logger.warning(resultMessage, LogType.FILE, logName);
						throw new IllegalArgumentException(message);
					}
				} else {
					bufferSideType = BufferSideType.FULL;
				}
				try {
					// Engine failures are wrapped: Tool.getExceptionMsg turns the original
					// exception into text, which is logged and rethrown as a plain Exception
					// carrying only that text.
					GeoRegion resultRegion = BufferAnalystGeometry.createBuffer(udbGeo,
							BufferSideType.RIGHT.equals(bufferSideType) ? buffertype.rightDistance : buffertype.leftDistance,
							buffertype.semicircleLineSegment, bufferSideType);
					resultGeometry = convertGeometry(resultRegion);
					resultRegion.dispose();
				} catch (Exception e) {
					message = Tool.getExceptionMsg("", e);
					resultMessage = resource.getMessage("SpatialAnalystService.buffer.operate.exception", message);
					Logger.warning(resultMessage, LogType.FILE, logName);
					throw new Exception(message);
				}
			} else {
				// 点要素做点缓冲，点的左缓冲半径都要大于0
				if (FeatureType.POINT.equals(geometry.feature) && buffertype.leftDistance <= 0) {
					message = resource
							.getMessage("SpatialAnalystService.buffer.pointbuffer.illegalArgumentExceptionMsg.leftDistance.lesszero");
					resultMessage = resource.getMessage("SpatialAnalystService.buffer.operate.exception", message);
					Logger.warning(resultMessage, LogType.FILE, logName);
					throw new IllegalArgumentException(message);
				}

				// 对面要素做缓冲时，若缓冲半径等于0则报错
				if (FeatureType.POLYGON.equals(geometry.feature) && buffertype.leftDistance == 0) {
					message = resource
							.getMessage("SpatialAnalystService.buffer.polygonbuffer.illegalArgumentExceptionMsg.leftDistance.equalzero");
					resultMessage = resource.getMessage("SpatialAnalystService.buffer.operate.exception", message);
					Logger.warning(resultMessage, LogType.FILE, logName);
					throw new IllegalArgumentException(message);
				}
				try {
					GeoRegion resultRegion = null;
					// Points and polygons are buffered using only leftDistance and the segment
					// count; the side type plays no part.
					if (FeatureType.POINT.equals(geometry.feature)) {
						resultRegion = BufferAnalystGeometry.createBuffer(udbGeo, buffertype.leftDistance, buffertype.semicircleLineSegment);
					} else {
						resultRegion = BufferAnalystGeometry.createBuffer(udbGeo, buffertype.leftDistance, buffertype.semicircleLineSegment);
					}
					// convertGeometry maps a null region to null, so a null engine result becomes
					// a null return instead of an exception.
					resultGeometry = convertGeometry(resultRegion);
					if (resultRegion != null) {
						resultRegion.dispose();
					}
				} catch (Exception e) {
					message = Tool.getExceptionMsg("", e);
					resultMessage = resource.getMessage("SpatialAnalystService.buffer.operate.exception", message);
					Logger.warning(resultMessage, LogType.FILE, logName);
					throw new Exception(message);
				}
			}
			udbGeo.dispose();
			Logger.debug(resource.getMessage("SpatialAnalystService.buffer.exit"), LogType.FILE, logName);
		} finally {
			lock.unlock();
		}
		return resultGeometry;
	}

	/**
	 * 得到两个几何目标的最短距离<br>
	 * 
	 * @param geometry
	 *            Geometry 需要计算距离的空间地理对象<br>
	 * @param otherGeometry
	 *            Geometry geometry的比对对象<br>
	 * @return 返回距离值
	 * @throws Exception
	 *             抛出异常表示在处理过程中出现了异常，不能正确执行
	 */
	public double distance(Geometry geometry, Geometry otherGeometry) throws Exception {
		// result starts at 0 but is returned only after a successful Geometrist call, because
		// every failure path throws.
		double result = 0;
		String message = "";
		String resultMessage = "";
		// The stopped check runs before the lock is taken, so a stopped service fails at once
		// without waiting for calls that hold the lock.
		if (ServiceStatus.STOPPED.equals(serviceStatus)) {
			message = resource.getMessage("SpatialAnalystService.distance.SpatialAnalystService.stop");
			resultMessage = resource.getMessage("SpatialAnalystService.distance.exception", message);
			Logger.warning(resultMessage, LogType.FILE, logName);
			throw new Exception(message);
		}

		lock.lock();
		try {
			Logger.debug("enter distance.", LogType.FILE, logName);
			if (geometry == null) {
				message = resource.getMessage("SpatialAnalystService.distance.argument.one.null");
				resultMessage = resource.getMessage("SpatialAnalystService.distance.exception", message);
				Logger.warning(resultMessage, LogType.FILE, logName);
				throw new IllegalArgumentException(message);
			}
			if (otherGeometry == null) {
				message = resource.getMessage("SpatialAnalystService.distance.argument.theOther.null");
				resultMessage = resource.getMessage("SpatialAnalystService.distance.exception", message);
				Logger.warning(resultMessage, LogType.FILE, logName);
				throw new IllegalArgumentException(message);
			}

			// Both inputs are converted before either null check. When both are unusable, the
			// error reported is the one for the first geometry.
			com.torrerio.data.Geometry firstUDBGeo = convertGeometry(geometry);
			com.torrerio.data.Geometry otherUDBGeo = convertGeometry(otherGeometry);

			if (null == firstUDBGeo) {
				message = resource.getMessage("SpatialAnalystService.distance.argument.one.illegal");
				resultMessage = resource.getMessage("SpatialAnalystService.distance.exception", message);
				Logger.warning(resultMessage, LogType.FILE, logName);
				throw new IllegalArgumentException(message);
			}
			if (null == otherUDBGeo) {
				message = resource.getMessage("SpatialAnalystService.distance.argument.theOther.illegal");
				resultMessage = resource.getMessage("SpatialAnalystService.distance.exception", message);
				Logger.warning(resultMessage, LogType.FILE, logName);
				throw new IllegalArgumentException(message);
			}

			try {
				// Geometrist.distance computes the value from the two engine geometries. Any
				// engine exception is rethrown as a plain Exception carrying its text.
				result = Geometrist.distance(firstUDBGeo, otherUDBGeo);
			} catch (Exception e) {
				message = Tool.getExceptionMsg("", e);
				resultMessage = resource.getMessage("SpatialAnalystService.distance.exception", message);
				Logger.warning(resultMessage, LogType.FILE, logName);
				throw new Exception(message);
			}
			otherUDBGeo.dispose();
			firstUDBGeo.dispose();
			Logger.debug(resource.getMessage("SpatialAnalystService.distance.SpatialAnalystService.exit"), LogType.FILE, logName);
		} finally {
			lock.unlock();
		}
		return result;

	}

	/**
	 * 对数据源中的数据集进行叠加分析<br>
	 * 参数校验<br>
	 * 查找源数据源中的源数据集<br>
	 * 查找操作数据集，若操作数据源不存在则在源数据源中通过空间对象构建临时的操作数据集<br>
	 * 查找目的数据源并判断是否可读<br>
	 * 若存在同名数据集则根据参数决定删除数据集或者返回错误<br>
	 * 获取对象转化为点（线、面）数据集<br>
	 * 根据参数组装分析入参<br>
	 * 根据要素类型调用对应的分析算法<br>
	 * 
	 * @param param
	 *            OverlayParam OverlayParam对象保存着所需的分析参数信息，具体参数参见:{@link OverlayParam}<br>
	 * @return 返回表示空间分析结果的OverlayResult对象，具体参见：{@link OverlayResult}<br>
	 * @throws Exception
	 *             抛出异常表示在处理过程中出现了异常，不能正确执行
	 */
	public OverlayResult overlayAnalyst(OverlayParam param) throws Exception {

		String message = "";

		// Starts as a failure with an empty message. Every validation or lookup failure below
		// fills in the message and returns this object, so callers must inspect the result rather
		// than expect an exception. Only a stopped service and the unimplemented operateRegion
		// case throw.
		OverlayResult overlayResult = new OverlayResult(false, "");

		lock.lock();
		try {

			// 系统进入停止服务状态
			if (ServiceStatus.STOPPED.equals(serviceStatus)) {
				message = resource.getMessage("SpatialAnalystService.overlayAnalyst.SpatialAnalystService.stop");
				overlayResult.message = resource.getMessage("SpatialAnalystService.overlayAnalyst.exception.stop", message);
				Logger.warning(overlayResult.message, LogType.FILE, logName);
				throw new Exception(message);
			}
			Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.enter"), LogType.FILE, logName);

			String exceptionMsg = resource.getMessage("SpatialAnalystService.overlayAnalyst.exception");
			// -------------------------检查参数------------------------------------
			boolean illegalsign = false; // 参数是否合法标识
			// 检查overlyParam是否为空
			if (param == null) {
				// A null param gets a failed result back, not an exception.
				overlayResult.message = resource.getMessage("SpatialAnalystService.overlayAnalyst.argument.overlayParam.null",
						exceptionMsg);
				Logger.warning(overlayResult.message, LogType.FILE, logName);
				return overlayResult;
			}

			// 源数据源名称
			String sourceDataSourceName = param.sourceDataSourceName;
			Datasource sourceDatasource = null;

			// 源数据集名称
			String sourceDatasetName = param.sourceDatasetName;
			Dataset sourceDataset = null;

			// 操作数据源名称
			String operateDataSourceName = param.operateDataSourceName;

			// 操作数据集名称
			String operateDatasetName = param.operateDatasetName;

			Dataset operateDataset = null;
			// 结果数据源名称
			String resultDataSourceName = param.resultDataSourceName;

			// 结果数据集名称
			String resultDatasetName = param.resultDatasetName;

			DatasetVector resultDataset = null;

			// 源数据集保留字段名称
			String sourceDatasetFields[] = param.sourceDatasetFields;

			// 操作数据集保留字段名称
			String operateDatasetFields[] = param.operateDatasetFields;

			// 分析算子类型
			OverlayAnalystType operationType = param.operation;

			// The nested checks stop at the first problem and leave illegalsign false. The order
			// is: source datasource name, source dataset name, operate datasource name or
			// operateRegion, operate dataset name, source and operate not the same dataset, result
			// datasource name, and finally operation.
			if (sourceDataSourceName == null || sourceDataSourceName.length() <= 0) {
				overlayResult.message = resource.getMessage(
						"SpatialAnalystService.overlayAnalyst.argument.overlayParambysourceDataSourceName.illegal", exceptionMsg);
				Logger.warning(overlayResult.message, LogType.FILE, logName);
			} else {
				if (sourceDatasetName == null || sourceDatasetName.length() <= 0) {
					overlayResult.message = resource.getMessage(
							"SpatialAnalystService.overlayAnalyst.argument.overlayParambysourceDatasetName.illegal", exceptionMsg);
					Logger.warning(overlayResult.message, LogType.FILE, logName);
				} else {
					// 操作数据源可为空，此时需提供operateRegion
					if (operateDataSourceName == null || operateDataSourceName.length() <= 0) {
						// 操作数据源与操作区域不能全部为null
						if (param == null || param.operateRegion == null) {
							overlayResult.message = resource.getMessage(
									"SpatialAnalystService.overlayAnalyst.argument.overlayParambyoperateDataSourceName.illegal",
									exceptionMsg);
							Logger.warning(overlayResult.message, LogType.FILE, logName);
						} else {
							// With no operate datasource name but an operateRegion, the flag is
							// set here without checking the operate dataset name, result
							// datasource name or operation. The region is later written into a
							// temporary dataset in the source datasource.
							illegalsign = true;
						}
					} else {
						// 检查操作数据集名称
						if (operateDatasetName == null || operateDatasetName.length() <= 0) {
							// An empty but non-null operate dataset name is always an argument
							// error. Only a null name together with an operateRegion reaches the
							// unimplemented path, which throws instead of returning a failed
							// result.
							if (operateDatasetName == null && param.operateRegion != null) {// 参数operateDatasetName为null,但operateRegion不为null
								// 暂不支持operateRegion
								throw new UnsupportedOperationException("not implement yet");
							} else {
								overlayResult.message = resource.getMessage(
										"SpatialAnalystService.overlayAnalyst.argument.overlayParambyoperateDatasetName.illegal",
										exceptionMsg);
								Logger.warning(overlayResult.message, LogType.FILE, logName);
							}
						} else {
							// Using one dataset as both source and operator is rejected. Both
							// names are compared with case-sensitive String.equals.
							if (sourceDataSourceName.equals(operateDataSourceName) && sourceDatasetName.equals(operateDatasetName)) {
								overlayResult.message = resource.getMessage(
										"SpatialAnalystService.overlayAnalyst.sourceDatasetandoperateDataset.exception", exceptionMsg);
								Logger.warning(overlayResult.message, LogType.FILE, logName);
							} else {
								if (resultDataSourceName == null || resultDataSourceName.length() <= 0) {
									overlayResult.message = resource.getMessage(
											"SpatialAnalystService.overlayAnalyst.argument.overlayParambyresultDataSourceName.illegal",
											exceptionMsg);

									Logger.warning(overlayResult.message, LogType.FILE, logName);
								} else {
									if (operationType != null) {
										Logger.debug(
												resource.getMessage("SpatialAnalystService.overlayAnalyst.argument.OverlayAnalystType.notNull"),
												LogType.FILE, logName);
										illegalsign = true;
									} else {
										overlayResult.message = resource.getMessage(
												"SpatialAnalystService.overlayAnalyst.argument.overlayParambyoperation.null", exceptionMsg);

										Logger.warning(overlayResult.message, LogType.FILE, logName);
									}
								}
							}
						}
					}

				}
			}
			// On any argument failure, the raw names from param are logged so the rejected input
			// can be seen in the log, and the failed result is returned.
			if (illegalsign == false) {
				Logger.warning(resource.getMessage("SpatialAnalystService.overlayAnalyst.argument.notAlllegal"), LogType.FILE, logName);
				if (null == param) {
					Logger.warning(resource.getMessage("SpatialAnalystService.overlayAnalyst.argument.null"), LogType.FILE, logName);
				} else {
					Logger.warning("operateDatasetName" + param.operateDatasetName, LogType.FILE, logName);
					Logger.warning("operateDataSourceName" + param.operateDataSourceName, LogType.FILE, logName);
					Logger.warning("resultDatasetName" + param.resultDatasetName, LogType.FILE, logName);
					Logger.warning("resultDataSourceName" + param.resultDataSourceName, LogType.FILE, logName);
					Logger.warning("sourceDatasetName" + param.sourceDatasetName, LogType.FILE, logName);
					Logger.warning("sourceDataSourceName" + param.sourceDataSourceName, LogType.FILE, logName);
				}
				return overlayResult;
			}
			Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.argument.allLegal"), LogType.FILE, logName);
			// -------------------------检查参数------------------------------------
			// 从工作空间中找到符合条件的数据源
			Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.getDatasources.begin"), LogType.FILE, logName);
			Datasources dataSources = superWorkspace.getDatasources(); // 工作空间中的所有数据源
			Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.getDatasources.end"), LogType.FILE, logName);
			if (dataSources == null) {
				overlayResult.message = resource.getMessage("SpatialAnalystService.overlayAnalyst.dataSources.null", exceptionMsg);
				Logger.warning(overlayResult.message, LogType.FILE, logName);
				return overlayResult;
			}
			// readySourceDataset becomes true only when the datasource exists, has a datasets
			// collection, contains the named dataset, and that dataset's type suits the operation
			// according to isDatasetTypeMatchedOverlayType. For example, a POINT dataset with
			// UNION fails.
			boolean readySourceDataset = false;
			if (dataSources.contains(sourceDataSourceName)) {
				Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.datasource.contain", sourceDataSourceName),
						LogType.FILE, logName);
				// 查找源数据源
				Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.getDatasource.begin", sourceDataSourceName),
						LogType.FILE, logName);
				sourceDatasource = dataSources.get(sourceDataSourceName);
				Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.getDatasource.end", sourceDataSourceName),
						LogType.FILE, logName);

				// 查找源数据集
				Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.getDataset.begin", sourceDataSourceName),
						LogType.FILE, logName);
				Datasets dataSets = sourceDatasource.getDatasets();
				Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.getDataset.end", sourceDataSourceName),
						LogType.FILE, logName);
				if (dataSets != null) {
					if (dataSets.contains(sourceDatasetName)) {
						Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.operateContain.sourceDataset"),
								LogType.FILE, logName);
						Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.getDatasource.begin", sourceDatasetName),
								LogType.FILE, logName);
						sourceDataset = dataSets.get(sourceDatasetName);
						Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.getDatasource.end", sourceDatasetName),
								LogType.FILE, logName);
						// 判断源数据集类型是否正确
						if (isDatasetTypeMatchedOverlayType(sourceDataset, operationType)) {
							readySourceDataset = true;
						} else {
							overlayResult.message = resource.getMessage(
									"SpatialAnalystService.overlayAnalyst.sourceDataset.unsupportedtype", new Object[] { exceptionMsg,
											operationType.getName(), sourceDataset.getType() });

							Logger.warning(overlayResult.message, LogType.FILE, logName);
						}
					} else {
						overlayResult.message = resource.getMessage("SpatialAnalystService.overlayAnalyst.sourcedataset.notexistindataSource",
								new Object[] { exceptionMsg, sourceDatasetName, sourceDataSourceName });

						Logger.warning(overlayResult.message, LogType.FILE, logName);
					}
				} else {
					overlayResult.message = resource.getMessage("SpatialAnalystService.overlayAnalyst.sourcedatasets.notexist",
							new Object[] { exceptionMsg, sourceDataSourceName });

					Logger.warning(exceptionMsg + overlayResult.message, LogType.FILE, logName);
				}
			} else {
				overlayResult.message = resource.getMessage("SpatialAnalystService.overlayAnalyst.sourcedataSource.notexist", new Object[] {
						exceptionMsg, sourceDataSourceName });

				Logger.warning(overlayResult.message, LogType.FILE, logName);
			}
			if (readySourceDataset) {
				Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.getoperatorDataset.success"), LogType.FILE, logName);
			} else {
				Logger.warning(resource.getMessage("SpatialAnalystService.overlayAnalyst.getoperatorDataset.fail"), LogType.FILE, logName);
				if (null == sourceDataset) {
					Logger.warning(resource.getMessage("SpatialAnalystService.overlayAnalyst.dataSource.null"), LogType.FILE, logName);
				} else {
					Logger.warning("Name:" + sourceDataset.getName(), LogType.FILE, logName);
					Logger.warning("tableName:" + sourceDataset.getTableName(), LogType.FILE, logName);
					Logger.warning("Description:" + sourceDataset.getDescription(), LogType.FILE, logName);
				}
				return overlayResult;
			}
			// -----------------------------检查操作数据集存在性------------------------
			// 操作数据源不存在时，由operateRegion在源数据源中创建临时数据集
			boolean readyoperateDataset = false;
			// A named operate datasource must exist and hold a dataset with that name. When the
			// name is not in the workspace, including when it was left empty, the operateRegion
			// fallback below is tried instead.
			if (dataSources.contains(operateDataSourceName)) {
				Datasource operateDatasource = dataSources.get(operateDataSourceName);
				Datasets dataSets = operateDatasource.getDatasets();

				if (dataSets != null) {
					if (dataSets.contains(operateDatasetName)) {
						Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.getopertorDataset.begin", operateDatasetName),
								LogType.FILE, logName);
						operateDataset = dataSets.get(operateDatasetName);
						Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.getopertorDataset.end", operateDatasetName),
								LogType.FILE, logName);
						// 判断操作对象数据集类型是否正确,只能是区数据集
						DatasetType type = operateDataset.getType();
						// Only REGION datasets are accepted as operators, whatever the operation
						// type, so a LINE operate dataset fails here even for CLIP.
						if (type != null) {
							if (type.equals(DatasetType.REGION)) {
								Logger.warning(resource.getMessage("SpatialAnalystService.overlayAnalyst.getopertorDataset.isRegion"),
										LogType.FILE, logName);
								readyoperateDataset = true;
							} else {
								overlayResult.message = resource.getMessage(
										"SpatialAnalystService.overlayAnalyst.operateDataset.errortype", new Object[] { exceptionMsg,
												operateDatasetName });

								Logger.warning(overlayResult.message, LogType.FILE, logName);
							}
						} else {
							overlayResult.message = resource.getMessage(
									"SpatialAnalystService.overlayAnalyst.operatedatasetbytype.null", new Object[] { exceptionMsg,
											operateDatasetName });

							Logger.warning(overlayResult.message, LogType.FILE, logName);
						}

					} else {
						overlayResult.message = resource.getMessage(
								"SpatialAnalystService.overlayAnalyst.operatedataset.notexistindataSource", new Object[] { exceptionMsg,
										operateDatasetName, operateDataSourceName });

						Logger.warning(overlayResult.message, LogType.FILE, logName);
					}
				} else {
					overlayResult.message = resource.getMessage("SpatialAnalystService.overlayAnalyst.operatedatasets.notexist",
							new Object[] { exceptionMsg, operateDataSourceName });

					Logger.warning(overlayResult.message, LogType.FILE, logName);
				}
			} else {
				// 操作数据源不存在时，若提交的operateRegion不为空，则在源数据源中重建临时数据集并写入该区域
				if (param != null && param.operateRegion != null) {
					Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.argument.legal"), LogType.FILE, logName);
					// 以源数据源作为临时数据源
					Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.getTempDatasource.begin", sourceDataSourceName),
							LogType.FILE, logName);
					// The temporary operator dataset goes into the source datasource itself, so
					// that datasource must be writable. When it is read-only, nothing is created
					// and readyoperateDataset ends false.
					Datasource tempDatasource = dataSources.get(sourceDataSourceName);
					Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.getTempDatasource.end", sourceDataSourceName),
							LogType.FILE, logName);
					boolean readyTempDataset = false;
					String tempDatasetName = "";
					if (!tempDatasource.isReadOnly()) {
						// 在临时数据源中创建临时数据集
						tempDatasetName = "tmpSpatialOperate";
						Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.getTempDataset.begin", sourceDataSourceName),
								LogType.FILE, logName);
						Datasets tempDatasets = tempDatasource.getDatasets();
						Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.getTempDataset.end"), LogType.FILE, logName);
						if (tempDatasets != null) {
							Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.tempargument.notNull"), LogType.FILE,
									logName);
							// 已存在则先删除，再重新创建
							boolean delsign = true;
							// The fixed name tmpSpatialOperate is used on every call, so an
							// existing dataset with that name, such as the region left by an
							// earlier overlay, is deleted before it is recreated.
							if (tempDatasets.contains(tempDatasetName)) {
								Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.tempDataset.containDataset",
										tempDatasetName), LogType.FILE, logName);
								Logger.debug(
										resource.getMessage("SpatialAnalystService.overlayAnalyst.tempDataset.deleteDataset.begin",
												tempDatasetName), LogType.FILE, logName);
								tempDatasets.delete(tempDatasetName);
								Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.tempDataset.deleteDataset.end",
										tempDatasetName), LogType.FILE, logName);
							}
							DatasetVectorInfo tempDatasetVectorInfo = new DatasetVectorInfo();
							tempDatasetVectorInfo.setName(tempDatasetName);
							tempDatasetVectorInfo.setType(DatasetType.REGION);
							Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.tempDataset.createVectorset.begin"),
									LogType.FILE, logName);
							DatasetVector tempDatasetVector = tempDatasets.create(tempDatasetVectorInfo);
							Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.tempDataset.createVectorset.end"),
									LogType.FILE, logName);
							if (tempDatasetVector != null) {
								Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.tempDataset.query.begin"),
										LogType.FILE, logName);
								// Querying a freshly created dataset gives an empty dynamic
								// recordset, which is used only to add the single operate region.
								Recordset tempRecordset = tempDatasetVector.query("smid > 0", CursorType.DYNAMIC);
								Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.tempDataset.query.end"), LogType.FILE,
										logName);
								Logger.debug(
										resource.getMessage("SpatialAnalystService.overlayAnalyst.tempDataset.addrecord.begin"),
										LogType.FILE, logName);
								// delsign combines results with the non-short-circuit &, so update
								// still runs after a failed addNew. Both calls must return true
								// for the temporary dataset to be used.
								delsign = delsign & tempRecordset.addNew(convertGeometry(param.operateRegion));
								delsign = delsign & tempRecordset.update();
								Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.tempDataset.addrecord.end"),
										LogType.FILE, logName);
								if (delsign) {
									Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.tempDataset.addrecord.success"),
											LogType.FILE, logName);
									tempDatasetName = tempDatasetName;
									sourceDataSourceName = sourceDataSourceName;
									// The temporary dataset becomes the operator. Nothing later in
									// this method deletes it, so it stays in the source datasource
									// until the next call of this kind replaces it.
									operateDataset = tempDatasetVector;
									readyTempDataset = true;
								} else {
									overlayResult.message = exceptionMsg + "add geometry to dataset(" + tempDatasetName + ") failed.";
									Logger.warning(overlayResult.message, LogType.FILE, logName);
								}
							} else {
								overlayResult.message = exceptionMsg + "creating dataset(" + tempDatasetName
										+ ") by datasets of dataSource(" + sourceDataSourceName + ") failed.";
								Logger.warning(overlayResult.message, LogType.FILE, logName);
							}
						}
					}
					readyoperateDataset = readyTempDataset;
				} else {
					overlayResult.message = resource.getMessage("SpatialAnalystService.overlayAnalyst.operateDataSource.notexist",
							new Object[] { exceptionMsg, operateDataSourceName });
					Logger.warning(overlayResult.message, LogType.FILE, logName);
				}
			}
			if (!readyoperateDataset) {
				Logger.warning(resource.getMessage("SpatialAnalystService.overlayAnalyst.getoperatorDataset.fail"), LogType.FILE, logName);
				if (null == overlayResult) {
					Logger.warning(resource.getMessage("SpatialAnalystService.overlayAnalyst.result.null"), LogType.FILE, logName);
				} else {
					Logger.warning("message" + overlayResult.message, LogType.FILE, logName);
					Logger.warning("resultDatasetName" + overlayResult.resultDatasetName, LogType.FILE, logName);
				}
				return overlayResult;
			} else {
				Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.getoperatorDataset.success"), LogType.FILE, logName);
			}
			// -------------------------检查结果数据集存在性------------------------
			boolean readyResultDatasetVector = false;
			// The result datasource must exist and be writable. The result dataset is always
			// created fresh with the source dataset's type. An existing dataset with that name is
			// deleted only when deleteResultIfExists is true, and otherwise the call fails. A new
			// name must also pass isAvailableDatasetName.
			if (dataSources.contains(resultDataSourceName)) {
				Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.datasource.containResultDataset",
						resultDataSourceName), LogType.FILE, logName);
				Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.getResultset.begin"), LogType.FILE, logName);
				Datasource resultDatasource = dataSources.get(resultDataSourceName);
				Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.getResultset.end"), LogType.FILE, logName);
				if (resultDatasource.isReadOnly()) {
					overlayResult.message = resource.getMessage("SpatialAnalystService.overlayAnalyst.resultDataSource.isReadOnly",
							new Object[] { exceptionMsg, resultDataSourceName });

					Logger.warning(overlayResult.message, LogType.FILE, logName);
				} else {
					Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.resultDataSource.notReadOnly"), LogType.FILE,
							logName);
					Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.getDatasetFromResultSource.begin"),
							LogType.FILE, logName);
					Datasets resultDatasets = resultDatasource.getDatasets();
					Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.getDatasetFromResultSource.end"), LogType.FILE,
							logName);
					if (resultDatasets != null) {
						if (resultDatasets.contains(resultDatasetName)) {
							if (param.deleteResultIfExists) {
								Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.deleteDataset.begin",
										resultDatasetName), LogType.FILE, logName);
								resultDatasets.delete(resultDatasetName);
								Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.deleteDataset.end", resultDatasetName),
										LogType.FILE, logName);
								DatasetVectorInfo vectorInfo = new DatasetVectorInfo();
								vectorInfo.setName(resultDatasetName);
								// Copying the source type means, for example, that clipping a LINE
								// dataset writes into a new LINE result dataset.
								vectorInfo.setType(sourceDataset.getType());
								Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.getVectordataset.begin"),
										LogType.FILE, logName);
								DatasetVector resultDatasetVector = resultDatasets.create(vectorInfo);
								Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.getVectordataset.end"), LogType.FILE,
										logName);
								if (resultDatasetVector != null) {
									resultDataset = resultDatasetVector;
									readyResultDatasetVector = true;
								} else {
									overlayResult.message = resource.getMessage(
											"SpatialAnalystService.overlayAnalyst.resultDataset.creatingfailed", new Object[] {
													exceptionMsg, resultDatasetName, resultDataSourceName });

									Logger.warning(overlayResult.message, LogType.FILE, logName);
								}
							} else {
								overlayResult.message = resource.getMessage(
										"SpatialAnalystService.overlayAnalyst.resultDataset.argument.overlayParambydeleteResultIfExists.false",
										new Object[] { exceptionMsg, resultDatasetName, resultDataSourceName });
								Logger.warning(overlayResult.message, LogType.FILE, logName);
							}

						} else {
							// 结果数据集名称可用时
							if (resultDatasets.isAvailableDatasetName(resultDatasetName)) {
								// 创建新的结果数据集
								DatasetVectorInfo vectorInfo = new DatasetVectorInfo();
								vectorInfo.setName(resultDatasetName);
								vectorInfo.setType(sourceDataset.getType());
								Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.createNewDataset.begin"),
										LogType.FILE, logName);
								DatasetVector resultDatasetVector = resultDatasets.create(vectorInfo);
								Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.createNewDataset.end"), LogType.FILE,
										logName);
								if (resultDatasetVector != null) {
									resultDataset = resultDatasetVector;
									readyResultDatasetVector = true;
								} else {
									overlayResult.message = resource.getMessage(
											"SpatialAnalystService.overlayAnalyst.resultDataset.creatingfailed", new Object[] {
													exceptionMsg, resultDatasetName, resultDataSourceName });
									Logger.warning(overlayResult.message, LogType.FILE, logName);
								}
							} else {
								overlayResult.message = resource.getMessage(
										"SpatialAnalystService.overlayAnalyst.resultDataset.resultDatasetName.illegal", new Object[] {
												exceptionMsg, resultDataSourceName });
								Logger.warning(overlayResult.message, LogType.FILE, logName);
							}
						}
					} else {
						overlayResult.message = resource.getMessage("SpatialAnalystService.overlayAnalyst.resultDataset.null",
								new Object[] { exceptionMsg, resultDataSourceName });

						Logger.warning(overlayResult.message, LogType.FILE, logName);
					}
				}
			} else {
				overlayResult.message = resource.getMessage("SpatialAnalystService.overlayAnalyst.resultDataSource.notexist",
						new Object[] { exceptionMsg, resultDataSourceName });

				Logger.warning(overlayResult.message, LogType.FILE, logName);
			}
			if (readyResultDatasetVector == false) {
				Logger.warning(resource.getMessage("SpatialAnalystService.overlayAnalyst.createResultDataset.fail"), LogType.FILE, logName);
				if (null == overlayResult) {
					Logger.warning(resource.getMessage("SpatialAnalystService.overlayAnalyst.overlayResult.null"), LogType.FILE, logName);
				} else {
					Logger.warning("message" + overlayResult.message, LogType.FILE, logName);
					Logger.warning("resultDatasetName" + overlayResult.resultDatasetName, LogType.FILE, logName);
				}
				return overlayResult;
			}

			try {
				Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.changetoVector.begin"), LogType.FILE, logName);
				// Both casts match the types accepted above: the source was checked to be POINT,
				// LINE or REGION, and the operator to be REGION.
				DatasetVector sourceDatasetVector = (DatasetVector) sourceDataset;
				DatasetVector operationDatasetVector = (DatasetVector) operateDataset;
				Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.changetoVector.end"), LogType.FILE, logName);
				// 操作参数
				OverlayAnalystParameter analystParameter = new OverlayAnalystParameter();

				// 设置源数据集保留字段
				if (sourceDatasetFields != null && sourceDatasetFields.length > 0) {
					Logger.debug(
							resource.getMessage("SpatialAnalystService.overlayAnalyst.setFirstdataset.needSaveField.begin"), LogType.FILE,
							logName);
					analystParameter.setSourceRetainedFields(sourceDatasetFields);
					Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.setFirstdataset.needSaveField.end"), LogType.FILE,
							logName);
				}

				// Retained fields are set only for non-empty arrays, on both the source and the
				// operator side. A null or empty array leaves that side of the parameter at its
				// default.
				if (operateDatasetFields != null && operateDatasetFields.length > 0) {
					Logger.debug(
							resource.getMessage("SpatialAnalystService.overlayAnalyst.setSeconddataset.needSaveField.begin"),
							LogType.FILE, logName);
					analystParameter.setOperationRetainedFields(operateDatasetFields);
					Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.setSeconddataset.needSaveField.end"),
							LogType.FILE, logName);
				}

				// 返回分析结果
				boolean analystResult = false;
				// 分析算法
				if (operationType.equals(OverlayAnalystType.CLIP)) {
					// Each OverlayAnalystType is mapped to the engine call of the same meaning.
					// isDatasetTypeMatchedOverlayType returns false for any value outside these
					// six, so such a value has already been rejected before the clip fallback at
					// the end.
					Logger.info(resource.getMessage("SpatialAnalystService.overlayAnalyst.clip.begin"), LogType.FILE, logName);
					analystResult = OverlayAnalyst.clip(sourceDatasetVector, operationDatasetVector, resultDataset, analystParameter);
					Logger.info(resource.getMessage("SpatialAnalystService.overlayAnalyst.clip.end"), LogType.FILE, logName);
				} else if (operationType.equals(OverlayAnalystType.ERASE)) {
					Logger.info(resource.getMessage("SpatialAnalystService.overlayAnalyst.erase.begin"), LogType.FILE, logName);
					analystResult = OverlayAnalyst.erase(sourceDatasetVector, operationDatasetVector, resultDataset, analystParameter);
					Logger.info(resource.getMessage("SpatialAnalystService.overlayAnalyst.erase.end"), LogType.FILE, logName);

				} else if (operationType.equals(OverlayAnalystType.IDENTITY)) {
					Logger.info(resource.getMessage("SpatialAnalystService.overlayAnalyst.inentity.begin"), LogType.FILE, logName);
					analystResult = OverlayAnalyst.identity(sourceDatasetVector, operationDatasetVector, resultDataset, analystParameter);
					Logger.info(resource.getMessage("SpatialAnalystService.overlayAnalyst.inentity.end"), LogType.FILE, logName);

				} else if (operationType.equals(OverlayAnalystType.INTERSECT)) {
					Logger.info(resource.getMessage("SpatialAnalystService.overlayAnalyst.intersect.begin"), LogType.FILE, logName);
					analystResult = OverlayAnalyst.intersect(sourceDatasetVector, operationDatasetVector, resultDataset, analystParameter);
					Logger.info(resource.getMessage("SpatialAnalystService.overlayAnalyst.intersect.end"), LogType.FILE, logName);

				} else if (operationType.equals(OverlayAnalystType.XOR)) {
					Logger.info(resource.getMessage("SpatialAnalystService.overlayAnalyst.xor.begin"), LogType.FILE, logName);
					analystResult = OverlayAnalyst.xOR(sourceDatasetVector, operationDatasetVector, resultDataset, analystParameter);
					Logger.info(resource.getMessage("SpatialAnalystService.overlayAnalyst.xor.end"), LogType.FILE, logName);

				} else if (operationType.equals(OverlayAnalystType.UNION)) {
					Logger.info(resource.getMessage("SpatialAnalystService.overlayAnalyst.union.begin"), LogType.FILE, logName);
					analystResult = OverlayAnalyst.union(sourceDatasetVector, operationDatasetVector, resultDataset, analystParameter);
					Logger.info(resource.getMessage("SpatialAnalystService.overlayAnalyst.union.end"), LogType.FILE, logName);

				} else {// 不识别的算子类型，默认为裁剪
					Logger.info(resource.getMessage("SpatialAnalystService.overlayAnalyst.default.clip.begin"), LogType.FILE, logName);
					analystResult = OverlayAnalyst.clip(sourceDatasetVector, operationDatasetVector, resultDataset, analystParameter);
					Logger.info(resource.getMessage("SpatialAnalystService.overlayAnalyst.default.clip.end"), LogType.FILE, logName);
				}

				// A false engine result keeps the failed OverlayResult and sets its message. On
				// success, a new OverlayResult carrying the result dataset name replaces the
				// failed one.
				if (analystResult == false) {
					overlayResult.message = resource.getMessage("SpatialAnalystService.overlayAnalyst.failed", exceptionMsg);

					Logger.warning(overlayResult.message, LogType.FILE, logName);
				} else {
					Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.getoverlyResult.begin", resultDatasetName),
							LogType.FILE, logName);
					overlayResult = new OverlayResult(true, resultDatasetName);
					Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.getoverlyResult.end", resultDatasetName),
							LogType.FILE, logName);
				}
			} catch (Exception e) {

				// Exceptions from the engine calls go into the failed result's message, prefixed
				// by the generic overlay error text, and are not rethrown.
				message = Tool.getExceptionMsg(exceptionMsg, e);
				overlayResult.message = message;
				Logger.warning(message, LogType.FILE, logName);

			}
			Logger.debug(resource.getMessage("SpatialAnalystService.overlayAnalyst.exit"), LogType.FILE, logName);
		} finally {
			lock.unlock();
		}
		return overlayResult;
	}

	/**
	 * 对两个几何目标做空间运算,得到合成几何<br>
	 * 
	 * @param geometry
	 *            Geometry 几何目标对象<br>
	 * @param operatorGeometry
	 *            Geometry 另一个几何目标对象<br>
	 * @param spatialOperate
	 *            SpatialOperationParam 进行空间运算的参数<br>
	 * @return 返回合成几何目标操作
	 * @throws Exception
	 *             抛出异常表示在处理过程中出现了异常，不能正确执行
	 */
	public Geometry spatialOperate(Geometry geometry, Geometry operatorGeometry, SpatialOperationParam spatialOperate) throws Exception {

		Geometry geometryResult = null;
		String resultMessage = "";
		String message = "";

		// 系统进入停止服务状态
		if (ServiceStatus.STOPPED.equals(serviceStatus)) {
			message = resource.getMessage("SpatialAnalystService.spatialOperate.SpatialAnalystService.stop");
			resultMessage = resource.getMessage("SpatialAnalystService.spatialOperate.exception", message);
			Logger.warning(resultMessage, LogType.FILE, logName);
			throw new Exception(message);
		}

		// As in distance, the stopped check comes before the lock. All argument checks then run
		// under the lock, before any engine work.
		lock.lock();
		try {
			Logger.debug(resource.getMessage("SpatialAnalystService.spatialOperate.SpatialAnalystService.enter"), LogType.FILE, logName);
			if (geometry == null) {
				message = resource.getMessage("SpatialAnalystService.spatialOperate.illegalArgumentExceptionMsg.argument.source.null");
				resultMessage = resource.getMessage("SpatialAnalystService.spatialOperate.exception", message);
				Logger.warning(resultMessage, LogType.FILE, logName);
				throw new IllegalArgumentException(message);
			}

			if (operatorGeometry == null) {
				message = resource.getMessage("SpatialAnalystService.spatialOperate.illegalArgumentExceptionMsg.argument.operator.null");
				resultMessage = resource.getMessage("SpatialAnalystService.spatialOperate.exception", message);
				Logger.warning(resultMessage, LogType.FILE, logName);
				throw new IllegalArgumentException(message);
			}

			if (spatialOperate == null) {
				message = resource.getMessage("SpatialAnalystService.spatialOperate.illegalArgumentExceptionMsg.argument.spatialOperationParam.null");
				resultMessage = resource.getMessage("SpatialAnalystService.spatialOperate.exception", message);
				Logger.warning(resultMessage, LogType.FILE, logName);
				throw new IllegalArgumentException(message);
			}
			if (spatialOperate.spatialOperationType == null) {
				message = resource
						.getMessage("SpatialAnalystService.spatialOperate.illegalArgumentExceptionMsg.argument.spatialOperationParambyspatialOperationType.null");
				resultMessage = resource.getMessage("SpatialAnalystService.spatialOperate.exception", message);
				Logger.warning(resultMessage, LogType.FILE, logName);
				throw new IllegalArgumentException(message);
			}

			// Both geometries are converted first. Each null conversion has its own message, so
			// the caller can tell which side was unusable.
			com.torrerio.data.Geometry sourceGeometry = convertGeometry(geometry);
			com.torrerio.data.Geometry operatorUDBGeometry = convertGeometry(operatorGeometry);
			// 任一作用对象不能转换成SuperMap引擎可以识别的对象，报错
			if (sourceGeometry == null) {
				message = resource
						.getMessage("SpatialAnalystService.spatialOperate.illegalArgumentExceptionMsg.argument.spatialOperationParambysource.illegal");
				resultMessage = resource.getMessage("SpatialAnalystService.spatialOperate.exception", message);
				Logger.warning(resultMessage, LogType.FILE, logName);
				throw new IllegalArgumentException(message);
			}
			if (operatorUDBGeometry == null) {
				message = resource
						.getMessage("SpatialAnalystService.spatialOperate.illegalArgumentExceptionMsg.argument.spatialOperationParambyoperator.illegal");
				resultMessage = resource.getMessage("SpatialAnalystService.spatialOperate.exception", message);
				Logger.warning(resultMessage, LogType.FILE, logName);
				throw new IllegalArgumentException(message);
			}

			// 判断要素类型是否符合空间操作要求
			// CLIP:源要素是线或面，裁剪要素为面，XOR、INTERSECT、UNION:源要素与裁剪要素必须有相同类型
			SpatialOperationType opType = spatialOperate.spatialOperationType;
			// Type rules are checked against the service-layer feature values, not the converted
			// engine types. For example, a LINE source with a POLYGON operator passes CLIP, while
			// a POINT source with a POLYGON operator fails CLIP but passes ERASE.
			if (!isGeometryTypeMatchingOperationType(geometry, operatorGeometry, opType)) {
				message = resource
						.getMessage(
								"SpatialAnalystService.spatialOperate.illegalArgumentExceptionMsg.argument.spatialOperationParambyspatialOperationType.illegal",
								opType.getName());
				resultMessage = resource.getMessage("SpatialAnalystService.spatialOperate.exception", message);
				Logger.warning(resultMessage, LogType.FILE, logName);
				throw new IllegalArgumentException(message);
			}

			com.torrerio.data.Geometry resultGeometry = null;
			try {
				// 开始进行空间分析
				if (opType.equals(SpatialOperationType.CLIP)) {
					// Each operation type maps to the Geometrist method of the same name, with
					// INTERSECTION going to intersect. A type outside these six leaves
					// resultGeometry null, and the method then returns null.
					resultGeometry = Geometrist.clip(sourceGeometry, operatorUDBGeometry);
				} else if (opType.equals(SpatialOperationType.ERASE)) {
					resultGeometry = Geometrist.erase(sourceGeometry, operatorUDBGeometry);
				} else if (opType.equals(SpatialOperationType.IDENTITY)) {
					resultGeometry = Geometrist.identity(sourceGeometry, operatorUDBGeometry);
				} else if (opType.equals(SpatialOperationType.INTERSECTION)) {
					resultGeometry = Geometrist.intersect(sourceGeometry, operatorUDBGeometry);
				} else if (opType.equals(SpatialOperationType.XOR)) {
					resultGeometry = Geometrist.xOR(sourceGeometry, operatorUDBGeometry);
				} else if (opType.equals(SpatialOperationType.UNION)) {
					resultGeometry = Geometrist.union(sourceGeometry, operatorUDBGeometry);
				}

			} catch (Exception e) {
				message = Tool.getExceptionMsg("", e);
				resultMessage = resource.getMessage("SpatialAnalystService.spatialOperate.exception", message);
				Logger.warning(resultMessage, LogType.FILE, logName);
				throw new Exception(message);
			}
			// The engine result is converted back before it and the two inputs are disposed,
			// because conversion reads the engine object's parts and points.
			geometryResult = convertGeometry(resultGeometry); // 得到操作结果
			if (resultGeometry != null) {
				resultGeometry.dispose();
			}
			operatorUDBGeometry.dispose();
			sourceGeometry.dispose();
			Logger.debug(resource.getMessage("SpatialAnalystService.spatialOperate.SpatialAnalystService.exit"), LogType.FILE, logName);
		} finally {
			lock.unlock();
		}
		return geometryResult;
	}

	/**
	 * 重启服务
	 * 
	 * @return boolean 重启是否成功
	 */
	public boolean restart() {

		boolean result = false;

		// Only a STARTED service drops its workspace reference first; from any other status
		// restart goes straight to re-initializing. The workspace is only dereferenced here, not
		// closed.
		if (serviceStatus.equals(ServiceStatus.STARTED)) {
			serviceStatus = ServiceStatus.STOPPING;
			// 释放相关资源
			if (superWorkspace != null) {
				superWorkspace = null;
			}
		}
		serviceStatus = ServiceStatus.STARTING;
		// Re-initialization reuses the configs saved by the constructor. initialize sets
		// serviceStatus itself, and the assignments at the end set it again from the returned
		// flag, so both agree.
		if (initializeInfo != null) {
			if (initializeInfo instanceof Object[]) {
				try {
					result = this.initialize(this.initializeInfo);
					if (!result) {
						Logger.warning(resource.getMessage("SpatialAnalystService.restart.initializeInfo.false"), LogType.FILE, logName);
					}
				} catch (Exception e) {
					// An exception from initialize is logged and treated as failure, so restart
					// does not throw and ends either STARTED or STOPPED.
					Logger.warning(Tool.getExceptionMsg(resource.getMessage("SpatialAnalystService.restart.exception"), e), LogType.FILE,
							logName);
				}

			} else {
				Logger.warning(resource.getMessage("SpatialAnalystService.restart.argument.initializeInfo.illegal"), LogType.FILE, logName);
			}
		} else {
			Logger.warning(resource.getMessage("SpatialAnalystService.restart.argument.initializeInfo.null"), LogType.FILE, logName);
		}
		if (result) {
			serviceStatus = ServiceStatus.STARTED;
			Logger.debug(resource.getMessage("SpatialAnalystService.restart.success"), LogType.FILE, logName);
		} else {
			serviceStatus = ServiceStatus.STOPPED;
		}
		return result;
	}

	/**
	 * 启动服务
	 * 
	 * @return boolean 启动是否成功
	 */
	public boolean start() {

		// An already started service returns true without touching the workspace. Otherwise start
		// works like restart, without first dropping the workspace reference.
		boolean result = false;
		// 已启动则直接返回
		if (ServiceStatus.STARTED.equals(serviceStatus)) {
			return true;
		}
		serviceStatus = ServiceStatus.STARTING;
		if (initializeInfo != null) {
			if (initializeInfo instanceof Object[]) {
				try {
					result = this.initialize(this.initializeInfo);
					if (!result) {
						Logger.warning(resource.getMessage("SpatialAnalystService.start.initializeInfo.false"), LogType.FILE, logName);
					}
				} catch (Exception e) {
					Logger.warning(Tool.getExceptionMsg(resource.getMessage("SpatialAnalystService.start.exception"), e), LogType.FILE,
							logName);
				}
			} else {
				Logger.warning(resource.getMessage("SpatialAnalystService.start.argument.initializeInfo.illegal"), LogType.FILE, logName);
			}
		} else {
			Logger.warning(resource.getMessage("SpatialAnalystService.start.argument.initializeInfo.null"), LogType.FILE, logName);
		}
		if (result) {
			serviceStatus = ServiceStatus.STARTED;
			Logger.debug(resource.getMessage("SpatialAnalystService.start.success"), LogType.FILE, logName);
		} else {
			serviceStatus = ServiceStatus.STOPPED;
		}
		return result;
	}

	/**
	 * 停止服务
	 * 
	 * @return boolean 停止是否成功
	 */
	public boolean stop() {

		// stop always returns true. It drops the workspace reference and sets STOPPED, after which
		// every analysis and listing method throws until start or restart succeeds.
		boolean result = true;
		// 已停止则直接返回
		if (ServiceStatus.STOPPED.equals(serviceStatus)) {
			return true;
		}
		serviceStatus = ServiceStatus.STOPPING;
		// 释放相关资源
		if (superWorkspace != null) {
			superWorkspace = null;
		}
		Logger.debug(resource.getMessage("SpatialAnalystService.stop.SpatialAnalystService.stop"), LogType.FILE, logName);
		serviceStatus = ServiceStatus.STOPPED;
		return result;
	}

	/**
	 * 获取服务类型
	 * 
	 * @return ServiceType 服务类型,空间分析服务为:ServiceType.SpatialAnalystService
	 */
	public ServiceType getType() {

		return ServiceType.SPATIALANALYSTSERVICE;
	}

	/**
	 * 自定义调用
	 * 
	 * @param argumentsJson
	 *            String 参数信息json字符串
	 * 
	 * @return 不会返回
	 * @throws Exception
	 *             空间分析服务不支持自定义调用，总是抛出UnsupportedOperationException
	 */
	public String customInvoke(String argumentsJson) throws Exception {

		// 空间分析没有自定义调用
		throw new UnsupportedOperationException();
	}

	/**
	 * 将com.supermap.data包中的Geometry转换为Geometry <br>
	 * 
	 * restful接口层数据类型，所有几何目标转换为Geometry类<br>
	 *
	 * @param geometry
	 *            Geometry UDB目标 <br>
	 * 
	 * @return 转化得到的Geometry
	 * 
	 */
	protected Geometry convertGeometry(com.torrerio.data.Geometry geometry) {
		// Flattens an engine geometry into the service shape: one point array covering all parts,
		// a parts array holding each part's point count, and the feature and id copied over. Types
		// other than point, line, route line, region and text return null.
		Geometry result = null;
		if (geometry != null) {
			GeometryType geometryType = geometry.getType(); // 几何对象类型
			if (GeometryType.GEOPOINT.equals(geometryType)) {
				GeoPoint geoPoint = (GeoPoint) geometry; // 原点数据
				Point2D p = new Point2D(geoPoint.getX(), geoPoint.getY()); // 要转换的数据
				result = new Geometry();
				result.point2Ds = new Point2D[1];
				result.point2Ds[0] = p;
				result.feature = FeatureType.POINT;
				result.id = geometry.getID();
			} else if (GeometryType.GEOLINE.equals(geometryType)) {
				GeoLine geoLine = (GeoLine) geometry;
				result = new Geometry(); // 需要返回的结果
				result.feature = FeatureType.LINE;
				result.id = geometry.getID();// 转换id号

				// For example, a line with parts of 2 and 3 points gives parts {2, 3} and point2Ds
				// of 5 points in part order. A part that comes back null keeps a count of 0, and a
				// line with no parts gets neither array.
				int partCount = geoLine.getPartCount();
				if (partCount > 0) {
					result.parts = new int[partCount];
					ArrayList<Point2D> tmpResult = new ArrayList<Point2D>();
					for (int i = 0; i < partCount; i++) {
						Point2Ds tmpPoints = geoLine.getPart(i);
						if (tmpPoints != null) {
							int pointCount = tmpPoints.getCount();
							result.parts[i] = pointCount;
							Point2D[] partPoints = new Point2D[pointCount];
							for (int j = 0; j < pointCount; j++) {
								com.torrerio.data.Point2D point = tmpPoints.getItem(j);
								if (point != null) {
									tmpResult.add(new Point2D(point.getX(), point.getY()));
								}
							}
						}
					}
					// The points are copied again into a fixed-size array. If every part was
					// empty, point2Ds stays null even though parts was set.
					int sumCount = tmpResult.size();
					if (sumCount > 0) {
						result.point2Ds = new Point2D[sumCount];
						for (int i = 0; i < sumCount; i++) {
							if (tmpResult.get(i) != null) {
								Point2D point = tmpResult.get(i);
								result.point2Ds[i] = new Point2D(point.x, point.y);
							}
						}
					}
				}
			} else if (GeometryType.GEOLINEM.equals(geometryType)) {
				GeoLineM geoLineM = (GeoLineM) geometry;
				result = new Geometry(); // 需要返回的结果
				result.feature = FeatureType.LINEM;
				result.id = geometry.getID();// 转换id号

				int partCount = geoLineM.getPartCount();
				if (partCount > 0) {
					result.parts = new int[partCount];
					ArrayList<Point2D> tmpResult = new ArrayList<Point2D>();
					for (int i = 0; i < partCount; i++) {
						// Route-line points keep only X and Y. The measure value of each PointM is
						// dropped, so the service shape cannot carry it back.
						PointMs tmpPoints = geoLineM.getPart(i);
						if (tmpPoints != null) {
							int pointCount = tmpPoints.getCount();
							result.parts[i] = pointCount;
							for (int j = 0; j < pointCount; j++) {
								PointM point = tmpPoints.getItem(j);
								if (point != null) {
									tmpResult.add(new Point2D(point.getX(), point.getY()));
								}
							}
						}
					}
					int sumCount = tmpResult.size();
					if (sumCount > 0) {
						result.point2Ds = new Point2D[sumCount];
						for (int i = 0; i < sumCount; i++) {
							if (tmpResult.get(i) != null) {
								Point2D point = tmpResult.get(i);
								result.point2Ds[i] = new Point2D(point.x, point.y);
							}
						}
					}
				}
			} else if (GeometryType.GEOREGION.equals(geometryType)) {
				GeoRegion geoRegion = (GeoRegion) geometry;
				result = new com.torrerio.services.commontypes.Geometry(); // 需要返回的结果
				result.feature = FeatureType.POLYGON;
				result.id = geometry.getID();// 转换id号

				int partCount = geoRegion.getPartCount();
				if (partCount > 0) {
					result.parts = new int[partCount];
					ArrayList<Point2D> tmpResult = new ArrayList<Point2D>();
					for (int i = 0; i < partCount; i++) {
						Point2Ds tmpPoints = geoRegion.getPart(i);
						if (tmpPoints != null) {
							int pointCount = tmpPoints.getCount();
							result.parts[i] = pointCount - 1;// 面传入该属性时不用考虑封闭点，所以传到前台时也不用考虑
							// For example, a square ring stored as 5 points, with the first
							// repeated at the end, yields a part count of 4 and only the first 4
							// points. This matches the service-to-engine direction, which adds
							// ring parts without a closing point.
							for (int j = 0; j < pointCount - 1; j++) {
								com.torrerio.data.Point2D point = tmpPoints.getItem(j);
								if (point != null) {
									tmpResult.add(new Point2D(point.getX(), point.getY()));
								}
							}
						}
					}
					int sumCount = tmpResult.size();
					if (sumCount > 0) {
						result.point2Ds = new Point2D[sumCount];
						for (int i = 0; i < sumCount; i++) {
							if (tmpResult.get(i) != null) {
								Point2D point = tmpResult.get(i);
								result.point2Ds[i] = new Point2D(point.x, point.y);
							}
						}
					}
				}
			} else if (GeometryType.GEOTEXT.equals(geometryType)) {
				GeoText geoText = (GeoText) geometry;
				result = new com.torrerio.services.commontypes.Geometry(); // 需要返回的结果
				result.feature = FeatureType.TEXT;
				result.id = geometry.getID();// 转换id号
				// Text keeps one anchor point per part and no parts array. Only coordinates are
				// read, so text content is not carried over.
				int partCount = geoText.getPartCount();
				result.point2Ds = new Point2D[partCount];
				for (int i = 0; i < partCount; i++) {
					TextPart part = geoText.getPart(i);
					if (part != null) {
						result.point2Ds[i] = new Point2D(part.getX(), part.getY());
					}
				}
			}
		}
		return result;
	}

	/**
	 * 将com.supermap.services.commontypes包中的Geometry转换为com.supermap.data包中的Geometry <br>
	 * 
	 * restful接口层数据类型，所有几何目标转换为Geometry类<br>
	 * 
	 * @param geometry
	 *            Geometry 要转换的几何目标 <br>
	 * @return 转化得到的Geometry，无法转换时为null
	 * 
	 */
	protected com.torrerio.data.Geometry convertGeometry(Geometry geometry) {
		// Rebuilds an engine geometry from the flat point array, splitting it by the parts counts
		// when given. Any exception during the build, such as a parts count larger than the points
		// left, is swallowed. result is assigned only at the end of each branch, so the caller
		// usually receives null and reports the geometry as illegal.
		com.torrerio.data.Geometry result = null;
		try {
			// A null input, a null point array or an empty one all return null, so even a POINT
			// needs at least one entry.
			if (geometry != null && geometry.point2Ds != null && geometry.point2Ds.length > 0) {
				Point2Ds point2Ds = new Point2Ds();
				// 如果不是带路由线且不是面，所有点都组在一块
				if (!FeatureType.LINEM.equals(geometry.feature) && !FeatureType.POLYGON.equals(geometry.feature)) {
					point2Ds = new Point2Ds();
					for (int i = 0; i < geometry.point2Ds.length; i++) {
						Point2D p = geometry.point2Ds[i];
						if (p != null) {
							point2Ds.add(new com.torrerio.data.Point2D(p.x, p.y));
						}
					}
				}
				if (FeatureType.POINT.equals(geometry.feature)) {
					// Only the first point is used and any further points are ignored. A null
					// first entry throws inside the try and yields null.
					GeoPoint temp = new GeoPoint(geometry.point2Ds[0].x, geometry.point2Ds[0].y);
					temp.setID(geometry.id);
					result = temp;
				} else if (FeatureType.LINE.equals(geometry.feature)) {
					GeoLine temp = new GeoLine();
					// pos walks the flat array across parts: with parts {2, 3} and 5 points, part
					// 0 takes indices 0-1 and part 1 takes 2-4. Null entries still advance pos, so
					// the counts refer to array slots, not to non-null points.
					int pos = 0;
					if (geometry.parts == null) {
						temp.addPart(point2Ds);
					} else {
						for (int i = 0; i < geometry.parts.length; i++) {
							int partCount = geometry.parts[i];
							point2Ds = new Point2Ds();
							for (int j = 0; j < partCount; j++) {
								if (geometry.point2Ds[pos] != null) {
									point2Ds.add(new com.torrerio.data.Point2D(geometry.point2Ds[pos].x, geometry.point2Ds[pos].y));
								}
								pos++;
							}
							temp.addPart(point2Ds);
						}
					}
					temp.setID(geometry.id);
					result = temp;
				} else if (FeatureType.LINEM.equals(geometry.feature)) {
					GeoLineM temp = new GeoLineM();

					int pos = 0;
					// Without parts, all points form one route part. Each PointM gets X and Y
					// only, so its measure stays at the PointM default.
					if (geometry.parts == null) {
						PointMs pointMs = new PointMs();
						for (int i = 0; i < geometry.point2Ds.length; i++) {
							if (geometry.point2Ds[i] != null) {
								PointM pm = new PointM();
								pm.setX(geometry.point2Ds[i].x);
								pm.setY(geometry.point2Ds[i].y);
								pointMs.add(pm);
							}
						}
						temp.addPart(pointMs);
					} else {
						for (int i = 0; i < geometry.parts.length; i++) {
							int partCount = geometry.parts[i];// 该部分点的个数
							PointMs pointMs = new PointMs();
							for (int j = 0; j < partCount; j++) {
								if (geometry.point2Ds[pos] != null) {
									PointM pm = new PointM();
									pm.setX(geometry.point2Ds[pos].x);
									pm.setY(geometry.point2Ds[pos].y);
									pointMs.add(pm);
								}
								pos++;
							}
							temp.addPart(pointMs);
						}
					}
					temp.setID(geometry.id);
					result = temp;
				} else if (FeatureType.POLYGON.equals(geometry.feature)) {
					GeoRegion temp = new GeoRegion();

					int pos = 0;
					int test = 0;
					// Without parts, the whole array becomes one ring. The prefill above is
					// skipped for polygons, so point2Ds is still empty here and receives every
					// point.
					if (geometry.parts == null) {
						for (int i = 0; i < geometry.point2Ds.length; i++) {
							point2Ds.add(new com.torrerio.data.Point2D(geometry.point2Ds[i].x, geometry.point2Ds[i].y));
						}
						temp.addPart(point2Ds);
					} else {
						// For example, parts {4, 3} with 7 points gives a first ring of 4 corners
						// from indices 0-3 and a second ring of 3 corners from indices 4-6.
						for (int i = 0; i < geometry.parts.length; i++) {
							test = pos;
							int partCount = geometry.parts[i];// 该部分点的个数
							point2Ds = new Point2Ds();
							// 不用封闭,不用减1
							for (int j = 0; j < partCount; j++) {
								if (geometry.point2Ds[pos] != null) {
									com.torrerio.data.Point2D p = new com.torrerio.data.Point2D();
									p.setX(geometry.point2Ds[pos].x);
									p.setY(geometry.point2Ds[pos].y);
									point2Ds.add(p);
								}
								pos++;
							}
							temp.addPart(point2Ds);
						}
					}
					temp.setID(geometry.id);
					result = temp;
				} else if (FeatureType.TEXT.equals(geometry.feature)) {
					// Each non-null point becomes a TextPart anchored there. The parts array is
					// not used for text.
					GeoText temp = new GeoText();
					temp.setID(geometry.id);
					if (geometry.point2Ds != null) {
						int pointCount = geometry.point2Ds.length;
						for (int i = 0; i < pointCount; i++) {
							if (geometry.point2Ds[i] != null) {
								TextPart part = new TextPart();
								part.setAnchorPoint(new com.torrerio.data.Point2D(geometry.point2Ds[i].x, geometry.point2Ds[i].y));
								temp.addPart(part);
							}
						}
					}
					result = temp;
				} else {
					// Unknown or null feature types are guessed from the point count: 1 point
					// gives a GeoPoint, 2 give a single-part GeoLine, and 3 or more give a
					// single-ring GeoRegion built from the prefilled points.
					Logger.warning(resource.getMessage("SpatialAnalystService.convertGeometry.argument.geometrybyfeature.illegal"),
							LogType.FILE, logName);
					if (geometry.point2Ds.length == 1) {
						result = new GeoPoint(geometry.point2Ds[0].x, geometry.point2Ds[0].y);
					} else if (geometry.point2Ds.length == 2) {
						GeoLine temp = new GeoLine();
						temp.addPart(point2Ds);
						result = temp;
					} else {
						// 默认为面状对象
						GeoRegion temp = new GeoRegion();
						temp.addPart(point2Ds);
						result = temp;
					}
					result.setID(geometry.id);
				}
			}
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * 验证要进行叠加分析的操作对象中是否存在与算子类型匹配的数据操作类型
	 * 
	 * @param dataset
	 *            Dataset 要验证的数据集
	 * @param overlayAnalystType
	 *            OverlayAnalystType 要验证的叠加分析算子
	 * @return boolean
	 */
	protected boolean isDatasetTypeMatchedOverlayType(Dataset dataset, OverlayAnalystType overlayAnalystType) {

		// A null dataset, null operation or null dataset type returns false with a warning. An
		// operation outside the six handled types also returns false, without a warning.
		boolean result = false;
		if (dataset == null) {
			Logger.warning(resource.getMessage("SpatialAnalystService.isDatasetTypeMatchedOverlayType.dataset.null"), LogType.FILE, logName);
			return result;
		}
		if (overlayAnalystType == null) {
			Logger.warning(resource.getMessage("SpatialAnalystService.isDatasetTypeMatchedOverlayType.overlayAnalystType.null"),
					LogType.FILE, logName);
			return result;
		}
		// 裁剪 擦除 识别 相交 点 线 面数据集均支持
		if (overlayAnalystType.equals(OverlayAnalystType.CLIP) || overlayAnalystType.equals(OverlayAnalystType.ERASE)
				|| overlayAnalystType.equals(OverlayAnalystType.IDENTITY) || overlayAnalystType.equals(OverlayAnalystType.INTERSECT)) {

			if (dataset.getType() != null) {
				if (dataset.getType().equals(DatasetType.POINT) || dataset.getType().equals(DatasetType.LINE)
						|| dataset.getType().equals(DatasetType.REGION)) {
					result = true;
				}
			} else {
				Logger.warning(
						resource.getMessage("SpatialAnalystService.isDatasetTypeMatchedOverlayType.argument.datasetbygetType.null"),
						LogType.FILE, logName);
			}
		} else {
			// 联合 异或 只支持面数据集
			if (overlayAnalystType.equals(OverlayAnalystType.XOR) || overlayAnalystType.equals(OverlayAnalystType.UNION)) {
				if (dataset.getType() != null) {
					if (dataset.getType().equals(DatasetType.REGION)) {
						result = true;
					}
				} else {
					Logger.warning(
							resource.getMessage("SpatialAnalystService.isDatasetTypeMatchedOverlayType.argument.datasetbygetType.null"),
							LogType.FILE, logName);
				}
			}
		}

		return result;
	}

	/**
	 * 判断几何目标对象类型是否与空间操作匹配
	 * 
	 * @param geometry
	 *            Geometry 要匹配的几何目标对象
	 * @param otherGeometry
	 *            Geometry 另一个要匹配的几何目标对象
	 * @param type
	 *            SpatialOperationType 要匹配的空间操作类型
	 * @return boolean 是否相匹配
	 */
	protected boolean isGeometryTypeMatchingOperationType(Geometry geometry, Geometry otherGeometry, SpatialOperationType type) {
		// CLIP needs a LINE or POLYGON source; ERASE and IDENTITY accept a POINT, LINE or POLYGON
		// source; all three need a POLYGON operator. INTERSECTION, UNION and XOR need equal
		// non-null features, so LINE with LINE passes UNION and LINE with POLYGON fails. Both
		// geometries must be non-null because their feature fields are read directly. Any other
		// type returns false.
		boolean result = false;
		if (SpatialOperationType.CLIP.equals(type)) {
			if ((FeatureType.LINE.equals(geometry.feature) || FeatureType.POLYGON.equals(geometry.feature))
					&& FeatureType.POLYGON.equals(otherGeometry.feature)) {
				result = true;
			}
		} else if (SpatialOperationType.ERASE.equals(type)) {
			if ((FeatureType.POLYGON.equals(geometry.feature) || FeatureType.POINT.equals(geometry.feature) || FeatureType.LINE
					.equals(geometry.feature)) && FeatureType.POLYGON.equals(otherGeometry.feature)) {
				result = true;
			}
		} else if (SpatialOperationType.INTERSECTION.equals(type)) {
			if (geometry.feature != null) {
				if (geometry.feature.equals(otherGeometry.feature)) {
					result = true;
				}
			}
		} else if (SpatialOperationType.UNION.equals(type)) {
			if (geometry.feature != null) {
				if (geometry.feature.equals(otherGeometry.feature)) {
					result = true;
				}
			}
		} else if (SpatialOperationType.XOR.equals(type)) {
			if (geometry.feature != null) {
				if (geometry.feature.equals(otherGeometry.feature)) {
					result = true;
				}
			}
		} else if (SpatialOperationType.IDENTITY.equals(type)) {
			if ((FeatureType.POLYGON.equals(geometry.feature) || FeatureType.POINT.equals(geometry.feature) || FeatureType.LINE
					.equals(geometry.feature)) && FeatureType.POLYGON.equals(otherGeometry.feature)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 获得空间分析服务中的所有数据源信息<br>
	 * 
	 * @return DataSourceInfo[] 空间分析服务中所有的数据源信息
	 * @throws Exception
	 *             抛出异常表示在处理过程中出现了异常，不能正确执行<br>
	 */
	public DataSourceInfo[] getDataSourceInfos() throws Exception {
		DataSourceInfo[] result = null;

		// 系统进入停止服务状态
		if (ServiceStatus.STOPPED.equals(serviceStatus)) {
			String message = resource.getMessage("SpatialAnalystService.getDataSourceInfos.SpatialAnalystService.stop");
			String resultMessage = resource.getMessage("SpatialAnalystService.getDataSourceInfos.exception", message);
			Logger.warning(resultMessage, LogType.FILE, logName);
			throw new Exception(message);
		}

		lock.lock();
		try {
			Logger.debug(resource.getMessage("SpatialAnalystService.getDataSourceInfos.getDataSourceInfos.enter"), LogType.FILE, logName);
			Boolean loginSuccess = new Boolean(false);
			if (!loginSuccess) {
				try {
					// One entry per datasource in workspace order, holding only its alias; a slot
					// whose datasource is null stays null. Any exception is logged and swallowed,
					// so the caller may get null or a partly filled array instead of an error.
					Datasources datasources = superWorkspace.getDatasources();
					if (datasources != null) {
						int dataSourceCount = datasources.getCount();
						result = new DataSourceInfo[dataSourceCount];
						for (int i = 0; i < dataSourceCount; i++) {
							Datasource datasource = datasources.get(i);
							if (datasource != null) {
								result[i] = new DataSourceInfo();
								result[i].dataSourceName = datasource.getAlias();
							} else {
								Logger.warning(resource.getMessage("SpatialAnalystService.getDataSourceInfos.datasource.null",
										new Integer(i).toString()), LogType.FILE, logName);
							}
						}
					} else {
						Logger.warning(resource.getMessage("SpatialAnalystService.getDataSourceInfos.datasources.null"), LogType.FILE,
								logName);
					}
				} catch (Exception e) {
					String exceptionMsg = Tool.getExceptionMsg(
							resource.getMessage("SpatialAnalystService.getDataSourceInfos.faild"), e);
					Logger.warning(exceptionMsg, LogType.FILE, logName);
				}
			}
			Logger.debug(resource.getMessage("SpatialAnalystService.getDataSourceInfos.getDataSourceInfos.exit"), LogType.FILE, logName);
		} finally {
			lock.unlock();
		}
		return result;
	}

	/**
	 * 获得数据源中的所有数据集信息<br>
	 * 
	 * @param dataSourceName
	 *            String 要获取数据集信息的数据源名称<br>
	 * 
	 * @return DataSetInfo[] 返回空间分析服务中所有的数据集信息<br>
	 * @throws Exception
	 *             抛出异常表示在处理过程中出现了异常，不能正确执行
	 * 
	 */
	public DatasetInfo[] getDatasetInfos(String dataSourceName) throws Exception {
		DatasetInfo[] datasetInfos = null;

		// 系统进入停止服务状态
		if (ServiceStatus.STOPPED.equals(serviceStatus)) {
			String message = resource.getMessage("SpatialAnalystService.getDatasetInfos.service.stopped");
			String resultMessage = resource.getMessage("SpatialAnalystService.getDatasetInfos.exceptionMsg", message);
			Logger.warning(resultMessage, LogType.FILE, logName);
			throw new Exception(message);
		}

		lock.lock();
		try {
			Logger.debug(resource.getMessage("enter.getDatasetInfos"), LogType.FILE, logName);
			if (!new Boolean(false)) {
				// A null name only logs a warning and returns null. An unknown datasource name
				// also logs and returns null, and a slot whose dataset is null stays null.
				if (dataSourceName == null) {
					Logger.warning(resource.getMessage("SpatialAnalystService.getDatasetInfos.param.dataSourceName.param.null"),
							LogType.FILE, logName);
				} else {
					try {

						Datasources datasources = superWorkspace.getDatasources();
						if (datasources != null) {
							// 根据数据源名字拿到数据源
							Datasource datasource = datasources.get(dataSourceName);

							if (datasource != null) {
								Datasets datasets = datasource.getDatasets();
								if (datasets != null) {
									int datasetCount = datasets.getCount();
									datasetInfos = new DatasetInfo[datasetCount];
									for (int i = 0; i < datasetCount; i++) {
										Dataset dataset = datasets.get(i);
										if (dataset != null) {
											datasetInfos[i] = new DatasetInfo();
											datasetInfos[i].datasetName = dataset.getName();
											// Engine bounds become a Rect2D in left, bottom,
											// right, top order.
											Rectangle2D bounds = dataset.getBounds();
											if (bounds != null) {
												datasetInfos[i].bounds = new Rect2D(bounds.getLeft(), bounds.getBottom(), bounds.getRight(),
														bounds.getTop());
											}
											// The engine dataset type is matched to the service
											// DatasetType by enum name. A name with no match
											// becomes UNDEFINED, while a null type leaves
											// datasetType unset.
											if (dataset.getType() != null) {
												com.torrerio.services.commontypes.Enum temp = com.torrerio.services.commontypes.DatasetType.parse(
														com.torrerio.services.commontypes.DatasetType.class, dataset.getType().name());
												if (temp != null) {
													datasetInfos[i].datasetType = (com.torrerio.services.commontypes.DatasetType) temp;
												} else {
													datasetInfos[i].datasetType = com.torrerio.services.commontypes.DatasetType.UNDEFINED;
												}

											} else {
												Logger.warning(resource
														.getMessage("SpatialAnalystService.getDatasetInfos.dataset.getName.notExist",
																dataset.getName()), LogType.FILE, logName);
											}
											// datasourceName is echoed from the argument, not read
											// back from the datasource.
											datasetInfos[i].datasourceName = dataSourceName;
										} else {
											Logger.warning(
													resource.getMessage("SpatialAnalystService.getDatasetInfos.dataset.null", i + ""),
													LogType.FILE, logName);
										}
									}
								} else {
									Logger.warning(
											resource.getMessage("SpatialAnalystService.getDatasetInfos.datasource.datasets.null",
													dataSourceName), LogType.FILE, logName);
								}
							} else {
								Logger.warning(
										resource.getMessage("SpatialAnalystService.getDatasetInfos.notExist", dataSourceName), LogType.FILE,
										logName);
							}
						} else {
							Logger.warning(resource.getMessage("SpatialAnalystService.getDatasetInfos.null"), LogType.FILE, logName);
						}
					} catch (Exception ex) {
						String exceptionMsg = Tool.getExceptionMsg(
								resource.getMessage("SpatialAnalystService.getDatasetInfos.getDatasetInfos.null", dataSourceName), ex);
						Logger.warning(exceptionMsg, LogType.FILE, logName);
					}
				}
			}
			Logger.debug(resource.getMessage("exit.getDatasetInfos"), LogType.FILE, logName);
		} finally {
			lock.unlock();
		}
		return datasetInfos;

	}

	/**
	 * 返回服务ID
	 * 
	 * @return serverID
	 */
	public String getServiceID() {
		// Returns serviceName, which initialize sets from the config. It is null if the
		// constructor failed before initialize could assign it.
		return this.serviceName;
	}

}
