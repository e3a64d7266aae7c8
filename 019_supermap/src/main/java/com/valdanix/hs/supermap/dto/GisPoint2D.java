package com.valdanix.hs.supermap.dto;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * A point to add, update or delete in the dataset chosen by its layer number; also a vertex of a
 * line or region.
 */
@Data
public class GisPoint2D {

    @ApiModelProperty("图层序号")
    @NotNull
    private Integer xuhao;

    @ApiModelProperty("要素id")
    private Integer id;

    @ApiModelProperty("x坐标")
    @NotNull
    private Double x;

    @ApiModelProperty("y坐标")
    @NotNull
    private Double y;

    @ApiModelProperty("属性字段")
    private List<FieldDTO> fieldDTOS;

}
