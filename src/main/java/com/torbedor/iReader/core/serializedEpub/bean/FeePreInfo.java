package com.torbedor.iReader.core.serializedEpub.bean;

import org.json.JSONArray;
import org.json.JSONObject;

/** What the fee page of a chapter shows, from a read order of the server: amount, price, buttons, ad and recharge entries. */
public class FeePreInfo {
    public boolean mAutoBuySwitch;
    public String mAmount;
    public String mPrice;
    public FeeButton[] mFeeButtons;
    public Link mAdInfo;
    public Link mRechargeInfo;

    /** A buy button of the fee page. */
    public static class FeeButton {
        public String mName;
    }

    /** An entry of the fee page that opens a page: its name, description and address. */
    public static class Link {
        public String mName;
        public String mDesc;
        public String mUrl;

        static Link parse(JSONObject json) {
            if (json == null) {
                return null;
            }
            Link link = new Link();
            link.mName = json.optString("name", "");
            link.mDesc = json.optString("desc", "");
            link.mUrl = json.optString("url", "");
            return link;
        }
    }

    public static FeePreInfo parse(JSONObject json) {
        FeePreInfo info = new FeePreInfo();
        info.mAutoBuySwitch = json.optBoolean("autoBuySwitch");
        info.mAmount = json.optString("amount", "");
        info.mPrice = json.optString("price", "");
        JSONArray buttons = json.optJSONArray("buttons");
        if (buttons != null) {
            info.mFeeButtons = new FeeButton[buttons.length()];
            for (int i = 0; i < buttons.length(); i++) {
                info.mFeeButtons[i] = new FeeButton();
                info.mFeeButtons[i].mName = buttons.optJSONObject(i) == null ? "" : buttons.optJSONObject(i).optString("name", "");
            }
        }
        info.mAdInfo = Link.parse(json.optJSONObject("ad"));
        info.mRechargeInfo = Link.parse(json.optJSONObject("recharge"));
        return info;
    }
}
