/*
 * Guards and serves the mobile and iExpress license endpoints, and keeps license records current
 * in the background. init builds the two JAX-RS servlets, seeds the iExpress connection counts,
 * and starts daemon timers; destroy cancels those timers. handle runs under a lock and loads the
 * iExpress offline license file once. It then forwards /mobileLicenses requests unconditionally,
 * and forwards /onLineLicense requests only from mobile clients that pass the IP allow/deny rules.
 * The timer tasks remove idle connections from the shared MobileConnectionInfo pools and delete
 * expired member entries from the offline XML files.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.config.ClientType;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.IExpressServerInfo;
import com.torrerio.server.config.MobileAccessInfo;
import com.torrerio.server.config.MobileConnectionInfo;
import com.torrerio.server.config.MobileInfo;
import com.torrerio.server.config.MobileOffLineInfo;
import com.torrerio.server.config.impl.MobileConfigWriter;
import com.torrerio.server.host.webapp.HostTool;
import com.torrerio.server.host.webapp.resource.Resource;
import com.torrerio.services.licenses.MobileLicenseJaxrsServletForJersey;
import com.torrerio.services.licenses.OnLineLicenseJaxrsServletForJersey;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.ServerLicenseChecker;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p>
 * Description: 移动端许可处理
 * </p>
 */
public class MobileLicenseHandler extends AbstractHandler {
	// 10分钟时间间隔 电脑、平板
	private static final long ONLINE_TIMEOUT_MS = 600000L;
	// 7分钟时间间隔 iExpress
	private static final long IEXPRESS_CHECK_INTERVAL_MS = 420000L;
	private static final String MEMBER_TAG = "member";
	private static final String END_DATE_TAG = "endDate";
	private static final String UUID_ATTR = "uuid";
	private static final String MAX_CONNECT_COUNT_PROPERTY = "max.connect.count";
	private static ResourceManager resources = new ResourceManager(
			"com.torrerio.server.host.webapp.WebAppHost");
	private static String os = System.getProperty("os.name");
	/**
	 * Set once by the static block below and shared by every instance, including the timer tasks
	 * that read and rewrite the file.
	 */
	private static String authorizedFilePath;
	private static String offLineLicFilePath;
	/**
	 * Held for the whole of handle, so requests passing through this instance are processed one at
	 * a time, forwarding included.
	 */
	private ReentrantLock lock = new ReentrantLock();

	static {
		// linux和windows下许可文件默认路径处理
		// windows:TMP linux:/tmp
		if (StringUtils.uncapitalize(os).contains("windows")) {
			// uncapitalize only lowers the first letter, which is enough here: "Windows 10"
			// becomes "windows 10" and matches. The TMP environment variable must be set, or the
			// File constructor receives null.
			String tmpPath = new File(System.getenv("TMP")).getPath();
			authorizedFilePath = tmpPath + File.separator
					+ "authoriedFile.xml";
			offLineLicFilePath = tmpPath + File.separator
					+ "iExpressOfflineLicFile.xml";
		} else {
			// On other systems the names start with a dot, which makes the files hidden in /tmp.
			String tmpPath = "/tmp";
			authorizedFilePath = tmpPath + File.separator
					+ ".authoriedFile.xml";
			offLineLicFilePath = tmpPath + File.separator
					+ ".iExpressOfflineLicFile.xml";
		}
	}

	/**
	 * The two iExpress timers stay null unless the server runs as iExpress; destroy checks for
	 * that.
	 */
	private Timer onLineTimer = null;
	private Timer offLineTimer = null;
	private Timer iExpressOnLineTimer = null;
	private Timer iExpressOffLineTimer = null;
	/**
	 * These four fields are refreshed from the server config by loadAccessRules on each mobile
	 * request. They keep their previous values if the config has no mobile access info.
	 */
	private boolean ipRestrictionEnabled;
	private String allowRule;
	private String denyRule;
	private boolean allowRuleAvailable;
	private MobileLicenseJaxrsServletForJersey mobileServlet;
	private OnLineLicenseJaxrsServletForJersey onLineServlet;
	/**
	 * Read and set only while the lock is held in handle, so the offline file is loaded at most
	 * once per instance.
	 */
	private boolean offLineInfoLoaded;
	private MobileConfigWriter configWriter = MobileConfigWriter.getInstance();

