/*
 * Runs 3D facility network analyses over a NETWORK3D dataset: upstream and downstream traces,
 * source and sink searches, and critical-facility searches. A setting comes either through the
 * constructor or from the provider context. The nested transfer helper turns it into an analyst
 * setting. The dataset is then resolved and type-checked, a content snapshot is built, and the
 * analyst model is loaded. When autoCheckNetwork is set, a second analyst checks the network data
 * on a background thread. Each query checks the license, wraps its analyst call in the refresh
 * lock's arrive/finished pair and converts the result. reloadModel rebuilds the analyst from the
 * stored setting and dataset.
 */
package com.torrerio.services.providers;

import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.realspace.networkanalyst.FacilityAnalyst3D;
import com.torrerio.realspace.networkanalyst.FacilityAnalystCheckResult3D;
import com.torrerio.realspace.networkanalyst.FacilityAnalystResult3D;
import com.torrerio.realspace.networkanalyst.FacilityAnalystSetting3D;
import com.torrerio.realspace.networkanalyst.WeightFieldInfos3D;
import com.torrerio.services.components.commontypes.FacilityAnalyst3DContent;
import com.torrerio.services.components.commontypes.FacilityAnalyst3DResult;
import com.torrerio.services.components.commontypes.FacilityAnalystParameter;
import com.torrerio.services.components.commontypes.WeightFieldInfo3D;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.NetworkAnalyst3DProvider;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.providers.resource.NetworkAnalyst3DResource;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.ArrayUtils;

public class UGCNetworkAnalyst3DProvider implements Disposable, NetworkAnalyst3DProvider, ProviderContextAware {
	/**
	 * Supplies the localized messages for the license, dataset-type and model-load errors thrown
	 * below.
	 */
	private ResourceManager resourceManager = new ResourceManager(NetworkAnalyst3DResource.class);
	/**
	 * This is the loaded analyst that every query calls. It stays null until
	 * initAnalystFromSetting runs, so with the no-arg constructor setProviderContext must come
	 * before any query.
	 */
	private FacilityAnalyst3D analyst = null;
	private UGCNetworkAnalyst3DSetting setting = null;
	private UGOIServerObjectTransfer transfer = new UGOIServerObjectTransfer();
	private DatasetVector dataset = null;
	private FacilityAnalyst3DContent analystContent = null;
	/**
	 * Every query and reloadModel pair requestArrive with requestFinished in try/finally, so the
	 * arrival is released even when the analyst call throws.
	 */
	private WorkspaceRefreshable.WorkspaceRefreshLock refreshLock = new WorkspaceRefreshable.WorkspaceRefreshLock();
	/**
	 * Only reloadModel takes this lock, so concurrent reloads run one at a time; queries do not
	 * take it.
	 */
	private ReentrantLock lock = new ReentrantLock();
	private NetworkDataCheckThread checkThread;

	/**
	 * This constructor only checks the license; the analyst is built later, when
	 * setProviderContext supplies the setting.
	 */
	public UGCNetworkAnalyst3DProvider() {
		checkLicense();
	}

	/**
	 * This path builds the analyst at once and does not call checkLicense itself, although every
	 * query still does.
	 */
	public UGCNetworkAnalyst3DProvider(UGCNetworkAnalyst3DSetting setting) {

		this.setting = setting;
		initAnalystFromSetting();

	}

	/**
	 * The order matters: the dataset must be resolved and type-checked before buildAnalystContent,
	 * which reads its projection. A failure to resolve it is rethrown as IllegalArgumentException.
	 */
	private void initAnalystFromSetting() {
		ProviderSettingChecker checker = new ProviderSettingChecker();
		checker.provider = this;
		try {
			dataset = checker.getDatasetVector(setting);
		} catch (ProviderSettingChecker.GetDatasetException e) {
			throw new IllegalArgumentException(e);
		}
		// Any dataset type other than NETWORK3D is rejected, and the dataset name goes into the
		// message.
		if (!DatasetType.NETWORK3D.equals(dataset.getType())) {
			throw new IllegalArgumentException(resourceManager.getMessage(NetworkAnalyst3DResource.DATASET_TYPE_ERROR, new Object[] { dataset.getName() }));
		}
		buildAnalystContent();
		FacilityAnalystSetting3D analystSetting = this.transfer.transferToUGOSetting(setting);
		// transferToUGOSetting does not set the network dataset, so it is attached here.
		analystSetting.setNetworkDataset(dataset);

		analyst = new FacilityAnalyst3D();
		analyst.setAnalystSetting(analystSetting);

		boolean isLoaded = false;
		try {
			isLoaded = analyst.load();
			// A false return from load becomes an IllegalArgumentException, so construction fails
			// rather than leaving an unloaded analyst.
			if (!isLoaded) {
				throw new IllegalArgumentException(resourceManager.getMessage(NetworkAnalyst3DResource.MODEL_LOAD_FAILED, new Object[0]));
			}
		} finally {
			// Because this sits in finally, the check starts even when load fails or throws. It
			// uses its own analyst built from a fresh setting, so the background thread never
			// touches the query analyst.
			if (setting.autoCheckNetwork) {
				analystSetting = this.transfer.transferToUGOSetting(setting);
				analystSetting.setNetworkDataset(dataset);
				FacilityAnalyst3D analystForCheck = new FacilityAnalyst3D();
				analystForCheck.setAnalystSetting(analystSetting);
				startDataCheck(analystForCheck);
			}
		}
	}

