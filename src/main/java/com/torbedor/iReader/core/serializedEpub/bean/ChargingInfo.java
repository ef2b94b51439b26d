package com.torbedor.iReader.core.serializedEpub.bean;

import org.json.JSONObject;

/** What a chapter costs, from a read order of the server. */
public class ChargingInfo {
    public float price;

    public static ChargingInfo parse(JSONObject json) {
        ChargingInfo info = new ChargingInfo();
        info.price = (float) json.optDouble("price", 0);
        return info;
    }
}