	/**
	 * 构造函数
	 * 
	 * @param innerHandlers
	 */
	public MobileLicenseHandler(List<AbstractHandler> innerHandlers) {
		super(innerHandlers);
	}

	public MobileLicenseHandler() {
		super();
	}

	/**
	 * 私有方法判断过期
	 * 
	 * @param xmlNode
	 *            xml节点
	 * @return 是否过期
	 */
	private static boolean isExpired(Node xmlNode) {
		// A missing or unparseable endDate leaves dateEnd null, and the entry then counts as not
		// expired.
		boolean isExpired = false;
		Node node = XMLTool.getChildNode(xmlNode, END_DATE_TAG);
		String endDate = node.getTextContent();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); // 设置时间格式
		// 日期转化
		Date dateEnd = null;
		try {
			dateEnd = sdf.parse(endDate);
		} catch (ParseException e) {
			logger.warn(e.getMessage());
		}
		Date dateNow = null;
		Calendar cal = Calendar.getInstance(); // 使用日历类
		try {
			int year = cal.get(Calendar.YEAR); // 得到年
			int month = cal.get(Calendar.MONTH) + 1; // 得到月，因为从0开始的，所以要加1
			int day = cal.get(Calendar.DATE); // 得到天
			// Builds today's date at midnight by formatting and reparsing it. For example, an
			// endDate of 2024-03-05 is expired from 2024-03-06 onward but not on the end date
			// itself.
			dateNow = sdf.parse(year + "-" + month + "-" + day);
		} catch (ParseException e) {
			logger.warn(e.getMessage());
		}
		if (dateEnd != null && dateEnd.before(dateNow)) {
			isExpired = true;
		}
		return isExpired;
	}

	/**
	 * 初始化操作
	 * 
	 * @param config
	 *            过滤器配置
	 */
	@Override
	public void init(FilterConfig config) {
		mobileServlet = new MobileLicenseJaxrsServletForJersey();
		onLineServlet = new OnLineLicenseJaxrsServletForJersey();
		try {
			mobileServlet.init(getServletConfig(config));
			onLineServlet.init(getServletConfig(config));
		} catch (ServletException e) {
			logger.error(e.getMessage(), e);
		}

		// 初始化配置文件max.connect.count属性值，赋给iExpress连接最大数量
		String expressConnectCount = System
				.getProperty(MAX_CONNECT_COUNT_PROPERTY);
		// An unset property gives 0. A non-numeric value throws NumberFormatException out of init.
		int maxConnectCount = 0;
		if (!StringUtils.isEmpty(expressConnectCount)) {
			maxConnectCount = Integer.parseInt(expressConnectCount);
		}
		MobileConnectionInfo.setiExpressMaxConnectCount(maxConnectCount);
		// 根据系统时间，删除过期离线信息
		removeExpiredAuthorizedInfos(authorizedFilePath, ClientType.IEXPRESS);
		// 根据离线连接数信息，重新计算iExpress可用连接数
		int iExpressOfflineConnectCount = configWriter
				.getOffLineConnectCount(authorizedFilePath, "IEXPRESS");
		// For example, max.connect.count=10 with 3 unexpired offline IEXPRESS entries leaves 7
		// available connections. The expired entries were removed just before this, so they are
		// not counted.
		MobileConnectionInfo.setiExpressAvailableConnectionCount(maxConnectCount
				- iExpressOfflineConnectCount);
		// ========================================
		// 各定时器定时任务：固定频率轮询，或固定间隔执行（每隔1天在24点执行）
		// 1.每隔10min 检查过期的在线连接，并进行删除
		onLineTimer = new Timer(true);
		// Daemon timer, so it never keeps the JVM alive. The first run comes after 10 minutes,
		// then one run every 10 minutes.
		onLineTimer.schedule(new OnLineLicenseTask(), ONLINE_TIMEOUT_MS,
				ONLINE_TIMEOUT_MS);
		// 2.每天24点，检查过期的电脑、平板离线激活码，每天执行一次
		offLineTimer = new Timer(true);
		// The first run is at the next local midnight. The period is 10 * 3600 * 2400 = 86,400,000
		// ms, which is 24 hours.
		offLineTimer.scheduleAtFixedRate(new OffLineLicenseTask(),
				millisUntilNextDay(), 10 * 3600 * 2400);
		if (ServerLicenseChecker.isExpress()) {
			// 3.每隔7min检查iExpress服务在线连接，并刷新
			iExpressOnLineTimer = new Timer(true);
			// The task receives the Config taken from the servlet context now, not looked up again
			// on each run.
			iExpressOnLineTimer.schedule(
					new IExpressOnlineTask(HostTool.getConfig(config
							.getServletContext())), IEXPRESS_CHECK_INTERVAL_MS,
					IEXPRESS_CHECK_INTERVAL_MS);
			// 4.每天24点，检查过期iExpress激活码，并删除
			iExpressOffLineTimer = new Timer(true);
			iExpressOffLineTimer.scheduleAtFixedRate(
					new IExpressOffLineLicenseTask(), millisUntilNextDay(),
					10 * 3600 * 2400);
		}
	}

	/**
	 * 处理
	 * 
	 * @param request
	 *            请求
	 * @param response
	 *            响应
	 */
	@Override
	public void handle(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		lock.lock();
		try {
			// 离线许可文件信息只加载一次
			if (ServerLicenseChecker.isExpress() && !offLineInfoLoaded
					&& offLineLicFilePath != null) {
				String hostname = Tool.getHostName() + "_"
						+ request.getServerPort();
				MobileOffLineInfo mobileOffLineInfo = configWriter
						.loadIExpressOffLineLicInfo(offLineLicFilePath,
								hostname);
				// 验证离线许可文件信息结束日期，并删除过期文件内容
				removeExpiredOffLineInfo(offLineLicFilePath, mobileOffLineInfo);
				// The flag is set only after the load and expiry cleanup finish. Because this runs
				// under the lock, concurrent first requests cannot load the file twice.
				offLineInfoLoaded = true;
			}
			// 获取请求路径
			String pathInfo = getPathInfo(request);
			String baseUri = (String) request
					.getAttribute("com.torrerio.server.host.webapp.baseuri");

			// This route is forwarded without any mobile-header or IP check.
			if (pathInfo.startsWith("/mobileLicenses")) {
				// 转发：移动许可
				new WebAppRequestDispatcher(baseUri + "/mobileLicenses/*",
						mobileServlet).forward(request, response);
				this.setHandleFinished(request);
				return;
			}
			if (isMobileRequest(request)) {
				// 加载ip访问规则
				loadAccessRules();
				// 获取ip判断
				String remoteAddr = request.getRemoteAddr();
				// The IP rules apply only when restriction is enabled in the config. A blocked
				// client gets a 403 with a localized message.
				if (ipRestrictionEnabled && !isAddressAllowed(remoteAddr)) {
					writeForbidden(
							response,
							resources
									.getMessage(Resource.MobileLicenseHandlerIPNotAllowed.name()));
					this.setHandleFinished(request);
					return;
				}
				// The online-license route is reachable only from requests flagged as mobile that
				// passed the IP check.
				if (pathInfo.startsWith("/onLineLicense")) {
					// 转发：在线许可
					new WebAppRequestDispatcher(baseUri + "/onLineLicense/*",
							onLineServlet).forward(request, response);

					this.setHandleFinished(request);
					return;
				}
			}
		} finally {
			// Requests matching neither route reach this point without being marked finished.
			lock.unlock();
		}
	}

	/**
	 * 销毁
	 */
	@Override
	public void destroy() {
		// Setting each timer to null after cancel lets destroy run again without effect.
		if (onLineTimer != null) {
			onLineTimer.cancel();
			onLineTimer = null;
		}
		if (offLineTimer != null) {
			offLineTimer.cancel();
			offLineTimer = null;
		}
		if (iExpressOnLineTimer != null) {
			iExpressOnLineTimer.cancel();
			iExpressOnLineTimer = null;
		}
		if (iExpressOffLineTimer != null) {
			iExpressOffLineTimer.cancel();
			iExpressOffLineTimer = null;
		}
	}

	/** * 计时器处理 */
	static class OnLineLicenseTask extends TimerTask {
		@Override
		public void run() {
			Date dateNow = new Date();
			removeExpiredOnLineConnections(dateNow);
			removeExpiredIExpressConnections(dateNow);
		}

		private void removeExpiredOnLineConnections(Date dateNow) {
			// 获取电脑、平板 连接池信息
			Map<String, MobileInfo> mobileConnInfo = MobileConnectionInfo
					.getMobileConnInfo();
			// Keys are collected first and removed afterwards, because removing entries while
			// iterating entrySet would throw ConcurrentModificationException.
			List<String> exceptionList = findExpiredConnectionKeys(dateNow,
					mobileConnInfo);
			for (String key : exceptionList) {
				mobileConnInfo.remove(key);
				// The available count is reset once for each removed connection.
				MobileConnectionInfo.resetMobileAvaliableConnectCount(true);
			}
			// The pruned map is written back, whether it came back as a copy or as the live map.
			MobileConnectionInfo.setMobileConnInfo(mobileConnInfo);
		}

		private void removeExpiredIExpressConnections(Date dateNow) {
			// 获取 iExpress 连接池信息
			Map<String, MobileInfo> iExpressConnInfo = MobileConnectionInfo
					.getiExpressConnInfo();
			List<String> exceptionList = findExpiredConnectionKeys(dateNow,
					iExpressConnInfo);
			for (String key : exceptionList) {
				iExpressConnInfo.remove(key);
				MobileConnectionInfo.resetiExpressAvaliableConnectCount(true);
			}
			MobileConnectionInfo.setiExpressConnInfo(iExpressConnInfo);
		}

		private List<String> findExpiredConnectionKeys(Date dateNow,
				Map<String, MobileInfo> connMap) {
			MobileInfo mobileInfo;
			List<String> exceptionList = new ArrayList<String>();
			for (Map.Entry<String, MobileInfo> entry : connMap.entrySet()) {
				String key = entry.getKey();
				mobileInfo = entry.getValue();
				Date lastConnectTime = mobileInfo.getLastConnectTime();
				// The limit is strictly more than ONLINE_TIMEOUT_MS. A connection last seen
				// 600,001 ms ago is removed; one seen exactly 600,000 ms ago stays.
				if (dateNow.getTime() - lastConnectTime.getTime() > ONLINE_TIMEOUT_MS) {
					exceptionList.add(key);
				}
			}
			return exceptionList;
		}
	}

	/** * 过期删除离线激活码处理 */
	class OffLineLicenseTask extends TimerTask {
		/**
		 * Not static because it uses the outer instance's configWriter.
		 */
		@Override
		public void run() {
			File authorizedFile = new File(authorizedFilePath);
			// authorizedFile存在，才需要验证是否过期
			if (authorizedFile.exists()) {
				Document doc = XMLTool.parse(authorizedFile);
				Element docElement = doc.getDocumentElement();
				Node[] nodes = XMLTool.getChildNodes(docElement, MEMBER_TAG);
				for (Node node : nodes) {
					// 判断是否过期，过期取消对应激活码
					if (isExpired(node)) {
						String uuid = ((Element) node).getAttribute(UUID_ATTR);
						// Removal is matched by the uuid attribute, the same one just read from
						// the node.
						boolean hasRemoved = configWriter.deleteChildNodeByName(
								docElement, MEMBER_TAG, uuid);
						// The file is saved after each removal, so a failure midway keeps the
						// deletions already made.
						if (hasRemoved) {
							// 修改离线激活码最大数量
							MobileConnectionInfo
									.resetMobileAvaliableConnectCount(true);
							// 写入到authoriedFile.xml
							configWriter.saveFile(authorizedFile, doc);
						}
					}
				}
			}
		}
	}

	/** * 检查iExpress许可服务是否仍然可用，不可用时移除许可服务信息 */
	static class IExpressOnlineTask extends TimerTask {
		private Config config;
		private ConfigWriter configWriter;
		private MobileConfigWriter mobileConfig = MobileConfigWriter
				.getInstance();

		/**
		 * A null config leaves configWriter null as well.
		 */
		public IExpressOnlineTask(Config config) {
			this.config = config;
			this.configWriter = config == null ? null : config.getWriter();
		}

		@Override
		public void run() {
			IExpressServerInfo serverInfo = config.getiExpressLicenseServer();
			if (serverInfo != null) {
				String licenseServerUrl = serverInfo.address;
				// The path is appended directly, so the configured address must end with '/'. The
				// random number makes each heartbeat URL different.
				licenseServerUrl += "services/onLineLicense.rjson?num=" + Math.random();
				String result = null;
				try {
					result = mobileConfig.sendRequestWithResponse(
							licenseServerUrl, "GET", null);
				} catch (Exception e) {
					// Any failure to reach the server counts as a failed heartbeat.
					result = "false";
				}
				// Only a body of "true" (any case) keeps the server. Anything else removes it from
				// the config and clears the license server.
				if (!Boolean.parseBoolean(result)) {
					// 若心跳检测激活码失败，取消加载激活码，并对激活码进行置为不存在处理
					configWriter.removeIExpressServerInfo();
					ServerLicenseChecker.setLicenseServer(null);
				}
			}
		}
	}

	/** * iExpress 截止时间过期，删除离线激活码 */
	class IExpressOffLineLicenseTask extends TimerTask {
		@Override
		public void run() {
			// Uses the iExpress offline file, not the computer/tablet authorized file.
			File authorizedFile = new File(offLineLicFilePath);
			if (authorizedFile.exists()) {
				Document doc = XMLTool.parse(authorizedFile);
				Element docElement = doc.getDocumentElement();
				Node[] nodes = XMLTool.getChildNodes(docElement, MEMBER_TAG);
				for (Node node : nodes) {
					// 判断是否过期，过期取消对应激活码
					if (isExpired(node)) {
						String uuid = ((Element) node).getAttribute(UUID_ATTR);
						boolean hasRemoved = configWriter.deleteChildNodeByName(
								docElement, MEMBER_TAG, uuid);
						if (hasRemoved) {
							// 写入到iExpressOfflineLicFile.xml
							configWriter.saveFile(authorizedFile, doc);
							// The offline license is marked as absent only when running as
							// iExpress.
							if (ServerLicenseChecker.isExpress()) {
								// 更新，置为离线激活码不存在
								ServerLicenseChecker.setOffLicenseExist(false);
							}
						}
					}
				}
			}
		}
	}

	private void loadAccessRules() {
		// Read on each call, so config changes to the access rules take effect on the next mobile
		// request.
		MobileAccessInfo info = this.getServer().getConfig()
				.getMobileAccessInfo();
		if (info != null) {
			this.ipRestrictionEnabled = info.isEnable();
			this.allowRule = info.getAllowRule();
			this.denyRule = info.getDenyRule();
			this.allowRuleAvailable = info.isAllowRuleAvailable();
		}
	}

	/**
	 * private方法 判断离线激活码是否过期，过期删除文件里面的uuid
	 * 
	 * @param filePath
	 *            离线信息文件路径
	 * @param clientType
	 *            客户端类型
	 */
	private void removeExpiredAuthorizedInfos(String filePath,
			ClientType clientType) {
		// 根据clientType类型进行删除相应的离线激活码信息
		List<MobileOffLineInfo> mobileOffLineInfoList = configWriter
				.loadAuthorizedInfos(filePath, clientType.toString());
		// An empty list returns before the XML file is parsed.
		if (mobileOffLineInfoList.size() == 0) {
			return;
		}
		Date dateNow = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); // 设置时间格式

		String f1 = authorizedFilePath;
		File f = new File(f1);
		Document doc = XMLTool.parse(f);
		Element docElement = doc.getDocumentElement();
		// 遍历List数据结果
		for (MobileOffLineInfo offLineInfo : mobileOffLineInfoList) {
			String endDate = offLineInfo.getEndDate(); // 获取结束时间
			// 日期转化
			Date dateEnd = null;
			try {
				dateEnd = sdf.parse(endDate);
			} catch (ParseException e) {
				logger.warn(e.getMessage());
			}
			// dateNow is the current instant, not midnight. An entry ending today is therefore
			// already past, since midnight of that day comes before now.
			if (dateEnd != null && dateEnd.before(dateNow)) {
				// 删除过期uuid
				String authorizedNum = offLineInfo.getAppId();
				// 根据uuid，删除节点信息
				boolean hasChildRemoved = configWriter.deleteChildNodeByName(
						docElement, MEMBER_TAG, authorizedNum);
				// The file is saved after each removal, as in the timer tasks.
				if (hasChildRemoved) {
					configWriter.saveFile(f, doc);
				}
			}
		}
	}

	/**
	 * private方法 iExpress服务，判断过期离线激活码，过期时删除对应文件里面的uuid
	 * 
	 * @param filePath
	 *            离线许可文件路径
	 * @param offLineInfo
	 *            离线许可信息
	 */
	private void removeExpiredOffLineInfo(String filePath,
			MobileOffLineInfo offLineInfo) {
		Date dateNow = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); // 设置时间格式

		File f = new File(filePath);
		// A missing file leaves everything as is, including the offline-license flag.
		if (f.exists()) {
			Document doc = XMLTool.parse(f);
			Element docElement = doc.getDocumentElement();
			String endDate = offLineInfo.getEndDate(); // 获取结束时间
			// 日期转化
			Date dateEnd = null;
			// An empty end date means the entry never expires here.
			if (StringUtils.isNotEmpty(endDate)) {
				try {
					dateEnd = sdf.parse(endDate);
				} catch (ParseException e) {
					logger.warn(e.getMessage());
				}
				if (dateEnd != null && dateEnd.before(dateNow)) {
					// 删除过期uuid
					boolean hasRemoved = removeChildByUuid(docElement,
							MEMBER_TAG, offLineInfo.getAppId());
					if (hasRemoved) {
						// 写入文件
						configWriter.saveFile(f, doc);
						// 置为离线激活码不存在
						ServerLicenseChecker.setOffLicenseExist(false);
					}
				}
			}
		}
	}

	/**
	 * @param response
	 * @param resource
	 * @throws IOException
	 */
	private void writeForbidden(HttpServletResponse response, String resource)
			throws IOException {
		// Encoding and content type are set before getWriter, because the writer's charset is
		// fixed when it is obtained.
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html;charset=UTF-8");
		response.setStatus(HttpServletResponse.SC_FORBIDDEN);
		Writer w = response.getWriter();
		w.write(resource);
	}

	/**
	 * 判断是否移动端请求：包括客户端拦截器处理
	 * 
	 * @param request
	 * 
	 * @return
	 */
	private boolean isMobileRequest(HttpServletRequest request) {
		// The first header named isMobile or isIExpress (any case) decides the result. Its value
		// is parsed as a boolean, so "TRUE" counts but "1" does not.
		Enumeration<String> names = request.getHeaderNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			if (StringUtils.equalsIgnoreCase(name, "isMobile")
					|| StringUtils.equalsIgnoreCase(name, "isIExpress")) {
				return Boolean.parseBoolean(request.getHeader(name));
			}
		}
		return false;
	}

	/**
	 * 是否授权ip 判断
	 * 
	 * @param requestAddress
	 *            请求地址
	 * @return 是否授权
	 */
	private boolean isAddressAllowed(String requestAddress) {
		// Allow mode with an empty allowRule, or deny mode with an empty denyRule, lets every
		// address through.
		boolean isAllowed = true;
		String[] requestAddLevelArr = requestAddress.split("\\.");
		if (allowRuleAvailable) {
			if (!StringUtils.isEmpty(allowRule)) {
				// In allow mode with rules present, an address is rejected unless one
				// comma-separated rule matches it.
				isAllowed = false;
				String[] allowRuleArr = allowRule.split(",");
				for (String rule : allowRuleArr) {
					String[] levelRule = rule.split("\\.");
					boolean hasRunKeyCodeMatch = matchRulePattern(
							requestAddLevelArr, levelRule);
					if (hasRunKeyCodeMatch) {
						isAllowed = true;
						break;
					}
				}
			}
		} else {
			// In deny mode, one matching rule is enough to reject the address.
			if (!StringUtils.isEmpty(denyRule)) {
				String[] denyRuleArr = denyRule.split(",");
				for (String rule : denyRuleArr) {
					String[] levelRule = rule.split("\\.");
					boolean hasRunKeyCodeMatch = matchRulePattern(
							requestAddLevelArr, levelRule);
					if (hasRunKeyCodeMatch) {
						isAllowed = false;
						break;
					}
				}
			}
		}
		return isAllowed;
	}

	/**
	 * @param requestAddLevelArr
	 *            请求地址
	 * @param levelRule
	 *            规则
	 * @return 结果
	 */
	private boolean matchRulePattern(String[] requestAddLevelArr,
			String[] levelRule) {
		boolean hasRunKeyCodeMatch = true;
		// The rule must have at least as many dot-separated parts as the address, or the index
		// throws. Each address part must be numeric for parseInt.
		for (int i = 0; i < requestAddLevelArr.length; i++) {
			int requestAddLevel = Integer.parseInt(requestAddLevelArr[i]);
			// "[min-max]" is an inclusive range. The brackets are stripped in the caller's freshly
			// split array.
			if (levelRule[i].startsWith("[") && levelRule[i].endsWith("]")) {
				levelRule[i] = levelRule[i].replace("[", " ");
				levelRule[i] = levelRule[i].replace("]", " ");
				levelRule[i] = levelRule[i].trim();
				String[] entry = levelRule[i].split("-");
				int min = Integer.parseInt(entry[0]);
				int max = Integer.parseInt(entry[1]);
				hasRunKeyCodeMatch = requestAddLevel >= min
						&& requestAddLevel <= max;
				if (!hasRunKeyCodeMatch) {
					break;
				}
			} else if (levelRule[i].equals("*")) {
				hasRunKeyCodeMatch = true;
			} else {
				int denyAddLevel = Integer.parseInt(levelRule[i]);
				hasRunKeyCodeMatch = requestAddLevel == denyAddLevel;
				if (!hasRunKeyCodeMatch) {
					break;
				}
			}
		}
		return hasRunKeyCodeMatch;
	}

	/**
	 * 计算离下一天开始剩余的毫秒数。
	 */
	private long millisUntilNextDay() {
		Date dateNow = new Date();
		// The deprecated Date constructor uses a year offset from 1900 and normalizes overflowing
		// days: Jan 31 + 1 becomes Feb 1. At 22:30 the method returns 5,400,000 ms.
		Date datePast = new Date(
				Calendar.getInstance().get(Calendar.YEAR) - 1900, Calendar
						.getInstance().get(Calendar.MONTH), Calendar
						.getInstance().get(Calendar.DATE) + 1);
		return datePast.getTime() - dateNow.getTime();
	}

	/**
	 * 删除节点子业务
	 * 
	 * @param parent
	 *            父节点
	 * @param nodeName
	 *            子数据节点
	 * @param nodeWhere
	 *            uuid信息
	 * @return 是否删除成功
	 */
	private boolean removeChildByUuid(Node parent, String nodeName,
			String nodeWhere) {
		// A null parent or no matching children gives false, with nothing removed.
		if (parent == null) {
			return false;
		}
		boolean removeSuccess = false;
		Node[] nodes = XMLTool.getChildNodes(parent, nodeName);
		if (nodes == null) {
			return false;
		}
		for (Node node : nodes) {
			if (node != null) {
				// Reads a uuid child element; a node without one makes childNode null.
				Node childNode = XMLTool.getChildNode(node, UUID_ATTR);
				// 获取uuid信息
				String tmpPathUuid = childNode.getTextContent();
				if (tmpPathUuid != null && tmpPathUuid.equals(nodeWhere)) {
					parent.removeChild(node);
					removeSuccess = true;
					// Only the first matching node is removed.
					break;
				}
			}
		}
		return removeSuccess;
	}
}
