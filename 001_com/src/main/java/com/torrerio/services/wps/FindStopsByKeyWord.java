/*
 * Handles a WPS request that looks up transit stops by keyword. readInputs fills the keyword, the
 * position flag and the network name from the request, and execute passes them to a
 * TrafficTransferAnalyst. On the way in, the keyword is URL-decoded and the network name is
 * upper-cased. When no name is given, the analyst's first name is used.
 */
package com.torrerio.services.wps;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.TrafficTransferAnalyst;
import com.torrerio.services.components.commontypes.TransferStopInfo;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import net.opengis.wps.v_1_0_0.Execute;
import net.opengis.wps.v_1_0_0.InputType;

public class FindStopsByKeyWord {
	/**
	 * 获取关键字模糊查询的关键字。
	 * @return
	 */
	public String getFindKeyWord() {
		return keyWord;
	}

	/**
	 * 设置关键字模糊查询的关键字。
	 * @param keyWord
	 */
	public void setFindKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	/**
	 * 获取交通换乘分析的返回结果是否包含站点坐标。
	 * @return
	 */
	public boolean getReturnPosition() {
		return returnPosition;
	}

	/**
	 * 设置交通换乘分析的返回结果是否包含站点坐标。
	 * @param returnPosition
	 */
	public void setReturnPosition(boolean returnPosition) {
		this.returnPosition = returnPosition;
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

	private boolean returnPosition = false;
	private String keyWord = null;
	private String networkName = null;
	//读取服务接口Execute参数输入
	private void readInputs(Execute execute) throws OGCException {
		try {
			if (execute.isSetDataInputs()) {
				List<InputType> inputs = execute.getDataInputs().getInput();
				for (InputType input : inputs) {
					String parameterName = input.getIdentifier().getValue();
					String parameterValue = Utils.getValueByInput(input);				
					if ("keyWord".equalsIgnoreCase(parameterName)) {
						//解码编码过的输入
						parameterValue = URLDecoder.decode(parameterValue, "UTF-8");
						this.setFindKeyWord(parameterValue);
					} else if ("returnPosition".equalsIgnoreCase(parameterName)) {
						this.setReturnPosition(Utils.getBoolean(parameterValue, false));
					} else if ("networkName".equalsIgnoreCase(parameterName)) {
						// Stored upper-cased, so "metro" becomes "METRO"; a name set through
						// setNetworkName directly is stored as given.
						this.setNetworkName(parameterValue.toUpperCase());
					}
				}
				// Only the keyword is required; returnPosition defaults to false and networkName
				// may stay null.
				if(this.getFindKeyWord()==null){
					throw new OGCException(false, WPS_RESOURCE.getMessage("WPSServlet.ParameterNotFound", "keyWord"), "InvalidParameterValue",
							null);
				}
			}
		} catch (UnsupportedEncodingException e) {
			//对请求参数编解码异常处理
			throw new OGCException(false,e);
		}
	}

	/**
	 * 按关键字查找站点。
	 * @param trafficTransferAnalystImpl 服务端交通换乘分析器
	 * @param execute wps请求
	 * @return 分析结果
	 * @throws OGCException 
	 */
	public TransferStopInfo[] execute(TrafficTransferAnalyst trafficTransferAnalystImpl, Execute execute) throws OGCException {
		if (trafficTransferAnalystImpl != null) {
			//读取输入
			this.readInputs(execute);
			// Falls back to the first entry of getNames(), which must then hold at least one name.
			String name = this.getNetworkName()==null?trafficTransferAnalystImpl.getNames().get(0):this.getNetworkName();
			return trafficTransferAnalystImpl.findStopsByKeyWord(name, this.getFindKeyWord(), this.getReturnPosition());
		} else {
			throw new OGCException(false, WPS_RESOURCE.getMessage("WPSServlet.Component.null", "TrafficTransferAnalyst"),
					"InvalidParameterValue", null);
		}
	}
	/**
	 * Static bundle that supplies the message texts for the OGCExceptions thrown in this class.
	 */
	public static final ResourceManager WPS_RESOURCE = new ResourceManager("com.torrerio.services.wps.WPSResource");
}
