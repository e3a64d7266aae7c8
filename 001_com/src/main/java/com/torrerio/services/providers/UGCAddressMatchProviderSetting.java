/*
 * Holds the settings of a UGC address-match service as a mutable, serializable bean. These cover
 * workspace and dictionary paths, the index directory and its EPSG code, dataset, datasource,
 * search and filter field names, result and decoding limits, and index-update values. Fields start
 * at their declared defaults (maxReturn 100, binDistance -1.0, hour 3, minute 0, updateIndex and
 * isTraditional false) and change only through the setters. The copy constructor, hashCode and
 * equals all read the same eighteen stored properties through the getters, and equals and hashCode
 * also include the constant multi-instance flag. A new property must therefore be added to all
 * three, or copies stop comparing equal to their source and hash codes drift from equality.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.DataPath;
import com.torrerio.services.components.spi.MultiInstanceSupported;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * UGC 地址匹配服务配置参数。
 * 具体参数说明如下：
 * <table border="1" >
 *     <tr>
 *         <th width="100">属性</th>
 *         <th>说明</th>
 *     </tr>
 *     <tr>
 *         <td> multiInstancesSupported</td>
 *         <td> 是否支持同一服务进程中启动多个实例，只读，该属性始终返回 false。</td>
 *     </tr>
 *     <tr>
 *         <td>workspacePath</td>
 *         <td> 服务发布的工作空间所在路径。</td>
 *     </tr>
 *     <tr>
 *         <td>indexDir</td>
 *         <td> 服务发布的所有数据集的索引构建的目录。</td>
 *     </tr>
 *     <tr>
 *         <td>indexEpsgCode</td>
 *         <td> 索引文件的数据投影。</td>
 *     </tr>
 *     <tr>
 *         <td>searchFields</td>
 *         <td> 参与文本解析的字段，一般为地址名称字段。</td>
 *     </tr>
 *     <tr>
 *         <td>datasetNames</td>
 *         <td> 发布服务的数据集名称。</td>
 *     </tr>
 *     <tr>
 *         <td>isUpdateIndex</td>
 *         <td> 是否更新索引，取值为 true/false，true表示更新索引，false表示不更新索引。默认值：false</td>
 *     </tr>
 *     <tr>
 *         <td>updateIndexDate</td>
 *         <td> 更新索引的日期。默认值：null。</td>
 *     </tr>
 *     <tr>
 *         <td>datasourceName</td>
 *         <td> 服务使用的数据源名。</td>
 *     </tr>
 *     <tr>
 *         <td>geoDecodingRadius</td>
 *         <td> 地址匹配服务的解析范围。</td>
 *     </tr>
 *     <tr>
 *         <td>filterFields</td>
 *         <td> 查询结果展示的字段。</td>
 *     </tr>
 *     <tr>
 *         <td>maxReturn</td>
 *         <td> 最大返回记录数，默认值：100</td>
 *     </tr>
 *     <tr>
 *         <td>poolSize</td>
 *         <td> 线程池大小</td>
 *     </tr>
 *     <tr>
 *         <td>binDistance</td>
 *         <td> 静态解析时文本分割粒度范围，默认值：-1.0</td>
 *     </tr>
 *     <tr>
 *         <td>isTraditional</td>
 *         <td> 是否使用繁体，默认值为false。</td>
 *     </tr>
 * </table>
 *
 */
public class UGCAddressMatchProviderSetting implements MultiInstanceSupported, Serializable {
    /**
     * Fixed stream version id; changing it makes previously serialized instances fail to
     * deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = -5049544639639657961L;

    private boolean isMultiInstance = false;
    private boolean isTraditional = false;

    private String dictionaryPath;
    private String indexDir;
    private String workspacePath;
    private String datasourceName;

    private String datasetNames;
    private String searchFields;
    /**
     * Still copied by the copy constructor and included in equals and hashCode, so two settings
     * that differ only here are unequal.
     */
    @Deprecated
    private int poolSize;          // 线程池大小
    private double geoDecodingRadius;
    private int indexEpsgCode;

    /**
     * Negative default kept until setBinDistance is called; the copy constructor carries it over
     * unchanged, so a copy of a fresh instance also holds -1.0.
     */
    private double binDistance = -1.0;

    /**
     * Default cap of 100; the setter stores any int, including zero or negatives, without
     * checking.
     */
    private int maxReturn = 100;
    private String filterFields;
    /**
     * Default false; exposed as isUpdateIndex/setUpdateIndex rather than through a field-named
     * accessor.
     */
    private boolean updateIndex = false;

    /**
     * hour and minute default to 3 and 0, while dayOfWeek and updateIndexDate stay null until set;
     * all four take part in copying and equality.
     */
    private int hour = 3;
    private int minute = 0;
    private String dayOfWeek;
    private String updateIndexDate;

    /**
     * Leaves every field at its declared default, for example getMaxReturn() returns 100 and
     * getDatasetNames() returns null.
     */
    public UGCAddressMatchProviderSetting() {
    }

