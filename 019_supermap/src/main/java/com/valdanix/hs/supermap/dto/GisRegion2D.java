package com.valdanix.hs.supermap.dto;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * A region to add, update or delete in the dataset chosen by its layer number, given by its
 * vertices.
 */
@Data
public class GisRegion2D {

    @ApiModelProperty("图层序号")
    @NotNull
    private Integer xuhao;

    @ApiModelProperty("要素id")
    private Integer id;

    /**
     * The tests close the ring by repeating the first vertex as the last.
     */
    @ApiModelProperty("面的点")
    private List<GisPoint2D> pointList;

    @ApiModelProperty("属性字段")
    private List<FieldDTO> fieldDTOS;

}
