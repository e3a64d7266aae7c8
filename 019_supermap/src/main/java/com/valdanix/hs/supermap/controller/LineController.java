/*
 * Exposes create, update and delete of GIS lines as JSON POST endpoints. Each handler passes the
 * validated request body straight to LineEditService and returns its Result unchanged. The same
 * handlers answer under both the /line and /feign/line prefixes.
 */
package com.valdanix.hs.supermap.controller;

import com.valdanix.hs.common.api.Result;
import com.valdanix.hs.supermap.dto.GisLine2D;
import com.valdanix.hs.supermap.service.LineEditService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping({"/line", "/feign/line"})
@Api(tags = {"线"})
public class LineController {

    // Injected by the container. The controller keeps no other state, so all behaviour lives in
    // this service.
    @Resource
    LineEditService lineEditService;

    @ApiOperation("增加supermap gis线")
    @PostMapping("/addLine")
    Result addLine(@RequestBody @Valid GisLine2D hsLine) {
        return lineEditService.addLine(hsLine);
    }

    @ApiOperation("修改supermap  gis线")
    @PostMapping("/updateLine")
    Result updateLine(@RequestBody @Valid GisLine2D hsLine) {
        return lineEditService.updateLine(hsLine);
    }

    // Delete also takes a full validated line body, although the service reads only the layer
    // number and id from it.
    @ApiOperation("删除supermap  gis线")
    @PostMapping("/deleteLine")
    Result deleteLine(@RequestBody @Valid GisLine2D hsLine) {
        return lineEditService.deleteLine(hsLine);
    }


}
