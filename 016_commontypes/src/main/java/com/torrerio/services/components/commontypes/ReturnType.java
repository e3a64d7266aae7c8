package com.torrerio.services.components.commontypes;

public enum ReturnType {
    DEFAULT,
    BINARY,
    URL,
    FILEURI,
    BUFFEREDIMAGE
}
