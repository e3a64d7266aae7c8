/*
 * Holds one set of route directions: a summary of total length, total time and envelope, plus one
 * feature per maneuver. Each feature carries its step text, length, time and maneuver type, along
 * with a compressed geometry string.
 */
package com.torrerio.services.agsrest.commontypes;

public class Direction {
    public Summary summary;
    public Feature[] features;

    public static class Summary {
        public double totalLength;
        public double totalTime;
        public ArcGISEnvelope envelope;
    }

    public static class Feature {
        public Attributes attributes;
        public String compressedGeometry;
    }

    public static class Attributes {
        public double length;
        public double time;
        public String text;
        public String maneuverType;
    }

}
