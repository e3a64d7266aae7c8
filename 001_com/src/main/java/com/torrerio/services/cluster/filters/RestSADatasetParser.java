/*
 * Pulls dataset and datasource names out of spatial-analysis REST requests so they can be matched
 * against a node. Each public method reads the dataset name that follows a fixed URI prefix,
 * parses the JSON body into a parameter class through JsonConverter, or does both. It returns the
 * names in a small array whose entries may be null. Datasource parts come back with a leading "@",
 * like "@Out". When the body cannot be parsed, a method returns null.
 */
package com.torrerio.services.cluster.filters;

import com.torrerio.services.components.commontypes.DataReturnMode;
import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.GeoRelationParameter;
import com.torrerio.services.rest.commontypes.DatasetBufferPostParameter;
import com.torrerio.services.rest.commontypes.DatasetExtractPostParameter;
import com.torrerio.services.rest.commontypes.DatasetOverlayPostParameter;
import com.torrerio.services.rest.commontypes.GeometryExtractPostParameter;
import com.torrerio.services.rest.commontypes.InterpolationPostParameter;
import com.torrerio.services.rest.commontypes.ProximityAnalystPostParameter;
import com.torrerio.services.rest.util.JsonConverter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;

/**
 * 空间分析中的数据集解析。
 */
class RestSADatasetParser {

    /**
     * Every URI method starts reading at this fixed offset without checking that the prefix is
     * actually present.
     */
    private static final int spatialPrefixLength = "/spatialanalyst/datasets/".length();
    private JsonConverter jsonConverter = new JsonConverter();