    /**
     * Copies each stored property through the getter/setter pairs, so a setter with side effects
     * also runs here. String values are shared references, which is harmless because String is
     * immutable. A null argument is rejected up front with IllegalArgumentException rather than
     * failing midway through the copy.
     */
    public UGCAddressMatchProviderSetting(UGCAddressMatchProviderSetting addressMatchProviderSetting) {
        if (addressMatchProviderSetting == null) {
            throw new IllegalArgumentException("Param cannot be null !");
        }
        this.setWorkspacePath(addressMatchProviderSetting.getWorkspacePath());
        this.setDictionaryPath(addressMatchProviderSetting.getDictionaryPath());
        this.setIndexDir(addressMatchProviderSetting.getIndexDir());
        this.setUpdateIndex(addressMatchProviderSetting.isUpdateIndex());
        this.setDatasourceName(addressMatchProviderSetting.getDatasourceName());
        this.setGeoDecodingRadius(addressMatchProviderSetting.getGeoDecodingRadius());
        this.setDatasetNames(addressMatchProviderSetting.getDatasetNames());
        this.setSearchFields(addressMatchProviderSetting.getSearchFields());
        this.setIndexEpsgCode(addressMatchProviderSetting.getIndexEpsgCode());
        this.setDayOfWeek(addressMatchProviderSetting.getDayOfWeek());
        this.setMinute(addressMatchProviderSetting.getMinute());
        this.setHour(addressMatchProviderSetting.getHour());
        this.setUpdateIndexDate(addressMatchProviderSetting.getUpdateIndexDate());
        this.setFilterFields(addressMatchProviderSetting.getFilterFields());
        this.setMaxReturn(addressMatchProviderSetting.getMaxReturn());
        this.setPoolSize(addressMatchProviderSetting.getPoolSize());
        this.setBinDistance(addressMatchProviderSetting.getBinDistance());
        this.setTraditional(addressMatchProviderSetting.isTraditional());
    }

    /**
     * Hashes the same properties that equals compares, so equal settings always produce equal hash
     * codes; the append order changes the value but not that contract.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                        .append(isMultiInstance())
                        .append(getWorkspacePath())
                        .append(getIndexDir())
                        .append(getDictionaryPath())
                        .append(getSearchFields())
                        .append(getIndexEpsgCode())
                        .append(getDatasetNames())
                        .append(isUpdateIndex())
                        .append(getDatasourceName())
                        .append(getGeoDecodingRadius())
                        .append(getDayOfWeek())
                        .append(getMinute())
                        .append(getHour())
                        .append(getUpdateIndexDate())
                        .append(isTraditional())
                        .append(getFilterFields())
                        .append(getMaxReturn())
                        .append(getPoolSize())
                        .append(getBinDistance())
                        .toHashCode();
    }

    /**
     * Null and non-matching types give false before any property is read. The instanceof test also
     * accepts subclasses, so a subclass with extra state would still compare by these properties
     * alone. Doubles go through EqualsBuilder, which compares their bit patterns: two NaN radii
     * count as equal, while 0.0 and -0.0 do not.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UGCAddressMatchProviderSetting)) {
            return false;
        }
        UGCAddressMatchProviderSetting right = (UGCAddressMatchProviderSetting) obj;
        return new EqualsBuilder().append(this.isMultiInstance(), right.isMultiInstance())
                .append(this.getWorkspacePath(), right.getWorkspacePath())
                .append(this.getIndexDir(), right.getIndexDir())
                .append(this.getDictionaryPath(), right.getDictionaryPath())
                .append(this.getSearchFields(), right.getSearchFields())
                .append(this.isUpdateIndex(), right.isUpdateIndex())
                .append(this.getGeoDecodingRadius(), right.getGeoDecodingRadius())
                .append(this.getDatasetNames(), right.getDatasetNames())
                .append(this.getDatasourceName(), right.getDatasourceName())
                .append(this.getIndexEpsgCode(), right.getIndexEpsgCode())
                .append(this.getDayOfWeek(), right.getDayOfWeek())
                .append(this.getMinute(), right.getMinute())
                .append(this.getHour(), right.getHour())
                .append(this.getUpdateIndexDate(), right.getUpdateIndexDate())
                .append(this.getFilterFields(), right.getFilterFields())
                .append(this.isTraditional(), right.isTraditional())
                .append(this.getMaxReturn(), right.getMaxReturn())
                .append(this.getPoolSize(), right.getPoolSize())
                .append(this.getBinDistance(), right.getBinDistance()).isEquals();
    }

    /**
     * 是否支持同一服务进程中启动多个实例，只读，该属性始终返回 {@code false}。
     *
     * @return 是否支持同一服务进程中启动多个实例。
     */
    @Override
    public boolean isMultiInstance() {
        // Returns a constant, so the value never depends on the stored field or on any setter
        // call.
        return false;
    }

    /**
     * Ignores its argument and changes nothing, which keeps the property read-only while still
     * offering a bean-style setter.
     */
    public void setMultiInstance(boolean isMultiInstance) {
    }

    public String getUpdateIndexDate() {
        return updateIndexDate;
    }

