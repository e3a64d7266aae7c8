package com.torrerio.services.precache.commontypes;

/**
 * 该枚举类型用于预制缓存设置在一周中的哪天执行缓存构建。
 */
public enum Week {

    /**
     * 星期一
     */
    MONDAY,

    /**
     * 星期二
     */
    TUESDAY,

    /**
     * 星期三
     */
    WEDNESDAY,

    /**
     * 星期四
     */
    THURSDAY,

    /**
     * 星期五
     */
    FRIDAY,

    /**
     * 星期六
     */
    SATURDAY,

    /**
     * 星期日
     */
    SUNDAY
}
