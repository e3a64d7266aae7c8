/*
 * Manages cloud licensing for the server: signing in to a remote license service, listing the
 * licenses the user may use, activating one, and giving it back. A singleton is created through
 * initIfAbsent and holds the login flag, the setting and a cache of license entries, all shared by
 * the synchronized public methods and an hourly timer task. Activation calls the service, stores
 * the active id and return id in the setting, persists it through the ConfigWriter, then hands the
 * license text to LicenseTool and notifies listeners. Returning deletes the local license file,
 * tells the service, clears the active state and persists again. Login must come first; almost
 * every operation checks it.
 */
package com.torrerio.services.licenses;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.torrerio.cloudlicense.api.LicenseService;
import com.torrerio.cloudlicense.commontypes.ApplyFormalLicenseRequest;
import com.torrerio.cloudlicense.commontypes.ApplyFormalLicenseResponse;
import com.torrerio.cloudlicense.commontypes.ApplyTrialLicenseRequest;
import com.torrerio.cloudlicense.commontypes.ApplyTrialLicenseResponse;
import com.torrerio.cloudlicense.commontypes.LicenseId;
import com.torrerio.cloudlicense.commontypes.LicenseInfo;
import com.torrerio.cloudlicense.commontypes.MachineInfo;
import com.torrerio.cloudlicense.commontypes.QueryFormalLicenseRequest;
import com.torrerio.cloudlicense.commontypes.QueryFormalLicenseResponse;
import com.torrerio.cloudlicense.commontypes.QueryTrialLicenseRequest;
import com.torrerio.cloudlicense.commontypes.QueryTrialLicenseResponse;
import com.torrerio.cloudlicense.commontypes.ReturnId;
import com.torrerio.cloudlicense.commontypes.ReturnLicenseRequest;
import com.torrerio.cloudlicense.commontypes.ServiceResponse;
import com.torrerio.cloudlicense.commontypes.SoftwareInfo;
import com.torrerio.cloudlicense.commontypes.Version;
import com.torrerio.cloudlicense.impl.LicenseServiceFactory;
import com.torrerio.license.commontypes.Module;
import com.torrerio.license.commontypes.ProductId;
import com.torrerio.license.commontypes.ProductType;
import com.torrerio.online.sso.AuthenticationException;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.components.commontypes.CloudLicenseActiveMode;
import com.torrerio.services.components.commontypes.CloudLicenseInfo;
import com.torrerio.services.components.commontypes.CloudLicenseSetting;
import com.torrerio.services.components.commontypes.CloudLicenseStatus;
import com.torrerio.services.components.commontypes.LicenseMode;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.util.LicenseTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 云授权管理类
 */
public final class CloudLicenseManager {
	/**
	 * Fixed map key under which the trial entry is cached, so it never collides with a formal
	 * license id returned by the service.
	 */
	private final static String trialLicenseId = "TRIALLICENSEID";
	/**
	 * Volatile so getInstance and the unsynchronized setInstance see the latest reference across
	 * threads.
	 */
	private volatile static CloudLicenseManager instance;
	private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");
	private static final LocLogger logger = LogUtil.getLocLogger(CloudLicenseManager.class, resourceManager);
	/**
	 * Delegate built by SimpleEventHelper; this class calls change(true) after an activation and
	 * change(false) after logout or a failed expiry check.
	 */
	private LicenseValidChangeListener changeListener = (LicenseValidChangeListener) SimpleEventHelper.createDelegate(LicenseValidChangeListener.class);
	private static final String encoding = "utf-8";
	/**
	 * Placed between the message and the cause text in throwException's debug log.
	 */
	private static final String causeSeparator = ";cause by:";
	/**
	 * Read by checkLoggedIn, which most operations call first; updateConfig also uses it to pick
	 * the license mode it persists.
	 */
	private boolean loggedIn = false;
	private CloudLicenseSetting setting;
	/**
	 * Cache of license entries keyed by license id, rebuilt from scratch on every refresh and read
	 * by activation, trial checks and getCurrentActiveLicenseInfo.
	 */
	private Map<String, CloudLicenseInfo> licenseInfos = Maps.newHashMap();
	/**
	 * Static directory holding the local license file; it is read once at class load and can be
	 * replaced later through setUgoPath.
	 */
	private static String ugoPath = Tool.getSystemUGOPath();
	private Timer checkTimer;
	private ConfigWriter configWriter;
	private LicenseService licenseService;
	/**
	 * Set from the trial activation response and reset by clearActiveLicense; a formal activation
	 * leaves it as it was.
	 */
	private boolean staffLicense = false;

