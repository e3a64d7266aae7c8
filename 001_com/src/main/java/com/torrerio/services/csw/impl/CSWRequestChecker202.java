/*
 * Validates the SERVICE, REQUEST and VERSION entries of a GET request's parameter map in that
 * order, so the first failing one is the one reported. A blank value throws MissingParameterValue
 * unless the parameter may be omitted, which only VERSION may be. A present value is upper-cased
 * and must equal one of the allowed strings; otherwise InvalidParameterValue is thrown with the
 * parameter name as locator.
 */
package com.torrerio.services.csw.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.OGCException;
import com.torrerio.services.csw.CSWRequestChecker;
import com.torrerio.services.csw.RequestType;
import com.torrerio.services.util.ResourceManager;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 对于GET请求，进行类型校验和参数校验
 * 
 */
public class CSWRequestChecker202 implements CSWRequestChecker {

	private static ResourceManager cswResource = new ResourceManager(
			"com.torrerio.services.csw.CSWResource");
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);

	/**
	 * Localized logger built over a message conveyor for the JVM default locale.
	 */
	protected static final LocLogger LOC_LOGGER = locLoggerFactory
			.getLocLogger(CSWRequestChecker202.class);

	@Override
	public void checkRequest(Map<String, String> paramMap) throws OGCException {
		String requestType = paramMap.get("REQUEST");
		String service = paramMap.get("SERVICE");
		String version = paramMap.get("VERSION");

		// 对SERVICE、REQUEST、VERSION参数进行校验
		checkParameter("SERVICE", service, false, "CSW");
		checkParameter("REQUEST", requestType, false, supportedRequestTypes());
		// VERSION may be absent; if it is given, only "2.0.2" passes.
		checkParameter("VERSION", version, true, "2.0.2");
	}

	/**
	 * check param,if error throw exception.
	 * 
	 * @param paramName
	 * @param param
	 * @param isOmit
	 * @param args
	 * @throws OGCException
	 */
	private void checkParameter(String paramName, String param, boolean isOmit, String... args)
			throws OGCException {
		if (StringUtils.isBlank(param)) {
			if (!isOmit) {
				throw new OGCException(false,
						cswResource.getMessage("CSWService.MissingParameterValue"),
						"MissingParameterValue", paramName);
			}

		} else {
			if (!ArrayUtils.contains(args, param.toUpperCase())) {
				throw new OGCException(false,
						cswResource.getMessage("CSWService.InvalidParameterValue"),
						"InvalidParameterValue", paramName);
			}

		}
	}

	/**
	 * Collects the names of the RequestType constants in declaration order, so REQUEST must match
	 * one of them after upper-casing.
	 */
	private String[] supportedRequestTypes() {
		List<RequestType> asList = EnumUtils.getEnumList(RequestType.class);
		String[] result = new String[asList.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = asList.get(i).name();
		}
		return result;
	}

	@Override
	public String getVersion() {
		return "2.0.2";
	}

}
