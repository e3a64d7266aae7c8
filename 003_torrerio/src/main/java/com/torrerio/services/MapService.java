/*
 * Serves map requests for one configured map service. The constructor checks a license and then
 * builds one MapContainer per map name, stored under that name in mapContainers. Almost every
 * public request method is a thin wrapper. When the server is not multithreaded it holds imgLock,
 * which initialize replaces with the shared Tool.lock, around a private Internal method. That
 * method throws while serviceStatus is STOPPED, picks a container through selectMapContainer and
 * forwards the request to it. start, stop and restart move serviceStatus between STARTING,
 * STARTED, STOPPING and STOPPED, rebuilding state from the argument array the constructor saved in
 * initializeInfo.
 */
package com.torrerio.services;

import com.torrerio.data.Dataset;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.Datasources;
import com.torrerio.data.Maps;
import com.torrerio.data.ProductType;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Workspace;
import com.torrerio.services.commontypes.ClearCacheParam;
import com.torrerio.services.commontypes.DataSourceInfo;
import com.torrerio.services.commontypes.DatasetInfo;
import com.torrerio.services.commontypes.DatasetType;
import com.torrerio.services.commontypes.Geometry;
import com.torrerio.services.commontypes.LayerCollection;
import com.torrerio.services.commontypes.MapImage;
import com.torrerio.services.commontypes.MapParam;
import com.torrerio.services.commontypes.MeasureParam;
import com.torrerio.services.commontypes.MeasureResult;
import com.torrerio.services.commontypes.Overview;
import com.torrerio.services.commontypes.PJCoordSysType;
import com.torrerio.services.commontypes.Point2D;
import com.torrerio.services.commontypes.QueryParam;
import com.torrerio.services.commontypes.Rect2D;
import com.torrerio.services.commontypes.ResultSet;
import com.torrerio.services.commontypes.ServerConfigInfo;
import com.torrerio.services.commontypes.ServiceStatus;
import com.torrerio.services.commontypes.ServiceType;
import com.torrerio.services.commontypes.SpatialQueryMode;
import com.torrerio.services.utility.CacheManager;
import com.torrerio.services.utility.Tool;
import com.torrerio.services.utility.XMLTool;
import com.torrerio.services.utility.logging.LogType;
import com.torrerio.services.utility.logging.Logger;
import com.torrerio.services.util.ResourceManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>
 * 地图服务对象，负责处理地图服务类型的请求
 * </p>
 * 
 */
public class MapService extends Service implements IMapService {
	/** 保存所有的MapContainer对象 */
	private HashMap mapContainers;

	/** OverviewContainer对象 */
	private OverviewContainer overviewContainer;

	/** 地图名称列表 */
	private String[] mapNames;

	/** 工作空间对象 */
	private Workspace superWorkspace;

	/** 地图识别ID和图层索引 */
	protected HashMap lockedLayers = new HashMap();

	/** 检测License */
	private Timer checkLicTimer;

	private long period = 50000;

	/** 缓存管理器 */
	protected CacheManager cacheManager;

	/**
	 * Holds the four-element argument array built in the constructor, and only once that first
	 * initialize call returned true. start and restart pass it back to initialize. While it is
	 * null, both of them log a warning and fail.
	 */
	private Object initializeInfo = null;

	/**
	 * Log target passed to every Logger call in this class. The constructor sets it from the map
	 * service name before anything else, so even the license failure is written to this service's
	 * log.
	 */
	private String logName = null;

	/**
	 * Service name reported by getServiceID. It is set inside initialize only after the argument
	 * passes the Object[] check, so it stays null if that check never passes.
	 */
	private String serviceName = null;

	/** 错误处理 */
	private ResourceManager resource = new ResourceManager(
			"com.torrerio.services.service");

	/** 线程锁使用的对象 */
	private ReentrantLock imgLock = new ReentrantLock();

	/**
	 * Copied from serverInfo.multithreading during initialize. When true, every wrapper calls its
	 * Internal method without locking. When false, the wrappers serialize on imgLock, which then
	 * refers to Tool.lock.
	 */
	private boolean multithread = false;

	/**
	 * <p>
	 * 构造函数
	 * </p>
	 * 
	 * @param mapServiceInfo
	 *            地图服务配置信息
	 * @param serverInfo
	 *            服务器配置信息
	 * @param workspaceInfo
	 *            工作空间配置信息
	 * @param oSetting
	 *            服务的输出配置
	 * @exception Exception
	 *                异常
	 */
	MapService(ServerConfigInfo.MapServiceInfo mapServiceInfo,
			ServerConfigInfo.ServerInfo serverInfo,
			ServerConfigInfo.WorkspaceInfo workspaceInfo,
			ServerConfigInfo.OutputSetting oSetting) throws Exception {
		logName = mapServiceInfo.name;
		// A failed license check skips initialize entirely. That leaves initializeInfo null, so
		// later start and restart calls cannot recover, and this constructor sets no service
		// status on that path.
		boolean isCheckedLics = checkLicsences();
		if (isCheckedLics) {
			// 把MapService的初始化参数保存到initializeInfo中
			Object[] initializeParam = new Object[] { mapServiceInfo,
					serverInfo, workspaceInfo, oSetting };

			// 执行初始化操作
			if (initialize(initializeParam)) {
				// The array is saved only after a successful initialize. This is what lets start
				// and restart rebuild the service later from the same configuration objects.
				this.initializeInfo = initializeParam;

				Logger.debug(resource
						.getMessage("MapService.MapService.initialize.success"),
						LogType.FILE, logName);
			} else {
				// initialize has already set serviceStatus to STOPPED or left it at STARTING.
				// initializeInfo stays null, so the service cannot be started again through start.
				Logger.warning(
						resource.getMessage("MapService.MapService.initialize.fail"),
						LogType.FILE, logName);
			}
		} else {
			Logger
					.warning(
							resource.getMessage("MapService.MapService.initialize.admissonjudgement.fail"),
							LogType.FILE, logName);
		}
	}

	/**
	 * <p>
	 * 检测用户的license
	 * </p>
	 * 
	 * @return 检测结果
	 */
	private boolean checkLicsences() {
		boolean check = false;

		// 初始化
		InternalLicense license = new InternalLicense();

		// Logs under the fixed name "ClusterService" rather than this service's logName.
		Logger.debug(resource
				.getMessage("ClusterService.checkLicsences.beginCheck"),
				LogType.FILE, "ClusterService");
		// 依次检测 iServer 标准版、专业版、企业版
		int result = -1;
		// Three product types are tried in this order, and the first one that both connects and
		// verifies wins.
		ProductType[] productTypes = { ProductType.ISERVER_STANDARD,
				ProductType.ISERVER_PROFESSIONAL, ProductType.ISERVER_ENTERPRISE };

		for (int i = 0; i < productTypes.length; i++) {
			// Example: if connect returns nonzero for the first type, the loop moves on. If
			// connect returns 0 and verify returns 0 for the second type, check becomes true and
			// the third type is never tried. A connect of 0 with a nonzero verify also moves on to
			// the next type.
			result = license.connect(productTypes[i]);
			if (result == 0) {
				if (license.verify() == 0) {
					check = true;

					break;
				}
			}
		}

		// Returns false when no type both connected with 0 and verified with 0, including when all
		// three connects fail.
		return check;
	}

