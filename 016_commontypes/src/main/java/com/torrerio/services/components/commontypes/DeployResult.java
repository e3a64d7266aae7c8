package com.torrerio.services.components.commontypes;

public enum DeployResult {
    SUCCESSFUL
}
