package com.torrerio.services.components.commontypes;

public enum RelativePathType {
    Workspace
}