	/**
	 * <p>
	 * 初始化MapService属性
	 * </p>
	 * 
	 * @param initializeInfo
	 *            将要初始化的map service的信息：数组。[0]为MapServiceInfo类型、[1]为ServerInfo类型、[2]为
	 *            WorkspaceInfo类型、[3]为OutputSetting类型
	 * @return boolean型，true表示初始化成功、false表示初始化失败
	 * @exception Exception
	 *                异常
	 */
	@Override
	protected boolean initialize(Object initializeInfo) throws Exception {
		// Becomes true only if at least one MapContainer initializes. Several early returns below
		// hand back this false value before the closing status assignment runs.
		boolean isInitialized = false;

		if (initializeInfo == null) {
			Logger
					.warning(
							resource.getMessage("MapService.initialize.initializeMapService.fail.message.param.null"),
							LogType.FILE, logName);

			// A null argument is the only early exit here that sets STOPPED explicitly before
			// returning.
			this.serviceStatus = ServiceStatus.STOPPED;
			return isInitialized;
		}

		// Any argument other than an Object[] skips the whole body. It falls through to the
		// warning in the else branch and ends with STOPPED.
		if (initializeInfo instanceof Object[]) {

			// 置start状态
			this.serviceStatus = ServiceStatus.STARTING;

			// 处理传递过来的属性数组，使之转化成各个属性对象
			Object[] temp = (Object[]) initializeInfo;
			// The elements are cast by position (service, server, workspace, output setting). An
			// array of the wrong length or element types throws out of this method, and start and
			// restart catch that and log it.
			ServerConfigInfo.MapServiceInfo mapServiceInfo = (ServerConfigInfo.MapServiceInfo) temp[0];
			ServerConfigInfo.ServerInfo serverInfo = (ServerConfigInfo.ServerInfo) temp[1];
			ServerConfigInfo.WorkspaceInfo workspaceInfo = (ServerConfigInfo.WorkspaceInfo) temp[2];
			ServerConfigInfo.OutputSetting oSetting;

			serviceName = mapServiceInfo.name;
			// In single-thread mode the lock is swapped for Tool.lock. Requests are then
			// serialized with any other code that locks that same object, not only with this
			// instance.
			multithread = serverInfo.multithreading;
			if (!multithread) {

				// 获取service的同步锁
				imgLock = Tool.lock;
			}
			// A supplied output setting is completed field by field from the server default. This
			// writes into the object held in initializeInfo, so a later start or restart sees the
			// filled-in values.
			if (temp[3] != null) {
				oSetting = (ServerConfigInfo.OutputSetting) temp[3];
				// 输出路径或url未设置时，使用服务器的默认输出设置
				if (oSetting.outputDir == null || oSetting.outputDir.length() <= 0) {
					if (serverInfo != null
							&& serverInfo.defaultOutputSetting != null
							&& serverInfo.defaultOutputSetting.outputDir != null
							&& serverInfo.defaultOutputSetting.outputDir
									.length() > 0) {
						oSetting.outputDir = serverInfo.defaultOutputSetting.outputDir;
					}
				}
				if (oSetting.url == null || oSetting.url.length() <= 0) {
					if (serverInfo != null
							&& serverInfo.defaultOutputSetting != null
							&& serverInfo.defaultOutputSetting.url != null
							&& serverInfo.defaultOutputSetting.url.length() > 0) {
						oSetting.url = serverInfo.defaultOutputSetting.url;
					}
				}
			} else {
				// With no service-level setting, the server's default object itself is used. It is
				// not copied, and it is only read here.
				oSetting = serverInfo.defaultOutputSetting;
			}

			// Both outputDir and url must end up non-empty. Example: a service setting with
			// outputDir "out" and an empty url, while the server default has an empty url too,
			// fails this check.
			if (oSetting == null || oSetting.outputDir == null
					|| oSetting.url == null || oSetting.outputDir.length() <= 0
					|| oSetting.url.length() <= 0) {
				Logger.warning(resource
						.getMessage("MapService.initialize.fail"),
						LogType.FILE, logName);

				// This return happens after STARTING was set and before the final status
				// assignment, so serviceStatus stays STARTING until a caller such as start or
				// restart overwrites it.
				return isInitialized;
			}

			// 初始化CacheManager
			CacheManager tempCacheManager = null;
			try {
				// A failure to load the cache configuration is only logged. Initialization
				// continues, and cacheManager keeps whatever value it already had.
				tempCacheManager = CacheManager.getInstance("ICache.xml");
			} catch (Exception exc) {
				Logger.warning(Tool.getExceptionMsg(resource
						.getMessage("mapService.initialize.exception"), exc),
						LogType.FILE, logName);
			}

			if (tempCacheManager != null) {
				this.cacheManager = tempCacheManager;
			}

			// 根据参数，获取工作空间
			Workspace workspace = WorkspaceContainer
					.getWorkspaceInstance(workspaceInfo);

			// 保存WorkspaceContainer
			if (workspace != null) {
				this.superWorkspace = workspace;
			} else {
				// Without a workspace no container can be built, so the service is stopped here.
				// superWorkspace keeps its previous value.
				this.serviceStatus = ServiceStatus.STOPPED;
				return isInitialized;
			}

			// 创建MapContainer并进行初始化
			this.mapContainers = new HashMap();

			// Configured map entries take precedence. Only when none are configured does the else
			// branch list every map in the workspace.
			int mapCount = (workspaceInfo.mapInfos != null) ? workspaceInfo.mapInfos.length
					: 0;

			ServerConfigInfo.MapSettingInfo[] mapSetting = null;

			// 当WorkspaceInfo中没有配置子地图信息时，将工作空间中所有地图添加至服务列表中
			if (mapCount > 0) {
				// mapNames and mapSetting stay parallel: index i in one always refers to the same
				// map in the other.
				mapNames = new String[mapCount];
				mapSetting = new ServerConfigInfo.MapSettingInfo[mapCount];

				for (int i = 0; i < mapCount; i++) {
					ServerConfigInfo.MapInfo mapInfo = workspaceInfo.mapInfos[i];

					if (mapInfo != null) {
						String mapName = mapInfo.name;
						mapNames[i] = mapName;
						if (mapInfo.mapSetting != null) {
							mapSetting[i] = mapInfo.mapSetting;
						} else {
							// An entry without its own map setting falls back to the service-wide
							// default setting.
							mapSetting[i] = mapServiceInfo.defaultMapSetting;
						}
					} else {
						// A null config entry becomes an empty name. The container loop below
						// skips empty names, so that slot never gets a container.
						mapNames[i] = "";
						mapSetting[i] = mapServiceInfo.defaultMapSetting;
					}
				}
			} else {
				// Every map in the workspace is served with the service default setting.
				Maps maps = this.superWorkspace.getMaps();

				int count = maps.getCount();
				mapNames = new String[count];
				mapSetting = new ServerConfigInfo.MapSettingInfo[count];

				for (int i = 0; i < count; i++) {
					String mapName = maps.get(i);
					mapNames[i] = mapName;
					mapSetting[i] = mapServiceInfo.defaultMapSetting;
				}
			}

			// The service is marked started if at least one container built succeeded. A map
			// list with no usable names leaves isInitialized false and the service STOPPED.
			for (int i = 0, len = mapNames.length; i < len; i++) {
				// Example: for names "A", "B" and "C", if only B's container initializes,
				// isInitialized is true and mapContainers holds just "B". mapNames still lists all
				// three, and selectMapContainer logs and returns null for A or C.
				String mapName = mapNames[i];
				if (null != mapName && mapName.length() > 0) {
					Logger
							.info(
									resource
											.getMessage("MapService.initialize.createMapContainer")
											+ mapName, LogType.FILE, logName);
					// 创建MapContainer对象
					// 未指定类名称时使用MapContainer
					MapContainer mapContainer = null;
					// A configured class name lets a subclass of MapContainer be used instead. An
					// empty or null name means the plain MapContainer.
					String clsName = mapServiceInfo.mapContainerClass;

					if (clsName == null || clsName.length() == 0) {

						// 类名称为空或者长度为零时，创建MapContainer对象
						mapContainer = new MapContainer();
					} else {

						// 创建MapContainer对象
						Object ob = null;

						try {
							// The class needs a public no-argument constructor. Any failure to
							// load or instantiate it is silently swallowed, leaving ob null, so
							// the instanceof check below rejects it and logs.
							Class cls = Class.forName(clsName);
							ob = cls.newInstance();
						} catch (Exception exception) {
						}

						// 判断所创建对象的类型
						if (ob instanceof MapContainer) {
							mapContainer = (MapContainer) ob;
						} else {
							Logger.warning(resource.getMessage(
									"MapService.initialize.createMaptainer.fail",
									clsName), LogType.FILE, logName);
						}
					}

					// 初始化MapContainer对象
					if (mapContainer != null) {
						// Containers write to the same log as the service.
						mapContainer.logName = mapServiceInfo.name;
						// Each container gets the shared workspace, the resolved output setting
						// and the map setting at its own index.
						boolean containerInitialized = mapContainer.initialize(
								this.superWorkspace, serverInfo, mapSetting[i],
								oSetting, mapName);
						// Once true this stays true, so a later failing map cannot undo an earlier
						// success.
						isInitialized = isInitialized || containerInitialized;

						// 把MapContainer对象保存到容器中
						if (containerInitialized) {
							// Keys are map names. If two entries share a name, the later container
							// replaces the earlier one in the map.
							mapContainers.put(mapName, mapContainer);
						} else {
							Logger
									.warning(
											resource
													.getMessage(
															"MapService.initialize.initializeMapContainer.fail",
															clsName),
											LogType.FILE, logName);
						}
					}
				}

			}

			// 鹰眼容器暂不创建，仅记录日志
			Logger.info(
					resource.getMessage("MapService.initialize.createOverview"),
					LogType.FILE, logName);
		} else {
			Logger
					.warning(
							resource.getMessage("MapService.initialize.initializeMapService.fail.message.param.lawLess"),
							LogType.FILE, logName);
		}

		// Sets the final status for every path that reaches here, including the non-array branch.
		if (isInitialized) {
			this.serviceStatus = ServiceStatus.STARTED;
		} else {
			this.serviceStatus = ServiceStatus.STOPPED;
		}

		return isInitialized;
	}

	/**
	 * <p>
	 * 启动MapService
	 * </p>
	 * 
	 * @return boolean型，true表示启动成功，否则表示失败
	 */
	public boolean start() {
		// Returns true at once when already STARTED. Otherwise it re-runs initialize from the
		// saved arguments and then forces the status to match the result, overriding whatever
		// initialize set.
		boolean isStart = false;

		// 如果MapService的状态是STARTED，直接返回true
		if (ServiceStatus.STARTED.equals(this.serviceStatus)) {
			return true;
		}

		// 设置MapService的状态是STARTING
		this.serviceStatus = ServiceStatus.STARTING;

		// 判断启动MapService所使用的参数是否可用
		if (this.initializeInfo != null) {

			// 判断参数是否符合要求
			if (this.initializeInfo instanceof Object[]) {

				// 初始化MapService
				try {
					// Exceptions thrown by initialize are caught below, so start reports them only
					// as a false result and a log entry.
					isStart = this.initialize(this.initializeInfo);

					if (!isStart) {
						Logger
								.warning(
										resource
												.getMessage("MapService.start.fail.message.initialize.false"),
										LogType.FILE, logName);
					}
				} catch (Exception exce) {

					// 获取异常的message信息，并进行组装
					String message = resource
							.getMessage("MapService.start.exception");

					// 获取异常信息，并且把异常信息到组装进记日志
					Logger.warning(Tool.getExceptionMsg(message, exce),
							LogType.FILE, logName);
				}
			} else {

				// 初始化MapService所使用的参数不符合要求，不能初始化MapService
				Logger
						.warning(
								resource
										.getMessage("MapService.start.fail.message.initializeInfo.lawLess"),
								LogType.FILE, logName);
			}
		} else {

			// 初始化MapService所使用的参数为空，无法对MapService进行初始化
			Logger
					.warning(
							resource
									.getMessage("MapService.start.fail.message.initializeInfo.null"),
							LogType.FILE, logName);
		}

		// 对判断结果进行处理
		if (isStart) {
			// Set again here even though a successful initialize already set STARTED.
			this.serviceStatus = ServiceStatus.STARTED;

			Logger.debug(resource.getMessage("MapService.start.success"),
					LogType.FILE, logName);
		} else {

			// 设置MapService的状态值为STOPPED
			this.serviceStatus = ServiceStatus.STOPPED;
		}

		return isStart;
	}

