/*
 * Request body holding a list of service types and a workspace connection string; Lombok @Data
 * generates its accessors.
 */
package com.valdanix.hs.supermap.dto;

import com.torrerio.services.rest.management.ServiceType;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.Data;

@Data
public class UploadWorkspaceReq {

    @ApiModelProperty("服务类型")
    private List<ServiceType> servicesTypes;

    @ApiModelProperty("连接信息")
    private String workspaceConnectionInfo;

}
