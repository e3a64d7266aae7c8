/*
 * Combines several WebSubjectFactory implementations into one. The no-argument constructor
 * discovers class names from classpath resource files, instantiates each one and drops any that
 * fail to load. create wraps the request so that every factory sees only parameters parsed from
 * the query string, then calls each factory in list order. It returns the first non-null subject
 * and logs a warning naming the factory classes when more than one produces a subject.
 */
package com.torrerio.services.security;

import com.google.common.collect.Iterators;
import com.google.common.collect.Maps;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.security.api.WebSubjectFactory;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.shiro.web.subject.WebSubject;
import org.slf4j.cal10n.LocLogger;

/**
 * 组合多个subject factory成一个
 * 
 *
 */
public class WebSubjectFactories implements WebSubjectFactory {
    private static LocLogger logger = LogUtil
	    .getLocLogger(WebSubjectFactories.class, ResourceManager.getCommontypesResource());
    /**
     * An unmodifiable copy, so later changes to the caller's list have no effect.
     */
    private List<WebSubjectFactory> factories;

    @SuppressWarnings("unchecked")
    private static List<WebSubjectFactory> loadFactories() {
	try {
	    List<URL> resources = Tool
		    .listResource("META-INF/services/" + WebSubjectFactory.class.getName().replace('.', '/') + "/");
	    logger.debug("new WebSubjectFactory implementions:{}", StringUtils.join(resources, ','));

	    // Factories that fail to load come back as null and are filtered out, while an IOException
	    // from listing the resources aborts construction with an IllegalStateException.
	    return resources.stream().map(WebSubjectFactories::loadFactory)
		    .filter(factory -> factory != null).collect(Collectors.toList());
	} catch (IOException e) {
	    throw new IllegalStateException(e);
	}
    }

    private static WebSubjectFactory loadFactory(URL url) {
	try {
	    return instantiateFactory(url);
	} catch (InstantiationException | IllegalAccessException | ClassNotFoundException | IOException
		| RuntimeException e) {
	    logger.warn("new WebSubjectFactory failed:" + url, e);
	}

	return null;
    }

    public WebSubjectFactories(List<WebSubjectFactory> factories) {
	this.factories = Collections.unmodifiableList(new ArrayList<WebSubjectFactory>(factories));
    }

    public WebSubjectFactories() {
	this(loadFactories());
    }

    private static WebSubjectFactory instantiateFactory(URL url)
	    throws InstantiationException, IllegalAccessException, ClassNotFoundException, IOException {
	// The whole trimmed content of each resource is taken as one fully qualified class name, which
	// needs an accessible no-argument constructor.
	String className = IOUtils.toString(url, StandardCharsets.UTF_8).trim();
	return (WebSubjectFactory) Class.forName(className).newInstance();
    }

    @Override
    public WebSubject create(HttpServletRequest servletRequest, HttpServletResponse response,
	    org.apache.shiro.mgt.SecurityManager securityManager) {

	// Parameters come only from the query string, so form body parameters are not visible to the
	// factories, and each name carries a single value.
	Map<String, String> parameterMap = HttpUtil.getURLParameters(servletRequest.getQueryString());
	HttpServletRequestWrapper newHttpServletRequest = new HttpServletRequestWrapper(servletRequest) {

	    @Override
	    public String getParameter(String name) {
		return parameterMap.get(name);
	    };

	    @Override
	    public Map<String, String[]> getParameterMap() {
		// Each value is exposed as a one-element array through a live Guava view of the map.
		return Maps.transformValues(parameterMap, input -> new String[] { input });
	    }

	    @Override
	    public String[] getParameterValues(String name) {
		String value = parameterMap.get(name);
		return value == null ? null : new String[] { value };
	    }

	    @Override
	    public Enumeration<String> getParameterNames() {
		return Iterators.asEnumeration(parameterMap.keySet().iterator());
	    };
	};

	// Every factory is called, even after an earlier one has produced a subject, so that
	// duplicates can be detected and logged.
	List<Pair<Class<?>, WebSubject>> subjects = factories.stream()
		.<Pair<Class<?>, WebSubject>>map(given -> new ImmutablePair<>(given.getClass(),
			given.create(newHttpServletRequest, response, securityManager)))
		.filter(subject -> subject.getRight() != null).collect(Collectors.toList());

	if (subjects.isEmpty()) {
	    return null;
	}

	if (subjects.size() == 1) {
	    return subjects.get(0).getRight();
	}

	logger.warn("more than one subject.{}", StringUtils.join(
		subjects.stream().map(pair -> pair.getLeft().getName()).collect(Collectors.toList()), ','));
	return subjects.get(0).getRight();
    }

}