	/**
	 * <p>
	 * 重新启动MapService
	 * </p>
	 * 
	 * @return boolean型，true表示启动成功，否则表示失败
	 */
	public boolean restart() {
		// Unlike start, this tears down a STARTED service first and then re-initializes it. From
		// any other status it goes straight to initialize.
		boolean isRestart = false;

		// Start之前的状态是STARTED，首先停止MapService
		if (this.serviceStatus.equals(ServiceStatus.STARTED)) {

			// 把MapService的状态改成STOPPING
			this.serviceStatus = ServiceStatus.STOPPING;

			// 关闭与MapService相关的Map、以及Workspace和DataSource
			if (mapContainers != null) {

				// 遍历所有的MapContainer，依次调用closeMap方法
				Collection set = mapContainers.values();
				Iterator ite = set.iterator();

				while (ite.hasNext()) {
					Object obj = ite.next();

					// Every container is closed even if an earlier close returned false.
					if ((obj instanceof MapContainer)
							&& !((MapContainer) obj).closeMap()) {
						isRestart = false;
					}
				}
			}

			// 关闭Workspace
			if (superWorkspace != null) {
				// The workspace reference is dropped here, and initialize obtains one again from
				// WorkspaceContainer.
				this.superWorkspace = null;
			}

			// 把mapNames和mapContainers都设置为null
			this.mapNames = null;

			this.mapContainers = null;
		}

		// Status is STARTING before initialize runs, so requests arriving in between do not hit
		// the STOPPED rejection.
		this.serviceStatus = ServiceStatus.STARTING;

		// 判断启动MapService所使用的参数是否可用
		if (this.initializeInfo != null) {

			// 判断参数是否符合要求
			if (this.initializeInfo instanceof Object[]) {

				// 初始化MapService
				try {
					// A false result or an exception both lead to STOPPED below, with the old
					// containers already discarded.
					isRestart = this.initialize(this.initializeInfo);

					if (!isRestart) {
						Logger
								.warning(
										resource
												.getMessage("MapService.restart.fail.message.initialize.false"),
										LogType.FILE, logName);
					}
				} catch (Exception exce) {

					// 获取异常的message信息，并进行组装
					String message = resource
							.getMessage("MapService.restart.exception");

					// 获取异常信息，并且把异常信息到组装进记日志
					Logger.warning(Tool.getExceptionMsg(message, exce),
							LogType.FILE, logName);
				}
			} else {

				// 初始化MapService所使用的参数不符合要求，不能初始化MapService
				Logger
						.warning(
								resource
										.getMessage("MapService.restart.fail.message.initializeInfo.lawLess"),
								LogType.FILE, logName);
			}
		} else {

			// 初始化MapService所使用的参数为空，无法对MapService进行初始化
			Logger
					.warning(
							resource
									.getMessage("MapService.restart.fail.message.initializeInfo.null"),
							LogType.FILE, logName);
		}

		// 对判断结果进行处理
		if (isRestart) {
			this.serviceStatus = ServiceStatus.STARTED;

			Logger.debug(resource.getMessage("MapService.restart.success"),
					LogType.FILE, logName);
		} else {

			// 设置MapService的状态值为STOPPED
			this.serviceStatus = ServiceStatus.STOPPED;
		}

		// 返回Restart操作的结果
		return isRestart;
	}

	/**
	 * <p>
	 * 选取一个MapContainer
	 * </p>
	 * 
	 * @param mapName
	 *            地图名称
	 * @return 该地图名称对应的MapContainer
	 */
	private MapContainer selectMapContainer(String mapName) {
		// Resolves a map name to its container, or to null after logging a warning.
		MapContainer mapContainer = null;

		// 获取MapName列表，并判断其合法性
		if ((mapNames == null) || (mapNames.length <= 0)
				|| (mapContainers == null)) {
			// This covers a stopped service, whose name list and container map were nulled, and a
			// workspace with no maps.
			Logger
					.warning(
							resource
									.getMessage("MapService.selectMapContainer.noMap.aviliable"),
							LogType.FILE, logName);

			return mapContainer;
		}

		// 如果没有指定MapName，则使用缺省Map
		if ((mapName == null) || (mapName.length() == 0)) {
			// A null or empty name means the first listed map. Example: with mapNames {"", "B"}
			// the default becomes "", which has no container, so this returns null even though B
			// exists.
			mapName = mapNames[0];
		}

		// 根据MapName，获取MapContainer
		if (mapContainers.containsKey(mapName)) {
			// Only names whose container initialized successfully are present as keys.
			mapContainer = (MapContainer) mapContainers.get(mapName);
		} else {
			Logger.warning(resource.getMessage(
					"MapService.selectMapContainer.findMap.fail", mapName),
					LogType.FILE, logName);
		}

		// 返回得到的MapContainer
		return mapContainer;
	}

	/**
	 * <p>
	 * 停止MapService
	 * </p>
	 * 
	 */
	public boolean stop() {
		// Returns false if any container's closeMap returned false, but still clears all state and
		// ends STOPPED either way.
		boolean isStop = true;

		// 如果MapService的状态是STOPPED，直接返回true
		if (ServiceStatus.STOPPED.equals(this.serviceStatus)) {
			// A second stop is a no-op that reports success.
			return true;
		}

		// 把MapService的状态改成STOPPING
		this.serviceStatus = ServiceStatus.STOPPING;

		// 关闭与MapService相关的Map、以及Workspace和DataSource
		if (mapContainers != null) {

			// 遍历所有的MapContainer，依次调用closeMap方法
			Collection set = mapContainers.values();
			Iterator ite = set.iterator();

			while (ite.hasNext()) {
				Object obj = ite.next();

				if ((obj instanceof MapContainer)
						&& !((MapContainer) obj).closeMap()) {
					// Closing continues through the remaining containers after a failure.
					isStop = false;
				}
			}
		}

		// 关闭Workspace
		if (superWorkspace != null) {
			// After this, the data source and dataset listings have no workspace to read until the
			// service is started again.
			this.superWorkspace = null;
		}

		// 把MapName列表和MapContainer列表设置为null
		this.mapNames = null;

		// With both fields null, selectMapContainer returns null for every name until the next
		// initialize.
		this.mapContainers = null;

		Logger.debug(resource.getMessage("MapService.stop.MapService.halt"),
				LogType.FILE, logName);

		// 设置MapService的状态值为STOPPED
		this.serviceStatus = ServiceStatus.STOPPED;

		return isStop;
	}

	/**
	 * <p>
	 * 获取所有的地图名称列表
	 * </p>
	 * 
	 * @return String[]型，表示所有地图名称的数组
	 */
	public String[] getMapNames() {
		// Returns the internal array itself, which is null after stop.
		return mapNames;
	}

	/**
	 * <p>
	 * 获得当前地图图片
	 * </p>
	 * 
	 * @param mapParam
	 *            地图设置参数
	 * @throws Exception
	 * @return MapImage型，表示地图图片
	 */
	public MapImage getMapImage(MapParam mapParam) throws Exception {
		// Wrapper pattern used by almost all request methods. When multithread is false, the
		// Internal call runs under imgLock, released in finally, so an exception from the
		// container never leaves the lock held.
		MapImage mapImage = null;
		if (multithread) {
			mapImage = getMapImageInternal(mapParam);
		} else {

			// 加锁
			imgLock.lock();

			try {
				mapImage = getMapImageInternal(mapParam);
			} finally {

				// 解锁
				imgLock.unlock();
			}
		}

		return mapImage;
	}

	/**
	 * Throws when STOPPED, throws IllegalArgumentException for a null mapParam, and returns null
	 * when no container matches the name.
	 */
	private MapImage getMapImageInternal(MapParam mapParam) throws Exception {

		// 判断MapService的状态
		if (ServiceStatus.STOPPED.equals(serviceStatus)) {
			String message = resource
					.getMessage("MapService.getMapImage.exception.message.MapService.halt");

			Logger
					.warning(
							resource
									.getMessage("MapService.getMapImage.exception")
									+ message, LogType.FILE, logName);

			// The thrown message omits the prefix that was written to the log.
			throw new Exception(message);
		}

		MapImage mapImage = null;

		// 根据地图设置，返回地图图片
		if (mapParam != null) {
			// An empty or null mapParam.mapName selects the first listed map.
			MapContainer mapContainer = selectMapContainer(mapParam.mapName);

			if (mapContainer == null) {
				return mapImage;
			}

			// Image rendering is handled entirely by the container with the caller's parameters.
			mapImage = mapContainer.getMapImage(mapParam);
		} else {
			throw new IllegalArgumentException(
					resource.getMessage("MapService.getMapImage.exception.message.MapParam.null"));
		}

		return mapImage;
	}

	/**
	 * <p>
	 * 获得地图浏览图（全图）
	 * </p>
	 * 
	 * @param mapParam
	 *            地图设置参数
	 * @throws Exception
	 * @return MapImage类型，表示返回的地图图片
	 */
	public MapImage viewEntire(MapParam mapParam) throws Exception {
		// Same locking wrapper as getMapImage, rendering the whole extent of the map.
		MapImage mapImage = null;
		if (multithread) {
			mapImage = viewEntireInternal(mapParam);
		} else {

			// 加锁
			imgLock.lock();

			try {
				mapImage = viewEntireInternal(mapParam);
			} finally {

				// 解锁
				imgLock.unlock();
			}
		}

		return mapImage;
	}

	private MapImage viewEntireInternal(MapParam mapParam) throws Exception {

		// 判断MapService的状态
		if (ServiceStatus.STOPPED.equals(serviceStatus)) {
			String message = resource
					.getMessage("MapService.viewEntire.exception.message.MapService.halt");

			Logger.warning(
					resource.getMessage("MapService.viewEntire.exception")
							+ message, LogType.FILE, logName);

			throw new Exception(message);
		}

		MapImage mapImage = null;

		// 根据地图设置，返回地图的全图图片
		if (mapParam != null) {
			MapContainer mapContainer = selectMapContainer(mapParam.mapName);

			if (mapContainer != null) {
				// An unknown map name yields null here rather than an exception.
				mapImage = mapContainer.viewEntire(mapParam);
			}
		} else {
			throw new IllegalArgumentException(
					resource.getMessage("MapService.viewEntire.exception.message.param.null"));
		}

		// 返回获得的地图的全图图片
		return mapImage;
	}

	/**
	 * Variant that also passes a separate map name through to the container.
	 */
	public MapImage viewEntire(String mapName, MapParam mapParam)
			throws Exception {
		MapImage mapImage = null;
		if (multithread) {
			// In multithread mode this runs with no lock held at all.
			mapImage = viewEntireInternal(mapName, mapParam);
		} else {

			// 加锁
			imgLock.lock();

			try {
				mapImage = viewEntireInternal(mapName, mapParam);
			} finally {

				// 解锁
				imgLock.unlock();
			}
		}

		return mapImage;
	}

	private MapImage viewEntireInternal(String mapName, MapParam mapParam)
			throws Exception {

		// 判断MapService的状态
		if (ServiceStatus.STOPPED.equals(serviceStatus)) {
			String message = resource
					.getMessage("MapService.getMapImage.exception.message.MapService.halt");

			Logger.warning(
					resource.getMessage("MapService.viewEntire.exception")
							+ message, LogType.FILE, logName);

			throw new Exception(message);
		}

		MapImage mapImage = null;

		// 根据地图设置，返回地图的全图图片
		if (mapParam != null) {
			// The container is still chosen by mapParam.mapName. The mapName argument is only
			// handed to the container's viewEntire, so the two names can differ.
			MapContainer mapContainer = selectMapContainer(mapParam.mapName);

			if (mapContainer != null) {
				mapImage = mapContainer.viewEntire(mapName, mapParam);
			}
		} else {
			throw new IllegalArgumentException(
					resource.getMessage("MapService.viewEntire.exception.message.param.null"));
		}

		// 返回获得的地图的全图图片
		return mapImage;
	}

