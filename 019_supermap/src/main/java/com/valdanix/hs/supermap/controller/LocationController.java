/*
 * Hands clients the full URLs of the geocoding and reverse-geocoding services instead of calling
 * them. Each GET builds its URL by prefixing the supermap.ip property to a fixed service path and
 * wraps it in a success Result.
 */
package com.valdanix.hs.supermap.controller;

import com.valdanix.hs.common.api.Result;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping({"/locate"})
@Api(tags = {"地址"})
public class LocationController {

    // Shared prefix for both URLs. The appended paths begin with '/', so this value should not end
    // with one.
    @Value("${supermap.ip}")
    private String ip;

    @GetMapping({"/getcoding"})
    @ApiOperation(value = "由地址得到经纬度url", notes = "")
    Result getcoding() {
        String uri = ip + "/iserver/services/addressmatch-Address/restjsr/v1/address/geocoding.json";
        return Result.success(uri);
    }

    @GetMapping({"/getdecoding"})
    @ApiOperation(value = "由经纬度得到地址url", notes = "")
    Result getencoding() {
        String uri = ip + "/iserver/services/addressmatch-Address/restjsr/v1/address/geodecoding.json";
        return Result.success(uri);
    }
}
