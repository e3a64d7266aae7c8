/*
 * Bundles a build configuration with its time conditions and two cleanup flags. The copy
 * constructor deep-copies the configuration and each time condition. equals and hashCode use the
 * same four fields through commons-lang builders. validate checks the configuration and throws
 * IllegalArgumentException with a localized message at the first problem it finds.
 */
package com.torrerio.services.precache.commontypes;

import com.torrerio.services.components.commontypes.CacheVersion;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 地图构建任务信息类，包含预缓存地图构建配置信息以及地图构建条件。
 */
public class TaskInfo implements Serializable {

    private static final long serialVersionUID = 4706008466493224142L;
    /**
     * Static and shared by all instances; only validate uses it, to turn message keys into
     * exception texts.
     */
    private static ResourceManager message = new ResourceManager("com.torrerio.services.precache.PreCacheResource");  
    
    /** 构建任务配置信息 */
    public BuildConfig config;

    /** 构建时间条件,构建任务的启动时间 */
    public TimeCondition[] conditions;

    /** 存在缓存输出同名文件夹时，是否删除已存在的缓存目录 */
    public boolean deleteExistCache;

    /** 当前任务完成后是否删除任务 */
    public boolean deleteTaskOnComplete = true;

    /**
     * 创建地图构建任务信息类，包含预缓存地图构建配置信息以及地图构建条件。
     */
    public TaskInfo() {

    }

    /**
     * 通过指定 TaskInfo 对象， 初始化 TaskInfo 实例。
     * 
     * @param taskInfo 指定的 TaskInfo 对象。
     * @exception java.lang.IllegalArgumentException 当 taskInfo 为 null 时抛出的异常。
     */
    public TaskInfo(TaskInfo taskInfo) {

        if (taskInfo == null) {
            throw new IllegalArgumentException();
        }

        if (taskInfo.config != null) {
            this.config = new BuildConfig(taskInfo.config);
        }

        // Null entries stay null at the same index, so conditions [a, null] copies to [copy of a,
        // null].
        if (taskInfo.conditions != null) {
            this.conditions = new TimeCondition[taskInfo.conditions.length];
            for (int i = 0; i < this.conditions.length; i++) {
                if (taskInfo.conditions[i] != null) {
                    this.conditions[i] = new TimeCondition(taskInfo.conditions[i]);
                }
            }
        }

        this.deleteExistCache = taskInfo.deleteExistCache;

        this.deleteTaskOnComplete = taskInfo.deleteTaskOnComplete;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj == this || (preEqual(obj) && equalTo(obj)));
    }

    private boolean preEqual(Object obj) {
        boolean preEqual = true;
        // The direct superclass is Object, so super.equals is skipped and preEqual is true;
        // equalTo alone decides.
        if (!TaskInfo.class.getSuperclass().equals(java.lang.Object.class)) {
            preEqual = super.equals(obj);
        }
        return preEqual;
    }

    private boolean equalTo(Object objToEqual) {
        if (!(objToEqual instanceof TaskInfo)) {
            return false;
        }
        TaskInfo another = (TaskInfo) objToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        // EqualsBuilder compares the conditions array element by element through
        // TimeCondition.equals, and config through BuildConfig.equals.
        builder.append(this.config, another.config);
        builder.append(this.conditions, another.conditions);
        builder.append(this.deleteExistCache, another.deleteExistCache);
        builder.append(this.deleteTaskOnComplete, another.deleteTaskOnComplete);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equalTo compares, so equal instances get equal hash
        // codes; both builder seeds are odd numbers.
        HashCodeBuilder builder = new HashCodeBuilder(1411, 1413);
        builder.append(this.config);
        builder.append(this.conditions);
        builder.append(this.deleteExistCache);
        builder.append(this.deleteTaskOnComplete);
        return builder.toHashCode();
    }
    
    /**
     * 对传递进来的{@link com.torrerio.services.precache.commontypes.TaskInfo} 的合法性进行验证
     */
    public void validate(){
        // Checks run in a fixed order and stop at the first failure; each message carries the
        // offending rectangle, scale or level as its argument.
        if(config == null){
            throw new IllegalArgumentException(message.getMessage("PRECACHE_CONFIG_NULL"));
        }
        if (config.bounds!=null) {            
            for (Rectangle2D rectangle2D : config.bounds) {
                if(!rectangle2D.isValid()){
                    throw new IllegalArgumentException(message.getMessage("PRECACHE_CONFIGBOUNDS_NOTVALID", rectangle2D.toString()));
                }
            }
        }
        if (config.scales!=null) {
            for (double scale : config.scales) {
                // Only an exact 0.0 is rejected here; for example, scales {1.0E-4, 0.0} throws on
                // the second entry.
                if(scale == 0.0){
                    throw new IllegalArgumentException(message.getMessage("PRECACHE_CACHESCALE_MUSTFLOATBETWEENZEROANDONE", String.valueOf(scale)));
                }
            }
        }
        // Levels are required only for a 5.0 cache with GLOBAL tiles; other combinations skip this
        // block, so null levels pass. Levels {0, 3, -1} throw on -1.
        if (CacheVersion.VERSION_50.equals(config.cacheVersion)&&TileType.GLOBAL.equals(config.tileType)) {
            if (config.levels==null) {
                throw new IllegalArgumentException(message.getMessage("NULL_CONFIG_LEVELS"));
            }
            for (int level : config.levels) {
                if(level<0){
                    throw new IllegalArgumentException(message.getMessage("PRECACHE_CACHELEVEL_INVALID", String.valueOf(level)));
                }
            }
        }
    }
}