	private void startDataCheck(FacilityAnalyst3D analystForCheck) {
		FacilityAnalystSetting3D analystSetting = analystForCheck.getAnalystSetting();
		// The check analyst is wrapped in a checker and handed, with its network dataset, to a
		// thread that starts immediately.
		checkThread = new NetworkDataCheckThread(new FacilityNetwork3DDataChecker(analystForCheck), analystSetting.getNetworkDataset(), null);
		checkThread.start();
	}

	/**
	 * 数据检查类
	 */
	class FacilityNetwork3DDataChecker implements TransportationCheckUtil.NetworkDataChecker {
		/**
		 * The checker owns this analyst; dispose releases it.
		 */
		private FacilityAnalyst3D analyst;

		public FacilityNetwork3DDataChecker(FacilityAnalyst3D analystForCheck) {
			this.analyst = analystForCheck;
		}

		@Override
		public TransportationCheckUtil.NetworkCheckResult check() {
			FacilityAnalystCheckResult3D result = analyst.check();
			// Node and arc error infos are copied into the result, and the third slot is left
			// null.
			return new TransportationCheckUtil.NetworkCheckResult(result.getNodeErrorInfos(), result.getArcErrorInfos(), null);
		}

		@Override
		public void dispose() {
			this.analyst.dispose();
		}

	}

	/**
	 * Requires the network module on an enterprise, professional or standard edition and otherwise
	 * throws InvalidLicenseException. It runs at the start of every query, before the refresh lock
	 * is taken.
	 */
	private void checkLicense() {
		List<LicenseType> productTypes = new ArrayList<LicenseType>();
		productTypes.add(LicenseType.ENTERPRISE);
		productTypes.add(LicenseType.PROFESSIONAL);
		productTypes.add(LicenseType.STANDARD);
		if (!LicenseChecker.isAllowed(productTypes, LicenseType.NETWORK)) {
			throw new InvalidLicenseException(resourceManager.getMessage(NetworkAnalyst3DResource.NETWORKANALYST3DRESOURCE_LICENSE_ILLEGAL, new Object[0]));
		}
	}

	@Override
	public void setProviderContext(ProviderContext context) {
		// Reads the provider's own setting type from the context and builds the analyst from it; a
		// bad dataset or a failed load throws from here.
		setting = context.getConfig(UGCNetworkAnalyst3DSetting.class);
		initAnalystFromSetting();

	}

	@Override
	public void dispose() {
		// First the query analyst is released, then this provider is removed from the container of
		// its dataset's workspace.
		if (analyst != null) {
			analyst.dispose();
		}
		try {
			// 从原工作空间的容器中移除
			if (dataset != null && dataset.getDatasource() != null && dataset.getDatasource().getWorkspace() != null) {
				WorkspaceContainer.remove(dataset.getDatasource().getWorkspace(), this);
			}
		} catch (Exception e) {
			// 如果数据集或者其他对象已经被dispose了的话，会出现异常
		}

	}

	/**
	 * Every query follows this shape. parameter must be non-null because its
	 * isUncertainDirectionValid flag is read. A null analyst result comes back as an empty
	 * FacilityAnalyst3DResult.
	 */
	public FacilityAnalyst3DResult findCriticalFacilitiesUpFromEdge(int[] sourceNodeIDs, int edgeID, FacilityAnalystParameter parameter) {
		checkLicense();
		FacilityAnalystResult3D result = null;
		try {
			refreshLock.requestArrive();
			result = analyst.findCriticalFacilitiesUpFromEdge(sourceNodeIDs, edgeID, parameter.isUncertainDirectionValid);
			return transfer.transferToIServerResult(result);
		} finally {
			refreshLock.requestFinished();
		}
	}

