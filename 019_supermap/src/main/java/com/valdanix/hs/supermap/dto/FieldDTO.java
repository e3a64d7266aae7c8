package com.valdanix.hs.supermap.dto;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

/**
 * One attribute of a feature: the field name and its value as text.
 */
@Data
public class FieldDTO {

    /**
     * Neither field is validated, so name or value may arrive null.
     */
    @ApiModelProperty("字段名")
    private String name;

    @ApiModelProperty("字段值")
    private String value;

}
