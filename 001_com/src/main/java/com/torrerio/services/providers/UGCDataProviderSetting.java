/*
 * Holds the configuration of a provider backed by a workspace: the workspace path, the datasource
 * names to expose, switches for attachments and feature metadata, per-datasource excluded fields,
 * datasource filters, delayed-commit settings, and the feature write thread count and write-permit
 * timeout. The copy constructor is the one copying path, and clone delegates to it. It copies the
 * name list into a new list and the delayed-commit setting into a new instance, but it shares the
 * excluded-fields array and the datasource filter list by reference. equals and hashCode cover the
 * same fields plus the parent's, so two settings built from the same values compare and hash
 * alike.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.DataPath;
import com.torrerio.services.components.spi.DataProviderSetting;
import com.torrerio.services.components.spi.MultiInstanceSupported;
import com.torrerio.services.components.spi.Property;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.StringUtils;

/**
 * 超图用户数据的配置类
 */
public class UGCDataProviderSetting extends DataProviderSetting implements MultiInstanceSupported,
        com.torrerio.services.util.Cloneable<UGCDataProviderSetting> {

    private static final long serialVersionUID = 1L;

    /**
     * 工作空间路径
     */
    private String workspacePath;
    /**
     * UGC 数据源列表
     */
    private List<String> datasourceNames;
    /**
     * 附件是否可用，默认可用
     */
    private boolean attachmentsEnabled = true;
    /**
     * FeatureMetadata 是否可用，默认不可用
     */
    private boolean featureMetadatasEnabled;
    /**
     * 是否是多实例部署方式
     */
    private boolean isMultiInstance = false;
    /**
     * 按数据源排除某些字段的配置列表数据
     */
    private ExcludedFieldsInDatasource[] excludedFieldsInDatasources;
    /**
     * 数据源过滤
     */
    private List<FilteredDatasourceInfo> datasourceInfos;
    /**
     * 是否禁用对字段名的大写化转换
     */
    private boolean disableFieldNameToUpperCase = false;
    /**
     * 延迟保存修改的配置
     */
    private DataProviderDelayCommitSetting dataProviderDelayCommitSetting;

    /**
     * Maximum number of threads writing features, 1 by default; it is copied, compared and hashed
     * together with the write-permit timeout below.
     */
    private int maxFeatureWriteThreadCount = 1;

    //等待Feature写入许可的超时时长。
    private int writePermitTimeout = 120;

    /**
     * 默认构造方法
     */
    public UGCDataProviderSetting() {
        // Starts with an empty, mutable list, so setDatasourceNames can add into it and
        // getDatasourceNames never returns null.
        datasourceNames = new ArrayList<String>();
    }

    /**
     * Builds a copy of another setting; the argument must not be null, because its fields are read
     * directly.
     */
    public UGCDataProviderSetting(UGCDataProviderSetting dataSetting) {
        this.workspacePath = dataSetting.getWorkspacePath();
        // This constructor does not chain to the default one, so the field is still null here and
        // a fresh list is created before the names are added.
        if (this.datasourceNames == null) {
            this.datasourceNames = new ArrayList<String>();
        }
        if (dataSetting.getDatasourceNames() != null) {
            // Names are added into this object's own list, so later changes to the source's list
            // do not show here.
            this.datasourceNames.addAll(dataSetting.getDatasourceNames());
        } 
        this.attachmentsEnabled = dataSetting.attachmentsEnabled;
        this.featureMetadatasEnabled = dataSetting.featureMetadatasEnabled;
        this.isMultiInstance = dataSetting.isMultiInstance;
        if (dataSetting.excludedFieldsInDatasources != null) {
            // The array reference itself is taken over, so both settings see the same
            // ExcludedFieldsInDatasource elements.
            this.excludedFieldsInDatasources = dataSetting.excludedFieldsInDatasources;
        } else {
            this.excludedFieldsInDatasources = null;
        }
        if (dataSetting.getDataProviderDelayCommitSetting() != null) {
            // The delayed-commit setting gets its own instance through its copy constructor; when
            // the source has none, the field keeps its default of null.
            this.setDataProviderDelayCommitSetting(
                    new DataProviderDelayCommitSetting(dataSetting.getDataProviderDelayCommitSetting()));
        }
        if (null != dataSetting.getDatasourceInfos()) {
            // The filter list is taken by reference, so adding or removing entries in it affects
            // both settings.
            this.datasourceInfos = dataSetting.getDatasourceInfos();
        } else {
            this.datasourceInfos = null;
        }  
        // maxFeatures is a field of the parent settings class, copied here along with this class's
        // own fields.
        this.maxFeatures = dataSetting.maxFeatures;
        this.disableFieldNameToUpperCase = dataSetting.disableFieldNameToUpperCase;
        this.writePermitTimeout = dataSetting.writePermitTimeout;
        this.maxFeatureWriteThreadCount=dataSetting.maxFeatureWriteThreadCount;
    }

    /**
     * 设置工作空间路径
     * 
     * @param workspacePath
     *            工作空间路径
     */
    @DataPath
    public void setWorkspacePath(String workspacePath) {
        this.workspacePath = workspacePath;
    }

    /**
     * 获取服务的工作空间路径
     * 
     * @return the workspacePath 工作空间路径
     */
    @DataPath
    @Property(propertyName = "workspacePath")
    public String getWorkspacePath() {
        return workspacePath;
    }

    /**
     * 设置配置的数据源名称，确保和workspace中保持一致
     */
    public void setDatasourceNames(List<String> datasourceNames) {
        // Null or empty input is ignored and the current names stay; for example, passing an empty
        // list to a setting holding [a, b] still leaves [a, b], so this setter cannot clear the
        // list.
        if (null == datasourceNames || datasourceNames.size() == 0) {
            return;
        }
        if (this.datasourceNames != null) {
            // Entries are copied into the existing list rather than keeping the caller's list, so
            // the caller's later changes do not reach this setting.
            this.datasourceNames.clear();
        }
        this.datasourceNames.addAll(datasourceNames);
    }

    /**
     * 获取设置的数据源名称列表
     */
    public List<String> getDatasourceNames() {
        // Creates the list on demand so callers always get a non-null list; the returned list is
        // the live one, so adding to it changes this setting.
        if (this.datasourceNames == null) {
            this.datasourceNames = new ArrayList<String>();
        }
        return this.datasourceNames;
    }

    /**
     * 获取附件是否可用
     */
    public boolean isAttachmentsEnabled() {
        return attachmentsEnabled;
    }

    /**
     * 设置附件是否可用
     */
    public void setAttachmentsEnabled(boolean attachmentsEnabled) {
        this.attachmentsEnabled = attachmentsEnabled;
    }

    /**
     * 获取Feature元数据拓展信息是否可用
     */
    public boolean isFeatureMetadatasEnabled() {
        return featureMetadatasEnabled;
    }

    /**
     * 设置Feature元数据拓展信息是否可用
     */
    public void setFeatureMetadatasEnabled(boolean featureMetadatasEnabled) {
        this.featureMetadatasEnabled = featureMetadatasEnabled;
    }

    /**
     * 是否为多实例部署方式
     * 
     * @return the isMultiInstance
     */
    public boolean isMultiInstance() {
        return isMultiInstance;
    }

    /**
     * 设置多实例部署方式
     * 
     * @param isMultiInstance
     *            the isMultiInstance to set
     */
    public void setMultiInstance(boolean isMultiInstance) {
        this.isMultiInstance = isMultiInstance;
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }

        if (obj == this) {
            return true;
        }
        // Subclasses pass this check, and then the parent comparison plus the fields below decide
        // equality.
        if (!(obj instanceof UGCDataProviderSetting)) {
            return false;
        }

        UGCDataProviderSetting target = (UGCDataProviderSetting) obj;

        // EqualsBuilder compares the excluded-fields array element by element, so two settings
        // holding different arrays with equal entries are equal; the name list, filter list and
        // delayed-commit setting are compared with their own equals.
        return new EqualsBuilder().appendSuper(super.equals(target))
                .append(getWorkspacePath(), target.getWorkspacePath())
                .append(getDatasourceNames(), target.getDatasourceNames())
                .append(attachmentsEnabled, target.attachmentsEnabled)
                .append(featureMetadatasEnabled, target.featureMetadatasEnabled)
                .append(isMultiInstance, target.isMultiInstance)
                .append(excludedFieldsInDatasources, target.excludedFieldsInDatasources)
                .append(datasourceInfos, target.datasourceInfos)
                .append(this.disableFieldNameToUpperCase, target.disableFieldNameToUpperCase)
                .append(this.writePermitTimeout, target.writePermitTimeout)
                .append(this.maxFeatureWriteThreadCount, target.maxFeatureWriteThreadCount)
                .append(getDataProviderDelayCommitSetting(),target.getDataProviderDelayCommitSetting())
                .isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder needs odd, non-zero seeds, which 1291 and 1293 are; the fields appended
        // are the ones equals compares, so equal settings give equal hashes.
        return new HashCodeBuilder(1291, 1293).appendSuper(super.hashCode()).append(getWorkspacePath())
                .append(getDatasourceNames()).append(isAttachmentsEnabled()).append(isFeatureMetadatasEnabled())
                .append(isMultiInstance).append(excludedFieldsInDatasources).append(datasourceInfos)
                .append(this.disableFieldNameToUpperCase).append(this.writePermitTimeout)
                .append(this.maxFeatureWriteThreadCount)
                .append(getDataProviderDelayCommitSetting())
                .toHashCode();
    }

    /**
     * 获取指定数据源下排除某些字段的配置信息
     * 
     * @return 排除数据配置信息
     */
    public ExcludedFieldsInDatasource getExcludedFieldsInDatasources(String datasourceName) {
        // Returns null when no exclusions are configured or the name is null, empty or only
        // whitespace.
        if (excludedFieldsInDatasources == null || StringUtils.isBlank(datasourceName)) {
            return null;
        }
        for (ExcludedFieldsInDatasource excludedFieldsInDatasource : excludedFieldsInDatasources) {
            // Matching is exact and case-sensitive, and the first matching entry wins; for
            // example, with entries for "db1" and "DB1", a lookup of "DB1" returns the second
            // entry.
            if (StringUtils.equals(excludedFieldsInDatasource.getDataSourceName(), datasourceName)) {
                return excludedFieldsInDatasource;
            }
        }
        return null;
    }

    /**
     * 获取排除某些字段的全部配置信息
     * 
     * @return 排除数据配置信息
     */
    protected ExcludedFieldsInDatasource[] getExcludedFieldsInDatasources() {
        // Returns the stored array itself, so changes to its elements affect this setting.
        return excludedFieldsInDatasources;
    }

    /**
     * 设置排除某些字段的配置信息
     * 
     * @param excludedFieldsInDatasources
     *            配置信息数组
     */
    protected void setExcludedFieldsInDatasources(ExcludedFieldsInDatasource[] excludedFieldsInDatasources) {
        // Stores the given array without copying; null clears the configuration, so every lookup
        // by name then returns null.
        if (excludedFieldsInDatasources != null) {
            this.excludedFieldsInDatasources = excludedFieldsInDatasources;
        } else {
            this.excludedFieldsInDatasources = null;
        }
    }

	/**
	 * 获取延迟写入设置。
	 */
	public DataProviderDelayCommitSetting getDataProviderDelayCommitSetting() {
		return dataProviderDelayCommitSetting;
	}

	/**
	 * 设置本数据源应用的延迟写入策略。
	 */
	public void setDataProviderDelayCommitSetting(DataProviderDelayCommitSetting dataProviderDelayCommitSetting) {
		this.dataProviderDelayCommitSetting = dataProviderDelayCommitSetting;
	}

    public List<FilteredDatasourceInfo> getDatasourceInfos() {
        return this.datasourceInfos;
    }

    public void setDatasourceInfos(List<FilteredDatasourceInfo> datasourceInfos) {
        this.datasourceInfos = datasourceInfos;
    }

    public boolean isDisableFieldNameToUpperCase() {
        return this.disableFieldNameToUpperCase;
    }

    public void setDisableFieldNameToUpperCase(boolean disableFieldNameToUpperCase) {
        this.disableFieldNameToUpperCase = disableFieldNameToUpperCase;
    }

    /**
     * 设置等待Feature写入许可的超时时长。
     */
    public void setWritePermitTimeout(int timeout) {
        this.writePermitTimeout = timeout;
    }

    /**
     * 获取等待Feature写入许可的超时时长。
     */
    public int getWritePermitTimeout() {
        return writePermitTimeout;
    }

    public int getMaxFeatureWriteThreadCount() {
        return maxFeatureWriteThreadCount;
    }

    public void setMaxFeatureWriteThreadCount(int maxFeatureWriteThreadCount) {
        this.maxFeatureWriteThreadCount = maxFeatureWriteThreadCount;
    }

    /**
     * Shares the same state as the copy constructor, including its shared references.
     */
    @Override
    public UGCDataProviderSetting clone(){
        // Returns a new instance, so changing the clone's datasource name list does not alter this
        // one.
        return new UGCDataProviderSetting(this);
    }
}