	public FacilityAnalyst3DResult findCriticalFacilitiesUpFromNode(int[] sourceNodeIDs, int nodeID, FacilityAnalystParameter parameter) {
		checkLicense();
		FacilityAnalystResult3D result = null;
		try {
			refreshLock.requestArrive();
			result = analyst.findCriticalFacilitiesUpFromNode(sourceNodeIDs, nodeID, parameter.isUncertainDirectionValid);
			return transfer.transferToIServerResult(result);
		} finally {
			refreshLock.requestFinished();
		}
	}

	/**
	 * weightName goes to the analyst unchanged; the weight names this analyst knows are the ones
	 * copied from setting.weightFieldInfo3Ds in transferToUGOSetting.
	 */
	public FacilityAnalyst3DResult findSinkFromEdge(int edgeID, String weightName, FacilityAnalystParameter parameter) {
		checkLicense();
		FacilityAnalystResult3D result = null;
		try {
			refreshLock.requestArrive();
			result = analyst.findSinkFromEdge(edgeID, weightName, parameter.isUncertainDirectionValid);
			return transfer.transferToIServerResult(result);
		} finally {
			refreshLock.requestFinished();
		}
	}

	public FacilityAnalyst3DResult findSinkFromNode(int nodeID, String weightName, FacilityAnalystParameter parameter) {
		checkLicense();
		FacilityAnalystResult3D result = null;
		try {
			refreshLock.requestArrive();
			result = analyst.findSinkFromNode(nodeID, weightName, parameter.isUncertainDirectionValid);
			return transfer.transferToIServerResult(result);
		} finally {
			refreshLock.requestFinished();
		}
	}

	public FacilityAnalyst3DResult traceUpFromEdge(int edgeID, String weightName, FacilityAnalystParameter parameter) {
		checkLicense();
		FacilityAnalystResult3D result = null;
		try {
			refreshLock.requestArrive();
			result = analyst.traceUpFromEdge(edgeID, weightName, parameter.isUncertainDirectionValid);
			return transfer.transferToIServerResult(result);
		} finally {
			refreshLock.requestFinished();
		}
	}

	public FacilityAnalyst3DResult traceUpFromNode(int nodeID, String weightName, FacilityAnalystParameter parameter) {
		checkLicense();
		FacilityAnalystResult3D result = null;
		try {
			refreshLock.requestArrive();
			result = analyst.traceUpFromNode(nodeID, weightName, parameter.isUncertainDirectionValid);
			return transfer.transferToIServerResult(result);
		} finally {
			refreshLock.requestFinished();
		}
	}

	public FacilityAnalyst3DResult traceDownFromEdge(int edgeID, String weightName, FacilityAnalystParameter parameter) {
		checkLicense();
		FacilityAnalystResult3D result = null;
		try {
			refreshLock.requestArrive();
			result = analyst.traceDownFromEdge(edgeID, weightName, parameter.isUncertainDirectionValid);
			return transfer.transferToIServerResult(result);
		} finally {
			refreshLock.requestFinished();
		}
	}

	public FacilityAnalyst3DResult traceDownFromNode(int nodeID, String weightName, FacilityAnalystParameter parameter) {
		checkLicense();
		FacilityAnalystResult3D result = null;
		try {
			refreshLock.requestArrive();
			result = analyst.traceDownFromNode(nodeID, weightName, parameter.isUncertainDirectionValid);
			return transfer.transferToIServerResult(result);
		} finally {
			refreshLock.requestFinished();
		}
	}

	public FacilityAnalyst3DResult findSourceFromEdge(int edgeID, String weightName, FacilityAnalystParameter parameter) {
		checkLicense();
		FacilityAnalystResult3D result = null;
		try {
			refreshLock.requestArrive();
			result = analyst.findSourceFromEdge(edgeID, weightName, parameter.isUncertainDirectionValid);
			return transfer.transferToIServerResult(result);
		} finally {
			refreshLock.requestFinished();
		}
	}

	public FacilityAnalyst3DResult findSourceFromNode(int nodeID, String weightName, FacilityAnalystParameter parameter) {
		checkLicense();
		FacilityAnalystResult3D result = null;
		try {
			refreshLock.requestArrive();
			result = analyst.findSourceFromNode(nodeID, weightName, parameter.isUncertainDirectionValid);
			return transfer.transferToIServerResult(result);
		} finally {
			refreshLock.requestFinished();
		}
	}