	/**
	 * <p>
	 * 平移当前地图
	 * </p>
	 * 
	 * @param x
	 *            X方向的平移值
	 * @param y
	 *            Y方向的平移值
	 * @param mapParam
	 *            地图设置参数
	 * @return MapImage类型，表示平移后的地图图片
	 * @throws Exception
	 */

	public MapImage pan(double x, double y, MapParam mapParam) throws Exception {
		// The offsets x and y are forwarded untouched; how they are interpreted is decided by the
		// container.
		MapImage mapImage = null;
		if (multithread) {
			mapImage = panInternal(x, y, mapParam);
		} else {

			// 加锁
			imgLock.lock();

			try {
				mapImage = panInternal(x, y, mapParam);
			} finally {

				// 解锁
				imgLock.unlock();
			}
		}

		return mapImage;
	}

	private MapImage panInternal(double x, double y, MapParam mapParam)
			throws Exception {

		// 判断MapService的状态
		if (ServiceStatus.STOPPED.equals(serviceStatus)) {
			String message = resource
					.getMessage("MapService.pan.exception.message.MapService.halt");

			Logger.warning(
					resource.getMessage("MapService.pan.exception") + message,
					LogType.FILE, logName);

			throw new Exception(message);
		}

		MapImage mapImage = null;

		// 根据参数，对当前地图进行平移
		if (mapParam != null) {
			MapContainer mapContainer = selectMapContainer(mapParam.mapName);

			if (mapContainer == null) {
				return mapImage;
			}

			// The pan is applied by the selected container to the view described by mapParam.
			mapImage = mapContainer.pan(x, y, mapParam);
		} else {
			throw new IllegalArgumentException(
					resource.getMessage("MapService.pan.exception.message.param.null"));
		}

		// 返回平移后的地图
		return mapImage;
	}

	/**
	 * <p>
	 * 按照指定范围浏览地图
	 * </p>
	 * 
	 * @param newMapBounds
	 *            地图显示范围
	 * @param mapParam
	 *            地图设置参数
	 * @return MapImage类型，表示按指定范围浏览地图后的图片
	 * @throws Exception
	 */
	public MapImage viewByBounds(Rect2D newMapBounds, MapParam mapParam)
			throws Exception {
		// Locking wrapper for viewing an explicit rectangle.
		MapImage mapImage = null;
		if (multithread) {
			mapImage = viewByBoundsInternal(newMapBounds, mapParam);
		} else {

			// 加锁
			imgLock.lock();

			try {
				mapImage = viewByBoundsInternal(newMapBounds, mapParam);
			} finally {

				// 解锁
				imgLock.unlock();
			}
		}

		return mapImage;
	}

	private MapImage viewByBoundsInternal(Rect2D newMapBounds,
			MapParam mapParam) throws Exception {

		// 判断MapService的状态
		if (ServiceStatus.STOPPED.equals(serviceStatus)) {
			String message = resource
					.getMessage("MapService.viewByBounds.exception.message.MapService.halt");

			Logger.warning(
					resource.getMessage("MapService.viewByBounds.exception")
							+ message, LogType.FILE, logName);

			throw new Exception(message);
		}

		MapImage mapImage = null;

		// 根据参数，转向指定的地图
		if (mapParam != null) {
			MapContainer mapContainer = selectMapContainer(mapParam.mapName);

			if (mapContainer == null) {
				return mapImage;
			}

			// newMapBounds is not checked here and reaches the container as given, including null.
			mapImage = mapContainer.viewByBounds(newMapBounds, mapParam);
		} else {
			throw new IllegalArgumentException(
					resource.getMessage("MapService.viewByBounds.exception.message.param.null"));
		}

		// 返回新的地图图片
		return mapImage;
	}

	/**
	 * <p>
	 * 按照指定的中心和比例浏览地图
	 * </p>
	 * 
	 * @param newMapCenter
	 *            新地图的中心点
	 * @param newMapScale
	 *            新地图的比例尺
	 * @param mapParam
	 *            地图设置参数
	 * @return MapImage类型，表示新地图的图片
	 * @throws Exception
	 */
	public MapImage viewByScale(Point2D newMapCenter, double newMapScale,
			MapParam mapParam) throws Exception {
		// Locking wrapper for viewing by center point and scale.
		MapImage mapImage = null;
		if (multithread) {
			mapImage = viewByScaleInternal(newMapCenter, newMapScale,
					mapParam);
		} else {

			// 加锁
			imgLock.lock();

			try {
				mapImage = viewByScaleInternal(newMapCenter, newMapScale,
						mapParam);
			} finally {

				// 解锁
				imgLock.unlock();
			}
		}

		return mapImage;
	}

	private MapImage viewByScaleInternal(Point2D newMapCenter,
			double newMapScale, MapParam mapParam) throws Exception {

		// 判断MapService的状态
		if (ServiceStatus.STOPPED.equals(serviceStatus)) {
			String message = resource
					.getMessage("MapService.viewByScale.MapService.stop");
			Logger.warning(resource.getMessage("MapService.viewByScale.exception",
					message), LogType.FILE, logName);

			throw new Exception(message);
		}

		MapImage mapImage = null;

		// 根据参数，转向指定的地图
		if (mapParam != null) {
			MapContainer mapContainer = selectMapContainer(mapParam.mapName);

			if (mapContainer == null) {
				return mapImage;
			}

			// The center and scale are forwarded unchanged; no range check on the scale happens
			// here.
			mapImage = mapContainer
					.viewByScale(newMapCenter, newMapScale, mapParam);
		} else {
			String message = resource
					.getMessage("MapService.viewByScale.argument.MapParam.null");
			throw new IllegalArgumentException(message);
		}

		// 返回新的地图图片
		return mapImage;
	}

	/**
	 * <p>
	 * 测距
	 * </p>
	 * 
	 * @param points
	 *            当前地图上用户选择的地图坐标数组，用来测量用户所选点构成的线或面的总距离
	 *            如果只有一个点，那么这个Point是用来编辑用户开始选择的点
	 * @param measureParam
	 *            地图设置参数
	 * @param mapName
	 *            当前地图申请量算的地图名称
	 * @throws Exception
	 * @return MeasureResult类型的测量结果
	 */
	public MeasureResult measureDistance(Point2D[] points,
			MeasureParam measureParam, String mapName) throws Exception {
		// Locking wrapper for distance measurement. The map name is a separate argument, since
		// MeasureParam is not used for selection.
		MeasureResult mesureResult = null;
		if (multithread) {
			mesureResult = measureDistanceInternal(points, measureParam,
					mapName);
		} else {

			// 加锁
			imgLock.lock();

			try {
				mesureResult = measureDistanceInternal(points, measureParam,
						mapName);
			} finally {

				// 解锁
				imgLock.unlock();
			}
		}

		return mesureResult;
	}

	private MeasureResult measureDistanceInternal(Point2D[] points,
			MeasureParam measureParam, String mapName) throws Exception {

		MeasureResult measureResult = null;

		// 判断MapService的状态
		if (ServiceStatus.STOPPED.equals(serviceStatus)) {
			String message = resource
					.getMessage("MapService.measureDistance.MapService.stop");
			Logger.warning(resource.getMessage(
					"MapService.measureDistance.exception", message),
					LogType.FILE, logName);

			throw new Exception(message);
		}

		// 根据参数，转向指定的地图
		MapContainer mapContainer = selectMapContainer(mapName);

		// Unlike the image methods, a null name is not rejected here but falls back to the first
		// map.
		if (mapContainer == null) {
			return measureResult;
		}

		measureResult = mapContainer.measureDistance(points, measureParam);

		// 返回测量的结果
		return measureResult;
	}

	/**
	 * <p>
	 * 测量面积
	 * </p>
	 * 
	 * @param points
	 *            当前地图上用户选择的地图坐标数组，用来测量用户所选点构成的面的总距离
	 * @param measureParam
	 *            地图设置参数
	 * @param mapName
	 *            当前地图申请量算的地图名称
	 * @throws Exception
	 * @return MeasureResult类型的测量结果
	 */
	public MeasureResult measureArea(Point2D[] points,
			MeasureParam measureParam, String mapName) throws Exception {
		// Locking wrapper for area measurement from a point array.
		MeasureResult mesureResult = null;
		if (multithread) {
			mesureResult = measureAreaInternal(points, measureParam, mapName);
		} else {

			// 加锁
			imgLock.lock();

			try {
				mesureResult = measureAreaInternal(points, measureParam, mapName);
			} finally {

				// 解锁
				imgLock.unlock();
			}
		}

		return mesureResult;
	}

	private MeasureResult measureAreaInternal(Point2D[] points,
			MeasureParam measureParam, String mapName) throws Exception {

		MeasureResult measureResult = null;

		// 判断MapService的状态
		if (ServiceStatus.STOPPED.equals(serviceStatus)) {
			String message = resource
					.getMessage("MapService.measureArea.MapService.stop");
			Logger.warning(resource.getMessage(
					"MapService.measureArea.exception", message),
					LogType.FILE, logName);

			throw new Exception(message);
		}

		// 根据参数，转向指定的地图
		MapContainer mapContainer = selectMapContainer(mapName);

		if (mapContainer == null) {
			// A missing container gives null instead of an exception.
			return measureResult;
		}

		measureResult = mapContainer.measureArea(points, measureParam);

		// 返回测量的结果
		return measureResult;
	}
	
	/**
	 * <p>
	 * 根据查询几何对象返回面积信息
	 * </p>
	 * 
	 * @param geometry
	 *            当前地图上待测量的地图几何对象
	 * @param measureParam
	 *            地图设置参数
	 * @param mapName
	 *            当前地图申请量算的地图名称
	 * @throws Exception
	 * @return MeasureResult类型的测量结果
	 */
	public MeasureResult measureArea(Geometry geometry, MeasureParam measureParam, String mapName) throws Exception {
		// Overload that measures the area of a geometry instead of a point list.
		MeasureResult mesureResult = null;
		if (multithread) {
			mesureResult = measureAreaInternal(geometry, measureParam, mapName);
		} else {

			// 加锁
			imgLock.lock();

			try {
				mesureResult = measureAreaInternal(geometry, measureParam, mapName);
			} finally {

				// 解锁
				imgLock.unlock();
			}
		}

		return mesureResult;
	}

	private MeasureResult measureAreaInternal(Geometry geometry, MeasureParam measureParam, String mapName) throws Exception {

		MeasureResult measureResult = null;

		// 判断MapService的状态
		if (ServiceStatus.STOPPED.equals(serviceStatus)) {
			String message = resource.getMessage("MapService.measureAreaByGeometry.MapService.stop");
			Logger.warning(resource.getMessage("MapService.measureAreaByGeometry.exception", message), LogType.FILE, logName);
			throw new Exception(message);
		}

		// 根据参数，转向指定的地图
		MapContainer mapContainer = selectMapContainer(mapName);
		if (mapContainer == null) {
			return measureResult;
		}
		// Dispatches to the container's Geometry overload of measureArea.
		measureResult = mapContainer.measureArea(geometry, measureParam);

		// 返回测量的结果
		return measureResult;
	}

