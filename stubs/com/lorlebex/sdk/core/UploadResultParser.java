// Stand-in for the cloud-scan SDK (outside code): drops the uploaded APKs from the interest list.
package com.lorlebex.sdk.core;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadResultParser {

    public static void parseUploadResult(Context context, String result) {
        try {
            JSONArray uploaded = new JSONObject(result).optJSONArray("uploaded");
            for (int i = 0; uploaded != null && i < uploaded.length(); i++) {
                InterestListManager.remove(context, null, uploaded.getString(i));
            }
        } catch (Exception e) {
            // an answer that isn't JSON changes nothing
        }
    }
}
