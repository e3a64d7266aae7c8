package com.torrerio.services.components.commontypes;

public enum ResourceType {
    SYMBOLMARKER,
    SYMBOLLINE,
    SYMBOLFILL,
    SYMBOLMARKER3D,
    SYMBOLLINE3D,
    SYMBOLFILL3D,
    SYMBOLPIPENODE3D,
    EXTERNALFILE
}