    public void setUpdateIndexDate(String updateIndexDate) {
        this.updateIndexDate = updateIndexDate;
    }

    /**
     * 获取服务发布的工作空间所在路径。
     * @return 工作空间所在路径。
     */
    @DataPath
    public String getWorkspacePath() {
        return workspacePath;
    }

    /**
     * 设置服务发布的工作空间所在路径。
     * @param workspacePath 服务发布的工作空间所在路径。
     */
    @DataPath
    public void setWorkspacePath(String workspacePath) {
        this.workspacePath = workspacePath;
    }


    /**
     * The dictionary path is copied and compared like the other paths, but the class-level table
     * does not document it.
     */
    public String getDictionaryPath() {
        return dictionaryPath;
    }

    public void setDictionaryPath(String dictionaryPath) {
        this.dictionaryPath = dictionaryPath;
    }

    /**
     * 获取服务发布的所有数据集的索引构建的目录。
     * @return  索引构建的目录
     */
    public String getIndexDir() {
        return indexDir;
    }

    /**
     * 设置服务发布的所有数据集的索引构建的目录。
     * @param indexDir  索引构建的目录。
     */
    public void setIndexDir(String indexDir) {
        this.indexDir = indexDir;
    }

    /**
     * Holds dataset names as one string exactly as given; this class does not split or validate
     * it.
     */
    public String getDatasetNames() {
        return datasetNames;
    }

    public void setDatasetNames(String datasetNames) {
        this.datasetNames = datasetNames;
    }

    public String getSearchFields() {
        return this.searchFields;
    }

    /**
     * 设置参与文本解析的字段，一般为地址名称字段。
     * @param fieldsToSearch  参与文本解析的字段。
     */
    public void setSearchFields(String fieldsToSearch) {
        this.searchFields = fieldsToSearch;
    }

    public String getFilterFields() {
        return this.filterFields;
    }

    public void setFilterFields(String filterFields) {
        this.filterFields = filterFields;
    }

    /**
     * 是否更新数据集的索引。
     * @return 是否更新索引，默认值为 false。
     */
    public boolean isUpdateIndex() {
        return this.updateIndex;
    }

    /**
     * Stores the flag only; nothing in this class acts on it.
     */
    public void setUpdateIndex(boolean updateIndex) {
        this.updateIndex = updateIndex;
    }

    /**
     * 返回UGC地址匹配服务使用的数据源名。
     * @return 数据源名。
     */
    public String getDatasourceName() {
        return datasourceName;
    }

    /**
     * 设置UGC地址匹配服务使用的数据源名。
     * @param datasourceName   数据源名。
     */
    public void setDatasourceName(String datasourceName) {
        this.datasourceName = datasourceName;
    }

    /**
     * 地址解析范围设置。
     * @return  地址解析的范围。
     */
    public double getGeoDecodingRadius() {
        return geoDecodingRadius;
    }

    /**
     * 地址解析范围设置。
     * @param geoDecodingRadius   地址解析的范围。
     */
    public void setGeoDecodingRadius(double geoDecodingRadius) {
        this.geoDecodingRadius = geoDecodingRadius;
    }

    /**
     * 索引文件的数据投影。
     * @return  索引文件的 EPSG 编码。
     */
    public int getIndexEpsgCode() {
        return indexEpsgCode;
    }

    /**
     * Accepts any int without checking it against known projection codes.
     */
    public void setIndexEpsgCode(int indexEpsgCode) {
        this.indexEpsgCode = indexEpsgCode;
    }

    /**
     * 文本解析最大返回记录数。
     * @return  最大返回记录数。
     */
    public int getMaxReturn() {
        return maxReturn;
    }

    /**
     * No range check, so a caller can store zero or a negative limit.
     */
    public void setMaxReturn(int maxReturn) {
        this.maxReturn = maxReturn;
    }

    /**
     * 获取内部线程池大小。
     * @return 内部线程池大小。
     */
    @Deprecated
    public int getPoolSize() {
        // Deprecated, yet still part of copying and equality, so values set through it keep
        // affecting equals and hashCode.
        return poolSize;
    }

    /**
     * 设置内部线程池大小。
     * @param poolSize 内部线程池大小。
     */
    @Deprecated
    public void setPoolSize(int poolSize) {
        this.poolSize = poolSize;
    }

    public int getHour() {
        return hour;
    }

    /**
     * Accepts any int, so values outside 0 to 23 are stored as given; setMinute likewise takes any
     * int.
     */
    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    /**
     * 静态解析时文本分割粒度范围，默认值：-1.0。
     * @return 文本分割粒度范围。
     */
    public double getBinDistance() {
        return binDistance;
    }

    /**
     * Overwrites the -1.0 default with any double, including NaN, which equals then treats as
     * equal to another NaN.
     */
    public void setBinDistance(double binDistance) {
        this.binDistance = binDistance;
    }

    public boolean isTraditional() {
        return isTraditional;
    }

    /**
     * Writes the boolean field named isTraditional; the getter and setter follow the boolean bean
     * naming for a property called traditional.
     */
    public void setTraditional(boolean traditional) {
        isTraditional = traditional;
    }
}
