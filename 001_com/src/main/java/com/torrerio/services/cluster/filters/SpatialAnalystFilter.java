/*
 * Decides, for a SpatialAnalyst service exposed over Jaxrs, whether a request concerns that
 * service: filter returns false when it does and true otherwise, and also true for other services
 * and for URIs without "/spatialanalyst/". filter first cuts the URI down to its part from the
 * last "/spatialanalyst/". It then sorts that part by path shape and HTTP method. Some shapes are
 * judged by comparing the URI's last segment with the service name. Dataset shapes hand the path,
 * and for POST also the request body, to the parser, whose dataset names go to the matcher. The
 * static path sets are filled once at class load and only read afterwards.
 */
package com.torrerio.services.cluster.filters;

import com.torrerio.services.cluster.api.ClusterServiceFilter;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.components.spi.ClusterServiceFilterType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

@ClusterServiceFilterType(componentType = "SpatialAnalyst",interfaceType = "Jaxrs")
class SpatialAnalystFilter implements ClusterServiceFilter {
	/**
	 * Full geometry operation paths; isGeometryRequestPath compares a path with its last segment
	 * removed against these.
	 */
	private static final Set<String> geometryPaths = new HashSet<String>();
	/**
	 * Interpolation operations as they appear after the dataset name; matchesDatasetOperation
	 * scans this array, while isInterpolationRootPath iterates the set copy below.
	 */
	private static final String[] interpolationPaths = new String[]{
		"/interpolation/density", "/interpolation/idw", "/interpolation/kriging", "/interpolation/rbf",
	};
	private static final Set<String> interpolationPathSet = new HashSet<String>();

	private static final String datasetsPrefix = "/spatialanalyst/datasets/";
	/**
	 * Equals 25, so a search starting at this index begins at the first character of the dataset
	 * name.
	 */
	private static final int datasetsPrefixLength = datasetsPrefix.length();

	static {
		geometryPaths.add("/spatialanalyst/geometry/buffer");
		geometryPaths.add("/spatialanalyst/geometry/overlay");
		geometryPaths.add("/spatialanalyst/geometry/isoline");
		geometryPaths.add("/spatialanalyst/geometry/isoregion");

		interpolationPathSet.addAll(new ArrayList<String>(Arrays.asList(interpolationPaths)));
	}

	private RestSADatasetMatcher datasetMatcher = new RestSADatasetMatcher();
	private RestSADatasetParser datasetParser = new RestSADatasetParser();

	public SpatialAnalystFilter() {
	}

	/**
	 * Checks run in a fixed order. Known paths are tested first and decided by service name alone,
	 * whatever the method. Non-POST requests are parsed only for a dataset root path. POST
	 * geometry buffer/overlay returns false without consulting the matcher, then geometry iso and
	 * thiessen paths are parsed from the body, then dataset operations in turn. Any
	 * InvalidRequestException yields true.
	 */
	@Override
	public boolean filter(ServiceInfo serviceInfo, HttpServletRequest request) {
		if (!isSpatialAnalystService(serviceInfo)) {
			return true;
		}

		try {
			String restSpatialAnalystPath = getSpatialAnalystPath(request);
			// Example: "/spatialanalyst/geometry/buffer/srv_1" minus its last segment is a
			// geometry path, so only matchesServiceName decides and no body is read.
			if (isKnownDatasetPath(restSpatialAnalystPath)) {
				return !matchesServiceName(serviceInfo, request.getRequestURI());
			} else {
				if (!isPostRequest(request)) {
					// Example: a GET on "/spatialanalyst/datasets/ds@src" is parsed from the path
					// alone; every other non-POST path returns true.
					if (isDatasetRootPath(restSpatialAnalystPath)) {
						String[] dataset = datasetParser.parseForDataset(restSpatialAnalystPath);
						return !datasetMatcher.match(serviceInfo, dataset);
					}
					return true;
				}
				// Buffer and overlay are tested before the "iso" prefix, which covers both isoline
				// and isoregion.
				if (isGeometryBufferPath(restSpatialAnalystPath) || isGeometryOverlayPath(restSpatialAnalystPath)) {
					return false;
				} else if (isGeometryIsoPath(restSpatialAnalystPath)) {
					String dataset = datasetParser.parseForExtractFromGeometryRequest(readRequestBody(request));
					return !datasetMatcher.match(serviceInfo, dataset);
				} else if (isThiessenPolygonPath(restSpatialAnalystPath)) {
					String[] datasets = datasetParser.parseForThiessen(restSpatialAnalystPath, readRequestBody(request));
					return !datasetMatcher.match(serviceInfo, datasets);
				}

				// Stays null when no dataset operation matches, and the null is passed to the
				// matcher unchanged.
				String[] dataset = null;
				if (isBufferPath(restSpatialAnalystPath)) {
					dataset = datasetParser.parseForDatasetBuffer(restSpatialAnalystPath, readRequestBody(request));
				} else if (isOverlayPath(restSpatialAnalystPath)) {
					dataset = datasetParser.parseForDatasetOverlay(restSpatialAnalystPath, readRequestBody(request));
				} else if (isIsolinePath(restSpatialAnalystPath)) {
					dataset = datasetParser.parseForDatasetExtract(restSpatialAnalystPath, readRequestBody(request));
				} else if (isThiessenPath(restSpatialAnalystPath)) {
					dataset = datasetParser.parseForThiessen(restSpatialAnalystPath, readRequestBody(request));
				} else if (isGeorelationPath(restSpatialAnalystPath)) {
					dataset = datasetParser.parseForDatasetGeorelation(restSpatialAnalystPath, readRequestBody(request));
				} else if (isInterpolationPath(restSpatialAnalystPath)) {
					dataset = datasetParser.parseForDatasetInterpolation(restSpatialAnalystPath, readRequestBody(request));
				}
				return !datasetMatcher.match(serviceInfo, dataset);
			}
		} catch (InvalidRequestException e) {
			// Reached when the URI lacks "/spatialanalyst/" or the body cannot be read.
			return true;
		}
	}

