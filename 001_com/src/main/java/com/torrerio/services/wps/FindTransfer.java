/*
 * Reads the inputs of a transit transfer request into this object's fields and into a
 * TrafficTransferAnalystParameter supplied by the caller. setParam walks the inputs once. It
 * stores stop IDs, start and end positions, network name and transfer lines on the instance, and
 * writes the solution options straight into the given parameter object. It then requires at least
 * one of the four start or end values. Stop IDs use -1 to mean not given.
 */
package com.torrerio.services.wps;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.TrafficTransferAnalystParameter;
import com.torrerio.services.components.commontypes.TransferLine;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.utils.Utils;

import java.util.List;

import net.opengis.wps.v_1_0_0.InputType;

public class FindTransfer {

	/**
	 * 获取起始站IDstartStopID:双模式可选（起始站ID和起始位置）
	 * @return
	 */
	public long getStartStopID() {
		return startStopID;
	}

	/**
	 * 设置起始站IDstartStopID:双模式可选（起始站ID和起始位置）
	 * @param startStopID
	 */
	public void setStartStopID(long startStopID) {
		this.startStopID = startStopID;
	}

	/**
	 * 获取结束站ID
	 * @return
	 */
	public long getEndStopID() {
		return endStopID;
	}

	/**
	 * 设置结束站ID
	 * @param endStopID
	 */
	public void setEndStopID(long endStopID) {
		this.endStopID = endStopID;
	}

	/**
	 * 获取交通换乘分析起点位置。
	 * @return
	 */
	public Point2D getStartPosition() {
		return startPosition;
	}

	/**
	 * 设置交通换乘分析起点位置。
	 * @param startPosition
	 */
	public void setStartPosition(Point2D startPosition) {
		this.startPosition = startPosition;
	}

	/**
	 * 获取交通换乘分析终点结束位置
	 * @return
	 */
	public Point2D getEndPosition() {
		return endPosition;
	}

	/**
	 * 设置交通换乘分析终点结束位置
	 * @param endPosition
	 */
	public void setEndPosition(Point2D endPosition) {
		this.endPosition = endPosition;
	}

	/**
	 * 获取交通换乘分析名称。
	 * @return
	 */
	public String getNetworkName() {
		return networkName;
	}

	/**
	 * 设置交通换乘分析名称。
	 * @param networkName
	 */
	public void setNetworkName(String networkName) {
		this.networkName = networkName;
	}

	/**
	 * 获取交通换乘分析器参数。
	 * @return
	 */
	public TrafficTransferAnalystParameter getTrafficTransferAnalystParameter() {
		return trafficTransferAnalystParameter;
	}

	/**
	 * 设置交通换乘分析器参数。
	 * @param trafficTransferAnalystParameter
	 */
	public void setTrafficTransferAnalystParameter(TrafficTransferAnalystParameter trafficTransferAnalystParameter) {
		this.trafficTransferAnalystParameter = trafficTransferAnalystParameter;
	}

	/**
	 * 获取交通换乘线路的数组
	 * @return
	 */
	public TransferLine[] getTransferLines() {
		// Returns a copy, or an empty array but never null.
		if (transferLines != null) {
			return transferLines.clone();
		} else {
			return new TransferLine[0];
		}
	}

	/**
	 * 设置交通换乘线路的数组
	 * @param transferLines
	 */
	public void setTransferLines(TransferLine[] transferLines) {
		// Null or empty arrays are ignored, which keeps earlier lines; a copy is stored.
		if (transferLines != null && transferLines.length > 0) {
			this.transferLines = transferLines.clone();
		}
	}

	/**
	 * -1 marks an ID as not given; the check at the end of setParam depends on this value.
	 */
	private long startStopID = -1;

	private long endStopID = -1;

	private Point2D startPosition = null;

	private Point2D endPosition = null;

	private String networkName = null;

	private TransferLine[] transferLines = null;

	private TrafficTransferAnalystParameter trafficTransferAnalystParameter = null;

	/**
	 * The parameter object is changed in place as inputs arrive, so it must be non-null whenever
	 * solutionCount, transferPreference, transferTactic or walkingRatio is present. It is stored
	 * on the instance only when non-null.
	 */
	public void setParam(List<InputType> inputList, TrafficTransferAnalystParameter trafficTransferAnalystParameter)
			throws OGCException {
		for (InputType input : inputList) {
			String parameterName = input.getIdentifier().getValue();
			String parameterValue = Utils.getValueByInput(input);
			if ("startStopID".equalsIgnoreCase(parameterName)) {
				// -1 is passed as the fallback to Utils.getLong, matching the not-given marker
				// used in the final check.
				this.setStartStopID(Utils.getLong(parameterValue, -1));
			} else if ("endStopID".equalsIgnoreCase(parameterName)) {
				this.setEndStopID(Utils.getLong(parameterValue, -1));
			} else if ("startPosition".equalsIgnoreCase(parameterName)) {
				Geometry geometry = Utils.setGeometry(input, false);
				if (geometry != null) {
					// Only the first point of the geometry is kept; a null geometry leaves the
					// position unchanged.
					this.setStartPosition(geometry.points[0]);
				}
			} else if ("endPosition".equalsIgnoreCase(parameterName)) {
				Geometry geometry = Utils.setGeometry(input, false);
				if (geometry != null) {
					this.setEndPosition(geometry.points[0]);
				}
			} else if ("solutionCount".equalsIgnoreCase(parameterName)) {
				// 5 is the fallback passed to Utils.getInteger; solution options absent from the
				// request keep whatever the caller's object already held.
				trafficTransferAnalystParameter.solutionCount = Utils.getInteger(parameterValue, 5);
			} else if ("transferPreference".equalsIgnoreCase(parameterName)) {
				trafficTransferAnalystParameter.transferPreference = Utils.getTransferPreference(parameterValue);
			} else if ("transferTactic".equalsIgnoreCase(parameterName)) {
				trafficTransferAnalystParameter.transferTactic = Utils.getTransferTactic(parameterValue);
			} else if ("walkingRatio".equalsIgnoreCase(parameterName)) {
				trafficTransferAnalystParameter.walkingRatio = Utils.getDouble(parameterValue, 0);
			} else if ("networkName".equalsIgnoreCase(parameterName)) {
				this.setNetworkName(parameterValue);
			} else if ("transferLines".equalsIgnoreCase(parameterName)) {
				this.setTransferLines(Utils.getTransferLines(parameterValue));
			}
		}
		// Stored even when no input touched it, so the getter then returns the caller's object
		// with its own values.
		if (trafficTransferAnalystParameter != null) {
			this.setTrafficTransferAnalystParameter(trafficTransferAnalystParameter);
		}
//		四个参数必须设置其中之一
		if (this.getStartStopID() == -1 && this.getEndStopID()==-1 && this.getStartPosition()==null && this.getEndPosition()==null) {
		throw new OGCException(false, WPS_RESOURCE.getMessage("WPSServlet.ParameterNotFound", "startStopID/endStopID/startPosition/endPosition"),
				"InvalidParameterValue", null);
		}
	}
	/**
	 * Static bundle that supplies the message texts for the OGCExceptions thrown in this class.
	 */
	public static final ResourceManager WPS_RESOURCE = new ResourceManager("com.torrerio.services.wps.WPSResource");
}
