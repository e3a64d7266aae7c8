package com.torrerio.services.providers;

import com.torrerio.services.ogc.filter.encode.ParseException;
import com.torrerio.services.protocols.wfs.v_1_0_0.WFSCapabilities;

import org.w3c.dom.Document;

/**
 * WFS 服务描述文件解析器
 * 
 *
 */
public abstract class WFSCapabilitiesParser {

	/**
	 * 解析WFS服务的能力文件
	 */
	public abstract WFSCapabilities parse(Document doc) throws UnsupportedVersionException, ParseException;
}
