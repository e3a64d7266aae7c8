package com.torrerio.services.components.commontypes;

/**
 * The light that casts a shadow volume, as a shadow volume analysis takes it by name
 * ({@code shadowLightType} of the request): the sun at the date, time and time zone of the
 * analysis, or a point light at the viewer position.
 */
public enum ShadowVolumeType {
    SUNLIGHT,
    POINTLIGHT
}