	/**
	 * The helper has no state, so one shared instance serves initialization, reloads and every
	 * query.
	 */
	private static class UGOIServerObjectTransfer {
		public FacilityAnalystSetting3D transferToUGOSetting(UGCNetworkAnalyst3DSetting setting) {
			validateSetting(setting);

			FacilityAnalystSetting3D analystSettingtn = new FacilityAnalystSetting3D();

			// Barrier arrays, field names and tolerance are handed over as they are; the arrays
			// are passed by reference.
			analystSettingtn.setBarrierEdges(setting.barrierEdges);
			analystSettingtn.setBarrierNodes(setting.barrierNodes);
			analystSettingtn.setDirectionField(setting.directionField);
			analystSettingtn.setEdgeIDField(setting.edgeIDField);
			analystSettingtn.setFNodeIDField(setting.fNodeIDfield);
			analystSettingtn.setTNodeIDField(setting.tNodeIDField);
			analystSettingtn.setTolerance(setting.tolerance);
			analystSettingtn.setNodeIDField(setting.nodeIDField);
			// Weight infos are set only when the array is non-null and non-empty. Each entry
			// becomes a new analyst WeightFieldInfo3D carrying its name and both direction fields,
			// so two entries yield a collection of two.
			if (ArrayUtils.isNotEmpty(setting.weightFieldInfo3Ds)) {
				com.torrerio.realspace.networkanalyst.WeightFieldInfo3D ugoWeightFieldInfo;
				WeightFieldInfos3D weightFieldInfos = new WeightFieldInfos3D();
				for (WeightFieldInfo3D weightFieldInfo3D : setting.weightFieldInfo3Ds) {
					ugoWeightFieldInfo = new com.torrerio.realspace.networkanalyst.WeightFieldInfo3D();
					ugoWeightFieldInfo.setName(weightFieldInfo3D.name);
					ugoWeightFieldInfo.setFTWeightField(weightFieldInfo3D.ftWeightField);
					ugoWeightFieldInfo.setTFWeightField(weightFieldInfo3D.tfWeightField);
					weightFieldInfos.add(ugoWeightFieldInfo);
				}
				analystSettingtn.setWeightFieldInfos(weightFieldInfos);
			}

			return analystSettingtn;
		}

		public FacilityAnalyst3DResult transferToIServerResult(FacilityAnalystResult3D ugoAnalystResult3D) {
			FacilityAnalyst3DResult result = new FacilityAnalyst3DResult();
			// A null input yields a result with default fields instead of null, so callers always
			// get an object.
			if (ugoAnalystResult3D == null) {
				return result;
			}
			result.cost = ugoAnalystResult3D.getCost();
			result.edges = ugoAnalystResult3D.getEdges();
			result.nodes = ugoAnalystResult3D.getNodes();
			return result;
		}

		private void validateSetting(UGCNetworkAnalyst3DSetting setting) {
		}
	}

	/**
	 * Holds both the refresh-lock arrival and the reentrant lock while it builds a new analyst
	 * from the stored setting and dataset. The field is replaced before load runs, and load's
	 * boolean is returned as it is.
	 */
	public boolean reloadModel() {
		try {
			refreshLock.requestArrive();
			lock.lock();
			FacilityAnalystSetting3D analystSetting = this.transfer.transferToUGOSetting(setting);
			analystSetting.setNetworkDataset(dataset);

			analyst = new FacilityAnalyst3D();
			analyst.setAnalystSetting(analystSetting);

			return analyst.load();
		} finally {
			// The nested finally makes unlock run even when requestFinished throws.
			try {
				refreshLock.requestFinished();
			} finally {
				lock.unlock();
			}
		}
	}

	public String getNetworkDataName() {
		// For example, dataset "pipes" in datasource "city" gives "pipes@city".
		return setting.datasetName + "@" + setting.datasourceName;
	}

	public FacilityAnalyst3DContent getContent() {
		// Returns the snapshot built at initialization, or null before initAnalystFromSetting has
		// run.
		return analystContent;
	}

	private void buildAnalystContent() {
		FacilityAnalyst3DContent content = new FacilityAnalyst3DContent();

		content.directionField = setting.directionField;
		content.edgeIDField = setting.edgeIDField;
		content.fNodeIDfield = setting.fNodeIDfield;
		content.nodeIDField = setting.nodeIDField;
		content.tNodeIDField = setting.tNodeIDField;
		content.tolerance = setting.tolerance;

		content.prjCoordSys = CommontypesConversion.getPrjCoordSys(dataset.getPrjCoordSys());

		// Barrier arrays are copied only when non-empty, so an empty array leaves the content's
		// own default.
		if (ArrayUtils.isNotEmpty(setting.barrierEdges)) {
			content.barrierEdges = setting.barrierEdges;
		}

		if (ArrayUtils.isNotEmpty(setting.barrierNodes)) {
			content.barrierNodes = setting.barrierNodes;
		}
		this.analystContent = content;
		// The same content object is already published above, so it still receives the weight
		// infos; the array reference is shared with the setting.
		content.weightFieldInfos = setting.weightFieldInfo3Ds;
	}
}
