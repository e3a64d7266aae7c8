package com.torrerio.services.components.commontypes;

public enum SceneType {
    GLOBE
}
