/*
 * Loads XML Schema documents from the classpath, caches each one under its requested path joined
 * with the service URL, and rewrites their import and include schemaLocation attributes so that
 * referenced schemas are fetched again through the same service URL. getSchemaContent reads the
 * concurrent cache and calls the synchronized loadSchema only on a miss. loadSchema checks and
 * resolves the path, reads the resource in the configured charset and passes the text to
 * rewriteSchemaLocations. In request paths and in rewritten locations, a comma stands for the '/'
 * path separator.
 */
package com.torrerio.services.ogc;

import com.torrerio.services.OGCException;
import com.torrerio.services.util.MapVisitUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

public class SchemaTool {
	private String basePath;
	private Map<String, String> schemaCache;

	private static final String fileNotExistMessage = "File not exist:";
	private static final String charset = System.getProperty("com.torrerio.services.SchemaCharset", "utf-8");


	/**
	 * Maps a lowercased URL root to a classpath folder. loadSchema uses the folders to spot paths
	 * that need no basePath prefix, and rewriteSchemaLocations uses the roots to turn absolute
	 * http locations into service URLs.
	 */
	private static Map<String, String> namespaceMappings = new HashMap<String, String>();

	static {
		namespaceMappings.put("http://www.w3.org", "schemas/www/w3/org");
		namespaceMappings.put("http://schemas.opengis.net", "schemas");
	}

	public SchemaTool(String basePath) {
		ClassLoader classloader = Thread.currentThread().getContextClassLoader();

		// 清理确认basePath
		this.basePath = basePath;
		// Strips every trailing slash and then adds exactly one, so "xsd//" and "xsd" both become
		// "xsd/".
		while (this.basePath.endsWith("/")) {
			this.basePath = this.basePath.substring(0, this.basePath.length() - 1);
		}
		this.basePath += '/';

		try {
			if (classloader.getResources(basePath) == null) {
				throw new IllegalArgumentException();
			}

		} catch (IOException e) {
			// An I/O failure while probing the classpath for the original basePath is reported as
			// an invalid argument.
			throw new IllegalArgumentException(e);
		}

		schemaCache = new ConcurrentHashMap<String, String>();
	}

	public String getSchemaContent(String filePath, String serviceUrl) throws OGCException {
    // The key joins the raw, comma-separated path and the service URL, so the same file requested
    // through two service URLs is cached twice, once for each rewritten form.
    String key = filePath + serviceUrl;
		// This check runs without the lock on a concurrent map; loadSchema re-checks the key under
		// the lock before loading.
		if (!schemaCache.keySet().contains(key)) {
			loadSchema(filePath, serviceUrl);
		}
		return schemaCache.get(key);
	}

	private synchronized void loadSchema(String filePath, String serviceUrl) throws OGCException {
    String key = filePath + serviceUrl;
		// Commas in the request are path separators; they are turned back into slashes before the
		// path is checked or resolved.
		filePath = filePath.replace(',', '/');

		// Any ".." segment is rejected with the same message as a missing file, so a request
		// cannot leave the schema folders.
		if (hasParentSegment(filePath)) {
			throw new OGCException(false, fileNotExistMessage + filePath);
		}

		final String path = filePath;
		final AtomicBoolean underMappedFolder = new AtomicBoolean(false);

		// paths that already start with a mapped schema folder are not prefixed with basePath
		MapVisitUtils.Visitor<String, String> visitor = new MapVisitUtils.Visitor<String, String>() {
			@Override
			public boolean visit(String namespace, String folder) {
				if (path.startsWith(folder)) {
					underMappedFolder.set(true);
					return false;
				}
				return true;
			}
		};
		MapVisitUtils.visit(namespaceMappings, visitor);

		// With basePath "conf/", the path "schemas/gml/gml.xsd" stays as it is because it starts
		// with the mapped folder "schemas", while "wfs.xsd" becomes "conf/wfs.xsd".
		filePath = (underMappedFolder.get() || path.startsWith(basePath)) ? path : (basePath + path);

		// Checked again under the lock because another thread may have loaded this key while this
		// one waited to enter the method.
		if (schemaCache.keySet().contains(key)) {
			return;
		}

		String resourcePath = filePath.replace(',', '/');

		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

		if (classLoader.getResource(resourcePath) == null) {
			throw new OGCException(false, fileNotExistMessage + filePath);
		}

		InputStream istream = classLoader.getResourceAsStream(resourcePath);
		if (istream == null) {
			// A marker string is cached in place of content, so later calls return it without
			// reading the resource again.
			schemaCache.put(key, "UnsupportedEncoding:" + charset);
			return;
		}

		StringBuffer content = new StringBuffer();
		try {
			content.append(IOUtils.toString(istream, charset));

			// The resolved resource path is the base against which relative imports are resolved.
			this.rewriteSchemaLocations(content, serviceUrl, resourcePath);

			schemaCache.put(key, content.toString());
		} catch (IOException e) {
			// On a read failure the error text is cached and returned as the content for this key
			// from then on.
			schemaCache.put(key, "IOException occurs when reading file " + resourcePath);
		} finally {
			try {
				istream.close();
			} catch (IOException e) {
				throw new OGCException(e);
			}
		}
	}




