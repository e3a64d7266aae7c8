/*
 * Registers a Spring REST controller at the /hsUser base path, grouped in Swagger docs under the
 * "gis测试" tag, with a container-injected GisEditService.
 */
package com.valdanix.hs.supermap.controller;

import com.valdanix.hs.supermap.service.GisEditService;

import io.swagger.annotations.Api;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/hsUser")
@Api(tags = "gis测试")
public class GisTestController {

    @Resource
    GisEditService gisEditService;
}