    /**
     * A prefix test, so suffixes such as ".json" or further segments still count.
     */
    private boolean isThiessenPolygonPath(String restSpatialAnalystPath) {
	    return restSpatialAnalystPath.startsWith("/spatialanalyst/geometry/thiessenpolygon");
    }

    private boolean isInterpolationPath(String restSpatialAnalystPath) {
	    return matchesDatasetOperation(restSpatialAnalystPath, interpolationPaths);
    }

    private boolean isGeorelationPath(String rest) {
	    return matchesDatasetOperation(rest, "/georelation");
    }

    private boolean isThiessenPath(String rest) {
	    return matchesDatasetOperation(rest, "/thiessenpolygon");
    }

	/**
	 * Example: "/isoline.json" matches "/isoline" through the '.', while "/isolines" does not.
	 * When several operations prefix the segment, the last one in argument order sets the
	 * character.
	 */
	private boolean matchesDatasetOperation(String rest, String... operations) {
		if (rest.startsWith(datasetsPrefix)) {
			// The operation starts at the first slash after the dataset name; for
			// "/spatialanalyst/datasets/ds@src/buffer.json" it is "/buffer.json". A prefix without
			// a later slash names no operation.
			int operationIndex = rest.indexOf('/', datasetsPrefixLength);
			if (operationIndex == -1) {
				return false;
			}
			String datasetOperation = rest.substring(operationIndex);
			for (String op : operations) {
				if (op.equals(datasetOperation)) {
					return true;
				}
			}
			// Stays 0 when no operation is a prefix, which fails the final test. datasetOperation
			// is longer than op here because equality already returned, so charAt(op.length()) is
			// in range.
			char afterOpChar = 0;
			for (String op : operations) {
				if (datasetOperation.startsWith(op)) {
					afterOpChar = datasetOperation.charAt(op.length());
				}
			}
			return afterOpChar == '/' || afterOpChar == '.';
		}
		return false;
	}

    /**
     * Example: "/spatialanalyst/datasets/ds@src" is true and "/spatialanalyst/datasets/ds@src/" is
     * false. The bare prefix "/spatialanalyst/datasets/" is also true, with an empty name.
     */
    private boolean isDatasetRootPath(String restSpatialAnalystPath) {
        if (restSpatialAnalystPath.startsWith(datasetsPrefix)) {
	        return restSpatialAnalystPath.lastIndexOf('/') == datasetsPrefixLength - 1;
        }
	    return false;
    }

    private boolean isIsolinePath(String restSpatialAnalystPath) {
	    return matchesDatasetOperation(restSpatialAnalystPath, "/isoline", "/isoregion");
    }

	private boolean isOverlayPath(String restSpatialAnalystPath) {
		return isDatasetOperationSegment(restSpatialAnalystPath, "/overlay");
	}

	private boolean isBufferPath(String restSpatialAnalystPath) {
		return isDatasetOperationSegment(restSpatialAnalystPath, "/buffer");
	}

	/**
	 * The first occurrence of the operation after the dataset name must sit at the last slash,
	 * making it the final segment. "/spatialanalyst/datasets/ds@src/buffer.json" passes;
	 * ".../buffer/x" fails; an absent operation gives -1, which never equals the last slash index.
	 */
	private boolean isDatasetOperationSegment(String restSpatialAnalystPath, String overlay) {
		if (restSpatialAnalystPath.startsWith(datasetsPrefix)) {
			return restSpatialAnalystPath.indexOf(overlay, datasetsPrefixLength) == restSpatialAnalystPath.lastIndexOf('/');
		}
		return  false;
	}

	/**
	 * A "requestEntity" parameter takes precedence over the body. Otherwise the stream is read
	 * byte by byte to its end and decoded as UTF-8, and an IOException becomes
	 * InvalidRequestException.
	 */
	private String readRequestBody(HttpServletRequest request) throws InvalidRequestException {
		if (request.getParameterMap().containsKey("requestEntity")) {
			return request.getParameter("requestEntity");
		} else {
			try {
				InputStream in = request.getInputStream();
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				int c;
				while ((c = in.read()) != -1) {
					buffer.write(c);
				}
				return new String(buffer.toByteArray(), "utf-8");
			} catch (IOException e) {
				throw new InvalidRequestException(e.getMessage(), e);
			}
		}
	}

