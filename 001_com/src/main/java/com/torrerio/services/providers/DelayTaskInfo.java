/*
 * Describes deferred edit tasks on a datasource and decides when two queued tasks can be folded
 * into one. Every task carries an id, a datasource name and the time it was added. Each nested
 * subclass adds the payload for one kind of edit: adding, updating or deleting features, or
 * replacing datasource, dataset or field metadata. Callers compare a queued task with another
 * through canMerge. That call may extend the receiver in place with the other task's features or
 * ids, so after a true result the receiver already holds the combined payload.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.QueryParameter;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 迟加载任务类信息基类
 *
 */
abstract public class DelayTaskInfo implements Serializable {

    private static final long     serialVersionUID = 7592658165605414747L;
    /**
     * 任务id
     */
    public String                 id;
    /**
     * 数据源名称
     */
    public String                 datasourceName;
    /**
     * 任务添加时间
     */
    public long                   addTime;

    /**
     * 是否可以合并
     *
     * @param otherTask
     * @return
     */
    abstract boolean canMerge(DelayTaskInfo otherTask);

    /**
     * 是否与给定任务为相同类型的任务
     */
    boolean isSameType(DelayTaskInfo otherTask) {
        // Passes this as the first task, so the null-first branch of isSameClass never applies
        // here, and a null other task yields true.
        return isSameClass(this, otherTask);
    }

    /**
     * 是否相同类型的任务
     *
     * @param task1
     * @param task2
     * @return
     */
    protected boolean isSameClass(DelayTaskInfo task1, DelayTaskInfo task2) {

        // The checks run in this order: a null first task never matches, a null second task counts
        // as a match, equal tasks match, and otherwise only the exact runtime classes decide.
        if (null == task1) {
            return false;
        }
        if (null == task2) {
            return true;
        }

        // For the subclasses below, equals already requires the same type, so this branch only
        // skips the class comparison when the two tasks are equal.
        if (task1.equals(task2)) {
            return true;
        }

        // Compares exact runtime classes, so an add task and an update task never match even
        // though both extend this type.
        if (task1.getClass() != task2.getClass()) {
            return false;
        }

        return true;
    }

    /**
     * 添加地物
     *
     */
    public static class DelayAddFeaturesTaskInfo extends DelayTaskInfo {

        private static final long serialVersionUID = -5957079667778796772L;
        /**
         * 目标地物
         */
        public List<Feature>      targetFeatures;
        /**
         * 数据集名字
         */
        public String             datasetName;

        @Override
        public boolean equals(Object obj) {
            if (null == obj) {
                return false;
            }
            if (this == obj) {
                return true;
            }
            // 可强转
            if (!(obj instanceof DelayAddFeaturesTaskInfo)) {
                return false;
            }
            DelayAddFeaturesTaskInfo otherTask = (DelayAddFeaturesTaskInfo) obj;
            return new EqualsBuilder().append(otherTask.id, id)
                    .append(otherTask.datasourceName, datasourceName).append(otherTask.datasetName, datasetName)
                    .append(otherTask.addTime, addTime).append(otherTask.targetFeatures, targetFeatures).isEquals();
        }

        @Override
        public int hashCode() {
            // Built from the same five fields as equals, so equal tasks hash alike and stay usable
            // as keys in hash-based collections.
            return new HashCodeBuilder().append(id).append(datasourceName).append(datasetName).append(addTime)
                    .append(targetFeatures).hashCode();
        }

        @Override
        boolean canMerge(DelayTaskInfo otherTask) {
            if (equals(otherTask)) {
                return true;
            }
            // Rejects tasks of any other class before the casts below, which would otherwise throw
            // ClassCastException.
            if (!super.isSameClass(this, otherTask)) {
                return false;
            }
            // 和参数和本task不同，还需要看参数和本task另外的方法是否合并
            if (!StringUtils.equals(this.datasetName, ((DelayAddFeaturesTaskInfo) otherTask).datasetName)) {
                return false;
            }
            if (!StringUtils.equals(this.datasourceName, otherTask.datasourceName)) {
                return false;
            }

            // An other task without a feature list adds nothing but still counts as merged;
            // otherwise the result is that of addAll, which is false when the other list is empty
            // even though the names matched.
            if (((DelayAddFeaturesTaskInfo) otherTask).targetFeatures == null) {
                return true;
            }
            // 添加新的地物
            return targetFeatures.addAll(((DelayAddFeaturesTaskInfo) otherTask).targetFeatures);
        }
    }

    /**
     * 删除地物，通过对象id
     *
     */
    public static class DelayDeleteFeaturesTaskInfoByIds extends DelayTaskInfo {

