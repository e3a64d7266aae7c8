/*
 * Maps a numeric layer number to the REST path of a dataset's features resource. Every constant
 * except ADDRESS appends its dataset suffix to ADDRESS's common datasource path. getValueByXuhao
 * resolves a number to that path.
 */
package com.valdanix.hs.supermap.enums;

/**
 * @description 图层名称 编号
 */
public enum LayerEnum {
    ADDRESS(0, "/iserver/services/data-luqiao/rest/data/datasources/luqiao_mysql/datasets/"),
    /**
     * Relies on ADDRESS being declared first: constants are built in order. For example, DISTRICT
     * becomes ADDRESS's path followed by lq_district/features.rjson.
     */
    DISTRICT(1, ADDRESS.value + "lq_district/features.rjson"),
    TOWN_POINT(2, ADDRESS.value + "town_point/features.rjson"),
    TOWN_AREA(3, ADDRESS.value + "town/features.rjson"),

    GUAN_POINT(4, ADDRESS.value + "point/features.rjson"),
    GUAN_LINE(5, ADDRESS.value + "line/features.rjson"),

    WATER_LEVEL(6, ADDRESS.value + "lq_water_level_station/features.rjson"),
    WATER_FLOW(7, ADDRESS.value + "lq_flow_station/features.rjson"),
    RAIN(8, ADDRESS.value + "lq_rain_station/features.rjson"),
    ROAD(9, ADDRESS.value + "road/features.rjson"),
    RIVER(10, ADDRESS.value + "lq_receive_river/features.rjson");


    private Integer xuhao;
    private String value;

    LayerEnum(Integer xuhao, String value) {
        this.xuhao = xuhao;
        this.value = value;
    }

    /**
     * Linear scan using equals, so null or an unmatched number such as 11 returns null. Number 0
     * returns the bare datasource path.
     */
    public static String getValueByXuhao(Integer xuhao) {
        String t = null;
        for (LayerEnum e : LayerEnum.values()) {
            if (e.xuhao.equals(xuhao)) {
                t = e.value;
                break;
            }
        }

        return t;
    }


    public Integer getXuhao() {
        return xuhao;
    }

    public String getValue() {
        return value;
    }


}
