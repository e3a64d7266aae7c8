/*
 * Filters each HTTP request: it may reject it by its Referer header, and it cleans parameter
 * values and the request URL/URI through an AntiSamy policy plus a wide-character check. init
 * reads the policy file, process mode and referer whitelist once; each doFilter call then wraps
 * the request in an XssRequestWapper that reads that shared configuration. For GET requests,
 * getParameterMap is called before the chain, so all values are scanned up front and
 * getQueryString can be rebuilt from the result. processMode decides every finding: CLEAN logs and
 * replaces the value, while THROWERROR throws IllegalArgumentException.
 */
package com.torrerio.server.host.webapp;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.owasp.validator.html.AntiSamy;
import org.owasp.validator.html.CleanResults;
import org.owasp.validator.html.Policy;
import org.owasp.validator.html.PolicyException;
import org.owasp.validator.html.ScanException;
import org.slf4j.cal10n.LocLogger;

/**
 * <p>
 * Title: 支持Xfs攻击域名白名单过滤功能
 * </p>
 * <p>
 * Description: 从request的url，header，parameter过滤字符串的CSS攻击代码
 * </p>
 * <p>
 * 使用 AntiSamy 来完成 AntiSamy功能 和 Xss攻击代码 过滤 功能
 * </p>
 * 
 */
public class XssFilter implements Filter {
	// 消息资源
	private static ResourceManager WEB_APP_HOST_MESSAGES = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");
	/**
	 * Message bundle for the keys used in log text and exception messages, such as PROCESS_MODEL
	 * and THROWERROR_FOR_URL.
	 */
	private static final ResourceManager INSTANCE_ACCESS_MESSAGES = new ResourceManager("resource.InstanceAccessRecordManager");
	private static LocLogger LOGGER = LogUtil.getLocLogger(XssFilter.class, WEB_APP_HOST_MESSAGES);

	// web.xml中读取配置参数的key
	private static final String ANTISAMY_NAME_PARAM = "antisamyName";
	private static final String PROCESS_MODE_PARAM = "processMode";
	private static final String XSRF_DEFEND_ENABLE_PARAM = "xsrfDefendEnable";
	private static final String REFERER_WHITE_LIST_PARAM = "refererWhiteList";

	// 默认配置
	private static final String EBAY_POLICY_FILE = "antisamy-ebay.xml";
	private static final String MYSPACE_POLICY_FILE = "antisamy-myspace.xml";
	private static final String TINYMCE_POLICY_FILE = "antisamy-tinymce.xml";
	private static final String SLASHDOT_POLICY_FILE = "antisamy-slashdot.xml";

	/**
	 * init falls back to index 0 when no antisamyName is configured; the other entries are listed
	 * for reference.
	 */
	private static final String[] DEFAULT_POLICY_FILES = {
			EBAY_POLICY_FILE,
			MYSPACE_POLICY_FILE,
			TINYMCE_POLICY_FILE,
			SLASHDOT_POLICY_FILE
	};

	private FilterConfig filterConfig;
	/**
	 * Stays null until init loads it; init throws when it is still null, so a started filter
	 * always has a policy.
	 */
	private Policy policy = null;

	/**
	 * After init this is always CLEAN or THROWERROR; the wrapper and the outer helpers all branch
	 * on it.
	 */
	private ProcessMode processMode;
	private boolean xsrfDefendEnabled;
	/**
	 * Never null after init; a missing init parameter gives an empty list.
	 */
	private List<String> refererWhiteList;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig; //用不上
		String policyFile = this.filterConfig.getInitParameter(ANTISAMY_NAME_PARAM);
		String processModeStr = this.filterConfig.getInitParameter(PROCESS_MODE_PARAM);
		String xsrfDefendEnableStr = this.filterConfig.getInitParameter(XSRF_DEFEND_ENABLE_PARAM);
		String refererWhitelistStr = this.filterConfig.getInitParameter(REFERER_WHITE_LIST_PARAM);