	private boolean isGeometryIsoPath(String restSpatialAnalystPath) {
		return restSpatialAnalystPath.startsWith("/spatialanalyst/geometry/iso");
	}

	/**
	 * A "_method" parameter of POST makes a request of any method count as POST.
	 */
	private boolean isPostRequest(HttpServletRequest request) {
		return "POST".equalsIgnoreCase(request.getMethod())
				|| "POST".equalsIgnoreCase(request.getParameter("_method"));
	}

	private boolean isGeometryBufferPath(String restSpatialAnalystPath) {
		return restSpatialAnalystPath.startsWith("/spatialanalyst/geometry/buffer");
	}

	private boolean isGeometryOverlayPath(String restSpatialAnalystPath) {
		return restSpatialAnalystPath.startsWith("/spatialanalyst/geometry/overlay");
	}

	/**
	 * The last occurrence is used, so an earlier "/spatialanalyst/" in the URI is skipped; the
	 * result always starts with "/spatialanalyst/".
	 */
	private String getSpatialAnalystPath(HttpServletRequest request) throws InvalidRequestException {
		String requestURI = request.getRequestURI();
		String spatialanalystTag = "/spatialanalyst/";
		int index = requestURI.lastIndexOf(spatialanalystTag);
		if (index == -1) {
			throw  new InvalidRequestException();
		}
		return requestURI.substring(index);
	}

	/**
	 * Takes the URI's last segment up to and including its first underscore, and requires the
	 * service name to start with it. Example: ".../buffer/srv_42" gives "srv_", which matches a
	 * service named "srv_a". No slash, no underscore there, or a null name gives false.
	 */
	private boolean matchesServiceName(ServiceInfo serviceInfo, String requestedName) {
		String name = serviceInfo.name;
		int slashIndex = requestedName.lastIndexOf('/');
		int underscoreIndex = requestedName.indexOf('_', slashIndex);
		String path = slashIndex == -1 || underscoreIndex == -1 ? null : requestedName.substring(slashIndex + 1, underscoreIndex + 1);
		return name != null && path != null && name.startsWith(path);
	}

	private boolean isKnownDatasetPath(String restSpatialAnalystPath) {
		return isGeometryRequestPath(restSpatialAnalystPath)
			|| isInterpolationRootPath(restSpatialAnalystPath);
	}

	/**
	 * No prefix check is made. The first slash at or after index 25 ends the dataset name; the
	 * next slash ends the operation, which is one segment or a two-segment interpolation path. The
	 * result is true when exactly one further segment follows:
	 * "/spatialanalyst/datasets/ds@src/interpolation/idw/r1" and ".../buffer/r1" are true,
	 * ".../interpolation/idw" is false.
	 */
	private boolean isInterpolationRootPath(String restSpatialAnalystPath) {
		int index = restSpatialAnalystPath.indexOf('/', datasetsPrefixLength);
		if (index == -1) {
			return false;
		}

		int index2 = restSpatialAnalystPath.indexOf('/', index + 1);
		for (String interpolationPath : interpolationPathSet) {
			if (restSpatialAnalystPath.substring(index).startsWith(interpolationPath)) {
				index2 = restSpatialAnalystPath.indexOf('/', index + interpolationPath.length());
				break;
			}
		}
		if (index2 == -1)
			return false;
		else
			return restSpatialAnalystPath.indexOf('/', index2 + 1) == -1;
	}

	/**
	 * The path always contains '/' because it starts with "/spatialanalyst/". Example:
	 * "/spatialanalyst/geometry/isoline/abc" becomes "/spatialanalyst/geometry/isoline".
	 */
	private boolean isGeometryRequestPath(String restSpatialAnalystPath) {
		restSpatialAnalystPath = restSpatialAnalystPath.substring(0, restSpatialAnalystPath.lastIndexOf('/'));
		return geometryPaths.contains(restSpatialAnalystPath);
	}

	private boolean isSpatialAnalystService(ServiceInfo serviceInfo) {
		return serviceInfo != null && "Jaxrs".equals(serviceInfo.protocol)
			&& "SpatialAnalyst".equals(serviceInfo.type);
	}

	/**
	 * Thrown only by getSpatialAnalystPath and readRequestBody, and caught in filter.
	 */
	private static class InvalidRequestException extends Exception {

		private static final long serialVersionUID = -7583735711229569260L;

		public InvalidRequestException() {
			super();
		}

		public InvalidRequestException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * Replaces the collaborator used by later filter calls on this instance.
	 */
	void setDatasetMatcher(RestSADatasetMatcher datasetMatcher) {
		this.datasetMatcher = datasetMatcher;
	}

	void setDatasetParser(RestSADatasetParser datasetParser) {
		this.datasetParser = datasetParser;
	}

}
