/*
 * Computes a digest of a Map component's default map parameter, fetching it with the given digest
 * string as the argument and digesting it with Tool.computeObjectDigest.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.DigestMapping;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.NotSerializableException;

import org.slf4j.cal10n.LocLogger;

public class MapDigestMapping implements DigestMapping {
	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.services.components.components");
	private static LocLogger logger = LogUtil.getLocLogger(MapDigestMapping.class, resourceManager);

	@Override
	public String getDigest(Object servicesComponent, String digest) {
		if (servicesComponent instanceof Map) {
			try {
				// Both failures are logged by message key only, without the exception, and return
				// null, the same result as for a non-Map object; a parameter object that cannot be
				// serialized therefore gives null.
				return Tool.computeObjectDigest(((Map) servicesComponent).getDefaultMapParameter(digest));
			} catch (MapException e) {
				logger.warn("MapDigestMapping.getDigest.getDefaultMapParameter.MapException");
				return null;
			} catch (NotSerializableException e) {
				logger.warn("MapDigestMapping.getDigest.computeObjectDigest.NotSerializableException");
				return null;
			}
		} else {
			return null;
		}
	}
}