		// Boolean.valueOf accepts "true" in any case; null or any other text gives false.
		this.xsrfDefendEnabled = parseXsrfDefendEnable(xsrfDefendEnableStr);
		this.refererWhiteList = parseRefererWhiteList(refererWhitelistStr);


		// route: initialize processMode by parameter
		if (StringUtils.isEmpty(processModeStr)) {
			// A missing mode, or any text other than THROWERROR (case-insensitive), falls back to
			// CLEAN.
			this.processMode = ProcessMode.CLEAN;
		} else {
			if (processModeStr.equalsIgnoreCase(ProcessMode.THROWERROR.name())) {
				this.processMode = ProcessMode.THROWERROR;
			} else {
				this.processMode = ProcessMode.CLEAN;
			}
		}
		LOGGER.debug(INSTANCE_ACCESS_MESSAGES.getMessage("PROCESS_MODEL", this.processMode));

		// route: initialize AntiSamy use policy file
		if (StringUtils.isEmpty(policyFile)) {
			policyFile = DEFAULT_POLICY_FILES[0];
		}
		LOGGER.debug(INSTANCE_ACCESS_MESSAGES.getMessage("POLICY_NAME", policyFile));

		// 从Classpath中查找
		try (InputStream is = XssFilter.class.getClassLoader().getResourceAsStream(policyFile)) {
			if (is != null)
				this.policy = Policy.getInstance(is);

		} catch (PolicyException e) {
			LOGGER.error("failed init policy", e);
		} catch (IOException e) {
			LOGGER.error("failed load policy file", e);
		}
		// A missing resource leaves is null and a parse failure is only logged; both end here, so
		// deployment fails instead of running without a policy.
		if (this.policy == null) {
			throw new ServletException("failed init policy " + policyFile);
		}

	}

	private List<String> parseRefererWhiteList(String value) {
		try {
			// StringUtils.split drops empty tokens, so "a.com;;b.com" gives [a.com, b.com]; a null
			// value makes newArrayList throw, which the catch turns into an empty list.
			return Lists.newArrayList(StringUtils.split(value, ";"));
		} catch (Exception e) {
			return Lists.newArrayList();
		}
	}

	private boolean parseXsrfDefendEnable(String value) {
		try {
			return Boolean.valueOf(value).booleanValue();
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		XssRequestWapper wapper = new XssRequestWapper((HttpServletRequest) request);

		// A true result means the referer was refused; the response gets 403 and the chain is not
		// called.
		if (wapper.doFilterRefererWhiteList()) {
			((HttpServletResponse) response).setStatus(HttpServletResponse.SC_FORBIDDEN);
			return;
		}

		// Non-GET requests skip the eager scan; their values are still cleaned when getParameter
		// or getParameterValues is called later.
		if (!wapper.getMethod().equalsIgnoreCase("GET")) {
			chain.doFilter(wapper, response);
			return;
		}

		// The call also fills cleanedParameterMap, which getQueryString then uses, and in
		// THROWERROR mode it can abort the request before the chain runs.
		if (this.processMode != null) {
			// 可能会抛出异常，阻止请求
			wapper.getParameterMap();
		}
		chain.doFilter(wapper, response);
	}

	@Override
	public void destroy() {
		this.filterConfig = null;

	}

	/**
	 * Non-static inner class, so each per-request wrapper reads the outer policy, processMode and
	 * whitelist.
	 */
	class XssRequestWapper extends HttpServletRequestWrapper {

		private static final String REFERER_HEADER = "referer";// 表明产生请求的网页来自于哪个URL（请求的来源页面）

		/**
		 * Only set here in the shown code, so getParameter and getParameterValues always clean.
		 */
		private boolean cleanParameters = true;

		/**
		 * Stays empty until getParameterMap runs, and getQueryString then returns the raw query
		 * string.
		 */
		private Map<String, String[]> cleanedParameterMap = Maps.newHashMap();

		public XssRequestWapper(HttpServletRequest servletRequest) {
			super(servletRequest);
		}

		public boolean doFilterRefererWhiteList() {
			String refererUrl = super.getHeader(REFERER_HEADER);
			// The Host header carries host:port when the port is not the default, which is the
			// same form authorityOf builds.
			String hostUrl = super.getHeader("host");

			if (StringUtils.isEmpty(refererUrl)) {
				return false;
			}

			URI refererUri = parseUri(refererUrl);
			String refererAuthority = authorityOf(refererUri);
			if (refererAuthority != null && refererAuthority.equalsIgnoreCase(hostUrl)) {
				return false;
			}

			// With the defense disabled, every foreign or unparseable referer passes. With it
			// enabled, an empty whitelist blocks all of them, and an unparseable referer is
			// blocked because isWhiteListed returns false for a null authority.
			if (xsrfDefendEnabled) {
				if (refererWhiteList.size() == 0) {
					return true;
				}

				long count = refererWhiteList.stream().filter(l -> isWhiteListed(refererUri, l)).count();
				if (count < 1) {
					return true;
				}
			}
			return false;
		}

		private URI parseUri(String url) {
			try {
				return new URI(url.trim());
			} catch (URISyntaxException e) {
				return null;
			}
		}

		private String authorityOf(URI uri) {
			if (uri == null || uri.getHost() == null) {
				return null;
			}
			// URI.getPort returns -1 when no port is written, so the authority is the bare host in
			// that case.
			return uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
		}

		private boolean isWhiteListed(URI refererUri, String entry) {
			String authority = authorityOf(refererUri);
			if (authority == null || StringUtils.isBlank(entry)) {
				return false;
			}
			String allowed = entry.trim();
			// Entries may be bare hosts, host:port, or full URLs; a full URL is reduced to its
			// authority first.
			if (allowed.contains("://")) {
				allowed = authorityOf(parseUri(allowed));
				if (allowed == null) {
					return false;
				}
			}
			String host = refererUri.getHost();
			// Subdomains match only across a dot: entry "example.com" allows "a.example.com" but
			// not "badexample.com".
			return allowed.equalsIgnoreCase(authority) || allowed.equalsIgnoreCase(host)
					|| StringUtils.endsWithIgnoreCase(host, "." + allowed)
					|| StringUtils.endsWithIgnoreCase(authority, "." + allowed);
		}

		@Override
		public Map<String, String[]> getParameterMap() {
			final Map<String, String[]> requestParameterMap = super.getParameterMap();
			Map<String, String[]> processedParameterMap = new LinkedHashMap<>();

			for (Map.Entry<String, String[]> entry : requestParameterMap.entrySet()) {
				String name = entry.getKey();
				String[] values = entry.getValue();
				// processedValues is the same array object as values, so the loop writes the
				// cleaned values into that array.
				String[] processedValues = values;
				for (int i = 0; i < processedValues.length; i++) {
					// Wide-character filtering runs before AntiSamy, so CLEAN mode scans text that
					// already has the sequence removed.
					String wideFilteredValue = filterWideCharacters(name, processedValues[i]);
					processedValues[i] = cleanParameterValue(name, wideFilteredValue);
				}

				processedParameterMap.put(name, processedValues);
			}
			// Replaced on every call, so the query string reflects the latest scan.
			this.cleanedParameterMap = processedParameterMap;
			return requestParameterMap;
		}

		/**
		 * 对http请求参数进行过滤
		 */
		@Override
		public String getParameter(String name) {
			String value = super.getParameter(name);

			if (value == null) {
				return null;
			}

			if (cleanParameters) {
				// Only the AntiSamy step is applied here; the wide-character step runs only
				// through getParameterMap.
				value = cleanParameterValue(name, value);
			}

			return value;
		}


		@Override
		public String[] getParameterValues(String name) {
			String[] values = super.getParameterValues(name);
			if (values == null || values.length == 0) {
				return values;
			}
			if (cleanParameters) {
				for (int i = 0; i < values.length; i++) {
					values[i] = cleanParameterValue(name, values[i]);
				}
			}
			return values;
		}

		@Override
		public String getQueryString() {
			if(cleanedParameterMap.isEmpty()){
				return super.getQueryString();
			}

			Iterator<String> paramNames = cleanedParameterMap.keySet().iterator();
			StringBuilder sb = new StringBuilder();

			// Rebuilt in insertion order with one pair per value, for example {k:[1,2], q:["a b"]}
			// gives "k=1&k=2&q=a+b".
			while (paramNames.hasNext()) {
				String paramName = paramNames.next();
				for (String paramValue : cleanedParameterMap.get(paramName)) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(encodeQueryPart(paramName)).append('=').append(encodeQueryPart(paramValue));
				}
			}
			return sb.toString();
		}

		@Override
		public StringBuffer getRequestURL() {
			// The URL is percent-decoded before escaping, so "/a%3Cb" becomes "/a<b" and the '<'
			// is then found. URLDecoder throws IllegalArgumentException on malformed escapes such
			// as "%zz".
			String requestUrl = decodeUrl(super.getRequestURL().toString());
			requestUrl = escapeUrlCharacters(requestUrl);
			return new StringBuffer(requestUrl);
		}

		@Override
		public String getRequestURI() {
			String requestUri = decodeUrl(super.getRequestURI());
			requestUri = escapeUrlCharacters(requestUri);
			return requestUri;
		}

		private String decodeUrl(String url) {
			String urlToDeal = null;

			try {
				urlToDeal = URLDecoder.decode(url, "utf-8");
			} catch (UnsupportedEncodingException e) {
				URLDecoder.decode(url);
			}
			return urlToDeal;
		}

		private String escapeUrlCharacters(String url) {
			StringBuilder sb = new StringBuilder();
			boolean hasDangerChar = false;

			StringCharacterIterator ii = new StringCharacterIterator(url);

			// '<', '>', '&' and '"' are left out of the result. Each one is reported, and in
			// THROWERROR mode the first one aborts the request.
			for (char c = ii.current(); c != CharacterIterator.DONE; c = ii.next()) {
				if (c == '<') {
					sb.append("");
					hasDangerChar = true;
				} else if (c == '>') {
					sb.append("");
					hasDangerChar = true;
				} else if (c == '&') {
					sb.append("");
					hasDangerChar = true;
				} else if (c == '"') {
					sb.append("");
					hasDangerChar = true;
				} else {
					sb.append(c);
				}

				if (hasDangerChar) {
					reportDangerousUrlCharacter(url, c);
					hasDangerChar = false;
				}
			}
			return sb.toString();
		}

		private void reportDangerousUrlCharacter(String urlString, char character) {
			switch (processMode) {
				case THROWERROR:
					throw new IllegalArgumentException(INSTANCE_ACCESS_MESSAGES.getMessage("THROWERROR_FOR_URL", urlString, character));
				case CLEAN:
					LOGGER.warn(INSTANCE_ACCESS_MESSAGES.getMessage("CLEAN_DANGER_CHARACTER_URL", urlString, character));
					break;
				default:
					break;
			}
		}

		private String encodeQueryPart(String part) {
			try {
				// Form encoding in UTF-8, so a space becomes '+' and '&' becomes "%26".
				return URLEncoder.encode(part, "utf-8");
			} catch (UnsupportedEncodingException e) {
				return URLEncoder.encode(part);
			}
		}

		/**
		 * 使用AntiSamy清洗参数值
		 *
		 * @param name  parameter name
		 * @param value parameter value
		 */
		private String cleanParameterValue(String name, String value) {
			// A new AntiSamy scanner is built for every value, and the policy is shared.
			AntiSamy as = new AntiSamy();
			CleanResults cr = null;
			String cleansedString;// 清洗过的字符串
			try {
				cr = as.scan(value, policy);
				cleansedString = cr.getCleanHTML();
				// Unescaping entities lets an output such as "a &amp; b" compare equal to the raw
				// input "a & b", so values that are only entity-encoded are not counted as
				// changed.
				cleansedString = StringEscapeUtils.unescapeHtml4(cleansedString);
				return cleanOrThrowExceptionIfChanged(name, value, cleansedString);
			} catch (PolicyException e) {
				if (ProcessMode.THROWERROR.equals(processMode)) {
					throw new IllegalArgumentException(INSTANCE_ACCESS_MESSAGES.getMessage("PARAMETERS_HAS_DANGER_CHARACTER", name), e);
				} else {
					LOGGER.error("failed scan " + value, e);
				}
			} catch (ScanException e) {
				if (ProcessMode.THROWERROR.equals(processMode)) {
					throw new IllegalArgumentException(INSTANCE_ACCESS_MESSAGES.getMessage("PARAMETERS_HAS_DANGER_CHARACTER", name), e);
				} else {
					LOGGER.error("failed scan " + value, e);
				}
			}
			// Reached only after a scan failure in CLEAN mode, so the value is passed on as it
			// came in.
			return value;
		}
	}

	/**
	 * 查找并处理宽字节字符（%df"）
	 *
	 * @param name  parameter name
	 * @param value parameter value
	 * @return 处理后的参数值
	 */
	protected String filterWideCharacters(String name, String value) {
		String badUTFString = null;
		try {
			// The literal is decoded on every call; the comparison uses its decoded form, not the
			// escape text.
			badUTFString = URLDecoder.decode("%df\"", "utf-8");
		} catch (UnsupportedEncodingException e) {
			badUTFString = URLDecoder.decode("%df\"");
		}
		if (StringUtils.contains(value, badUTFString)) {
			value = applyCleanOrThrow(name, value, badUTFString, true);
		}
		return value;
	}

	/**
	 * With hasMatched true, CLEAN returns value with every occurrence of badUTFString removed;
	 * StringUtils.replaceAll treats that text as a regular expression. With hasMatched false,
	 * CLEAN returns badUTFString itself, which is the cleaned string passed in by
	 * cleanOrThrowExceptionIfChanged. A null mode returns value unchanged.
	 */
	private String applyCleanOrThrow(String name, String value, String badUTFString, boolean hasMatched) {
		String replaceWith = badUTFString;
		switch (processMode) {
			case CLEAN:
				if (hasMatched)
					replaceWith = StringUtils.replaceAll(value, badUTFString, "");

				LOGGER.warn(INSTANCE_ACCESS_MESSAGES.getMessage("CLEAN_DANGER_CHARACTER", name, value, badUTFString));
				break;
			case THROWERROR:
				throw new IllegalArgumentException(INSTANCE_ACCESS_MESSAGES.getMessage("THROWERROR_FOR_PARAMETER", name));
			default:
				return value;
		}
		return replaceWith;
	}

	protected String cleanOrThrowExceptionIfChanged(String name, String beforeValue, String afterValue) {
		// Empty input is returned unchanged whatever the scan produced.
		if (StringUtils.isEmpty(beforeValue)) {
			return beforeValue;
		}
		if (StringUtils.isEmpty(afterValue)) {
			// A non-empty value that cleaning empties becomes "" in CLEAN mode and throws in
			// THROWERROR mode.
			return applyCleanOrThrow(name, beforeValue, afterValue, false);
		}
		// CR, LF and spaces are ignored in the comparison, so "a b" and "ab" count as equal, and
		// the original with its spacing is returned; tabs still count.
		String afterValueClean = afterValue.replaceAll("\\r|\\n| ", "");
		String beforeValueClean = beforeValue.replaceAll("\\r|\\n| ", "");
		if (beforeValueClean.trim().equals(afterValueClean.trim())) {
			return beforeValue;
		} else {
			// If the policy reduced "<b>hi</b>" to "hi", CLEAN would return "hi" and THROWERROR
			// would throw.
			return applyCleanOrThrow(name, beforeValue, afterValue, false);
		}
	}

}
