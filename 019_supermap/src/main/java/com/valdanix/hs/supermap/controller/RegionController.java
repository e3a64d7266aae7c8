/*
 * Exposes create, update and delete of GIS regions (polygons) as JSON POST endpoints under both
 * /region and /feign/region. Each handler validates the request body and forwards it unchanged to
 * RegionService, returning that service's Result as the response.
 */
package com.valdanix.hs.supermap.controller;

import com.valdanix.hs.common.api.Result;
import com.valdanix.hs.supermap.dto.GisRegion2D;
import com.valdanix.hs.supermap.service.RegionService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping({"/region", "/feign/region"})
@Api(tags = {"面"})
public class RegionController {

    // Sole dependency. Every endpoint's result comes directly from this service.
    @Resource
    private RegionService regionService;

    @ApiOperation("增加supermap gis面")
    @PostMapping("/addRegion")
    Result addRegion(@RequestBody @Valid GisRegion2D hsRegion) {
        return regionService.addRegion(hsRegion);
    }

    @ApiOperation("修改supermap  gis面")
    @PostMapping("/updateRegion")
    Result updateRegion(@RequestBody @Valid GisRegion2D hsRegion) {
        return regionService.updateRegion(hsRegion);
    }

    // Delete uses POST with a full validated region body, so a body that fails validation is
    // rejected before reaching the service.
    @ApiOperation("删除supermap  gis面")
    @PostMapping("/deleteRegion")
    Result deleteRegion(@RequestBody @Valid GisRegion2D hsRegion) {
        return regionService.deleteRegion(hsRegion);
    }

}