	/**
	 * <p>
	 * 在地图的鹰眼上闪烁地图范围
	 * </p>
	 * 
	 * @param overviewParam
	 *            鹰眼设置参数
	 * @throws Exception
	 * @return Overview型，表示指定地图范围在地图的鹰眼上闪烁
	 */
	public Overview getOverview(Overview overviewParam) throws Exception {
		// Locking wrapper for the overview image.
		Overview oView = null;
		if (multithread) {
			oView = getOverviewInternal(overviewParam);
		} else {

			// 加锁
			imgLock.lock();

			try {
				oView = getOverviewInternal(overviewParam);
			} finally {

				// 解锁
				imgLock.unlock();
			}
		}

		return oView;
	}

	private Overview getOverviewInternal(Overview overviewParam)
			throws Exception {

		// 判断MapService的状态
		if (ServiceStatus.STOPPED.equals(serviceStatus)) {
			String message = resource
					.getMessage("MapService.getOverview.MapService.stop");
			Logger.warning(resource.getMessage(
					"MapService.getOverview.exception", message),
					LogType.FILE, logName);
			throw new Exception(message);
		}

		// The map name is read from overviewParam itself, so a null overviewParam raises
		// NullPointerException on the next statement.
		Overview oView = null;

		// 获取鹰眼图片
		MapContainer mapContainer = selectMapContainer(overviewParam.mapName);

		if (mapContainer == null) {
			return oView;
		}

		oView = mapContainer.getOverview(overviewParam);

		// 返回获取的鹰眼图片
		return oView;
	}

	/**
	 * <p>
	 * 查询给定点的最近点
	 * </p>
	 * 
	 * @param geom
	 *            当前地图上用户选择的地图坐标
	 * @param tolerance
	 *            误差
	 * @param maxReturn
	 *            最多返回的最近点个数
	 * @param condition
	 *            查询条件对象
	 * @param mapName
	 *            当前地图点的地图名称
	 * @throws Exception
	 * @return ResultSet型，表示查询结果
	 */

	public ResultSet findNearest(Geometry geom, double tolerance, int maxReturn,
			QueryParam condition, String mapName) throws Exception {
		// Locking wrapper for nearest-feature search. tolerance and maxReturn are passed through
		// unchecked.
		ResultSet result = null;
		if (multithread) {
			result = findNearestInternal(geom, tolerance, maxReturn,
					condition, mapName);
		} else {

			// 加锁
			imgLock.lock();

			try {
				result = findNearestInternal(geom, tolerance, maxReturn,
						condition, mapName);
			} finally {

				// 解锁
				imgLock.unlock();
			}
		}

		return result;
	}

	private ResultSet findNearestInternal(Geometry geom, double tolerance,
			int maxReturn, QueryParam condition, String mapName)
			throws Exception {

		// 判断MapService的状态
		if (ServiceStatus.STOPPED.equals(serviceStatus)) {
			String message = resource
					.getMessage("MapService.findNearest.MapService.stop");
			Logger.warning(resource.getMessage(
					"MapService.findNearest.exception", message),
					LogType.FILE, logName);
			throw new Exception(message);
		}

		ResultSet result = null;

		// 根据查找条件，在指定地图上查询指定的点
		MapContainer mapContainer = selectMapContainer(mapName);

		if (mapContainer == null) {
			return result;
		}

		// Search semantics, including how maxReturn caps the results, live in the container.
		result = mapContainer.findNearest(geom, tolerance, maxReturn, condition);

		// 返回查询结果
		return result;
	}

	/**
	 * <p>
	 * 查找在指定距离内地图上的地图要素
	 * </p>
	 * 
	 * @param geom
	 *            查询几何对象
	 * @param radius
	 *            查询距离
	 * @param condition
	 *            查询参数
	 * @param mapName
	 *            地图名称
	 * @throws Exception
	 * @return ResultSet型，表示查询结果
	 */
	public ResultSet queryByDistance(Geometry geom, double radius,
			QueryParam condition, String mapName) throws Exception {
		// Locking wrapper for the distance-based query.
		ResultSet result = null;
		if (multithread) {
			result = queryByDistanceInternal(geom, radius, condition,
					mapName);
		} else {

			// 加锁
			imgLock.lock();

			try {
				result = queryByDistanceInternal(geom, radius, condition,
						mapName);
			} finally {

				// 解锁
				imgLock.unlock();
			}
		}

		return result;
	}

	private ResultSet queryByDistanceInternal(Geometry geom, double radius,
			QueryParam condition, String mapName) throws Exception {

		// 判断MapService的状态
		if (ServiceStatus.STOPPED.equals(serviceStatus)) {
			String message = resource
					.getMessage("MapService.queryByDistance.MapService.stop");
			Logger.warning(resource.getMessage(
					"MapService.queryByDistance.exception", message),
					LogType.FILE, logName);
			throw new Exception(message);
		}

		ResultSet result = null;

		// 根据查询参数，对指定的地图中指定范围的地图要素进行查询
		MapContainer mapContainer = selectMapContainer(mapName);

		if (mapContainer == null) {
			return result;
		}

		// radius reaches the container as given; zero or negative values are not filtered here.
		result = mapContainer.queryByDistance(geom, radius, condition);

		// 返回查询的结果
		return result;
	}

	/**
	 * <p>
	 * 按几何对象查找地图上的地图要素
	 * </p>
	 * 
	 * @param geom
	 *            查询几何对象
	 * @param mode
	 *            空间查询模式
	 * @param condition
	 *            查询参数
	 * @param mapName
	 *            地图名称
	 * @throws Exception
	 * @return ResultSet型，表示查询结果
	 */
	public ResultSet queryByGeometry(Geometry geom, SpatialQueryMode mode,
			QueryParam condition, String mapName) throws Exception {
		// Locking wrapper for spatial queries with a query mode.
		ResultSet result = null;
		if (multithread) {
			result = queryByGeometryInternal(geom, mode, condition, mapName);
		} else {

			// 加锁
			imgLock.lock();

			try {
				result = queryByGeometryInternal(geom, mode, condition, mapName);
			} finally {

				// 解锁
				imgLock.unlock();
			}
		}

		return result;
	}

	private ResultSet queryByGeometryInternal(Geometry geom,
			SpatialQueryMode mode, QueryParam condition, String mapName)
			throws Exception {

		// 判断MapService的状态
		if (ServiceStatus.STOPPED.equals(serviceStatus)) {
			String message = resource
					.getMessage("MapService.queryByGeometry.MapService.stop");
			Logger.warning(resource.getMessage(
					"MapService.queryByGeometry.exception", message),
					LogType.FILE, logName);
			throw new Exception(message);
		}

		ResultSet resultSet = null;

		// 获取指定地图中的符合查询参数的地图要素
		MapContainer mapContainer = selectMapContainer(mapName);

		if (mapContainer == null) {
			return resultSet;
		}

		// mode and condition are passed to the container without validation.
		resultSet = mapContainer.queryByGeometry(geom, mode, condition);

		// 返回查询结果
		return resultSet;
	}

	/**
	 * <p>
	 * 查询地图中的地图要素
	 * </p>
	 * 
	 * @param condition
	 *            查询参数
	 * @throws Exception
	 * @return ResultSet型，表示查询结果
	 */
	public ResultSet query(QueryParam condition, String mapName)
			throws Exception {
		// Locking wrapper for attribute queries.
		ResultSet result = null;
		if (multithread) {
			result = queryInternal(condition, mapName);
		} else {

			// 加锁
			imgLock.lock();

			try {
				result = queryInternal(condition, mapName);
			} finally {

				// 解锁
				imgLock.unlock();
			}
		}

		return result;
	}

	private ResultSet queryInternal(QueryParam condition, String mapName)
			throws Exception {

		// 判断MapService的状态
		if (ServiceStatus.STOPPED.equals(serviceStatus)) {
			String message = resource
					.getMessage("MapService.query.MapService.stop");
			Logger.warning(resource.getMessage("MapService.query.exception",
					message), LogType.FILE, logName);
			throw new Exception(message);
		}

		ResultSet result = null;

		// 根据查询参数查询该地图中的符合条件的地图要素
		if ((null != mapName) && (mapName.length() > 0)) {
			// Only a non-empty name reaches selection, so a null or empty name returns null
			// instead of falling back to the first map as other methods do.
			MapContainer mapContainer = selectMapContainer(mapName);

			if (mapContainer == null) {
				return result;
			}

			// Delegates to the container's querySQL with the condition unchanged.
			result = mapContainer.querySQL(condition);
		}

		// 返回查询结果
		return result;
	}

	/**
	 * <p>
	 * 获得默认的地图参数
	 * </p>
	 * 
	 * @return 默认的地图参数
	 * @throws Exception
	 *             异常
	 */
	public MapParam getDefaultMapParam(String mapName) throws Exception {
		// Locking wrapper returning a map's default parameters.
		MapParam mapParam = null;
		if (multithread) {
			mapParam = getDefaultMapParamInter(mapName);
		} else {

			// 加锁
			imgLock.lock();

			try {
				mapParam = getDefaultMapParamInter(mapName);
			} finally {

				// 解锁
				imgLock.unlock();
			}
		}

		return mapParam;
	}

	private MapParam getDefaultMapParamInter(String mapName) throws Exception {

		// 判断MapService的状态
		if (ServiceStatus.STOPPED.equals(serviceStatus)) {
			String message = resource
					.getMessage("MapService.getDefaultMapParam.MapService.stop");
			Logger.warning(resource.getMessage(
					"MapService.getDefaultMapParam.exception", message),
					LogType.FILE, logName);
			throw new Exception(message);
		}

		MapParam mapParam = null;

		// 获取指定地图的默认地图设置属性
		if ((null != mapName) && (mapName.length() > 0)) {
			// As with query, a null or empty name returns null rather than using the first map.
			MapContainer mapContainer = selectMapContainer(mapName);

			if (mapContainer == null) {
				return mapParam;
			}

			// A new MapParam is built from the container's default, so the caller receives a
			// separate MapParam object rather than the one the container returned.
			mapParam = new MapParam(mapContainer.getDefaultMapParam());
		}

		// 返回地图设置参数
		return mapParam;
	}

