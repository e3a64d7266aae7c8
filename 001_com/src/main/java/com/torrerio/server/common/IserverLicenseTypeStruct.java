/*
 * Records which license features the running process holds, as public boolean flags that the
 * constructor fills once by asking LicenseChecker about each LicenseType. The edition flags
 * (standard, professional, enterprise) are checked only when Tool.startMode is NORMAL; in any
 * other start mode they stay false whatever the license grants. The feature flags are checked in
 * every start mode. Nothing updates the flags after construction, so reading a changed license
 * needs a new instance.
 */
package com.torrerio.server.common;

import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.util.StartMode;
import com.torrerio.services.util.Tool;

/**
 * <p>
 * License类型信息。
 * </p>
 */
public class IserverLicenseTypeStruct extends LicenseTypesStruct {
	/** 标准版 */
	public boolean iServerStandard = false;
	/** 专业版 */
	public boolean iServerProfessional = false;
	/** 企业版 */
	public boolean iServerEnterprise = false;
	public boolean iServerSpatial = false;
	/** 网络分析 */
	public boolean iServerNetwork = false;
	/** 交通换乘 */
	public boolean iServerTrafficTransfer = false;
	public boolean iServerSpace = false;

	/** 统计专题图 */
	public boolean iServerChart = false;
	
	/// 独立服务节点配置
	public boolean iServerServiceNodeAddition = false;
	
	/// 态势标绘
	public boolean iServerSituationEvolution = false;
	
	/// 标绘
	public boolean iServerPlot = false;
	/// 空间处理
	public boolean iServerSpatialProcessing = false;
	/**
	 * Like every flag here, this stays false unless its constructor check passes, here for
	 * LicenseType.SPATIAL_STREAMING.
	 */
	public boolean iServerSpatialStreaming = false;

	public IserverLicenseTypeStruct() {
		// The three edition checks are independent of each other, so more than one edition flag
		// can be true at once.
		if (StartMode.NORMAL.equals(Tool.startMode)){
			if(LicenseChecker.isAllowed(LicenseType.ENTERPRISE)){
				iServerEnterprise = true;
			}
			if (LicenseChecker.isAllowed(LicenseType.STANDARD)) {
				iServerStandard = true;
			}
			if (LicenseChecker.isAllowed(LicenseType.PROFESSIONAL)) {
				iServerProfessional = true;
			}
		}
		// From here on, each check runs regardless of start mode and sets only its own flag.
		if (LicenseChecker.isAllowed(LicenseType.SPATIAL)) {
			iServerSpatial = true;
		}
		if (LicenseChecker.isAllowed(LicenseType.NETWORK)) {
			iServerNetwork = true;
		}
		if (LicenseChecker.isAllowed(LicenseType.TRAFFIC_TRANSFER)) {
			iServerTrafficTransfer = true;
		}
		if (LicenseChecker.isAllowed(LicenseType.CHART)) {
			iServerChart = true;
		}
		if(LicenseChecker.isAllowed(LicenseType.SERVICE_NODE_ADDITION)){
			iServerServiceNodeAddition = true;
		}
		if(LicenseChecker.isAllowed(LicenseType.SITUATIONEVOLUTION)){
			iServerSituationEvolution = true;
		}
		if(LicenseChecker.isAllowed(LicenseType.PLOT)){
			iServerPlot = true;
		}
		if(LicenseChecker.isAllowed(LicenseType.SPATIAL_PROCESSING)){
			iServerSpatialProcessing = true;
		}
		if(LicenseChecker.isAllowed(LicenseType.SPATIAL_STREAMING)){
			iServerSpatialStreaming = true;
		}
		if(LicenseChecker.isAllowed(LicenseType.SPACE)){
			iServerSpace = true;
		}
	}
}
