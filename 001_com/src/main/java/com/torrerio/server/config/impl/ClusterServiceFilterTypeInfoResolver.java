/*
 * Reads a UTF-8 properties stream whose implementation key names a filter class, loads that class
 * and copies the interfaceType and componentType of its ClusterServiceFilterType annotation into a
 * ClusterServiceFilterTypeInfo. resolve returns null when the key is missing or when reading,
 * class loading or the annotation check fails, logging a warning for each of these failures.
 */
package com.torrerio.server.config.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.config.ClusterServiceFilterTypeInfo;
import com.torrerio.server.config.resource.ServerConfigResource;
import com.torrerio.services.components.spi.ClusterServiceFilterType;
import com.torrerio.services.components.spi.Resolver;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Properties;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

class ClusterServiceFilterTypeInfoResolver implements
		Resolver<ClusterServiceFilterTypeInfo> {
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
	static LocLogger logger = locLoggerFactory.getLocLogger(
			ClusterServiceFilterTypeInfoResolver.class);
	private static ResourceManager resourceManager = new ResourceManager("resource/serverConfig");
	private static final String loadFailedMessageKey = resourceManager.getMessage(ServerConfigResource
			.CLUSTERSERVICEFILTERTYPEINFORESOLVER_ERSOLVE_LOADFILTER_FAILED);
	@Override
	public ClusterServiceFilterTypeInfo resolve(InputStream content) {
		ClusterServiceFilterTypeInfo typeInfo = null;
		try {
			Properties properties = new Properties();
			String encoding = "utf-8";
			// Properties.load with a Reader decodes the stream as UTF-8 instead of the ISO-8859-1
			// that the InputStream overload uses.
			properties.load(new InputStreamReader(content, encoding));
			String className = properties.getProperty("implementation");
			if (className != null) {
				// Class.forName initializes the class, so its static initializers run here; errors
				// they raise are not among the caught exceptions and propagate to the caller.
				Class<?> clazz = Class.forName(className);
				typeInfo = new ClusterServiceFilterTypeInfo();
				typeInfo.className = className;
				// className is set before the annotation check, but the object is discarded if the
				// annotation is missing because the exception handler resets it to null.
				fillFromAnnotation(typeInfo,clazz);
			}
		} catch (UnsupportedEncodingException e) {
			// This handler must stay ahead of the IOException one, its superclass; in the other
			// order it would be unreachable and the code would not compile.
			logger.warn(resourceManager.getMessage(loadFailedMessageKey),e);
		} catch (IOException e) {
			logger.warn(resourceManager.getMessage(loadFailedMessageKey),e);
		} catch (ClassNotFoundException e) {
			logger.warn(resourceManager.getMessage(loadFailedMessageKey),e);
		} catch (AnnotationNotFoundException e) {
			typeInfo = null;
			logger.warn(resourceManager.getMessage(loadFailedMessageKey),e);
		}
		return typeInfo;
	}

	private void fillFromAnnotation(ClusterServiceFilterTypeInfo typeInfo,
			Class<?> clazz) throws AnnotationNotFoundException {
		ClusterServiceFilterType filterTypeAnno = 
				clazz.getAnnotation(ClusterServiceFilterType.class);
		if(null == filterTypeAnno){
			throw new AnnotationNotFoundException(clazz.getName());
		}
		String interfaceType = filterTypeAnno.interfaceType();
		// Blank values such as " " are skipped, so the type info keeps its field defaults for
		// them.
		if(hasText(interfaceType)){
			typeInfo.interfaceType = interfaceType;
		}
		String componentType = filterTypeAnno.componentType();
		if(hasText(componentType)){
			typeInfo.componentType = componentType;
		}
	}

	private boolean hasText(String s) {
		return s != null && s.trim().length() != 0;
	}

	private static class AnnotationNotFoundException extends Exception{

		private static final long serialVersionUID = 2678742012499155143L;
		
		public AnnotationNotFoundException(String message) {
			super(message);
		}
	}
}
