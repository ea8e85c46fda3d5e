/*
 * Builds the three GeoJSON layers as json-simple maps, which nest one inside the next: a Point
 * geometry, a Feature holding a geometry and its properties, and a FeatureCollection holding an
 * array of features.
 */
package com.zalmemex.dolphin.utilities;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * GeoJSON building blocks (json-simple) for the upload requests.
 */
public class JsonUtil {

    // {"type":"Point","coordinates":[lon,lat]}: longitude first, as GeoJSON wants.
    public static JSONObject createPointGeometry(double lon, double lat) {
        // JSONArray keeps insertion order, so adding lon before lat fixes their order in the
        // written text.
        JSONArray coordinates = new JSONArray();
        coordinates.add(lon);
        coordinates.add(lat);
        JSONObject geometry = new JSONObject();
        geometry.put("type", "Point");
        geometry.put("coordinates", coordinates);
        return geometry;
    }

    // {"type":"Feature","geometry":geometry,"properties":properties}
    public static JSONObject createFeature(JSONObject geometry, JSONObject properties) {
        // JSONObject is a HashMap, so key order in the written text is not fixed. A null geometry
        // or properties is written as null.
        JSONObject feature = new JSONObject();
        feature.put("type", "Feature");
        feature.put("geometry", geometry);
        feature.put("properties", properties);
        return feature;
    }

    // {"type":"FeatureCollection","features":features}
    public static JSONObject createFeatureCollection(JSONArray features) {
        JSONObject featureCollection = new JSONObject();
        featureCollection.put("type", "FeatureCollection");
        featureCollection.put("features", features);
        return featureCollection;
    }
}