	/**
	 * <p>
	 * 输出地图的图例
	 * </p>
	 * 
	 * @param mapParam
	 *            地图设置参数
	 * @throws Exception
	 * @return String型，表示地图图例图片的相对路径
	 */
	public String outputLegend(MapParam mapParam) throws Exception {

		// Locking wrapper for legend output; the result is whatever the Internal method returns,
		// including null.
		String str = "";
		if (multithread) {
			str = outputLegendInternal(mapParam);
		} else {

			// 上锁
			imgLock.lock();

			try {
				str = outputLegendInternal(mapParam);
			} finally {

				// 解锁
				imgLock.unlock();
			}
		}
		return str;
	}

	private String outputLegendInternal(MapParam mapParam) throws Exception {

		// 判断MapService的状态
		if (ServiceStatus.STOPPED.equals(serviceStatus)) {
			String message = resource
					.getMessage("MapService.outputLegend.MapService.stop");
			Logger.warning(resource.getMessage(
					"MapService.outputLegend.exception", message),
					LogType.FILE, logName);
			throw new Exception(message);
		}

		// 获得地图的图例路径
		String legendPath = null;

		// A null mapParam yields null here instead of the IllegalArgumentException used by the
		// image methods.
		if (mapParam != null) {
			MapContainer mapContainer = selectMapContainer(mapParam.mapName);

			if (mapContainer == null) {
				return legendPath;
			}

			legendPath = mapContainer.outputLegend(mapParam);
		}

		// 返回图例路径
		return legendPath;
	}

	/**
	 * <p>
	 * 清除地图缓存
	 * </p>
	 * 
	 * @param param
	 *            清除缓存参数
	 * @throws Exception
	 *             异常
	 * @return boolean型，表示清除状态是否成功
	 */
	public boolean clearCache(ClearCacheParam param) throws Exception {
		// Locking wrapper for cache clearing.
		boolean isSucess = false;
		if (multithread) {
			isSucess = clearCacheInternal(param);
		} else {

			// 加锁
			imgLock.lock();

			try {
				isSucess = clearCacheInternal(param);
			} finally {

				// 解锁
				imgLock.unlock();
			}
		}

		return isSucess;
	}

	private boolean clearCacheInternal(ClearCacheParam param) throws Exception {

		// 判断MapService的状态
		if (ServiceStatus.STOPPED.equals(serviceStatus)) {
			String message = resource
					.getMessage("MapService.clearCache.MapService.stop");
			Logger.warning(resource.getMessage(
					"MapService.clearCache.exception", message),
					LogType.FILE, logName);

			throw new Exception(message);
		}

		// 调用MapContainer的clearCache()方法
		boolean isSuccess = true;

		// A null param reports success (true) without touching any container.
		if (param != null) {
			MapContainer mapContainer = selectMapContainer(param.mapName);

			if (mapContainer == null) {
				// An unknown map name reports failure as false rather than throwing.
				return false;
			}

			isSuccess = mapContainer.clearCache(param);
		}

		return isSuccess;
	}

	/**
	 * <p>
	 * 清除地图缓存
	 * </p>
	 * 
	 * @param param
	 *            清除缓存参数
	 * @throws Exception
	 *             异常
	 * @return boolean型，表示清除状态是否成功
	 */
	public boolean clearCache(ClearCacheParam param, boolean isSynchronous)
			throws Exception {
		// Overload that also tells the container whether to clear synchronously.
		boolean isSucess = false;
		if (multithread) {
			isSucess = clearCacheInternal(param, isSynchronous);
		} else {

			// 加锁
			imgLock.lock();

			try {
				isSucess = clearCacheInternal(param, isSynchronous);
			} finally {

				// 解锁
				imgLock.unlock();
			}
		}

		return isSucess;
	}

	private boolean clearCacheInternal(ClearCacheParam param,
			boolean isSynchronous) throws Exception {

		// 判断MapService的状态
		if (ServiceStatus.STOPPED.equals(serviceStatus)) {
			String message = resource
					.getMessage("MapService.clearCache.MapService.stop");
			Logger.warning(resource.getMessage(
					"MapService.clearCache.exception", message),
					LogType.FILE, logName);

			throw new Exception(message);
		}

		// 调用MapContainer的clearCache()方法
		boolean isSuccess = true;

		if (param != null) {
			MapContainer mapContainer = selectMapContainer(param.mapName);

			if (mapContainer == null) {
				return false;
			}

			// The synchronous flag is forwarded as-is to the container.
			isSuccess = mapContainer.clearCache(param, isSynchronous);
		}
		return isSuccess;
	}

	/**
	 * <p>
	 * 将地图坐标转换为经纬度坐标
	 * </p>
	 * 
	 * @param mapPts
	 *            待转换的地图坐标
	 * @param pjCoordSysType
	 *            坐标系统
	 * @throws Exception
	 * @return Point2D型，表示转换后的坐标
	 */
	public Point2D[] mapToLatLongCoords(Point2D[] mapPts,
			PJCoordSysType pjCoordSysType) throws Exception {
		// Locking wrapper for map-to-latitude/longitude conversion.
		Point2D[] pts = null;
		if (multithread) {
			pts = mapToLatLongCoordsInternal(mapPts, pjCoordSysType);
		} else {

			// 加锁
			imgLock.lock();

			try {
				pts = mapToLatLongCoordsInternal(mapPts, pjCoordSysType);
			} finally {

				// 解锁
				imgLock.unlock();
			}
		}

		return pts;
	}

	/**
	 * No map name is accepted here: the first listed map's container always does the conversion.
	 */
	private Point2D[] mapToLatLongCoordsInternal(Point2D[] mapPts,
			PJCoordSysType pjCoordSysType) throws Exception {

		// 判断MapService的状态
		if (ServiceStatus.STOPPED.equals(serviceStatus)) {
			String message = resource
					.getMessage("MapService.mapToLatLongCoords.MapService.stop");
			Logger.warning(resource.getMessage(
					"MapService.mapToLatLongCoords.exception", message),
					LogType.FILE, logName);
			throw new Exception(message);
		}

		Point2D[] pts = null;

		// 根据指定的坐标系统转换地图坐标为经纬度坐标
		MapContainer mapContainer = selectMapContainer(this.getMapNames()[0]);

		// Null when the first listed name has no container, for example when its container failed
		// to initialize.
		if (mapContainer == null) {
			return pts;
		}

		pts = mapContainer.mapToLatLongCoords(mapPts, pjCoordSysType);

		// 返回转换后的地图坐标
		return pts;
	}

	/**
	 * <p>
	 * 将经纬度坐标转换为地图坐标
	 * </p>
	 * 
	 * @param latLonPts
	 *            待转换的经纬度坐标
	 * @param pjCoordSysType
	 *            坐标系统
	 * @throws Exception
	 * @return Point2D型，表示转换后的坐标
	 */
	public Point2D[] latLongToMapCoords(Point2D[] latLonPts,
			PJCoordSysType pjCoordSysType) throws Exception {
		// Locking wrapper for the reverse conversion, again always using the first map.
		Point2D[] pts = null;
		if (multithread) {
			pts = latLongToMapCoordsInternal(latLonPts, pjCoordSysType);
		} else {

			// 加锁
			imgLock.lock();

			try {
				pts = latLongToMapCoordsInternal(latLonPts, pjCoordSysType);
			} finally {

				// 解锁
				imgLock.unlock();
			}
		}

		return pts;
	}

	private Point2D[] latLongToMapCoordsInternal(Point2D[] latLonPts,
			PJCoordSysType pjCoordSysType) throws Exception {

		// 判断MapService的状态
		if (ServiceStatus.STOPPED.equals(serviceStatus)) {
			String message = resource
					.getMessage("MapService.latLongToMapCoords.MapService.stop");
			Logger.warning(resource.getMessage(
					"MapService.latLongToMapCoords.exception", message),
					LogType.FILE, logName);
			throw new Exception(message);
		}

		Point2D[] pts = null;

		// 根据指定的坐标系统，转换经纬度坐标为地图坐标
		MapContainer mapContainer = selectMapContainer(this.getMapNames()[0]);

		if (mapContainer == null) {
			return pts;
		}

		// The coordinate system type is passed straight to the container.
		pts = mapContainer.latLongToMapCoords(latLonPts, pjCoordSysType);

		// 返回转换的地图坐标
		return pts;
	}

	/**
	 * <p>
	 * 改变默认图层集合
	 * </p>
	 * 
	 * @param layers
	 *            待改变的图层数据
	 * @throws Exception
	 * @return LayerCollection型，表示改变后的图层集合
	 */
	public LayerCollection setDefaultLayerCollection(LayerCollection layers,
			String mapName) throws Exception {
		// Locking wrapper for replacing a map's default layer collection.
		LayerCollection lCollection = null;
		if (multithread) {
			lCollection = setDefaultLayerCollectionInternal(layers, mapName);
		} else {

			// 加锁
			imgLock.lock();

			try {
				lCollection = setDefaultLayerCollectionInternal(layers, mapName);
			} finally {

				// 解锁
				imgLock.unlock();
			}
		}

		return lCollection;
	}

	private LayerCollection setDefaultLayerCollectionInternal(
			LayerCollection layers, String mapName) throws Exception {

		// 判断MapService的状态
		if (ServiceStatus.STOPPED.equals(serviceStatus)) {
			String message = resource
					.getMessage("MapService.setDefaultLayerCollection.MapService.stop");
			Logger.warning(resource.getMessage(
					"MapService.setDefaultLayerCollection.exception", message),
					LogType.FILE, logName);
			throw new Exception(message);
		}

		LayerCollection lCollection = null;

		// 设置指定地图的默认图层集合
		MapContainer mapContainer = selectMapContainer(mapName);

		if (mapContainer == null) {
			return lCollection;
		}

		// The container's returned collection is handed back as the result.
		lCollection = mapContainer.setDefaultLayerCollection(layers);

		// 返回默认图层集合
		return lCollection;
	}

	/**
	 * <p>
	 * 创建地图上标识轨迹的图层的地图图片
	 * </p>
	 * 
	 * @param mapParam
	 *            地图设置参数
	 * @throws Exception
	 * @return MapImage型，表示跟踪图层的地图图片
	 */
	public MapImage getTrackingLayerImage(MapParam mapParam) throws Exception {
		// Locking wrapper for the tracking layer image.
		MapImage trackingLyImg = null;
		if (multithread) {
			trackingLyImg = getTrackingLayerImageInternal(mapParam);
		} else {

			// 加锁
			imgLock.lock();

			try {
				trackingLyImg = getTrackingLayerImageInternal(mapParam);
			} finally {

				// 解锁
				imgLock.unlock();
			}
		}

		return trackingLyImg;
	}

