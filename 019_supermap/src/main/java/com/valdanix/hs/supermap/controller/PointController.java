/*
 * Exposes create, update and delete of GIS points as JSON POST endpoints under both /point and
 * /feign/point. Each handler validates the body and delegates to PointEditService, returning its
 * Result unchanged.
 */
package com.valdanix.hs.supermap.controller;

import com.valdanix.hs.common.api.Result;
import com.valdanix.hs.supermap.dto.GisPoint2D;
import com.valdanix.hs.supermap.service.PointEditService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping({"/point", "/feign/point"})
@Api(tags = {"点"})
public class PointController {


    // The only collaborator. The controller itself holds no state, so behaviour changes belong in
    // the service.
    @Resource
    PointEditService pointEditService;

    @ApiOperation("增加supermap gis点位")
    @PostMapping("/addPoint")
    Result addPoint(@RequestBody @Valid GisPoint2D hsPoint) {
        return pointEditService.addPoint(hsPoint);
    }

    @ApiOperation("修改supermap  gis点位")
    @PostMapping("/updatePoint")
    Result updatePoint(@RequestBody @Valid GisPoint2D hsPoint) {
        return pointEditService.updatePoint(hsPoint);
    }

    // Delete receives a whole point body rather than just an id, so the same validation rules as
    // add and update apply to it.
    @ApiOperation("删除supermap  gis点位")
    @PostMapping("/deletePoint")
    Result deletePoint(@RequestBody @Valid GisPoint2D hsPoint) {
        return pointEditService.deletePoint(hsPoint);
    }

}