	/**
	 * Finds every import and include element and replaces its schemaLocation value in place in
	 * content. Absolute http locations under a mapped root and all relative locations become
	 * service URLs; http locations with an unmapped root are left untouched.
	 */
	private void rewriteSchemaLocations(StringBuffer content, String serviceUrl, String filePath) {
		String content_str = content.toString();

		// Used when the document binds no prefix to the XML Schema namespace: it lets any text
		// without '<' stand in for the prefix.
		String namespaceRegex = "[^<]*?";

		Pattern namespacePattern = java.util.regex.Pattern
				.compile("(?<=xmlns\\:)(\\S+)(?=\\=['|\"]http://www.w3.org/2001/XMLSchema['|\"])");

		Matcher namespaceMatcher = namespacePattern.matcher(content_str);
		if (namespaceMatcher.find()) {
			namespaceRegex = namespaceMatcher.group() + "\\:";
		}

		List<String> importTokens = new ArrayList<String>();
		// Import matches are collected before include matches, so they are also rewritten first.
		findMatches(importTokens, content_str, "<(" + namespaceRegex + ")?import\\s+([^>]*schemaLocation\\=['|\"])(\\S*)['|\"]");
		findMatches(importTokens, content_str, "<(" + namespaceRegex + ")?include\\s+([^>]*schemaLocation\\=['|\"])(\\S*)['|\"]");

		for (int i = 0; i < importTokens.size(); i++) {
			String importXml = importTokens.get(i).substring(importTokens.get(i).lastIndexOf("schemaLocation="));

			final String SCHEMA_LOCATION = "schemaLocation=";
			// For the token schemaLocation="../gml.xsd" this removes the attribute name, the
			// opening quote and the closing quote, leaving ../gml.xsd.
			String importXsd = importXml.substring(SCHEMA_LOCATION.length() + 1, importXml.length() - 1);

			// The position is looked up in the buffer as it stands after earlier replacements, and
			// it is the first occurrence of the attribute text.
			int pos = content.indexOf(importXml);

			String newImportXsd = "";
			if (isHttpUrl(importXsd)) {// http file find in file paths.
				String urlRoot = getUrlRoot(importXsd).toLowerCase(Locale.ENGLISH);

				String prefix = namespaceMappings.get(urlRoot);
				if (prefix == null) {
					continue;
				}

				newImportXsd = getUrlPath(importXsd);

				// Continuing that example gives the service URL followed by
				// "schemas,gml,3.1.1,gml.xsd". '&' in the service URL is escaped as "&amp;" so the
				// attribute stays valid XML.
				content.replace(pos, pos + importXml.length(), SCHEMA_LOCATION + "\"" + serviceUrl.replace("&", "&amp;")
						+ (prefix + newImportXsd).replaceAll("/", ",") + '"');
			} else {// relative path
				content.replace(pos, pos + importXml.length(),
						SCHEMA_LOCATION + "\"" + resolveRelativePath(filePath, importXsd, serviceUrl).replace("&", "&amp;") + '"');
			}
		}
	}

	/**
	 * http://www.baidu.com/a/b/c.html--->/a/b/c.html
	 */
	private String getUrlPath(String url) {
		// If no '/' follows the host, indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException; getUrlRoot behaves the same way.
		return url.substring(url.indexOf('/', url.indexOf("://") + 3));
	}

	/**
	 * http://www.baidu.com/a/b/c.html--->http://www.baidu.com
	 */
	private String getUrlRoot(String url) {
		return url.substring(0, url.indexOf('/', url.indexOf("://") + 3));

	}

	private boolean isHttpUrl(String path) {
		return path.startsWith("http://");
	}

	private static boolean hasParentSegment(String path) {
		// Backslashes count as separators and each segment is trimmed, so "a/ .. /b" is caught,
		// while "a..b" is not.
		for (String segment : path.replace('\\', '/').split("/")) {
			if ("..".equals(segment.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds the full text of every match of the pattern, in document order.
	 */
	private void findMatches(List<String> toBeAddedList, String text, String refTocken) {
		Pattern import_p = java.util.regex.Pattern.compile(refTocken);

		Matcher import_m = import_p.matcher(text);
		while (import_m.find()) {
			toBeAddedList.add(import_m.group());
		}

	}

	private String resolveRelativePath(String location, String importLocation, String serviceUrl) {
		importLocation = importLocation.replace('\\', '/').replace("//", "/");
		location = location.replace('\\', '/').replace("//", "/");
		// The location always contains a '/', because loadSchema gives it either basePath, which
		// ends in '/', or a mapped folder prefix.
		String path = location.substring(0, location.lastIndexOf('/'));

		// Each leading "../" drops one directory. For the base "schemas/wfs/1.1.0/wfs.xsd" and the
		// import "../../gml/gml.xsd", the directory goes from "schemas/wfs/1.1.0" to "schemas",
		// and the result is "schemas/gml/gml.xsd". Once only one segment is left, any further
		// "../" leaves the directory unchanged.
		while (importLocation.startsWith("../")) {
			importLocation = importLocation.substring(3);
			int pos = path.lastIndexOf('/');
			if (pos != -1) {
				path = path.substring(0, pos);
			}
		}

		String path2 = path + '/' + importLocation;

		// The resolved path is encoded with commas, e.g. "schemas,gml,gml.xsd", to match the form
		// getSchemaContent accepts.
		path2 = path2.replace('/', ',');

		return serviceUrl + path2;
	}
}
