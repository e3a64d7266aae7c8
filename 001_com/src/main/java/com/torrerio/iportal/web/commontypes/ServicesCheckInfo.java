package com.torrerio.iportal.web.commontypes;

import java.util.List;

/**
 * 服务审核信息
 * 
 *
 */
public class ServicesCheckInfo {
	/** 审核id列表*/
	public List<String> ids;
	
	/** 审核状态*/
	public CheckStatus checkStatus;
	
	/** 审核理由*/
	public String verifyReason;
}
