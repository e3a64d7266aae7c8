package com.torrerio.server.host.webapp;

import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.owasp.validator.html.AntiSamy;
import org.owasp.validator.html.Policy;
import org.owasp.validator.html.PolicyException;
import org.owasp.validator.html.ScanException;

/**
 * Cleans one value with AntiSamy, as {@link XssFilter} cleans request parameters, under an
 * AntiSamy policy file of the classpath: a value the policy changes (line breaks and spaces
 * aside) is cleaned or refused, as the process mode says.
 */
public class XssFilterTool {
	private static final ResourceManager INSTANCE_ACCESS_MESSAGES = new ResourceManager("resource.InstanceAccessRecordManager");
	private final Policy policy;

	public XssFilterTool(String policyFile) {
		try (InputStream is = XssFilterTool.class.getClassLoader().getResourceAsStream(policyFile)) {
			this.policy = Policy.getInstance(is);
		} catch (PolicyException | IOException e) {
			// A policy file that cannot be read makes the constructor fail, so no tool exists
			// without a policy.
			throw new IllegalStateException(policyFile, e);
		}
	}

	/**
	 * The value cleaned of dangerous content; with {@link ProcessMode#THROWERROR}, a value that
	 * holds such content raises IllegalArgumentException.
	 */
	public String xssClean(String name, String value, ProcessMode processMode) throws ScanException, PolicyException {
		// Null and empty values come back as they are, without a scan.
		if (StringUtils.isEmpty(value)) {
			return value;
		}
		// Unescaping lets text the scan only escapes compare equal to its input, e.g. "a & b"
		// returned as "a &amp; b".
		String cleansedString = StringEscapeUtils.unescapeHtml4(new AntiSamy().scan(value, policy).getCleanHTML());
		// CR, LF and spaces are dropped from both sides before comparing, so "<b>x</b>\n" and
		// "<b>x</b>" count as unchanged.
		if (value.replaceAll("\\r|\\n| ", "").trim().equals(cleansedString.replaceAll("\\r|\\n| ", "").trim())) {
			return value;
		}
		if (ProcessMode.THROWERROR.equals(processMode)) {
			throw new IllegalArgumentException(INSTANCE_ACCESS_MESSAGES.getMessage("THROWERROR_FOR_PARAMETER", name));
		}
		return cleansedString;
	}
}