	private MapImage getTrackingLayerImageInternal(MapParam mapParam)
			throws Exception {

		// 判断MapService的状态
		if (ServiceStatus.STOPPED.equals(serviceStatus)) {
			String message = resource
					.getMessage("MapService.getTrackingLayerImage.MapService.stop");
			Logger.warning(resource.getMessage(
					"MapService.getTrackingLayerImage.exception", message),
					LogType.FILE, logName);
			throw new Exception(message);
		}

		MapImage imagePath = null;

		// 获得跟踪图层的图片
		if (mapParam != null) {
			MapContainer mapContainer = selectMapContainer(mapParam.mapName);

			if (mapContainer == null) {
				return imagePath;
			}

			imagePath = mapContainer.getTrackingLayerImage(mapParam);
		} else {
			// A null mapParam here raises NullPointerException, not the IllegalArgumentException
			// used by the other image methods.
			throw new NullPointerException(
					resource.getMessage("MapService.getTrackingLayerImage.argument.MapParam.null"));
		}

		// 返回跟踪图层的图片
		return imagePath;
	}

	/**
	 * <p>
	 * MapService的自定义扩展接口
	 * </p>
	 * 
	 * @param xmlParam
	 *            XML格式的自定义业务请求串
	 * @exception Exception
	 *                异常
	 * @return String型，表示XML格式的自定义的返回结果
	 */
	public String customInvoke(String xmlParam) throws Exception {

		// 判断MapService的状态
		if (ServiceStatus.STOPPED.equals(serviceStatus)) {
			// customInvoke takes no lock even in single-thread mode; only the STOPPED check guards
			// it.
			String message = resource
					.getMessage("MapService.customInvoke.MapService.stop");

			Logger.warning(resource.getMessage(
					"MapService.customInvoke.exception", message),
					LogType.FILE, logName);
			throw new Exception(message);
		}

		// Stays empty when the request fails the XML check or has no mapName node, which selects
		// the first map.
		String mapName = "";

		// The map name is looked up only after the tag structure checks out. A null xmlParam makes
		// validateXML throw NullPointerException at its trim call.
		if (validateXML(xmlParam)) {
			// 从xml字符串里取得请求的地图名称
			mapName = XMLTool.getNodeText(xmlParam, "mapName");
		}

		if (mapName == null) {
			mapName = "";
		}

		// The whole original XML string, not just the name, is forwarded to the chosen container.
		MapContainer mapContainer = selectMapContainer(mapName);
		if (mapContainer == null) {
			return null;
		}

		return mapContainer.customInvoke(xmlParam);
	}

	/**
	 * 验证字符串是否符合XML格式规范
	 * 
	 * @param str
	 *            要验证的字符串
	 * @return 验证结果，如果是标准的XML格式返回true，否则返回false。
	 */
	private boolean validateXML(String str) {
		// Acts as a stack of open tag names, with the last element as the top.
		LinkedList xmlNode = new LinkedList();
		String tempString = str;

		boolean isXML = false;
		boolean isClose = false; // 当前标签以</开头时为true

		int locationStart = 0; // <的索引
		int locationEnd = 0; // >的索引
		int locationSpace = 0; // 空格的索引

		String nodeName;

		/* 如果标签完全匹配，改为true */
		isXML = (tempString.trim().matches("^<.*?>$") && tempString
				.matches("(<[^<]*?>.*?)+"));

		// Each pass consumes one tag plus any text before it. The loop ends when the string is
		// used up or a mismatch is found.
		while ((tempString.length() > 0) && isXML) {
			isClose = false;

			/* 获取开始标签 */
			locationStart = tempString.indexOf("<");

			// Example: for "World</mapName>" the search skips the text, locationStart becomes 5,
			// and the text before it is discarded together with the tag.
			if (locationStart == -1) {
				/* 没有< 无效的xml字符串 */
				isXML = false;
				break;
			}

			/* 判断是否为闭合标签 */
			if (tempString.indexOf("/") == (locationStart + 1)) {
				isClose = true;
				// The slash must follow the '<' directly, and the first slash anywhere in the
				// remaining string is the one tested. Advancing locationStart makes the name start
				// after the slash.
				locationStart++;
			}

			// The first '>' in the remaining string closes the current tag.
			locationEnd = tempString.indexOf(">");

			if (locationEnd == -1) {
				/* 没有> 无效的xml字符串 */
				isXML = false;
				break;
			}

			// The first space at or after the current tag start is used. It bounds the tag name
			// only when it comes before the '>' of the current tag.
			locationSpace = tempString.indexOf(" ", locationStart);

			/* 判断标签是否是无须闭合的单一性标签 */
			if (tempString.substring(locationEnd - 1, locationEnd).equals("/")) {
				// A tag ending in "/>" is consumed without touching the stack. Example: in
				// "<a><b/></a>", "<b/>" is dropped and "</a>" then pops "a".
				tempString = tempString.substring(locationEnd + 1);

				continue;
			} else {
				/* 取得标签的名称 */
				nodeName = "";

				if (locationSpace != -1) {
					/* 节点中有属性 */
					nodeName = tempString.substring(locationStart + 1,
							(locationEnd > locationSpace) ? locationSpace
									: locationEnd);
				} else {
					/* 节点中没有属性 */
					nodeName = tempString
							.substring(locationStart + 1, locationEnd);
				}

				/* 移除已经处理过的节点 */
				tempString = tempString.substring(locationEnd + 1);
			}

			/* 如果是开始节点,放入堆栈中 */
			if (!isClose) {
				// Example: "<mapName>" pushes "mapName", and the later "</mapName>" must match it
				// exactly to pop it.
				xmlNode.addLast(nodeName);
			} else {
				/* 是一个闭合节点 */
				if (!xmlNode.isEmpty()
						&& nodeName.equals((String) xmlNode.getLast())) {
					// A closing tag only matches the most recent open one, so "<a><b></a></b>"
					// fails at "</a>".
					xmlNode.removeLast();
				} else {
					/* 无效的XML格式 */
					isXML = false;

					break;
				}
			}
		}

		/* 如果此堆栈还有未闭合的标签，认为其不是有效的XML格式 */
		if ((xmlNode.size() > 0) || !isXML) {
			// Leftover open tags, such as in "<a><b></b>", make the string invalid even though
			// every tag parsed.
			return false;
		}

		return true;
	}

	/**
	 * <p>
	 * 获取MapService绑定的数据源信息
	 * </p>
	 * 
	 * @return DataSourceInfo型数组，保存着数据源的信息
	 * @exception Exception
	 *                异常
	 */
	public DataSourceInfo[] getDataSourceInfos() throws Exception {
		// Locking wrapper that lists the workspace's data sources.
		DataSourceInfo[] dsInfo = null;
		if (multithread) {
			dsInfo = getDataSourceInfosInternal();
		} else {

			// 加锁
			imgLock.lock();

			try {
				dsInfo = getDataSourceInfosInternal();
			} finally {

				// 解锁
				imgLock.unlock();
			}
		}

		return dsInfo;
	}

	private DataSourceInfo[] getDataSourceInfosInternal() throws Exception {

		// isSA设为变量，当SA版本时，为true
		Boolean bb = new Boolean(false);
		// bb is created false just above and never changed, so the listing block below always
		// runs.
		int dataSourceCount = 0;

		Datasources dataSources = null;
		DataSourceInfo[] dataSourceInfo = null;

		// 判断MapService的状态
		if (ServiceStatus.STOPPED.equals(serviceStatus)) {
			String message = resource.getMessage("MapService.service.stopped");

			Logger.warning(resource.getMessage(
					"MapService.dataSourceInfo.exceptionMsg", message),
					LogType.FILE, logName);

			throw new Exception(message);
		}

		Logger.debug(resource.getMessage("enter getDataSourceInfos."),
				LogType.FILE, logName);

		// 判断SA与非SA版本的区别
		if (!bb.booleanValue()) {

			// 获取所有dataSource信息
			try {
				// Reads the workspace directly; no MapContainer is involved.
				dataSources = superWorkspace.getDatasources();

				if (null != dataSources) {

					dataSourceCount = dataSources.getCount();

					// One slot per data source. A null data source leaves its slot null and only
					// logs.
					dataSourceInfo = new DataSourceInfo[dataSourceCount];

					for (int i = 0; i < dataSourceCount; i++) {
						Datasource dataSource = dataSources.get(i);
						if (null != dataSource) {
							dataSourceInfo[i] = new DataSourceInfo();
							// Only the alias is copied into each entry.
							dataSourceInfo[i].dataSourceName = dataSource
									.getAlias();
						} else {
							Logger.warning(resource.getMessage(
									"MapService.dataSourceInfo.dataSource.null",
									i + ""), LogType.FILE, logName);
						}
					}
				} else {
					Logger
							.warning(
									resource
											.getMessage("MapService.dataSourceInfo.getSourceName.fail"),
									LogType.FILE, logName);
				}
			} catch (Exception exc) {
				// Any exception is logged, not rethrown, so the caller can get null or a partly
				// filled array.
				Logger
						.warning(
								Tool
										.getExceptionMsg(
												resource
														.getMessage("MapService.dataSourceInfo.getAlldataSourceInfo.fail"),
												exc), LogType.FILE, logName);
			}
		}

		Logger.debug(resource.getMessage("exit.getDataSourceInfos"),
				LogType.FILE, logName);

		// 返回数据源信息
		return dataSourceInfo;
	}

	/**
	 * <p>
	 * 获取数据源下可用的所有数据集信息
	 * </p>
	 * 
	 * @param sourceName
	 *            数据源的名字
	 * @return DatasetInfo型数组，保存着数据集的信息
	 * @exception Exception
	 *                异常
	 */
	public DatasetInfo[] getDatasetInfos(String sourceName) throws Exception {
		// Locking wrapper listing the datasets of one named data source.
		DatasetInfo[] datasetInfo = null;
		if (multithread) {
			datasetInfo = getDatasetInfosInternal(sourceName);
		} else {

			// 加锁
			imgLock.lock();

			try {
				datasetInfo = getDatasetInfosInternal(sourceName);
			} finally {

				// 解锁
				imgLock.unlock();
			}
		}

		return datasetInfo;
	}