    public String parseForExtractFromGeometryRequest(String requestString) {
        try {
            GeometryExtractPostParameter geometryExtract =
                    this.parseEntity(requestString, GeometryExtractPostParameter.class);
            // Yields the "@datasource" part of the output dataset, or null.
            return this.getDatasetSuffix(geometryExtract.resultSetting);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Turns a null conversion result into a JSONException, so each caller's catch maps it to a
     * null return.
     */
    private <T> T parseEntity(String entity, Class<T> entityClass) throws JSONException {
        T paramsObj = jsonConverter.to(entity, entityClass);
        if (paramsObj == null) {
            throw new JSONException(new NullPointerException());
        }
        return paramsObj;
    }

    public String[] parseForDatasetBuffer(String resourceURI, String entityString) {
        try {
            // Index 0 holds the output datasource suffix and index 1 the decoded input dataset
            // name from the URI.
            String[] result = new String[2];
            DatasetBufferPostParameter bufferAnalyst =
                    this.parseEntity(entityString, DatasetBufferPostParameter.class);
            result[0] = this.getDatasetSuffix(bufferAnalyst.dataReturnOption);
            result[1] = this.extractDatasetName(resourceURI);
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    public String[] parseForDatasetOverlay(String resourceURI, String entityString) {
        try {
            String[] result = new String[3];
            DatasetOverlayPostParameter overLay =
                    this.parseEntity(entityString, DatasetOverlayPostParameter.class);
            result[0] = this.getDatasetSuffix(overLay.dataReturnOption);
            result[1] = this.extractDatasetName(resourceURI);
            // Index 2 holds the overlay dataset name, trimmed, or null when it is blank.
            result[2] = this.trimToNull(overLay.operateDataset);
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    private String trimToNull(String string) {
        if (string == null) {
            return null;
        }
        String trimmed = string.trim();
        // Whitespace-only input also yields null.
        return trimmed.length() == 0 ? null : trimmed;
    }

    /**
     * @return 数据集名称中从最后一个 <code>@</code> 开始的数据源部分，即 <code>@datasource</code>；
     * 只返回记录集、未指定数据集或数据集名称中没有 <code>@</code> 时返回 null
     */
    private String getDatasetSuffix(DataReturnOption dataReturnOption) {
        if (dataReturnOption == null || dataReturnOption.dataset == null) {
            return null;
        }

        if (DataReturnMode.RECORDSET_ONLY.equals(dataReturnOption.dataReturnMode)) {
            return null;
        }

        int lastIndex = dataReturnOption.dataset.lastIndexOf('@');
        if (lastIndex == -1) {
            return null;
        }

        // For example, "Result@A@B" gives "@B".
        return dataReturnOption.dataset.substring(lastIndex);
    }

    /**
     * For "/spatialanalyst/datasets/Roads@World/buffer.json" this gives "Roads@World". It returns
     * null when no slash follows the name, when the name is empty, or when the URI is shorter than
     * the prefix.
     */
    private String extractDatasetName(String requestURI) {
        String name = null;
        int startIndex = spatialPrefixLength;
        int endIndex = requestURI.indexOf('/', startIndex);
        if (endIndex > startIndex) {
            name = this.decodeUrlPart(requestURI.substring(startIndex, endIndex));
        }
        return name;
    }

    private String decodeUrlPart(String urlPart) {
        try {
            return URLDecoder.decode(urlPart, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return urlPart;
        }
    }

    public String[] parseForDatasetExtract(String resourceURI, String entity) {
        try {
            String[] result = new String[2];
            result[0] = this.extractDatasetName(resourceURI);

            DatasetExtractPostParameter overLay =
                    this.parseEntity(entity, DatasetExtractPostParameter.class);
            // Index 1 is the full output dataset name, not just its datasource suffix.
            result[1] = overLay.resultSetting == null ? null : this.trimToNull(overLay.resultSetting.dataset);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public String[] parseForDataset(String requestURI) {
        int index = spatialPrefixLength;
        int lastPointIndex = requestURI.lastIndexOf('.');
        String dataset = lastPointIndex == -1 ? requestURI.substring(index) :
                requestURI.substring(index, lastPointIndex);
        return new String[]{dataset};
    }

    public String[] parseForThiessen(String resourceURI, String entity) {
        try {
            // A null URI is allowed and yields a null first entry.
            String oldDataset = resourceURI == null ? null : this.extractDatasetName(resourceURI);

            ProximityAnalystPostParameter thiessenPostParameter =
                    this.parseEntity(entity, ProximityAnalystPostParameter.class);
            if (thiessenPostParameter != null &&
                    thiessenPostParameter.resultDatasourceName != null &&
                    thiessenPostParameter.resultDatasourceName.trim().length() != 0) {
                // The blank check uses the trimmed name, but the untrimmed name is appended: "Out"
                // gives {"Roads@World", "@Out"}.
                return new String[]{oldDataset, "@" + thiessenPostParameter.resultDatasourceName};
            } else {
                return new String[]{oldDataset};
            }
        } catch (JSONException e) {
            return null;
        }
    }

    public String[] parseForDatasetGeorelation(String resourceURI, String entity) {
        try {
            String name = this.extractDatasetName(resourceURI);

            GeoRelationParameter relation =
                    this.parseEntity(entity, GeoRelationParameter.class);
            // A missing filter name falls back to an empty string, which has no "@" and so yields
            // only the URI dataset name.
            String datasource = relation != null && relation.sourceFilter != null
                    && relation.sourceFilter.name != null ? relation.sourceFilter.name : "";
            datasource = datasource.trim();
            int lastAt = datasource.lastIndexOf('@');
            return lastAt == -1 ? new String[]{name} :
                    new String[]{name, datasource.substring(lastAt)};
        } catch (JSONException e) {
            return null;
        }
    }

    public String[] parseForDatasetInterpolation(String resourceURI, String entity) {
        try {
            String name = this.extractDatasetName(resourceURI);

            InterpolationPostParameter interpolation =
                    this.parseEntity(entity, InterpolationPostParameter.class);
            String datasource = interpolation != null && interpolation.outputDatasourceName != null ?
                    interpolation.outputDatasourceName : "";
            datasource = datasource.trim();
            // The trimmed output datasource gets a leading "@"; a blank one yields a
            // single-element array.
            return datasource.length() == 0 ? new String[]{name} :
                    new String[]{name, "@" + datasource};
        } catch (JSONException e) {
            return null;
        }
    }

}