	/**
	 * Builds a fresh setting from the given one, or a default one when null; any failure during
	 * the login steps is logged and the instance is still created.
	 */
	private CloudLicenseManager(final CloudLicenseSetting currentSetting, final ConfigWriter configWriter) throws CloudLicenseException {
		this.setConfigWriter(configWriter);
		if (currentSetting == null) {
			this.setting = new CloudLicenseSetting();
		} else {
			this.setting = new CloudLicenseSetting(currentSetting);
		}
		// A missing mode defaults to ONLINE so later equals checks on activeMode never see null.
		if (setting.activeMode == null) {
			setting.activeMode = CloudLicenseActiveMode.ONLINE;
		}
		// Daemon timer, so it does not keep the JVM alive once other threads end.
		checkTimer = new Timer("CouldLicenseChecker", true);
		// Runs checkLicense with both the first delay and the period at 60 * 1000 * 60 = 3,600,000
		// ms, one hour; exceptions are caught so the timer thread keeps running.
		checkTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					logger.debug(resourceManager.getMessage(Resource.CloudLicenseManager_StartCheckCloudLicense));
					checkLicense();
					logger.debug(resourceManager.getMessage(Resource.CloudLicenseManager_CheckCloudLicenseFinished));
				} catch (Exception e) {
					logger.warn(resourceManager.getMessage(Resource.CloudLicenseManager_CheckLicenseFailedAndExceptionMessageIs) + e.getMessage());
				}
			}
		}, 60 * 1000 * 60, 60 * 1000 * 60);

		try {
			// Restores the stored session only when both user name and password are present.
			if (StringUtils.isNotEmpty(setting.userName) && StringUtils.isNotEmpty(setting.password)) {
				// An offline activation is trusted locally: the user is marked logged in without
				// contacting the service, so licenseInfos stays empty until a refresh.
				if (StringUtils.isNotEmpty(setting.activeLicenseId) && CloudLicenseActiveMode.OFFLINE.equals(setting.activeMode)) {
					this.loggedIn = true;
					LicenseTool.refresh();
				} else {
					// Online path: log in, load the license list, then re-activate the stored
					// license, which first returns the previous activation.
					userLogin(setting.userName, setting.password);
					this.refreshCurrentUserLicenseInfos();
					if (StringUtils.isNotEmpty(setting.activeLicenseId)) {
						activeLicense(setting.activeLicenseId, setting.activeMode);
					}
				}
			}
		} catch (Exception e) {
			logger.warn(resourceManager.getMessage(Resource.CloudLicenseManager_InitializeLicenseFailedAndExceptionMessageIs) + e.getMessage());
			logger.debug(resourceManager.getMessage(Resource.CloudLicenseManager_InitializeLicenseFailedAndExceptionMessageIs) + e.getMessage(), e);
		}
	}

	public synchronized void setConfigWriter(ConfigWriter configWriter) {
		this.configWriter = configWriter;
	}

	/**
	 * 用户退出登录
	 */
	public synchronized void userLogout() throws CloudLicenseException {
		checkLoggedIn();
		returnLicense();
		this.setting.userName = null;
		this.setting.password = null;
		this.setting.eMail = null;
		// Closing the service drops the old credentials, so the next login builds a new service; a
		// close failure is logged and the reference is still cleared.
		if (licenseService != null) {
			try {
				licenseService.close();
			} catch (IOException e) {
				logger.warn("We have an IOException when cloudlicense userlogout !", e);
			}
			licenseService = null;
		}
		this.loggedIn = false;
		// Persists DefaultLicense mode and the setting with credentials removed.
		updateConfig();
		LicenseTool.refresh();
		changeListener.change(false);
	}

	/**
	 * 检查是否已经登录
	 */
	private synchronized void checkLoggedIn() throws CloudLicenseException {
		if (!this.loggedIn) {
			throw new CloudLicenseException(resourceManager.getMessage(Resource.CloudLicenseManager_NoLogin));
		}
	}

	/**
	 * 刷新配置
	 */
	private synchronized void updateConfig() {
		if (loggedIn) {
			this.configWriter.updateLicenseMode(LicenseMode.CloudLicense);
		} else {
			this.configWriter.updateLicenseMode(LicenseMode.DefaultLicense);
		}
		this.configWriter.updateCloudLicenseSetting(this.setting);
	}

	/**
	 * 用户登录
	 */
	public synchronized void userLogin(final String userName, final String password) throws CloudLicenseException {
		if (this.loggedIn) {
			throw new CloudLicenseException(resourceManager.getMessage(Resource.CloudLicenseManager_HaveALogin));
		}
		if (licenseService == null) {
			createLicenseService(userName, password);
		}
		this.setting.userName = userName;
		this.setting.password = password;
		// The user name doubles as the e-mail value stored in the setting.
		this.setting.eMail = userName;
		this.loggedIn = true;
		updateConfig();
	}

	/**
	 * 创建license服务
	 */
	private void createLicenseService(final String sudUserName, final String password) throws CloudLicenseException {
		if (!StringUtils.isEmpty(sudUserName) && !StringUtils.isEmpty(password)) {
			try {
				if (licenseService == null) {
					licenseService = LicenseServiceFactory.create(sudUserName, password, getProductType());
				}
			} catch (AuthenticationException ex) {
				throwException(resourceManager.getMessage(Resource.CloudLicenseManager_LoginFailed), null);
			} catch (Exception e) {
				throwException(resourceManager.getMessage(Resource.CloudLicenseManager_LoginFailed), null);
			}
		} else {
			throw new IllegalArgumentException(resourceManager.getMessage(Resource.CloudLicenseManager_EnterUserNameAndPassword));
		}
	}

	/**
	 * 获得license服务
	 */
	private LicenseService getLicenseService() throws CloudLicenseException {
		if (this.licenseService == null) {
			createLicenseService(setting.userName, setting.password);
		}
		return this.licenseService;
	}

	/**
	 * 获得产品类型
	 */
	private com.torrerio.license.commontypes.ProductType getProductType() {
		com.torrerio.services.util.ProductTypeUtil.ProductType type = ProductTypeUtil.getProductType();
		com.torrerio.license.commontypes.ProductType productType;
		switch (type) {
		case iEdge:
			productType = com.torrerio.license.commontypes.ProductType.IEXPRESS;
			break;
		case iPortal:
			productType = com.torrerio.license.commontypes.ProductType.IPORTAL;
			break;
		default:
			productType = com.torrerio.license.commontypes.ProductType.ISERVER;
		}
		return productType;
	}

	/**
	 * 获取当前用户所拥有的所有有效的授权（包含试用授权）
	 */
	public synchronized List<CloudLicenseInfo> getCurrentUserLicenseInfos() throws CloudLicenseException {
		checkLoggedIn();
		return Lists.newArrayList(licenseInfos.values());
	}

	/**
	 * Returns a display name only for the product codes listed; null, blank or unlisted codes give
	 * null, which makes the refresh skip that license.
	 */
	private String getProductName(ProductId productId) {
		if (productId == null) return null;
		if (StringUtils.isBlank(productId.getCode())) return null;
		switch (productId.getCode()) {
			case "9003001":
				return "SuperMap iServer 9D " + resourceManager.getMessage(Resource.Standard);
			case "9003002":
				return "SuperMap iServer 9D " + resourceManager.getMessage(Resource.Professional);
			case "9003003":
				return "SuperMap iServer 9D " + resourceManager.getMessage(Resource.Advanced);
			case "9004001":
				return "SuperMap iPortal 9D " + resourceManager.getMessage(Resource.Standard);
			case "9004002":
				return "SuperMap iPortal 9D " + resourceManager.getMessage(Resource.Professional);
			case "9004003":
				return "SuperMap iPortal 9D " + resourceManager.getMessage(Resource.Advanced);
			case "9007001":
				return "SuperMap iEdge 9D";
			default:
				return null;
		}

	}

	@Deprecated
	public synchronized List<CloudLicenseInfo> refreshCurrentUserLicenseInfos() throws CloudLicenseException {
		checkLoggedIn();
		this.licenseInfos.clear();
		//add formal
		QueryFormalLicenseResponse response = queryFormalLicenses();
		ProductType currentProductType = getProductType();
		if (response != null && response.licenses != null) {
			for (LicenseInfo licenseInfo : response.licenses) {
				// Licenses for other product types are skipped, so only licenses this server can
				// use are cached.
				if (currentProductType != licenseInfo.productType) {
					continue;
				}
				String productName = getProductName(licenseInfo.productId);
				if (StringUtils.isBlank(productName)) {
					continue;
				}
				CloudLicenseInfo info = new CloudLicenseInfo();
				info.id = licenseInfo.id.value();
				Module[] modules = licenseInfo.moduleCode;
				// Array has one slot per module; null modules leave a null entry at the same
				// index.
				String[] moduleNames = new String[modules.length];
				for (int i = 0; i < modules.length; i++) {
					Module module = modules[i];
					if (module != null) {
						moduleNames[i] = module.getLocaleName();
					}
				}
				info.productInfo = productName;
				info.moduleNames = moduleNames;
				// Permanent licenses are shown as 99999 remaining days so callers can treat every
				// entry as having a day count.
				if (licenseInfo.permanent) {
					// 将永久授权设置为99999天
					info.remianDays = 99999;
				} else {
					info.remianDays = licenseInfo.remainDays;
				}
				// Converts by enum constant name; a server status with no matching
				// CloudLicenseStatus name throws IllegalArgumentException.
				info.status = CloudLicenseStatus.valueOf(licenseInfo.status.toString());
				info.isTrial = false;
				licenseInfos.put(info.id, info);
			}
		}
		// The trial entry is added only when the service reports a trial is available.
		if (hasTrialLicense()) {
			CloudLicenseInfo trialInfo = createTrialLicenseInfo();
			licenseInfos.put(trialInfo.id, trialInfo);
		}
		// Returns a new list copied from the cache values, so callers cannot change the cache
		// through it.
		return getCurrentUserLicenseInfos();
	}

	/**
	 * 生成试用版信息
	 */
	private CloudLicenseInfo createTrialLicenseInfo() {
		CloudLicenseInfo trialInfo = new CloudLicenseInfo();
		trialInfo.id = trialLicenseId;
		trialInfo.isTrial = true;
		trialInfo.moduleNames = new String[] {resourceManager.getMessage(Resource.CloudLicenseManager_TrialLicense)};
		trialInfo.productInfo = resourceManager.getMessage(Resource.CloudLicenseManager_TrialVersion);
		trialInfo.status = CloudLicenseStatus.NON_ALLOCATED;
		trialInfo.remianDays = 90;
		return trialInfo;
	}

	/**
	 * 获取用户拥有的正式授权
	 */
	private QueryFormalLicenseResponse queryFormalLicenses() throws CloudLicenseException {
		LicenseService service = getLicenseService();
		QueryFormalLicenseRequest request = new QueryFormalLicenseRequest();
		request.pageCount(Integer.MAX_VALUE);
		request.productType(getProductType());
		request.version(getVersion());
		ServiceResponse response = null;
		try {
			response = service.query(request);
		} catch (IOException e) {
			throwException("Get license failed !", e);
		}
		serviceResponseSucceeded(response);
		return (QueryFormalLicenseResponse) response.data;
	}

	/**
	 * Every query and apply request uses this same version.
	 */
	private Version getVersion() {
		return Version.VERSION_9D;
	}

	/**
	 * 当前用户是否有可以使用的试用版
	 */
	private boolean hasTrialLicense() throws CloudLicenseException {
		LicenseService service = getLicenseService();
		QueryTrialLicenseRequest request = new QueryTrialLicenseRequest();
		request.productType(getProductType());
		request.version(getVersion());
		ServiceResponse response = null;
		try {
			response = service.query(request);
		} catch (IOException e) {
			throwException("Get license failed !", e);
		}
		try {
			serviceResponseSucceeded(response);
		} catch (Exception e) {
			return false;
		}
		if (response.data == null) return false;

		return ((QueryTrialLicenseResponse) response.data).trial;
	}

	/**
	 * Response codes in this set are treated as success by serviceResponseSucceeded.
	 */
	Set<Integer> ignoredResponseCodes = Sets.newHashSet(1453, 1454, 1455, 1456);

	/**
	 * 验证调用LicenseService成功，若失败抛出异常
	 */
	public void serviceResponseSucceeded(ServiceResponse<?> serviceResponse) throws CloudLicenseException {
		if (serviceResponse != null && serviceResponse.code != 0) {
			if (ignoredResponseCodes.contains(serviceResponse.code)) {
				return;
			}
			throw new CloudLicenseException(serviceResponse.code + serviceResponse.des);
		}
	}

	/**
	 * 获取当前激活的证书信息
	 */
	public synchronized CloudLicenseInfo getCurrentActiveLicenseInfo() throws CloudLicenseException {
		checkLoggedIn();
		if (StringUtils.isEmpty(this.setting.activeLicenseId)) {
			return null;
		}
		return licenseInfos.get(this.setting.activeLicenseId);
	}

	/**
	 * 获取当前激活证书的状态
	 */
	public synchronized CloudLicenseActiveMode getCurrentActiveLicenseStatus() {
		return this.setting.activeMode;
	}

	/**
	 * 激活一个授权
	 *
	 * @param licenseId
	 *            激活的授权ID
	 * @param mode
	 *            在线还是离线
	 * @throws CloudLicenseException
	 */
	public void activeLicense(final String licenseId, CloudLicenseActiveMode mode) throws CloudLicenseException {
		checkLoggedIn();
		if (StringUtils.isEmpty(licenseId)) {
			throw new CloudLicenseException(resourceManager.getMessage(Resource.CloudLicenseManager_HasLicenseOrNot));
		}
		if (!licenseInfos.containsKey(licenseId)) {
			refreshCurrentUserLicenseInfos();
			if (!licenseInfos.containsKey(licenseId)) {
				throw new CloudLicenseException(resourceManager.getMessage(Resource.CloudLicenseManager_HasLicenseOrNot));
			}
		}
		if (mode == null) {
			mode = CloudLicenseActiveMode.ONLINE;
		}
		boolean isTrialLicense = isTrialLicense(licenseId);
		if (CloudLicenseActiveMode.OFFLINE.equals(mode) && isTrialLicense) {
			throw new CloudLicenseException(resourceManager.getMessage(Resource.CloudLicenseManager_TrialLicenseCannotOffLine));
		}
		// The current activation is given back before applying the new one, so switching from
		// license A to B returns A first; a server-side return failure is only logged.
		returnLicense();
		activateLicense(licenseId, mode, isTrialLicense);
	}

	/**
	 * 检查试用授权不能离线后，重新激活授权（不先归还）
	 */
	private void checkAndActivateLicense(String licenseId, CloudLicenseActiveMode mode) throws CloudLicenseException {
		boolean isTrialLicense = isTrialLicense(licenseId);
		if (CloudLicenseActiveMode.OFFLINE.equals(mode) && isTrialLicense) {
			throw new CloudLicenseException(resourceManager.getMessage(Resource.CloudLicenseManager_TrialLicenseCannotOffLine));
		}
		activateLicense(licenseId, mode, isTrialLicense);
	}

	/**
	 * Asks the service for the license, then records it. The setting is persisted before the
	 * license text is stored, so a storage failure throws with the new id already saved.
	 */
	private void activateLicense(String licenseId, CloudLicenseActiveMode mode, boolean isTrialLicense) throws CloudLicenseException {
		ActivedLicenseInfo activedLicenseInfo;
		MachineInfo machineInfo = createMachineInfo();
		SoftwareInfo softwareInfo = new SoftwareInfo();
		softwareInfo.productType = getProductType();
		softwareInfo.version = getVersion();
		logger.info(resourceManager.getMessage(Resource.CloudLicenseManager_ActiveLicense.name(), licenseId));
		if (isTrialLicense) {
			activedLicenseInfo = applyTrialLicense(softwareInfo, machineInfo);
		} else {
			// Formal requests carry the day count from getLicenseDays.
			activedLicenseInfo = applyFormalLicense(licenseId, softwareInfo, machineInfo, getLicenseDays(licenseId, mode));
		}
		setting.activeLicenseId = licenseId;
		setting.activeMode = mode;
		setting.activeLicenseReturnId = activedLicenseInfo.returnId;
		StringBuilder message = new StringBuilder();
		message.append(resourceManager.getMessage(Resource.CloudLicenseManager_ActivatedLicense));
		message.append(setting.activeLicenseId);
		if (StringUtils.isNotBlank(setting.activeLicenseReturnId)) {
			message.append(";");
			message.append(resourceManager.getMessage(Resource.CloudLicenseManager_ReturnLicenseID));
			message.append(setting.activeLicenseReturnId);
		}
		logger.info(message.toString());
		updateConfig();

		try {
			LicenseTool.setLicenseTxt(activedLicenseInfo.license);
		} catch (Exception e) {
			logger.warn(resourceManager.getMessage(Resource.CloudLicenseManager_SaveLicenseToFileFailed) + activedLicenseInfo.license);
			throw new CloudLicenseException(resourceManager.getMessage(Resource.CloudLicenseManager_SaveLicenseFailed));
		}
		// Failures while switching the checker mode, refreshing or notifying are only logged at
		// debug level; the activation still counts as done.
		try {
			LicenseChecker.setLicenseMode(LicenseMode.CloudLicense);
			LicenseTool.refresh();
			changeListener.change(true);
		} catch (Exception e) {
			logger.debug(e.getMessage(), e);
		}
	}

	/**
	 * Identifies this machine to the service by host name and MAC address.
	 */
	private MachineInfo createMachineInfo() {
		MachineInfo machineInfo = new MachineInfo();
		machineInfo.name = Tool.getHostName();
		machineInfo.macAddr = Tool.getLocalMACAddr();
		return machineInfo;
	}

	/**
	 * Fails when the id is not cached; for any cached id and any mode it returns 1.
	 */
	private int getLicenseDays(final String licenseId, final CloudLicenseActiveMode mode) throws CloudLicenseException {
		CloudLicenseInfo info = this.licenseInfos.get(licenseId);
		if (info == null) {
			throw new CloudLicenseException("Cannot find license !");
		}
		return 1;
	}

	/**
	 * 申请试用授权
	 */
	private ActivedLicenseInfo applyTrialLicense(SoftwareInfo softwareInfo, MachineInfo mmachineInfo) throws CloudLicenseException {
		LicenseService service = getLicenseService();
		ApplyTrialLicenseRequest request = new ApplyTrialLicenseRequest();

		ServiceResponse response;
		try {
			request.machine = mmachineInfo;
			request.software = softwareInfo;
			request.days = 1;
			response = service.apply(request);
		} catch (IOException e) {
			throw new CloudLicenseException(resourceManager.getMessage(Resource.CloudLicenseManager_ActiveTrialLicenseFailed), e);
		}
		serviceResponseSucceeded(response);
		ApplyTrialLicenseResponse data = (ApplyTrialLicenseResponse) response.data;
		this.staffLicense = data.isSuperMapStaffLicense();
		return buildActivedLicenseInfo(data.license, data.returnId);
	}

	/**
	 * 根据ApplyFormalLicenseResponse或者ApplyTrialLicenseResponse生成
	 */
	private ActivedLicenseInfo buildActivedLicenseInfo(final String license, ReturnId returnId) throws CloudLicenseException {
		if (StringUtils.isBlank(license)) {
			throw new CloudLicenseException(resourceManager.getMessage(Resource.CloudLicenseManager_ActiveLicenseFailed_DataNull));
		}
		if (returnId == null || StringUtils.isBlank(returnId.value())) {
			throw new CloudLicenseException(resourceManager.getMessage(Resource.CloudLicenseManager_ActiveLicenseFailed_ReturnIdNull));
		}
		return new ActivedLicenseInfo(license, returnId.value());
	}

	/**
	 * 申请正式授权
	 */
	private ActivedLicenseInfo applyFormalLicense(String licenseId, SoftwareInfo softwareInfo, MachineInfo mmachineInfo, int authorizeDays)
			throws CloudLicenseException {
		LicenseService service = getLicenseService();
		ApplyFormalLicenseRequest request = new ApplyFormalLicenseRequest();

		ServiceResponse response;
		try {
			request.licenseId = new LicenseId(licenseId);
			request.machine = mmachineInfo;
			request.software = softwareInfo;
			request.days = authorizeDays;
			response = service.apply(request);
		} catch (Exception e) {
			throw new CloudLicenseException(resourceManager.getMessage(Resource.CloudLicenseManager_ActiveFormalLicenseFailed, licenseId), e);
		}
		serviceResponseSucceeded(response);
		ApplyFormalLicenseResponse data = (ApplyFormalLicenseResponse) response.data;
		return buildActivedLicenseInfo(data.license, data.returnId);
	}

	/**
	 * Pairs the license text with the return id needed to give the license back later.
	 */
	private class ActivedLicenseInfo {
		ActivedLicenseInfo(String license, String returnId) {
			this.returnId = returnId;
			this.license = license;
		}

		/**
		 * 归还授权时使用的ID
		 */
		String returnId;

		/**
		 * 成功申请成功后，授权服务器返回的license
		 */
		String license;
	}

	/**
	 * A license counts as a trial when it uses the fixed trial id or its cached entry is flagged
	 * as a trial.
	 */
	private boolean isTrialLicense(String licenseId) {
		if (trialLicenseId.equals(licenseId)) {
			return true;
		}
		CloudLicenseInfo info = licenseInfos.get(licenseId);
		if (info != null && info.isTrial) return true;
		return false;
	}

	/**
	 * 更换激活模式
	 */
	public synchronized void changeStatus(final CloudLicenseActiveMode status) throws CloudLicenseException {
		checkLoggedIn();
		if (status == null || status.equals(this.setting.activeMode)) {
			return;
		}
		activeLicense(setting.activeLicenseId, status);
	}

	/**
	 * Picks the localized word used in return log messages.
	 */
	private String getLicenseTypeName(boolean isTrialLicense) {
		return isTrialLicense ? resourceManager.getMessage(Resource.CloudLicenseManager_TrialLicense_Str) : resourceManager.getMessage(Resource.CloudLicenseManager_FormalLicense_Str);
	}

	/**
	 * Local cleanup comes first, so the license file and text are removed even when no license is
	 * active. A blank return id throws and leaves the active state in place.
	 */
	private void returnLicense() throws CloudLicenseException {
		checkLoggedIn();
		deleteLicenseFile();
		LicenseTool.setLicenseTxt(null);
		if (StringUtils.isBlank(setting.activeLicenseId)) return;
		if (StringUtils.isBlank(setting.activeLicenseReturnId)) {
			throw new CloudLicenseException(resourceManager.getMessage(Resource.CloudLicenseManager_CannotReturnLicense_ReturnIdNull));
		}
		logger.info(resourceManager.getMessage(Resource.CloudLicenseManager_StartToReturnLicense));
		boolean trial = isTrialLicense(setting.activeLicenseId);
		logger.info(resourceManager.getMessage(Resource.CloudLicenseManager_ReturnLicense, getLicenseTypeName(trial)));
		// If the service cannot be obtained, the exception leaves here and the active state is not
		// cleared.
		LicenseService service = getLicenseService();
		try {
			ServiceResponse response;
			// Trials are released by return id alone; formal licenses need both license id and
			// return id.
			if (trial) {
				response = service.deleteTrialLicense(new ReturnId(setting.activeLicenseReturnId));
			} else {
				ReturnLicenseRequest request = new ReturnLicenseRequest();
				request.licenseId = new LicenseId(setting.activeLicenseId);
				request.returnId = new ReturnId(setting.activeLicenseReturnId);
				response = service.returns(request);
			}

			serviceResponseSucceeded(response);
			logger.info(resourceManager.getMessage(Resource.CloudLicenseManager_LicenseReturned, getLicenseTypeName(trial)));

		} catch (IOException e) {
			logger.warn(resourceManager.getMessage(Resource.CloudLicenseManager_CloudLicenseReturnFailed, getLicenseTypeName(trial), setting.activeLicenseId, setting.activeLicenseReturnId), e);
		} catch (CloudLicenseException e) {
			logger.warn(resourceManager.getMessage(Resource.CloudLicenseManager_CloudLicenseReturnFailed, getLicenseTypeName(trial), setting.activeLicenseId, setting.activeLicenseReturnId), e);
		}
		clearActiveLicense();
		updateConfig();
	}

	/**
	 * Resets to no active license, ONLINE mode and no staff license.
	 */
	private void clearActiveLicense() {
		this.setting.activeLicenseId = null;
		this.setting.activeLicenseReturnId = null;
		this.setting.activeMode = CloudLicenseActiveMode.ONLINE;
		staffLicense = false;
	}

	private void saveLicenseFile(final String licenseCode) throws CloudLicenseException {
		writeLicenseFile(licenseCode, ugoPath, "lincense.lic7c");
	}

	/**
	 * Deletes the license file only if it exists; a failed delete throws, which stops
	 * returnLicense before LicenseTool's text is cleared.
	 */
	private void deleteLicenseFile() throws CloudLicenseException {
		File file = new File(ugoPath, "lincense.lic7c");
		if (file.exists()) {
			try {
				FileUtils.forceDelete(file);
			} catch (IOException e) {
				logger.warn(resourceManager.getMessage(Resource.CloudLicenseManager_DeleteLicenseFailed) + file.getAbsolutePath());
				throw new CloudLicenseException(resourceManager.getMessage(Resource.CloudLicenseManager_DeleteLicenseFailed) + file.getAbsolutePath());
			}
		}
	}

	/**
	 * Writes the text with the class's UTF-8 encoding.
	 */
	private void writeLicenseFile(String licenseCode, String directory, String fileName) throws CloudLicenseException {
		File file = new File(directory, fileName);
		try {
			FileUtils.writeStringToFile(file, licenseCode, encoding);
		} catch (final IOException e) {
			logger.warn(resourceManager.getMessage(Resource.CloudLicenseManager_WriteLicenseFailed));
			throw new CloudLicenseException(resourceManager.getMessage(Resource.CloudLicenseManager_WriteLicenseFailed), e);
		}
	}

	/**
	 * Always throws; the four branches only choose whether a message and a cause are attached and
	 * what is logged.
	 */
	private void throwException(String message, Throwable t) throws CloudLicenseException {
		if (StringUtils.isEmpty(message)) {
			if (t == null) {
				throw new CloudLicenseException();
			} else {
				logger.debug(t.getMessage(), t);
				throw new CloudLicenseException(t);
			}
		} else {
			if (t == null) {
				logger.debug(message, t);
				throw new CloudLicenseException(message);
			} else {
				logger.debug(message + causeSeparator + t.getMessage(), t);
				throw new CloudLicenseException(message, t);
			}
		}
	}

	/**
	 * 检查当前授权是否正常，若失效则归还授权
	 */
	public synchronized void checkLicense() {
		if (!loggedIn || StringUtils.isEmpty(setting.activeLicenseId)) {
			return;
		}
		logger.debug(resourceManager.getMessage(Resource.CloudLicenseManager_StartCheckCloudLicense));
		try {
			// Renewal errors are logged and the expiry check below still runs, so a failed renewal
			// is judged by the stored expiry date.
			refreshCurrentUserLicenseInfos();
			checkAndActivateLicense(setting.activeLicenseId, setting.activeMode);
		} catch (Exception e) {
			String message = StringUtils.join(new String[] { resourceManager.getMessage(Resource.CloudLicenseManager_CheckLicenseFailedAndExceptionMessageIs), e.getMessage() });
			logger.warn(message);
			logger.debug(message, e);
		}
		Date expirationTime = LicenseTool.getExpireDate();
		// Expired when the expiry time is before now; an expiry one second ago gives -1000 ms, so
		// the check fails.
		boolean checkFailed = expirationTime.getTime() - new Date().getTime() < 0;
		if (checkFailed) {
			logger.warn(resourceManager.getMessage(Resource.CloudLicenseManager_CheckLicenseFailed));
			logger.debug(resourceManager.getMessage(Resource.CloudLicenseManager_CheckCloudLicenseFailed) + "Mode:" + setting.activeMode);
			// Each cleanup step has its own try so a failed return does not stop the refresh or
			// the listener notification.
			try {
				returnLicense();
			} catch (Exception e) {
				logger.debug(resourceManager.getMessage(Resource.CloudLicenseManager_ReturnLicenseAndExceptionMessageIs) + e.getMessage(), e);
			}
			try {
				LicenseTool.refresh();
			} catch (Exception e) {
				logger.debug(e.getMessage(), e);
			}
			changeListener.change(false);
		}
		logger.debug(resourceManager.getMessage(StringUtils.join(new Resource[] { Resource.CloudLicenseManager_CheckLicenseAndResultIs }), String.valueOf(!checkFailed)));
	}

	public synchronized boolean isHasLogin() {
		return loggedIn;
	}

	/**
	 * 释放资源
	 */
	public void destroy() {
		try {
			if (checkTimer != null) {
				checkTimer.cancel();
				checkTimer = null;
			}
		} catch (Exception e) {
			logger.debug(e.getMessage(), e);
		}
		try {
			if (licenseService != null) {
				licenseService.close();
				licenseService = null;
			}
		} catch (Exception e) {
			logger.debug(e.getMessage(), e);
		}
	}

	/**
	 * 获取设置信息，除去密码
	 */
	public synchronized CloudLicenseSetting getCloudLicenseSetting() {
		CloudLicenseSetting result = new CloudLicenseSetting(this.setting);
		result.password = null;
		return result;
	}

	public boolean hasActivedStaffLicense() {
		return staffLicense;
	}

	enum RequestMethod {
		GET, PUT, POST, DELETE
	}

	/**
	 * The added listener is attached to the delegate that this class notifies on activation,
	 * logout and failed checks.
	 */
	public synchronized void addCloudLicenseChangeListener(LicenseValidChangeListener listener) {
		SimpleEventHelper.addListener(changeListener, listener);
	}

	/**
	 * Creates the singleton only when none exists, so later calls ignore their arguments.
	 */
	public synchronized static void initIfAbsent(CloudLicenseSetting setting, ConfigWriter configWriter) throws CloudLicenseException {
		if (instance == null) {
			instance = new CloudLicenseManager(setting, configWriter);
		}
	}

	/**
	 * Replaces the instance without the class lock and without destroying the previous one.
	 */
	public static void setInstance(CloudLicenseManager instance) {
		CloudLicenseManager.instance = instance;
	}

	/**
	 * Returns null until initIfAbsent or setInstance has run.
	 */
	public synchronized static CloudLicenseManager getInstance() {
		return instance;
	}

	/**
	 * Drops the reference only; it does not call destroy, so the old instance's timer and service
	 * are left as they are.
	 */
	public synchronized static void clearInstance() {
		instance = null;
	}

	/**
	 * Affects later deletes of the license file in every instance, since the path is static.
	 */
	public synchronized static void setUgoPath(String ugoPath) {
		CloudLicenseManager.ugoPath = ugoPath;
	}

	/**
	 * Replaces the service directly; the next getLicenseService call uses it instead of logging
	 * in.
	 */
	void setLicenseService(LicenseService licenseService) {
		this.licenseService = licenseService;
	}

	void setSetting(CloudLicenseSetting setting) {
		this.setting = setting;
	}
}