	private DatasetInfo[] getDatasetInfosInternal(String sourceName)
			throws Exception {

		DatasetInfo[] datasetInfo = null;

		// isSA设为变量，当SA版本时，为true
		Boolean bb = new Boolean(false);

		// 判断MapService的状态
		if (ServiceStatus.STOPPED.equals(serviceStatus)) {
			String message = resource.getMessage("MapService.service.stopped");

			Logger.warning(resource.getMessage(
					"MapService.datasetInfos.exceptionMsg", message),
					LogType.FILE, logName);

			throw new Exception(message);
		}

		Logger.debug(resource.getMessage("enter.getDatasetInfos"),
				LogType.FILE, logName);

		// 判断SA与非SA版本的区别
		if (!bb.booleanValue()) {

			// A null source name logs a warning and returns null.
			if (null == sourceName) {
				Logger.warning(resource
						.getMessage("MapService.datasetInfos.param.dataSourceName.param.null"),
						LogType.FILE, logName);
			} else {

				// 获取指定数据源下所有数据集信息
				try {
					Datasources datasources = superWorkspace.getDatasources();

					if (null != datasources) {
						// The data source is looked up by name. An unknown name logs a warning and
						// returns null.
						Datasource datasource = datasources.get(sourceName);

						if (datasource != null) {
							Datasets datasets = datasource.getDatasets();
							if (null != datasets) {
								int datasetCount = datasets.getCount();
								// One slot per dataset. Null datasets leave their slot null.
								datasetInfo = new DatasetInfo[datasetCount];
								for (int j = 0; j < datasetCount; j++) {
									Dataset dataset = datasets.get(j);

									if (dataset != null) {
										datasetInfo[j] = new DatasetInfo();
										datasetInfo[j].datasetName = dataset
												.getName();

										Rectangle2D pRect = dataset
												.getBounds();

										if (pRect != null) {
											// The library rectangle is copied in left, bottom,
											// right, top order. A dataset with no bounds keeps
											// bounds null.
											datasetInfo[j].bounds = new Rect2D(
													pRect.getLeft(), pRect
															.getBottom(),
													pRect.getRight(), pRect
															.getTop());
										}

										// The type is mapped by enum constant name. A name
										// DatasetType does not know becomes UNDEFINED, while a
										// null type leaves datasetType unset and logs.
										if (dataset.getType() != null) {

											// 把数据集类型转化成服务内部类型
											com.torrerio.services.commontypes.Enum enu = DatasetType.parse(
													DatasetType.class, dataset
															.getType().name());
											if (enu != null) {
												datasetInfo[j].datasetType = (DatasetType) enu;
											} else {
												datasetInfo[j].datasetType = DatasetType.UNDEFINED;
											}
										} else {
											Logger.warning(resource.getMessage(
													"MapService.datasetInfos.dataset.getName.notExist",
													dataset.getName()),
													LogType.FILE, logName);
										}

										// Every entry records the requested source name, whatever
										// happened to its type and bounds.
										datasetInfo[j].datasourceName = sourceName;
									} else {
										Logger
												.warning(
														resource
																.getMessage(
																		"MapService.datasetInfos.dataset.null",
																		j + ""),
														LogType.FILE, logName);
									}
								}
							} else {
								Logger.warning(resource.getMessage(
										"MapService.datasetInfos.datasource.datasets.null",
										sourceName), LogType.FILE, logName);
							}
						} else {
							Logger.warning(resource.getMessage(
									"MapService.datasetInfos.notExist",
									sourceName), LogType.FILE, logName);
						}
					} else {
						Logger
								.warning(
										resource
												.getMessage("MapService.datasetInfos.null"),
										LogType.FILE, logName);
					}
				} catch (Exception exc) {
					// Exceptions from the library calls are logged here, so the method returns
					// whatever had been filled in before the failure, or null.
					Logger.warning(Tool.getExceptionMsg(resource.getMessage(
							"MapService.datasetInfos.getDatasetInfos.null",
							sourceName), exc), LogType.FILE, logName);
				}
			}
		}

		Logger.debug(resource.getMessage("exit.getDatasetInfos"),
				LogType.FILE, logName);

		// 返回指定数据源下的所有数据集信息
		return datasetInfo;
	}

	/**
	 * <p>
	 * 查询距离给定几何对象在指定距离内的地图要素
	 * </p>
	 * 
	 * @param geom
	 *            当前地图上用户选择的地图坐标
	 * @param distance
	 *            查询距离
	 * @param condition
	 *            查询条件对象
	 * @param mapName
	 *            当前地图点的地图名称
	 * @throws Exception
	 * @return ResultSet型，表示查询结果
	 */

	public ResultSet nearest(Geometry geom, double distance,
			QueryParam condition, String mapName) throws Exception {
		// Locking wrapper for the distance-bounded nearest query.
		ResultSet result = null;
		if (multithread) {
			result = nearestInternal(geom, distance, condition, mapName);
		} else {

			// 加锁
			imgLock.lock();

			try {
				result = nearestInternal(geom, distance, condition, mapName);
			} finally {

				// 解锁
				imgLock.unlock();
			}
		}

		return result;
	}

	private ResultSet nearestInternal(Geometry geom, double distance,
			QueryParam condition, String mapName) throws Exception {

		// 判断MapService的状态
		if (ServiceStatus.STOPPED.equals(serviceStatus)) {
			// Logs under the queryByDistance message keys.
			String message = resource
					.getMessage("MapService.queryByDistance.MapService.stop");
			Logger.warning(resource.getMessage(
					"MapService.queryByDistance.exception", message),
					LogType.FILE, logName);
			throw new Exception(message);
		}

		ResultSet result = null;

		// 根据查询参数，对指定的地图中指定范围的地图要素进行查询
		MapContainer mapContainer = selectMapContainer(mapName);

		if (mapContainer == null) {
			return result;
		}

		// Uses the container's three-argument nearest.
		result = mapContainer.nearest(geom, distance, condition);

		// 返回查询的结果
		return result;
	}

	/**
	 * <p>
	 * 查询距离给定几何对象在指定distance距离内的地图要素
	 * </p>
	 * 
	 * @param geom
	 *            查询几何对象
	 * @param distance
	 *            查询距离
	 * @param condition
	 *            查询条件对象
	 * @param mapName
	 *            传给MapContainer查询的名称
	 * @param layerName
	 *            用于选取MapContainer的名称
	 * @throws Exception
	 * @return ResultSet型，表示查询结果
	 */
	public ResultSet nearest(Geometry geom, double distance,
			QueryParam condition, String mapName, String layerName)
			throws Exception {
		// Five-argument overload in which the container is chosen by layerName, not mapName.
		ResultSet result = null;
		if (multithread) {
			result = nearestInternal(geom, distance, condition, mapName,
					layerName);
		} else {

			// 加锁
			imgLock.lock();

			try {
				result = nearestInternal(geom, distance, condition, mapName,
						layerName);
			} finally {

				// 解锁
				imgLock.unlock();
			}
		}

		return result;
	}

	private ResultSet nearestInternal(Geometry geom, double distance,
			QueryParam condition, String mapName, String layerName)
			throws Exception {

		// 判断MapService的状态
		if (ServiceStatus.STOPPED.equals(serviceStatus)) {
			String message = resource
					.getMessage("MapService.queryByDistance.MapService.stop");
			Logger.warning(resource.getMessage(
					"MapService.queryByDistance.exception", message),
					LogType.FILE, logName);
			throw new Exception(message);
		}

		ResultSet result = null;

		// 根据查询参数，对指定的地图中指定范围的地图要素进行查询
		MapContainer mapContainer = selectMapContainer(layerName);

		if (mapContainer == null) {
			return result;
		}

		// Example: with layerName "World" and mapName "Roads", the "World" container runs the
		// search and receives "Roads" as its own argument.
		result = mapContainer.nearest(geom, distance, condition, mapName);

		// 返回查询的结果
		return result;
	}

	/**
	 * <p>
	 * 获取服务类型
	 * </p>
	 * 
	 * @return 服务类型
	 */
	public ServiceType getType() {
		// Constant service type used for every instance.
		return ServiceType.MAPSERVICE;
	}

	/**
	 * <p>
	 * 获取ServiceID
	 * </p>
	 * 
	 * @return ServiceID
	 */
	public String getServiceID() {
		// Null until initialize reaches the point where it records the name.
		return serviceName;
	}

	/**
	 * <p>
	 * 获取指定地图中对应图块的索引
	 * </p>
	 * 
	 * @param mapName
	 *            地图名称，可以为null
	 * @return 图块索引的二维数组 [[column, row] [column, row] ... ]，找不到地图时返回null
	 */
	public int[][] getIndex(String mapName, int lod, int charSetIndex,
			double totalColumns, Rect2D bounds) {
		// Tile index lookup neither takes the lock nor checks serviceStatus. After stop it still
		// returns null, because selectMapContainer finds nothing.
		MapContainer mapContainer = selectMapContainer(mapName);

		if (mapContainer == null) {
			return null;
		}

		return mapContainer.getIndex(lod, charSetIndex, totalColumns, bounds);
	}

	public int[][] getIndex(String mapName, int lod, int charSetIndex,
			double totalColumns, Rect2D bounds, String bounds1) {
		// Same as the overload above, but the extra string is passed through to the container.
		MapContainer mapContainer = selectMapContainer(mapName);

		if (mapContainer == null) {
			return null;
		}

		return mapContainer.getIndex(lod, charSetIndex, totalColumns, bounds,
				bounds1);
	}

	/**
	 * <p>
	 * 获取指定地图中对应图块的地图范围
	 * </p>
	 * 
	 * @param mapName
	 *            地图名称，可以为null
	 * @return 返回地图范围，找不到地图时返回null
	 */
	public Rect2D getTileBounds(String mapName, int column, int row, double lod,
			int charSetIndex, int type) {
		// Tile bound lookup, also without locking or a status check. A null or empty name uses the
		// first map.
		MapContainer mapContainer = selectMapContainer(mapName);

		if (mapContainer == null) {
			return null;
		}

		return mapContainer.getTileBounds(column, row, lod, charSetIndex, type);
	}

	public Rect2D getTileBounds(String mapName, int column, int row, double lod,
			int charSetIndex, int type, String bounds) {
		// The extra bounds string is forwarded to the container's matching overload.
		MapContainer mapContainer = selectMapContainer(mapName);

		if (mapContainer == null) {
			return null;
		}

		return mapContainer.getTileBounds(column, row, lod, charSetIndex, type,
				bounds);
	}

	/**
	 * <p>
	 * 内部检测License过期。目前停止不启用。
	 * </p>
	 * 
	 */
	private class CheckLicTimerTask extends TimerTask {

		/**
		 * The service this task was created for. The run method does nothing with it.
		 */
		private MapService mapService;

		/**
		 * <p>
		 * 构造函数。
		 * </p>
		 * 
		 * @param mapService
		 *            MapService
		 */
		public CheckLicTimerTask(MapService mapService) {
			// Only stores the reference. Scheduling on checkLicTimer would happen elsewhere, and
			// run does no work.
			this.mapService = mapService;
		}

		/**
		 * <p>
		 * 检测任务，目前为空。
		 * </p>
		 */
		@Override
		public void run() {
		}

	}

}
