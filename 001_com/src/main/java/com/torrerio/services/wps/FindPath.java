/*
 * Reads a WPS Execute request for a path search and runs it on a TransportationAnalyst. execute
 * calls readInputs first, which fills the fields, builds a parameter that asks for every kind of
 * result, and requires points or node IDs. execute then picks the network name and one of the two
 * findPath overloads. Fields keep their values between calls, and the array setters ignore empty
 * input.
 */
package com.torrerio.services.wps;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.TransportationAnalyst;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Paths;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.TransportationAnalystParameter;
import com.torrerio.services.components.commontypes.TransportationAnalystResultSetting;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.utils.Utils;

import java.util.List;

import net.opengis.wps.v_1_0_0.Execute;
import net.opengis.wps.v_1_0_0.InputType;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Extends nothing and keeps its own WPS_RESOURCE message bundle for error texts.
 */
public class FindPath {

	/**
	 * 获取是否查找弧段数最少的路径
	 */
	public boolean getHasLeastEdgeCount() {
		return hasLeastEdgeCount;
	}

	/**
	 * readInputs sets this from the "hasLeastEdgeCount" input, passing false as the fallback to
	 * Utils.getBoolean.
	 */
	public void setHasLeastEdgeCount(boolean hasLeastEdgeCount) {
		this.hasLeastEdgeCount = hasLeastEdgeCount;
	}

	/**
	 * 获取空间坐标二维点的数组
	 * 
	 * @return
	 */
	public Point2D[] getPoints() {
		// Returns a copy, or an empty array but never null, which matches the ArrayUtils checks in
		// readInputs and execute.
		if (points != null) {
			return points.clone();
		} else {
			return new Point2D[0];
		}
	}

	/**
	 * 设置空间坐标二维点的数组
	 * 
	 * @param points
	 */
	public void setPoints(Point2D[] points) {
		// Null or empty arrays are ignored, so earlier points stay; a copy is stored.
		if (points != null && points.length > 0) {
			this.points = points.clone();
		}
	}

	/**
	 * 获取网络分析节点编号。
	 * 
	 * @return
	 */
	public int[] getNodeIDs() {
		if (nodeIDs != null) {
			return nodeIDs.clone();
		} else {
			return new int[0];
		}
	}

	/**
	 * 设置网络分析节点编号。
	 * 
	 * @param nodeIDs
	 */
	public void setNodeIDs(int[] nodeIDs) {
		// Same rule as setPoints: empty input keeps the earlier node IDs, and a copy is stored.
		if (nodeIDs != null && nodeIDs.length > 0) {
			this.nodeIDs = nodeIDs.clone();
		}
	}

	/**
	 * 获取网络分析名称。
	 * 
	 * @return
	 */
	public String getNetworkName() {
		return networkName;
	}

	/**
	 * 设置网络分析名称。
	 * 
	 * @param networkName
	 */
	public void setNetworkName(String networkName) {
		this.networkName = networkName;
	}

	/**
	 * 获取网络分析参数。
	 * 
	 * @return
	 */
	public TransportationAnalystParameter getParameter() {
		return parameter;
	}

	/**
	 * 设置网络分析参数。
	 * 
	 * @param parameter
	 */
	public void setParameter(TransportationAnalystParameter parameter) {
		this.parameter = parameter;
	}

	private Point2D[] points = null;

	private int[] nodeIDs = null;

	private boolean hasLeastEdgeCount = false;

	private TransportationAnalystParameter parameter = null;

	private String networkName = null;

	/**
	 * execute calls this before reading any field; it fills the fields from the request, then
	 * checks that points or node IDs are present.
	 */
	private void readInputs(Execute execute) throws OGCException {
		if (execute.isSetDataInputs()) {
			List<InputType> inputs = execute.getDataInputs().getInput();
			for (InputType input : inputs) {
				String parameterName = input.getIdentifier().getValue();
				String parameterValue = Utils.getValueByInput(input);
				if ("points".equalsIgnoreCase(parameterName)) {
					// Points come from the input's geometry rather than its string value; a null
					// geometry leaves them unchanged.
					Geometry geometry = Utils.setGeometry(input, true);
					if (geometry != null) {
						this.setPoints(geometry.points);
					}
				} else if ("nodeIDs".equalsIgnoreCase(parameterName)) {
					this.setNodeIDs(Utils.getIntArrayByInput(parameterValue));
				} else if ("hasLeastEdgeCount".equalsIgnoreCase(parameterName)) {
					this.setHasLeastEdgeCount(Utils.getBoolean(parameterValue, false));
				} else if ("networkName".equalsIgnoreCase(parameterName)) {
					this.setNetworkName(parameterValue);
				}
			}
//		构造路径规划分析参数
			TransportationAnalystParameter param = new TransportationAnalystParameter();
			TransportationAnalystResultSetting resultSetting = new TransportationAnalystResultSetting();
//			结果设置,结果中哪些内容需要返回，定义为默认返回全部
			resultSetting.returnEdgeFeatures = true;
			resultSetting.returnEdgeGeometry = true;
			resultSetting.returnEdgeIDs = true;
			resultSetting.returnNodeFeatures = true;
			resultSetting.returnNodeGeometry = true;
			resultSetting.returnNodeIDs = true;
			resultSetting.returnPathGuides = true;
			resultSetting.returnRoutes = true;
			param.resultSetting = resultSetting;
			this.setParameter(param);
		}
		// This check runs even when the request has no inputs, so such a request passes only if
		// points or node IDs remain from an earlier call.
		if(ArrayUtils.isEmpty(this.getPoints()) && ArrayUtils.isEmpty(getNodeIDs())){
			throw new OGCException(false, WPS_RESOURCE.getMessage("WPSServlet.ParameterNotFound", "points/nodeIDs"),
					"InvalidParameterValue", null);
		}
	}

	/**
	 * 路径规划。
	 * 
	 * @param transportationAnalystImpl 网络分析器
	 * @param execute WPS请求
	 * @return
	 * @throws OGCException 
	 */
	public Paths execute(TransportationAnalyst transportationAnalystImpl, Execute execute) throws OGCException {
		if (transportationAnalystImpl != null) {
//			读取输入
			this.readInputs(execute);
			// Without a "networkName" input, the first name from getNetworkDataNames() is used, so
			// the analyst must then report at least one name.
			String name = this.getNetworkName() == null
					? transportationAnalystImpl.getNetworkDataNames()[0] : this.getNetworkName();
			// Points take precedence: if both points and node IDs are present, the node IDs are
			// not used.
			if(ArrayUtils.isNotEmpty(this.getPoints())){
				return transportationAnalystImpl.findPath(this.getPoints(), this.getHasLeastEdgeCount(), name,
						this.getParameter());
			}else{
				return transportationAnalystImpl.findPath(this.getNodeIDs(), this.getHasLeastEdgeCount(), name,
						this.getParameter());
			}

		} else {
			throw new OGCException(false, WPS_RESOURCE.getMessage("WPSServlet.Component.null", "TransportationAnalyst"),
					"InvalidParameterValue", null);
		}

	}

	/**
	 * Static bundle that supplies the message texts for the OGCExceptions thrown in this class.
	 */
	public static final ResourceManager WPS_RESOURCE = new ResourceManager("com.torrerio.services.wps.WPSResource");
}