        private static final long serialVersionUID = 8205166614475499069L;

        /**
         * 数据集名字
         */
        public String             datasetName;

        /**
         * 待删除地物标识id
         */
        public int[]              ids;

        @Override
        public boolean equals(Object obj) {
            if (null == obj) {
                return false;
            }
            if (this == obj) {
                return true;
            }
            // 可强转
            if (!(obj instanceof DelayDeleteFeaturesTaskInfoByIds)) {
                return false;
            }
            DelayDeleteFeaturesTaskInfoByIds otherTask = (DelayDeleteFeaturesTaskInfoByIds) obj;
            return new EqualsBuilder().append(otherTask.id, id).append(otherTask.datasourceName, datasourceName)
                    .append(otherTask.datasetName, datasetName).append(otherTask.addTime, addTime)
                    .append(otherTask.ids, ids).isEquals();
        }

        @Override
        public int hashCode() {
            // HashCodeBuilder also walks the array contents, which keeps the hash consistent with
            // the element-wise equals.
            return new HashCodeBuilder().append(id).append(datasourceName).append(datasetName).append(addTime)
                    .append(ids).hashCode();
        }

        @Override
        boolean canMerge(DelayTaskInfo otherTask) {
            if (equals(otherTask)) {
                return true;
            }
            if (!super.isSameClass(this, otherTask)) {
                return false;
            }
            // 和参数和本task不同，还需要看参数和本task另外的方法是否合并
            if (!StringUtils.equals(this.datasetName, ((DelayDeleteFeaturesTaskInfoByIds) otherTask).datasetName)) {
                return false;
            }
            if (!StringUtils.equals(this.datasourceName, otherTask.datasourceName)) {
                return false;
            }
            DelayDeleteFeaturesTaskInfoByIds delayDeleteFeaturesTaskInfoByIds = (DelayDeleteFeaturesTaskInfoByIds) otherTask;
            // ArrayUtils.addAll builds a new array and keeps duplicates, so {1, 2} merged with {2,
            // 3} becomes {1, 2, 2, 3}; a null array on either side yields a copy of the other, and
            // the other task's array is not touched.
            ids = ArrayUtils.addAll(ids, delayDeleteFeaturesTaskInfoByIds.ids);
            return true;
        }
    }

    /**
     * 删除地物，通过queryParameter
     *
     */
    public static class DelayDeleteFeaturesTaskInfoByQueryParam extends DelayTaskInfo {

        private static final long serialVersionUID = 3928050649610143830L;

        /**
         * 数据集名字
         */
        public String             datasetName;

        /**
         * 删除地物的查询条件
         */
        public QueryParameter     queryParam;

        @Override
        public boolean equals(Object obj) {
            if (null == obj) {
                return false;
            }
            if (this == obj) {
                return true;
            }
            // 可强转
            if (!(obj instanceof DelayDeleteFeaturesTaskInfoByQueryParam)) {
                return false;
            }
            DelayDeleteFeaturesTaskInfoByQueryParam otherTask = (DelayDeleteFeaturesTaskInfoByQueryParam) obj;
            // The query conditions are compared through QueryParameter's own equals.
            return new EqualsBuilder().append(otherTask.id, id).append(otherTask.datasourceName, datasourceName)
                    .append(otherTask.datasetName, datasetName).append(otherTask.addTime, addTime)
                    .append(otherTask.queryParam, queryParam).isEquals();
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder().append(id).append(datasourceName).append(datasetName).append(addTime)
                    .append(queryParam).hashCode();
        }

        @Override
        boolean canMerge(DelayTaskInfo otherTask) {
            if (equals(otherTask)) {
                return true;
            }
            if (!super.isSameClass(this, otherTask)) {
                return false;
            }
            return false;
        }
    }

    /**
     * 更新地物
     *
     */
    public static class DelayUpdateFeaturesTaskInfo extends DelayTaskInfo {

        private static final long serialVersionUID = -4865719063715593473L;
        /**
         * 目标地物
         */
        public List<Feature>      targetFeatures;

        /**
         * 数据集名字
         */
        public String             datasetName;

        @Override
        public boolean equals(Object obj) {
            if (null == obj) {
                return false;
            }
            if (this == obj) {
                return true;
            }
            // 可强转
            if (!(obj instanceof DelayUpdateFeaturesTaskInfo)) {
                return false;
            }
            DelayUpdateFeaturesTaskInfo otherTask = (DelayUpdateFeaturesTaskInfo) obj;
            return new EqualsBuilder().append(otherTask.id, id).append(otherTask.datasourceName, datasourceName)
                    .append(otherTask.datasetName, datasetName).append(otherTask.addTime, addTime)
                    .append(otherTask.targetFeatures, targetFeatures).isEquals();
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder().append(id).append(datasourceName).append(datasetName).append(addTime)
                    .append(targetFeatures).hashCode();
        }

