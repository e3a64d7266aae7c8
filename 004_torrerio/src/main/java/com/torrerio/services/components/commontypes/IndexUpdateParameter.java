/*
 * Carries the inputs of an image-service index update: a workspace path, a datasource name,
 * dataset names held in one string, a list of provider names and a flag for appending datasets.
 * The copy constructor rejects null, copies the scalar values and shares the provider list. equals
 * and hashCode both cover the same five fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 影像服务更新索引的参数
 */
public class IndexUpdateParameter implements Serializable {

    private static final long serialVersionUID = -5160202658880392977L;
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    public String workspacePath;
    public String datasourceName;
    public String datasetNames;
    /**
     * Starts as an empty list, but the five-argument constructor assigns whatever list is passed,
     * including null.
     */
    public List<String> providerNames = new ArrayList<>();
    public boolean isDatasetAppended = false;

    public IndexUpdateParameter() {
    }

    public IndexUpdateParameter(boolean isDatasetAppended, String workspacePath, String datasourceName, String datasetNames, List<String> providerNames) {
        this.isDatasetAppended = isDatasetAppended;
        this.workspacePath = workspacePath;
        this.datasetNames = datasetNames;
        this.datasourceName = datasourceName;
        this.providerNames = providerNames;
    }

    /**
     * 拷贝构造函数
     *
     * @param src 被拷贝的对象
     */
    public IndexUpdateParameter(IndexUpdateParameter src) {
        if (null == src) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    IndexUpdateParameter.class.getName()));
        }
        this.isDatasetAppended = src.isDatasetAppended;
        this.workspacePath = src.workspacePath;
        this.datasourceName = src.datasourceName;
        this.datasetNames = src.datasetNames;
        // The same list object is assigned, so adding a provider name to the copy also changes
        // src.
        this.providerNames = src.providerNames;
    }


    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }
        // instanceof rather than exact class, so a subclass instance with the same five values
        // counts as equal.
        if (!(obj instanceof IndexUpdateParameter)) {
            return false;
        }
        IndexUpdateParameter param = (IndexUpdateParameter) obj;
        return new EqualsBuilder().append(isDatasetAppended, param.isDatasetAppended)
                .append(workspacePath, param.workspacePath)
                .append(datasourceName, param.datasourceName)
                .append(datasetNames, param.datasetNames)
                .append(providerNames, param.providerNames)
                .isEquals();
    }

    /**
     * Declared final, so a subclass cannot change the hash; it uses the builder's default seeds
     * over the same five fields that equals compares.
     */
    @Override
    final public int hashCode() {

        return new HashCodeBuilder().append(isDatasetAppended)
                .append(workspacePath)
                .append(datasourceName)
                .append(datasetNames)
                .append(providerNames)
                .toHashCode();
    }
}
