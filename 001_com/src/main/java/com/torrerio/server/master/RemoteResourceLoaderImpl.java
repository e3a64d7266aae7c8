/*
 * Finds classpath resources for remote callers. It looks first in the configured class loader,
 * which defaults to the thread context loader. Only when that finds nothing does it try an
 * optional loader built from jar files in the extra library directories.
 */
package com.torrerio.server.master;

import com.google.common.collect.Lists;
import com.torrerio.server.rpc.RemoteResourceLoader;
import com.torrerio.services.util.ClassUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.EnumerationUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.lang3.ArrayUtils;

public class RemoteResourceLoaderImpl implements RemoteResourceLoader {

	private ClassLoader classLoader = ClassUtils.contextLoader();
	private ClassLoader extLibClassLoader = null;

	@Override
	public URL[] findResources(String name) throws IOException {
		@SuppressWarnings("unchecked") List<URL> resources = EnumerationUtils.toList(classLoader.getResources(name));
		// Falls back only on an empty result, so hits from both loaders are never merged.
		if (CollectionUtils.isEmpty(resources) && extLibClassLoader != null) {
			resources = EnumerationUtils.toList(extLibClassLoader.getResources(name));
		}
		Collection<URL> result = ClassUtils.transformToCollection(resources, URL.class);
		return result.toArray(new URL[result.size()]);
	}

	@Override
	public URL findResource(String name) {
		URL resource = classLoader.getResource(name);
		if (resource == null && extLibClassLoader != null) {
			resource = extLibClassLoader.getResource(name);
		}
		return resource;
	}

	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	public void setExtLibDirs(String[] dirs) {
		// Empty or null input keeps any loader built by an earlier call.
		if (ArrayUtils.isEmpty(dirs)) {
			return;
		}
		List<URL> extlibUrls = Lists.newLinkedList();
		for (String dir : dirs) {
			File extlibDir = new File(dir);
			if (extlibDir.isDirectory()) {
				@SuppressWarnings("unchecked") Collection<File> jarFiles = FileUtils.listFiles(extlibDir,
					new SuffixFileFilter(".jar", IOCase.INSENSITIVE), null);
				if (!jarFiles.isEmpty()) {
					try {
						URL[] classUrl = FileUtils.toURLs(jarFiles.toArray(new File[jarFiles.size()]));
						extlibUrls.addAll(Arrays.asList(classUrl));
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}
		if (extlibUrls.isEmpty()) {
			return;
		}
		// A null parent leaves the application classpath out of this loader's delegation, so it
		// sees only the listed jars.
		extLibClassLoader = new URLClassLoader(extlibUrls.toArray(new URL[extlibUrls.size()]), null);
	}
}
