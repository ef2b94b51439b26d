package com.torbedor.iReader.core.serializedEpub.bean;

import org.json.JSONObject;

/** The server's answer about a chapter to be read: the chapter, its price, its fee page and the preview text once loaded. */
public class ReadOrder {
    public DownloadInfo downloadInfo;
    public ChargingInfo chargingInfo;
    public FeePreInfo mFeePreInfo;
    public String mPreReadValue;

    public static ReadOrder parse(JSONObject json) {
        ReadOrder order = new ReadOrder();
        JSONObject download = json.optJSONObject("downloadInfo");
        JSONObject charging = json.optJSONObject("chargingInfo");
        JSONObject fee = json.optJSONObject("feePreInfo");
        order.downloadInfo = download == null ? null : DownloadInfo.parse(download);
        order.chargingInfo = charging == null ? null : ChargingInfo.parse(charging);
        order.mFeePreInfo = fee == null ? null : FeePreInfo.parse(fee);
        return order;
    }
}
