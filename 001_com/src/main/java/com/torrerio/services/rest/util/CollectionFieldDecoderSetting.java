/*
 * Holds a collection field's name and an elementRemain flag, both public.
 */
package com.torrerio.services.rest.util;

public class CollectionFieldDecoderSetting {

    public String fieldName;
    public boolean elementRemain;

    public CollectionFieldDecoderSetting() {

    }
}
