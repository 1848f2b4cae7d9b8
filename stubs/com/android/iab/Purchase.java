// Part of the Google Play billing stand-in (see IabHelper): a purchase as the store answers it.
package com.android.iab;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String sku;

    Purchase(String json) throws JSONException {
        originalJson = json;
        sku = new JSONObject(json).getString("productId");
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