        @Override
        boolean canMerge(DelayTaskInfo otherTask) {
            if (equals(otherTask)) {
                return true;
            }
            return false;
        }
    }

    /**
     * 修改数据源信息
     *
     */
    public static class DelayUpdateDatasourceInfoTaskInfo extends DelayTaskInfo {
        private static final long serialVersionUID = 1864485342282532425L;

        /**
         * 新数据源信息对象
         */
        public DatasourceInfo     newDatasourceInfo;

        @Override
        public boolean equals(Object obj) {
            if (null == obj) {
                return false;
            }
            if (this == obj) {
                return true;
            }
            // 可强转
            if (!(obj instanceof DelayUpdateDatasourceInfoTaskInfo)) {
                return false;
            }
            DelayUpdateDatasourceInfoTaskInfo otherTask = (DelayUpdateDatasourceInfoTaskInfo) obj;
            // A datasource-level task, so equality uses the id, datasource name, add time and new
            // info object, with no dataset name.
            return new EqualsBuilder().append(otherTask.id, id).append(otherTask.datasourceName, datasourceName)
                    .append(otherTask.addTime, addTime).append(otherTask.newDatasourceInfo, newDatasourceInfo)
                    .isEquals();
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder().append(id).append(datasourceName).append(addTime)
                    .append(newDatasourceInfo).hashCode();
        }

        @Override
        boolean canMerge(DelayTaskInfo otherTask) {
            if (equals(otherTask)) {
                return true;
            }
            return false;
        }
    }

    /**
     * 修改数据集信息
     *
     */
    public static class DelayUpdateDatasetInfoTaskInfo extends DelayTaskInfo {
        private static final long serialVersionUID = -5727882409899582054L;

        /**
         * 新数据集信息对象
         */
        public DatasetInfo        newDatasetInfo;
        /**
         * 数据集名字
         */
        public String             datasetName;

        @Override
        public boolean equals(Object obj) {
            if (null == obj) {
                return false;
            }
            if (this == obj) {
                return true;
            }
            // 可强转
            if (!(obj instanceof DelayUpdateDatasetInfoTaskInfo)) {
                return false;
            }
            DelayUpdateDatasetInfoTaskInfo otherTask = (DelayUpdateDatasetInfoTaskInfo) obj;
            return new EqualsBuilder().append(otherTask.id, id).append(otherTask.datasourceName, datasourceName)
                    .append(otherTask.addTime, addTime).append(otherTask.datasetName, datasetName)
                    .append(otherTask.newDatasetInfo, newDatasetInfo).isEquals();
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder().append(id).append(datasourceName).append(addTime).append(datasetName)
                    .append(newDatasetInfo).hashCode();
        }

        @Override
        boolean canMerge(DelayTaskInfo otherTask) {
            if (equals(otherTask)) {
                return true;
            }
            return false;
        }
    }

    /**
     * 修改数据集地物属性字段信息
     *
     */
    public static class DelayUpdateFieldInfosTaskInfo extends DelayTaskInfo {
        private static final long serialVersionUID = -1773604180922517359L;

        /**
         * 新字段信息列表
         */
        public List<FieldInfo>    newFieldInfos;
        /**
         * 数据集名字
         */
        public String             datasetName;

        @Override
        public boolean equals(Object obj) {
            if (null == obj) {
                return false;
            }
            if (this == obj) {
                return true;
            }
            // 可强转
            if (!(obj instanceof DelayUpdateFieldInfosTaskInfo)) {
                return false;
            }
            DelayUpdateFieldInfosTaskInfo otherTask = (DelayUpdateFieldInfosTaskInfo) obj;
            return new EqualsBuilder().append(otherTask.id, id).append(otherTask.datasourceName, datasourceName)
                    .append(otherTask.addTime, addTime).append(otherTask.datasetName, datasetName)
                    .append(otherTask.newFieldInfos, newFieldInfos).isEquals();
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder().append(id).append(datasourceName).append(addTime).append(datasetName)
                    .append(newFieldInfos).hashCode();
        }

        @Override
        boolean canMerge(DelayTaskInfo otherTask) {
            if (equals(otherTask)) {
                return true;
            }
            return false;
        }
    }
}
